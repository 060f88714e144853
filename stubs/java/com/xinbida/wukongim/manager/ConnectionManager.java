package com.xinbida.wukongim.manager;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKCMD;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

// Stand-in for the IM SDK, which is not served (see WKIM).
/**
 * The connection to the IM server: a WebSocket signed with the user's token. Every frame is a
 * JSON object with a "type" (the server's ImHub documents the same format):
 * <pre>
 * client to server
 *   send     {client_msg_no, channel_id, channel_type, payload: {type, ...content}}
 * server to client
 *   connack  {uid, rsa_public_key}
 *   sendack  {client_msg_no, message_id, message_seq, status: 1 sent | 2 refused, reason}
 *   recv     {client_msg_no, message_id, message_seq, from_uid, from_name, channel_id (as the
 *            receiver sees it: the sender for a 1:1 chat), channel_type, channel_name, timestamp, payload}
 *   cmd      {cmd, param: {...}}
 * </pre>
 * Frames are handled on the main thread: messages go to MsgManager, commands to CMDManager.
 */
public class ConnectionManager {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String serverUrl;
    private WebSocket socket;
    private String socketUrl;

    /** The WebSocket address of the IM server (ws://host:port/...). */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public synchronized void connection() {
        WKIM im = WKIM.getInstance();
        if (serverUrl == null || im.getToken() == null) return;
        String url = serverUrl + "?uid=" + im.getUid() + "&token=" + im.getToken();
        if (socket != null) {
            if (url.equals(socketUrl)) return;
            socket.close(1000, null);
        }
        socketUrl = url;
        socket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
                JSONObject frame = JSON.parseObject(text);
                main.post(() -> onFrame(frame));
            }

            @Override
            public void onClosed(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
                dropped(webSocket);
            }

            @Override
            public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, Response response) {
                dropped(webSocket);
            }
        });
    }

    public synchronized boolean isConnected() {
        return socket != null;
    }

    private synchronized void dropped(WebSocket webSocket) {
        if (socket == webSocket) socket = null;
    }

    /** Closes the connection; a logout also forgets the server's key. */
    public synchronized void disconnect(boolean isLogout) {
        if (socket != null) {
            socket.close(1000, null);
            socket = null;
        }
        if (isLogout) WKIM.getInstance().getCMDManager().setRsaPublicKey("");
    }

    /** Queues a frame for the server; false when there is no connection. */
    public synchronized boolean send(JSONObject frame) {
        return socket != null && socket.send(frame.toJSONString());
    }

    private void onFrame(JSONObject frame) {
        WKIM im = WKIM.getInstance();
        switch (String.valueOf(frame.getString("type"))) {
            case "connack":
                im.getCMDManager().setRsaPublicKey(frame.getString("rsa_public_key"));
                break;
            case "sendack":
                im.getMsgManager().onSendAck(frame);
                break;
            case "recv":
                im.getMsgManager().onReceived(frame);
                break;
            case "cmd":
                JSONObject param = frame.getJSONObject("param");
                try {
                    im.getCMDManager().onCmd(new WKCMD(frame.getString("cmd"),
                            new org.json.JSONObject(param == null ? "{}" : param.toJSONString())));
                } catch (org.json.JSONException ignored) {
                    // the server sends JSON objects only
                }
                break;
            default:
                break;
        }
    }
}
