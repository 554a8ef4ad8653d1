/*
 * Turns each item or error from a reactive stream into onSuccess or onFail calls for subclasses.
 * Errors become a NetError with a user-facing message and go first to XClient's common provider,
 * and onFail runs only if that provider declines. Null items also become failures.
 */
package android.majiaqi.lib.network.client

import android.majiaqi.lib.tools.other.ToastHelper

import com.google.gson.JsonParseException

import io.reactivex.subscribers.ResourceSubscriber

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.HttpException

abstract class XSubscriber<T> : ResourceSubscriber<T>(){

    override fun onError(e: Throwable?) {
        if (e == null) return

        // A NetError passes through unchanged, and timeouts and refused connections share one
        // message. HTTP codes other than 404, 500 and 501 put the code in the text, so 403 gives a
        // message ending in 403.
        val error: NetError = when(e) {
            is NetError -> e
            is SocketTimeoutException -> NetError("网络中断，请检查您的网络状态")
            is ConnectException -> NetError("网络中断，请检查您的网络状态")

            is UnknownHostException -> NetError("请检查您的网络状态")
            is JsonParseException -> NetError("数据解析失败")

            is HttpException ->
                when (e.code()) {
                    404 -> NetError("API 404")
                    500 -> NetError("API 500")
                    501 -> NetError("API 501")
                    else -> NetError("网络异常 ${e.code()}")
                }

            else -> NetError(e.message ?: "")
        }

        // If commonProvider is null, the safe call yields null rather than true, so the error
        // falls through to onFail.
        if(useCommonErrorHandler() && XClient.commonProvider?.handleError(error) == true) {

            // 公共的网络异常处理，返回 true 则公共处理了不传递给业务层处理，为 false 调用子类的错误回调
            return
        }

        onFail(error)
    }

    override fun onNext(t: T) {
        if (t  == null) onFail(NetError("服务未返回数据"))
        else onSuccess(t)
    }

    protected abstract fun onSuccess(data: T)
    /**
     * By default a failure only shows the message as a toast.
     */
    open fun onFail(error: NetError) {
        ToastHelper.DEFAULT.show(error.message)
    }
    override fun onComplete() {}

    protected fun useCommonErrorHandler() = true

}
