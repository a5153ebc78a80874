/*
 * Declares the server's HTTP calls for Retrofit: each suspend method names a verb and a path, and
 * its parameters become URL query values (@Query), form fields (@Field) or a serialized body
 * (@Body). The leading slash on every path makes Retrofit resolve it against the base URL's host
 * root, replacing any path the base URL carries. Callers get the implementation through
 * ApiRegistry, suspend until the response is converted, and then either check the wrapper's
 * success flag or use the bare value directly.
 */
package app.net.api

import beidanci.api.model.ClientType
import beidanci.api.model.DictGroupVo
import beidanci.api.model.GetGameHallDataResult
import beidanci.api.model.GetWordResult
import beidanci.api.model.LearningWordVo
import beidanci.api.model.LoginType
import beidanci.api.model.MasteredWordVo
import beidanci.api.model.MsgVo
import beidanci.api.model.PagedResults
import beidanci.api.model.RawWordVo
import beidanci.api.model.SearchWordResult
import beidanci.api.model.SelectedDictVo
import beidanci.api.model.SentenceVo
import beidanci.api.model.StudyProgress
import beidanci.api.model.UserDayStatus
import beidanci.api.model.UserStudyStepVo
import beidanci.api.model.UserVo
import beidanci.api.model.WordVo

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

import java.util.ArrayList

import beidanci.api.Result as ApiResult

/**
 * ApiRegistry builds a proxy of this type and throws unless it stays an interface extending no
 * other. Results may be null, because the registered NullOnEmptyConverterFactory turns an empty
 * body into null.
 */
interface Api {

    /**
     * Every method with @Field parameters also carries @FormUrlEncoded; keep that pairing when adding one.
     */
    @FormUrlEncoded
    @PUT("/login.do")
    suspend fun login(@Field("loginType") loginType: LoginType, @Field("email") email: String, @Field("userName") userName: String, @Field("password") password: String, @Field("clientType") clientType: ClientType, @Field("clientVersion") clientVersion: String): ApiResult<*>

    /**
     * Result types differ per method: some come wrapped in ApiResult, while lists,
     * SearchWordResult, SentenceVo and PagedResults come bare, so callers must unwrap to match.
     */
    @GET("/getLoggedInUser.do")
    suspend fun getLoggedInUser(): ApiResult<UserVo>

    /**
     * The statuses come wrapped in ApiResult, so callers check isSuccess before reading data as a
     * list.
     */
    @GET("/getDayStatuses.do")
    suspend fun getDayStatuses(@Query("recentNDays") recentNDays: Int): ApiResult<List<UserDayStatus>>

    /**
     * Both password fields are sent as given; nothing here compares password with password2.
     */
    @FormUrlEncoded
    @PUT("/updateUserInfo.do")
    suspend fun updateUserInfo(@Field("email") email: String, @Field("nickName") nickName: String, @Field("password") password: String, @Field("password2") password2: String): ApiResult<*>

    /**
     * A GET with the email in the URL query; ApiResult<Void> means only the success flag and
     * message carry meaning.
     */
    @GET("/getPwd.do")
    suspend fun getPwd(@Query("email") email: String): ApiResult<Void>

    /**
     * The query key is user, while the Kotlin parameter is named userId.
     */
    @GET("/getLastestMsgsBetweenUserAndSys.do")
    suspend fun getLastestMsgsBetweenUserAndSys(@Query("user") userId: Int, @Query("msgCount") msgCount: Int): List<MsgVo>

    /**
     * All ids travel under the single key msgIds.
     */
    @FormUrlEncoded
    @PUT("/setMsgsAsViewed.do")
    suspend fun setMsgsAsViewed(@Field("msgIds") ids: List<Int>, @Field("userId") userId: Int): ApiResult<Void>

    /**
     * Returns the bare list, with no ApiResult wrapper to check.
     */
    @GET("/getDictGroups.do")
    suspend fun getDictGroups(): List<DictGroupVo>

    /**
     * Retrofit URL-encodes the word into the query, and the result comes back bare.
     */
    @GET("/searchWord.do")
    suspend fun searchWord(@Query("word") word: String): SearchWordResult

    /**
     * pageNo and pageSize are sent unchanged; no range check happens here.
     */
    @GET("/getMasteredWordsForAPage.do")
    suspend fun getMasteredWordsForAPage(@Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int): PagedResults<MasteredWordVo>

    /**
     * The Boolean goes into the form body as the text true or false.
     */
    @FormUrlEncoded
    @PUT("/setLearningWordAsMastered.do")
    suspend fun setLearningWordAsMastered(@Field("userId") userId: Int, @Field("wordId") wordId: Int, @Field("deleteLearningWord") deleteLearningWord: Boolean): ApiResult<*>

