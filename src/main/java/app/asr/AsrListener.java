/*
 * Callback contract for a speech recognizer: partial and final JSON hypotheses, then completion or
 * an error.
 */
package app.asr;

/**
 * Receives what the speech recognizer hears. Hypotheses are the engine's JSON, e.g.
 * {"partial": "..."} while speaking and {"text": "..."} once an utterance ends. Called on the
 * main thread.
 */
public interface AsrListener {
    void onPartialResult(String hypothesis);

    void onResult(String hypothesis);

    void onFinished();

    void onError(Exception e);
}
