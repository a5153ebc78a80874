/*
 * Carries one dictionary a user learns from, with the user's privilege flag and place in it, as a
 * Serializable bean.
 */
package beidanci.api.model;

/**
 * A dictionary the user learns from; currentWordOrder is null before the first word.
 */
public class LearningDictVo implements java.io.Serializable {
    private DictVo dict;
    /**
     * Boxed Boolean with three states: true, false, or null when never set; unboxing a null here
     * throws NullPointerException.
     */
    private Boolean isPrivileged;
    private Integer currentWordOrder;

    public LearningDictVo() {
    }

    public DictVo getDict() {
        return dict;
    }

    public void setDict(DictVo dict) {
        this.dict = dict;
    }

    public Boolean getIsPrivileged() {
        return isPrivileged;
    }

    public void setIsPrivileged(Boolean isPrivileged) {
        this.isPrivileged = isPrivileged;
    }

    public Integer getCurrentWordOrder() {
        return currentWordOrder;
    }

    public void setCurrentWordOrder(Integer currentWordOrder) {
        this.currentWordOrder = currentWordOrder;
    }
}
