package app.net.api;

import beidanci.api.model.ClientType;
import beidanci.api.model.DictGroupVo;
import beidanci.api.model.GetGameHallDataResult;
import beidanci.api.model.GetWordResult;
import beidanci.api.model.LearningWordVo;
import beidanci.api.model.LoginType;
import beidanci.api.model.MasteredWordVo;
import beidanci.api.model.MsgVo;
import beidanci.api.model.PagedResults;
import beidanci.api.model.RawWordVo;
import beidanci.api.model.SearchWordResult;
import beidanci.api.model.SelectedDictVo;
import beidanci.api.model.SentenceVo;
import beidanci.api.model.StudyProgress;
import beidanci.api.model.UserDayStatus;
import beidanci.api.model.UserStudyStepVo;
import beidanci.api.model.UserVo;
import beidanci.api.model.WordVo;

import f5.f_2;
import f5.o_2;
import f5.p_2;
import f5.t_2;

import java.util.ArrayList;
import java.util.List;

import model.ApiResult;
import model.OrderType;

/**
 * ApiRegistry builds a proxy of this type and throws unless it stays an interface extending no
 * other. Results may be null, because the registered NullOnEmptyConverterFactory turns an empty
 * body into null.
 */
public interface Api {

    /**
     * Every method with f5.c_2 parameters also carries f5.e_2; keep that pairing when adding one.
     */
    @f5.e_2
    @p_2("/login.do")
    Object login(@f5.c_2("loginType") LoginType loginType, @f5.c_2("email") String email, @f5.c_2("userName") String userName, @f5.c_2("password") String password, @f5.c_2("clientType") ClientType clientType, @f5.c_2("clientVersion") String clientVersion, p3.c_2<? super ApiResult<?>> continuation);

    /**
     * Result types differ per method: some come wrapped in ApiResult, while lists,
     * SearchWordResult, SentenceVo and PagedResults come bare, so callers must unwrap to match.
     */
    @f_2("/getLoggedInUser.do")
    Object getLoggedInUser(p3.c_2<? super ApiResult<UserVo>> continuation);

    @f_2("/getDayStatuses.do")
    Object getDayStatuses(@t_2("recentNDays") int recentNDays, p3.c_2<? super ApiResult<List<UserDayStatus>>> continuation);

    @f5.e_2
    @p_2("/updateUserInfo.do")
    Object updateUserInfo(@f5.c_2("email") String email, @f5.c_2("nickName") String nickName, @f5.c_2("password") String password, @f5.c_2("password2") String password2, p3.c_2<? super ApiResult<?>> continuation);

    @f_2("/getPwd.do")
    Object getPwd(@t_2("email") String email, p3.c_2<? super ApiResult<Void>> continuation);

    /**
     * The query key is user, while the Java parameter is named userId.
     */
    @f_2("/getLastestMsgsBetweenUserAndSys.do")
    Object getLastestMsgsBetweenUserAndSys(@t_2("user") int userId, @t_2("msgCount") int msgCount, p3.c_2<? super List<? extends MsgVo>> continuation);

    /**
     * All ids travel under the single key msgIds.
     */
    @f5.e_2
    @p_2("/setMsgsAsViewed.do")
    Object setMsgsAsViewed(@f5.c_2("msgIds") List<Integer> ids, @f5.c_2("userId") int userId, p3.c_2<? super ApiResult<Void>> continuation);

    @f_2("/getDictGroups.do")
    Object getDictGroups(p3.c_2<? super List<? extends DictGroupVo>> continuation);

    @f_2("/searchWord.do")
    Object searchWord(@t_2("word") String word, p3.c_2<? super SearchWordResult> continuation);

    /**
     * pageNo and pageSize are sent unchanged; no range check happens here.
     */
    @f_2("/getMasteredWordsForAPage.do")
    Object getMasteredWordsForAPage(@t_2("pageNo") int pageNo, @t_2("pageSize") int pageSize, p3.c_2<? super PagedResults<MasteredWordVo>> continuation);

    @f5.e_2
    @p_2("/setLearningWordAsMastered.do")
    Object setLearningWordAsMastered(@f5.c_2("userId") int userId, @f5.c_2("wordId") int wordId, @f5.c_2("deleteLearningWord") boolean deleteLearningWord, p3.c_2<? super ApiResult<?>> continuation);

