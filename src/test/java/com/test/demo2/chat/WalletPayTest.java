/*
 * Runs wallet payment flows against the server's in-memory store and reads balances straight from
 * it in cents, so 100000 is ¥1000.00. Each payment screen is bound through its view binding. Every
 * payment passes through two dialogs in order, a confirm and then a pay-password prompt, which
 * confirmAndPay steps through. Tests switch user with relogin to see both sides: the sender pays,
 * and the receiver accepts, refunds or claims from a detail screen or a chat bubble, after which
 * the chats show notices. The last test seeds ledger rows directly and checks paging, filter tabs
 * and month totals.
 */
package com.test.demo2.chat;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.config.AccountManager;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.wallet.RedPacketDetailActivity;
import com.chat.uikit.wallet.RedPacketSendActivity;
import com.chat.uikit.wallet.TransactionRecordActivity;
import com.chat.uikit.wallet.TransferActivity;
import com.chat.uikit.wallet.TransferDetailActivity;
import com.test.demo2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.network.ApiCallback;
import user.ChannelInfoLoader;
import databinding.ActivityRedPacketDetailBinding;
import databinding.RedPacketSendBinding;
import databinding.TransactionRecordBinding;
import databinding.TransferBinding;
import databinding.TransferDetailBinding;
import wallet.WalletModel;

/** Wallet II: transfers, red packets (from their screens and their chat bubbles) and the ledger. */
@RunWith(RobolectricTestRunner.class)
public class WalletPayTest extends ChatTestBase {

    private long balance(String uid) {
        // Balances are stored in cents, so 98750 reads as ¥987.50.
        return server.store.user(uid).getLongValue("balance");
    }

