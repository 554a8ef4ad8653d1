/* Stand-in for the JMessage IM SDK: this client's local conversation with a chat room. */
package cn.jpush.im.android.api.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;

public class Conversation {
    private static final Map<Long, Conversation> chatRooms = new ConcurrentHashMap<>();
    private final long roomId;

    private Conversation(long roomId) {
        this.roomId = roomId;
    }

    public static Conversation createChatRoomConversation(long roomId) {
        return chatRooms.computeIfAbsent(roomId, Conversation::new);
    }

    /** The stand-in's own: the local conversation with the room, or null; remove drops it. */
    public static Conversation chatRoom(long roomId, boolean remove) {
        return remove ? chatRooms.remove(roomId) : chatRooms.get(roomId);
    }

    /** A message from the logged-in user to the room; JMessageClient.sendMessage sends it. */
    public Message createSendCustomMessage(Map<String, String> values) {
        return new Message(roomId, JMessageClient.getMyInfo(), new CustomContent(values));
    }
}
