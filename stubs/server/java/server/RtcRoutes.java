package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

/**
 * Calls. The signals of a 1:1 call (POST rtc/invite {to_uid, call_type}, rtc/accept, reject,
 * cancel, hangup {uid}) and of a group call (rtc/group/create {channel_id, uids, call_type},
 * invite {channel_id, members}, reject {channel_id, from_uid}, cancel {channel_id, members}) reach
 * the other user(s) as IM commands (tsdd_rtc_*), never the sender; a group invite reaches each
 * member once. rtc/token {uid} and rtc/group/token {channel_id} admit the user to the call's media
 * room. The media server cannot be had: its stand-in is the WebSocket GET /v1/rtc?access_token=,
 * which keeps each room's participants and their tracks (store "rtc_rooms": {room: {uid:
 * [{sid, kind, source, muted}]}}) and relays each join, leave and publication to the others
 * (frames: the RTC stand-in's io.livekit.android.room.Room). Group calls under way are kept under
 * "rtc_group_calls" {channel_id: {room, from_uid, call_type, members, invited}} until their room
 * empties or the caller cancels.
 */
public class RtcRoutes implements Routes {
    private final Store store;
    private final ImHub im;
    private final JSONObject rooms = new JSONObject();
    private final JSONObject calls = new JSONObject();
    /** token: {uid, room} */
    private final Map<String, String[]> tokens = new HashMap<>();
    /** room: uid: the participant's socket */
    private final Map<String, Map<String, WebSocket>> sockets = new HashMap<>();

    public RtcRoutes(Store store, ImHub im) {
        this.store = store;
        this.im = im;
        store.data.put("rtc_rooms", rooms);
        store.data.put("rtc_group_calls", calls);
    }

    @Override
    public synchronized MockResponse handle(Call call) {
        if (call.is("GET", "rtc")) {
            String[] grant = tokens.get(String.valueOf(call.query("access_token")));
            return grant == null ? Http.error(401, "通话凭证无效") : new MockResponse().withWebSocketUpgrade(participant(grant[0], grant[1]));
        }
        if (!call.method.equals("POST") || !call.path.startsWith("rtc/")) return null;
        if (call.user == null) return Http.error(401, "请先登录");
        String me = call.uid();
        JSONObject body = call.body();
        if (call.path.startsWith("rtc/group/")) return group(call, me, body);
        String action = call.path.substring(4);
        String peer = body.getString(action.equals("invite") ? "to_uid" : "uid");
        if (peer == null || peer.equals(me) || store.user(peer) == null) return Http.error(400, "用户不存在");
        String room = me.compareTo(peer) <= 0 ? "p2p_" + me + "_" + peer : "p2p_" + peer + "_" + me;
        switch (action) {
            case "token":
                return Http.ok(token(call, me, room));
            case "invite":
            case "accept":
            case "reject":
            case "cancel":
            case "hangup":
                JSONObject param = signal(me);
                param.put("room", room);
                if (action.equals("invite")) param.put("call_type", body.getIntValue("call_type"));
                im.sendCmd(peer, "tsdd_rtc_" + action, param);
                return Http.ok();
            default:
                return null;
        }
    }

    private MockResponse group(Call call, String me, JSONObject body) {
        String channelId = body.getString("channel_id");
        JSONObject group = channelId == null ? null : im.group(channelId);
        if (group == null) return Http.error(400, "群不存在");
        JSONArray groupMembers = group.getJSONArray("members");
        if (!groupMembers.contains(me)) return Http.error(403, "你不在该群中");
        JSONObject current = calls.getJSONObject(channelId);
        switch (call.path.substring("rtc/group/".length())) {
            case "create": {
                JSONArray members = new JSONArray();
                for (Object uid : body.getJSONArray("uids")) {
                    if (groupMembers.contains(uid) && !me.equals(uid) && !members.contains(uid)) members.add(uid);
                }
                if (members.isEmpty()) return Http.error(400, "请先选择通话成员");
                current = new JSONObject();
                current.put("room", "group_" + channelId + "_" + store.nextId());
                current.put("from_uid", me);
                current.put("call_type", body.getIntValue("call_type"));
                current.put("members", members);
                current.put("invited", new JSONArray());
                calls.put(channelId, current);
                return Http.ok(summary(current));
            }
            case "invite": {
                if (current == null || !me.equals(current.getString("from_uid"))) return Http.error(400, "通话已结束");
                JSONArray invited = current.getJSONArray("invited");
                for (Object uid : body.getJSONArray("members")) {
                    if (!current.getJSONArray("members").contains(uid) || invited.contains(uid)) continue;
                    invited.add(uid);
                    JSONObject param = signal(me);
                    param.put("room", current.getString("room"));
                    param.put("channel_id", channelId);
                    param.put("call_type", current.getIntValue("call_type"));
                    im.sendCmd((String) uid, "tsdd_rtc_group_invite", param);
                }
                return Http.ok(summary(current));
            }
            case "reject": {
                String caller = body.getString("from_uid");
                if (caller != null && !caller.equals(me) && groupMembers.contains(caller)) {
                    im.sendCmd(caller, "tsdd_rtc_group_reject", signal(me).fluentPut("channel_id", channelId));
                }
                return Http.ok();
            }
            case "cancel": {
                for (Object uid : body.getJSONArray("members")) {
                    if (!me.equals(uid) && groupMembers.contains(uid)) {
                        im.sendCmd((String) uid, "tsdd_rtc_group_cancel", signal(me).fluentPut("channel_id", channelId));
                    }
                }
                if (current != null && me.equals(current.getString("from_uid"))) calls.remove(channelId);
                return Http.ok();
            }
            case "token":
                if (current == null) return Http.error(400, "通话已结束");
                if (!me.equals(current.getString("from_uid")) && !current.getJSONArray("members").contains(me)) {
                    return Http.error(403, "你不在本次通话中");
                }
                return Http.ok(token(call, me, current.getString("room")));
            default:
                return null;
        }
    }

