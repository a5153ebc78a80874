// Stand-in for the app's game server (the socket.io host behind R.string.socket_url): rooms, exercises and matches of the word game.
package gameserver;

import beidanci.api.model.WordVo;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import server.GameEndpoints;
import server.ServerState;

/**
 * Speaks socket.io on 127.0.0.1 with the app's game screen. A client connects with its user id in
 * the query (userId=N) and sends commands as events; the server answers with the events the app's
 * handlers listen to. The words come from the API stand-in's {@link ServerState}: each hall is a
 * dictionary. All state is guarded by the class lock.
 * <p>
 * Commands: ENTER_ROOM(hallName, roomId or null), LEAVE_ROOM, START_EXERCISE, START_GAME,
 * ANSWER(spell, right), SKIP, USE_PROPS(index), getIdleUsers(max), inviteUser(userId, gameType,
 * roomId, hallName).
 * <p>
 * Run it alone: {@code java -cp ... gameserver.GameServer [port]} (port 18090 by default).
 */
public final class GameServer {
    public static final int DEFAULT_PORT = 18090;
    /** Cow dung a user needs to start a match. */
    public static final int MIN_COW_DUNG = 10;
    /** Rows of dead words (and raised panel) that fill a column: the game is lost. */
    public static final int MAX_DEAD_ROWS = 5;
    /** Every so many right answers in a row a match gives a prop. */
    public static final int RIGHT_ANSWERS_PER_PROP = 3;
    public static final int WIN_SCORE = 10;
    public static final int WIN_COW_DUNG = 2;

    private static SocketIOServer server;
    private static final Random random = new Random();
    private static final Map<UUID, Player> players = new LinkedHashMap<>();
    private static final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private static int lastRoomId;

    private GameServer() {
    }

    /** One room of a hall: up to two players. */
    static final class Room {
        final int id;
        final String hallName;
        final int dictId;
        final List<Player> players = new ArrayList<>();

        Room(int id, String hallName, int dictId) {
            this.id = id;
            this.hallName = hallName;
            this.dictId = dictId;
        }
    }

    /** A connected user and the state of the game being played. */
    static final class Player {
        final SocketIOClient client;
        final int userId;
        Room room;
        boolean started;
        boolean playing;
        boolean exercise;
        int deadRows;
        int rightInRow;
        final int[] props = new int[2];
        WordVo word;

        Player(SocketIOClient client, int userId) {
            this.client = client;
            this.userId = userId;
        }

        ServerState.User user() {
            return ServerState.get().users.get(userId);
        }

        Player opponent() {
            if (room == null) return null;
            for (Player p : room.players) {
                if (p != this) return p;
            }
            return null;
        }

        void send(String event, Object... data) {
            client.sendEvent(event, data);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Game server stand-in listening on 127.0.0.1:" + port);
    }

    /** Starts the server once per JVM on 127.0.0.1:port; later calls do nothing. */
    public static synchronized void start(int port) {
        if (server != null) return;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // A restarted server binds even while connections of the last one are in TIME_WAIT.
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer server = new SocketIOServer(config);
        GameServer.server = server;
        server.addConnectListener(client -> connect(client));
        server.addDisconnectListener(client -> disconnect(client));
        command("ENTER_ROOM", (p, args) -> enterRoom(p, args.get(0), args.get(1)), String.class, Integer.class);
        command("LEAVE_ROOM", (p, args) -> leaveRoom(p));
        command("START_EXERCISE", (p, args) -> startExercise(p));
        command("START_GAME", (p, args) -> startGame(p));
        command("ANSWER", (p, args) -> answer(p, args.get(0), args.get(1)), String.class, Boolean.class);
        command("SKIP", (p, args) -> {
            if (p.playing) sendWord(p, "true");
        });
        command("USE_PROPS", (p, args) -> useProps(p, args.get(0)), Integer.class);
        command("getIdleUsers", (p, args) -> idleUsers(p, args.get(0)), Integer.class);
        command("inviteUser", (p, args) -> invite(p, args.get(0), args.get(1), args.get(2), args.get(3)),
                Integer.class, String.class, Integer.class, String.class);
        try {
            server.start();
        } catch (Exception e) {
            // Not listening (the port is taken): a later call tries again.
            GameServer.server = null;
            throw e;
        }
    }

    /** Forgets all rooms and games (the connections stay); tests call it for a fresh state. */
    public static synchronized void reset() {
        rooms.clear();
        for (Player p : players.values()) {
            p.room = null;
            p.playing = false;
            p.started = false;
        }
    }

    /** The number of users in the rooms of a hall. */
    public static synchronized int userCount(String hallName) {
        int count = 0;
        for (Room room : rooms.values()) {
            if (room.hallName.equals(hallName)) count += room.players.size();
        }
        return count;
    }

    private interface Command {
        void run(Player player, MultiTypeArgs args);
    }

    private static void command(String event, Command command, Class<?>... types) {
        server.addMultiTypeEventListener(event, (client, args, ack) -> {
            synchronized (GameServer.class) {
                Player player = players.get(client.getSessionId());
                if (player != null) command.run(player, args);
            }
        }, types.length == 0 ? new Class<?>[]{Object.class} : types);
    }

