// Stand-in for the voice-indicator view library (com.samsung.voiceindicator), which is not served.
package com.samsung.voiceindicator;

/**
 * States of the voice indicator.
 */
public enum VoiceIndicatorState {
    Idle, Recording, Processing
}
