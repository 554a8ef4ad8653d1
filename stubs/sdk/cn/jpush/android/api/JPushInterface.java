/*
 * Stand-in for JPush's JPushInterface. There is no push server here: the device is never
 * registered, so its registration id is empty, and an alias request is answered, through the app's
 * JPushMessageReceiver, with ERROR_NO_CONNECTION.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {

    /** The broadcast a JPushMessageReceiver of the app takes (intent-filter action in the manifest). */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_SEQUENCE = "sequence";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_ERROR_CODE = "errorCode";

    /** The request could not reach the push server: the device has no push connection. */
    public static final int ERROR_NO_CONNECTION = 6002;

    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void setAlias(Context context, int sequence, String alias) {
        context.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_SEQUENCE, sequence)
                .putExtra(EXTRA_ALIAS, alias)
                .putExtra(EXTRA_ERROR_CODE, ERROR_NO_CONNECTION));
    }
}
