/*
 * Gets a push token from a pluggable TokenProvider and uploads it, with the current session uid
 * and a channel label, through PushTokenUploader. register asks the provider once per instance,
 * and the provider answers through tokenCallback into onToken. Subclasses reuse this flow and
 * override only channelType. Outgoing messages are passed unchanged to PushMessageDispatcher.
 */
package push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.chat.base.config.WKSharedPreferencesUtil;

import java.util.UUID;

import app.keepalive.UserSession;
import app.push.PushMessageDispatcher;
import w4.PushTokenUploader;

public class SelfBuiltPushChannel {

    public interface TokenProvider {
        void requestToken(Context context, TokenCallback callback);
    }

    public interface TokenCallback {
        void onToken(String token);
    }

    private final TokenProvider transport;
    private final TokenCallback tokenCallback;
    private boolean started = false;

    public SelfBuiltPushChannel() {
        // With no provider given, MockTokenProvider supplies the token.
        this(new MockTokenProvider());
    }

    public SelfBuiltPushChannel(TokenProvider transport) {
        this.transport = transport;
        // Routes the provider's answer to this instance, so an overridden channelType labels the
        // upload.
        this.tokenCallback = new TokenCallback() {
            @Override
            public void onToken(String token) {
                SelfBuiltPushChannel.this.onToken(token);
            }
        };
    }

    public synchronized void register(Context context) {
        // Together with synchronized, a second register on the same instance does nothing; a throw
        // from requestToken resets the flag so register can run again.
        if (started) return;
        started = true;
        try {
            // The provider gets the application context rather than the caller's context.
            transport.requestToken(context.getApplicationContext(), tokenCallback);
        } catch (Exception e) {
            started = false;
            Log.w("SelfBuiltPushChannel", "自建通道注册失败", e);
        }
    }

    public void onToken(String token) {
        // Null or empty tokens are dropped without upload.
        if (TextUtils.isEmpty(token)) return;
        Log.e("SelfBuiltPushChannel", "自建通道 token: " + token);
        // Without a current session the uid is null and the token is still uploaded.
        String uid = UserSession.getCurrent() == null ? null : UserSession.getCurrent().uid;
        PushTokenUploader.getInstance().upload(token, uid, channelType());
    }

    /** The label the server keeps the token under: the channel that made it. */
    protected String channelType() {
        return "SELFBUILT";
    }

    public void sendMessage(Context context, PushMessage message) {
        PushMessageDispatcher.dispatch(context, message);
    }

    /** 快速发送一条消息，支持外层直接调用 */
    public static void sendOnce(Context context, PushMessage message) {
        // A fresh instance needs no register call, because sendMessage only dispatches.
        SelfBuiltPushChannel channel = new SelfBuiltPushChannel();
        channel.sendMessage(context, message);
    }

    public static class MockTokenProvider implements TokenProvider {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void requestToken(Context context, final TokenCallback callback) {
            // Calls back on the main thread after 500 ms; the token is created once as
            // "mock-selfbuilt-" plus 32 hex characters from a random UUID, stored, and reused on
            // later calls.
            handler.postDelayed(() -> {
                try {
                    String saved = WKSharedPreferencesUtil.getInstance().getString("mock_selfbuilt_token");
                    if (TextUtils.isEmpty(saved)) {
                        saved = "mock-selfbuilt-" + UUID.randomUUID().toString().replaceAll("-", "");
                        WKSharedPreferencesUtil.getInstance().putString("mock_selfbuilt_token", saved);
                    }
                    callback.onToken(saved);
                } catch (Exception e) {
                    Log.w("SelfBuiltPushChannel", "Mock 自建通道 token 生成失败", e);
                }
            }, 500);
        }
    }
}
