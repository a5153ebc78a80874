/*
 * Runs one hall's word game. A 100 ms tick moves each dropping word down and refreshes the
 * controls, while the socket handlers bound by InitSocketListener call the public render and state
 * methods as the server reports moves. onViewCreated binds the two columns and the buttons, then
 * enters the room and starts the tick. onDestroyView stops the tick, and onDestroy leaves the room
 * and unbinds the events. The user's answers, skips and props go out through sendUserCmd.
 */
package app.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Socket;
import com.nn.nnbdc.android.AddDeadWordListener;
import com.nn.nnbdc.android.ClearDeadWordsListener;
import com.nn.nnbdc.android.InitSocketListener;
import com.nn.nnbdc.android.LiftDeadWordsListener;
import com.nn.nnbdc.android.MyApp;
import com.nn.nnbdc.android.PlayGroundFullListener;
import com.nn.nnbdc.android.PlaySoundListener;
import com.nn.nnbdc.android.R;
import com.nn.nnbdc.android.RenderAnswerBtnsListener;
import com.nn.nnbdc.android.RenderPropsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import app.study.AllWrongAnswerMarker;
import app.study.ToastHelper;
import beidanci.api.model.UserGameInfo;
import beidanci.api.model.UserVo;
import beidanci.api.model.WordVo;
import client.ApiClient;

/**
 * The word game of one hall (RussiaFragment in the other generation's names): the logged-in user
 * (playerA) and the opponent (playerB) each have a word dropping onto a pile of dead words. Choosing
 * the right one of three meanings brings the next word; a wrong answer, or a word reaching the pile,
 * adds the word to the pile, and the one whose pile is full loses. An exercise is played alone.
 * <p>
 * Every state change comes from the game server: the socket events are bound by InitSocketListener,
 * and the user's commands go out through apiClient.
 */
public final class GameFragment extends BaseTabFragment {
    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();

    /**
     * Rows of dead words a column holds.
     */
    private static final int ROWS = 10;
    /**
     * The tick period: dropWords and updateUI run every 100 ms.
     */
    private static final long TICK_MS = 100;
    /**
     * Seconds a word takes to drop through an empty column, by mode (1 slow, 2 middle, 3 fast).
     */
    private static final int[] DROP_SECONDS = {15, 10, 6};
    /**
     * The events InitSocketListener binds.
     */
    private static final String[] EVENTS = {"sysCmd", "idleUsers", "userStarted", "giveProps", "noEnoughCowDung",
            "enterRoom", "leaveRoom", "propsUsed", "userGameInfo", "enterWait", "enterReady", "scoreAdjust", "roomId",
            "wordA", "wordB", "loser"};

    /**
     * One player's column: the dropping word, the pile of dead words under it and the panel (the
     * jacks) that props raise the pile on. The holder of playerA is also the current question.
     */
    public static final class ItemHolder {
        /**
         * Null while the seat is empty, which renderUserInfo treats as a player who left.
         */
        public Integer userId;
        public String nickName;
        public UserGameInfo gameInfo;
        public boolean isStarted;
        /**
         * Score and cow dung won or lost in the last game, shown by renderUserInfo unless both are
         * zero.
         */
        public int scoreAdjust;
        public int cowdungAdjust;
        public final int[] props = new int[2];

        /**
         * The dropping word. It is null between an answer and the next word, and dropWords moves
         * playerA's view only while it is set.
         */
        public WordVo word;
        /**
         * The two wrong meanings, shown with the word's own meaning as three options.
         */
        public final String[] otherMeanings = new String[2];
        /**
         * Position (1 to 3) of the word's own meaning among the three options.
         */
        public int answerPosition;

