package com.samsung.smartview.multimedia.control;

import com.samsung.smartview.multimedia.MultiMediaService;

/**
 * A multimedia command run by {@link MultiMediaControlExecutor}: onExecute in the background,
 * then onResult on the main thread with its result.
 */
public interface MultiMediaControl<T> {

    T onExecute(MultiMediaService service);

    void onResult(T result);
}
