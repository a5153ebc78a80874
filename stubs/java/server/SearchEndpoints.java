// Stand-in for the app's API server: quick word search and the user-written example sentences.
package server;

import beidanci.api.model.SearchWordResult;
import beidanci.api.model.SentenceChineseVo;
import beidanci.api.model.SentenceVo;
import beidanci.api.model.WordVo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * searchWord (the word with its sentences, the users' ones included, best voted first; newer first
 * among equal votes); saveSentence (paying cow dung: the sentence starts with payCowdung - 1 votes);
 * saveSentenceChinese; voting and deleting sentences and their translations (only the author deletes).
 */
final class SearchEndpoints {
    private SearchEndpoints() {
    }

    static void register() {
        ApiServer.route("/searchWord.do", request -> {
            SearchWordResult result = new SearchWordResult();
            WordVo word = ServerState.get().wordBySpell(request.param("word").trim());
            result.setWord(word);
            result.setSentencesWithUGC(word == null ? new ArrayList<>() : ranked(word.getSentences()));
            return result;
        });
        ApiServer.route("/saveSentence.do", request -> {
            ServerState.User user = request.requireUser();
            ServerState state = ServerState.get();
            String english = request.param("english").trim();
            String chinese = request.param("chinese") == null ? "" : request.param("chinese").trim();
            int pay = request.intParam("payCowdung");
            WordVo word = state.words.get(request.intParam("wordId"));
            if (english.isEmpty()) return ApiServer.fail("例句内容不能为空");
            if (word == null) return ApiServer.fail("单词不存在");
            if (pay < 1) return ApiServer.fail("至少支付1个牛粪");
            if (user.cowDung < pay) return ApiServer.fail("牛粪不足，当前只有" + user.cowDung + "个");
            user.cowDung -= pay;
            SentenceVo sentence = new SentenceVo();
            sentence.setId(state.nextId());
            sentence.setEnglish(english);
            sentence.setEnglishDigest(ServerState.digest(english));
            sentence.setHandCount(pay - 1);
            sentence.setAuthor(user.toVo());
            sentence.setSentenceChineses(new ArrayList<>());
            if (!chinese.isEmpty()) addChinese(user, sentence, chinese);
            state.sentences.put(sentence.getId(), sentence);
            state.sentenceWord.put(sentence.getId(), word.getId());
            word.getSentences().add(sentence);
            return ApiServer.ok(sentence);
        });
        ApiServer.route("/saveSentenceChinese.do", request -> {
            ServerState.User user = request.requireUser();
            SentenceVo sentence = ServerState.get().sentences.get(request.intParam("sentenceId"));
            String chinese = request.param("chinese") == null ? "" : request.param("chinese").trim();
            if (sentence == null) return ApiServer.fail("例句不存在");
            if (chinese.isEmpty()) return ApiServer.fail("内容不能为空");
            addChinese(user, sentence, chinese);
            return ApiServer.ok(sentence);
        });
        ApiServer.route("/handSentence.do", request -> vote(request, true));
        ApiServer.route("/footSentence.do", request -> vote(request, false));
        ApiServer.route("/deleteSentence.do", request -> {
            ServerState.User user = request.requireUser();
            ServerState state = ServerState.get();
            SentenceVo sentence = state.sentences.get(request.intParam("id"));
            if (sentence == null) return ApiServer.fail("例句不存在");
            if (sentence.getAuthor().getId() != user.id) return ApiServer.fail("只能删除自己的例句");
            state.sentences.remove(sentence.getId());
            state.words.get(state.sentenceWord.remove(sentence.getId())).getSentences().remove(sentence);
            return ApiServer.ok(null);
        });
        ApiServer.route("/handSentenceChinese.do", request -> voteChinese(request, true));
        ApiServer.route("/footSentenceChinese.do", request -> voteChinese(request, false));
        ApiServer.route("/deleteSentenceChinese.do", request -> {
            ServerState.User user = request.requireUser();
            ServerState state = ServerState.get();
            SentenceChineseVo chinese = state.sentenceChineses.get(request.intParam("id"));
            if (chinese == null) return ApiServer.fail("翻译不存在");
            if (chinese.getAuthor().getId() != user.id) return ApiServer.fail("只能删除自己的翻译");
            state.sentenceChineses.remove(chinese.getId());
            SentenceVo sentence = state.sentences.get(state.sentenceChineseSentence.remove(chinese.getId()));
            sentence.getSentenceChineses().remove(chinese);
            sentence.setChinese(sentence.getSentenceChineses().isEmpty() ? null : sentence.getSentenceChineses().get(0).getContent());
            return ApiServer.ok(null);
        });
    }

    /** The sentences by votes (hand - foot), best first; among equal votes the newer (higher id) first. */
    static List<SentenceVo> ranked(List<SentenceVo> sentences) {
        List<SentenceVo> ranked = new ArrayList<>(sentences);
        ranked.sort(Comparator.comparingInt((SentenceVo s) -> s.getHandCount() - s.getFootCount()).reversed()
                .thenComparing(Comparator.comparingInt(SentenceVo::getId).reversed()));
        return ranked;
    }

    private static void addChinese(ServerState.User user, SentenceVo sentence, String text) {
        ServerState state = ServerState.get();
        SentenceChineseVo chinese = new SentenceChineseVo();
        chinese.setId(state.nextId());
        chinese.setContent(text);
        chinese.setAuthor(user.toVo());
        sentence.getSentenceChineses().add(chinese);
        if (sentence.getChinese() == null) sentence.setChinese(text);
        state.sentenceChineses.put(chinese.getId(), chinese);
        state.sentenceChineseSentence.put(chinese.getId(), sentence.getId());
    }

    private static Object vote(ApiServer.Request request, boolean hand) {
        request.requireUser();
        SentenceVo sentence = ServerState.get().sentences.get(request.intParam("id"));
        if (sentence == null) return ApiServer.fail("例句不存在");
        if (hand) sentence.setHandCount(sentence.getHandCount() + 1);
        else sentence.setFootCount(sentence.getFootCount() + 1);
        return ApiServer.ok(null);
    }

    private static Object voteChinese(ApiServer.Request request, boolean hand) {
        request.requireUser();
        SentenceChineseVo chinese = ServerState.get().sentenceChineses.get(request.intParam("id"));
        if (chinese == null) return ApiServer.fail("翻译不存在");
        if (hand) chinese.setHandCount(chinese.getHandCount() + 1);
        else chinese.setFootCount(chinese.getFootCount() + 1);
        return ApiServer.ok(hand ? chinese.getHandCount() : chinese.getFootCount());
    }
}
