/*
 * Wraps the dictionary a user selected as a Serializable bean, with the DictVo as its only field.
 */
package beidanci.api.model;

/**
 * A dictionary the user has selected.
 */
public class SelectedDictVo implements java.io.Serializable {
    private DictVo dict;

    public SelectedDictVo() {
    }

    public DictVo getDict() {
        return dict;
    }

    public void setDict(DictVo dict) {
        this.dict = dict;
    }
}
