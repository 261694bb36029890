/*
 * Records microphone audio on a worker thread, hands every filled buffer to a VoiceListener, and
 * keeps a short history of loudness levels for callers to average. startListen resets the level
 * history, starts a RecordTask thread and a Timer that runs ComputeTask every 16 ms. stopListen
 * raises a stop flag and cancels the timer, and the thread releases the recorder and clears the
 * shared state on its way out. The recording thread adds squared samples into a running sum under
 * _syncInside, and ComputeTask turns that sum into one RMS value per tick in a 60-slot ring.
 * getAvgVolume averages the newest slots under _syncOutside, and a startListen after stopListen
 * first waits for the previous thread to end.
 */
package com.samsung.smartview.ui.remotecontrol;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * Captures 16 kHz mono 16-bit PCM from the mic on its own thread and forwards each buffer through
 * the listener's sendVoice. A timer turns the samples into one RMS level every 1/60 s, kept in a
 * ring of RESOLUTION slots.
 */
public class Microphone {

    private static final String CLASS_NAME = Microphone.class.getSimpleName();
    private final Logger logger = Logger.getLogger(Microphone.class.getName());

    private static final int BITS_IN_BYTE = 8;
    private static final short mNoOfChannels = 1; // Mono
    private static final int mSampleRate = 16000;
    /**
     * Sized by the recording thread and reused for every read, so the listener receives the same
     * array each time.
     */
    private byte buffer[];

    private static final short mSample = 16;
    private static final short mAudioChannels = AudioFormat.CHANNEL_IN_MONO;
    private static final short mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private Object _syncOutside = new Object();
    /**
     * Sum of squared samples and how many were added since the last ComputeTask tick; the
     * recording thread writes them and the timer reads and zeroes them, both under _syncInside.
     */
    private long _squareSum = 0;
    private int sample_counter = 0;

    private static final int RESOLUTION = 60;
    /**
     * Ring of RMS levels: _volHead is the newest slot and _count is the number of timer ticks
     * since startListen, capped at RESOLUTION, which limits how far back getAvgVolume reads.
     */
    private float[] _volumes = new float[RESOLUTION];
    private int _volHead = 0;
    private int _count = 0;

    private Timer _taskTimer = null;
    private RecordTask _recorder = null;
    private RecordTask _stoppingTask = null;
    private Object _syncInside = new Object();

    private boolean mRecorderStart = false;
    /**
     * mStopRecorder is polled by the read loop to end it; mRecorderStart tells stopListen whether
     * there is a running session to tear down.
     */
    private boolean mStopRecorder = false;

    /** Where the recorded buffers go: the connected TV's voice channel. */
    public interface VoiceListener {
        void sendVoice(byte[] pcm);
    }

    private final VoiceListener listener;

    public Microphone(VoiceListener listener) {
        this.listener = listener;
    }

    private class RecordTask extends Thread {

        AudioRecord recorder = null;

        public void run() {
            logger.entering("RecordTask", "run");

            try {

                int bufferSize = AudioRecord.getMinBufferSize(mSampleRate, mAudioChannels, mAudioFormat);

                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, mAudioChannels, mAudioFormat, bufferSize);

                int periodInFrames = bufferSize / 2;
                logger.fine("bufferSize " + bufferSize + " periodInFrames " + periodInFrames);

                // For 16-bit mono this is periodInFrames * 2 bytes, which is bufferSize again when
                // it is even: a minimum of 1280 bytes gives 640 frames and a 1280-byte buffer.
                buffer = new byte[periodInFrames * mSample * mNoOfChannels / BITS_IN_BYTE];

                recorder.startRecording();

                while (mStopRecorder == false) {

                    int byteRead = recorder.read(buffer, 0, buffer.length);
                    logger.fine("Audio read bufferSize " + byteRead);
                    // A negative count is an AudioRecord error code, so the loop ends and the
                    // finally block releases the device.
                    if (byteRead < 0) {
                        break;
                    }
                    listener.sendVoice(buffer);

                    short[] shorts = new short[byteRead / 2];
                    // to turn bytes to shorts as either big endian or little endian.
                    ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
                    synchronized (_syncInside) {
                        for (int i = 0; i < byteRead/2; ++i) {
                            // Each product is at most 32767 squared, about 1.07e9, which fits in
                            // int before it is widened into the long sum.
                            _squareSum += shorts[i] * shorts[i];
                            ++sample_counter;
                        }
                    }
                }
            }
            catch (Throwable x) {
                logger.warning("Error reading voice audio." + "\n" + x.toString());
            }
            finally {
                if (recorder != null) {
                    if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        recorder.stop();
                    }
                    recorder.release();
                }

