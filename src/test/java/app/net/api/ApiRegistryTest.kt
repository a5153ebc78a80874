package app.net.api

import beidanci.api.model.ClientType
import beidanci.api.model.LoginType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import testsupport.ApiTestServer

/**
 * ApiRegistry's Api against the API server stand-in: login and the session cookie, and the
 * NullOnEmptyConverterFactory.
 */
@RunWith(RobolectricTestRunner::class)
class ApiRegistryTest {
    private val api get() = ApiRegistry.getApi2()

    @Before
    fun setUp() {
        ApiTestServer.reset()
    }

    private suspend fun login(type: LoginType, account: String, password: String) =
        api.login(type, account, account, password, ClientType.Android, "test-device")

    @Test
    fun loginByNameEmailOrGuestThenTheSessionCookieNamesTheUser() = runBlocking {
        val wrong = login(LoginType.UserName, "tom", "wrong")
        assertFalse(wrong.isSuccess)
        assertEquals("密码错误", wrong.msg)
        assertEquals(401, (runCatching { api.getLoggedInUser() }.exceptionOrNull() as HttpException).code())

        assertTrue(login(LoginType.UserName, "tom", "tom123").isSuccess)
        val tom = api.getLoggedInUser()
        assertTrue(tom.isSuccess)
        assertEquals(2, tom.data.id)
        assertEquals("汤姆", tom.data.displayNickName)

        assertTrue(login(LoginType.Email, "jerry@nnbdc.test", "jerry123").isSuccess)
        assertEquals("jerry", api.getLoggedInUser().data.userName)

        assertTrue(login(LoginType.UserName, "guest", "").isSuccess)
        assertEquals("guest", api.getLoggedInUser().data.userName)
    }

    @Test
    fun anEmptyBodyArrivesAsNull() = runBlocking {
        assertEquals("I eat an apple every day.", api.getSentence(101)!!.english)
        assertNull(api.getSentence(99999))
    }
}
