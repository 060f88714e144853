package com.test.demo2.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.test.demo2.ServerTest;
import com.xinbida.wukongim.WKIM;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import app.push.PushNotificationHelper;

/** Signed in with both push channels registered; notifications and pushes as the device sees them. */
abstract class PushTestBase extends ServerTest {
    final AtomicInteger pushes = new AtomicInteger();

    /** Signs in as alice, waits for her IM connection and both push tokens; counts her pushes. */
    void loginAlice() {
        login("alice", "alice123");
        waitFor(() -> server.im.isOnline("u10001"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> server.store.list("push_tokens").size() == 2);
        WKIM.getInstance().getCMDManager().addCmdListener("test", cmd -> pushes.incrementAndGet());
    }

    /** A text message from one user to a channel, made by the server; waits until alice's push of it is handled. */
    JSONObject send(String fromUid, String channelId, int channelType, String text) {
        int before = pushes.get();
        JSONObject payload = new JSONObject();
        payload.put("type", 1);
        payload.put("content", text);
        JSONObject msg = server.im.sendMessage(fromUid, channelId, channelType, payload);
        waitFor(() -> pushes.get() > before);
        return msg;
    }

    /** A push frame as the server sends it; waits until it is handled. */
    void push(JSONObject push) {
        int before = pushes.get();
        server.im.sendCmd("u10001", "push", push);
        waitFor(() -> pushes.get() > before);
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification of a chat, or null. */
    static Notification chatNotification(String channelId) {
        return shadowOf(notifications()).getNotification(PushNotificationHelper.notificationId(channelId));
    }

    static Notification summary() {
        return shadowOf(notifications()).getNotification(PushNotificationHelper.getGroupSummaryId());
    }

    static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
