/*
 * Carries one player's id, score and cowDung as a Serializable bean.
 */
package beidanci.api.model;

/**
 * A player's game data as the game server sends it.
 */
public class UserGameInfo implements java.io.Serializable {
    private Integer userId;
    /**
     * All three fields are boxed, so a value the game server leaves out stays null, and unboxing
     * it throws.
     */
    private Integer score;
    private Integer cowDung;

    public UserGameInfo() {
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getCowDung() {
        return cowDung;
    }

    public void setCowDung(Integer cowDung) {
        this.cowDung = cowDung;
    }
}
