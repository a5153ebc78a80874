// Stand-in for the app's API server: the user's word books (raw, mastered, learning, today's words).
package server;

import beidanci.api.model.LearningWordVo;
import beidanci.api.model.MasteredWordVo;
import beidanci.api.model.PagedResults;
import beidanci.api.model.RawWordVo;
import beidanci.api.model.WordVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pages of the raw word book (newest first), mastered words, learning words and today's
 * new/old/all words; adding and deleting raw words; a mastered word deleted goes back to the raw
 * word book; a learning word can be marked mastered.
 */
public final class WordListEndpoints {
    private WordListEndpoints() {
    }

    static void register() {
        ApiServer.route("/getRawWordsForAPage.do", request -> {
            List<RawWordVo> newestFirst = new ArrayList<>(request.requireUser().rawWords);
            Collections.reverse(newestFirst);
            return page(newestFirst, request);
        });
        ApiServer.route("/addRawWord.do", request -> {
            ServerState.User user = request.requireUser();
            WordVo word = ServerState.get().wordBySpell(request.param("spell"));
            if (word == null) return ApiServer.fail("单词不存在");
            if (rawWordOf(user, word.getId()) != null) return ApiServer.fail("该单词已在生词本中");
            return ApiServer.ok(addRawWord(user, word));
        });
        ApiServer.route("/deleteRawWord.do", request -> {
            ServerState.User user = request.requireUser();
            int id = request.intParam("id");
            boolean removed = user.rawWords.removeIf(raw -> raw.getId() == id);
            return removed ? ApiServer.ok(null) : ApiServer.fail("生词不存在");
        });
        ApiServer.route("/getMasteredWordsForAPage.do", request ->
                page(new ArrayList<>(request.requireUser().masteredWords.values()), request));
        ApiServer.route("/deleteMasteredWord.do", request -> {
            ServerState.User user = request.requireUser();
            MasteredWordVo mastered = user.masteredWords.remove(request.intParam("wordId"));
            if (mastered == null) return ApiServer.fail("该单词不在已掌握单词中");
            if (rawWordOf(user, mastered.getWord().getId()) == null) addRawWord(user, mastered.getWord());
            return ApiServer.ok(null);
        });
        ApiServer.route("/getLearningWordsForAPage.do", request ->
                page(new ArrayList<>(request.requireUser().learningWords.values()), request));
        ApiServer.route("/getTodayNewWordsForAPage.do", request -> {
            ServerState.User user = request.requireUser();
            return page(learningWords(user, user.todayNewWords), request);
        });
        ApiServer.route("/getTodayOldWordsForAPage.do", request -> {
            ServerState.User user = request.requireUser();
            return page(learningWords(user, user.todayOldWords), request);
        });
        ApiServer.route("/getTodayWordsForAPage.do", request -> {
            ServerState.User user = request.requireUser();
            List<Integer> ids = new ArrayList<>(user.todayNewWords);
            ids.addAll(user.todayOldWords);
            List<LearningWordVo> words = learningWords(user, ids);
            if ("Reverse".equals(request.param("orderType"))) Collections.reverse(words);
            return page(words, request);
        });
        ApiServer.route("/setLearningWordAsMastered.do", request -> {
            ServerState.User user = request.requireUser();
            int wordId = request.intParam("wordId");
            LearningWordVo learning = user.learningWords.get(wordId);
            if (learning == null) return ApiServer.fail("该单词不在学习中");
            MasteredWordVo mastered = new MasteredWordVo();
            mastered.setWord(learning.getWord());
            user.masteredWords.put(wordId, mastered);
            if (request.boolParam("deleteLearningWord")) user.learningWords.remove(wordId);
            return ApiServer.ok(null);
        });
    }

    /** Page pageNo (from 1) of pageSize rows; total is the length of the whole list. */
    private static <T> PagedResults<T> page(List<T> all, ApiServer.Request request) {
        int pageNo = request.intParam("pageNo");
        int pageSize = request.intParam("pageSize");
        PagedResults<T> result = new PagedResults<>();
        result.setTotal(all.size());
        int from = Math.max(0, (pageNo - 1) * pageSize);
        result.setRows(new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + pageSize, all.size()))));
        return result;
    }

    private static List<LearningWordVo> learningWords(ServerState.User user, List<Integer> wordIds) {
        List<LearningWordVo> words = new ArrayList<>();
        for (int id : wordIds) {
            LearningWordVo word = user.learningWords.get(id);
            if (word != null) words.add(word);
        }
        return words;
    }

    private static RawWordVo rawWordOf(ServerState.User user, int wordId) {
        for (RawWordVo raw : user.rawWords) {
            if (raw.getWord().getId() == wordId) return raw;
        }
        return null;
    }

    public static RawWordVo addRawWord(ServerState.User user, WordVo word) {
        RawWordVo raw = new RawWordVo();
        raw.setId(ServerState.get().nextId());
        raw.setWord(word);
        user.rawWords.add(raw);
        return raw;
    }
}
