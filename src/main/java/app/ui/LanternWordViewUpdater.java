package app.ui;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.study.AllWrongAnswerMarker;
import app.study.TaggedWord;
import app.study.TtsSpeaker;

import beidanci.api.model.SentenceChineseVo;
import beidanci.api.model.SentenceVo;

import com.nn.nnbdc.android.LanternFullScreenActivity;
import com.nn.nnbdc.android.MyApp;
import com.nn.nnbdc.android.R;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.Arrays;

/**
 * Plays the audio parts that are switched on for the current word, in the order spell, meaning,
 * English sentence, Chinese sentence, then fills in the word views.
 */
public final class LanternWordViewUpdater implements Runnable {

    public final LanternFullScreenActivity activity;
    public final ObjectRef wordRef;

    @Override
    public final void run() {

        /**若拼写显示框绿色，播放拼写读音*/
        final BooleanRef spellGreen = new BooleanRef();
        int spellButtonColor = activity.playSpellButton.getCurrentTextColor();
        Integer greenColor = activity.greenColor;
        // A button counts as switched on only when its text color equals greenColor; a null
        // greenColor makes every button count as off.
        spellGreen.element = greenColor == null ? false : spellButtonColor == greenColor.intValue();

        /**若释义显示框是绿色，播放释义读音*/
        final BooleanRef meaningGreen = new BooleanRef();
        int meaningButtonColor = activity.playMeaningButton.getCurrentTextColor();
        Integer greenColor1 = activity.greenColor;
        meaningGreen.element = greenColor1 == null ? false : meaningButtonColor == greenColor1.intValue();

        final BooleanRef sentenceEnglishGreen = new BooleanRef();
        int sentenceEnglishButtonColor = activity.playSentenceEnglishButton.getCurrentTextColor();
        Integer greenColor2 = activity.greenColor;
        sentenceEnglishGreen.element = (greenColor2 == null ? false : sentenceEnglishButtonColor == greenColor2.intValue());

        final BooleanRef sentenceChineseGreen = new BooleanRef();
        int sentenceChineseButtonColor = activity.playSentenceChineseButton.getCurrentTextColor();
        Integer greenColor3 = activity.greenColor;
        sentenceChineseGreen.element = (greenColor3 == null ? false : sentenceChineseButtonColor == greenColor3.intValue());

        // Translation chain: conditional read of sentence Chinese
        // directFlag = sentenceChineseButton.isGreen && word.sentences.isNotEmpty()
        // and word.word.sentences[0].sentenceChineses.isNotEmpty()
        final ObjectRef sentenceTranslationStep = new ObjectRef();
        // The chain is built back to front because each step takes its successor. This guard also
        // ensures onDirect's get(0) calls find a sentence and a Chinese translation.
        sentenceTranslationStep.element = new SentenceTranslationStep(this, sentenceChineseGreen, (sentenceChineseGreen.element && !((TaggedWord) wordRef.element).word.getSentences().isEmpty() && !((SentenceVo) ((TaggedWord) wordRef.element).word.getSentences().get(0)).getSentenceChineses().isEmpty()), null);

        // Audio chain: fallback = translation step; direct if en checkbox && sentences.isNotEmpty()
        final ObjectRef sentenceAudioStep = new ObjectRef();
        // The empty check keeps onDirect's get(0) from throwing when the word has no sentences.
        sentenceAudioStep.element = new SentenceAudioStep(this, sentenceEnglishGreen, sentenceTranslationStep, (sentenceEnglishGreen.element && !((TaggedWord) wordRef.element).word.getSentences().isEmpty()), (SentenceTranslationStep) sentenceTranslationStep.element);

        // Meaning chain: fallback = audio chain; direct if meaning checkbox
        final ObjectRef meaningSpeakStep = new ObjectRef();
        meaningSpeakStep.element = new MeaningSpeakStep(this, meaningGreen, sentenceAudioStep, meaningGreen.element, (SentenceAudioStep) sentenceAudioStep.element);

        // Spell chain: fallback = meaning chain; direct if spell checkbox
        final LanternFullScreenActivity.ActionChain spellStep = new SpellAudioStep(this, spellGreen, meaningSpeakStep, spellGreen.element, (MeaningSpeakStep) meaningSpeakStep.element);
        // Playback is started before the views below are filled. Each finished step calls its
        // fallback, and the last one clears isPlaying.
        spellStep.execute();

        /**准备UI*/
        Button showSpellButton = activity.showSpellButton;
        int showSpellColor = showSpellButton.getCurrentTextColor();
        Integer greenColor4 = activity.greenColor;
        final boolean spellShowChecked = greenColor4 != null && showSpellColor == greenColor4.intValue();

        Button pronounceButton = activity.showPronounceButton;
        int pronounceColor = pronounceButton.getCurrentTextColor();
        Integer greenColor5 = activity.greenColor;
        final boolean showPronounceChecked = greenColor5 != null && pronounceColor == greenColor5.intValue();

        Button meaningsButton = activity.showMeaningButton;
        int meaningsColor = meaningsButton.getCurrentTextColor();
        Integer greenColor6 = activity.greenColor;
        final boolean showMeaningsChecked = greenColor6 != null && meaningsColor == greenColor6.intValue();

        View view = activity.findViewById(R.id.serialNo);
        // Serial text is wordIndex + 1 over wordTotal with a trailing space; wordIndex 0
        // and wordTotal 20 give "1/20 ".
        String format = String.format("%s/%s ", activity.wordIndex + 1, activity.wordTotal);
        ((TextView) view).setText(format);
        View view2 = activity.findViewById(R.id.spell);
        ((TextView) view2).setText(((TaggedWord) wordRef.element).word.getSpell());
        View view3 = activity.findViewById(R.id.spell);
        ((TextView) view3).setVisibility(spellShowChecked ? View.VISIBLE : View.GONE);
        View view4 = activity.findViewById(R.id.pronounce);
        // The pronunciation is shown between slashes, e.g. "/ %s /" around the phonetic text.
        String format1 = String.format("/ %s /", Arrays.copyOf(new Object[]{AllWrongAnswerMarker.instance.getPronounce(((TaggedWord) wordRef.element).word)}, 1));
        ((TextView) view4).setText(format1);
        View view5 = activity.findViewById(R.id.pronounce);
        ((TextView) view5).setVisibility(showPronounceChecked ? View.VISIBLE : View.GONE);
        View view6 = activity.findViewById(R.id.meanings);
        ((TextView) view6).setText(((TaggedWord) wordRef.element).word.getMeaningStr());
        View view7 = activity.findViewById(R.id.meanings);
        ((TextView) view7).setVisibility((showMeaningsChecked ? View.VISIBLE : View.GONE));
    }

