package com.pv.twonky.localserver;

/**
 * Receives start, stop and content scan events of the {@link LocalServer}.
 */
public interface LocalServerListener
{
    public void onLocalServerStarted(LocalServer localServer);

    public void onLocalServerStopping(LocalServer localServer);

    public void onLocalServerScanStarted(LocalServer localServer);

    /**
     * @param musicCount number of music files scanned so far.
     * @param videoCount number of video files scanned so far.
     * @param imageCount number of image files scanned so far.
     */
    public void onLocalServerScanProgress(LocalServer localServer, int musicCount, int videoCount, int imageCount);

    public void onLocalServerScanCompleted(LocalServer localServer);

    public void onLocalServerScanCanceled(LocalServer localServer);

    public void onLocalServerScanError(LocalServer localServer);
}
