package com.pv.twonky.mediacontrol.util;

import com.pv.twonky.mediacontrol.AsyncListener;
import com.pv.twonky.mediacontrol.AsyncOperation;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.util.AsyncResultHandler;
import com.pv.util.Log;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Class to implement common functionality for an async MediaControl operation, including a
 * MediaControl specific set of completion listeners which notifies callers that the operation is
 * complete, etc.
 */
public class MediaControlOperation<DATA> extends AsyncResultHandler<DATA> implements AsyncListener<DATA>
{
	private static final String TAG = "MediaControlOperation";
	
	/** Listener for operations */
	interface CompletionListener<DATA,CONTEXT>
	{
		/** Called when an operation completes */
		void onCompleted(MediaControlOperation<? extends DATA> op, CONTEXT context);
		/** Called when an operation times out */
		void onTimeout(MediaControlOperation<? extends DATA> op, CONTEXT context);
		/** Called when an operation is canceled by the caller */
		void onCanceled(MediaControlOperation<? extends DATA> op, CONTEXT context);
		/** Called when an operation fails */
		void onFailed(MediaControlOperation<? extends DATA> op, CONTEXT context, MediaControlResult result);
	}
	
	/**
	 * Null before setOperation, so setTimeout and cancel need setOperation called first.
	 */
	private AsyncOperation mOp;
	private Object lock = new Object();
	/**
	 * Set to null once the operation finishes; null marks completion, and mResult holds the final
	 * result from then on.
	 */
	private Map<CompletionListener<? super DATA, Object>, Object> mListeners =
		new IdentityHashMap<CompletionListener<? super DATA, Object>, Object>();
	private MediaControlResult mResult = null;
	
	public void setOperation(AsyncOperation op)
	{
		mOp = op;
	}
	
	public <CONTEXT> void addCompletionListener(
		CompletionListener<? super DATA,CONTEXT> listener,
		CONTEXT context)
	{
		if (listener == null) throw new NullPointerException();
		boolean complete = false;
		synchronized (lock)
		{
			// Check to see if we're already completed.
			complete = (mListeners == null);
			// Keep track of the context for the listener in a map. Note that we need to use
			// an identity table because otherwise different contexts would be overwritten for
			// equal (but not identical) listeners.
			if (!complete) mListeners.put((CompletionListener<? super DATA, Object>) listener, context);
		}
		// Inform the listener that we're already completed, if appropriate.
		if (complete)
		{
			// Read outside the lock, but takeListeners wrote it under the same lock that nulled
			// mListeners, which this thread saw inside the lock.
			if (mResult == MediaControlResult.SUCCESS)
			{
				listener.onCompleted(this, context);
			}
			else if (mResult == MediaControlResult.CANCELED)
			{
				listener.onCanceled(this, context);
			}
			else
			{
				listener.onFailed(this, context, mResult);
			}
		}
	}
	
	/** Removes a completion listener for the operation */
	public void removeCompletionListener(
		CompletionListener<? super DATA, ?> listener)
	{
		synchronized (lock)
		{
			// Remove the listener only if we're not completed.
			if (mListeners != null) mListeners.remove(listener);
		}
	}
	
	public boolean setTimeout(long millis)
	{
		return mOp.setTimeout(millis);
	}
	
	protected boolean doCancel(boolean wasRunning)
	{
		return mOp.cancel();
	}
	
	/**
	 * Swaps the map out under the lock so each listener gets at most one final callback, and later
	 * adds take the completed path.
	 */
	private Map<CompletionListener<? super DATA, Object>, Object> takeListeners(MediaControlResult result)
	{
		synchronized (lock)
		{
			Map<CompletionListener<? super DATA, Object>, Object> listeners = mListeners;
			mListeners = null;
			mResult = result;
			return listeners;
		}
	}
	
	protected void onDone(DATA result)
	{
		for (Map.Entry<CompletionListener<? super DATA, Object>, Object> entry : takeListeners(MediaControlResult.SUCCESS).entrySet())
		{
			entry.getKey().onCompleted(this, entry.getValue());
		}
	}
	
	protected void onCanceled(CancellationException ce)
	{
		for (Map.Entry<CompletionListener<? super DATA, Object>, Object> entry : takeListeners(MediaControlResult.CANCELED).entrySet())
		{
			entry.getKey().onCanceled(this, entry.getValue());
		}
	}
	
	protected void onFailed(ExecutionException ee)
	{
		// The cause must be a MediaControlException, as onAsyncResult builds; any other cause
		// fails the cast.
		for (Map.Entry<CompletionListener<? super DATA, Object>, Object> entry : takeListeners(((MediaControlException)ee.getCause()).getResult()).entrySet())
		{
			// mResult was set by takeListeners before the loop, so it equals the failure result.
			entry.getKey().onFailed(this, entry.getValue(), mResult);
		}
	}
	
	public void onAsyncResult(AsyncOperation operation, MediaControlResult result, DATA data)
	{
		try
		{
			if (result == MediaControlResult.SUCCESS)
			{
				notifyDone(data);
			}
			else if (result == MediaControlResult.CANCELED)
			{
				notifyCanceled();
			}
			else if (result == MediaControlResult.TIMEOUT)
			{
				// A timeout does not finish the operation: listeners stay registered and are
				// called from a copy taken under the lock, so callbacks run without it held and
				// may add or remove listeners.
				Map.Entry<CompletionListener<? super DATA,Object>,Object>[] listeners;
				synchronized (lock)
				{
					listeners =
						(mListeners == null) ?
							new Map.Entry[0] :
							mListeners.entrySet().toArray(new Map.Entry[mListeners.size()]);
				}
				for (Map.Entry<CompletionListener<? super DATA,Object>,Object> entry : listeners)
				{
					entry.getKey().onTimeout(this, entry.getValue());
				}
			}
			else
			{
				notifyFailed(new MediaControlException(result));
			}
		}
		catch (Exception ex)
		{
			Log.w(TAG, "Exception in resultCallback", ex);
		}
	}
}
