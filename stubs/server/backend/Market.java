/*
 * Stand-in for the backend's home lists (part of Backend): notices (from the seed), supplies
 * (products), demands, live rooms and videos, listed as the app asks: by category (typeId, -1 or
 * empty for all), merchant and keyword, newest first, page by page (index from 1, size).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Market {
    /** Shared state, in the fields of the app's beans (Product, Demand, LiveRoom, Video, Shop,
     *  ProductEvaluate); tests may leave items here as a publisher or the operator would. */
    public final List<JsonObject> products = new CopyOnWriteArrayList<>();
    public final List<JsonObject> demands = new CopyOnWriteArrayList<>();
    public final List<JsonObject> rooms = new CopyOnWriteArrayList<>();
    public final List<JsonObject> videos = new CopyOnWriteArrayList<>();
    public final List<JsonObject> merchants = new CopyOnWriteArrayList<>();
    public final List<JsonObject> reviews = new CopyOnWriteArrayList<>();

    Market(Backend b) {
        b.routes.put("/api/notice/getNotices", r -> Backend.list(b.seed.get("notices")));
        b.routes.put("/api/product/getProductList", r -> Backend.list(page(products, r, "typeId", "title")));
        b.routes.put("/api/purchase/getPurchaseList", r -> Backend.list(page(demands, r, "purchaseTypeId", "purchaseName")));
        b.routes.put("/api/live/getLiveList", r -> Backend.list(page(rooms, r, "typeId", "roomName")));
        b.routes.put("/api/video/getVideoList", r -> Backend.list(page(videos, r, "typeId", "videoTitle")));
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
