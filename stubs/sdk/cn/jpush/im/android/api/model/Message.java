/* Stand-in for the JMessage IM SDK: a chat-room message, sent by JMessageClient.sendMessage or received. */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.api.BasicCallback;

public class Message {
    private final long roomId;
    private final UserInfo fromUser;
    private final MessageContent content;
    private BasicCallback onSendComplete;

    public Message(long roomId, UserInfo fromUser, MessageContent content) {
        this.roomId = roomId;
        this.fromUser = fromUser;
        this.content = content;
    }

    /** The chat room's id. */
    public String getTargetID() {
        return String.valueOf(roomId);
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        onSendComplete = callback;
    }

    public BasicCallback getOnSendCompleteCallback() {
        return onSendComplete;
    }
}
