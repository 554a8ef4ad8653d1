/*
 * Stand-in for the backend's wallet and "my" pages (part of Backend): recharges and VIP card orders
 * (paid only through Billing), member cash-outs to the user's own cards, bank cards added with an
 * SMS code, the card-BIN lookup the app asks at its bank_api_url (BIN table from the seed), the
 * records, messages, agreements and VIP cards (from the seed), invitees and feedback.
 * Fields are those of the app's beans BankCard, BankInfo, CashLog, RechargeLog, Vip and ZMessage.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class Wallet {
    /** A recharge or VIP order: who, how much, how paid, and where it stands. */
    static class Order {
        String userId, orderNo, payMode = "", createTime;
        double amount;
        boolean vip, cancelled, paid;
    }

    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final List<JsonObject> cards = new CopyOnWriteArrayList<>();
    private final List<JsonObject> cashLogs = new CopyOnWriteArrayList<>();
    /** Feedback as the users sent it (userId, contentFeedback, createTime). */
    private final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong();
    private final Billing billing;

    Wallet(Backend b) {
        Accounts accounts = b.accounts;
        billing = b.billing;
        billing.onPaid(id -> {
            Order o = orders.get(id);
            if (o == null) return;
            synchronized (o) {
                if (o.cancelled || o.paid) return;
                o.paid = true;
            }
            if (!o.vip) accounts.user(o.userId).addVip(o.amount);
        });

        b.routes.put("/api/user/recharge", r -> {
            double amount = amount(r.get("payPrice"));
            if (accounts.user(r.get("userId")) == null) return Backend.fail("用户不存在");
            if (amount <= 0) return Backend.fail("请填写充值金额");
            return Backend.ok("", order(r.get("userId"), amount, false));
        });
        b.routes.put("/api/user/doPay", r -> pay(r, false));
        b.routes.put("/api/vip/getRechargeResult", r -> b.billing.result(r.get("orderId")));
        b.routes.put("/api/user/cancelRecharge", r -> cancel(r, false));
        b.routes.put("/api/user/getRechargeRecord", r -> {
            JsonArray out = new JsonArray();
            orders.values().stream().filter(o -> o.paid && !o.vip && o.userId.equals(r.get("userId")))
                    .sorted((x, y) -> y.orderNo.compareTo(x.orderNo)).forEach(o -> {
                        JsonObject log = new JsonObject();
                        log.addProperty("orderNo", o.orderNo);
                        log.addProperty("totalPrice", String.valueOf(o.amount));
                        log.addProperty("payMode", o.payMode);
                        log.addProperty("createTime", o.createTime);
                        out.add(log);
                    });
            return Backend.list(out);
        });

        b.routes.put("/api/vip/getVipCard", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : b.seed.getAsJsonArray("vipCards")) {
                JsonObject card = e.getAsJsonObject().deepCopy();
                card.addProperty("img", r.base + Market.text(card, "img"));
                out.add(card);
            }
            return Backend.list(out);
        });
        b.routes.put("/api/vip/placeOrder", r -> {
            if (accounts.user(r.get("userId")) == null) return Backend.fail("用户不存在");
            for (JsonElement card : b.seed.getAsJsonArray("vipCards")) {
                JsonObject c = card.getAsJsonObject();
                if (c.get("type").getAsString().equals(r.get("type"))) {
                    if (c.get("amount").getAsDouble() != amount(r.get("orderTotal"))) return Backend.fail("会员卡价格有误");
                    return Backend.ok("", order(r.get("userId"), c.get("amount").getAsDouble(), true));
                }
            }
            return Backend.fail("未发现该会员卡");
        });
        b.routes.put("/api/vip/doPay", r -> pay(r, true));
        b.routes.put("/api/vip/getPayResult", r -> b.billing.result(r.get("orderId")));
        b.routes.put("/api/vip/cancelOrder", r -> cancel(r, true));

        b.routes.put("/api/user/sendBankCardCode", r -> {
            if (accounts.user(r.get("userId")) == null) return Backend.fail("用户不存在");
            if (!r.get("bankMobile").matches("1\\d{10}")) return Backend.fail("手机号格式不正确");
            return accounts.send(r.get("bankMobile"), "bank");
        });
        b.routes.put("/api/user/addUserBankCard", r -> {
            String user = r.get("userId"), number = r.get("cardNumber");
            if (accounts.user(user) == null) return Backend.fail("用户不存在");
            if (r.get("cardHolder").isEmpty() || number.isEmpty()) return Backend.fail("请填写持卡人和卡号");
            if (!accounts.use(r.get("bankMobile"), "bank", r.get("code"))) return Backend.fail("验证码错误");
            synchronized (cards) {
                if (userCards(user).stream().anyMatch(c -> Market.text(c, "cardNumber").equals(number)))
                    return Backend.fail("该银行卡已添加");
                JsonObject card = new JsonObject();
                for (String f : new String[]{"userId", "cardNumber", "openingBank", "cardHolder", "idNumber", "bankMobile", "bankType", "isDefault"})
                    card.addProperty(f, r.get(f));
                card.addProperty("id", String.valueOf(ids.incrementAndGet()));
                cards.add(card);
            }
            return Backend.ok("添加成功", null);
        });
        b.routes.put("/api/user/getUserBankCard", r -> Backend.list(array(userCards(r.get("userId")))));
        b.routes.put("/validateAndCacheCardInfo.json", r -> {
            String number = r.get("cardNo");
            JsonObject info = new JsonObject();
            info.addProperty("validated", false);
            info.addProperty("key", number);
            if (number.matches("\\d{16,19}")) for (JsonElement e : b.seed.getAsJsonArray("cardBins")) {
                JsonObject bin = e.getAsJsonObject();
                if (number.startsWith(bin.get("bin").getAsString())) {
                    info.addProperty("validated", true);
                    info.addProperty("bank", bin.get("bank").getAsString());
                    info.addProperty("cardType", bin.get("cardType").getAsString());
                }
            }
            return info;
        });

        b.routes.put("/api/user/withdraw", r -> {
            Accounts.User u = accounts.user(r.get("userId"));
            String account = r.get("reciprocalAccount");
            double amount = amount(r.get("totalPrice"));
            if (u == null) return Backend.fail("用户不存在");
            if (userCards(u.id).stream().noneMatch(c -> Market.text(c, "cardNumber").equals(account)))
                return Backend.fail("请选择银行卡");
            if (amount <= 0) return Backend.fail("请填写有效金额");
            if (!u.addVip(-amount)) return Backend.fail("余额不足");
            JsonObject log = new JsonObject();
            log.addProperty("userId", u.id);
            log.addProperty("totalPrice", String.valueOf(amount));
            log.addProperty("createTime", now());
            log.addProperty("reciprocalAccount", account);
            log.addProperty("remark", r.get("remark"));
            log.addProperty("status", "0");
            cashLogs.add(0, log);
            return Backend.ok("提现申请已提交", null);
        });
        b.routes.put("/api/user/getWithdrawalEecord", r -> {
            JsonArray out = new JsonArray();
            cashLogs.stream().filter(l -> Market.text(l, "userId").equals(r.get("userId"))).forEach(out::add);
            return Backend.list(out);
        });

        b.routes.put("/api/common/getInformation", r -> {
            List<JsonObject> all = new CopyOnWriteArrayList<>();
            for (JsonElement e : b.seed.getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                StringBuilder imgs = new StringBuilder();
                for (String path : Market.text(m, "imgs").split(","))
                    if (!path.isEmpty()) imgs.append(imgs.length() > 0 ? "," : "").append(r.base).append(path);
                m.addProperty("imgs", imgs.toString());
                all.add(m);
            }
            return Backend.list(Market.page(all, r, "", "title"));
        });
        b.routes.put("/api/user/getUserInviteList", r -> {
            List<String> phones = accounts.invitees(r.get("userId"));
            int index = Math.max(1, Market.parse(r.get("index"), 1)), size = Math.max(1, Market.parse(r.get("size"), 10));
            JsonArray out = new JsonArray();
            phones.stream().skip((long) (index - 1) * size).limit(size).forEach(out::add);
            return Backend.list(out);
        });
        b.routes.put("/api/common/commitFeedback", r -> {
            if (r.get("contentFeedback").isEmpty()) return Backend.fail("请留下你的意见或反馈后提交");
            JsonObject f = new JsonObject();
            f.addProperty("userId", r.get("userId"));
            f.addProperty("contentFeedback", r.get("contentFeedback"));
            f.addProperty("createTime", now());
            feedback.add(f);
            return Backend.ok("感谢您的反馈", null);
        });
        b.routes.put("/api/common/getAgreement", r -> {
            JsonElement a = b.seed.getAsJsonObject("agreements").get(r.get("type"));
            return a == null ? Backend.fail("未找到条款") : Backend.ok("", a);
        });
    }

    List<JsonObject> userCards(String userId) {
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject c : cards) if (Market.text(c, "userId").equals(userId)) out.add(c);
        return out;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }

    private String order(String userId, double amount, boolean vip) {
        Order o = new Order();
        o.userId = userId;
        o.amount = amount;
        o.vip = vip;
        o.createTime = now();
        o.orderNo = billing.newOrderId();
        orders.put(o.orderNo, o);
        return o.orderNo;
    }

    private JsonObject pay(Backend.Req r, boolean vip) {
        Order o = orders.get(r.get("orderId"));
        if (o == null || o.vip != vip) return Backend.fail("订单不存在");
        if (o.cancelled) return Backend.fail("订单已取消");
        o.payMode = r.get("payMode");
        return billing.params(o.orderNo, o.payMode, o.amount);
    }

    private JsonObject cancel(Backend.Req r, boolean vip) {
        Order o = orders.get(r.get("orderId"));
        if (o == null || o.vip != vip || !o.userId.equals(r.get("userId"))) return Backend.fail("订单不存在");
        synchronized (o) {
            if (o.paid) return Backend.fail("订单已支付");
            o.cancelled = true;
        }
        return Backend.ok("订单已取消", null);
    }

    static double amount(String value) {
        try {
            return Math.round(Double.parseDouble(value) * 100) / 100.0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
