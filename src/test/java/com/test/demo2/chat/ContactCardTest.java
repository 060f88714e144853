/*
 * Tests the tip that a one-to-one chat shows for a non-friend. tapAddFriend waits for the single
 * tip row, checks its ending and fires its first clickable span. One test fills the request dialog
 * and checks the friend request stored on the server. The other opens a chat with an unknown uid
 * and expects an error toast and no stored request.
 */
package com.test.demo2.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chat.uikit.chat.ChatActivity;
import com.test.demo2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The add-friend tip of a chat with someone who is not a friend. */
@RunWith(RobolectricTestRunner.class)
public class ContactCardTest extends ChatTestBase {

    private static void tapAddFriend(ChatActivity chat) {
        waitFor(() -> list(chat).getAdapter().getItemCount() == 1);
        TextView tip = row(chat, 0).findViewById(R.id.contentTv);
        // Only the end of the tip is checked. The tap goes to the first ClickableSpan in the text,
        // called directly rather than through a touch.
        assertTrue(tip.getText().toString().endsWith("还不是你的好友，添加好友"));
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
    }

    @Test
    public void friendRequestReachesTheServer() {
        login("alice", "alice123");
        tapAddFriend(openChat("u10003", 1, null));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog's custom view is the remark EditText.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("我是 Alice");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "好友申请已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The stored request carries sender, recipient and the typed remark.
        JSONObject request = server.store.list("friend_requests").getJSONObject(0);
        assertEquals("u10001", request.getString("from_uid"));
        assertEquals("u10003", request.getString("to_uid"));
        assertEquals("我是 Alice", request.getString("remark"));
    }

    @Test
    public void missingUserShowsItsError() {
        login("alice", "alice123");
        // u99999 is not a user on the server, so the tap ends in the error toast.
        tapAddFriend(openChat("u99999", 1, null));
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store.list("friend_requests").isEmpty());
    }
}
