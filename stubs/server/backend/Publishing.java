/*
 * Stand-in for the backend's publishing (part of Backend): demands (求购) a user publishes, lists,
 * edits and deletes, and products (supplies) a paid-up merchant publishes with specs, stock, main
 * and detail images, lists and edits. Images come as Base64 and are saved as files the stand-in
 * serves; links it handed out before are kept. Only the publisher edits or deletes. The items join
 * the market's lists (Demand and Product beans).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

class Publishing {
    private final AtomicLong ids = new AtomicLong();

    Publishing(Backend b) {
        Market market = b.market;
        b.routes.put("/api/purchase/releaseFor", r -> demand(b, r, new JsonObject()));
        b.routes.put("/api/purchase/updatePurchase", r -> {
            JsonObject d = Market.find(market.demands, r.get("id"));
            if (d == null || !Market.text(d, "userId").equals(r.get("userId"))) return Backend.fail("求购信息不存在");
            return demand(b, r, d);
        });
        b.routes.put("/api/purchase/getMyPurchases", r -> Backend.list(Market.page(mine(market.demands, "userId", r.get("userId")), r, "", "")));
        b.routes.put("/api/purchase/deletePurchase", r -> {
            List<String> gone = Arrays.asList(r.get("ids").split(","));
            if (!market.demands.removeIf(d -> gone.contains(Market.text(d, "id")) && Market.text(d, "userId").equals(r.get("userId"))))
                return Backend.fail("求购信息不存在");
            return Backend.ok("删除成功", null);
        });

        b.routes.put("/api/product/addProduct", r -> product(b, r, new JsonObject()));
        b.routes.put("/api/product/updateProduct", r -> {
            JsonObject merchant = b.merchants.paid(r.get("userId"));
            JsonObject p = Market.find(market.products, r.get("id"));
            if (p == null || merchant == null || !Market.text(p, "merchantId").equals(Market.text(merchant, "id")))
                return Backend.fail("商品不存在或已下架");
            return product(b, r, p);
        });
        b.routes.put("/api/product/getMyProductList", r -> Backend.list(Market.page(supplies(b, r.get("userId")), r, "", "")));
    }

    /** The products of the user's shops: a paid application, or a merchant of the market the user runs. */
    static List<JsonObject> supplies(Backend b, String userId) {
        java.util.Set<String> shops = new java.util.HashSet<>();
        JsonObject merchant = b.merchants.paid(userId);
        if (merchant != null) shops.add(Market.text(merchant, "id"));
        for (JsonObject m : b.market.merchants) if (userId.equals(Market.text(m, "userId"))) shops.add(Market.text(m, "id"));
        List<JsonObject> sold = new java.util.ArrayList<>();
        for (JsonObject p : b.market.products) if (shops.contains(Market.text(p, "merchantId"))) sold.add(p);
        return sold;
    }

    static List<JsonObject> mine(List<JsonObject> items, String field, String value) {
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject item : items) if (!value.isEmpty() && Market.text(item, field).equals(value)) out.add(item);
        return out;
    }

    /** A new demand (d without an id) or the owner's edit of one. */
    private JsonObject demand(Backend b, Backend.Req r, JsonObject d) throws Exception {
        Accounts.User u = b.accounts.user(r.get("userId"));
        if (u == null) return Backend.fail("请先登录");
        for (String[] f : new String[][]{{"purchaseTypeId", "请选择类型"}, {"purchaseName", "请填写求购名称"},
                {"purchaseContactWay", "请检查联系方式"}, {"purchaseContactValue", "请留下你想说的内容"}})
            if (r.get(f[0]).isEmpty()) return Backend.fail(f[1]);
        JsonArray imgs = b.images(r, "imgs");
        if (imgs.size() > 9) return Backend.fail("最多上传9张图片");
        for (String f : new String[]{"purchaseTypeId", "purchaseTypeName", "purchaseName", "purchaseContactWay", "purchaseContactValue"})
            d.addProperty(f, r.get(f));
        d.add("imgs", imgs);
        if (d.has("id")) return Backend.ok("修改成功", null);
        d.addProperty("id", "u" + ids.incrementAndGet());
        d.addProperty("userId", u.id);
        JsonObject user = new JsonObject();
        user.addProperty("userName", u.userName);
        user.addProperty("userIcon", u.userIcon);
        d.add("user", user);
        d.addProperty("createTime", Wallet.now());
        for (String f : new String[]{"browseNum", "likeNum", "commentsNum"}) d.addProperty(f, 0);
        b.market.demands.add(d);
        return Backend.ok("发布成功", null);
    }

    /** A new product of the user's merchant (p without an id) or the owner's edit of one. */
    private JsonObject product(Backend b, Backend.Req r, JsonObject p) throws Exception {
        JsonObject merchant = b.merchants.paid(r.get("userId"));
        if (merchant == null) return Backend.fail("请先入驻成为商家");
        for (String[] f : new String[][]{{"typeId", "请选择商品类型"}, {"title", "请填写商品标题"}, {"price", "请填写商品售价"}, {"inventory", "请设置库存"}})
            if (r.get(f[0]).isEmpty()) return Backend.fail(f[1]);
        String main = b.image(r, r.get("mainImg"));
        if (main.isEmpty() && !p.has("id")) return Backend.fail("请上传商品主图");
        JsonArray banner = b.images(r, "banner");
        if (banner.size() > 9) return Backend.fail("最多上传9张图片");
        String id = p.has("id") ? Market.text(p, "id") : b.market.productId();
        double price = Market.parse(r.get("price")), fee = Market.parse(r.get("expressFee"));
        JsonArray specs = new JsonArray();
        JsonElement given = r.body.get("standards");
        if (given != null && given.isJsonArray()) for (JsonElement e : given.getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            if (Market.text(s, "standardValue1").isEmpty() || Market.parse(Market.text(s, "standardPrice")) <= 0)
                return Backend.fail("请填写规格名称和价格");
            if (Market.text(s, "id").isEmpty()) s.addProperty("id", id + "s" + ids.incrementAndGet());
            s.addProperty("productId", id);
            specs.add(s);
        }
        p.addProperty("hasStandard", specs.size() > 0 ? 1 : 0);
        if (specs.size() == 0) { // one spec of the product's own price, stock and freight, as the cart needs
            JsonObject s = new JsonObject();
            s.addProperty("id", id + "s" + ids.incrementAndGet());
            s.addProperty("productId", id);
            s.addProperty("standardValue1", "默认");
            s.addProperty("standardPrice", String.valueOf(price));
            s.addProperty("standardInventory", r.get("inventory"));
            s.addProperty("expressFee", fee);
            specs.add(s);
        }
        for (String f : new String[]{"typeId", "typeName", "title", "introduction"}) p.addProperty(f, r.get(f));
        p.addProperty("price", price);
        p.addProperty("expressFee", fee);
        p.addProperty("inventory", Market.parse(r.get("inventory"), 0));
        p.add("standards", specs);
        if (!main.isEmpty()) p.addProperty("mainImg", main);
        p.add("banner", banner);
        StringBuilder details = new StringBuilder();
        for (JsonElement e : banner) details.append(details.length() > 0 ? "," : "").append(e.getAsString());
        p.addProperty("detailsImg", details.toString());
        if (p.has("id")) return Backend.ok("修改成功", null);
        p.addProperty("id", id);
        p.addProperty("salesVolume", 0);
        for (String f : new String[]{"merchantName", "merchantAddress"}) p.addProperty(f, Market.text(merchant, f));
        p.addProperty("merchantId", Market.text(merchant, "id"));
        b.market.products.add(p);
        return Backend.ok("发布成功", null);
    }
}
