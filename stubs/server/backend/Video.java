/*
 * Stand-in for the backend's short videos (part of Backend) and for the object storage the app
 * uploads to (the oss_url setting, /oss/...): a file PUT there is kept (in a temporary folder, gone
 * when the process ends) and served back by its URL.
 * Videos are saved per publisher with an uploaded file, listed by category and keyword page by page
 * (through Market's list), liked and collected per user with their counts, and commented on.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class Video {
    /** Per user: the ids of the videos liked, of the videos collected (in order). */
    private final Map<String, Set<String>> likes = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> collects = new ConcurrentHashMap<>();
    /** Per video: its comments (VideoEvaluate). */
    private final Map<String, List<JsonObject>> words = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private final Path store;
    private final Backend b;

    Video(Backend b) throws IOException {
        this.b = b;
        store = Files.createTempDirectory("oss");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try (java.util.stream.Stream<Path> files = Files.walk(store)) {
                files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            } catch (IOException ignored) {
            }
        }));
        b.routes.put("/api/video/saveVideo", r -> {
            Accounts.User u = b.accounts.user(r.get("userId"));
            if (u == null) return Backend.fail("请先登录");
            if (r.get("typeId").isEmpty()) return Backend.fail("请选择视频类目");
            if (r.get("videoTitle").isEmpty()) return Backend.fail("请填写视频标题");
            String path = r.get("videoPath");
            if (!path.startsWith(r.base + "/oss/") || !Files.isRegularFile(file(path.substring(r.base.length()))))
                return Backend.fail("视频未上传");
            JsonObject v = new JsonObject();
            v.addProperty("id", "v" + ids.incrementAndGet());
            v.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            for (String f : new String[]{"typeId", "videoTitle", "videoUserMobile", "videoContent", "merchantId", "videoPath"})
                v.addProperty(f, r.get(f));
            v.addProperty("videoMainImg", "");
            v.addProperty("userId", u.id);
            v.addProperty("userIcon", u.userIcon);
            v.addProperty("issuerName", u.userName);
            v.addProperty("likeNum", 0);
            v.addProperty("workNum", 0);
            b.market.videos.add(v);
            return Backend.ok("发布成功", null);
        });
        b.routes.put("/api/video/getVideoList", r -> mine(Market.page(b.market.videos, r, "typeId", "videoTitle"), r));
        b.routes.put("/api/video/changeVideoLike", r -> {
            JsonObject v = Market.find(b.market.videos, r.get("videoId"));
            if (v == null) return Backend.fail("视频不存在");
            Set<String> mine = Market.set(likes, r.get("userId"));
            boolean liked = mine.add(r.get("videoId"));
            if (!liked) mine.remove(r.get("videoId"));
            synchronized (v) {
                v.addProperty("likeNum", Math.max(0, v.get("likeNum").getAsInt() + (liked ? 1 : -1)));
            }
            JsonObject out = Backend.ok(liked ? "点赞成功" : "已取消点赞", null);
            out.add("likeNum", v.get("likeNum"));
            return out;
        });
        b.routes.put("/api/video/addCollect", r -> {
            if (Market.find(b.market.videos, r.get("videoId")) == null) return Backend.fail("视频不存在");
            Market.set(collects, r.get("userId")).add(r.get("videoId"));
            return Backend.ok("收藏成功", null);
        });
        b.routes.put("/api/video/removeCollect", r -> {
            Market.set(collects, r.get("userId")).removeAll(Arrays.asList(r.get("ids").split(",")));
            return Backend.ok("已取消收藏", null);
        });
        b.routes.put("/api/video/getCollectVideoList", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (String id : Market.set(collects, r.get("userId"))) {
                JsonObject v = Market.find(b.market.videos, id);
                if (v != null) out.add(v);
            }
            JsonArray all = new JsonArray();
            out.forEach(all::add);
            return mine(all, r);
        });
        b.routes.put("/api/video/getWordList", r -> {
            JsonArray out = new JsonArray();
            List<JsonObject> list = words.getOrDefault(r.get("videoId"), new ArrayList<>());
            for (int i = list.size() - 1; i >= 0; i--) out.add(list.get(i));
            return Backend.list(out);
        });
        b.routes.put("/api/video/addVideoWord", r -> {
            JsonObject v = Market.find(b.market.videos, r.get("videoId"));
            if (v == null) return Backend.fail("视频不存在");
            if (r.get("content").isEmpty()) return Backend.fail("请填写评论内容");
            Accounts.User u = b.accounts.user(r.get("userId"));
            if (u == null) return Backend.fail("请先登录");
            JsonObject w = new JsonObject();
            w.addProperty("id", String.valueOf(ids.incrementAndGet()));
            w.addProperty("videoId", r.get("videoId"));
            w.addProperty("userId", u.id);
            w.addProperty("content", r.get("content"));
            w.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            JsonObject user = new JsonObject();
            user.addProperty("id", u.id);
            user.addProperty("userName", u.userName);
            user.addProperty("userIcon", u.userIcon);
            w.add("user", user);
            List<JsonObject> list = words.computeIfAbsent(r.get("videoId"), k -> new CopyOnWriteArrayList<>());
            list.add(w);
            v.addProperty("workNum", list.size());
            JsonObject out = Backend.ok("评论成功", null);
            out.addProperty("wordNum", list.size());
            return out;
        });
    }

    /** The videos as the asking user sees them: whether they like and collect each. */
    private JsonObject mine(JsonArray videos, Backend.Req r) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < videos.size(); i++) {
            JsonObject v = videos.get(i).getAsJsonObject().deepCopy();
            v.addProperty("isLike", Market.set(likes, r.get("userId")).contains(Market.text(v, "id")) ? 1 : 0);
            v.addProperty("isCollect", Market.set(collects, r.get("userId")).contains(Market.text(v, "id")) ? 1 : 0);
            out.add(v);
        }
        return Backend.list(out);
    }

    private Path file(String urlPath) {
        return store.resolve(urlPath.substring("/oss/".length())).normalize();
    }

    /** The storage: PUT keeps the body under the path, GET gives it back (the whole file). */
    void oss(HttpExchange ex) throws IOException {
        Path f = file(ex.getRequestURI().getPath());
        int status = 200;
        byte[] out = new byte[0];
        if (!f.startsWith(store) || f.equals(store)) {
            status = 400;
        } else if (ex.getRequestMethod().equals("PUT")) {
            Files.createDirectories(f.getParent());
            try (InputStream in = ex.getRequestBody()) {
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        } else if (Files.isRegularFile(f)) {
            ex.getResponseHeaders().set("Content-Type", "video/mp4");
            ex.sendResponseHeaders(200, Files.size(f));
            try (OutputStream os = ex.getResponseBody()) {
                Files.copy(f, os);
            } catch (IOException e) {
                // the player's preload reads only the start of a file and hangs up
            }
            return;
        } else {
            status = 404;
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.close();
    }
}
