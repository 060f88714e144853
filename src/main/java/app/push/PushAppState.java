package app.push;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.chat.uikit.chat.ChatActivity;

import eventbus.EventBus;

/**
 * What the dispatcher asks the app (EventBus keys push_is_app_foreground and
 * push_chatting_channel_id): whether an activity is started, and the chat on screen. A chat that
 * comes on screen is read: its notification goes, and the grouped summary stops counting it.
 */
public class PushAppState implements Application.ActivityLifecycleCallbacks {
    private int started;
    private String chattingChannelId;

    public static void install(Application application) {
        PushAppState state = new PushAppState();
        application.registerActivityLifecycleCallbacks(state);
        EventBus.getInstance().register("push_is_app_foreground", arg -> state.started > 0);
        EventBus.getInstance().register("push_chatting_channel_id", arg -> state.chattingChannelId);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof ChatActivity) {
            chattingChannelId = activity.getIntent().getStringExtra("channelId");
            PushNotificationHelper.cancelSessionNotification(activity, chattingChannelId);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof ChatActivity) chattingChannelId = null;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
