package com.pv.twonky.mediacontrol;

/**
 * Receives run state, network and error events of {@link MediaControl}.
 */
public interface MediaControlStatusListener {

	void onCriticalError(String info);

	void onRestartPending(String info);

	void onNetworkConfigurationChanged();

	void onRunStateChanged(MediaControl.RunState newRunState);
}
