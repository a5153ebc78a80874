// Stand-in for the app's API server: dictionaries, the "me" tab (progress, last days, user info, advice) and messages.
package server;

import beidanci.api.model.DictVo;
import beidanci.api.model.LearningDictVo;
import beidanci.api.model.LevelVo;
import beidanci.api.model.MsgVo;
import beidanci.api.model.SelectedDictVo;
import beidanci.api.model.StudyProgress;
import beidanci.api.model.UserDayStatus;

import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The dictionary groups and the user's selected dictionaries (select, delete, privilege); the
 * study progress and the day statuses of the last N days (oldest first); user info, advice, words
 * per day; the latest messages between the user and the system (oldest first) and marking them
 * viewed. The raw word book takes part in privilege under its short name "生词本".
 */
final class DictEndpoints {
    static final String RAW_WORD_BOOK = "生词本";

    private DictEndpoints() {
    }

    static void register() {
        ApiServer.route("/getDictGroups.do", request -> ServerState.get().dictGroups);
        ApiServer.route("/getSelectedDicts.do", request -> {
            ArrayList<SelectedDictVo> selected = new ArrayList<>();
            for (LearningDictVo learningDict : request.requireUser().learningDicts.values()) {
                SelectedDictVo vo = new SelectedDictVo();
                vo.setDict(learningDict.getDict());
                selected.add(vo);
            }
            return selected;
        });
        ApiServer.route("/saveSelectedDicts.do", request -> {
            ServerState.User user = request.requireUser();
            List<Integer> ids = request.body(new TypeToken<List<Integer>>() {
            }.getType());
            if (ids == null || ids.isEmpty()) return ApiServer.fail("请至少选择一本单词书");
            LinkedHashMap<Integer, LearningDictVo> kept = new LinkedHashMap<>();
            for (int id : ids) {
                DictVo dict = ServerState.get().dicts.get(id);
                if (dict == null) return ApiServer.fail("单词书不存在");
                LearningDictVo learningDict = user.learningDicts.get(id);
                if (learningDict == null) {
                    learningDict = new LearningDictVo();
                    learningDict.setDict(dict);
                    learningDict.setIsPrivileged(false);
                }
                kept.put(id, learningDict);
            }
            user.learningDicts.clear();
            user.learningDicts.putAll(kept);
            return ApiServer.ok(null);
        });
        ApiServer.route("/deleteSelectedDict.do", request -> {
            ServerState.User user = request.requireUser();
            LearningDictVo learningDict = selected(user, request.param("dictName"));
            if (learningDict == null) return ApiServer.fail("没有选择该单词书");
            user.learningDicts.remove(learningDict.getDict().getId());
            return ApiServer.ok(null);
        });
        ApiServer.route("/privilegeSelectedDict.do", request -> {
            ServerState.User user = request.requireUser();
            String name = request.param("dictName");
            if (RAW_WORD_BOOK.equals(name)) {
                user.rawWordBookPrivileged = !user.rawWordBookPrivileged;
                return ApiServer.ok(user.rawWordBookPrivileged);
            }
            LearningDictVo learningDict = selected(user, name);
            if (learningDict == null) return ApiServer.fail("没有选择该单词书");
            learningDict.setIsPrivileged(!Boolean.TRUE.equals(learningDict.getIsPrivileged()));
            return ApiServer.ok(learningDict.getIsPrivileged());
        });
        ApiServer.route("/getStudyProgress.do", request -> {
            ServerState.User user = request.requireUser();
            StudyProgress progress = new StudyProgress();
            int existDays = (int) ChronoUnit.DAYS.between(user.createdDay, LocalDate.now()) + 1;
            progress.setExistDays(existDays);
            LevelVo level = new LevelVo();
            level.setName(user.level);
            progress.setLevel(level);
            progress.setDakaDayCount(user.dakaDays.size());
            progress.setTotalScore(user.totalScore);
            progress.setUserOrder(order(user));
            progress.setDakaRatio((double) user.dakaDays.size() / existDays);
            progress.setCowDung(user.cowDung);
            progress.setContinuousDakaDayCount(user.continuousDakaDayCount());
            progress.setMasteredWordsCount(user.masteredWords.size());
            progress.setLearningWordsCount(user.learningWords.size());
            progress.setRawWordCount(user.rawWords.size());
            progress.setRawWordBookPrivileged(user.rawWordBookPrivileged);
            progress.setSelectedLearningDicts(new ArrayList<>(user.learningDicts.values()));
            return ApiServer.ok(progress);
        });
        ApiServer.route("/getDayStatuses.do", request -> {
            ServerState.User user = request.requireUser();
            int days = request.intParam("recentNDays");
            List<UserDayStatus> statuses = new ArrayList<>();
            for (int i = days - 1; i >= 0; i--) {
                String day = LocalDate.now().minusDays(i).toString();
                statuses.add(user.dakaDays.contains(day) ? UserDayStatus.DAKAED
                        : user.studyDays.contains(day) ? UserDayStatus.STUDIED : UserDayStatus.NOT_STUDIED);
            }
            return ApiServer.ok(statuses);
        });
        ApiServer.route("/updateUserInfo.do", request -> {
            ServerState.User user = request.requireUser();
            String email = request.param("email").trim();
            String password = request.param("password");
            if (!password.equals(request.param("password2"))) return ApiServer.fail("两次密码输入不一致");
            ServerState.User owner = email.isEmpty() ? null : ServerState.get().userByEmail(email);
            if (owner != null && owner != user) return ApiServer.fail("该邮箱已被其他用户使用");
            user.email = email.isEmpty() ? null : email;
            user.nickName = request.param("nickName").trim();
            if (!password.isEmpty()) user.password = password;
            return ApiServer.ok(null);
        });
        ApiServer.route("/sendAdvice.do", request -> {
            request.requireUser();
            String content = request.param("content");
            if (content == null || content.trim().isEmpty()) return ApiServer.fail("内容不能为空");
            ServerState.get().advices.add(content.trim());
            return ApiServer.ok(null);
        });
        ApiServer.route("/saveWordsPerDay.do", request -> {
            ServerState.User user = request.requireUser();
            int wordsPerDay = request.intParam("wordsPerDay");
            if (wordsPerDay < 1) return ApiServer.fail("每日单词数至少为1");
            user.wordsPerDay = wordsPerDay;
            return ApiServer.ok(null);
        });
        ApiServer.route("/getLastestMsgsBetweenUserAndSys.do", request -> {
            ServerState state = ServerState.get();
            int userId = request.intParam("user");
            List<MsgVo> msgs = new ArrayList<>();
            for (ServerState.Message message : state.messages) {
                int fromId = message.vo.getFromUser().getId();
                if ((message.toUserId == userId && fromId == state.system.id)
                        || (fromId == userId && message.toUserId == state.system.id)) {
                    msgs.add(message.vo);
                }
            }
            int count = request.intParam("msgCount");
            return new ArrayList<>(msgs.subList(Math.max(0, msgs.size() - count), msgs.size()));
        });
        ApiServer.route("/setMsgsAsViewed.do", request -> {
            int userId = request.intParam("userId");
            List<String> ids = request.params("msgIds");
            for (ServerState.Message message : ServerState.get().messages) {
                if (message.toUserId == userId && ids.contains(String.valueOf(message.vo.getId()))) {
                    message.vo.setViewed(true);
                }
            }
            return ApiServer.ok(null);
        });
    }

    /** The user's selected dictionary with this name or short name, or null. */
    private static LearningDictVo selected(ServerState.User user, String name) {
        for (LearningDictVo learningDict : user.learningDicts.values()) {
            DictVo dict = learningDict.getDict();
            if (dict.getName().equals(name) || dict.getShortName().equals(name)) return learningDict;
        }
        return null;
    }

    /** The user's rank by total score among the registered users (1 = best); -1 for a guest. */
    private static int order(ServerState.User user) {
        if (user.guest) return -1;
        int order = 1;
        for (ServerState.User other : ServerState.get().users.values()) {
            if (other != user && !other.guest && other != ServerState.get().system && other.totalScore > user.totalScore) order++;
        }
        return order;
    }
}
