/*
 * Wraps one mastered word as a Serializable bean, with the word as its only field.
 */
package beidanci.api.model;

/**
 * A word the user has mastered.
 */
public class MasteredWordVo implements java.io.Serializable {
    private WordVo word;

    public MasteredWordVo() {
    }

    public WordVo getWord() {
        return word;
    }

    public void setWord(WordVo word) {
        this.word = word;
    }
}
