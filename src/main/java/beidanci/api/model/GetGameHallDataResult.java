/*
 * Carries the game hall list as a Serializable bean: a list of GameHall entries, each tying a hall
 * name to one DictVo and a player count. The nested class is static, so a hall is built and
 * serialized without an outer result.
 */
package beidanci.api.model;

import java.util.List;

/**
 * The data of the game hall: its halls, one for each dictionary the game's words come from.
 */
public class GetGameHallDataResult implements java.io.Serializable {
    private List<GameHall> gameHalls;

    public GetGameHallDataResult() {
    }

    public List<GameHall> getGameHalls() {
        return gameHalls;
    }

    public void setGameHalls(List<GameHall> gameHalls) {
        this.gameHalls = gameHalls;
    }

    /**
     * One hall: its name, its dictionary and the number of users playing in it.
     */
    public static class GameHall implements java.io.Serializable {
        private String hallName;
        private DictVo dict;
        /**
         * Boxed, so an unset count reads as null, not 0.
         */
        private Integer userCount;

        public GameHall() {
        }

        public String getHallName() {
            return hallName;
        }

        public void setHallName(String hallName) {
            this.hallName = hallName;
        }

        public DictVo getDict() {
            return dict;
        }

        public void setDict(DictVo dict) {
            this.dict = dict;
        }

        public Integer getUserCount() {
            return userCount;
        }

        public void setUserCount(Integer userCount) {
            this.userCount = userCount;
        }
    }
}
