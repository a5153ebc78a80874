/*
 * Carries the result of asking for the next word as a Serializable bean: end-state flags, the word
 * with its sentences, the progress pair and the other words sent along with it.
 */
package beidanci.api.model;

import java.util.List;

/**
 * The answer of getNextWord: the word to study now, or one of the end states.
 * progress is [done today, today's total]; learningMode indexes the active study steps.
 */
public class GetWordResult implements java.io.Serializable {
    /**
     * The three flags are primitives and read false until set, so a result built only with a word
     * reports none of the end states.
     */
    private boolean finished;
    private boolean noWord;
    private boolean shouldEnterReviewMode;
    private LearningWordVo learningWord;
    private List<SentenceVo> sentences;
    /**
     * The getter and setter hand over this array itself, so a caller that changes it changes the
     * result; it stays null until set.
     */
    private int[] progress;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int learningMode;
    private List<WordVo> otherWords;

    public GetWordResult() {
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isNoWord() {
        return noWord;
    }

    public void setNoWord(boolean noWord) {
        this.noWord = noWord;
    }

    public boolean getShouldEnterReviewMode() {
        return shouldEnterReviewMode;
    }

    public void setShouldEnterReviewMode(boolean shouldEnterReviewMode) {
        this.shouldEnterReviewMode = shouldEnterReviewMode;
    }

    public LearningWordVo getLearningWord() {
        return learningWord;
    }

    public void setLearningWord(LearningWordVo learningWord) {
        this.learningWord = learningWord;
    }

    public List<SentenceVo> getSentences() {
        return sentences;
    }

    public void setSentences(List<SentenceVo> sentences) {
        this.sentences = sentences;
    }

    public int[] getProgress() {
        return progress;
    }

    public void setProgress(int[] progress) {
        this.progress = progress;
    }

    public int getLearningMode() {
        return learningMode;
    }

    public void setLearningMode(int learningMode) {
        this.learningMode = learningMode;
    }

    public List<WordVo> getOtherWords() {
        return otherWords;
    }

    public void setOtherWords(List<WordVo> otherWords) {
        this.otherWords = otherWords;
    }
}