    @f_2("/getRawWordsForAPage.do")
    Object getRawWordsForAPage(@t_2("pageNo") int pageNo, @t_2("pageSize") int pageSize, p3.c_2<? super PagedResults<RawWordVo>> continuation);

    @f5.e_2
    @o_2("/addRawWord.do")
    Object addRawWord(@f5.c_2("spell") String spell, @f5.c_2("addManner") String addManner, p3.c_2<? super ApiResult<RawWordVo>> continuation);

    /**
     * Deletes take their keys through t_2, like the reads, not through f5.c_2.
     */
    @f5.b_2("/deleteRawWord.do")
    Object deleteRawWord(@t_2("id") int id, p3.c_2<? super ApiResult<?>> continuation);

    @f5.b_2("/deleteMasteredWord.do")
    Object deleteMasteredWord(@t_2("userId") int userId, @t_2("wordId") int wordId, p3.c_2<? super ApiResult<?>> continuation);

    @f_2("/getLearningWordsForAPage.do")
    Object getLearningWordsForAPage(@t_2("pageNo") int pageNo, @t_2("pageSize") int pageSize, p3.c_2<? super PagedResults<LearningWordVo>> continuation);

    @f_2("/getTodayNewWordsForAPage.do")
    Object getTodayNewWordsForAPage(@t_2("pageNo") int pageNo, @t_2("pageSize") int pageSize, p3.c_2<? super PagedResults<LearningWordVo>> continuation);

    @f_2("/getTodayOldWordsForAPage.do")
    Object getTodayOldWordsForAPage(@t_2("pageNo") int pageNo, @t_2("pageSize") int pageSize, p3.c_2<? super PagedResults<LearningWordVo>> continuation);

    @f_2("/getTodayWordsForAPage.do")
    Object getTodayWordsForAPage(@t_2("pageNo") int pageNo, @t_2("pageSize") int pageSize, @t_2("orderType") OrderType orderType, p3.c_2<? super PagedResults<LearningWordVo>> continuation);

    @f_2("/getSentence.do")
    Object getSentence(@t_2("sentenceId") int sentenceId, p3.c_2<? super SentenceVo> continuation);

    @f_2("/getStudyProgress.do")
    Object getStudyProgress(p3.c_2<? super ApiResult<StudyProgress>> continuation);

    @f_2("/getCurrentStageCache.do")
    Object getCurrentStageCache(p3.c_2<? super List<? extends LearningWordVo>> continuation);

    /**
     * Unlike the f5.c_2 methods, the whole list is one f5.a_2 argument with no f5.e_2.
     */
    @p_2("/saveUserStudySteps.do")
    Object saveUserStudySteps(@f5.a_2 List<UserStudyStepVo> userStudySteps, p3.c_2<ApiResult<?>> continuation);

    @f_2("/getAnswerWrongWords.do")
    Object getAnswerWrongWords(p3.c_2<? super List<? extends WordVo>> continuation);

    @p_2("/saveSelectedDicts.do")
    Object saveSelectedDicts(@f5.a_2 List<Integer> dicts, p3.c_2<? super ApiResult<?>> continuation);

    @f_2("/getSelectedDicts.do")
    Object getSelectedDicts(p3.c_2<? super ArrayList<SelectedDictVo>> continuation);

    @f5.b_2("/deleteSelectedDict.do")
    Object deleteSelectedDict(@t_2("dictName") String dictName, p3.c_2<? super ApiResult<?>> continuation);

    @f5.e_2
    @p_2("/privilegeSelectedDict.do")
    Object privilegeSelectedDict(@f5.c_2("dictName") String dictName, p3.c_2<? super ApiResult<Boolean>> continuation);

    /**
     * A lone boolean is passed as the f5.a_2 argument.
     */
    @p_2("/enableAllWrong.do")
    Object enableAllWrong(@f5.a_2 boolean b, p3.c_2<ApiResult<?>> continuation);

