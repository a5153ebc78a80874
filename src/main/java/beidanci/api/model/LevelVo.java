/*
 * Carries a user level by its name alone as a Serializable bean.
 */
package beidanci.api.model;

/**
 * A user level.
 */
public class LevelVo implements java.io.Serializable {
    private String name;

    public LevelVo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
