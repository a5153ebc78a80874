// Stand-in for the speech recognition engine's recognizer (the engine is not served by any registry).
package speech.engine;

import java.io.IOException;

/**
 * Takes 16-bit PCM audio and answers with JSON hypotheses: {"partial": ...} while an utterance
 * goes on, {"text": ...} when it ends. This stand-in has no decoder: it hears nothing, so every
 * hypothesis it gives is empty.
 */
public class Recognizer {
    private final Model model;
    private final float sampleRate;
    private boolean released;

    public Recognizer(Model model, float sampleRate) throws IOException {
        if (model == null) throw new IOException("no model");
        this.model = model;
        this.sampleRate = sampleRate;
    }

    /** @return true when the audio so far ends an utterance, so getResult() has its text */
    public synchronized boolean acceptWaveForm(short[] data, int length) {
        if (released) throw new IllegalStateException("recognizer released");
        // This stub ignores the audio and always returns false, unlike the real recognizer, which
        // returns true once its decoder finds an utterance's end.
        return false;
    }

    public synchronized String getPartialResult() {
        return "{\"partial\" : \"\"}";
    }

    public synchronized String getResult() {
        return "{\"text\" : \"\"}";
    }

    public synchronized String getFinalResult() {
        return "{\"text\" : \"\"}";
    }

    /** Drops the audio heard so far without giving a result. */
    public synchronized void reset() {
    }

    public synchronized void release() {
        released = true;
    }

    public synchronized boolean isReleased() {
        return released;
    }
}
