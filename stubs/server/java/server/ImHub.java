package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The IM traffic: one WebSocket per signed-in user (GET /v1/im?uid=&token=). A frame for a user
 * who is not connected waits in that user's queue until the user connects. Frames are JSON
 * objects with a "type":
 * <pre>
 * client to server
 *   send     {client_msg_no, channel_id, channel_type, payload: {type, ...content}}
 *            channel_type 1 a user, 2 a group (the sender must be a member), 3 the customer-service account
 * server to client
 *   connack  {uid, rsa_public_key}                       on connect
 *   sendack  {client_msg_no, message_id, message_seq, timestamp, status: 1 sent | 2 refused, reason}
 *   recv     {client_msg_no, message_id, message_seq, from_uid, from_name, channel_id, channel_type,
 *            channel_name, timestamp, payload}           channel_id and channel_name as the receiver
 *                                                        sees them: the other user in a 1:1 chat
 *   cmd      {cmd, param: {...}}                         see sendCmd
 * </pre>
 * Other parts of the server send with {@link #sendMessage} (a message from a user, as if sent by
 * that user's client: every member gets it, the sender too), {@link #sendMessageTo} (one member
 * alone gets it), {@link #sendCmd} or {@link #send}.
 * Messages are kept in the store under "messages"; message_seq counts per conversation.
 */
public class ImHub {
    private final Store store;
    private final String rsaPublicKey;
    private final Map<String, WebSocket> sockets = new HashMap<>();
    private final Map<String, Deque<String>> queues = new HashMap<>();
    /** Told of each message frame sent to a member (uid, frame); the push service uses it. */
    public BiConsumer<String, JSONObject> onDeliver;

    public ImHub(Store store) {
        this.store = store;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            rsaPublicKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The listener of a new connection of the user with this token, or null if the token is unknown. */
    public WebSocketListener listener(String token) {
        JSONObject user = store.userByToken(token);
        if (user == null) return null;
        String uid = user.getString("uid");
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                JSONObject connack = new JSONObject();
                connack.put("type", "connack");
                connack.put("uid", uid);
                connack.put("rsa_public_key", rsaPublicKey);
                webSocket.send(connack.toJSONString());
                synchronized (ImHub.this) {
                    sockets.put(uid, webSocket);
                    Deque<String> queue = queues.remove(uid);
                    if (queue != null) for (String frame : queue) webSocket.send(frame);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                onFrame(uid, JSON.parseObject(text));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                drop(uid, webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                drop(uid, webSocket);
            }
        };
    }

    private synchronized void drop(String uid, WebSocket webSocket) {
        if (sockets.get(uid) == webSocket) sockets.remove(uid);
    }

    /** A frame the user's client sent. A send is stored and delivered once per client_msg_no, then acknowledged. */
    protected void onFrame(String uid, JSONObject frame) {
        if (!"send".equals(frame.getString("type"))) return;
        JSONObject ack = new JSONObject();
        ack.put("type", "sendack");
        ack.put("client_msg_no", frame.getString("client_msg_no"));
        JSONObject msg;
        synchronized (store) {
            msg = find(uid, frame.getString("client_msg_no"));
            if (msg == null) {
                String refusal = refusal(uid, frame.getString("channel_id"), frame.getIntValue("channel_type"));
                if (refusal != null) {
                    ack.put("status", 2);
                    ack.put("reason", refusal);
                    send(uid, ack);
                    return;
                }
                msg = save(uid, frame.getString("channel_id"), frame.getIntValue("channel_type"),
                        frame.getJSONObject("payload"), frame.getString("client_msg_no"));
                deliver(msg, uid, null);
            }
        }
        ack.put("status", 1);
        ack.put("message_id", msg.getString("message_id"));
        ack.put("message_seq", msg.getIntValue("message_seq"));
        ack.put("timestamp", msg.getLongValue("timestamp"));
        send(uid, ack);
    }

    /**
     * A message from a user to a channel, made by the server (a transfer, a red packet...):
     * stored and delivered to every member, the sender included. Null when refused (no such
     * user or group, or the sender is not a member).
     */
    public JSONObject sendMessage(String fromUid, String channelId, int channelType, JSONObject payload) {
        synchronized (store) {
            if (refusal(fromUid, channelId, channelType) != null) return null;
            JSONObject msg = save(fromUid, channelId, channelType, payload, UUID.randomUUID().toString().replace("-", ""));
            deliver(msg, null, null);
            return msg;
        }
    }

    /** A message from a user to a channel that only one of its members gets (a red packet's claim tip). */
    public void sendMessageTo(String toUid, String fromUid, String channelId, int channelType, JSONObject payload) {
        synchronized (store) {
            deliver(save(fromUid, channelId, channelType, payload, UUID.randomUUID().toString().replace("-", "")), null, toUid);
        }
    }

    /** A command for the user's client (CMDManager's listeners get it). */
    public void sendCmd(String uid, String cmd, JSONObject param) {
        JSONObject frame = new JSONObject();
        frame.put("type", "cmd");
        frame.put("cmd", cmd);
        frame.put("param", param == null ? new JSONObject() : param);
        send(uid, frame);
    }

    /** The group of that number, or null. */
    public JSONObject group(String groupNo) {
        for (Object o : store.list("groups")) {
            if (((JSONObject) o).getString("group_no").equals(groupNo)) return (JSONObject) o;
        }
        return null;
    }

    private String refusal(String fromUid, String channelId, int channelType) {
        if (channelType == 2) {
            JSONObject group = group(channelId);
            if (group == null) return "群不存在";
            return group.getJSONArray("members").contains(fromUid) ? null : "你不在该群中";
        }
        return name(channelId) == null ? "用户不存在" : null;
    }

    /** The name of a user or of the customer-service account, or null for neither. */
    private String name(String uid) {
        JSONObject user = store.user(uid);
        if (user != null) return user.getString("name");
        JSONObject service = store.data.getJSONObject("customer_service");
        return service != null && uid.equals(service.getString("uid")) ? service.getString("name") : null;
    }

    private JSONObject find(String fromUid, String clientMsgNo) {
        for (Object o : store.list("messages")) {
            JSONObject m = (JSONObject) o;
            if (m.getString("from_uid").equals(fromUid) && m.getString("client_msg_no").equals(clientMsgNo)) return m;
        }
        return null;
    }

    private JSONObject save(String fromUid, String channelId, int channelType, JSONObject payload, String clientMsgNo) {
        String conversation = channelType == 2 ? channelId
                : fromUid.compareTo(channelId) < 0 ? fromUid + "/" + channelId : channelId + "/" + fromUid;
        int seq = 1;
        for (Object o : store.list("messages")) {
            if (((JSONObject) o).getString("conversation").equals(conversation)) seq++;
        }
        JSONObject msg = new JSONObject();
        msg.put("message_id", store.nextId());
        msg.put("message_seq", seq);
        msg.put("client_msg_no", clientMsgNo);
        msg.put("conversation", conversation);
        msg.put("from_uid", fromUid);
        msg.put("channel_id", channelId);
        msg.put("channel_type", channelType);
        msg.put("timestamp", System.currentTimeMillis() / 1000);
        msg.put("payload", payload);
        store.list("messages").add(msg);
        return msg;
    }

    /** Sends the message to each member of its channel but skipUid (to onlyUid alone when it is given). */
    private void deliver(JSONObject msg, String skipUid, String onlyUid) {
        String from = msg.getString("from_uid");
        String to = msg.getString("channel_id");
        boolean group = msg.getIntValue("channel_type") == 2;
        List<String> members = new ArrayList<>();
        if (group) {
            for (Object uid : group(to).getJSONArray("members")) members.add((String) uid);
        } else {
            members.add(from);
            if (!to.equals(from)) members.add(to);
        }
        for (String uid : members) {
            if (uid.equals(skipUid) || onlyUid != null && !uid.equals(onlyUid)) continue;
            JSONObject frame = new JSONObject();
            frame.put("type", "recv");
            for (String key : new String[]{"client_msg_no", "message_id", "message_seq", "from_uid", "channel_type", "timestamp", "payload"}) {
                frame.put(key, msg.get(key));
            }
            String channelId = group || uid.equals(from) ? to : from;
            frame.put("channel_id", channelId);
            frame.put("channel_name", group ? group(to).getString("name") : name(channelId));
            frame.put("from_name", name(from));
            send(uid, frame);
            if (onDeliver != null) onDeliver.accept(uid, frame);
        }
    }

    /** Sends a frame to the user now, or when the user next connects. */
    public synchronized void send(String uid, JSONObject frame) {
        String text = frame.toJSONString();
        WebSocket socket = sockets.get(uid);
        if (socket == null || !socket.send(text)) {
            queues.computeIfAbsent(uid, k -> new ArrayDeque<>()).add(text);
        }
    }

    public synchronized boolean isOnline(String uid) {
        return sockets.containsKey(uid);
    }
}
