// Stand-in for the voice-indicator view library (com.samsung.voiceindicator), which is not served.
package com.samsung.voiceindicator;

/**
 * Supplies the level (0..1) the indicator draws at a given elapsed time.
 */
public interface IVoiceDataProvider {
    float getSample(float elapsedMs);
}