    public LanternWordViewUpdater(LanternFullScreenActivity activity,
                                  ObjectRef word) {
        this.activity = activity;
        this.wordRef = word;
    }

    // --- Steps of the playback chain ---

    public final class MeaningSpeakStep extends LanternFullScreenActivity.ActionChain {
        private final LanternWordViewUpdater updater;
        public MeaningSpeakStep(LanternWordViewUpdater updater,
                                 final BooleanRef greenRef,
                                 ObjectRef nextRef,
                                 boolean directFlag,
                                 LanternFullScreenActivity.ActionChain fallback) {
            // greenRef and nextRef are not stored; only directFlag and fallback reach the base
            // class.
            super(directFlag, fallback);
            this.updater = updater;
        }
        @Override
        public void onDirect() {
            String meaningStr = ((TaggedWord) updater.wordRef.element).word.getMeaningStr();
            // Strip part-of-speech tags before speaking; compound tags go first so their parts don't break them up
            String spokenMeaning = meaningStr
                    .replace("vt.&vi.", "").replace("n.&vi.", "").replace("aux.v.", "").replace("pron.", "")
                    .replace("n.", "").replace("adj.", "").replace("adv.", "").replace("prep.", "")
                    .replace("v.", "").replace("vi.", "").replace("vt.", "").replace("num.", "")
                    .replace("int.", "").replace("conj.", "").replace("abbr.", "").replace("art.", "")
                    .replace("aux.", "").replace("pref.", "").replace("pl.", "").replace("vbl.", "")
                    .replace("phr.", "");
            // Speaking is asynchronous; the chain moves on only when MeaningSpeakDone gets
            // onComplete.
            MyApp.companion.speak(spokenMeaning, new MeaningSpeakDone(this));
        }
        @Override
        public void onFallback() { updater.activity.isPlaying = false; }