    /**
     * Uses the same paging pair as getMasteredWordsForAPage, but returns raw-word pages.
     */
    @GET("/getRawWordsForAPage.do")
    suspend fun getRawWordsForAPage(@Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int): PagedResults<RawWordVo>

    /**
     * A POST, unlike the PUTs used for most form updates; AllWrongAnswerMarker.addRawWord always
     * sends addManner as Manual and reads the new RawWordVo from data.
     */
    @FormUrlEncoded
    @POST("/addRawWord.do")
    suspend fun addRawWord(@Field("spell") spell: String, @Field("addManner") addManner: String): ApiResult<RawWordVo>

    /**
     * Deletes take their keys through @Query, like the reads, not through @Field.
     */
    @DELETE("/deleteRawWord.do")
    suspend fun deleteRawWord(@Query("id") id: Int): ApiResult<*>

    /**
     * Both ids ride in the DELETE's query string, since the request has no form body.
     */
    @DELETE("/deleteMasteredWord.do")
    suspend fun deleteMasteredWord(@Query("userId") userId: Int, @Query("wordId") wordId: Int): ApiResult<*>

    /**
     * The four learning-word page calls share pageNo and pageSize and differ only in path, plus an
     * orderType for getTodayWordsForAPage.
     */
    @GET("/getLearningWordsForAPage.do")
    suspend fun getLearningWordsForAPage(@Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int): PagedResults<LearningWordVo>

    @GET("/getTodayNewWordsForAPage.do")
    suspend fun getTodayNewWordsForAPage(@Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int): PagedResults<LearningWordVo>

    @GET("/getTodayOldWordsForAPage.do")
    suspend fun getTodayOldWordsForAPage(@Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int): PagedResults<LearningWordVo>

    /**
     * orderType becomes a query value through Retrofit's string conversion, by default the
     * constant name, so renaming Positive or Reverse changes what the server receives.
     */
    @GET("/getTodayWordsForAPage.do")
    suspend fun getTodayWordsForAPage(@Query("pageNo") pageNo: Int, @Query("pageSize") pageSize: Int, @Query("orderType") orderType: OrderType): PagedResults<LearningWordVo>

    /**
     * Declared SentenceVo? so the Kotlin type admits the null an empty body produces, which the
     * other bare reads do not declare.
     */
    @GET("/getSentence.do")
    suspend fun getSentence(@Query("sentenceId") sentenceId: Int): SentenceVo?

    @GET("/getStudyProgress.do")
    suspend fun getStudyProgress(): ApiResult<StudyProgress>

    /**
     * A bare list read with no parameters and no wrapper.
     */
    @GET("/getCurrentStageCache.do")
    suspend fun getCurrentStageCache(): List<LearningWordVo>

    /**
     * Unlike the @Field methods, the whole list is one @Body argument with no @FormUrlEncoded.
     */
    @PUT("/saveUserStudySteps.do")
    suspend fun saveUserStudySteps(@Body userStudySteps: List<@JvmSuppressWildcards UserStudyStepVo>): ApiResult<*>

    @GET("/getAnswerWrongWords.do")
    suspend fun getAnswerWrongWords(): List<WordVo>

    @PUT("/saveSelectedDicts.do")
    suspend fun saveSelectedDicts(@Body dicts: List<Int>): ApiResult<*>

    /**
     * Declared as the concrete ArrayList, so callers get a mutable list type.
     */
    @GET("/getSelectedDicts.do")
    suspend fun getSelectedDicts(): ArrayList<SelectedDictVo>

    /**
     * The dictionary is named by dictName in the query, not by an id.
     */
    @DELETE("/deleteSelectedDict.do")
    suspend fun deleteSelectedDict(@Query("dictName") name: String): ApiResult<*>

    /**
     * Unlike deleteSelectedDict, the same dictName key travels as a form field.
     */
    @FormUrlEncoded
    @PUT("/privilegeSelectedDict.do")
    suspend fun privilegeSelectedDict(@Field("dictName") dictName: String): ApiResult<Boolean>

    /**
     * A lone boolean is passed as the @Body argument.
     */
    @PUT("/enableAllWrong.do")
    suspend fun enableAllWrong(@Body enabled: Boolean): ApiResult<*>

    /**
     * All three flags are required on every call; none has a default.
     */
    @GET("/getNextWord.do")
    suspend fun getNextWord(@Query("isAnswerCorrect") isAnswerCorrect: Boolean, @Query("isWordMastered") isWordMastered: Boolean, @Query("shouldEnterNextStage") shouldEnterNextStage: Boolean): ApiResult<GetWordResult>