    /**
     * All three flags are required on every call; none has a default.
     */
    @f_2("/getNextWord.do")
    Object getNextWord(@t_2("isAnswerCorrect") boolean isAnswerCorrect, @t_2("isWordMastered") boolean isWordMastered, @t_2("shouldEnterNextStage") boolean shouldEnterNextStage, p3.c_2<? super ApiResult<GetWordResult>> continuation);

    @p_2("/continueAtTheLastBreakPoint.do")
    Object continueAtTheLastBreakPoint(p3.c_2<? super ApiResult<Void>> continuation);

    /**
     * The result is an Integer array inside ApiResult; its length is not fixed by this
     * declaration.
     */
    @f5.e_2
    @p_2("/prepareForStudy.do")
    Object prepareForStudy(@f5.c_2("addNewWordsIfNotEnough") boolean addNewWordsIfNotEnough, p3.c_2<? super ApiResult<Integer[]>> continuation);

    @f5.e_2
    @o_2("/saveDakaRecord.do")
    Object saveDakaRecord(@f5.c_2("text") String text, p3.c_2<? super ApiResult<Integer>> continuation);

    @o_2("/throwDiceAndSave.do")
    Object throwDiceAndSave(p3.c_2<? super ApiResult<Integer>> continuation);

    @p_2("/switchAutoPlaySentenceFlag.do")
    Object switchAutoPlaySentenceFlag(p3.c_2<? super ApiResult<?>> continuation);

    @f_2("/getGameHallData.do")
    Object getGameHallData(p3.c_2<? super GetGameHallDataResult> continuation);

    @f5.e_2
    @o_2("/saveSentence.do")
    Object saveSentence(@f5.c_2("english") String english, @f5.c_2("chinese") String chinese, @f5.c_2("wordId") int wordId, @f5.c_2("payCowdung") int payCowdung, p3.c_2<? super ApiResult<SentenceVo>> continuation);

    @f_2("/getUserStudySteps.do")
    Object getUserStudySteps(p3.c_2<? super ApiResult<List<UserStudyStepVo>>> continuation);

    @f_2("/getActiveUserStudySteps.do")
    Object getActiveUserStudySteps(p3.c_2<? super ApiResult<List<UserStudyStepVo>>> continuation);

    /**
     * Here f5.e_2 follows p_2, the reverse of the other methods; Java attaches both the same way.
     */
    @p_2("/saveWordsPerDay.do")
    @f5.e_2
    Object saveWordsPerDay(@f5.c_2("wordsPerDay") int wordsPerDay, p3.c_2<? super ApiResult<?>> continuation);

    @f5.e_2
    @o_2("/saveSentenceChinese.do")
    Object saveSentenceChinese(@f5.c_2("sentenceId") int sentenceId, @f5.c_2("chinese") String chinese, p3.c_2<? super ApiResult<SentenceVo>> continuation);

    @f5.e_2
    @o_2("/sendAdvice.do")
    Object sendAdvice(@f5.c_2("content") String content, p3.c_2<? super ApiResult<?>> continuation);

    /**
     * The field key is id, while the parameter is named sentenceId.
     */
    @f5.e_2
    @p_2("/footSentence.do")
    Object footSentence(@f5.c_2("id") int sentenceId, p3.c_2<? super ApiResult<?>> continuation);

    @f5.e_2
    @p_2("/handSentence.do")
    Object handSentence(@f5.c_2("id") int sentenceId, p3.c_2<? super ApiResult<?>> continuation);

    @f5.b_2("/deleteSentence.do")
    Object deleteSentence(@t_2("id") int sentenceId, p3.c_2<? super ApiResult<?>> continuation);

    /**
     * Unlike footSentence, the id goes through t_2 rather than f5.c_2, and there is no f5.e_2.
     */
    @p_2("/footSentenceChinese.do")
    Object footSentenceChinese(@t_2("id") int sentenceChineseId, p3.c_2<? super ApiResult<Integer>> continuation);

    @p_2("/handSentenceChinese.do")
    Object handSentenceChinese(@t_2("id") int sentenceChineseId, p3.c_2<? super ApiResult<Integer>> continuation);

    @f5.b_2("/deleteSentenceChinese.do")
    Object deleteSentenceChinese(@t_2("id") int sentenceChineseId, p3.c_2<? super ApiResult<Void>> continuation);
}
