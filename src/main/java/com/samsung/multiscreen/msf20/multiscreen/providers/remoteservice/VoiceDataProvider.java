/*
 * Feeds microphone loudness to a voice indicator. start and stop switch Microphone listening on
 * and off, and getSample turns the current average volume into a smoothed level between 0 and 1.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.ui.remotecontrol.Microphone;
import com.samsung.voiceindicator.IVoiceDataProvider;

public class VoiceDataProvider implements IVoiceDataProvider {
    private static final String TAG = "VoiceDataProvider";

    private Microphone _mic;

    private float _lowPassSample = 0f;

    public VoiceDataProvider(Microphone.VoiceListener listener) {
        _mic = new Microphone(listener);
    }

    public void start() {
        Log.i(TAG, "start recording");
        _mic.startListen();
    }

    public void stop() {
        Log.i(TAG, "stop recording");
        _mic.stopListen();
    }

    @Override
    public float getSample(float elapsedMs) {
        float average = _mic.getNormalizeAvgVolume(elapsedMs / 1000);
        // Volume is scaled by five before smoothing. From a stored 0, a raw 0.3 becomes 1.5, then
        // 0.8 × 1.5 = 1.2, which clamps to 1.
        average *= 5;
        // Smooth the sample and clamp it to [0, 1]
        _lowPassSample = 0.2f * _lowPassSample + 0.8f * average;
        _lowPassSample = Math.max(0, _lowPassSample);
        _lowPassSample = Math.min(1, _lowPassSample);
        return _lowPassSample;
    }
}
