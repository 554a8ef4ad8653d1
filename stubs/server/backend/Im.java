/*
 * Stand-in for the JMessage IM service (part of Backend): the server side of the IM SDK stand-in
 * (stubs/sdk/cn/jpush/im). IM users with passwords, one logged-in client per user (a second log-in
 * pushes user_logout to the first), chat rooms with an owner, members and silenced members, and
 * each client's events, fetched by long polling. Every /im/ path is a POST of a JSON object and
 * answers {code, msg, ...}; code 0 is success.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Im {
    static final int NOT_LOGGED_IN = 871300, BAD_REQUEST = 871301, NO_USER = 801003, BAD_PASSWORD = 801004,
            USER_EXISTS = 898001, NOT_IN_ROOM = 851002, ALREADY_IN_ROOM = 851003, NO_ROOM = 851004,
            SILENCED = 847002, NOT_OWNER = 7135001, NOT_SILENCED = 7135008;

    private static class User {
        final String userName, password, nickname;

        User(String userName, String password, String nickname) {
            this.userName = userName;
            this.password = password;
            this.nickname = nickname;
        }
    }

    /** A logged-in client and the events waiting for it. */
    private static class Session {
        final String token = UUID.randomUUID().toString();
        final User user;
        final LinkedBlockingQueue<JsonObject> events = new LinkedBlockingQueue<>();

        Session(User user) {
            this.user = user;
        }
    }

    /** A chat room: its owner always hears it; members entered it; silenced: user name -> until (ms). */
    public static class Room {
        public final long id;
        public final String owner;
        public final Set<String> members = ConcurrentHashMap.newKeySet();
        public final Map<String, Long> silenced = new ConcurrentHashMap<>();

        Room(long id, String owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Session> current = new ConcurrentHashMap<>();
    public final Map<Long, Room> rooms = new ConcurrentHashMap<>();

    Im(Backend b) {
        b.routes.put("/im/register", r -> {
            String name = r.get("userName"), password = r.get("password");
            if (name.isEmpty() || password.isEmpty()) return reply(BAD_REQUEST, "user name and password required");
            return users.putIfAbsent(name, new User(name, password, r.get("nickname"))) == null
                    ? reply(0, "ok") : reply(USER_EXISTS, "user exists");
        });
        b.routes.put("/im/login", r -> {
            User u = users.get(r.get("userName"));
            if (u == null) return reply(NO_USER, "user not exist");
            if (!u.password.equals(r.get("password"))) return reply(BAD_PASSWORD, "invalid password");
            Session s = new Session(u);
            sessions.put(s.token, s);
            Session old = current.put(u.userName, s);
            if (old != null) {
                JsonObject e = new JsonObject();
                e.addProperty("kind", "user_logout");
                end(old, e);
            }
            JsonObject o = reply(0, "ok");
            o.addProperty("token", s.token);
            o.add("user", userJson(u));
            return o;
        });
        b.routes.put("/im/logout", r -> {
            Session s = live(r);
            if (s == null) return reply(NOT_LOGGED_IN, "not logged in");
            current.remove(s.user.userName, s);
            for (Room room : rooms.values()) room.members.remove(s.user.userName);
            end(s, new JsonObject());
            return reply(0, "ok");
        });
        b.routes.put("/im/poll", r -> {
            Session s = sessions.get(r.get("token"));
            if (s == null) return reply(NOT_LOGGED_IN, "not logged in");
            List<JsonObject> got = new ArrayList<>();
            JsonObject first = s.events.poll(20, TimeUnit.SECONDS);
            if (first != null) got.add(first);
            s.events.drainTo(got);
            JsonArray events = new JsonArray();
            for (JsonObject e : got) if (e.has("kind")) events.add(e);
            if (current.get(s.user.userName) != s && s.events.isEmpty()) sessions.remove(s.token);
            JsonObject o = reply(0, "ok");
            o.add("events", events);
            return o;
        });
        b.routes.put("/im/enter", r -> inRoom(r, (s, room) -> {
            if (isIn(room, s.user.userName)) return reply(ALREADY_IN_ROOM, "already in chat room");
            room.members.add(s.user.userName);
            return reply(0, "ok");
        }));
        b.routes.put("/im/leave", r -> inRoom(r, (s, room) ->
                room.members.remove(s.user.userName) ? reply(0, "ok") : reply(NOT_IN_ROOM, "not in chat room")));
        b.routes.put("/im/send", r -> inRoom(r, (s, room) -> {
            String me = s.user.userName;
            if (!isIn(room, me)) return reply(NOT_IN_ROOM, "not in chat room");
            Long until = room.silenced.get(me);
            if (until != null && until > System.currentTimeMillis()) return reply(SILENCED, "silenced in chat room");
            JsonObject e = new JsonObject();
            e.addProperty("kind", "chatroom");
            e.addProperty("roomId", room.id);
            e.add("from", userJson(s.user));
            e.add("values", r.body.getAsJsonObject("values"));
            Set<String> to = new HashSet<>(room.members);
            to.add(room.owner);
            for (String name : to) {
                Session other = current.get(name);
                if (other != null && other != s) other.events.add(e);
            }
            return reply(0, "ok");
        }));
        b.routes.put("/im/silence", r -> inRoom(r, (s, room) -> {
            if (!room.owner.equals(s.user.userName)) return reply(NOT_OWNER, "only the owner may silence");
            long until = System.currentTimeMillis() + r.body.get("duration").getAsLong();
            for (JsonElement n : r.body.getAsJsonArray("users")) {
                if (!users.containsKey(n.getAsString())) return reply(NO_USER, "user not exist");
            }
            for (JsonElement n : r.body.getAsJsonArray("users")) room.silenced.put(n.getAsString(), until);
            return reply(0, "ok");
        }));
        b.routes.put("/im/unsilence", r -> inRoom(r, (s, room) -> {
            if (!room.owner.equals(s.user.userName)) return reply(NOT_OWNER, "only the owner may silence");
            long now = System.currentTimeMillis();
            for (JsonElement n : r.body.getAsJsonArray("users")) {
                Long until = room.silenced.get(n.getAsString());
                if (until == null || until <= now) return reply(NOT_SILENCED, "user not silenced");
            }
            for (JsonElement n : r.body.getAsJsonArray("users")) room.silenced.remove(n.getAsString());
            return reply(0, "ok");
        }));
        b.routes.put("/im/command", r -> {
            Session s = live(r);
            if (s == null) return reply(NOT_LOGGED_IN, "not logged in");
            if (!users.containsKey(r.get("userName"))) return reply(NO_USER, "user not exist");
            Session to = current.get(r.get("userName"));
            if (to != null) {
                JsonObject e = new JsonObject();
                e.addProperty("kind", "command");
                e.add("from", userJson(s.user));
                e.addProperty("cmd", r.get("cmd"));
                to.events.add(e);
            }
            return reply(0, "ok");
        });
    }

    /**
     * Opens the chat room of a live room (its id is the live room's) with the anchor's IM account as
     * owner; the backend's own logic and test code call this, no client can.
     */
    public Room createChatRoom(long id, String owner) {
        return rooms.computeIfAbsent(id, k -> new Room(k, owner));
    }

    private interface RoomCall {
        JsonObject run(Session s, Room room);
    }

    /** The request's session while it is its user's current one, else null. */
    private Session live(Backend.Req r) {
        Session s = sessions.get(r.get("token"));
        return s != null && current.get(s.user.userName) == s ? s : null;
    }

    private JsonObject inRoom(Backend.Req r, RoomCall call) {
        Session s = live(r);
        if (s == null) return reply(NOT_LOGGED_IN, "not logged in");
        Room room;
        try {
            room = rooms.get(Long.parseLong(r.get("roomId")));
        } catch (NumberFormatException e) {
            room = null;
        }
        if (room == null) return reply(NO_ROOM, "chat room not exist");
        synchronized (room) {
            return call.run(s, room);
        }
    }

    private static boolean isIn(Room room, String name) {
        return room.owner.equals(name) || room.members.contains(name);
    }

    /** The session is over: its last event (a kind-less one only wakes a waiting poll) goes out. */
    private void end(Session s, JsonObject last) {
        if (!last.has("kind")) sessions.remove(s.token);
        s.events.add(last);
    }

    private static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userName", u.userName);
        o.addProperty("nickname", u.nickname);
        return o;
    }

    private static JsonObject reply(int code, String msg) {
        return Backend.result(code, msg, null);
    }
}
