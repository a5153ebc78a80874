/*
 * Carries one dictionary's id, names and word count as a Serializable bean that other results
 * embed, such as a game hall or a learning dictionary.
 */
package beidanci.api.model;

/**
 * A dictionary (word book).
 */
public class DictVo implements java.io.Serializable {
    private Integer id;
    private String name;
    private String shortName;
    /**
     * A boxed Integer, so it stays null until set rather than reading as 0.
     */
    private Integer wordCount;

    public DictVo() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public Integer getWordCount() {
        return wordCount;
    }

    public void setWordCount(Integer wordCount) {
        this.wordCount = wordCount;
    }
}
