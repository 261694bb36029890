package com.samsung.smartview.ui.multimedia.async;

import com.samsung.smartview.ui.AbstractUiController;

/**
 * Work run by {@link AsyncActionExecutor}: {@link #onExecute} on a pool thread, then
 * {@link #onResult} on the UI thread with its result.
 */
public interface AsyncAction<R> {

    R onExecute(AbstractUiController controller);

    void onResult(R result);
}