        public final class MeaningSpeakDone implements TtsSpeaker.UtteranceCallback {
            private final MeaningSpeakStep step;
            public MeaningSpeakDone(MeaningSpeakStep step) { this.step = step; }
            @Override
            public final void onComplete() { LanternFullScreenActivity.ActionChain next = step.fallback; if (next != null) { next.execute(); } else step.updater.activity.isPlaying = false; }
        }
    }

    public final class SentenceTranslationStep extends LanternFullScreenActivity.ActionChain {
        private final LanternWordViewUpdater updater;
        public SentenceTranslationStep(LanternWordViewUpdater updater,
                                        final BooleanRef greenRef,
                                        boolean directFlag,
                                        LanternFullScreenActivity.ActionChain fallback) {
            // null is always passed as the fallback, whatever the argument, so this step is always
            // the end of the chain.
            super(directFlag, null);
            this.updater = updater;
        }
        @Override
        public void onDirect() {
            String sentenceChineseText = ((SentenceChineseVo) ((SentenceVo) ((TaggedWord) updater.wordRef.element).word.getSentences().get(0)).getSentenceChineses().get(0)).getContent();
            MyApp.companion.speak(sentenceChineseText, new SentenceTranslationDone(this));
        }
        @Override
        public void onFallback() { updater.activity.isPlaying = false; }

        public final class SentenceTranslationDone implements TtsSpeaker.UtteranceCallback {
            private final SentenceTranslationStep step;
            public SentenceTranslationDone(SentenceTranslationStep step) { this.step = step; }
            @Override
            public final void onComplete() { LanternFullScreenActivity.ActionChain next = step.fallback; if (next != null) { next.execute(); } else step.updater.activity.isPlaying = false; }
        }
    }

    public final class SentenceAudioStep extends LanternFullScreenActivity.ActionChain {
        private final LanternWordViewUpdater updater;
        public SentenceAudioStep(LanternWordViewUpdater updater,
                                  final BooleanRef greenRef,
                                  ObjectRef nextRef,
                                  boolean directFlag,
                                  LanternFullScreenActivity.ActionChain fallback) {
            super(directFlag, fallback);
            this.updater = updater;
        }
        @Override
        public void onDirect() {
            String sentenceEnglish = ((SentenceVo) ((TaggedWord) updater.wordRef.element).word.getSentences().get(0)).getEnglishDigest();
            // A null English digest throws here, before playSentence is called, so no completion
            // callback follows.
            if (sentenceEnglish == null) {
                throw new NullPointerException();
            }
            // The chain continues from the media player's completion callback, not from this call.
            AllWrongAnswerMarker.instance.playSentence(sentenceEnglish, updater.activity, updater.activity.mediaPlayer, new SentenceAudioDone(this));
        }
        @Override
        public void onFallback() { updater.activity.isPlaying = false; }

        public final class SentenceAudioDone implements MediaPlayer.OnCompletionListener {
            private final SentenceAudioStep step;
            public SentenceAudioDone(SentenceAudioStep step) { this.step = step; }
            @Override
            public final void onCompletion(MediaPlayer mediaPlayer) { LanternFullScreenActivity.ActionChain next = step.fallback; if (next != null) { next.execute(); } else step.updater.activity.isPlaying = false; }
        }
    }

    public final class SpellAudioStep extends LanternFullScreenActivity.ActionChain {
        private final LanternWordViewUpdater updater;
        public SpellAudioStep(LanternWordViewUpdater updater,
                               final BooleanRef greenRef,
                               ObjectRef nextRef,
                               boolean directFlag,
                               LanternFullScreenActivity.ActionChain fallback) {
            super(directFlag, fallback);
            this.updater = updater;
        }
        @Override
        public void onDirect() {
            String spell = ((TaggedWord) updater.wordRef.element).word.getSpell();
            // The word sound is fetched relative to the sound_base_url string resource.
            AllWrongAnswerMarker.instance.playWordSound(spell, new SpellAudioDone(this), updater.activity.mediaPlayer, updater.activity.getString(R.string.sound_base_url));
        }
        @Override
        public void onFallback() { updater.activity.isPlaying = false; }

        public final class SpellAudioDone implements MediaPlayer.OnCompletionListener {
            private final SpellAudioStep step;
            public SpellAudioDone(SpellAudioStep step) { this.step = step; }
            @Override
            public final void onCompletion(MediaPlayer mediaPlayer) { LanternFullScreenActivity.ActionChain next = step.fallback; if (next != null) { next.execute(); } else step.updater.activity.isPlaying = false; }
        }
    }
}
