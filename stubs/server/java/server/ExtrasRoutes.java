package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

/**
 * Chat extras: a group's pinned messages (its owner and admins pin and unpin them), read
 * receipts (each message keeps the members who read it), the user's saved messages, and the
 * search of users by name or short number.
 */
public class ExtrasRoutes implements Routes {
    private final Store store;
    private final ImHub im;

    public ExtrasRoutes(Store store, ImHub im) {
        this.store = store;
        this.im = im;
    }

    @Override
    public MockResponse handle(Call call) {
        if (call.user == null) return null;
        synchronized (store) {
            if (call.is("GET", "message/pinned")) return pinned(call.query("channel_id"), call.uid());
            if (call.is("POST", "message/pin")) return pin(call);
            if (call.is("POST", "message/readed")) return read(call);
            if (call.is("POST", "message/read_counts")) return counts(call, true);
            if (call.is("POST", "message/unread_counts")) return counts(call, false);
            if (call.is("GET", "message/readers")) return readers(call);
            if (call.is("GET", "favorites")) {
                JSONArray mine = new JSONArray();
                for (Object o : store.list("favorites")) if (((JSONObject) o).getString("uid").equals(call.uid())) mine.add(o);
                return Http.ok(mine);
            }
            if (call.is("POST", "favorites")) return save(call);
            if (call.matches("DELETE", "favorites/*")) {
                for (Object o : store.list("favorites")) {
                    JSONObject f = (JSONObject) o;
                    if (f.getString("id").equals(call.segments[1]) && f.getString("uid").equals(call.uid())) {
                        store.list("favorites").remove(f);
                        return Http.ok();
                    }
                }
                return Http.error(404, "收藏不存在");
            }
            if (call.is("GET", "search/global")) {
                String keyword = call.query("keyword") == null ? "" : call.query("keyword").trim();
                JSONArray users = new JSONArray();
                for (Object o : store.list("users")) {
                    JSONObject u = (JSONObject) o;
                    if (!keyword.isEmpty() && (u.getString("name").contains(keyword) || u.getString("short_no").contains(keyword))) {
                        users.add(Store.publicUser(u));
                    }
                }
                return Http.ok(users);
            }
        }
        return null;
    }

    /** The group's pins (deleted ones flagged) with their messages; members only. */
    private MockResponse pinned(String groupNo, String uid) {
        JSONObject group = im.group(String.valueOf(groupNo));
        if (group == null || !group.getJSONArray("members").contains(uid)) return Http.error(403, "你不在该群中");
        JSONArray pins = new JSONArray();
        JSONArray messages = new JSONArray();
        for (Object o : store.list("pinned_messages")) {
            JSONObject pin = (JSONObject) o;
            if (!pin.getString("channel_id").equals(groupNo)) continue;
            pins.add(pin);
            JSONObject msg = message(pin.getString("message_id"));
            JSONObject json = new JSONObject();
            json.put("message_idstr", msg.getString("message_id"));
            json.put("from_uid", msg.getString("from_uid"));
            json.put("payload", msg.getJSONObject("payload"));
            messages.add(json);
        }
        JSONObject result = new JSONObject();
        result.put("pinned_messages", pins);
        result.put("messages", messages);
        return Http.ok(result);
    }

    /** Pins a message of the group, or unpins it if it is pinned; the owner and admins only. */
    private MockResponse pin(Call call) {
        String groupNo = call.body().getString("channel_id");
        JSONObject msg = message(call.body().getString("message_id"));
        if (msg == null || msg.getIntValue("channel_type") != 2 || !msg.getString("channel_id").equals(groupNo)) {
            return Http.error(404, "消息不存在");
        }
        JSONObject roles = store.data.getJSONObject("group_roles");
        JSONObject groupRoles = roles == null ? null : roles.getJSONObject(groupNo);
        if (!im.group(groupNo).getJSONArray("members").contains(call.uid())
                || groupRoles == null || groupRoles.getIntValue(call.uid()) == 0) {
            return Http.error(403, "只有群主和管理员可以置顶消息");
        }
        long version = 0;
        JSONObject found = null;
        for (Object o : store.list("pinned_messages")) {
            JSONObject pin = (JSONObject) o;
            if (!pin.getString("channel_id").equals(groupNo)) continue;
            version = Math.max(version, pin.getLongValue("version"));
            if (pin.getString("message_id").equals(msg.getString("message_id"))) found = pin;
        }
        if (found == null) {
            found = new JSONObject();
            found.put("channel_id", groupNo);
            found.put("message_id", msg.getString("message_id"));
            found.put("message_seq", msg.getIntValue("message_seq"));
            found.put("is_deleted", 1);
            store.list("pinned_messages").add(found);
        }
        found.put("is_deleted", found.getIntValue("is_deleted") == 1 ? 0 : 1);
        found.put("version", version + 1);
        return Http.ok();
    }

