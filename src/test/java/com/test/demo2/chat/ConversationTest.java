/*
 * Drives the conversations tab against the test server as alice. One incoming message from u10002
 * makes Bob's row come first, with his last text and an unread count of 1, and a group row follows
 * it. Tapping a row opens ChatActivity on that peer. Typing a short number into the search box and
 * pressing start opens a chat with the matching user id.
 */
package com.test.demo2.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.uikit.TabActivity;
import com.chat.uikit.chat.ChatActivity;
import com.test.demo2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The conversations tab: conversations and groups, opening a chat, a new chat by short number. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest extends ChatTestBase {

    @Test
    public void conversationsOpenChats() {
        login("alice", "alice123");
        serverSends("u10002", "u10001", 1, "{\"type\":1,\"content\":\"周末爬山吗\"}");
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        RecyclerView list = tab.findViewById(R.id.conversationRecyclerView);
        // The count is waited for, not asserted, because the rows come from the server; the 2
        // covers Bob's conversation and the group at index 1.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View bob = row(list, 0);
        assertNotNull(findText(bob, "Bob"));
        assertNotNull(findText(bob, "周末爬山吗"));
        assertNotNull(findText(bob, "1"));
        assertNotNull(findText(row(list, 1), "周末爬山群"));
        bob.performClick();
        assertEquals("u10002", ((ChatActivity) next(tab)).getChannel().channelID);

        ((EditText) tab.findViewById(R.id.searchEt)).setText("100003");
        tab.findViewById(R.id.startChatBtn).performClick();
        waitFor(() -> org.robolectric.Shadows.shadowOf(tab).peekNextStartedActivity() != null);
        // The short number 100003 is expected to resolve to the user id u10003.
        assertEquals("u10003", ((ChatActivity) next(tab)).getChannel().channelID);
    }
}
