package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Live rooms: the list, a room, joining and leaving, chat, likes, and watch rewards (every
 * reward_minutes watched while the room is live pays reward_cents into the wallet, at most
 * max_rewards times). The stream is an HLS playlist of generated segments ({@link LiveStream}).
 * Rooms are kept under "live_rooms"; each keeps its viewers, messages and per-user watch records.
 */
public class LiveRoutes implements Routes {
    /** The most watch time one heartbeat adds: the client beats every 30 s; gaps are not watching. */
    static final long MAX_BEAT_MS = 60_000;
    private final Store store;

    public LiveRoutes(Store store) {
        this.store = store;
    }

    @Override
    public MockResponse handle(Call call) throws IOException {
        if (!call.path.startsWith("live/rooms")) return null;
        String[] segments = call.segments;
        // the player and the image loader send no token
        if (call.matches("GET", "live/rooms/*/hls/*")) return stream(room(segments[2]), segments[4]);
        if (call.matches("GET", "live/rooms/*/cover")) return cover(room(segments[2]));
        if (call.user == null) return null;
        if (call.is("GET", "live/rooms")) {
            JSONArray list = new JSONArray();
            synchronized (store) {
                for (Object o : store.list("live_rooms")) list.add(publicRoom((JSONObject) o, call));
            }
            JSONObject result = new JSONObject();
            result.put("list", list);
            return Http.ok(result);
        }
        if (segments.length < 3) return null;
        JSONObject room = room(segments[2]);
        if (room == null) return Http.error(404, "直播间不存在");
        synchronized (store) {
            if (call.matches("GET", "live/rooms/*")) return Http.ok(publicRoom(room, call));
            if (call.matches("POST", "live/rooms/*/join")) return join(room, call);
            if (call.matches("POST", "live/rooms/*/leave")) {
                room.getJSONArray("viewers").remove(call.uid());
                return Http.ok();
            }
            if (call.matches("GET", "live/rooms/*/messages")) return messages(room, call.query("after_id"));
            if (call.matches("POST", "live/rooms/*/messages")) return send(room, call);
            if (call.matches("POST", "live/rooms/*/like")) {
                room.put("like_count", room.getIntValue("like_count") + 1);
                JSONObject result = new JSONObject();
                result.put("like_count", room.getIntValue("like_count"));
                return Http.ok(result);
            }
            if (call.matches("POST", "live/rooms/*/heartbeat")) return heartbeat(room, call);
        }
        return null;
    }

    private JSONObject room(String id) {
        synchronized (store) {
            for (Object o : store.list("live_rooms")) {
                JSONObject room = (JSONObject) o;
                if (room.getString("id").equals(id)) return room;
            }
        }
        return null;
    }