    private static void relogin(String user, String password) {
        // Used to switch between sender and receiver within one test; the server store keeps its
        // state across the switch.
        AccountManager.getInstance().logout();
        login(user, password);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** Confirms the dialog open now, then types the pay password into the one that follows. */
    private static void confirmAndPay(String password) {
        // The confirm dialog is remembered so the wait below can tell when a newer dialog, the
        // password prompt, has appeared.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pay.findViewById(android.R.id.edit)).setText(password);
        pay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static TransferBinding transferTo(String uid) {
        Intent intent = new Intent().putExtra("to_uid", uid).putExtra("to_name", "Bob");
        TransferBinding b = TransferBinding.bind(root(Robolectric.buildActivity(TransferActivity.class, intent).setup().get()));
        // Waiting for the balance line means the available amount has loaded before an amount is
        // typed, which the insufficient-funds check depends on.
        waitFor(() -> b.tvBalance.getVisibility() == View.VISIBLE);
        return b;
    }

    private static TransferDetailBinding transferDetail(String orderNo, String status) {
        Intent intent = new Intent().putExtra("order_no", orderNo);
        TransferDetailBinding d = TransferDetailBinding.bind(root(Robolectric.buildActivity(TransferDetailActivity.class, intent).setup().get()));
        // The detail loads asynchronously, and the expected status text is the sign that it has
        // arrived.
        waitFor(() -> status.equals(text(d.statusTv)));
        return d;
    }

    private JSONObject lastPayload() {
        JSONArray messages = server.store.list("messages");
        // The newest message is the last element of the messages list.
        return messages.getJSONObject(messages.size() - 1).getJSONObject("payload");
    }

    @Test
    public void transferReachesTheReceiverWhoAcceptsIt() {
        login("alice", "alice123");
        TransferBinding b = transferTo("u10002");
        b.etAmount.setText("12.5");
        b.etNote.setText("午饭");
        b.btnTransfer.performClick();
        confirmAndPay("123456");
        waitFor(() -> b.resultLayout.getVisibility() == View.VISIBLE);
        assertEquals("¥12.50", text(b.tvResultAmount));
        String orderNo = text(b.tvOrderNo);
        // 12.5 yuan is 1250 cents. The sender drops from 100000 to 98750 at once, while the
        // receiver stays at 100000 until the transfer is accepted.
        assertEquals(98750, balance("u10001"));
        assertEquals(100000, balance("u10002"));
        // Type 2001 is the transfer message, and its order_no must match the one shown on the
        // result screen.
        assertEquals(2001, lastPayload().getIntValue("type"));
        assertEquals(orderNo, lastPayload().getString("order_no"));

        relogin("bob", "bob123");
        ChatActivity chat = openChat("u10001", 1, "Alice");
        waitFor(() -> list(chat).getAdapter().getItemCount() == 1);
        row(chat, 0).findViewById(R.id.bubbleLayout).performClick();
        TransferDetailBinding d = TransferDetailBinding.bind(root(next(chat)));
        waitFor(() -> "待你确认收款".equals(text(d.statusTv)));
        assertEquals("午饭", text(d.noteTv));
        d.actionBtn.performClick();
        waitFor(() -> "你已收款".equals(text(d.statusTv)));
        assertEquals(View.GONE, d.actionLayout.getVisibility());
        // Accepting credits the 1250 cents: 100000 + 1250 = 101250. The newest ledger entry, at
        // index 0, records it as transfer_in.
        assertEquals(101250, balance("u10002"));
        assertEquals("transfer_in", server.store.list("ledger").getJSONObject(0).getString("biz_type"));
        // The test relies on a pause and resume to make the bubble show its accepted state.
        getInstrumentation().callActivityOnPause(chat);
        getInstrumentation().callActivityOnResume(chat);
        assertNotNull(findText(row(chat, 0), "已收款"));
        waitFor(() -> list(chat).getAdapter().getItemCount() == 2);
        // A positive height means the notice row is actually laid out, not merely present in the
        // view tree.
        assertTrue(findText(row(chat, 1), "你已收款 ¥12.50").getHeight() > 0);
        relogin("alice", "alice123");
        ChatActivity senderChat = openChat("u10002", 1, "Bob");
        waitFor(() -> list(senderChat).getAdapter().getItemCount() == 2);
        assertNotNull(findText(row(senderChat, 1), "Bob 已收款 ¥12.50"));
    }

    @Test
    public void transferAboveTheAvailableAmountOrWithAWrongPasswordIsRefusedAndARefundReturnsIt() {
        // Freezing 99000 of the 100000 cents leaves 1000 available, shown as ¥10.00.
        server.store.user("u10001").put("frozen", 99000);
        login("alice", "alice123");
        TransferBinding b = transferTo("u10002");
        assertEquals("可用余额 ¥10.00", text(b.tvBalance));
        // 10.01 is one cent over the available 10.00, so the warning shows and the button is
        // disabled.
        b.etAmount.setText("10.01");
        assertEquals(View.VISIBLE, b.tvInsufficient.getVisibility());
        assertFalse(b.btnTransfer.isEnabled());
        b.etAmount.setText("10");
        b.btnTransfer.performClick();
        confirmAndPay("000000");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password moves no money.
        assertEquals(100000, balance("u10001"));
        b.btnTransfer.performClick();
        confirmAndPay("123456");
        waitFor(() -> b.resultLayout.getVisibility() == View.VISIBLE);
        // Only the 1000 cents transferred leave the account: 100000 - 1000 = 99000, and the frozen
        // amount stays inside the balance.
        assertEquals(99000, balance("u10001"));

        relogin("bob", "bob123");
        TransferDetailBinding d = transferDetail(text(b.tvOrderNo), "待你确认收款");
        d.refundBtn.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "已退还".equals(text(d.statusTv)));
        // The refund returns the 1000 cents to the sender and the receiver never gets them; the
        // refund notice goes out as another type 2001 message.
        assertEquals(100000, balance("u10001"));
        assertEquals(100000, balance("u10002"));
        assertEquals(2001, lastPayload().getIntValue("type"));
    }

    private static RedPacketSendBinding sendPacket(Intent intent, String amount, String count) {
        RedPacketSendBinding b = RedPacketSendBinding.bind(root(Robolectric.buildActivity(RedPacketSendActivity.class, intent).setup().get()));
        // The balance is waited for before the form is filled in. An empty count is passed for a
        // private packet.
        waitFor(() -> b.balanceTv.getVisibility() == View.VISIBLE);
        b.amountEt.setText(amount);
        b.countEt.setText(count);
        b.sendBtn.performClick();
        confirmAndPay("123456");
        waitFor(() -> b.resultLayout.getVisibility() == View.VISIBLE);
        return b;
    }

    private static String claimFails(String packetId) {
        // The callback may run off the test thread, so its outcome is handed over through an
        // AtomicReference and waited for.
        AtomicReference<String> msg = new AtomicReference<>();
        // Claims through the model, bypassing the screens, so the server's own answer to a
        // repeated claim can be read: its message on failure, or "claimed" on success.
        WalletModel.sharedInstance().claimRedPacket(packetId, WalletModel.randomUuid(), new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                msg.set("claimed");
            }

            @Override
            public void onFail(int code, String m) {
                msg.set(m);
            }
        });
        waitFor(() -> msg.get() != null);
        return msg.get();
    }

    @Test
    public void personalRedPacketIsOpenedFromTheChatOnce() {
        login("alice", "alice123");
        sendPacket(new Intent().putExtra("scope", "private").putExtra("to_uid", "u10002").putExtra("to_name", "Bob"), "8", "");
        // Sending ¥8 takes 800 cents from the sender at once: 100000 - 800 = 99200.
        assertEquals(99200, balance("u10001"));
        String packetId = lastPayload().getString("packet_id");

        relogin("bob", "bob123");
        ChatActivity chat = openChat("u10001", 1, "Alice");
        ActivityRedPacketDetailBinding d = openInChat(chat);
        waitFor(() -> "已领取 1 个，共 ¥8.00".equals(text(d.claimedSummaryText)));
        assertEquals("你已领取", text(d.claimButton));
        assertEquals(100800, balance("u10002"));
        waitFor(() -> list(chat).getAdapter().getItemCount() == 2);
        // Opening the packet from its bubble also adds a claim notice as the chat's second row.
        assertTrue(findText(row(chat, 1), "你领取了Alice的红包") != null);
        assertEquals("你已领取过该红包", claimFails(packetId));
        relogin("alice", "alice123");
        ChatActivity senderChat = openChat("u10002", 1, "Bob");
        waitFor(() -> list(senderChat).getAdapter().getItemCount() == 2);
        assertTrue(findText(row(senderChat, 1), "Bob领取了你的红包").getHeight() > 0);
    }

    /** Opens the chat's one red packet with its dialog; the detail it shows then. */
    private static ActivityRedPacketDetailBinding openInChat(ChatActivity chat) {
        waitFor(() -> list(chat).getAdapter().getItemCount() == 1);
        // The dialog showing before the tap is kept so the wait can tell when the packet's own
        // dialog has opened.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row(chat, 0).findViewById(R.id.bubble_layout).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // Confirming that dialog opens the packet and starts the detail screen, which is then
        // bound.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        return ActivityRedPacketDetailBinding.bind(root(next(chat)));
    }

    private static ActivityRedPacketDetailBinding claimInDetail(String packetId) {
        Intent intent = new Intent().putExtra("packet_id", packetId);
        ActivityRedPacketDetailBinding d = ActivityRedPacketDetailBinding.bind(root(Robolectric.buildActivity(RedPacketDetailActivity.class, intent).setup().get()));
        // The claim button is pressed only after the loaded packet has enabled it.
        waitFor(() -> d.claimButton.isEnabled());
        d.claimButton.performClick();
        waitFor(() -> d.myAmountLayout.getVisibility() == View.VISIBLE);
        // The main looper's clock is moved 700 ms so that steps posted with a delay after the
        // claim run before the button label is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        waitFor(() -> "你已领取".equals(text(d.claimButton)));
        return d;
    }

    @Test
    public void groupLuckPacketIsSharedAmongItsMembersOnceEachAndTheRestGoesBack() {
        login("alice", "alice123");
        AtomicBoolean synced = new AtomicBoolean();
        // Groups are synced first so the send screen can show the member count, which is 3 here.
        ChannelInfoLoader.getInstance().syncGroups(() -> synced.set(true));
        waitFor(synced::get);
        Intent toGroup = new Intent().putExtra("scope", "group").putExtra("group_no", "g10001");
        RedPacketSendBinding b = sendPacket(toGroup, "1", "2");
        assertEquals("本群共 3 人", text(b.countHintTv));
        JSONObject payload = lastPayload();
        assertEquals("luck", payload.getString("packet_type"));
        String packetId = payload.getString("packet_id");
        // The packet's shares are overwritten with 30 and 70 cents, so the first claimer gets 30
        // and the second 70 instead of whatever split the server drew.
        server.store.list("redpackets").getJSONObject(0).put("shares", JSONArray.parseArray("[30,70]"));

        relogin("bob", "bob123");
        claimInDetail(packetId);
        relogin("carol", "carol123");
        ActivityRedPacketDetailBinding d = openInChat(openChat("g10001", 2, null));
        waitFor(() -> "已领完".equals(text(d.statusText)));
        // Carol claims second and gets 70 cents. 70 beats Bob's 30, so she is best luck, and 30 +
        // 70 = 100 cents empties the ¥1.00 packet.
        assertEquals("¥0.70", text(d.myAmountText));
        assertEquals(View.VISIBLE, d.bestLuckText.getVisibility());
        assertEquals("已领取 2 个，共 ¥1.00", text(d.claimedSummaryText));
        assertEquals(100030, balance("u10002"));
        assertEquals(100070, balance("u10003"));
        RecyclerView rows = d.claimRecyclerView;
        // Claim rows follow claim order, so only the second row, Carol's, carries the mark for the
        // current user.
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.wallet_claim_me_tv).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.wallet_claim_me_tv).getVisibility());
        assertEquals("你已领取过该红包", claimFails(packetId));

        relogin("alice", "alice123");
        sendPacket(toGroup, "0.5", "2");
        String second = lastPayload().getString("packet_id");
        // Index 0 is taken to be the packet just sent. An expires_at of 0 makes it already expired
        // when its detail loads.
        server.store.list("redpackets").getJSONObject(0).put("expires_at", 0);
        ActivityRedPacketDetailBinding mine = ActivityRedPacketDetailBinding.bind(root(Robolectric.buildActivity(RedPacketDetailActivity.class,
                new Intent().putExtra("packet_id", second)).setup().get()));
        waitFor(() -> "已过期".equals(text(mine.statusText)));
        assertEquals("未领取的金额已退回发送人", text(mine.hintText));
        // The first packet's 100 cents are gone and the second's 50 came back, so the sender ends
        // at 100000 - 100. The newest ledger entry is that refund.
        assertEquals(100000 - 100, balance("u10001"));
        assertEquals("redpacket_refund", server.store.list("ledger").getJSONObject(0).getString("biz_type"));
    }

    @Test
    public void ledgerPagesPastTwentyFiltersAndSumsTheMonth() {
        for (int i = 0; i < 25; i++) {
            // Even i values give 13 credits and odd i values give 12 debits, each of 100 cents,
            // tagged R0 to R24 and T1 to T23.
            if (i % 2 == 0) server.store.move("u10001", "redpacket_claim", "credit", 100, null, "R" + i);
            else server.store.move("u10001", "transfer", "debit", 100, "转账给 Bob", "T" + i);
        }
        // An entry for another user; the later count of 25 shows it never appears in alice's
        // ledger.
        server.store.move("u10002", "transfer_in", "credit", 100, null, "T1");
        login("alice", "alice123");
        Activity a = Robolectric.buildActivity(TransactionRecordActivity.class).setup().get();
        TransactionRecordBinding b = TransactionRecordBinding.bind(root(a));
        // The first page holds 20 rows.
        waitFor(() -> b.recyclerView.getAdapter().getItemCount() == 20);
        // The list is given a real size and scrolled far past its end, which triggers loading the
        // remaining 5 rows.
        b.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        b.recyclerView.layout(0, 0, 1080, 1500);
        b.recyclerView.scrollBy(0, 100_000);
        waitFor(() -> b.recyclerView.getAdapter().getItemCount() == 25);
        // 13 credits × 100 gives ¥13.00 income, 12 debits × 100 give ¥12.00 expense, and the net
        // is ¥1.00.
        assertEquals("¥13.00", text(b.tvMonthIncome));
        assertEquals("¥12.00", text(b.tvMonthExpense));
        assertEquals("¥1.00", text(b.tvMonthNet));
        View first = row(b.recyclerView, 0);
        assertEquals("领取红包", text(first.findViewById(R.id.wallet_ledger_title_tv)));
        assertEquals("+¥1.00", text(first.findViewById(R.id.wallet_ledger_amount_tv)));
        // Rows are newest first, so row 0 is R24; with no note, this view shows the reference.
        assertEquals("R24", text(first.findViewById(R.id.wallet_ledger_balance_tv)));

        LinearLayout tabs = b.filterContainer;
        // Tab 2 keeps the 12 transfer debits, whose view shows their note instead of a reference.
        tabs.getChildAt(2).performClick();
        assertEquals(12, b.recyclerView.getAdapter().getItemCount());
        assertEquals("转账给 Bob", text(row(b.recyclerView, 0).findViewById(R.id.wallet_ledger_balance_tv)));
        tabs.getChildAt(3).performClick();
        // Tab 3 matches none of the seeded entries, so the empty text shows.
        assertEquals(0, b.recyclerView.getAdapter().getItemCount());
        assertEquals("该分类下暂无记录", text(b.tvEmpty));
    }
}