    private static synchronized void connect(SocketIOClient client) {
        String userId = client.getHandshakeData().getSingleUrlParam("userId");
        if (userId == null || !userId.matches("\\d+") || !ServerState.get().users.containsKey(Integer.parseInt(userId))) {
            client.disconnect();
            return;
        }
        Player player = new Player(client, Integer.parseInt(userId));
        players.put(client.getSessionId(), player);
        // The unread messages: from users, and from the system.
        int persistent = 0;
        int system = 0;
        for (ServerState.Message m : ServerState.get().messages) {
            if (m.toUserId != player.userId || Boolean.TRUE.equals(m.vo.getViewed())) continue;
            if (ServerState.get().system != null && m.vo.getFromUser().getId() == ServerState.get().system.id) system++;
            else persistent++;
        }
        player.send("persistentMsgCount", Arrays.asList(persistent, system));
    }

    private static synchronized void disconnect(SocketIOClient client) {
        Player player = players.remove(client.getSessionId());
        if (player != null) leaveRoom(player);
    }

    // ---------------------------------------------------------------- rooms

    private static void enterRoom(Player player, String hallName, Integer roomId) {
        Room room = roomId == null ? null : rooms.get(roomId);
        if (room != null && (!room.hallName.equals(hallName) || (room.players.size() > 1 && player.room != room))) {
            room = null;
        }
        if (room == null && player.room != null && player.room.hallName.equals(hallName)) {
            room = player.room;
        }
        if (room == null) {
            for (Room r : rooms.values()) {
                if (r.hallName.equals(hallName) && r.players.size() == 1 && !r.players.get(0).playing) {
                    room = r;
                    break;
                }
            }
        }
        if (room == null) {
            room = new Room(++lastRoomId, hallName, dictOfHall(hallName));
            rooms.put(room.id, room);
        }
        if (player.room != room) {
            leaveRoom(player);
            room.players.add(player);
            player.room = room;
            for (Player other : room.players) {
                if (other != player) other.send("enterRoom", seat(player));
            }
        }
        player.send("roomId", room.id);
        for (Player p : room.players) {
            player.send("enterRoom", seat(p));
        }
        for (Player p : room.players) {
            sendToRoom(room, "userGameInfo", gameInfo(p.user()));
        }
        if (room.players.size() > 1) {
            sendToRoom(room, "enterReady");
        } else {
            player.send("enterWait");
        }
    }

    private static void leaveRoom(Player player) {
        Room room = player.room;
        if (room == null) return;
        Player opponent = player.opponent();
        if (player.playing && !player.exercise && opponent != null) {
            gameOver(player);
        }
        room.players.remove(player);
        player.room = null;
        player.playing = false;
        player.started = false;
        if (room.players.isEmpty()) {
            rooms.remove(room.id);
            return;
        }
        for (Player p : room.players) {
            p.send("leaveRoom", seat(player));
            p.started = false;
            p.send("enterWait");
        }
    }

    private static int dictOfHall(String hallName) {
        for (beidanci.api.model.DictVo dict : ServerState.get().dicts.values()) {
            if (dict.getName().equals(hallName)) return dict.getId();
        }
        throw new IllegalArgumentException("no hall " + hallName);
    }

    // ---------------------------------------------------------------- games

    private static void startExercise(Player player) {
        if (player.room == null || player.playing) return;
        begin(player, true);
        player.send("sysCmd", "BEGIN_EXERCISE");
        sendWord(player, "true");
    }

    private static void startGame(Player player) {
        Player opponent = player.opponent();
        if (opponent == null || player.playing || opponent.playing) return;
        if (player.user().cowDung < MIN_COW_DUNG) {
            player.send("noEnoughCowDung", MIN_COW_DUNG);
            return;
        }
        player.started = true;
        sendToRoom(player.room, "userStarted", player.userId);
        if (!opponent.started) return;
        for (Player p : player.room.players) {
            begin(p, false);
            p.send("sysCmd", "BEGIN");
        }
        for (Player p : new ArrayList<>(player.room.players)) {
            sendWord(p, "true");
        }
    }

    private static void begin(Player player, boolean exercise) {
        player.playing = true;
        player.exercise = exercise;
        player.deadRows = 0;
        player.rightInRow = 0;
        player.props[0] = 0;
        player.props[1] = 0;
    }

    /**
     * Gives the player the next word ("wordA": the word and two other meanings); the opponent
     * sees its spell ("wordB"), flagged "true" when the last word was answered, "false" when it
     * joined the pile.
     */
    private static void sendWord(Player player, String flag) {
        List<Integer> ids = ServerState.get().dictWords.get(player.room.dictId);
        WordVo word = ServerState.get().words.get(ids.get(random.nextInt(ids.size())));
        List<String> others = new ArrayList<>();
        List<Integer> shuffled = new ArrayList<>(ids);
        Collections.shuffle(shuffled, random);
        for (int id : shuffled) {
            String meaning = ServerState.get().words.get(id).getMeaningStr();
            if (others.size() < 2 && !meaning.equals(word.getMeaningStr()) && !others.contains(meaning)) {
                others.add(meaning);
            }
        }
        player.word = word;
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("id", word.getId());
        vo.put("spell", word.getSpell());
        vo.put("pronounce", word.getPronounce());
        vo.put("meaningStr", word.getMeaningStr());
        player.send("wordA", Arrays.asList(vo, others));
        Player opponent = player.opponent();
        if (!player.exercise && opponent != null) {
            opponent.send("wordB", Arrays.asList(flag, word.getSpell()));
        }
    }