    /**
     * Takes no parameters and returns no data; only success or failure matters.
     */
    @PUT("/continueAtTheLastBreakPoint.do")
    suspend fun continueAtTheLastBreakPoint(): ApiResult<Void>

    /**
     * The result is an Integer array inside ApiResult; its length is not fixed by this
     * declaration.
     */
    @FormUrlEncoded
    @PUT("/prepareForStudy.do")
    suspend fun prepareForStudy(@Field("addNewWordsIfNotEnough") addNewWordsIfNotEnough: Boolean): ApiResult<Array<Int>>

    /**
     * The text is the only form field; an Int comes back in data.
     */
    @FormUrlEncoded
    @POST("/saveDakaRecord.do")
    suspend fun saveDakaRecord(@Field("text") text: String): ApiResult<Int>

    /**
     * A POST with neither a body nor parameters; the Int comes back in data.
     */
    @POST("/throwDiceAndSave.do")
    suspend fun throwDiceAndSave(): ApiResult<Int>

    /**
     * Sends no value, so the client passes no flag state with this call.
     */
    @PUT("/switchAutoPlaySentenceFlag.do")
    suspend fun switchAutoPlaySentenceFlag(): ApiResult<*>

    /**
     * A bare result, not wrapped in ApiResult.
     */
    @GET("/getGameHallData.do")
    suspend fun getGameHallData(): GetGameHallDataResult

    /**
     * There are four form fields; payCowdung is an Int sent as its decimal text.
     */
    @FormUrlEncoded
    @POST("/saveSentence.do")
    suspend fun saveSentence(@Field("english") english: String, @Field("chinese") chinese: String, @Field("wordId") wordId: Int, @Field("payCowdung") payCowdung: Int): ApiResult<SentenceVo>

    /**
     * getUserStudySteps and getActiveUserStudySteps return the same type and differ only in path.
     */
    @GET("/getUserStudySteps.do")
    suspend fun getUserStudySteps(): ApiResult<List<UserStudyStepVo>>

    @GET("/getActiveUserStudySteps.do")
    suspend fun getActiveUserStudySteps(): ApiResult<List<UserStudyStepVo>>

    /**
     * Here @FormUrlEncoded follows @PUT, the reverse of the other methods; Kotlin attaches both the same way.
     */
    @PUT("/saveWordsPerDay.do")
    @FormUrlEncoded
    suspend fun saveWordsPerDay(@Field("wordsPerDay") wordsPerDay: Int): ApiResult<*>

    /**
     * Names the sentence by sentenceId and returns a SentenceVo in data.
     */
    @FormUrlEncoded
    @POST("/saveSentenceChinese.do")
    suspend fun saveSentenceChinese(@Field("sentenceId") sentenceId: Int, @Field("chinese") chinese: String): ApiResult<SentenceVo>

    /**
     * The whole result is nullable here, so callers must allow for no ApiResult at all.
     */
    @FormUrlEncoded
    @POST("/sendAdvice.do")
    suspend fun sendAdvice(@Field("content") content: String): ApiResult<*>?

    /**
     * The field key is id, while the parameter is named sentenceId.
     */
    @FormUrlEncoded
    @PUT("/footSentence.do")
    suspend fun footSentence(@Field("id") sentenceId: Int): ApiResult<*>

    /**
     * Same shape as footSentence: the sentence id goes under the field key id.
     */
    @FormUrlEncoded
    @PUT("/handSentence.do")
    suspend fun handSentence(@Field("id") sentenceId: Int): ApiResult<*>

    /**
     * The id goes in the query string, matching the other DELETE calls.
     */
    @DELETE("/deleteSentence.do")
    suspend fun deleteSentence(@Query("id") sentenceId: Int): ApiResult<*>

    /**
     * Unlike footSentence, the id goes through @Query rather than @Field, and there is no @FormUrlEncoded.
     */
    @PUT("/footSentenceChinese.do")
    suspend fun footSentenceChinese(@Query("id") sentenceChineseId: Int): ApiResult<Int>

    /**
     * Mirrors footSentenceChinese: the id goes in the query of a PUT, and an Int comes back in
     * data.
     */
    @PUT("/handSentenceChinese.do")
    suspend fun handSentenceChinese(@Query("id") sentenceChineseId: Int): ApiResult<Int>

    /**
     * Returns ApiResult<Void>, unlike the two calls above, which return an Int.
     */
    @DELETE("/deleteSentenceChinese.do")
    suspend fun deleteSentenceChinese(@Query("id") sentenceChineseId: Int): ApiResult<Void>
}