                // Clearing both flags and the timer here leaves the object idle even when the loop
                // ended on a read error rather than on stopListen.
                mStopRecorder = false; // clear to ready state
                mRecorderStart = false;

                if (_taskTimer != null) {
                    _taskTimer.cancel();
                    _taskTimer = null;
                }
                _recorder = null;

                System.gc();
            }
            logger.exiting("RecordTask", "run");
        }
    }

    public void startListen() {
        logger.entering(CLASS_NAME, "startListen");
        // A recorder that is still stopping is waited for, so it releases the device and resets
        // the shared state before a new one starts.
        if (_stoppingTask != null) {
            try {
                _stoppingTask.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            _stoppingTask = null;
        }
        mStopRecorder = false;
        for (int i = 0; i < RESOLUTION; i++) {
            _volumes[i] = 0.0F;
        }
        _volHead = 0;
        _count = 0;

        _recorder = new RecordTask();

        _taskTimer = new Timer();

        _recorder.start();
        // The period (long)(1000.0 / 60) truncates to 16 ms, so about 62 levels are produced per
        // second.
        _taskTimer.schedule(new ComputeTask(), 0, (long)(1000.0 / RESOLUTION));

        mRecorderStart = true;
        logger.exiting(CLASS_NAME, "startListen");
    }

    public void stopListen() {
        logger.entering(CLASS_NAME, "stopListen");
        mStopRecorder = true;

        if (mRecorderStart == false) {
            return;
        }
        mRecorderStart = false; // ready to start
        if (_taskTimer != null) {
            _taskTimer.cancel();
            _taskTimer = null;
        }

        // The stopping thread is kept so the next startListen can join it before opening the
        // microphone again.
        _stoppingTask = _recorder;
        _recorder = null;
        System.gc();
        logger.exiting(CLASS_NAME, "stopListen");
    }

    public float getAvgVolume(float time, boolean normalize) {
        float result = 0.0F;
        synchronized (_syncOutside) {
            // Example: time 0.5 with a full history gives N = 30, and with _volHead 10 the start
            // index is 10 - 29 = -19, wrapped to 41, so slots 41 to 59 and 0 to 10 are averaged. N
            // is at least 1, so an empty history returns the zeroed newest slot.
            int N = Math.max(1, Math.min((int) (RESOLUTION * time), _count));
            int i;
            i = _volHead - (N - 1);
            if (i < 0) {
                i += RESOLUTION;
            }
            for (int counter = 0; counter < N; ++counter) {
                final float val = _volumes[(i + counter) % RESOLUTION];
                // Dividing by Short.MAX_VALUE maps a full-scale RMS of 32767 to 1.0.
                result += normalize ? val / Short.MAX_VALUE : val;
            }
            result /= N;
        }
        return result;
    }

    public float getAvgVolume() {
        // Sixty times this float truncates to 1, so only the newest level is returned.
        float time = 1.0F / 60.0F;
        return getAvgVolume(time, false);
    }

    public float getNormalizeAvgVolume() {
        float time = 1.0F / 60.0F;
        return getAvgVolume(time, true);
    }

    public float getAvgVolume(float time) {
        return getAvgVolume(time, false);
    }

    public float getNormalizeAvgVolume(float time) {
        return getAvgVolume(time, true);
    }

    private class ComputeTask extends TimerTask {

        public void run() {
            // The ring is updated under _syncOutside so getAvgVolume never averages it halfway
            // through a tick; the recording thread only ever takes _syncInside.
            synchronized (_syncOutside) {
                synchronized (_syncInside) {
                    // The head moves only when samples arrived, so an idle tick keeps the last
                    // level while _count still grows. Example: samples 3 and -4 give a sum of 25
                    // over 2, so the RMS is sqrt(12.5) ≈ 3.54.
                    if (sample_counter > 0) {
                        _volHead++;
                        _volHead = _volHead % RESOLUTION;
                        float rms = (float) Math.sqrt((double) _squareSum / sample_counter);
                        sample_counter = 0;
                        _squareSum = 0;
                        _volumes[_volHead] = rms;
                    }
                }
                if (_count < RESOLUTION) {
                    ++_count;
                }
            }
        }
    }
}
