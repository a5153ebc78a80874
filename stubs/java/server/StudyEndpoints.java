// Stand-in for the app's API server: the study plan, study steps, studying words, check-in and dice.
package server;

import beidanci.api.Result;
import beidanci.api.model.GetWordResult;
import beidanci.api.model.LearningWordVo;
import beidanci.api.model.MasteredWordVo;
import beidanci.api.model.RawWordVo;
import beidanci.api.model.StudyStepState;
import beidanci.api.model.UserStudyStepVo;
import beidanci.api.model.WordVo;

import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * Today's plan: prepareForStudy makes it once a day from the words per day (old words due first,
 * then new words from the raw word book and the selected dictionaries); code NNBDC-0012 with the
 * counts when there are not enough words. Studying: today's words are asked in stages of
 * {@link #stageSize} words; in each stage every word goes through the active study steps in their
 * order. A right answer takes one from the word's life value, a wrong one adds one and asks the
 * word again at the end of the step; a mastered word leaves today's study. After each stage but the
 * last the client is sent to the stage review, and after the last the study is finished.
 */
public final class StudyEndpoints {
    static final String NOT_ENOUGH_WORDS = "NNBDC-0012";
    static final int NEW_WORD_LIFE = 5;
    /** Words in one stage; tests may change it. */
    public static volatile int stageSize = 10;

    private static final Random random = new Random();

    /** Where a user is in today's study. Kept per User object, so a reset of the state drops it. */
    static final class Session {
        String planDay;
        /** Today's words in the order they are studied, fixed when the study starts. */
        final List<Integer> order = new ArrayList<>();
        int stageStart;
        int stepIndex;
        final Deque<Integer> pending = new ArrayDeque<>();
        Integer current;
        boolean started;
        boolean resume;
        boolean awaitingReview;
        int done;
        String diceDay;
    }

    private static final Map<ServerState.User, Session> sessions = new WeakHashMap<>();

    private StudyEndpoints() {
    }

    static Session session(ServerState.User user) {
        return sessions.computeIfAbsent(user, u -> new Session());
    }

    static void register() {
        ApiServer.route("/getUserStudySteps.do", request -> ApiServer.ok(steps(request.requireUser(), false)));
        ApiServer.route("/getActiveUserStudySteps.do", request -> ApiServer.ok(steps(request.requireUser(), true)));
        ApiServer.route("/saveUserStudySteps.do", request -> {
            ServerState.User user = request.requireUser();
            List<UserStudyStepVo> steps = request.body(new TypeToken<List<UserStudyStepVo>>() {
            }.getType());
            user.studySteps = new ArrayList<>(steps);
            return ApiServer.ok(null);
        });
        ApiServer.route("/prepareForStudy.do", request ->
                prepare(request.requireUser(), request.boolParam("addNewWordsIfNotEnough")));
        ApiServer.route("/enableAllWrong.do", request -> {
            ServerState.User user = request.requireUser();
            user.enableAllWrong = request.body(Boolean.class);
            return ApiServer.ok(null);
        });
        ApiServer.route("/switchAutoPlaySentenceFlag.do", request -> {
            ServerState.User user = request.requireUser();
            user.autoPlaySentence = !user.autoPlaySentence;
            return ApiServer.ok(user.autoPlaySentence);
        });
        ApiServer.route("/continueAtTheLastBreakPoint.do", request -> {
            session(request.requireUser()).resume = true;
            return ApiServer.ok(null);
        });
        ApiServer.route("/getNextWord.do", request -> nextWord(request.requireUser(),
                request.boolParam("isAnswerCorrect"), request.boolParam("isWordMastered"),
                request.boolParam("shouldEnterNextStage")));
        ApiServer.route("/getCurrentStageCache.do", request -> {
            ServerState.User user = request.requireUser();
            return learningWords(user, user.currentStage);
        });
        ApiServer.route("/getAnswerWrongWords.do", request -> {
            List<WordVo> words = new ArrayList<>();
            for (int id : request.requireUser().wrongWords) {
                words.add(ServerState.get().words.get(id));
            }
            return words;
        });
        ApiServer.route("/saveDakaRecord.do", request -> daka(request.requireUser()));
        ApiServer.route("/throwDiceAndSave.do", request -> dice(request.requireUser()));
    }

    private static List<UserStudyStepVo> steps(ServerState.User user, boolean activeOnly) {
        List<UserStudyStepVo> steps = new ArrayList<>();
        for (UserStudyStepVo step : user.studySteps) {
            if (!activeOnly || step.getState() == StudyStepState.Active) steps.add(step);
        }
        steps.sort(Comparator.comparingInt(UserStudyStepVo::getIndex));
        return steps;
    }

    // ---- today's plan ----

    private static Result<Integer[]> prepare(ServerState.User user, boolean addNewWordsIfNotEnough) {
        Session session = session(user);
        String today = LocalDate.now().toString();
        if (!today.equals(session.planDay)) {
            session.planDay = today;
            session.started = false;
            session.current = null;
            session.awaitingReview = false;
            session.done = 0;
            user.todayNewWords.clear();
            user.todayOldWords.clear();
            user.wrongWords.clear();
            user.currentStage.clear();
            user.todayLearningStarted = false;
            user.todayLearningFinished = false;
            for (LearningWordVo word : user.learningWords.values()) {
                if (word.getLifeValue() > 0) user.todayOldWords.add(word.getWord().getId());
            }
            fillNewWords(user);
        } else if (addNewWordsIfNotEnough && !user.todayLearningStarted) {
            fillNewWords(user);
        }
        int total = user.todayNewWords.size() + user.todayOldWords.size();
        Integer[] counts = {user.todayNewWords.size(), user.todayOldWords.size()};
        if (total == 0 || (total < user.wordsPerDay && !addNewWordsIfNotEnough && !user.todayLearningStarted
                && freshWord(user) == null)) {
            return new Result<>(false, NOT_ENOUGH_WORDS, "单词不够今天的学习计划", counts);
        }
        return ApiServer.ok(counts);
    }

    /** Adds new words to today's plan until it holds the words per day, or no new word is left. */
    private static void fillNewWords(ServerState.User user) {
        while (user.todayNewWords.size() + user.todayOldWords.size() < user.wordsPerDay) {
            WordVo word = freshWord(user);
            if (word == null) return;
            LearningWordVo learning = new LearningWordVo();
            learning.setWord(word);
            learning.setLifeValue(NEW_WORD_LIFE);
            user.learningWords.put(word.getId(), learning);
            user.todayNewWords.add(word.getId());
        }
    }

    /** The next word neither learnt nor mastered: from the raw word book first, then the dictionaries. */
    private static WordVo freshWord(ServerState.User user) {
        ServerState state = ServerState.get();
        List<Integer> candidates = new ArrayList<>();
        for (RawWordVo raw : user.rawWords) candidates.add(raw.getWord().getId());
        for (int dictId : user.learningDicts.keySet()) {
            List<Integer> ids = state.dictWords.get(dictId);
            if (ids != null) candidates.addAll(ids);
        }
        for (int id : candidates) {
            if (!user.learningWords.containsKey(id) && !user.masteredWords.containsKey(id)) return state.words.get(id);
        }
        return null;
    }

    // ---- studying ----

    private static Object nextWord(ServerState.User user, boolean correct, boolean mastered, boolean nextStage) {
        Session session = session(user);
        List<Integer> today = todayWords(user);
        GetWordResult result = new GetWordResult();
        if (today.isEmpty()) {
            result.setNoWord(true);
            return ApiServer.ok(result);
        }
        if (!session.started) {
            session.started = true;
            session.order.clear();
            session.order.addAll(today);
            session.stageStart = 0;
            startStage(user, session);
        }
        user.todayLearningStarted = true;
        user.studyDays.add(LocalDate.now().toString());
        if (session.resume) {
            session.resume = false;
        } else if (session.current != null) {
            answer(user, session, session.current, correct, mastered);
        }
        if (session.current == null) {
            if (session.awaitingReview && nextStage) {
                session.awaitingReview = false;
                session.stageStart += stageSize;
                startStage(user, session);
            }
            if (session.awaitingReview) {
                result.setShouldEnterReviewMode(true);
                return ApiServer.ok(result);
            }
            List<UserStudyStepVo> steps = steps(user, true);
            while (session.pending.isEmpty() && session.stepIndex < steps.size()) {
                session.stepIndex++;
                if (session.stepIndex < steps.size()) fillStep(user, session);
            }
            if (session.pending.isEmpty()) {
                if (session.stageStart + stageSize < session.order.size()) {
                    session.awaitingReview = true;
                    result.setShouldEnterReviewMode(true);
                } else {
                    user.todayLearningFinished = true;
                    result.setFinished(true);
                }
                return ApiServer.ok(result);
            }
            session.current = session.pending.poll();
        }
        LearningWordVo learning = user.learningWords.get(session.current);
        result.setLearningWord(learning);
        result.setSentences(learning.getWord().getSentences());
        result.setLearningMode(session.stepIndex);
        result.setProgress(new int[]{session.done, session.order.size() * Math.max(1, steps(user, true).size())});
        result.setOtherWords(otherWords(learning.getWord()));
        return ApiServer.ok(result);
    }

    private static List<Integer> todayWords(ServerState.User user) {
        List<Integer> ids = new ArrayList<>(user.todayNewWords);
        ids.addAll(user.todayOldWords);
        return ids;
    }

    private static void startStage(ServerState.User user, Session session) {
        List<Integer> order = session.order;
        user.currentStage.clear();
        for (int id : order.subList(Math.min(session.stageStart, order.size()),
                Math.min(session.stageStart + stageSize, order.size()))) {
            if (user.learningWords.containsKey(id)) user.currentStage.add(id);
        }
        session.stepIndex = 0;
        session.pending.clear();
        if (!steps(user, true).isEmpty()) fillStep(user, session);
    }

    private static void fillStep(ServerState.User user, Session session) {
        session.pending.clear();
        for (int id : user.currentStage) {
            LearningWordVo word = user.learningWords.get(id);
            if (word != null && word.getLifeValue() > 0) session.pending.add(id);
        }
    }

    private static void answer(ServerState.User user, Session session, int wordId, boolean correct, boolean mastered) {
        session.current = null;
        LearningWordVo learning = user.learningWords.get(wordId);
        if (learning == null) return;
        if (mastered) {
            MasteredWordVo vo = new MasteredWordVo();
            vo.setWord(learning.getWord());
            user.masteredWords.put(wordId, vo);
            user.learningWords.remove(wordId);
            user.todayNewWords.remove((Integer) wordId);
            user.todayOldWords.remove((Integer) wordId);
            user.currentStage.remove((Integer) wordId);
            session.pending.remove(wordId);
        } else if (correct) {
            learning.setLifeValue(Math.max(0, learning.getLifeValue() - 1));
            session.done++;
        } else {
            learning.setLifeValue(Math.min(NEW_WORD_LIFE, learning.getLifeValue() + 1));
            if (!user.wrongWords.contains(wordId)) user.wrongWords.add(wordId);
            session.pending.addLast(wordId);
        }
    }

    /** Two other words, for the wrong choices. */
    private static List<WordVo> otherWords(WordVo word) {
        List<WordVo> others = new ArrayList<>(ServerState.get().words.values());
        others.removeIf(w -> w.getId().equals(word.getId()));
        List<WordVo> picked = new ArrayList<>();
        while (picked.size() < 2 && !others.isEmpty()) {
            picked.add(others.remove(random.nextInt(others.size())));
        }
        return picked;
    }

    private static List<LearningWordVo> learningWords(ServerState.User user, List<Integer> ids) {
        List<LearningWordVo> words = new ArrayList<>();
        for (int id : ids) {
            LearningWordVo word = user.learningWords.get(id);
            if (word != null) words.add(word);
        }
        return words;
    }

    // ---- check-in and dice ----

    /** The check-in of the day: 10 points plus one per day of the check-in streak. */
    private static Result<Integer> daka(ServerState.User user) {
        String today = LocalDate.now().toString();
        if (!user.todayLearningFinished) return ApiServer.fail("今天的学习还没有完成");
        if (user.dakaDays.contains(today)) return ApiServer.fail("今天已经打过卡了");
        user.dakaDays.add(today);
        int points = 10 + user.continuousDakaDayCount();
        user.totalScore += points;
        return ApiServer.ok(points);
    }

    /** One throw a day, once today's study is finished: 1 to 20 cow dung, 20 counts double. */
    private static Result<Integer> dice(ServerState.User user) {
        Session session = session(user);
        String today = LocalDate.now().toString();
        if (!user.todayLearningFinished) return ApiServer.fail("今天的学习还没有完成");
        if (today.equals(session.diceDay)) return ApiServer.fail("今天已经掷过骰子了");
        session.diceDay = today;
        int value = 1 + random.nextInt(20);
        user.cowDung += value == 20 ? 40 : value;
        return ApiServer.ok(value);
    }
}
