/*
 * Holds remote state that the socket thread writes and the UI reads. Every field is volatile, so a
 * write on one thread is seen by reads on another, but no pair of updates is atomic. One instance
 * is created per RestEmpService and passed to listeners with each event.
 */
package com.samsung.smartview.service.common;

public class AppCache {
    private final CachedKeyboardParams keyBoardParams = new CachedKeyboardParams();
    
    /**
     * Has no writer inside RestEmpService; callers holding the cache set and read it.
     */
    private volatile boolean           isRemoteReady  = false;
    private volatile boolean           waitForTermination;

    public boolean isRemoteReady() {
        return isRemoteReady;
    }

    public void setRemoteReady(boolean isRemoteReady) {
        this.isRemoteReady = isRemoteReady;
    }

    public CachedKeyboardParams getCachedKeyBoardParams() {
        return keyBoardParams;
    }

    public boolean isWaitForTermination() {
        return waitForTermination;
    }

    public void setWaitForTermination(boolean waitForTermination) {
        this.waitForTermination = waitForTermination;
    }

    /**
     * Keyboard state written by CommonResponseHandler for show, sync and hide events; the last
     * values stay until the next such event.
     */
    public static class CachedKeyboardParams {
        private volatile String  keyString;
        /**
         * True when the latest show event carried a non-empty second data field.
         */
        private volatile boolean isDoneKey;
        private volatile boolean isKeyBoardDisplayed;

        public void setKeyString(String keyString) {
            this.keyString = keyString;
        }

        public String getKeyString() {
            return keyString;
        }

        public boolean isDoneKey() {
            return isDoneKey;
        }

        public void setDoneKey(boolean isDoneKey) {
            this.isDoneKey = isDoneKey;
        }

        public boolean isKeyBoardDisplayed() {
            return isKeyBoardDisplayed;
        }

        public void setKeyBoardDisplayed(boolean isKeyBoardDisplayed) {
            this.isKeyBoardDisplayed = isKeyBoardDisplayed;
        }
    }
}
