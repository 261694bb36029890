package com.samsung.smartview.ui.remotecontrol;

import com.samsung.voiceindicator.IVoiceDataProvider;

import java.util.logging.Logger;

/**
 * Feeds the voice indicator with the microphone level while a voice key is held.
 */
public class VoiceDataProvider implements IVoiceDataProvider {

    private final Logger logger = Logger.getLogger(VoiceDataProvider.class.getName());

    private final Microphone mic = new Microphone();

    private float lowPassSample = 0f;

    public void start() {
        logger.info("start recording");
        mic.startListen();
    }

    public void stop() {
        logger.info("stop recording");
        mic.stopListen();
    }

    @Override
    public float getSample(float elapsedMs) {
        // Elapsed milliseconds to seconds, then a fixed gain of 5; the result is smoothed and
        // clamped to [0, 1].
        float average = mic.getNormalizeAvgVolume(elapsedMs / 1000) * 5;
        lowPassSample = 0.2f * lowPassSample + 0.8f * average;
        lowPassSample = Math.max(0, Math.min(1, lowPassSample));
        return lowPassSample;
    }
}