        /**
         * Dead words, earliest first: dropWord2Bottom appends and removeDeadWordAtBottom takes the
         * first.
         */
        public final List<WordVo> deadWords = new ArrayList<>();
        /**
         * Pixel height of one pile row, converted from 30 dp in bindColumn; the full-pile test
         * divides the panel height by it.
         */
        public int wordDivHeight;
        public TextView droppingWordView;
        /**
         * Holds the dead-word views; getItemsContainer and getDeadWordsArea both return it.
         */
        public ViewGroup itemContainer;
        /**
         * Its layout height lifts the pile, and startGame sets it to 0.
         */
        public View panelView;
        public View pendingGroup;
        public View resultGroup;
        TextView infoView;
        TextView resultText;

        public WordVo getCurrWord() {
            return word;
        }

        public void setCurrWord(WordVo word) {
            this.word = word;
        }

        /**
         * The answer is the dropping word itself.
         */
        public WordVo getAnswer() {
            return word;
        }

        public String[] getOtherWordMeanings() {
            return otherMeanings;
        }

        public int getCorrectIndex() {
            return answerPosition;
        }

        public void setCorrectIndex(int correctIndex) {
            this.answerPosition = correctIndex;
        }

        public ViewGroup getItemsContainer() {
            return itemContainer;
        }

        public ViewGroup getDeadWordsArea() {
            return itemContainer;
        }

        public View getJacksArea() {
            return panelView;
        }

        /**
         * A column counts as enabled once its player is ready.
         */
        public boolean getEnabled() {
            return isStarted;
        }
    }

    public Object appState;
    public ApiClient apiClient;
    public Socket socket;

    /**
     * Must be set before the view is created, as GameCenterLoader does, because onViewCreated
     * wires the room info click only when dictId is non-null.
     */
    public Integer dictId;
    public String dictName;
    public Object dictInfo;

    public String hallName;
    public int roomId;
    /**
     * The room to enter (from an invitation), or null for any room of the hall.
     */
    private final Integer roomToEnter;

    public final ItemHolder playerA = new ItemHolder();
    public final ItemHolder playerB = new ItemHolder();
    /**
     * The same object as playerA.
     */
    public final ItemHolder currentQuestion = playerA;

    /**
     * In an exercise the game is played alone, so playerB's word is not dropped.
     */
    public boolean isExercise;
    /**
     * True from startGame on; answer and dropWords do nothing while it is false.
     */
    public boolean isPlaying;
    public boolean isShowingResult;
    /**
     * "waiting" while the user is alone in the room, "ready" when an opponent is there.
     */
    public String gameState;
    public final List<UserVo> idleUsers = new ArrayList<>();

    /**
     * Created in onCreate and cancelled in onDestroy.
     */
    public Timer timer;
    public MediaPlayer mediaPlayer;
    public Button btn1;
    public Button btn2;
    public Button btn3;

