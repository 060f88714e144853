package server;

import com.alibaba.fastjson.JSONObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * Push and notification settings: the devices' push tokens, the user's notification settings,
 * the pushes themselves and the HttpDNS answers (in place of the push service's HttpDNS host,
 * which these machines cannot reach).
 * <p>
 * Every message that reaches a member who has a push token becomes a push for that member: the
 * IM command "push" (ImHub keeps it while the member is offline) with the fields of the app's
 * PushMessage: {id, channel, type, title, content, priority, extras: {from_uid}}.
 */
public class PushRoutes implements Routes {
    private final Store store;
    private final ImHub im;

    public PushRoutes(Store store, ImHub im) {
        this.store = store;
        this.im = im;
        im.onDeliver = this::pushTo;
    }

    @Override
    public MockResponse handle(Call call) {
        if (call.is("GET", "d")) return dns(call.query("dn"));
        if (call.user == null) return null;
        if (call.is("POST", "push/token")) return saveToken(call);
        if (call.is("PUT", "user/setting")) return updateSetting(call);
        return null;
    }

    /** The addresses of the host, "ip;ip", or "0" for a host without records. */
    private MockResponse dns(String host) {
        JSONObject records = store.data.getJSONObject("dns");
        String answer = host == null || records == null ? null : records.getString(host.toLowerCase());
        return new MockResponse().setHeader("Content-Type", "text/plain").setBody(answer == null ? "0" : answer);
    }

    /** One token per user and channel (SELFBUILT, TPNS); a newer one replaces it. */
    private MockResponse saveToken(Call call) {
        String token = call.body().getString("token");
        String channel = call.body().getString("channel");
        String uid = call.body().getString("uid");
        if (token == null || token.isEmpty() || channel == null || channel.isEmpty()) return Http.error(400, "token 不能为空");
        if (uid != null && !uid.equals(call.uid())) return Http.error(403, "不能为其他用户登记");
        synchronized (store) {
            store.list("push_tokens").removeIf(o -> ((JSONObject) o).getString("uid").equals(call.uid())
                    && ((JSONObject) o).getString("channel").equals(channel));
            JSONObject entry = new JSONObject();
            entry.put("uid", call.uid());
            entry.put("channel", channel);
            entry.put("token", token);
            entry.put("updated_at", Store.now());
            store.list("push_tokens").add(entry);
        }
        return Http.ok();
    }

    private MockResponse updateSetting(Call call) {
        JSONObject body = call.body();
        synchronized (store) {
            for (String key : new String[]{"new_msg_notice", "msg_show_detail"}) {
                if (!body.containsKey(key)) continue;
                int value = body.getIntValue(key);
                if (value != 0 && value != 1) return Http.error(400, "设置值无效");
                call.user.put(key, value);
            }
        }
        return Http.ok();
    }

    /** The push of a message frame that ImHub sent to the user, when the user has a push token. */
    private void pushTo(String uid, JSONObject frame) {
        boolean registered = false;
        for (Object o : store.list("push_tokens")) registered |= ((JSONObject) o).getString("uid").equals(uid);
        if (!registered) return;
        JSONObject payload = frame.getJSONObject("payload");
        String text = payload != null && payload.getIntValue("type") == 1 ? payload.getString("content") : null;
        boolean group = frame.getIntValue("channel_type") == 2;
        JSONObject push = new JSONObject();
        push.put("id", frame.getString("message_id"));
        push.put("channel", frame.getString("channel_id"));
        push.put("type", frame.getIntValue("channel_type"));
        push.put("title", frame.getString("channel_name"));
        push.put("content", group && text != null ? frame.getString("from_name") + ": " + text : text);
        push.put("priority", store.user(uid).getIntValue("msg_show_detail"));
        JSONObject extras = new JSONObject();
        extras.put("from_uid", frame.getString("from_uid"));
        push.put("extras", extras);
        im.sendCmd(uid, "push", push);
    }
}
