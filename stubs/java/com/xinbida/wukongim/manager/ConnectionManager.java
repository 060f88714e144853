package com.xinbida.wukongim.manager;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xinbida.wukongim.WKIM;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** The connection to the IM server: a WebSocket signed with the user's token. */
public class ConnectionManager {
    private final OkHttpClient client = new OkHttpClient();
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
                onFrame(JSON.parseObject(text));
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

    private void onFrame(JSONObject frame) {
        if ("connack".equals(frame.getString("type"))) {
            WKIM.getInstance().getCMDManager().setRsaPublicKey(frame.getString("rsa_public_key"));
        }
    }
}
