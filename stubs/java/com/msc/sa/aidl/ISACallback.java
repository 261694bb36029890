/*
 * Stand-in for the vendor account app's AIDL callback com.msc.sa.aidl.ISACallback (not available here). Only the
 * callback that com.samsung.account.sdk.SamsungAccount implements is declared.
 */
package com.msc.sa.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISACallback extends IInterface {

	void onReceiveAccessToken(int requestId, boolean isSuccess, Bundle bundle) throws RemoteException;

	abstract class Stub extends Binder implements ISACallback {

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
