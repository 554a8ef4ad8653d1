/*
 * Stand-in for the backend's shop (part of Backend): a cart per user, delivery addresses with one
 * default, orders built from the cart or a product at the prices and freight of their specs, order
 * states moving only by the rules (0 unpaid, 1 paid, 2 shipped, 3 received, 4 reviewed, 5 refund
 * asked, 8 cancelled), reviews, and the order payments through Billing.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class Shop {
    /** Per user: cart items (CartShop.Cart) and addresses (Address). */
    private final Map<String, List<JsonObject>> carts = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> addresses = new ConcurrentHashMap<>();
    /** All orders (Order with its itemList of Order.Detail), oldest first. */
    public final List<JsonObject> orders = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong();
    private final Market market;

    Shop(Backend b) {
        market = b.market;
        b.routes.put("/api/user/getUserCartList", r -> {
            Map<String, JsonObject> shops = new LinkedHashMap<>();
            for (JsonObject c : mine(carts, r)) {
                JsonObject shop = shops.computeIfAbsent(Market.text(c, "merchantId"), id -> {
                    JsonObject s = new JsonObject();
                    s.addProperty("shopId", id);
                    s.addProperty("shopName", Market.text(c, "merchantName"));
                    s.add("carts", new JsonArray());
                    return s;
                });
                shop.getAsJsonArray("carts").add(c);
            }
            return Backend.list(new ArrayList<>(shops.values()));
        });
        b.routes.put("/api/user/addUserCart", r -> {
            int num = (int) Market.parse(r.get("num"));
            if (num < 1) return Backend.fail("请选择购买数量");
            JsonObject product = Market.find(market.products, r.get("productId"));
            JsonObject spec = spec(product, r.get("productStandardId"));
            if (spec == null) return Backend.fail("请选择规格");
            List<JsonObject> cart = mine(carts, r);
            for (JsonObject c : cart) {
                if (Market.text(c, "standardId").equals(Market.text(spec, "id"))) {
                    c.addProperty("productNum", c.get("productNum").getAsInt() + num);
                    return Backend.ok("添加成功", null);
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(ids.incrementAndGet()));
            c.addProperty("merchantId", Market.text(product, "merchantId"));
            c.addProperty("merchantName", Market.text(product, "merchantName"));
            c.addProperty("productId", Market.text(product, "id"));
            c.addProperty("productName", Market.text(product, "title"));
            c.addProperty("productImg", Market.text(product, "mainImg"));
            c.addProperty("standardId", Market.text(spec, "id"));
            c.addProperty("standardName", Market.text(spec, "standardValue1"));
            c.addProperty("productPrice", Market.parse(Market.text(spec, "standardPrice")));
            c.addProperty("expressFee", Market.parse(Market.text(spec, "expressFee")));
            c.addProperty("productNum", num);
            cart.add(c);
            return Backend.ok("添加成功", null);
        });
        b.routes.put("/api/user/changeCartNum", r -> {
            JsonObject c = Market.find(mine(carts, r), r.get("id"));
            int num = (int) Market.parse(r.get("num"));
            if (c == null) return Backend.fail("购物车中没有该商品");
            if (num < 1) return Backend.fail("数量不能小于1");
            c.addProperty("productNum", num);
            return Backend.ok("", null);
        });
        b.routes.put("/api/user/deleteCartsByIds", r -> {
            List<String> gone = Arrays.asList(r.get("ids").split(","));
            mine(carts, r).removeIf(c -> gone.contains(Market.text(c, "id")));
            return Backend.ok("删除成功", null);
        });

        b.routes.put("/api/user/getUserAddressList", r -> Backend.list(mine(addresses, r)));
        b.routes.put("/api/user/getUserDefaultAddress", r -> {
            for (JsonObject a : mine(addresses, r)) if (Market.text(a, "isDefault").equals("1")) return Backend.ok("", a);
            return Backend.ok("", null);
        });
        b.routes.put("/api/user/changeUserAddress", r -> {
            List<JsonObject> list = mine(addresses, r);
            for (String field : new String[]{"contactName", "contactPhone", "contactSite", "contactAddress"})
                if (r.get(field).isEmpty()) return Backend.fail("请填写完整的地址信息");
            JsonObject a = r.get("id").isEmpty() ? new JsonObject() : Market.find(list, r.get("id"));
            if (a == null) return Backend.fail("地址不存在");
            if (r.get("isDefault").equals("1")) for (JsonObject other : list) other.addProperty("isDefault", 0);
            if (!a.has("id")) {
                a.addProperty("id", String.valueOf(ids.incrementAndGet()));
                a.addProperty("userId", r.get("userId"));
                list.add(a);
            }
            for (String field : new String[]{"contactName", "contactPhone", "contactSite", "contactAddress"})
                a.addProperty(field, r.get(field));
            a.addProperty("contactSex", (int) Market.parse(r.get("contactSex")));
            a.addProperty("isDefault", r.get("isDefault").equals("1") ? 1 : 0);
            return Backend.ok("保存成功", null);
        });
        b.routes.put("/api/user/deleteUserAddress", r -> {
            List<String> gone = Arrays.asList(r.get("ids").split(","));
            mine(addresses, r).removeIf(a -> gone.contains(Market.text(a, "id")));
            return Backend.ok("删除成功", null);
        });

        b.routes.put("/api/order/placeOrder", r -> {
            JsonObject address = Market.find(mine(addresses, r), r.get("addressId"));
            if (address == null) return Backend.fail("请选择地址");
            JsonElement items = r.body.get("itemList");
            if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) return Backend.fail("请选择商品");
            JsonObject order = new JsonObject();
            JsonArray details = new JsonArray();
            double price = 0, freight = 0;
            List<String> cartIds = new ArrayList<>();
            for (JsonElement e : items.getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                JsonObject product = Market.find(market.products, Market.text(item, "productId"));
                JsonObject spec = spec(product, Market.text(item, "standardId"));
                int num = item.has("num") ? item.get("num").getAsInt() : 0;
                if (spec == null || num < 1) return Backend.fail("商品信息有误");
                JsonObject d = new JsonObject();
                d.addProperty("id", String.valueOf(ids.incrementAndGet()));
                d.addProperty("productId", Market.text(product, "id"));
                d.addProperty("productName", Market.text(product, "title"));
                d.addProperty("productImg", Market.text(product, "mainImg"));
                d.addProperty("standardId", Market.text(spec, "id"));
                d.addProperty("standardValue", Market.text(spec, "standardValue1"));
                d.addProperty("standardPrice", Market.parse(Market.text(spec, "standardPrice")));
                d.addProperty("merchantId", Market.text(product, "merchantId"));
                d.addProperty("merchantName", Market.text(product, "merchantName"));
                d.addProperty("expressFee", Market.parse(Market.text(spec, "expressFee")));
                d.addProperty("num", num);
                details.add(d);
                price += num * Market.parse(Market.text(spec, "standardPrice"));
                freight += Market.parse(Market.text(spec, "expressFee"));
                cartIds.add(Market.text(item, "cartId"));
            }
            String id = b.billing.newOrderId();
            order.addProperty("id", id);
            order.addProperty("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
            order.addProperty("orderStatus", "0");
            order.addProperty("createTime", Wallet.now());
            order.addProperty("userId", r.get("userId"));
            order.addProperty("addressId", Market.text(address, "id"));
            order.addProperty("receivingName", Market.text(address, "contactName"));
            order.addProperty("receivingPhone", Market.text(address, "contactPhone"));
            order.addProperty("receivingArea", Market.text(address, "contactSite"));
            order.addProperty("receivingAddress", Market.text(address, "contactAddress"));
            order.addProperty("orderPrice", Math.round(price * 100) / 100.0);
            order.addProperty("shippingFee", Math.round(freight * 100) / 100.0);
            order.addProperty("totalPrice", Math.round((price + freight) * 100) / 100.0);
            for (JsonElement d : details) d.getAsJsonObject().addProperty("orderId", id);
            order.add("itemList", details);
            orders.add(order);
            mine(carts, r).removeIf(c -> cartIds.contains(Market.text(c, "id")));
            return Backend.ok("下单成功", id);
        });
        b.routes.put("/api/order/getUserOrderList", r -> {
            String status = r.get("status"), merchant = r.get("merchantId");
            int index = Math.max(1, Market.parse(r.get("pageIndex"), 1)), size = Math.max(1, Market.parse(r.get("pageSize"), 10));
            JsonArray out = new JsonArray();
            int skip = (index - 1) * size;
            for (int i = orders.size() - 1; i >= 0 && out.size() < size; i--) {
                JsonObject o = orders.get(i);
                if (merchant.isEmpty() ? !Market.text(o, "userId").equals(r.get("userId")) : !hasMerchant(o, merchant)) continue;
                if (!status.isEmpty() && !status.equals("-1") && !status.equals(Market.text(o, "orderStatus"))) continue;
                if (skip-- > 0) continue;
                out.add(o);
            }
            return Backend.list(out);
        });
        b.routes.put("/api/order/getOrderDetails", r -> {
            JsonObject o = Market.find(orders, r.get("id"));
            return o == null ? Backend.fail("订单不存在") : Backend.ok("", o);
        });
        b.routes.put("/api/order/cancelOrder", r -> move(r, "0", "8", "只能取消待支付的订单"));
        b.routes.put("/api/order/refund", r -> move(r, "1", "5", "只有待发货的订单可以申请退款"));
        b.routes.put("/api/order/confirmReceipt", r -> move(r, "2", "3", "只有已发货的订单可以确认收货"));
        b.routes.put("/api/order/orderRate", r -> {
            if (r.get("commentContent").isEmpty()) return Backend.fail("请填写评价后提交");
            JsonObject o = Market.find(orders, r.get("orderId"));
            JsonObject moved = move(r, "3", "4", "只有已收货的订单可以评价");
            if (moved.get("code").getAsInt() != 0) return moved;
            Accounts.User u = b.accounts.user(r.get("userId"));
            for (JsonElement e : o.getAsJsonArray("itemList")) {
                JsonObject review = new JsonObject();
                review.addProperty("id", ids.incrementAndGet());
                review.addProperty("userId", r.get("userId"));
                review.addProperty("productId", Market.text(e.getAsJsonObject(), "productId"));
                review.addProperty("orderId", Market.text(o, "id"));
                review.addProperty("commentContent", r.get("commentContent"));
                review.addProperty("commentImg", r.get("commentImg"));
                review.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                review.addProperty("userName", u == null ? "" : u.userName);
                review.addProperty("userIcon", u == null ? "" : u.userIcon);
                market.reviews.add(review);
            }
            return Backend.ok("评价成功", null);
        });

        b.routes.put("/api/pay/doPay", r -> {
            JsonObject o = Market.find(orders, r.get("orderId"));
            if (o == null) return Backend.fail("订单不存在");
            if (!Market.text(o, "orderStatus").equals("0")) return Backend.fail("订单不是待支付状态");
            return b.billing.params(Market.text(o, "id"), r.get("payMode"), o.get("totalPrice").getAsDouble());
        });
        b.routes.put("/api/pay/getPayResult", r -> b.billing.result(r.get("orderId")));
        b.billing.onPaid(id -> {
            JsonObject o = Market.find(orders, id);
            if (o == null || !Market.text(o, "orderStatus").equals("0")) return;
            o.addProperty("orderStatus", "1");
            for (JsonElement e : o.getAsJsonArray("itemList")) {
                JsonObject p = Market.find(market.products, Market.text(e.getAsJsonObject(), "productId"));
                if (p != null) p.addProperty("salesVolume", (p.has("salesVolume") ? p.get("salesVolume").getAsInt() : 0)
                        + e.getAsJsonObject().get("num").getAsInt());
            }
        });
    }

    /** The order of this user moves from one state to the next, or the request is refused. */
    private JsonObject move(Backend.Req r, String from, String to, String refusal) {
        JsonObject o = Market.find(orders, r.get("orderId"));
        if (o == null || !Market.text(o, "userId").equals(r.get("userId"))) return Backend.fail("订单不存在");
        synchronized (o) {
            if (!Market.text(o, "orderStatus").equals(from)) return Backend.fail(refusal);
            o.addProperty("orderStatus", to);
        }
        return Backend.ok("操作成功", null);
    }

    static boolean hasMerchant(JsonObject order, String merchantId) {
        for (JsonElement e : order.getAsJsonArray("itemList"))
            if (Market.text(e.getAsJsonObject(), "merchantId").equals(merchantId)) return true;
        return false;
    }

    /** The product's spec (ProductSpec) with this id, or null. */
    static JsonObject spec(JsonObject product, String specId) {
        if (product == null || !product.has("standards")) return null;
        for (JsonElement e : product.getAsJsonArray("standards"))
            if (Market.text(e.getAsJsonObject(), "id").equals(specId)) return e.getAsJsonObject();
        return null;
    }

    private static List<JsonObject> mine(Map<String, List<JsonObject>> lists, Backend.Req r) {
        return lists.computeIfAbsent(r.get("userId"), k -> new CopyOnWriteArrayList<>());
    }
}
