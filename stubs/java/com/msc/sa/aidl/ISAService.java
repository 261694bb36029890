/*
 * Stand-in for the vendor account app's AIDL interface com.msc.sa.aidl.ISAService (the sign-in service of the
 * installed account app, not available here). Plain stand-in: it never signs in. Only the calls made by
 * com.samsung.account.sdk.SamsungAccount are declared; a bound service answers "no registration" and refuses
 * every token request.
 */
package com.msc.sa.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISAService extends IInterface {

	String registerCallback(String clientId, String clientSecret, String packageName, ISACallback callback)
			throws RemoteException;

	boolean requestAccessToken(int requestId, String regCode, Bundle data) throws RemoteException;

	boolean unregisterCallback(String regCode) throws RemoteException;

	abstract class Stub extends Binder implements ISAService {

		private static final String DESCRIPTOR = "com.msc.sa.aidl.ISAService";

		public static ISAService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ISAService) {
				return (ISAService) local;
			}
			return new Refusing(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/** Stands for the remote service: no callback is registered and no token is ever sent. */
		private static class Refusing implements ISAService {

			private final IBinder mRemote;

			Refusing(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public String registerCallback(String clientId, String clientSecret, String packageName,
					ISACallback callback) {
				return null;
			}

			@Override
			public boolean requestAccessToken(int requestId, String regCode, Bundle data) {
				return false;
			}

			@Override
			public boolean unregisterCallback(String regCode) {
				return false;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}
		}
	}
}
