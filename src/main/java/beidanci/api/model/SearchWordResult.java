/*
 * Carries the found word and its sentencesWithUGC list as a Serializable bean.
 */
package beidanci.api.model;

import java.util.List;

/**
 * The answer of searchWord; word is null when nothing matches.
 */
public class SearchWordResult implements java.io.Serializable {
    private WordVo word;
    /**
     * This list is kept apart from the sentences held inside the WordVo.
     */
    private List<SentenceVo> sentencesWithUGC;

    public SearchWordResult() {
    }

    public WordVo getWord() {
        return word;
    }

    public void setWord(WordVo word) {
        this.word = word;
    }

    public List<SentenceVo> getSentencesWithUGC() {
        return sentencesWithUGC;
    }

    public void setSentencesWithUGC(List<SentenceVo> sentencesWithUGC) {
        this.sentencesWithUGC = sentencesWithUGC;
    }
}
