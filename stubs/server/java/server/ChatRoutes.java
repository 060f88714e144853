package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The chat: user search by short number (with the code a friend request needs), friend
 * requests, the user's friends and groups, the chat's files, and the place search of the
 * location picker (in place of the public geocoder, which these machines cannot reach).
 */
public class ChatRoutes implements Routes {
    private final Store store;
    private final ImHub im;

    public ChatRoutes(Store store, ImHub im) {
        this.store = store;
        this.im = im;
    }

    @Override
    public MockResponse handle(Call call) {
        if (call.is("GET", "geo/search")) return places(call.query("q"));
        if (call.matches("GET", "chat/files/*")) {
            String data = store.data.getJSONObject("chat_files") == null ? null
                    : store.data.getJSONObject("chat_files").getString(call.segments[2]);
            return data == null ? Http.error(404, "文件不存在")
                    : new MockResponse().setBody(new Buffer().write(Base64.getDecoder().decode(data)));
        }
        if (call.user == null) return null;
        if (call.is("GET", "user/search")) return search(call);
        if (call.is("POST", "friend/apply")) return apply(call);
        if (call.is("GET", "friends")) {
            JSONArray list = new JSONArray();
            for (Object o : store.list("friends")) {
                JSONArray pair = (JSONArray) o;
                if (pair.contains(call.uid())) {
                    list.add(Store.publicUser(store.user(pair.getString(0).equals(call.uid()) ? pair.getString(1) : pair.getString(0))));
                }
            }
            return Http.ok(list);
        }
        if (call.is("GET", "groups")) {
            JSONArray list = new JSONArray();
            for (Object o : store.list("groups")) {
                JSONObject group = (JSONObject) o;
                if (!group.getJSONArray("members").contains(call.uid())) continue;
                JSONObject json = new JSONObject();
                json.put("group_no", group.getString("group_no"));
                json.put("name", group.getString("name"));
                JSONArray members = new JSONArray();
                for (Object uid : group.getJSONArray("members")) members.add(Store.publicUser(store.user((String) uid)));
                json.put("members", members);
                list.add(json);
            }
            return Http.ok(list);
        }
        return null;
    }

    private MockResponse places(String q) {
        JSONArray list = new JSONArray();
        for (Object o : store.list("places")) {
            if (q != null && ((JSONObject) o).getString("display_name").contains(q)) list.add(o);
        }
        return Http.ok(list);
    }

    /** A user by short number; the answer carries a code that a friend request to that user needs. */
    private MockResponse search(Call call) {
        String keyword = call.query("keyword");
        JSONObject found = null;
        for (Object o : store.list("users")) {
            if (((JSONObject) o).getString("short_no").equals(keyword)) found = (JSONObject) o;
        }
        if (found == null) return Http.error(404, "用户不存在");
        JSONObject code = new JSONObject();
        code.put("from_uid", call.uid());
        code.put("to_uid", found.getString("uid"));
        code.put("vercode", UUID.randomUUID().toString().replace("-", ""));
        store.list("friend_vercodes").add(code);
        JSONObject data = Store.publicUser(found);
        data.put("vercode", code.getString("vercode"));
        JSONObject result = new JSONObject();
        result.put("data", data);
        return Http.ok(result);
    }

    /** A friend request with a code from a search for that user; the user gets the command "friendRequest". */
    private MockResponse apply(Call call) {
        String to = call.body().getString("to_uid");
        String vercode = call.body().getString("vercode");
        boolean valid = false;
        for (Object o : store.list("friend_vercodes")) {
            JSONObject code = (JSONObject) o;
            valid |= code.getString("from_uid").equals(call.uid()) && code.getString("to_uid").equals(to)
                    && code.getString("vercode").equals(vercode);
        }
        if (!valid || store.user(to) == null) return Http.error(400, "验证码无效");
        for (Object o : store.list("friends")) {
            if (((JSONArray) o).contains(to) && ((JSONArray) o).contains(call.uid())) return Http.error(400, "你们已经是好友");
        }
        JSONObject request = new JSONObject();
        request.put("from_uid", call.uid());
        request.put("to_uid", to);
        request.put("remark", call.body().getString("remark"));
        request.put("created_at", Store.now());
        store.list("friend_requests").add(request);
        JSONObject param = new JSONObject();
        param.put("from_uid", call.uid());
        param.put("from_name", call.user.getString("name"));
        param.put("remark", request.getString("remark"));
        im.sendCmd(to, "friendRequest", param);
        return Http.ok();
    }
}
