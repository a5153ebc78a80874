/*
 * Carries one example sentence as a Serializable bean: its English text, one chinese string, a
 * list of SentenceChineseVo translations, vote counts and author. Each translation in the list has
 * its own votes and author, apart from those of the sentence.
 */
package beidanci.api.model;

import java.util.List;

/**
 * An example sentence of a word, with its Chinese translations and votes.
 */
public class SentenceVo implements java.io.Serializable {
    private Integer id;
    private String english;
    private String chinese;
    private String englishDigest;
    /**
     * Null until set; the getter hands over the list itself, so adding to it changes this
     * sentence.
     */
    private List<SentenceChineseVo> sentenceChineses;
    /**
     * Primitive counts, reading 0 until set.
     */
    private int handCount;
    private int footCount;
    private UserVo author;

    public SentenceVo() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public String getEnglishDigest() {
        return englishDigest;
    }

    public void setEnglishDigest(String englishDigest) {
        this.englishDigest = englishDigest;
    }

    public List<SentenceChineseVo> getSentenceChineses() {
        return sentenceChineses;
    }

    public void setSentenceChineses(List<SentenceChineseVo> sentenceChineses) {
        this.sentenceChineses = sentenceChineses;
    }

    public int getHandCount() {
        return handCount;
    }

    public void setHandCount(int handCount) {
        this.handCount = handCount;
    }

    public int getFootCount() {
        return footCount;
    }

    public void setFootCount(int footCount) {
        this.footCount = footCount;
    }

    public UserVo getAuthor() {
        return author;
    }

    public void setAuthor(UserVo author) {
        this.author = author;
    }
}