    private String forbiddenWordForDetail;
    private boolean forbiddenPopupDetailForAllWords;
    private String gameResultHint1;
    private String gameResultHint2;
    private int mode = 1;
    /**
     * Chat and system messages, newest first.
     */
    private final StringBuilder msgs = new StringBuilder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every TICK_MS on the main looper until onDestroyView removes it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            dropWords();
            updateUI();
            handler.postDelayed(this, TICK_MS);
        }
    };

    /**
     * tabName goes to BaseTabFragment with no action bar and no tab menu; roomToEnter may be null.
     */
    public GameFragment(String tabName, String hallName, Integer roomToEnter) {
        super(tabName, false, false);
        this.hallName = hallName;
        this.roomToEnter = roomToEnter;
    }

    /**
     * Stores a mode from 1 to 3 and marks the matching button; dropOneTick indexes DROP_SECONDS
     * with mode - 1, so any other value throws there.
     */
    public static void selectMode(GameFragment fragment, int mode) {
        fragment.mode = mode;
        fragment.renderMode();
    }

    /**
     * Moves the last child of the group (a dead word just appended) to the top of the pile.
     */
    public static void moveBottonItem2Top(ViewGroup group) {
        // Needs at least one child. Example: children [w1, w2, w3] become [w3, w1, w2].
        int last = group.getChildCount() - 1;
        View item = group.getChildAt(last);
        group.removeViewAt(last);
        group.addView(item, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        whenActivityReady(new AppStateCallback(this));
        // The timer and the player live until onDestroy.
        timer = new Timer();
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both columns are bound before any click listener or the tick touches their views.
        bindColumn(playerA, view, R.id.playerAInfo, R.id.playerADroppingWord, R.id.playerAPending, R.id.playerAResult,
                R.id.playerAResultText, R.id.playerADeadWords, R.id.playerAPanel);
        bindColumn(playerB, view, R.id.playerBInfo, R.id.playerBDroppingWord, R.id.playerBPending, R.id.playerBResult,
                R.id.playerBResultText, R.id.playerBDeadWords, R.id.playerBPanel);
        btn1 = view.findViewById(R.id.btn1);
        btn2 = view.findViewById(R.id.btn2);
        btn3 = view.findViewById(R.id.btn3);
        View.OnClickListener answer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each answer button's tag holds its option number as text.
                answer(Integer.parseInt((String) v.getTag()));
            }
        };
        btn1.setOnClickListener(answer);
        btn2.setOnClickListener(answer);
        btn3.setOnClickListener(answer);
        view.findViewById(R.id.btn4).setOnClickListener(answer);
        view.findViewById(R.id.btn5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUserCmd("SKIP", new Object[0]);
            }
        });
        view.findViewById(R.id.incArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUserCmd("USE_PROPS", new Object[]{0});
            }
        });
        view.findViewById(R.id.decArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUserCmd("USE_PROPS", new Object[]{1});
            }
        });
        // Tapping the dropping word shows its detail unless showWordDetail refuses it.
        playerA.droppingWordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWordDetail(playerA.word);
            }
        });
        view.findViewById(R.id.btnExercise).setOnClickListener(new StartExerciseClickListener(this));
        view.findViewById(R.id.btnStartGame).setOnClickListener(new StartGameClickListener(this));
        view.findViewById(R.id.btnInvite).setOnClickListener(new GetIdleUsersClickListener(this));
        view.findViewById(R.id.btnMode1).setOnClickListener(new ModeOneClickListener(this));
        view.findViewById(R.id.btnMode2).setOnClickListener(new ModeTwoClickListener(this));
        view.findViewById(R.id.btnMode3).setOnClickListener(new ModeThreeClickListener(this));
        view.findViewById(R.id.btnReload).setOnClickListener(new ReloadClickListener(this));
        if (dictId != null) {
            view.findViewById(R.id.roomInfo).setOnClickListener(new DictItemClickListener(this));
        }

        isShowingResult = false;
        // apiClient must be set before the first sendUserCmd below, which calls it directly.
        apiClient = getMainActivity().getConnection();
        getAvailableActivity(new InitSocketListener(this));
        sendUserCmd("ENTER_ROOM", new Object[]{hallName, roomToEnter});
        renderMode();
        renderRoomId();
        // Started last, once the views and the connection are in place.
        handler.post(tick);
    }

    private void bindColumn(ItemHolder player, View view, int info, int dropping, int pending, int result,
                            int resultText, int deadWords, int panel) {
        player.infoView = view.findViewById(info);
        player.droppingWordView = view.findViewById(dropping);
        player.pendingGroup = view.findViewById(pending);
        player.resultGroup = view.findViewById(result);
        player.resultText = view.findViewById(resultText);
        player.itemContainer = view.findViewById(deadWords);
        player.panelView = view.findViewById(panel);
        // The row height used by the full-pile test in dropWord2Bottom.
        player.wordDivHeight = AllWrongAnswerMarker.INSTANCE.dpToPx(30, requireContext());
    }

    @Override
    public void onDestroyView() {
        // Stops the tick so that it no longer touches views of a destroyed layout.
        handler.removeCallbacks(tick);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Leaves the room and stops listening: the socket is the app's and outlives this screen.
        if (apiClient != null) {
            // Reached only when onViewCreated set apiClient; otherwise the room was never entered.
            sendUserCmd("LEAVE_ROOM", new Object[0]);
            for (String event : EVENTS) {
                socket.off(event);
            }
        }
        timer.cancel();
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onFragmentSwitch(BaseTabFragment from, BaseTabFragment to) {
    }

    // ---------------------------------------------------------------- state read by the handlers

    public UserVo getLoggedInUser() {
        return MyApp.Companion.getLoggedInUser();
    }

    public String getStatus() {
        return gameState;
    }

    /**
     * Reads isPlaying.
     */
    public boolean getShowResult() {
        return isPlaying;
    }

    /**
     * Reads isExercise.
     */
    public boolean getExtraButtonsShown() {
        return isExercise;
    }

    /**
     * Reads isShowingResult.
     */
    public boolean getGameFinished() {
        return isShowingResult;
    }

    public ItemHolder getPrimaryHolder() {
        return playerA;
    }

    public ItemHolder getSecondaryHolder() {
        return playerB;
    }

    public TextView getOptionView1() {
        return btn1;
    }

    public TextView getOptionView2() {
        return btn2;
    }

    public TextView getOptionView3() {
        return btn3;
    }

    public String getForbiddenWordForDetail() {
        return forbiddenWordForDetail;
    }

    /**
     * The word whose detail may not be shown (the one being asked).
     */
    public void setForbiddenWordForDetail(String spell) {
        forbiddenWordForDetail = spell;
    }

    /**
     * No word detail is shown while a game is played.
     */
    public void setForbiddenPopupDetailForAllWords(boolean forbidden) {
        forbiddenPopupDetailForAllWords = forbidden;
    }

    public void setGameResultHint1(String hint) {
        gameResultHint1 = hint;
    }

    public void setGameResultHint2(String hint) {
        gameResultHint2 = hint;
    }

    // ---------------------------------------------------------------- commands

    public void runOnUiThread(Runnable runnable) {
        runOnActivity(runnable);
    }

    public void sendUserCmd(String command, Object[] args) {
        // Throws while apiClient is still null, that is, before onViewCreated.
        apiClient.send(command, args);
    }

    public void sendCommand(String command, Object[] args) {
        sendUserCmd(command, args);
    }

    public void playSound(int resId) {
        // Plays through PlaySoundListener once an activity is available.
        getAvailableActivity(new PlaySoundListener(resId));
    }

    /**
     * The chosen option (1 to 3, or 4 for "don't know"): the right one asks for the next word; any
     * other adds the word to the pile.
     */
    private void answer(int option) {
        // Ignores clicks outside a game and after this word was already answered, so each word is
        // answered once.
        if (!isPlaying || playerA.word == null) {
            return;
        }
        WordVo word = playerA.word;
        // Option 4 is never right, since answerPosition is 1 to 3; dropWords also answers 4 when
        // the word lands.
        boolean right = option == playerA.answerPosition;
        if (right) {
            playerA.resultText.setText("答对了：" + word.getSpell());
        } else {
            playerA.resultText.setText(word.getSpell() + "：" + word.getMeaningStr());
            // A wrong answer also resets the dropping view and may fill the pile.
            dropWord2Bottom(playerA);
        }
        // Cleared before the command is sent, so the tick stops moving this word until a new word
        // is set.
        playerA.word = null;
        sendUserCmd("ANSWER", new Object[]{word.getSpell(), right});
        updateUI();
    }

    /**
     * Moves the dropping words down one tick; playerA's word reaching the pile counts as a wrong
     * answer, the opponent's waits there for the server.
     */
    private void dropWords() {
        if (!isPlaying) {
            return;
        }
        // dropOneTick returns true once the word is at the bottom, which counts as option 4.
        if (playerA.word != null && dropOneTick(playerA)) {
            answer(4);
        }
        // An exercise has no opponent column to move.
        if (!isExercise) {
            // The opponent's word stops at the bottom, and nothing here adds it to the pile.
            dropOneTick(playerB);
        }
    }

    private boolean dropOneTick(ItemHolder player) {
        // The word's parent is the drop area, and the area's parent is the whole column.
        View area = (View) player.droppingWordView.getParent();
        View column = (View) area.getParent();
        if (area.getHeight() == 0) {
            // Not laid out yet.
            return false;
        }
        // The word drops at the same speed whatever the pile; a higher pile leaves it less way.
        float bottom = area.getHeight() - player.droppingWordView.getHeight();
        // The step per tick is the column height divided by the number of ticks in DROP_SECONDS;
        // mode 1 gives 15000 / 100 = 150 ticks, so a 600 px column moves 4 px a tick.
        float step = (float) column.getHeight() / (DROP_SECONDS[mode - 1] * 1000 / TICK_MS);
        // The position stops at bottom, which is the area height minus the word height, and never
        // goes above 0 when the word is taller than the area.
        float y = Math.min(player.droppingWordView.getY() + step, bottom);
        player.droppingWordView.setY(Math.max(y, 0));
        // True on every tick once the word rests at the bottom.
        return y >= bottom;
    }

    private void showWordDetail(WordVo word) {
        // Nothing is shown when there is no word, during a game, or for the word now asked.
        if (word == null || forbiddenPopupDetailForAllWords || word.getSpell().equals(forbiddenWordForDetail)) {
            return;
        }
        ToastHelper.Companion.show(getActivity(), word.getSpell() + "：" + word.getMeaningStr());
    }

    // ---------------------------------------------------------------- called by the socket handlers

    public void appendMsg(int type, String from, String msg) {
        // Prepended so that the newest message shows first; the whole text is kept and redrawn.
        msgs.insert(0, from + "：" + msg + "\n");
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.msgs)).setText(msgs);
        }
    }

    /**
     * A game (or an exercise) begins: both piles are cleared and the panels lowered.
     */
    public void startGame() {
        // Both columns are reset, even in an exercise.
        for (ItemHolder player : new ItemHolder[]{playerA, playerB}) {
            getAvailableActivity(new ClearDeadWordsListener(player));
            // A panel height of 0 puts the pile back on the floor.
            player.panelView.getLayoutParams().height = 0;
            player.panelView.requestLayout();
            player.droppingWordView.setY(0);
            player.droppingWordView.setText("");
            player.resultText.setText("");
            player.word = null;
            // Ready flags are cleared as the game begins.
            player.isStarted = false;
        }
        isPlaying = true;
        isShowingResult = false;
        // Word details stay hidden for the whole game.
        setForbiddenPopupDetailForAllWords(true);
        renderProps();
        updateUI();
    }

    /**
     * The player's word joins the pile; a full pile leaves no room for the next word.
     */
    public void dropWord2Bottom(ItemHolder player) {
        WordVo word = player.word;
        // The dropping view is reset even when there is no word, so the column is clear for the
        // next one.
        player.droppingWordView.setY(0);
        player.droppingWordView.setText("");
        if (word == null) {
            return;
        }
        player.deadWords.add(word);
        getAvailableActivity(new AddDeadWordListener(word, player));
        // Rows in use are the dead words plus the panel height in whole rows; with 30 px rows, 7
        // words and a 95 px panel give 7 + 3 = 10, which fills the 10 rows.
        if (player.deadWords.size() + player.panelView.getLayoutParams().height / player.wordDivHeight >= ROWS) {
            getAvailableActivity(new PlayGroundFullListener(player));
        }
    }

    /**
     * Raises (delta > 0) or lowers the player's pile by delta pixels.
     */
    public void liftDeadWords(ItemHolder player, int delta) {
        getAvailableActivity(new LiftDeadWordsListener(this, delta, player));
        // The panel is laid out again so that a changed height shows.
        player.panelView.requestLayout();
    }

    public void removeDeadWordAtBottom(ItemHolder player) {
        // The pile must not be empty. The view removed is the container's last child and the word
        // removed is the earliest in deadWords; the two match only while new dead-word views go on
        // top, where moveBottonItem2Top puts them.
        player.itemContainer.removeViewAt(player.itemContainer.getChildCount() - 1);
        player.deadWords.remove(0);
    }

    public void renderProps() {
        getAvailableActivity(new RenderPropsListener(this));
    }

    public void renderUserInfo(ItemHolder player) {
        if (player.userId == null) {
            // A seat emptied by a leave: as on the server, no one left in the room is ready.
            playerA.isStarted = playerB.isStarted = false;
            // An emptied opponent seat also redraws playerA, so that its ready mark goes;
            // playerA's own call does not recurse again.
            if (player != playerA) {
                renderUserInfo(playerA);
            }
            player.infoView.setText(player == playerA ? "我" : "等待对手");
            return;
        }
        // Example: a ready player with score 120 and cow dung 8, who won 5 points and lost 2 cow
        // dung, shows the nickname plus " 已准备", then "积分:120 牛粪:8", then "积分+5 牛粪-2".
        StringBuilder info = new StringBuilder(player.nickName == null ? "" : player.nickName);
        if (player.isStarted) {
            info.append(" 已准备");
        }
        if (player.gameInfo != null) {
            info.append("\n积分:").append(player.gameInfo.getScore()).append(" 牛粪:").append(player.gameInfo.getCowDung());
        }
        if (player.scoreAdjust != 0 || player.cowdungAdjust != 0) {
            info.append("\n积分").append(signed(player.scoreAdjust)).append(" 牛粪").append(signed(player.cowdungAdjust));
        }
        player.infoView.setText(info);
    }

    private static String signed(int n) {
        // 5 gives "+5", -2 gives "-2" and 0 gives "+0".
        return n >= 0 ? "+" + n : String.valueOf(n);
    }

    public void renderRoomId() {
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.roomInfo)).setText(hallName + "  房间" + roomId);
        }
    }

    /**
     * Shows the player's score and cow dung won or lost in the game; clear hides them.
     */
    public void renderScoreAdjust(ItemHolder player, boolean clear) {
        // Zeroing both numbers is what hides the adjustment line in renderUserInfo.
        if (clear) {
            player.scoreAdjust = 0;
            player.cowdungAdjust = 0;
        }
        renderUserInfo(player);
    }

    public void renderPlayerAWord() {
        // playerA.word must already hold the new word. The view restarts at the top, and
        // RenderAnswerBtnsListener draws the three options.
        playerA.droppingWordView.setY(0);
        playerA.droppingWordView.setText(playerA.word.getSpell());
        getAvailableActivity(new RenderAnswerBtnsListener(this));
    }

    public void renderGameResult() {
        View view = getView();
        // Shows the hints last set through setGameResultHint1 and setGameResultHint2.
        if (view == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.gameResultHint1)).setText(gameResultHint1);
        ((TextView) view.findViewById(R.id.gameResultHint2)).setText(gameResultHint2);
        // Neither player is ready any more once the result is shown.
        playerA.isStarted = false;
        playerB.isStarted = false;
        renderProps();
        updateUI();
    }

    public void updateUI() {
        // Each call queues a ControlsRefresher through runOnUiThread, and the tick calls it every
        // 100 ms.
        runOnUiThread(new ControlsRefresher(this));
    }

    /**
     * Called by ControlsRefresher once the groups are shown or hidden: lays the columns out again.
     */
    public void refreshLayout() {
        // Needs a view, so calling it after the view is destroyed throws.
        getView().requestLayout();
    }

    private void renderMode() {
        View view = getView();
        if (view == null) {
            return;
        }
        int[] buttons = {R.id.btnMode1, R.id.btnMode2, R.id.btnMode3};
        for (int i = 0; i < buttons.length; i++) {
            // Only the button of the current mode is selected; for example, mode 2 selects
            // btnMode2.
            view.findViewById(buttons[i]).setSelected(i + 1 == mode);
        }
    }
}
