package com.pv.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Manages asynchronous results.
 * 
 * @param <T> The result type.
 */
public abstract class AsyncResultHandler<T> implements Future<T>
{

private T mResult;
private volatile boolean mDone;
private volatile CancellationException mCancellationException;
private ExecutionException mExecutionException;
private Object lock = new Object();

/**
 * Protected constructor.
 */
protected AsyncResultHandler()
{

}

/**
 * doCancel is tried only while not done; returns false if a result or failure arrived first or
 * doCancel declined.
 */
public boolean cancel(boolean mayInterruptIfRunning)
{
    boolean canceled;
    synchronized (lock)
    {
        canceled = !mDone && doCancel(mayInterruptIfRunning);
    }
    if(canceled)
        notifyCanceled();
    return mCancellationException != null;
}

public T get() throws InterruptedException, ExecutionException
{
    try
    {
        // Integer.MAX_VALUE milliseconds is about 24.8 days; null is returned if that passes
        // without a result.
        return get(Integer.MAX_VALUE, TimeUnit.MILLISECONDS);
    }
    catch (TimeoutException e)
    {
        return null;
    }
}

public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
{
	// The deadline is fixed once, so spurious wakeups and repeated waits cannot extend the total
	// wait.
	long waitUntil = System.currentTimeMillis() + unit.toMillis(timeout);
	synchronized (lock)
	{
		// An already finished handler returns or throws even with a zero or negative timeout.
		while(!mDone)
		{
			long diff = waitUntil - System.currentTimeMillis();
			if (diff <= 0)
				throw new TimeoutException();
			lock.wait(diff);
		}
		if(mCancellationException != null)
			throw mCancellationException;
		if(mExecutionException != null)
			throw mExecutionException;
		return mResult;
	}
}

public boolean isCancelled()
{
	return mCancellationException != null;
}

public boolean isDone()
{
	return mDone;
}

/**
 * Notifies this handler of a successful result, if not done or
 * canceled. 
 * 
 * @param result the result.
 */
public final void notifyDone(T result)
{
	// Only the first of notifyDone, notifyFailed and notifyCanceled takes effect; its callback
	// runs once, outside the lock.
	boolean notify = false;
	synchronized(lock)
	{
		if(!mDone)
		{
			mDone = true;
			mResult = result;
			lock.notifyAll();
			notify = true;
		}
	}
	if(notify)
		onDone(result);
}

/**
 * Notifies this handler of a failure, if not done or canceled.
 * 
 * @param t the exception that was thrown asynchronously.
 */
public final void notifyFailed(Throwable t)
{
	boolean notify = false;
	synchronized(lock)
	{
		if(!mDone)
		{
			mDone = true;
			mExecutionException = new ExecutionException(t);
			lock.notifyAll();
			notify = true;
		}
	}
	if(notify)
		onFailed(mExecutionException);
}

/**
 * Notifies this handler that it was canceled, if not done or canceled.
 */
public final void notifyCanceled()
{
	boolean notify = false;
	synchronized(lock)
	{
		if(!mDone)
		{
			mDone = true;
			mCancellationException = new CancellationException();
			lock.notifyAll();
			notify = true;
		}
	}
	if(notify)
		onCanceled(mCancellationException);
}

/**
 * Cancels the work being done by this handler.
 * 
 * @return <code>true</code> if the operation was canceled, otherwise
 *   <code>false</code>.
 */
protected abstract boolean doCancel(boolean mayInterruptIfRunning);

/**
 * Called when the result or failure has subsequently been reported.
 * 
 * @param result the result.
 */
protected abstract void onDone(T result);

/**
 * Called when the exception has subsequently been reported.
 * 
 * @param e the exception thrown asynchronously.
 */
protected abstract void onFailed(ExecutionException e);

/**
 * Called when the cancellation has subsequently been reported.
 * 
 * @param e the cancellation exception.
 */
protected abstract void onCanceled(CancellationException e);

}
