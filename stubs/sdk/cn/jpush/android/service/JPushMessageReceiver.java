/*
 * Stand-in for JPush's JPushMessageReceiver: the app's receiver of push events. Without a push
 * server the events are the JPushInterface stand-in's registration, connection and answers to
 * setAlias, taken here as broadcasts and handed to onRegister, onConnected and onAliasOperatorResult;
 * no message or notification arrives.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) return;
        String event = intent.getStringExtra(JPushInterface.EXTRA_EVENT);
        if (JPushInterface.EVENT_REGISTER.equals(event))
            onRegister(context, intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
        else if (JPushInterface.EVENT_CONNECTION.equals(event))
            onConnected(context, intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTED, false));
        else onAliasOperatorResult(context, new JPushMessage(
                intent.getIntExtra(JPushInterface.EXTRA_SEQUENCE, 0),
                intent.getStringExtra(JPushInterface.EXTRA_ALIAS),
                intent.getIntExtra(JPushInterface.EXTRA_ERROR_CODE, 0)));
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
