/*
 * Runs a worker loop that takes queued frame command tasks from the FrameWrapper singleton one at
 * a time and dispatches image save and preview requests to it. A task is taken only while
 * FrameWrapper reports no last sent uuid. Each task's uuid is recorded there before dispatch, so
 * the next take waits until that uuid is set back to null. For any other request type the uuid is
 * still recorded and the reset timer started, but no request is made. Interruption ends the loop
 * and is logged.
 */
package com.samsung.multiscreen.msf20.multiscreen.frame.requests;

import com.samsung.multiscreen.msf20.multiscreen.frame.FrameWrapper;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.utils.Log;

/**
 * Worker process to handle all the commands in sequence.
 */
public class FrameCommandRunnable implements Runnable {
    private final String TAG = "FrameCommandTask";

    @Override
    public void run() {
        try {
            // Thread.interrupted clears the interrupt flag when it reads it.
            while (!Thread.interrupted()) {
                FrameWrapper frameWrapper = FrameWrapper.getInstance();
                // A null instance or a pending uuid skips the take and loops straight back to this
                // check without waiting.
                if (frameWrapper != null && frameWrapper.getLastSentUuid() == null) {
                    FrameCommandTask frameCommandTask = frameWrapper.getFrameCommandTaskQueue().take();
                    if (Thread.interrupted()) {
                        // if this worker thread have been interrupted. Then it will stop immediately by throw a InterruptedException.
                        throw new InterruptedException();
                    }
                    // A null task is skipped before lastSentUuid is touched.
                    if (frameCommandTask == null) {
                        continue;
                    }

                    // Recording the uuid before dispatch stops further takes until FrameWrapper's
                    // last sent uuid is cleared.
                    frameWrapper.setLastSentUuid(frameCommandTask.mUuid);
                    Log.d(TAG, "request type : " + frameCommandTask.mRequstType);
                    // The timer starts before the request is sent and is keyed by uuid and request
                    // type.
                    frameWrapper.requestCommandResetTimerStart(frameCommandTask.mUuid, frameCommandTask.mRequstType);
                    switch (frameCommandTask.mRequstType) {
                        // Each branch casts the stored response to FrameDataResponse, so the task
                        // must have been filled by a method that stored that type, or the cast
                        // throws ClassCastException.
                        case "send_image":
                            frameWrapper.saveImageToTV(frameCommandTask.mUuid, frameCommandTask.mMatteId, frameCommandTask.mContentId, frameCommandTask.mMedia, (FrameDataResponse) frameCommandTask.mFrameBaseResponse);
                            break;
                        case "send_image_collage":
                            frameWrapper.saveCollageOnTV(frameCommandTask.mUuid, frameCommandTask.mMatteId, frameCommandTask.mBitmap, (FrameDataResponse) frameCommandTask.mFrameBaseResponse);
                            break;
                        case "preview_image":
                            frameWrapper.previewImageOnTV(frameCommandTask.mUuid, frameCommandTask.mMatteId, frameCommandTask.mMedia, (FrameDataResponse) frameCommandTask.mFrameBaseResponse);
                            break;
                        case "preview_image_collage":
                            frameWrapper.previewCollageOnTV(frameCommandTask.mUuid, frameCommandTask.mMatteId, frameCommandTask.mBitmap, (FrameDataResponse) frameCommandTask.mFrameBaseResponse);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Reached only when the interrupt check ends the while loop; rethrowing sends that
            // exit through the same log line as an interrupt caught during take.
            throw new InterruptedException();
        } catch (InterruptedException e) {
            Log.i(TAG, "FrameCommandTask is finished");
        }
    }
}
