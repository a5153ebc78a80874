/*
 * Wraps a TextToSpeech engine that switches to Chinese once it initializes successfully, and runs
 * per-utterance callbacks looked up by utterance id.
 */
package app.study;

import android.speech.tts.TextToSpeech;

import com.nn.nnbdc.android.MyApp;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TtsSpeaker {

    public TextToSpeech tts;

    public interface UtteranceCallback {
        void onComplete();
    }

    public Map<String, UtteranceCallback> pendingCallbacks = new ConcurrentHashMap<>();
    public TextToSpeech.OnUtteranceCompletedListener utteranceListener
            = new TextToSpeech.OnUtteranceCompletedListener() {
        @Override
        public void onUtteranceCompleted(String utteranceId) {
            // Removing the entry means each callback runs at most once. Completions for ids with
            // no registered callback are ignored.
            UtteranceCallback callback = pendingCallbacks.remove(utteranceId);
            if (null != callback) callback.onComplete();
        }
    };

    public TtsSpeaker(MyApp context, final TextToSpeech.OnInitListener initListener) {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(Locale.CHINA);
                }
                // The caller's listener hears every status, including failures, after any language
                // change.
                if(initListener != null) initListener.onInit(status);
            }
        });
        // Registered right after creation, so completions are routed to pendingCallbacks.
        tts.setOnUtteranceCompletedListener(utteranceListener);
    }
}
