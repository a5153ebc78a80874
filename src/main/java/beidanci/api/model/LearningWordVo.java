/*
 * Pairs a word with its lifeValue as a Serializable bean; the value is a boxed Integer, so it can
 * also be null when unset.
 */
package beidanci.api.model;

/**
 * A word the user is learning; lifeValue counts the correct answers still needed (0 = done).
 */
public class LearningWordVo implements java.io.Serializable {
    private WordVo word;
    private Integer lifeValue;

    public LearningWordVo() {
    }

    public WordVo getWord() {
        return word;
    }

    public void setWord(WordVo word) {
        this.word = word;
    }

    public Integer getLifeValue() {
        return lifeValue;
    }

    public void setLifeValue(Integer lifeValue) {
        this.lifeValue = lifeValue;
    }
}
