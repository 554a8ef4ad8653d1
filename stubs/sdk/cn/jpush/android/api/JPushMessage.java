/*
 * Stand-in for JPush's JPushMessage: the answer to an alias request, with the request's sequence
 * number and an error code (0 for success).
 */
package cn.jpush.android.api;

public class JPushMessage {

    private final int mSequence;
    private final String mAlias;
    private final int mErrorCode;

    public JPushMessage(int sequence, String alias, int errorCode) {
        mSequence = sequence;
        mAlias = alias;
        mErrorCode = errorCode;
    }

    public int getSequence() {
        return mSequence;
    }

    public String getAlias() {
        return mAlias;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
