/*
 * Runs a daemon thread that reads 16 kHz, 16-bit mono audio from the microphone and feeds it to
 * the recognizer. Partial results, final results, the end of listening and errors are posted to
 * the listeners on the main thread. start registers a listener and starts the thread if none is
 * running; stop makes the thread deliver a final result and end; cancel resets the recognizer and
 * drops pending deliveries. The recognizer is the lock shared by the thread and cancel, and the
 * volatile flags carry the caller's requests into the thread.
 */
package app.ui;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.asr.AsrListener;
import speech.engine.Model;
import speech.engine.Recognizer;

/**
 * Listens to the microphone and hands what the recognizer hears to its listeners, on the main
 * thread.
 */
public final class AsrRecognizer {
    /**
     * Samples per second for both the recognizer and the AudioRecord.
     */
    public static final float SAMPLE_RATE = 16000f;

    /** Also the lock for changing the list. */
    public final List<AsrListener> listeners = new ArrayList<>();
    public final Recognizer recognizer;
    /** The listening thread; it reports what goes wrong to the listeners. */
    public ListeningThread listeningThread;

    /**
     * Every delivery is posted here, so cancel can drop them all at once.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean continuous = true;
    private volatile boolean stopping;
    /**
     * The partial text last delivered, so an unchanged partial is not sent again.
     */
    private volatile String lastPartial = "";

    public AsrRecognizer(Model model) throws IOException {
        recognizer = new Recognizer(model, SAMPLE_RATE);
    }

    /**
     * Starts listening for the listener. Unless continuous, the first finished utterance ends the
     * listening (onResult, then onFinished). Unless keepOthers, listeners added before are dropped.
     */
    public void start(boolean continuous, boolean keepOthers, AsrListener listener) {
        synchronized (listeners) {
            if (!keepOthers) listeners.clear();
            // A listener that is already registered is not added twice.
            if (!listeners.contains(listener)) listeners.add(listener);
        }
        this.continuous = continuous;
        // Resets the recognizer and drops deliveries still queued, including an onFinished from an
        // earlier stop, before listening begins again.
        cancel();
        stopping = false;
        // A thread that ended after stop, an error or a single result is replaced by a new one.
        if (listeningThread == null || !listeningThread.isAlive()) {
            listeningThread = new ListeningThread();
            listeningThread.start();
        }
    }

    /** Ends listening: the final result, then onFinished, reach the listeners. */
    public void stop() {
        stopping = true;
    }

    /** Whether listening was stopped since it last started: onFinished may still reach the listeners. */
    public boolean isStopping() {
        // listeningThread is never cleared, so this stays true from stop until the next start.
        return stopping && listeningThread != null;
    }

    /** Drops what was heard so far, including results not yet delivered; listening goes on. */
    public void cancel() {
        synchronized (recognizer) {
            if (!recognizer.isReleased()) recognizer.reset();
        }
        lastPartial = "";
        mainHandler.removeCallbacksAndMessages(null);
    }

    private List<AsrListener> copyListeners() {
        synchronized (listeners) {
            // Deliveries iterate over a copy, so a listener can add or remove listeners during a
            // callback.
            return new ArrayList<>(listeners);
        }
    }

    private void deliver(final String hypothesis, final boolean isFinal) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AsrListener l : copyListeners()) {
                    if (isFinal) l.onResult(hypothesis);
                    else l.onPartialResult(hypothesis);
                }
            }
        });
    }

    private void deliverFinished() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AsrListener l : copyListeners()) l.onFinished();
            }
        });
    }

    private void deliverError(final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AsrListener l : copyListeners()) l.onError(e);
            }
        });
    }

    public final class ListeningThread extends Thread {
        public ListeningThread() {
            setDaemon(true);
        }

        @Override
        public void run() {
            // Holds 0.2 seconds of audio: 16000 × 0.2 = 3200 samples, which is 6400 bytes for
            // AudioRecord since each sample is 16 bits.
            int bufferSize = Math.round(SAMPLE_RATE * 0.2f);
            AudioRecord recorder;
            try {
                recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, (int) SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
            } catch (RuntimeException e) {
                deliverError(e);
                return;
            }
            if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                recorder.release();
                deliverError(new IOException("Failed to initialize recorder. Microphone might be already in use."));
                return;
            }
            short[] buffer = new short[bufferSize];
            try {
                recorder.startRecording();
                // The loop ends on interrupt, on a released recognizer, on an error, or on a
                // finished utterance while stopping or not continuous.
                while (!isInterrupted()) {
                    int n = recorder.read(buffer, 0, buffer.length);
                    if (n < 0) throw new IOException("error reading audio: " + n);
                    String result = null;
                    String partial = null;
                    boolean end = false;
                    synchronized (recognizer) {
                        if (recognizer.isReleased()) break;
                        // Once stop was called, the next buffer is not fed; the recognizer's final
                        // result is taken and listening ends.
                        if (stopping) {
                            result = recognizer.getFinalResult();
                            end = true;
                        } else if (recognizer.acceptWaveForm(buffer, n)) {
                            result = recognizer.getResult();
                            // A finished utterance ends listening only when not continuous.
                            end = !continuous;
                        } else {
                            partial = recognizer.getPartialResult();
                        }
                    }
                    // partial is set whenever result is not, and it is delivered only when it
                    // differs from the last one sent.
                    if (result != null) {
                        lastPartial = "";
                        deliver(result, true);
                    } else if (!partial.equals(lastPartial)) {
                        lastPartial = partial;
                        deliver(partial, false);
                    }
                    if (end) {
                        deliverFinished();
                        break;
                    }
                }
            } catch (Exception e) {
                deliverError(e);
            } finally {
                try {
                    // stop can throw IllegalStateException; it is ignored so that the recorder is
                    // still released.
                    recorder.stop();
                } catch (IllegalStateException ignored) {
                }
                recorder.release();
            }
        }
    }
}
