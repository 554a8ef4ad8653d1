/*
 * Stand-in for JPush's JPushInterface. There is no push server here: when the app starts
 * (PushConnection, which the app declares as the SDK's own manifest would) the stand-in connects
 * with a registration id made from the device's ANDROID_ID, kept for the device, and tells the app's
 * JPushMessageReceiver. A device without an ANDROID_ID stays unconnected. An alias request is kept on
 * the device and answered, through the receiver, with 0, or with ERROR_NO_CONNECTION while unconnected.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

public class JPushInterface {

    /** The broadcast a JPushMessageReceiver of the app takes (intent-filter action in the manifest). */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_SEQUENCE = "sequence";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_REGISTRATION_ID = "registrationId";
    public static final String EXTRA_CONNECTED = "connected";
    public static final String EVENT_REGISTER = "register", EVENT_CONNECTION = "connection", EVENT_ALIAS = "alias";

    /** The request could not reach the push server: the device has no push connection. */
    public static final int ERROR_NO_CONNECTION = 6002;

    private static SharedPreferences device(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static String getRegistrationID(Context context) {
        return device(context).getString(EXTRA_REGISTRATION_ID, "");
    }

    /** Connects as the SDK does when the app starts: registers the device once, then reports the connection. */
    static void connect(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && getRegistrationID(context).isEmpty()) {
            device(context).edit().putString(EXTRA_REGISTRATION_ID, "1a" + androidId).apply();
            send(context, new Intent().putExtra(EXTRA_EVENT, EVENT_REGISTER)
                    .putExtra(EXTRA_REGISTRATION_ID, getRegistrationID(context)));
        }
        send(context, new Intent().putExtra(EXTRA_EVENT, EVENT_CONNECTION).putExtra(EXTRA_CONNECTED, androidId != null));
    }

    public static void setAlias(Context context, int sequence, String alias) {
        boolean connected = !getRegistrationID(context).isEmpty();
        if (connected) device(context).edit().putString(EXTRA_ALIAS, alias).apply();
        send(context, new Intent().putExtra(EXTRA_EVENT, EVENT_ALIAS)
                .putExtra(EXTRA_SEQUENCE, sequence)
                .putExtra(EXTRA_ALIAS, alias)
                .putExtra(EXTRA_ERROR_CODE, connected ? 0 : ERROR_NO_CONNECTION));
    }

    private static void send(Context context, Intent event) {
        context.sendBroadcast(event.setAction(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName()));
    }
}
