/*
 * Stand-in for the JMessage IM SDK: chat rooms, kept by the backend stand-in (/im/ paths). A room is
 * opened by the backend for a live room; entering makes this client hear it, the owner may silence
 * members for a while. Callbacks run on the main thread.
 */
package cn.jpush.im.android.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collection;

import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class ChatRoomManager {
    /** Answers 0 with the room's conversation, 851003 (with it too) when already in the room. */
    public static void enterChatRoom(long roomId, RequestCallback<Conversation> callback) {
        JMessageClient.call("im/enter", room(roomId), (code, msg, answer) -> {
            Conversation c = code == 0 || code == 851003 ? Conversation.createChatRoomConversation(roomId) : null;
            JMessageClient.onMain(() -> callback.gotResult(code, msg, c));
        });
    }

    public static void leaveChatRoom(long roomId, BasicCallback callback) {
        JMessageClient.call("im/leave", room(roomId), JMessageClient.basic(callback));
    }

    /** Silences the users in the room for duration ms: their messages to it are refused. */
    public static void addChatRoomSilence(long roomId, Collection<UserInfo> users, long duration,
                                          BasicCallback callback) {
        JsonObject o = users(roomId, users);
        o.addProperty("duration", duration);
        JMessageClient.call("im/silence", o, JMessageClient.basic(callback));
    }

    public static void delChatRoomSilence(long roomId, Collection<UserInfo> users, BasicCallback callback) {
        JMessageClient.call("im/unsilence", users(roomId, users), JMessageClient.basic(callback));
    }

    private static JsonObject room(long roomId) {
        JsonObject o = new JsonObject();
        o.addProperty("roomId", roomId);
        return o;
    }

    private static JsonObject users(long roomId, Collection<UserInfo> users) {
        JsonObject o = room(roomId);
        JsonArray names = new JsonArray();
        for (UserInfo u : users) names.add(u.getUserName());
        o.add("users", names);
        return o;
    }
}