    private JSONObject publicRoom(JSONObject room, Call call) {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"id", "room_no", "host_uid", "title", "announcement", "status",
                "peak_viewers", "visit_count", "like_count", "started_count", "started_at", "ended_at"}) {
            json.put(key, room.get(key));
        }
        JSONObject host = store.user(room.getString("host_uid"));
        json.put("host_name", host == null ? "" : host.getString("name"));
        json.put("cover", "live/rooms/" + room.getString("id") + "/cover");
        json.put("online_count", room.getJSONArray("viewers").size());
        String base = "http://" + call.request.getHeader("Host") + "/v1/";
        json.put("hls_url", live(room) ? base + "live/rooms/" + room.getString("id") + "/hls/index.m3u8" : "");
        json.put("reward_progress", progress(room, watch(room, call.uid(), false)));
        return json;
    }

    private static boolean live(JSONObject room) {
        return "live".equals(room.getString("status"));
    }

    /** The user's watch record in the room: watched_seconds, rewarded_count, last_beat (ms). */
    private static JSONObject watch(JSONObject room, String uid, boolean create) {
        JSONObject all = room.getJSONObject("watch");
        if (all == null) {
            all = new JSONObject();
            room.put("watch", all);
        }
        JSONObject record = all.getJSONObject(uid);
        if (record == null && create) {
            record = new JSONObject();
            record.put("watched_seconds", 0L);
            record.put("rewarded_count", 0);
            all.put(uid, record);
        }
        return record;
    }

    private static JSONObject progress(JSONObject room, JSONObject record) {
        JSONObject rule = room.getJSONObject("reward");
        long watched = record == null ? 0 : record.getLongValue("watched_seconds");
        int count = record == null ? 0 : record.getIntValue("rewarded_count");
        boolean enabled = rule != null && rule.getBooleanValue("enabled");
        JSONObject json = new JSONObject();
        json.put("enabled", enabled);
        json.put("watched_seconds", watched);
        json.put("rewarded_count", count);
        if (rule == null) return json;
        int minutes = rule.getIntValue("reward_minutes");
        json.put("reward_minutes", minutes);
        json.put("reward_cents", rule.getLongValue("reward_cents"));
        boolean more = enabled && count < rule.getIntValue("max_rewards");
        json.put("next_reward_in_seconds", more ? Math.max(1, (count + 1) * minutes * 60L - watched) : 0);
        return json;
    }

    private MockResponse join(JSONObject room, Call call) {
        JSONArray viewers = room.getJSONArray("viewers");
        if (!viewers.contains(call.uid())) viewers.add(call.uid());
        room.put("visit_count", room.getIntValue("visit_count") + 1);
        room.put("peak_viewers", Math.max(room.getIntValue("peak_viewers"), viewers.size()));
        watch(room, call.uid(), true).put("last_beat", System.currentTimeMillis());
        return Http.ok(publicRoom(room, call));
    }

    private MockResponse messages(JSONObject room, String afterId) {
        long after = afterId == null ? 0 : Long.parseLong(afterId);
        JSONArray list = new JSONArray();
        for (Object o : room.getJSONArray("messages")) {
            if (((JSONObject) o).getLongValue("id") > after) list.add(o);
        }
        while (list.size() > 50) list.remove(0);
        JSONObject result = new JSONObject();
        result.put("list", list);
        return Http.ok(result);
    }

    private MockResponse send(JSONObject room, Call call) {
        String content = call.body().getString("content");
        if (content == null || content.trim().isEmpty()) return Http.error(400, "消息不能为空");
        JSONObject m = message(room, call.uid(), call.user.getString("name"), content.trim());
        m.put("is_host", call.uid().equals(room.getString("host_uid")) ? 1 : 0);
        return Http.ok();
    }

    private JSONObject message(JSONObject room, String uid, String name, String content) {
        JSONObject m = new JSONObject();
        m.put("id", Long.parseLong(store.nextId()));
        m.put("uid", uid);
        m.put("user_name", name);
        m.put("content", content);
        m.put("is_host", 0);
        m.put("is_manager", 0);
        m.put("is_system", 0);
        m.put("is_reward", 0);
        m.put("created_at", Store.now());
        room.getJSONArray("messages").add(m);
        return m;
    }

    /** Adds the time since the last beat (while live, at most MAX_BEAT_MS) and pays what is due. */
    private MockResponse heartbeat(JSONObject room, Call call) {
        JSONObject record = watch(room, call.uid(), false);
        if (record == null || !room.getJSONArray("viewers").contains(call.uid())) {
            return Http.error(400, "请先进入直播间");
        }
        long now = System.currentTimeMillis();
        long elapsed = Math.min(Math.max(0, now - record.getLongValue("last_beat")), MAX_BEAT_MS);
        record.put("last_beat", now);
        if (live(room)) record.put("watched_seconds", record.getLongValue("watched_seconds") + elapsed / 1000);
        JSONObject result = new JSONObject();
        JSONObject rule = room.getJSONObject("reward");
        if (rule != null && rule.getBooleanValue("enabled")) {
            int minutes = rule.getIntValue("reward_minutes");
            long cents = rule.getLongValue("reward_cents");
            int count = record.getIntValue("rewarded_count");
            while (count < rule.getIntValue("max_rewards") && record.getLongValue("watched_seconds") >= (count + 1) * minutes * 60L) {
                count++;
                record.put("rewarded_count", count);
                String name = call.user.getString("name");
                store.move(call.uid(), "live_watch_reward", "credit", cents,
                        "直播观看奖励：" + room.getString("title"), "LW" + store.nextId());
                JSONObject m = message(room, call.uid(), name, (name == null || name.isEmpty() ? call.user.getString("short_no") : name)
                        + " 观看满 " + count * minutes + " 分钟，获得奖励 ¥" + String.format("%d.%02d", cents / 100, cents % 100));
                m.put("is_reward", 1);
                JSONObject granted = new JSONObject();
                granted.put("reward_cents", cents);
                granted.put("watched_minutes", count * minutes);
                result.put("granted", granted);
            }
        }
        result.put("reward_progress", progress(room, record));
        return Http.ok(result);
    }

    private MockResponse stream(JSONObject room, String file) {
        if (room == null || !live(room)) return Http.error(404, "未开播");
        if (file.equals("index.m3u8")) {
            return new MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl")
                    .setBody(LiveStream.playlist(System.currentTimeMillis()));
        }
        if (!file.matches("\\d+\\.ts")) return Http.error(404, "not found");
        long seq = Long.parseLong(file.substring(0, file.length() - 3));
        return new MockResponse().setHeader("Content-Type", "video/mp2t")
                .setBody(new Buffer().write(LiveStream.segment(seq)));
    }

    /** A plain placeholder cover: one solid colour per room. */
    private MockResponse cover(JSONObject room) throws IOException {
        if (room == null) return Http.error(404, "直播间不存在");
        int rgb = Integer.parseInt(room.getString("cover_color").substring(1), 16);
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 160; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(out.toByteArray()));
    }
}
