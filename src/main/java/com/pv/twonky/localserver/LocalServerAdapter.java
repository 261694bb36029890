/*
 * Gives every local server callback an empty body, so a subclass overrides only the events it
 * cares about and all others are silently ignored.
 */
package com.pv.twonky.localserver;

/**
 * Empty implementation of {@link LocalServerListener}; subclasses override only the events they need.
 */
public abstract class LocalServerAdapter implements LocalServerListener
{
    @Override
    public void onLocalServerStarted(LocalServer localServer) {
    }

    @Override
    public void onLocalServerStopping(LocalServer localServer) {
    }

    @Override
    public void onLocalServerScanStarted(LocalServer localServer) {
    }

    /**
     * The three counts are dropped here; override to show scan progress.
     */
    @Override
    public void onLocalServerScanProgress(LocalServer localServer, int musicCount, int videoCount, int imageCount) {
    }

    @Override
    public void onLocalServerScanCompleted(LocalServer localServer) {
    }

    @Override
    public void onLocalServerScanCanceled(LocalServer localServer) {
    }

    @Override
    public void onLocalServerScanError(LocalServer localServer) {
    }
}