    private static JSONObject summary(JSONObject groupCall) {
        return new JSONObject().fluentPut("room", groupCall.getString("room")).fluentPut("members", groupCall.getJSONArray("members"));
    }

    private static JSONObject signal(String fromUid) {
        return new JSONObject().fluentPut("from_uid", fromUid).fluentPut("ts", System.currentTimeMillis() / 1000);
    }

    private JSONObject token(Call call, String uid, String room) {
        // The token is a random hex string that only this map can redeem, unlike LiveKit, whose
        // access tokens are JWTs signed with the API secret that carry the identity and the room
        // grant and can be checked without any such table.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new String[]{uid, room});
        return new JSONObject().fluentPut("token", token).fluentPut("room", room)
                .fluentPut("url", "ws://" + call.url.host() + ":" + call.url.port() + "/v1/rtc");
    }

    /**
     * This socket only keeps the room's joins, leaves, track publications and mute flags as JSON
     * text frames and carries no media, unlike a LiveKit server, which speaks its protobuf
     * signalling protocol and forwards the tracks themselves over WebRTC.
     */
    private WebSocketListener participant(String uid, String room) {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                join(room, uid, webSocket);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                onFrame(room, uid, webSocket, JSON.parseObject(text));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                leave(room, uid, webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                leave(room, uid, webSocket);
            }
        };
    }

    /** The newcomer gets everyone already in the room with their tracks; the others get the newcomer. */
    private synchronized void join(String room, String uid, WebSocket webSocket) {
        WebSocket old = sockets.computeIfAbsent(room, k -> new LinkedHashMap<>()).get(uid);
        if (old != null) {
            leave(room, uid, old);
            old.close(1000, "joined again");
        }
        sockets.computeIfAbsent(room, k -> new LinkedHashMap<>()).put(uid, webSocket);
        JSONObject participants = rooms.getJSONObject(room);
        if (participants == null) rooms.put(room, participants = new JSONObject());
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Object> e : participants.entrySet()) {
            list.add(new JSONObject().fluentPut("identity", e.getKey()).fluentPut("tracks", e.getValue()));
        }
        webSocket.send(new JSONObject().fluentPut("type", "join").fluentPut("participants", list).toJSONString());
        participants.put(uid, new JSONArray());
        JSONObject newcomer = new JSONObject().fluentPut("identity", uid).fluentPut("tracks", new JSONArray());
        broadcast(room, uid, new JSONObject().fluentPut("type", "participant_joined").fluentPut("participant", newcomer));
    }

    private synchronized void onFrame(String room, String uid, WebSocket webSocket, JSONObject frame) {
        Map<String, WebSocket> peers = sockets.get(room);
        if (peers == null || peers.get(uid) != webSocket) return;
        JSONArray tracks = rooms.getJSONObject(room).getJSONArray(uid);
        if ("publish".equals(frame.getString("type"))) {
            JSONObject track = frame.getJSONObject("track");
            tracks.add(track);
            broadcast(room, uid, new JSONObject().fluentPut("type", "track_published").fluentPut("identity", uid).fluentPut("track", track));
        } else if ("mute".equals(frame.getString("type"))) {
            for (Object o : tracks) {
                JSONObject track = (JSONObject) o;
                if (track.getString("sid").equals(frame.getString("sid"))) track.put("muted", frame.getBooleanValue("muted"));
            }
        }
    }

    private synchronized void leave(String room, String uid, WebSocket webSocket) {
        Map<String, WebSocket> peers = sockets.get(room);
        if (peers == null || peers.get(uid) != webSocket) return;
        peers.remove(uid);
        rooms.getJSONObject(room).remove(uid);
        broadcast(room, uid, new JSONObject().fluentPut("type", "participant_left").fluentPut("identity", uid));
        if (peers.isEmpty()) {
            sockets.remove(room);
            rooms.remove(room);
            calls.values().removeIf(c -> room.equals(((JSONObject) c).getString("room")));
        }
    }

    private void broadcast(String room, String fromUid, JSONObject frame) {
        for (Map.Entry<String, WebSocket> peer : sockets.get(room).entrySet()) {
            if (!peer.getKey().equals(fromUid)) peer.getValue().send(frame.toJSONString());
        }
    }
}
