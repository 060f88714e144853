package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The IM traffic: one WebSocket per signed-in user. Frames are JSON objects with a "type".
 * A frame for a user who is not connected waits in that user's queue until the user connects.
 */
public class ImHub {
    private final Store store;
    private final String rsaPublicKey;
    private final Map<String, WebSocket> sockets = new HashMap<>();
    private final Map<String, Deque<String>> queues = new HashMap<>();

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

    /** A frame the user's client sent. */
    protected void onFrame(String uid, JSONObject frame) {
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
