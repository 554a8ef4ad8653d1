/*
 * Stand-in for the JMessage IM SDK: the client. Its traffic goes to the backend stand-in's /im/
 * paths, under the URL of the app's string resource "api_base_url" (read by name in init, as an
 * SDK reads its config). Callbacks run on the main thread. While logged in, a background thread
 * long-polls the backend for this client's events and hands each to the registered receivers'
 * public onEvent(E) (on that thread) and onEventMainThread(E) (on the main thread) methods.
 */
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    /** The backend could not be reached. */
    static final int NETWORK_ERROR = 871310;

    /** What a request does with the backend's answer, on a background thread. */
    interface Reply {
        void done(int code, String msg, JsonObject answer);
    }

    private static final CopyOnWriteArrayList<Object> receivers = new CopyOnWriteArrayList<>();
    private static final ExecutorService io = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "jmessage");
        t.setDaemon(true);
        return t;
    });
    private static volatile String baseUrl;
    private static volatile Handler main;
    private static volatile String token;
    private static volatile UserInfo myInfo;

    public static void init(Context context) {
        int id = context.getResources().getIdentifier("api_base_url", "string", context.getPackageName());
        if (id == 0) throw new IllegalStateException("string resource api_base_url is missing");
        String url = context.getString(id);
        baseUrl = url.endsWith("/") ? url : url + "/";
        main = new Handler(Looper.getMainLooper());
    }

    public static void registerEventReceiver(Object receiver) {
        receivers.addIfAbsent(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    public static void register(String userName, String password, RegisterOptionalUserInfo info,
                                BasicCallback callback) {
        JsonObject o = new JsonObject();
        o.addProperty("userName", userName);
        o.addProperty("password", password);
        o.addProperty("nickname", info == null ? null : info.getNickname());
        call("im/register", o, basic(callback));
    }

    public static void login(String userName, String password, BasicCallback callback) {
        JsonObject o = new JsonObject();
        o.addProperty("userName", userName);
        o.addProperty("password", password);
        call("im/login", o, (code, msg, answer) -> {
            if (code == 0) {
                myInfo = user(answer.getAsJsonObject("user"));
                String t = answer.get("token").getAsString();
                token = t;
                poll(t);
            }
            basic(callback).done(code, msg, answer);
        });
    }

    public static void logout() {
        String t = token;
        token = null;
        myInfo = null;
        if (t == null) return;
        JsonObject o = new JsonObject();
        o.addProperty("token", t);
        call("im/logout", o, (code, msg, answer) -> { });
    }

    /** The logged-in user, or null. */
    public static UserInfo getMyInfo() {
        return myInfo;
    }

    public static Conversation getChatRoomConversation(long roomId) {
        return Conversation.chatRoom(roomId, false);
    }

    public static boolean deleteChatRoomConversation(long roomId) {
        return Conversation.chatRoom(roomId, true) != null;
    }

    /** Sends a chat-room message to the room's other members; its send-complete callback gets the result. */
    public static void sendMessage(Message message) {
        JsonObject o = new JsonObject();
        o.addProperty("roomId", message.getTargetID());
        o.add("values", new Gson().toJsonTree(((CustomContent) message.getContent()).getAllStringValues()));
        call("im/send", o, basic(message.getOnSendCompleteCallback()));
    }

    /** Sends a command to one user's client (appKey: this app's users only). */
    public static void sendSingleTransCommand(String userName, String appKey, String cmd, BasicCallback callback) {
        JsonObject o = new JsonObject();
        o.addProperty("userName", userName);
        o.addProperty("cmd", cmd);
        // The appKey argument is never added to the request, so the command always goes to the
        // named user of the backend this client talks to; in the JMessage SDK, appKey picks the
        // app the target user belongs to, and null means the caller's own app.
        call("im/command", o, basic(callback));
    }

    /** POSTs the request (with this client's token) on a background thread and hands the answer to reply. */
    static void call(String path, JsonObject body, Reply reply) {
        if (baseUrl == null) throw new IllegalStateException("JMessageClient.init(context) was not called");
        if (!body.has("token") && token != null) body.addProperty("token", token);
        io.execute(() -> {
            JsonObject answer;
            try {
                answer = post(path, body, 10000);
            } catch (IOException e) {
                answer = new JsonObject();
                answer.addProperty("code", NETWORK_ERROR);
                answer.addProperty("msg", "network error: " + e);
            }
            reply.done(answer.get("code").getAsInt(), answer.get("msg").getAsString(), answer);
        });
    }

    /** A reply that hands code and message to the callback (if any) on the main thread. */
    static Reply basic(BasicCallback callback) {
        return (code, msg, answer) -> {
            if (callback != null) onMain(() -> callback.gotResult(code, msg));
        };
    }

    static void onMain(Runnable r) {
        main.post(r);
    }

    private static JsonObject post(String path, JsonObject body, int timeout) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(timeout);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode() + " " + path);
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** Fetches this log-in's events until it ends (log-out, log-in elsewhere, another log-in here). */
    private static void poll(String t) {
        Thread poller = new Thread(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("token", t);
            while (t.equals(token)) {
                JsonObject answer;
                try {
                    answer = post("im/poll", body, 30000);
                } catch (IOException e) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        return;
                    }
                    continue;
                }
                if (answer.get("code").getAsInt() != 0 || !t.equals(token)) return;
                List<Message> messages = new ArrayList<>();
                boolean kicked = false;
                for (JsonElement el : answer.getAsJsonArray("events")) {
                    JsonObject e = el.getAsJsonObject();
                    String kind = e.get("kind").getAsString();
                    if ("chatroom".equals(kind)) {
                        Map<String, String> values = new HashMap<>();
                        for (Map.Entry<String, JsonElement> v : e.getAsJsonObject("values").entrySet()) {
                            values.put(v.getKey(), v.getValue().getAsString());
                        }
                        messages.add(new Message(e.get("roomId").getAsLong(), user(e.getAsJsonObject("from")),
                                new CustomContent(values)));
                    } else if ("user_logout".equals(kind)) {
                        kicked = true;
                    }
                }
                if (!messages.isEmpty()) deliver(new ChatRoomMessageEvent(messages));
                if (kicked) {
                    token = null;
                    myInfo = null;
                    deliver(new LoginStateChangeEvent(LoginStateChangeEvent.Reason.user_logout));
                }
            }
        }, "jmessage-poll");
        poller.setDaemon(true);
        poller.start();
    }

    private static UserInfo user(JsonObject o) {
        JsonElement nick = o.get("nickname");
        return new UserInfo(o.get("userName").getAsString(), nick == null || nick.isJsonNull() ? null : nick.getAsString());
    }

    private static void deliver(Object event) {
        for (Object r : receivers) {
            for (Method m : r.getClass().getMethods()) {
                if (m.getParameterTypes().length != 1 || !m.getParameterTypes()[0].isInstance(event)) continue;
                if ("onEventMainThread".equals(m.getName())) onMain(() -> invoke(m, r, event));
                else if ("onEvent".equals(m.getName())) invoke(m, r, event);
            }
        }
    }

    private static void invoke(Method m, Object receiver, Object event) {
        if (!receivers.contains(receiver)) return;
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
