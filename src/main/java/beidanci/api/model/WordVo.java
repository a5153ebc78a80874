/*
 * Carries one word, its spelling, pronunciation, meanings line, short description, phrase flag and
 * sentences, as a Serializable bean.
 */
package beidanci.api.model;

import java.util.List;

/**
 * A word with its meanings (one line of text), phonetic and example sentences.
 */
public class WordVo implements java.io.Serializable {
    private Integer id;
    private String spell;
    private String pronounce;
    private String meaningStr;
    private String shortDesc;
    /**
     * Boxed, so null means unset, which is kept apart from false.
     */
    private Boolean isPhrase;
    /**
     * The getter hands over this list itself; it is null until set.
     */
    private List<SentenceVo> sentences;

    public WordVo() {
    }

    /**
     * Sets only the spelling; id, meanings and sentences stay null, so the result holds nothing
     * but the text.
     */
    public WordVo(String spell) {
        this.spell = spell;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getPronounce() {
        return pronounce;
    }

    public void setPronounce(String pronounce) {
        this.pronounce = pronounce;
    }

    public String getMeaningStr() {
        return meaningStr;
    }

    public void setMeaningStr(String meaningStr) {
        this.meaningStr = meaningStr;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public Boolean getIsPhrase() {
        return isPhrase;
    }

    public void setIsPhrase(Boolean isPhrase) {
        this.isPhrase = isPhrase;
    }

    public List<SentenceVo> getSentences() {
        return sentences;
    }

    public void setSentences(List<SentenceVo> sentences) {
        this.sentences = sentences;
    }
}
