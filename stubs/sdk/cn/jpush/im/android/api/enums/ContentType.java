/* Stand-in for the JMessage IM SDK: the kinds of message content (the app sends custom messages only). */
package cn.jpush.im.android.api.enums;

public enum ContentType {
    custom
}
