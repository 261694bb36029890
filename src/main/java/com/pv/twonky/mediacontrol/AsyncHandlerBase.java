package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_nmc_common_j;
import com.pv.types.tm_int32_class_j;

import java.util.IdentityHashMap;
import java.util.Map;

abstract class AsyncHandlerBase<DATA> implements AsyncOperation {
    static final String TAG = "AsyncHandler";

    /**
     * Guards every read and swap of sAllHandlers.
     */
    private static final Object lock = new Object();
    /**
     * Contains all not completed operations so that a reference to the
     * {@link AsyncHandlerBase} is valid until an operations is finished.
     */
    private static Map<AsyncHandlerBase<?>, Object> sAllHandlers = new IdentityHashMap<AsyncHandlerBase<?>, Object>();

    private tm_int32_class_j mIdHolder = new tm_int32_class_j(0);
    private AsyncListener<? super DATA> mListener;
    /**
     * Snapshot of the context generation. A later mismatch means the contexts were invalidated
     * after this handler was created.
     */
    private int mValidAt = ContextBaseImpl.sValidation;

    /**
     * The listener receives mThis, so wrap() must run before the result arrives for the wrapper to
     * be seen.
     */
    private AsyncOperation mThis = this;

    static void onContextsInvalid() {
        Map<AsyncHandlerBase<?>, Object> map;
        synchronized (lock) {
            // Swapping in a fresh map lets the loop below iterate a private copy. notifyResult's
            // removals then hit the new map, not the one being iterated.
            map = sAllHandlers;
            sAllHandlers = new IdentityHashMap<AsyncHandlerBase<?>, Object>();
        }
        // Notify all pending operations outside the lock that their context
        // was closed.
        for (AsyncHandlerBase<?> handler : map.keySet()) {
            MediaControlResult r = MediaControlResult.CONTEXT_CLOSED;
            handler.notifyResult(r, null);
        }
    }

    /**
     * @param listener
     *            The listener which will receive the result of the async
     *            operation. The listener also receives an object implementing
     *            {@link AsyncOperation} interface which can be used to cancel
     *            the operation.
     */
    protected AsyncHandlerBase(AsyncListener<? super DATA> listener) {
        this.mListener = listener;
        synchronized (lock) {
            sAllHandlers.put(this, this);
        }
    }

    AsyncOperation wrap() {
        mThis = TraceMode.wrap(this, TAG);
        return mThis;
    }

    tm_int32_class_j getIdHolder() {
        return mIdHolder;
    }

    /**
     * Notifies the listener that the operation has finished. Executes on an
     * arbitrary thread. The listener is notified at most once.
     * 
     * @param r
     *            The result of the async operation.
     * @param result
     *            The result of the async operation. Will be {@code null} if the
     *            operation did not complete successfully.
     */
    void notifyResult(MediaControlResult r, DATA result) {
        // Clearing the listener turns a later call into a no-op, e.g. a C callback after
        // CONTEXT_CLOSED was already delivered.
        AsyncListener<? super DATA> listener;
        synchronized (lock) {
            sAllHandlers.remove(this);
            listener = this.mListener;
            this.mListener = null;
        }

        if (listener != null) {
            listener.onAsyncResult(mThis, r, result);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @return {@code true} if the operation was canceled, {@code false}
     *         otherwise.
     */
    @Override
    public boolean cancel() {
        // After invalidation no native call is made; the last result is set to CONTEXT_CLOSED and
        // false is returned.
        if (!checkValid())
            return false;
        return MediaControlResult.check(tm_nmc_common_j.tm_nmc_cancel_async_command(mIdHolder.Value));
    }

    /**
     * Sets the timeout of the operation.
     * 
     * @param timeout
     *            The timeout; values outside the int range are clamped to
     *            {@code Integer.MIN_VALUE} or {@code Integer.MAX_VALUE}.
     */
    @Override
    public boolean setTimeout(long timeout) {
        if (!checkValid())
            return false;

        // Example: 5000000000L is passed as 2147483647.
        return MediaControlResult.check(tm_nmc_common_j.tm_nmc_set_async_timeout(mIdHolder.Value, toInt(timeout)));
    }

    private boolean checkValid() {
        boolean valid = (mValidAt == ContextBaseImpl.sValidation);
        if (!valid) {
            MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
        }
        return valid;
    }

    /**
     * Unregisters and drops the listener without notifying it.
     */
    void release() {
        synchronized (lock) {
            sAllHandlers.remove(this);
        }
        mListener = null;
    }

    static int toInt(long value) {
        if (value > Integer.MAX_VALUE) {
            value = Integer.MAX_VALUE;
        } else if (value < Integer.MIN_VALUE) {
            value = Integer.MIN_VALUE;
        }
        return (int) value;
    }
}
