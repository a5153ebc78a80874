// Stand-in for the app's API server's game endpoints: the halls of the game center.
package server;

import beidanci.api.model.DictVo;
import beidanci.api.model.GetGameHallDataResult;
import beidanci.api.model.WordVo;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The game center's halls (one per dictionary, named after it) and what the game server keeps in
 * the API server's state.
 */
public final class GameEndpoints {
    private GameEndpoints() {
    }

    static void register() {
        ApiServer.route("/getGameHallData.do", request -> {
            request.requireUser();
            List<GetGameHallDataResult.GameHall> halls = new ArrayList<>();
            for (DictVo dict : ServerState.get().dicts.values()) {
                GetGameHallDataResult.GameHall hall = new GetGameHallDataResult.GameHall();
                hall.setHallName(dict.getName());
                hall.setDict(dict);
                hall.setUserCount(GameServer.userCount(dict.getName()));
                halls.add(hall);
            }
            GetGameHallDataResult result = new GetGameHallDataResult();
            result.setGameHalls(halls);
            return result;
        });
    }

    /** A word answered wrongly in the game goes into the user's raw word book (once). */
    public static void addWrongWord(ServerState.User user, WordVo word) {
        if (user.rawWords.stream().noneMatch(raw -> raw.getWord().getId().equals(word.getId()))) {
            WordListEndpoints.addRawWord(user, word);
        }
    }
}
