/*
 * Stand-in for JPush's NotificationMessage: a notification shown for the push server. There is no
 * push server here, so none is shown or opened.
 */
package cn.jpush.android.api;

public class NotificationMessage {
}
