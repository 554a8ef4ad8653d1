/*
 * Stand-in for the backend's live part (part of Backend): one live room per user, applied for and
 * checked by the operator (pending until approve(), which only test code calls), its chat room in
 * the IM stand-in, a live version set when its anchor starts pushing, the rooms live now in the
 * market's list, members joining and leaving, follows per user, gifts and gold packs from the seed,
 * gold balances, gift logs that move gold from the sender to the anchor, and gold orders that stay
 * unpaid until Billing reports them paid. Also the products an anchor sells in the room.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class Live {
    /** A live room (LiveRoom's fields) and its check: 1 pending, 0 approved. */
    static class Room {
        String userId, roomName, roomImage = "", typeId, typeName, check = "1";
        long roomId, version;
        /** Members in the chat room now: user id -> avatar. */
        final Map<String, String> members = new ConcurrentHashMap<>();
        JsonObject live;
    }

    /** A gold order: who buys which pack, and where it stands. */
    static class Order {
        String userId;
        long currency;
        double amount;
        boolean paid, cancelled;
    }

    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private final Map<String, Set<Long>> follows = new ConcurrentHashMap<>();
    private final Map<String, Long> gold = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** The gift logs as the app sent them, with their totals from the seed's prices. */
    public final List<JsonObject> giftLogs = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(100);
    private final Backend b;

    Live(Backend b) {
        this.b = b;
        b.billing.onPaid(id -> {
            Order o = orders.get(id);
            if (o == null) return;
            synchronized (o) {
                if (o.paid || o.cancelled) return;
                o.paid = true;
            }
            gold.merge(o.userId, o.currency, Long::sum);
        });
        b.routes.put("/api/live/applyLive", r -> {
            Accounts.User u = b.accounts.user(r.get("userId"));
            if (u == null) return Backend.fail("请先登录");
            if (r.get("roomName").isEmpty()) return Backend.fail("请输入直播间名称");
            Room room = rooms.computeIfAbsent(u.id, k -> {
                Room n = new Room();
                n.userId = u.id;
                n.roomId = ids.incrementAndGet();
                return n;
            });
            room.roomName = r.get("roomName");
            room.typeId = r.get("typeId");
            room.typeName = r.get("typeName");
            if (!r.get("roomImage").isEmpty()) room.roomImage = "data:image/jpeg;base64," + r.get("roomImage");
            return Backend.ok(room.check.equals("1") ? "申请已提交,请等待审核" : "修改成功", null);
        });
        b.routes.put("/api/live/getRoomCheck", r -> {
            Room room = rooms.get(r.get("userId"));
            if (room == null) return Backend.result(2, "您还没有直播间,请先申请", null);
            if (room.check.equals("1")) return Backend.result(1, "直播间正在审核中,请耐心等待", null);
            return Backend.ok("", json(room, r, true));
        });
        b.routes.put("/api/live/updateLiveVersion", r -> {
            Room room = mine(r);
            if (room == null) return Backend.fail("直播间不存在或未通过审核");
            room.version = System.currentTimeMillis();
            if (room.live == null) b.market.rooms.add(room.live = json(room, r, true));
            room.live.addProperty("version", room.version);
            return Backend.ok("", room.version);
        });
        b.routes.put("/api/live/shutLive", r -> {
            Room room = mine(r);
            if (room == null) return Backend.fail("直播间不存在");
            b.market.rooms.remove(room.live);
            room.live = null;
            return Backend.ok("直播已结束", null);
        });
        b.routes.put("/api/live/getLiveVersion", r -> {
            Room room = byId(r.get("roomId"));
            return room == null ? Backend.fail("直播间不存在") : Backend.ok("", room.version);
        });
        b.routes.put("/api/live/checkIsPlay", r -> {
            Room room = byId(r.get("roomId"));
            return room == null ? Backend.fail("直播间不存在") : Backend.ok("", json(room, r, false));
        });
        b.routes.put("/api/live/changeConcern", r -> {
            Room room = byId(r.get("roomId"));
            if (room == null) return Backend.fail("直播间不存在");
            Set<Long> mine = follows.computeIfAbsent(r.get("userId"), k -> ConcurrentHashMap.newKeySet());
            boolean follow = r.get("type").isEmpty() ? !mine.contains(room.roomId) : r.get("type").equals("1");
            if (follow) mine.add(room.roomId);
            else mine.remove(room.roomId);
            return Backend.ok(follow ? "关注成功" : "已取消关注", null);
        });
        b.routes.put("/api/live/getConcernList", r -> {
            JsonArray out = new JsonArray();
            for (long id : follows.getOrDefault(r.get("userId"), ConcurrentHashMap.newKeySet())) {
                Room room = byId(String.valueOf(id));
                if (room != null) out.add(json(room, r, false));
            }
            return Backend.list(out);
        });
        b.routes.put("/api/live/turnoverChat", r -> {
            Room room = byId(r.get("roomId"));
            if (room == null || room.live == null) return Backend.fail("直播间未开播");
            room.members.put(r.get("userId"), r.get("userIcon"));
            return Backend.ok("", null);
        });
        b.routes.put("/api/live/quitChat", r -> {
            Room room = byId(r.get("roomId"));
            if (room != null) room.members.remove(r.get("userId"));
            return Backend.ok("", null);
        });
        b.routes.put("/api/live/getLiveUserList", r -> {
            Room room = byId(r.get("roomId"));
            return room == null ? Backend.fail("直播间不存在") : Backend.ok("", room.members);
        });
        b.routes.put("/api/live/getGifts", r -> Backend.list(b.seed.get("gifts")));
        b.routes.put("/api/live/getCurrencyStandard", r -> Backend.list(b.seed.get("golds")));
        b.routes.put("/api/live/getCurrencyBalance", r -> Backend.ok("", gold.getOrDefault(r.get("userId"), 0L)));
        b.routes.put("/api/live/sendGift", r -> {
            JsonObject gift = seeded("gifts", r.get("giftId"));
            Room room = byId(r.get("roomId"));
            int num = (int) Market.parse(r.get("giftNum"));
            if (gift == null || room == null || num < 1) return Backend.fail("礼物信息有误");
            long total = (long) num * gift.get("giftPrice").getAsLong();
            String from = r.get("userId");
            synchronized (gold) {
                if (gold.getOrDefault(from, 0L) < total) return Backend.fail("金币不足,请先充值");
                gold.merge(from, -total, Long::sum);
                gold.merge(room.userId, total, Long::sum);
            }
            JsonObject log = r.body.deepCopy();
            log.addProperty("id", String.valueOf(ids.incrementAndGet()));
            log.addProperty("giftTotal", total);
            giftLogs.add(log);
            return Backend.ok("赠送成功", null);
        });
        b.routes.put("/api/live/addUserRechargeOrder", r -> {
            if (b.accounts.user(r.get("userId")) == null) return Backend.fail("请先登录");
            for (JsonElement e : b.seed.getAsJsonArray("golds")) {
                JsonObject pack = e.getAsJsonObject();
                if (!Market.text(pack, "currency").equals(r.get("currencyNum"))
                        || Market.parse(Market.text(pack, "amount")) != Market.parse(r.get("rechargeAmount"))) continue;
                Order o = new Order();
                o.userId = r.get("userId");
                o.currency = pack.get("currency").getAsLong();
                o.amount = pack.get("amount").getAsDouble();
                String id = b.billing.newOrderId();
                orders.put(id, o);
                return Backend.ok("", id);
            }
            return Backend.fail("充值项不存在");
        });
        b.routes.put("/api/live/doPay", r -> {
            Order o = orders.get(r.get("orderId"));
            if (o == null) return Backend.fail("订单不存在");
            if (o.cancelled) return Backend.fail("订单已取消");
            return b.billing.params(r.get("orderId"), r.get("payMode"), o.amount);
        });
        b.routes.put("/api/live/getPayResult", r -> b.billing.result(r.get("orderId")));
        b.routes.put("/api/live/cancelOrder", r -> {
            Order o = orders.get(r.get("orderId"));
            if (o == null || !o.userId.equals(r.get("userId"))) return Backend.fail("订单不存在");
            synchronized (o) {
                if (o.paid) return Backend.fail("订单已支付");
                o.cancelled = true;
            }
            return Backend.ok("订单已取消", null);
        });
    }

    /** Operator's review (test code only): the user's room is approved, its chat room opened with the anchor as owner. */
    public void approve(String userId) {
        Room room = rooms.get(userId);
        room.check = "0";
        b.im.createChatRoom(room.roomId, "zyc" + userId);
    }

    /** The user's gold balance. */
    public long gold(String userId) {
        return gold.getOrDefault(userId, 0L);
    }

    /** The requesting user's approved room, when the roomId is theirs. */
    private Room mine(Backend.Req r) {
        Room room = rooms.get(r.get("userId"));
        return room != null && room.check.equals("0") && String.valueOf(room.roomId).equals(r.get("roomId")) ? room : null;
    }

    private Room byId(String roomId) {
        for (Room room : rooms.values()) if (String.valueOf(room.roomId).equals(roomId) && room.check.equals("0")) return room;
        return null;
    }

    private JsonObject seeded(String list, String id) {
        for (JsonElement e : b.seed.getAsJsonArray(list)) if (Market.text(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** The room as LiveRoom: its anchor, its stream url while live or for its anchor to push to ("" else), whether the asking user follows it. */
    private JsonObject json(Room room, Backend.Req r, boolean push) {
        Accounts.User u = b.accounts.user(room.userId);
        JsonObject o = new JsonObject();
        o.addProperty("userId", room.userId);
        o.addProperty("userName", u.userName);
        o.addProperty("userAccount", u.userPhone);
        o.addProperty("userUrl", u.userIcon);
        o.addProperty("roomId", room.roomId);
        o.addProperty("roomName", room.roomName);
        o.addProperty("roomImage", room.roomImage);
        o.addProperty("typeId", room.typeId);
        o.addProperty("typeName", room.typeName);
        o.addProperty("version", room.version);
        o.addProperty("url", room.live != null || push ? r.base.replace("http://", "rtmp://") + "/live/" + room.roomId : "");
        o.addProperty("isConcern", follows.getOrDefault(r.get("userId"), ConcurrentHashMap.newKeySet()).contains(room.roomId) ? 1 : 0);
        return o;
    }
}
