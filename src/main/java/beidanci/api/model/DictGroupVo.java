/*
 * Carries a dictionary group between server and app as a Serializable bean; each group points up
 * to its parent and down to its dictionaries, so one object can carry part of the tree.
 */
package beidanci.api.model;

import java.util.List;

/**
 * A group of dictionaries; dictGroup is the parent group (the top groups hang under "root").
 */
public class DictGroupVo implements java.io.Serializable {
    private Integer id;
    private String name;
    /**
     * Java serialization follows this reference, so writing a group also writes its whole chain of
     * parents up to the top.
     */
    private DictGroupVo dictGroup;
    private List<DictVo> dicts;

    public DictGroupVo() {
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

    public DictGroupVo getDictGroup() {
        return dictGroup;
    }

    public void setDictGroup(DictGroupVo dictGroup) {
        this.dictGroup = dictGroup;
    }

    public List<DictVo> getDicts() {
        return dicts;
    }

    public void setDicts(List<DictVo> dicts) {
        this.dicts = dicts;
    }
}
