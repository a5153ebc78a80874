/*
 * Carries one raw word book entry, its own id and its word, as a Serializable bean; the entry id
 * is kept apart from the word's id.
 */
package beidanci.api.model;

/**
 * An entry of the user's raw word book.
 */
public class RawWordVo implements java.io.Serializable {
    private Integer id;
    private WordVo word;

    public RawWordVo() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public WordVo getWord() {
        return word;
    }

    public void setWord(WordVo word) {
        this.word = word;
    }
}