    /** An answer for a word other than the player's current one (a late one) is ignored. */
    private static void answer(Player player, String spell, Boolean right) {
        if (!player.playing || player.word == null || !player.word.getSpell().equals(spell)) return;
        ServerState.User user = player.user();
        if (Boolean.TRUE.equals(right)) {
            user.totalScore++;
            player.rightInRow++;
            sendToRoom(player.room, "userGameInfo", gameInfo(user));
            if (!player.exercise && player.rightInRow % RIGHT_ANSWERS_PER_PROP == 0) {
                int index = (player.rightInRow / RIGHT_ANSWERS_PER_PROP - 1) % 2;
                player.props[index]++;
                player.send("giveProps", Arrays.asList(index, player.props[index]));
            }
            sendWord(player, "true");
            return;
        }
        player.rightInRow = 0;
        player.deadRows++;
        GameEndpoints.addWrongWord(user, player.word);
        if (player.deadRows >= MAX_DEAD_ROWS) {
            gameOver(player);
        } else {
            sendWord(player, "false");
        }
    }

    /** Prop 0 raises the opponent's pile by a row, prop 1 lowers the player's own. */
    private static void useProps(Player player, Integer index) {
        Player opponent = player.opponent();
        if (!player.playing || player.exercise || opponent == null || player.props[index] <= 0) return;
        player.props[index]--;
        sendToRoom(player.room, "propsUsed", Arrays.asList(player.userId, index, player.props[index], player.user().nickName));
        if (index == 0) {
            opponent.deadRows++;
            if (opponent.deadRows >= MAX_DEAD_ROWS) gameOver(opponent);
        } else {
            player.deadRows = Math.max(0, player.deadRows - 1);
        }
    }

    /** The loser's pile is full: the game ends, and a match moves score and cow dung to the winner. */
    private static void gameOver(Player loser) {
        Player winner = loser.exercise ? null : loser.opponent();
        List<Player> inGame = new ArrayList<>();
        inGame.add(loser);
        if (winner != null) inGame.add(winner);
        for (Player p : inGame) {
            p.playing = false;
            p.started = false;
            p.word = null;
            p.send("loser", loser.userId);
        }
        if (winner == null) return;
        ServerState.User winnerUser = winner.user();
        ServerState.User loserUser = loser.user();
        int dung = Math.min(WIN_COW_DUNG, loserUser.cowDung);
        winnerUser.totalScore += WIN_SCORE;
        winnerUser.cowDung += dung;
        loserUser.cowDung -= dung;
        winner.send("scoreAdjust", Arrays.asList(WIN_SCORE, dung));
        loser.send("scoreAdjust", Arrays.asList(0, -dung));
        sendToRoom(loser.room, "userGameInfo", gameInfo(winnerUser));
        sendToRoom(loser.room, "userGameInfo", gameInfo(loserUser));
    }

    // ---------------------------------------------------------------- invitations

    /** Up to max connected users other than the player who are not in a game. */
    private static void idleUsers(Player player, Integer max) {
        List<Map<String, Object>> idle = new ArrayList<>();
        List<Integer> seen = new ArrayList<>();
        for (Player p : players.values()) {
            if (idle.size() >= max || p.userId == player.userId || p.playing || seen.contains(p.userId)) continue;
            if (player.room != null && player.room.players.contains(p)) continue;
            seen.add(p.userId);
            idle.add(userVo(p.user()));
        }
        player.send("idleUsers", idle);
    }

    /** The invitee gets [inviter, game type, inviter's id, room id, hall name]. */
    private static void invite(Player player, Integer userId, String gameType, Integer roomId, String hallName) {
        for (Player p : players.values()) {
            if (p.userId == userId) {
                p.send("inviteYouToGame", Arrays.asList(userVo(player.user()), gameType, player.userId, roomId, hallName));
            }
        }
    }

    // ---------------------------------------------------------------- payloads

    private static void sendToRoom(Room room, String event, Object... data) {
        for (Player p : room.players) {
            p.send(event, data);
        }
    }

    private static List<Object> seat(Player player) {
        return Arrays.asList(player.userId, player.user().nickName);
    }

    private static Map<String, Object> gameInfo(ServerState.User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", user.id);
        info.put("score", user.totalScore);
        info.put("cowDung", user.cowDung);
        return info;
    }

    private static Map<String, Object> userVo(ServerState.User user) {
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("id", user.id);
        vo.put("userName", user.userName);
        vo.put("nickName", user.nickName);
        return vo;
    }
}