    /** The user has seen these messages of others; each keeps its readers once. */
    private MockResponse read(Call call) {
        for (Object id : call.body().getJSONArray("message_ids")) {
            JSONObject msg = message((String) id);
            if (msg == null || !members(msg).contains(call.uid()) || msg.getString("from_uid").equals(call.uid())) continue;
            JSONArray readers = readers(msg);
            if (!readers.contains(call.uid())) readers.add(call.uid());
        }
        return Http.ok();
    }

    /** [{message_id, count}]: how many members read (or have not read) each message the user can see. */
    private MockResponse counts(Call call, boolean read) {
        JSONArray list = new JSONArray();
        for (Object id : call.body().getJSONArray("message_ids")) {
            JSONObject msg = message((String) id);
            if (msg == null || !members(msg).contains(call.uid())) continue;
            int readers = readers(msg).size();
            JSONObject count = new JSONObject();
            count.put("message_id", id);
            count.put("count", read ? readers : Math.max(0, members(msg).size() - 1 - readers));
            list.add(count);
        }
        return Http.ok(list);
    }

    /** {readers, unreads}: the members who read the message and those who have not. */
    private MockResponse readers(Call call) {
        JSONObject msg = message(call.query("message_id"));
        if (msg == null || !members(msg).contains(call.uid())) return Http.error(404, "消息不存在");
        JSONArray readers = new JSONArray();
        JSONArray unreads = new JSONArray();
        for (String uid : members(msg)) {
            if (uid.equals(msg.getString("from_uid")) || store.user(uid) == null) continue;
            (readers(msg).contains(uid) ? readers : unreads).add(Store.publicUser(store.user(uid)));
        }
        JSONObject result = new JSONObject();
        result.put("readers", readers);
        result.put("unreads", unreads);
        return Http.ok(result);
    }

    /** Saves a message the user can see, once; content is its text as the app shows it. */
    private MockResponse save(Call call) {
        JSONObject msg = message(call.body().getString("message_id"));
        if (msg == null || !members(msg).contains(call.uid())) return Http.error(404, "消息不存在");
        for (Object o : store.list("favorites")) {
            JSONObject f = (JSONObject) o;
            if (f.getString("uid").equals(call.uid()) && f.getString("message_id").equals(msg.getString("message_id"))) {
                return Http.error(400, "已经收藏过了");
            }
        }
        JSONObject sender = store.user(msg.getString("from_uid"));
        JSONObject favorite = new JSONObject();
        favorite.put("id", store.nextId());
        favorite.put("uid", call.uid());
        favorite.put("message_id", msg.getString("message_id"));
        favorite.put("sender_uid", msg.getString("from_uid"));
        favorite.put("sender_name", sender == null ? "" : sender.getString("name"));
        favorite.put("created_at", Store.now());
        favorite.put("content", call.body().getString("content"));
        store.list("favorites").add(0, favorite);
        return Http.ok(favorite);
    }

    private JSONObject message(String id) {
        for (Object o : store.list("messages")) {
            if (((JSONObject) o).getString("message_id").equals(id)) return (JSONObject) o;
        }
        return null;
    }

    /** The users of the message's conversation: the group's members, or the two users. */
    private List<String> members(JSONObject msg) {
        List<String> members = new ArrayList<>();
        if (msg.getIntValue("channel_type") == 2) {
            JSONObject group = im.group(msg.getString("channel_id"));
            if (group != null) for (Object uid : group.getJSONArray("members")) members.add((String) uid);
        } else {
            members.add(msg.getString("from_uid"));
            if (!members.contains(msg.getString("channel_id"))) members.add(msg.getString("channel_id"));
        }
        return members;
    }

    private static JSONArray readers(JSONObject msg) {
        JSONArray readers = msg.getJSONArray("readers");
        if (readers == null) msg.put("readers", readers = new JSONArray());
        return readers;
    }
}
