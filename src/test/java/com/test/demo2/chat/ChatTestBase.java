/*
 * Shared helpers for chat tests, built on ServerTest's server and waiting. They open ChatActivity
 * with channel extras and push a RecyclerView through measure and layout so a row view exists.
 * They also search a view tree for a TextView by exact text and have the server send a message as
 * any user. row lays out again on each call, so it reflects list changes made since the last call.
 */
package com.test.demo2.chat;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chat.uikit.chat.ChatActivity;
import com.test.demo2.R;
import com.test.demo2.ServerTest;

import org.robolectric.Robolectric;

/** Opening chats and finding their rows. */
abstract class ChatTestBase extends ServerTest {

    /**
     * channelType is narrowed to a byte before it is put, so values above 127 wrap. A null name is
     * still put as an extra.
     */
    static ChatActivity openChat(String channelId, int channelType, String name) {
        Intent intent = new Intent().putExtra("channelId", channelId).putExtra("channelType", (byte) channelType)
                .putExtra("channelName", name);
        // setup takes the activity through create, start, resume and visible, so the chat is on
        // screen when returned.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    static RecyclerView list(ChatActivity chat) {
        return chat.findViewById(R.id.chatRecyclerView);
    }

    /** The row view of the list at position, laid out. */
    static View row(ChatActivity chat, int position) {
        return row(list(chat), position);
    }

    static View row(RecyclerView list, int position) {
        // Lays the list out at 1080 by 20000 px so every row of a short list is bound. An unbound
        // position gives a null holder, and reading itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text view under root that shows exactly this text, or null. */
    static TextView findText(View root, String text) {
        // Depth-first: the root is checked before its children, and the first match in child order
        // wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A message from one user to a channel, made by the server. */
    JSONObject serverSends(String fromUid, String channelId, int channelType, String payloadJson) {
        // Returns the server's JSON record of the sent message.
        return server.im.sendMessage(fromUid, channelId, channelType, JSONObject.parseObject(payloadJson));
    }
}
