package com.pv.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A base class for other classes that want to manage state changes.
 * 
 * @param <STATE>  The object type representing state.
 * @param <LISTENER> The listener interface for state changes.
 */
public abstract class AbstractStateManager<STATE, LISTENER> implements StateManager<STATE, LISTENER>
{

public enum NotificationScheme
{
	/**
	 * Just sets the latest state.  This actually a shortcut that doesn't
	 * use a queue.
	 */
	LATEST(false, false, false),

	/**
	 * Builds a queue until one of the states repeats itself.  Whenever
	 * a thread attempts to change the state to a value already in the
	 * queue, that thread will truncate the queue at that position.
	 */
	SHORTEST(true, false,false),

	/**
	 * Builds a queue that notifies listeners of every state.  This
	 * scheme is useful when state change listeners are used to cause
	 * changes that should only be caused once for each possible
	 * state.
	 */
	ALL(true, true,false),
    
    /**
     * Threaded variants queue like their counterparts but deliver notifications on a thread
     * started by the constructor.
     */
    LATEST_THREADED(false, false,true),
    
    SHORTEST_THREADED(true, false,true),
    
    ALL_THREADED(true, true,true);

	private final boolean mUseQueue;
	private final boolean mPostAll;
    private final boolean mUseThread;

	NotificationScheme(boolean useQueue, boolean postAll,boolean useThread)
	{
		mUseQueue = useQueue;
		mPostAll = postAll;
        mUseThread = useThread;
	}

}

private final Object mLock = new Object();
private final List<LISTENER> mListeners = new CopyOnWriteArrayList<LISTENER>();
private final List<LISTENER> mNewListeners = new LinkedList<LISTENER>();
private final NotificationScheme mScheme;
private STATE mReportedState;
private STATE mState;
private LinkedList<STATE> mPendingNotifications;
private boolean mHandlingNotifications;
private boolean mClosed;
private Runner mRunner;

/**
 * Constructs a new state manager using the given notification scheme.
 * 
 * @param scheme the notification scheme.
 * @param initialState the initial state.
 */
public AbstractStateManager(NotificationScheme scheme, STATE initialState)
{
	mScheme = scheme;
	mReportedState = initialState;
	mState = initialState;
	if(scheme.mUseQueue)
		mPendingNotifications = new LinkedList<STATE>();
    
    // Marking notifications as already handled up front makes setState and addStateListener only
    // wake the runner, never call update on their own thread.
    if(mScheme.mUseThread){
        mHandlingNotifications = true;
        mRunner = new Runner(mLock);
        
        new Thread(mRunner).start();
    }
}

/**
 * Returns the latest state, which may not be the same as the state that
 * has been reported to state change listeners if further changes have
 * occurred since the latest notification cycle completed.
 * 
 * @see #getReportingState()
 * @see #setState(Object)
 */
@Override
public STATE getState() 
{
	return mState;
}

/**
 * Returns the latest state that has been reported to state change
 * listeners.
 * 
 * @see #getState()
 */
public STATE getReportingState()
{
	return mReportedState;
}

/**
 * Sets the current state.  If this method hasn't been called with the
 * specified state before, and if there are no threads running on the
 * {@link #update(boolean)} method on this instance, then that method will
 * be run automatically, otherwise it will be queued to be called
 * when the current thread that is running the method is finished
 * with it.
 * 
 * @param state the new state, or <code>null</code> if there is none.
 * @throws java.lang.IllegalStateException if {@link #close()} has already been called.
 * 
 * @see #getState()
 * @see #getReportingState()
 * @see #update(boolean)
 */
@Override
public void setState(STATE state)
{
	synchronized(mLock)
	{
		// Equality is checked before the closed flag, so repeating the current state after close
		// returns quietly instead of throwing.
		if(ObjectUtils.equal(mState, state))
			return;
		if(mClosed)
			throw new IllegalStateException("already closed");
		mState = state;
		if(mScheme.mUseQueue)
		{
			if(!mScheme.mPostAll)
			{
				// Returning to the reported state leaves nothing to report, so all pending states
				// are dropped.
				if(ObjectUtils.equal(mReportedState, state))
				{
					mPendingNotifications.clear();
					return;
				}
				else
				{
					// A state already queued truncates the queue after it; pending [B, C, D] plus
					// setState(C) leaves [B, C].
					int index = mPendingNotifications.indexOf(state);
					if(index >= 0)
					{
						ListIterator<STATE> iter =
								mPendingNotifications.listIterator(index);
						iter.next();
						while(iter.hasNext())
						{
							iter.next();
							iter.remove();
						}
						return;
					}
				}
			}
			mPendingNotifications.add(state);
		}
		// Another loop in update, or the runner, is active and will pick up this change.
		if(mHandlingNotifications){
            if(mRunner != null)
                    mRunner.mManager = this;
            
			mLock.notifyAll();
			return;
        }else
			mHandlingNotifications = true;
	}
	// Runs outside the lock so listener callbacks never hold mLock.
	update(false);
}

/**
 * Adds a new state change listener.
 * 
 * @param listener the listener to add.
 */
@Override
public void addStateListener(LISTENER listener)
{
	if(listener == null)
		throw new NullPointerException();
	synchronized(mLock)
	{
		if(mListeners.contains(listener) || mNewListeners.contains(listener))
			return;
		mNewListeners.add(listener);
		if(mHandlingNotifications){
            if(mRunner != null)
                    mRunner.mManager = this;
            
			mLock.notifyAll();
			return;
        }else
			mHandlingNotifications = true;
	}
	update(false);
}

/**
 * Removes a state change listener.
 * 
 * @param listener the listener to remove.
 */
@Override
public void removeStateListener(LISTENER listener)
{
	synchronized(mLock)
	{
		mListeners.remove(listener);
		mNewListeners.remove(listener);
	}
}

/**
 * Removes all state change listeners.
 */
@Override
public void removeAllStateListeners()
{
	synchronized(mLock)
	{
		mListeners.clear();
		mNewListeners.clear();
	}
}

/**
 * Closes this manager.  No notifications will be sent after this method
 * has been called.
 */
public void close()
{
	if(!mClosed)
		synchronized (mLock) {
			mClosed = true;
            if(mRunner != null)
                mRunner.mClosed = true;
            
			mLock.notifyAll();
		}
}

/**
 * Runner is static and keeps only the lock between jobs, so an unreachable manager can still be
 * finalized; closing here lets its thread exit.
 */
@Override
protected void finalize() throws Throwable
{
	close();
}

/**
 * Caller must hold mLock.
 */
private boolean isUpToDate()
{
	return ObjectUtils.equal(mState, mReportedState) &&
			(mPendingNotifications == null || mPendingNotifications.isEmpty()) &&
			mNewListeners.isEmpty();
}

/**
 * On the runner thread mHandlingNotifications stays true on return, so later changes keep going to
 * the runner; on a caller thread it is reset so the next change starts update again.
 */
private void update(boolean isThread)
{
	while(true)
	{
        LISTENER listener = null;
		synchronized (mLock)
		{
			if(mClosed)
			{
				if(mRunner != null)
					mRunner.mManager = null;
				mHandlingNotifications = isThread;
				return;
			}
			// Pending listeners are promoted one at a time and get onListenerAdded with the
			// reported state before any further notification.
			if(!mNewListeners.isEmpty())
			{
				listener = mNewListeners.remove(0);
				mListeners.add(listener);
			}
		}
		if(listener != null)
		{
			onListenerAdded(listener, mReportedState);
			continue;
		}
		STATE oldState = mReportedState;
		Iterator<LISTENER> iter;
		synchronized (mLock)
		{
            if(mClosed)
            {
                if(mRunner != null)
                    mRunner.mManager = null;
                mHandlingNotifications = isThread;
                return;
            }
            if(isUpToDate())
            {
                mHandlingNotifications = isThread;
                return;
            }
            STATE state = mState;
            if(mPendingNotifications != null && !mPendingNotifications.isEmpty())
                state = mPendingNotifications.remove();
            // A dequeued state equal to the reported one produces no notification.
            if(ObjectUtils.equal(mReportedState, state))
                continue;
            mReportedState = state;
            // The copy-on-write iterator is a snapshot, so listeners added or removed during this
            // round do not affect it.
            iter = mListeners.iterator();
        }
		// Listeners run outside the lock; a setState call from one of them only queues, since
		// notifications are being handled.
		while(iter.hasNext())
			notifyStateChanged(iter.next(), oldState, mReportedState);
	}
}

/**
 * Notifies a listener that the state has been changed.
 * 
 * @param listener the listener to notify.
 * @param oldState the old state.
 * @param newState the new state.
 */
protected abstract void notifyStateChanged(
		LISTENER listener, STATE oldState, STATE newState);

/**
 * A callback that's called when a listener has been added.
 * 
 * @param listener the listener that's been added.
 * @param currentState the state that hasn't been reported to the listener, whose
 *   {@link #notifyStateChanged(Object, Object, Object)} method will be called
 *   after this callback is called, if there is a change between the current state and the new one.
 */
protected void onListenerAdded(LISTENER listener, STATE currentState)
{
	//do nothing by default.
}

private static class Runner implements Runnable
{
	private final Object mLock;
	private AbstractStateManager<?, ?> mManager;
	private boolean mClosed;

	private Runner(Object lock)
	{
		mLock = lock;
	}
    

	/**
	 * Sleeps until a manager is handed over, drops it once up to date, and exits only after close
	 * with no manager pending.
	 */
	public void run()
	{
		while(true)
		{
			AbstractStateManager<?, ?> manager;
			synchronized (mLock)
			{
				if(mManager == null)
				{
					if(mClosed)
						break;
				}
				else if(mManager.isUpToDate())
					mManager = null;
				if(mManager != null)
					manager = mManager;
				else
				{
					if(mClosed)
						break;
					try
					{
						mLock.wait();
					}
					catch (InterruptedException e)
					{
						//do nothing
					}
					continue;
				}
			}
			manager.update(true);
		}
	}

}

}
