/*
 * Stand-in for the backend's market (part of Backend): notices (from the seed), supplies
 * (products), demands, live rooms and videos, listed as the app asks: by category (typeId, -1 or
 * empty for all), merchant and keyword, newest first, page by page (index from 1, size); a product
 * with its reviews, collections per user, demand likes and comments per user, merchants by category
 * and distance from the user's point, and a merchant's shop.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class Market {
    /** Shared state, in the fields of the app's beans (Product, Demand, LiveRoom, Video, Shop,
     *  ProductEvaluate); tests may leave items here as a publisher or the operator would. */
    public final List<JsonObject> products = new CopyOnWriteArrayList<>();
    public final List<JsonObject> demands = new CopyOnWriteArrayList<>();
    public final List<JsonObject> rooms = new CopyOnWriteArrayList<>();
    public final List<JsonObject> videos = new CopyOnWriteArrayList<>();
    public final List<JsonObject> merchants = new CopyOnWriteArrayList<>();
    public final List<JsonObject> reviews = new CopyOnWriteArrayList<>();
    /** Per user: the ids of the products collected (in order), of the demands liked. */
    private final Map<String, Set<String>> collects = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> likes = new ConcurrentHashMap<>();
    /** Per demand: its comments (DemandEvaluate). */
    private final Map<String, List<JsonObject>> comments = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(), productIds = new AtomicLong();

    Market(Backend b) {
        b.routes.put("/api/notice/getNotices", r -> Backend.list(b.seed.get("notices")));
        b.routes.put("/api/product/getProductById", r -> {
            JsonObject p = find(products, r.get("id"));
            if (p == null) return Backend.fail("商品不存在或已下架");
            JsonObject out = p.deepCopy();
            out.addProperty("isCollect", set(collects, r.get("userId")).contains(text(p, "id")) ? 1 : 0);
            return Backend.ok("", out);
        });
        b.routes.put("/api/product/getProductCommont", r -> {
            JsonArray out = new JsonArray();
            for (int i = reviews.size() - 1; i >= 0; i--)
                if (text(reviews.get(i), "productId").equals(r.get("productId"))) out.add(reviews.get(i));
            return Backend.list(out);
        });
        b.routes.put("/api/product/changeCollect", r -> {
            if (find(products, r.get("productId")) == null) return Backend.fail("商品不存在或已下架");
            Set<String> mine = set(collects, r.get("userId"));
            if (mine.remove(r.get("productId"))) return Backend.ok("已取消收藏", null);
            mine.add(r.get("productId"));
            return Backend.ok("收藏成功", null);
        });
        b.routes.put("/api/product/removeCollect", r -> {
            set(collects, r.get("userId")).removeAll(java.util.Arrays.asList(r.get("ids").split(",")));
            return Backend.ok("删除成功", null);
        });
        b.routes.put("/api/product/getUserCollectList", r -> Backend.list(collected(r.get("userId"))));
        b.routes.put("/api/purchase/changeLike", r -> {
            JsonObject d = find(demands, r.get("purchaseId"));
            if (d == null) return Backend.fail("求购信息不存在");
            boolean liked = set(likes, r.get("userId")).add(r.get("purchaseId"));
            if (!liked) set(likes, r.get("userId")).remove(r.get("purchaseId"));
            int n = d.has("likeNum") ? d.get("likeNum").getAsInt() : 0;
            d.addProperty("likeNum", Math.max(0, n + (liked ? 1 : -1)));
            JsonObject out = Backend.ok(liked ? "点赞成功" : "已取消点赞", null);
            out.add("likeNum", d.get("likeNum"));
            return out;
        });
        b.routes.put("/api/purchase/getPurchasesCommont", r ->
                Backend.list(comments.getOrDefault(r.get("purchaseId"), new ArrayList<>())));
        b.routes.put("/api/purchase/savePurchaseWord", r -> {
            JsonObject d = find(demands, r.get("purchaseId"));
            if (d == null) return Backend.fail("求购信息不存在");
            if (r.get("content").isEmpty()) return Backend.fail("请填写评论内容");
            Accounts.User u = b.accounts.user(r.get("userId"));
            if (u == null) return Backend.fail("请先登录");
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(ids.incrementAndGet()));
            c.addProperty("name", u.userName);
            c.addProperty("content", r.get("content"));
            c.addProperty("purchaseId", r.get("purchaseId"));
            c.addProperty("userId", u.id);
            List<JsonObject> list = comments.computeIfAbsent(r.get("purchaseId"), k -> new CopyOnWriteArrayList<>());
            list.add(c);
            d.addProperty("commentsNum", list.size());
            JsonObject out = Backend.ok("评论成功", null);
            out.addProperty("wordNum", list.size());
            return out;
        });
        b.routes.put("/api/merchant/getMerchantList", r -> {
            double lng = parse(r.get("Longitude")), lat = parse(r.get("Latitude"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : merchants) {
                if (!r.get("typeId").isEmpty() && !r.get("typeId").equals(text(m, "typeId"))) continue;
                if (r.get("isRecommend").equals("Y") && !text(m, "isRecommend").equals("Y")) continue;
                out.add(m);
            }
            out.sort(Comparator.comparingDouble(m -> distance(lng, lat, parse(text(m, "longitude")), parse(text(m, "latitude")))));
            return Backend.list(out);
        });
        b.routes.put("/api/merchant/queryShopInfo", r -> {
            JsonObject m = find(merchants, r.get("merchantId"));
            return m == null ? Backend.fail("商家不存在") : Backend.ok("", m);
        });
        b.routes.put("/api/product/getProductList", r -> Backend.list(page(products, r, "typeId", "title")));
        b.routes.put("/api/purchase/getPurchaseList", r -> Backend.list(page(demands, r, "purchaseTypeId", "purchaseName")));
        b.routes.put("/api/live/getLiveList", r -> Backend.list(page(rooms, r, "typeId", "roomName")));
    }

    /** The items that match the request's typeId, merchantId and searchValue, newest first, one page of them. */
    static JsonArray page(List<JsonObject> items, Backend.Req r, String typeField, String nameField) {
        String type = r.get("typeId"), merchant = r.get("merchantId"), search = r.get("searchValue");
        int index = Math.max(1, parse(r.get("index"), 1)), size = Math.max(1, parse(r.get("size"), 10));
        JsonArray out = new JsonArray();
        int skip = (index - 1) * size;
        for (int i = items.size() - 1; i >= 0 && out.size() < size; i--) {
            JsonObject item = items.get(i);
            if (!type.isEmpty() && !type.equals("-1") && !type.equals(text(item, typeField))) continue;
            if (!merchant.isEmpty() && !merchant.equals(text(item, "merchantId"))) continue;
            if (!search.isEmpty() && !text(item, nameField).contains(search)) continue;
            if (skip-- > 0) continue;
            out.add(item);
        }
        return out;
    }

    /** Leaves the items of a state file (merchants, products, demands as their publishers left them) in the market. */
    public void load(String path) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            JsonObject state = JsonParser.parseReader(in).getAsJsonObject();
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            for (JsonElement e : state.getAsJsonArray("merchants")) merchants.add(e.getAsJsonObject());
            for (JsonElement e : state.getAsJsonArray("products")) products.add(e.getAsJsonObject());
            for (JsonElement e : state.getAsJsonArray("demands")) {
                e.getAsJsonObject().addProperty("createTime", now);
                demands.add(e.getAsJsonObject());
            }
        }
    }

    /** The products the user collected, in order. */
    JsonArray collected(String userId) {
        JsonArray out = new JsonArray();
        for (String id : set(collects, userId)) {
            JsonObject p = find(products, id);
            if (p != null) out.add(p);
        }
        return out;
    }

    /** A new product id: a number after those of the market's products (ProductEvaluate reads it as a Long). */
    public String productId() {
        long top = 0;
        for (JsonObject p : products) top = Math.max(top, (long) parse(text(p, "id")));
        long max = top;
        return String.valueOf(productIds.updateAndGet(n -> Math.max(n, max) + 1));
    }

    static JsonObject find(List<JsonObject> items, String id) {
        for (JsonObject item : items) if (text(item, "id").equals(id)) return item;
        return null;
    }

    static Set<String> set(Map<String, Set<String>> sets, String userId) {
        return sets.computeIfAbsent(userId, k -> java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<>()));
    }

    /** Kilometres between two points (longitude, latitude in degrees). */
    static double distance(double lng1, double lat1, double lng2, double lat2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String text(JsonObject item, String field) {
        JsonElement e = item.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
