package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;

/**
 * Moments: the feed of what the signed-in user may see, publish, edit, detail, like, comment and
 * delete. Visibility: 1 public, 2 private (the author alone), 3 the listed users alone, 4 all but
 * the listed users. Media that a moment names is fetched through moments/media?path=, signed in.
 */
public class MomentRoutes implements Routes {
    private final Store store;
    private final FileRoutes files;

    public MomentRoutes(Store store, FileRoutes files) {
        this.store = store;
        this.files = files;
    }

    @Override
    public MockResponse handle(Call call) {
        if (call.user == null || !call.path.startsWith("moments")) return null;
        if (call.is("GET", "moments/media")) {
            String path = String.valueOf(call.query("path"));
            return files.preview(path.replaceFirst("^file/preview/", ""));
        }
        String uid = call.uid();
        synchronized (store) {
            JSONArray moments = store.list("moments");
            if (call.is("GET", "moments")) {
                JSONArray feed = new JSONArray();
                for (Object o : moments) {
                    JSONObject m = (JSONObject) o;
                    if (visible(m, uid)) feed.add(view(m, uid));
                }
                return Http.ok(feed);
            }
            if (call.is("POST", "moments")) {
                JSONObject m = new JSONObject();
                m.put("id", store.nextId());
                m.put("uid", uid);
                m.put("likes", new JSONArray());
                m.put("comments", new JSONArray());
                m.put("created_at", now());
                String error = fill(m, call.body());
                if (error != null) return Http.error(400, error);
                moments.add(0, m);
                return Http.ok(view(m, uid));
            }
            JSONObject m = find(moments, call.segments.length > 1 ? call.segments[1] : "");
            if (m == null || !visible(m, uid)) return Http.error(404, "动态不存在");
            boolean own = uid.equals(m.getString("uid"));
            if (call.matches("GET", "moments/*")) return Http.ok(view(m, uid));
            if (call.matches("PUT", "moments/*") || call.matches("DELETE", "moments/*")) {
                if (!own) return Http.error(403, "只能修改自己的动态");
                if (call.method.equals("DELETE")) {
                    moments.remove(m);
                    return Http.ok();
                }
                JSONObject edited = (JSONObject) m.clone();
                String error = fill(edited, call.body());
                if (error != null) return Http.error(400, error);
                m.putAll(edited);
                return Http.ok(view(m, uid));
            }
            JSONArray likes = m.getJSONArray("likes");
            if (call.matches("POST", "moments/*/like")) {
                if (!likes.contains(uid)) likes.add(uid);
                return Http.ok();
            }
            if (call.matches("DELETE", "moments/*/like")) {
                likes.remove(uid);
                return Http.ok();
            }
            JSONArray comments = m.getJSONArray("comments");
            if (call.matches("GET", "moments/*/comments")) return Http.ok(view(m, uid).get("comments"));
            if (call.matches("POST", "moments/*/comments")) {
                String content = call.body().getString("content");
                if (content == null || content.trim().isEmpty()) return Http.error(400, "评论不能为空");
                JSONObject c = new JSONObject();
                c.put("id", store.nextId());
                c.put("uid", uid);
                c.put("content", content.trim());
                c.put("reply_to_uid", call.body().getString("reply_to_uid"));
                c.put("created_at", now());
                comments.add(c);
                return Http.ok(comment(c));
            }
        }
        return null;
    }

    /** Takes content, media and visibility from a publish or edit body; an error, or null. */
    private static String fill(JSONObject m, JSONObject body) {
        String content = body.getString("content") == null ? "" : body.getString("content").trim();
        JSONArray media = body.getJSONArray("media") == null ? new JSONArray() : body.getJSONArray("media");
        if (content.isEmpty() && media.isEmpty()) return "内容不能为空";
        int visibility = body.getIntValue("visibility") == 0 ? 1 : body.getIntValue("visibility");
        if (visibility < 1 || visibility > 4) return "可见范围无效";
        JSONArray users = body.getJSONArray("visibility_users") == null ? new JSONArray() : body.getJSONArray("visibility_users");
        if (visibility >= 3 && users.isEmpty()) return "请选择可见的用户";
        String kind = "";
        for (Object o : media) {
            if ("video".equals(((JSONObject) o).getString("kind"))) kind = "video";
            else if (kind.isEmpty()) kind = "image";
        }
        m.put("content", content);
        m.put("media", media);
        m.put("media_kind", kind);
        m.put("visibility", visibility);
        m.put("visibility_users", visibility >= 3 ? users : new JSONArray());
        return null;
    }

    private static boolean visible(JSONObject m, String uid) {
        if (uid.equals(m.getString("uid"))) return true;
        boolean listed = m.getJSONArray("visibility_users").contains(uid);
        switch (m.getIntValue("visibility")) {
            case 2: return false;
            case 3: return listed;
            case 4: return !listed;
            default: return true;
        }
    }

    /** The moment as the viewer sees it: names, the viewer's like, and the audience only for the author. */
    private JSONObject view(JSONObject m, String uid) {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"id", "uid", "content", "media", "media_kind", "visibility", "created_at"}) {
            json.put(key, m.get(key));
        }
        json.put("name", name(m.getString("uid")));
        json.put("visibility_users", uid.equals(m.getString("uid")) ? m.get("visibility_users") : new JSONArray());
        JSONArray likes = m.getJSONArray("likes");
        json.put("liked", likes.contains(uid));
        JSONArray likeNames = new JSONArray();
        for (Object liker : likes) likeNames.add(name((String) liker));
        json.put("like_names", likeNames);
        JSONArray comments = new JSONArray();
        for (Object c : m.getJSONArray("comments")) comments.add(comment((JSONObject) c));
        json.put("comments", comments);
        return json;
    }

    private JSONObject comment(JSONObject c) {
        JSONObject json = (JSONObject) c.clone();
        json.put("name", name(c.getString("uid")));
        return json;
    }

    private String name(String uid) {
        JSONObject u = store.user(uid);
        if (u == null) return uid;
        String name = u.getString("name");
        return name == null || name.isEmpty() ? u.getString("short_no") : name;
    }

    private static JSONObject find(JSONArray list, String id) {
        for (Object o : list) {
            if (id.equals(((JSONObject) o).getString("id"))) return (JSONObject) o;
        }
        return null;
    }

    /** Times in the app's zone (GMT+08:00), as the client reads them. */
    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date());
    }
}
