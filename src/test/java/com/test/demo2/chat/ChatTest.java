/*
 * Sends a text from Alice to Bob through the chat input and checks that the server stored it with
 * her uid and the typed content. It waits for the row's status view to hide, then has Bob reply.
 * Finally it reopens the chat to confirm both messages load, with the oldest first.
 */
package com.test.demo2.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.chat.uikit.chat.ChatActivity;
import com.test.demo2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat screen: text both ways through the server, history kept. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatTestBase {

    @Test
    public void textBothWaysAndHistory() {
        login("alice", "alice123");
        ChatActivity chat = openChat("u10002", 1, "Bob");
        ((EditText) chat.findViewById(R.id.chatInputEt)).setText("你好，Bob");
        chat.findViewById(R.id.sendBtn).performClick();
        waitFor(() -> !server.store.list("messages").isEmpty());
        JSONObject sent = server.store.list("messages").getJSONObject(0);
        assertEquals("u10001", sent.getString("from_uid"));
        assertEquals("你好，Bob", sent.getJSONObject("payload").getString("content"));
        // The status view going GONE is what the test waits on as a sign the send completed.
        waitFor(() -> list(chat).getAdapter().getItemCount() == 1 && row(chat, 0).findViewById(R.id.textStatusTv).getVisibility() == View.GONE);

        serverSends("u10002", "u10001", 1, "{\"type\":1,\"content\":\"收到\"}");
        waitFor(() -> list(chat).getAdapter().getItemCount() == 2);
        assertNotNull(findText(row(chat, 1), "收到"));

        ChatActivity again = openChat("u10002", 1, null);
        // A fresh screen lists both messages, with Alice's first message at position 0.
        assertEquals(2, list(again).getAdapter().getItemCount());
        assertNotNull(findText(row(again, 0), "你好，Bob"));
    }
}
