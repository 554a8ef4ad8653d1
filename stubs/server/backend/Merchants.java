/*
 * Stand-in for the backend's merchant side (part of Backend): applications with an SMS code, the
 * operator's review and the entry fee, the merchant's profile, dashboard and statistics from its
 * orders, shipping and refunds, the shop balance and its cash-outs.
 * Gates: an application stays pending until the operator approves it, and the fee stays unpaid
 * until Billing reports its order paid; only test code does either (approve(userId), then
 * billing.paid(feeOrder)). Money: a paid order credits each merchant's share to its owner's shop
 * balance; an agreed refund takes it back to the buyer's (member) balance.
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

public class Merchants {
    /** An application: the merchant's fields (as selectMerechantById answers them) and where it stands. */
    private static class Application {
        final JsonObject info = new JsonObject();
        String feeOrder;
        boolean paid;
    }

    private static final String[] FIELDS = {"name", "merchantName", "locationMessage", "merchantAddress", "idCard",
            "merchantPhone", "merchantImg", "businessLicense", "businessScope"};
    private static final String[] MESSAGES = {"请填写法人姓名", "请填写商户名称", "选择地区信息", "请填写详细地址", "请填写身份证号码",
            "请填写手机号码", "请上传门店照片", "请上传营业执照", "请填写经营范围"};
    /** By user id, one application each. */
    private final Map<String, Application> apps = new ConcurrentHashMap<>();
    /** Per merchant id: its cash-outs (CashLog), newest first. */
    private final Map<String, List<JsonObject>> cashLogs = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private final Backend b;

    Merchants(Backend b) {
        this.b = b;
        b.routes.put("/api/merchant/getApplyCode", r -> {
            if (!r.get("phone").matches("1\\d{10}")) return Backend.fail("手机号格式不正确");
            return b.accounts.send(r.get("phone"), "merchant");
        });
        b.routes.put("/api/merchant/applyMerchant", r -> {
            if (b.accounts.user(r.get("userId")) == null) return Backend.fail("请先登录");
            if (apps.containsKey(r.get("userId"))) return Backend.fail("已提交过入驻申请");
            for (int i = 0; i < FIELDS.length; i++) if (r.get(FIELDS[i]).isEmpty()) return Backend.fail(MESSAGES[i]);
            if (!b.accounts.use(r.get("merchantPhone"), "merchant", r.get("code"))) return Backend.fail("验证码错误");
            Application a = new Application();
            fill(a.info, r);
            a.info.addProperty("id", "mc" + ids.incrementAndGet());
            a.info.addProperty("userId", r.get("userId"));
            if (apps.putIfAbsent(r.get("userId"), a) != null) return Backend.fail("已提交过入驻申请");
            return Backend.ok("申请已提交,请等待审核", Market.text(a.info, "id"));
        });
        b.routes.put("/api/merchant/isMerchant", r -> {
            Application a = apps.get(r.get("userId"));
            JsonObject data = new JsonObject();
            data.addProperty("money", b.seed.get("merchantFee").getAsString());
            if (a == null) return Backend.result(2, "您还不是商家,请先申请入驻", data);
            if (a.feeOrder == null) return Backend.result(1, "入驻申请审核中,请耐心等待", null);
            data.addProperty("hasPay", a.paid ? "1" : "0");
            data.addProperty("merchantId", Market.text(a.info, "id"));
            return Backend.ok("", data);
        });
        b.routes.put("/api/merchant/selectMerechantById", r -> {
            Application a = own(r);
            return a == null ? Backend.fail("商家不存在") : Backend.ok("", a.info);
        });
        b.routes.put("/api/merchant/saveMerchantInfo", r -> {
            Application a = apps.get(r.get("userId"));
            if (a == null || !a.paid || !Market.text(a.info, "id").equals(r.get("id"))) return Backend.fail("商家不存在");
            for (int i = 0; i < FIELDS.length; i++) if (r.get(FIELDS[i]).isEmpty()) return Backend.fail(MESSAGES[i]);
            fill(a.info, r);
            return Backend.ok("保存成功", null);
        });
        b.routes.put("/api/order/getMerchantInfo", r -> {
            Application a = own(r);
            if (a == null) return Backend.fail("商家不存在");
            String id = Market.text(a.info, "id"), today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            int todaySum = 0, orderSum = 0;
            double income = 0;
            for (JsonObject o : b.shop.orders) {
                if (!Shop.hasMerchant(o, id)) continue;
                orderSum++;
                if (Market.text(o, "createTime").startsWith(today)) todaySum++;
                if (paid(o)) income += share(o, id);
            }
            JsonObject data = new JsonObject();
            data.addProperty("merchantName", Market.text(a.info, "merchantName"));
            data.addProperty("todaySum", String.valueOf(todaySum));
            data.addProperty("orderSum", String.valueOf(orderSum));
            data.addProperty("paySum", String.valueOf(round(income)));
            data.addProperty("generalIncome", String.valueOf(round(income)));
            return Backend.ok("", data);
        });
        b.routes.put("/api/order/getMerchantStatistics", r -> {
            Application a = own(r);
            if (a == null) return Backend.fail("商家不存在");
            String from = r.get("startTime"), to = r.get("endTime"), id = Market.text(a.info, "id");
            if (from.compareTo(to) > 0) return Backend.fail("开始月份不能晚于结束月份");
            int orders = 0, paidOrders = 0, items = 0;
            double amount = 0;
            for (JsonObject o : b.shop.orders) {
                String month = Market.text(o, "createTime").replaceAll("^(\\d{4}-\\d{2}).*", "$1");
                if (!Shop.hasMerchant(o, id) || month.compareTo(from) < 0 || month.compareTo(to) > 0) continue;
                orders++;
                if (!paid(o)) continue;
                paidOrders++;
                amount += share(o, id);
                for (JsonElement e : o.getAsJsonArray("itemList"))
                    if (Market.text(e.getAsJsonObject(), "merchantId").equals(id)) items += e.getAsJsonObject().get("num").getAsInt();
            }
            JsonObject data = new JsonObject();
            data.addProperty("orderSum", String.valueOf(orders));
            data.addProperty("recordSum", String.valueOf(paidOrders));
            data.addProperty("paySum", String.valueOf(round(amount)));
            data.addProperty("orderNum", String.valueOf(items));
            return Backend.ok("", data);
        });
        b.routes.put("/api/order/shipments", r -> {
            JsonObject o = order(r);
            if (o == null) return Backend.fail("订单不存在");
            synchronized (o) {
                if (!Market.text(o, "orderStatus").equals("1")) return Backend.fail("只有已付款的订单可以发货");
                o.addProperty("orderStatus", "2");
            }
            return Backend.ok("已发货", null);
        });
        b.routes.put("/api/order/modifyRefund", r -> {
            JsonObject o = order(r);
            boolean agree = r.get("status").equals("1");
            if (o == null) return Backend.fail("订单不存在");
            if (!agree && !r.get("status").equals("0")) return Backend.fail("请选择同意或拒绝");
            synchronized (o) {
                if (!Market.text(o, "orderStatus").equals("5")) return Backend.fail("只有申请退款中的订单可以处理");
                if (agree) {
                    for (String id : merchantIds(o)) {
                        Application a = byMerchant(id);
                        if (a != null && !b.accounts.user(Market.text(a.info, "userId")).addShop(-share(o, id)))
                            return Backend.fail("店铺余额不足,无法退款");
                    }
                    b.accounts.user(Market.text(o, "userId")).addVip(o.get("totalPrice").getAsDouble());
                }
                o.addProperty("orderStatus", agree ? "6" : "7");
            }
            return Backend.ok(agree ? "已同意退款" : "已拒绝退款", null);
        });
        b.routes.put("/api/merchant/withdraw", r -> {
            Application a = own(r);
            Accounts.User u = b.accounts.user(r.get("userId"));
            double amount = Wallet.amount(r.get("recordPrice"));
            if (a == null) return Backend.fail("商家不存在");
            if (b.wallet.userCards(u.id).stream().noneMatch(c -> Market.text(c, "cardNumber").equals(r.get("accountPayee"))))
                return Backend.fail("请选择银行卡");
            if (amount <= 0) return Backend.fail("请填写有效金额");
            if (!u.addShop(-amount)) return Backend.fail("余额不足");
            JsonObject log = new JsonObject();
            log.addProperty("totalPrice", String.valueOf(amount));
            log.addProperty("createTime", Wallet.now());
            log.addProperty("reciprocalAccount", r.get("accountPayee"));
            log.addProperty("remark", r.get("remark"));
            log.addProperty("status", "0");
            cashLogs.computeIfAbsent(r.get("merchantId"), k -> new CopyOnWriteArrayList<>()).add(0, log);
            return Backend.ok("提现申请已提交", null);
        });
        b.routes.put("/api/merchant/getMerchantWithdrawalRecord", r -> {
            Application a = own(r);
            JsonArray out = new JsonArray();
            if (a != null) cashLogs.getOrDefault(r.get("merchantId"), java.util.Collections.emptyList()).forEach(out::add);
            return Backend.list(out);
        });
        b.billing.onPaid(id -> {
            for (Application a : apps.values()) {
                if (!id.equals(a.feeOrder) || a.paid) continue;
                a.paid = true;
                b.market.merchants.add(a.info);
            }
            JsonObject o = Market.find(b.shop.orders, id);
            if (o != null && Market.text(o, "orderStatus").equals("1")) for (String m : merchantIds(o)) {
                Application a = byMerchant(m);
                if (a != null) b.accounts.user(Market.text(a.info, "userId")).addShop(share(o, m));
            }
        });
    }

    /** Test hook: the operator approves the user's application; answers the order id of its entry fee. */
    public String approve(String userId) {
        Application a = apps.get(userId);
        if (a.feeOrder == null) a.feeOrder = b.billing.newOrderId();
        return a.feeOrder;
    }

    /** The user's merchant (Shop fields) once approved and its fee paid, else null. */
    JsonObject paid(String userId) {
        Application a = apps.get(userId);
        return a != null && a.paid ? a.info : null;
    }

    /** The asking user's approved and paid merchant, when it is the one the request names. */
    private Application own(Backend.Req r) {
        Application a = apps.get(r.get("userId"));
        return a != null && a.paid && Market.text(a.info, "id").equals(r.get("merchantId")) ? a : null;
    }

    private Application byMerchant(String merchantId) {
        for (Application a : apps.values()) if (Market.text(a.info, "id").equals(merchantId)) return a;
        return null;
    }

    /** The order, when it holds items of the asking user's merchant. */
    private JsonObject order(Backend.Req r) {
        JsonObject o = Market.find(b.shop.orders, r.get("orderId"));
        JsonObject m = paid(r.get("userId"));
        return o != null && m != null && Shop.hasMerchant(o, Market.text(m, "id")) ? o : null;
    }

    private void fill(JsonObject info, Backend.Req r) throws java.io.IOException {
        for (String f : FIELDS)
            info.addProperty(f, f.equals("merchantImg") || f.equals("businessLicense") ? b.image(r, r.get(f)) : r.get(f));
    }

    /** Paid and not refunded or cancelled. */
    private static boolean paid(JsonObject o) {
        return !java.util.Arrays.asList("0", "6", "8").contains(Market.text(o, "orderStatus"));
    }

    private static java.util.Set<String> merchantIds(JsonObject o) {
        java.util.Set<String> out = new java.util.LinkedHashSet<>();
        for (JsonElement e : o.getAsJsonArray("itemList")) out.add(Market.text(e.getAsJsonObject(), "merchantId"));
        return out;
    }

    /** What the order pays this merchant: its items and their freight. */
    private static double share(JsonObject o, String merchantId) {
        double sum = 0;
        for (JsonElement e : o.getAsJsonArray("itemList")) {
            JsonObject d = e.getAsJsonObject();
            if (Market.text(d, "merchantId").equals(merchantId))
                sum += d.get("num").getAsInt() * d.get("standardPrice").getAsDouble() + d.get("expressFee").getAsDouble();
        }
        return round(sum);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
