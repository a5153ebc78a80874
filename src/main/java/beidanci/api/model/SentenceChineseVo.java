/*
 * Carries one translation of a sentence, its vote counts and its author, as a Serializable bean.
 */
package beidanci.api.model;

/**
 * A Chinese translation of an example sentence.
 */
public class SentenceChineseVo implements java.io.Serializable {
    private Integer id;
    private String content;
    /**
     * The primitive counts read 0 until set, while id and author stay null instead.
     */
    private int handCount;
    private int footCount;
    /**
     * A UserVo, so the name to show for the author comes from its getDisplayNickName.
     */
    private UserVo author;

    public SentenceChineseVo() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
