/*
 * Checks how XSubscriber turns a failed Flowable into the message passed to onFail. The cases
 * cover a timeout, an unknown host, a JSON parse error, HTTP statuses and a NetError passed
 * through unchanged. It also checks that an XClient.commonProvider whose handleError returns true
 * stops onFail from being called.
 */
package android.majiaqi.lib.network.client

import com.google.gson.JsonParseException
import io.reactivex.Flowable
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class XSubscriberTest {

    /**
     * Flowable.error signals on subscribe in the calling thread, so message is filled in before
     * the return. A null result means onFail was never called.
     */
    private fun failureOf(e: Throwable): String? {
        var message: String? = null
        Flowable.error<String>(e).subscribe(object : XSubscriber<String>() {
            override fun onSuccess(data: String) {}
            override fun onFail(error: NetError) {
                message = error.message
            }
        })
        return message
    }

    /**
     * A Retrofit HttpException carrying the given status code and an empty body.
     */
    private fun http(code: Int) = HttpException(Response.error<String>(code, ResponseBody.create(null, "")))

    @After
    fun noProvider() {
        // commonProvider is shared static state; resetting it after each test keeps one test's
        // provider out of the next.
        XClient.commonProvider = null
    }

    @Test
    fun errorsBecomeMessagesForTheUser() {
        assertEquals("网络中断，请检查您的网络状态", failureOf(SocketTimeoutException()))
        assertEquals("请检查您的网络状态", failureOf(UnknownHostException()))
        assertEquals("数据解析失败", failureOf(JsonParseException("bad")))
        // 404 maps to an "API" message while 403 maps to a general network message, so the status
        // code picks the wording.
        assertEquals("API 404", failureOf(http(404)))
        assertEquals("网络异常 403", failureOf(http(403)))
        assertEquals("余额不足", failureOf(NetError("余额不足")))
    }

    @Test
    fun theCommonProviderTakesOverTheErrorsItHandles() {
        XClient.commonProvider = object : NetProvider {
            override fun handleError(error: NetError) = error.message == "API 500"
        }
        // The provider claims only "API 500". A 500 never reaches onFail and gives null, while 501
        // still arrives with its message.
        assertNull(failureOf(http(500)))
        assertEquals("API 501", failureOf(http(501)))
    }
}
