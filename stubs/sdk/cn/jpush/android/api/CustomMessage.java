/*
 * Stand-in for JPush's CustomMessage: a message sent by the push server to the app, with its extra
 * data (JSON text). There is no push server here, so none arrives.
 */
package cn.jpush.android.api;

public class CustomMessage {

    public String extra;
}
