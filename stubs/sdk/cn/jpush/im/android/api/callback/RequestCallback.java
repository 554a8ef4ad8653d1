/* Stand-in for the JMessage IM SDK: the callback of a request that answers a code, a message and a result. */
package cn.jpush.im.android.api.callback;

public abstract class RequestCallback<T> {
    public abstract void gotResult(int responseCode, String responseMessage, T result);
}
