package beidanci.api.model;

/**
 * A player's game data as the game server sends it.
 */
public class UserGameInfo implements java.io.Serializable {
    private Integer userId;

    public UserGameInfo() {
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
