/*
 * Robolectric tests of the Api from ApiRegistry.getApi2 against the test server. setUp resets the
 * server before each test. The tests cover login by user name, email and guest, and show that the
 * session cookie then names the user. They also show that cached answers serve while offline and
 * uncached ones fail with ApiException. Finally, a Retrofit client built here with
 * NullOnEmptyConverterFactory turns an empty body into null.
 */
package app.net.api

import android.net.ConnectivityManager
import app.net.exception.ApiException
import beidanci.api.model.ClientType
import beidanci.api.model.LoginType
import beidanci.api.model.SentenceVo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import testsupport.ApiTestServer

/**
 * ApiRegistry's Api against the API server stand-in: login and the session cookie, and the
 * NullOnEmptyConverterFactory.
 */
@RunWith(RobolectricTestRunner::class)
class ApiRegistryTest {
    /**
     * Fetched on each use rather than held, so every call goes through whatever ApiRegistry
     * currently provides.
     */
    private val api get() = ApiRegistry.getApi2()

    @Before
    fun setUp() {
        ApiTestServer.reset()
    }

    /**
     * Passes account in both account positions, so one helper serves both the UserName and Email
     * login types.
     */
    private suspend fun login(type: LoginType, account: String, password: String) =
        api.login(type, account, account, password, ClientType.Android, "test-device")

    @Test
    fun loginByNameEmailOrGuestThenTheSessionCookieNamesTheUser() = runBlocking {
        val wrong = login(LoginType.UserName, "tom", "wrong")
        assertFalse(wrong.isSuccess)
        assertEquals("密码错误", wrong.msg)
        // A failed login leaves no session, so asking for the user fails with HTTP 401.
        assertEquals(401, (runCatching { api.getLoggedInUser() }.exceptionOrNull() as HttpException).code())

        assertTrue(login(LoginType.UserName, "tom", "tom123").isSuccess)
        val tom = api.getLoggedInUser()
        assertTrue(tom.isSuccess)
        assertEquals(2, tom.data.id)
        assertEquals("汤姆", tom.data.displayNickName)

        assertTrue(login(LoginType.Email, "jerry@example.test", "jerry123").isSuccess)
        assertEquals("jerry", api.getLoggedInUser().data.userName)

        // The guest account logs in with an empty password.
        assertTrue(login(LoginType.UserName, "guest", "").isSuccess)
        assertEquals("guest", api.getLoggedInUser().data.userName)
    }

    @Test
    fun offlineAnswersComeFromTheCacheOrFailWithApiException() = runBlocking {
        assertTrue(login(LoginType.UserName, "tom", "tom123").isSuccess)
        assertEquals("tom", api.getLoggedInUser().data.userName)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // A null active network makes the app see itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)

        // The user answer is served from the cache, while day statuses were never fetched and fail
        // with the network message.
        assertEquals("tom", api.getLoggedInUser().data.userName)
        val offline = runCatching { api.getDayStatuses(30) }.exceptionOrNull()
        assertTrue(offline is ApiException)
        assertEquals("网络不可用，请检查网络连接", offline!!.message)
    }

    /** Retrofit 2.9 rejects a null result of a suspend fun, so the converter is shown on a Call. */
    private interface SentenceCall {
        @GET("/getSentence.do")
        fun getSentence(@Query("sentenceId") sentenceId: Int): Call<SentenceVo>
    }

    @Test
    fun anEmptyBodyArrivesAsNull() {
        // Retrofit asks converter factories in the order added, so NullOnEmptyConverterFactory
        // sees each body before Gson does.
        val calls = Retrofit.Builder().baseUrl(ApiTestServer.start())
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(SentenceCall::class.java)
        assertEquals("I eat an apple every day.", calls.getSentence(101).execute().body()!!.english)
        // No sentence has this id; the server answers successfully with an empty body, which
        // arrives as null.
        val empty = calls.getSentence(99999).execute()
        assertTrue(empty.isSuccessful)
        assertNull(empty.body())
    }
}
