/*
 * Checks how a one-to-one chat with Bob renders five special message types sent through the
 * server: a pending transfer, a red packet, an answered video call, a missed incoming call and a
 * transfer confirm tip. Rows are read in send order. It then inserts the same red packet claim tip
 * twice and expects a single new row that is still there when the chat is opened again.
 */
package com.test.demo2.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.chat.msgmodel.WKRedPacketClaimTipContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Transfer, red packet, call record and tip items in a chat, and the claim tip a claim inserts. */
@RunWith(RobolectricTestRunner.class)
public class ChatItemsTest extends ChatTestBase {

    @Test
    public void itemsRenderAndClaimTipIsInsertedOnce() {
        login("alice", "alice123");
        // Type 2001 transfer of 1250 cents, pending, which should show as ¥12.50 with a prompt to
        // confirm receipt.
        serverSends("u10002", "u10001", 1, "{\"type\":2001,\"data\":{\"order_no\":\"T1\",\"from_uid\":\"u10002\",\"to_uid\":\"u10001\",\"amount_cents\":1250,\"note\":\"午饭\",\"status\":\"pending\"}}");
        serverSends("u10002", "u10001", 1, "{\"type\":2002,\"data\":{\"packet_id\":\"P1\",\"greeting\":\"周末快乐\",\"sender_uid\":\"u10002\",\"sender_name\":\"Bob\",\"status\":\"active\"}}");
        // Sent by Alice herself: call_type 1 with duration 65 renders as a video call of 01:05 (65
        // s = 1 min 5 s).
        serverSends("u10001", "u10002", 1, "{\"type\":21,\"content\":{\"result\":\"ended\",\"call_type\":1,\"duration\":65}}");
        // call_type 0 with result missed_incoming and no duration renders as unanswered.
        serverSends("u10002", "u10001", 1, "{\"type\":21,\"content\":{\"result\":\"missed_incoming\",\"call_type\":0}}");
        // Type 2004 tip whose amount arrives already formatted as text.
        serverSends("u10002", "u10001", 1, "{\"type\":2004,\"content\":{\"order_no\":\"T0\",\"amount_yuan\":\"8.00\",\"confirmer_uid\":\"u10002\",\"confirmer_name\":\"Bob\"}}");
        ChatActivity chat = openChat("u10002", 1, "Bob");
        waitFor(() -> list(chat).getAdapter().getItemCount() == 5);

        View transfer = row(chat, 0);
        assertEquals("¥12.50", findText(transfer, "¥12.50").getText().toString());
        assertNotNull(findText(transfer, "午饭"));
        assertNotNull(findText(transfer, "点击确认收钱"));
        assertNotNull(findText(row(chat, 1), "周末快乐"));
        assertNotNull(findText(row(chat, 1), "Bob"));
        assertNotNull(findText(row(chat, 2), "视频通话 01:05"));
        assertNotNull(findText(row(chat, 3), "未接听"));
        // The tip text must be laid out with nonzero height, not merely present in the tree.
        assertTrue(findText(row(chat, 4), "Bob 已收款 ¥8.00").getHeight() > 0);

        // The same claim is inserted twice; the count must go from 5 to 6 only.
        for (int i = 0; i < 2; i++) {
            WKRedPacketClaimTipContent.insertTip("P1", "u10002", (byte) 1, "u10001", "Alice", "u10002", "Bob");
        }
        waitFor(() -> list(chat).getAdapter().getItemCount() == 6);
        assertTrue(findText(row(chat, 5), "你领取了Bob的红包").getHeight() > 0);
        // A new chat screen loads 6 rows, so the tip was stored and not only shown.
        assertEquals(6, list(openChat("u10002", 1, null)).getAdapter().getItemCount());
    }
}
