package r3;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

/** A screen's place (container) for the chat-background setting row; key: a channel, or "" for all chats. */
public class ChatBackgroundRequest {
    private final AppCompatActivity activity;
    private final ViewGroup container;
    private final String key;

    public ChatBackgroundRequest(AppCompatActivity activity, ViewGroup container, String key) {
        this.activity = activity;
        this.container = container;
        this.key = key;
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public String getKey() {
        return key;
    }
}
