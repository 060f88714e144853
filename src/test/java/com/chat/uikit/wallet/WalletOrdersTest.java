/*
 * Drives the withdraw, withdraw-record and recharge screens under Robolectric against ServerTest's
 * in-process server, and checks both the screen text and the records left in server.store. The
 * helpers chain together: withdrawAt opens the form at the amount step, submit walks it through
 * confirm and pay password, recharge opens a channel's order detail, and menu fires that detail's
 * overflow action. Money in the store is in cents, so alice's 100000 is the ¥1000.00 on screen.
 * Any seeding of the store happens before the first screen is built, because screens start loading
 * as soon as they are set up.
 */
package com.chat.uikit.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.test.demo2.R;
import com.test.demo2.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import binding.WalletRechargeDetailBinding;
import databinding.ActivityWithdrawBinding;
import databinding.ActivityWithdrawDetailBinding;

/** Wallet III: withdrawals with their records and detail; online and manual recharges. */
@RunWith(RobolectricTestRunner.class)
public class WalletOrdersTest extends ServerTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Seeds one default bank account for u10001 ending in 2233, which withdrawAt waits to see
     * masked as "**** 2233".
     */
    private void addAccount() {
        JSONObject a = new JSONObject();
        a.put("account_id", "a1");
        a.put("uid", "u10001");
        a.put("channel_type", "bank");
        a.put("holder_name", "李爱丽");
        a.put("account", "6222020200112233");
        a.put("bank_name", "工商银行");
        a.put("bank_full_name", "北京分行");
        a.put("is_default", true);
        a.put("status", 1);
        server.store.list("withdraw_accounts").add(a);
    }

    /** Opens the withdraw screen with the default account picked and the balance loaded, at the amount step. */
    private ActivityWithdrawBinding withdrawAt(String amount) {
        // setup() takes the activity through create, start and resume, so its loads begin here.
        Activity a = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        ActivityWithdrawBinding b = ActivityWithdrawBinding.bind(root(a));
        // The default account and the balance arrive separately, so both are awaited before
        // leaving the account step.
        waitFor(() -> b.accountTv.getText().toString().endsWith("**** 2233") && b.balanceTv.length() > 0);
        b.nextBtn.performClick();
        b.amountEt.setText(amount);
        return b;
    }

    /** From the amount step: next, confirm, then the pay password. */
    private static void submit(ActivityWithdrawBinding b, String password) {
        // These two clicks move past the amount step and bring up the confirm dialog answered on
        // the next line.
        b.nextBtn.performClick();
        b.nextBtn.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the password dialog posted by the confirm button appear
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog pwd = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pwd.findViewById(android.R.id.edit)).setText(password);
        pwd.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void withdrawFreezesTheAmountAndItsDetailShowsTheReview() {
        login("alice", "alice123");
        addAccount();
        // "100.5" becomes 10050 cents; with no fee, the hint shows the expected arrival equal to
        // the amount.
        ActivityWithdrawBinding b = withdrawAt("100.5");
        assertEquals("可用余额 ¥1000.00", b.balanceTv.getText().toString());
        assertEquals("手续费 ¥0.00，预计到账 ¥100.50", b.amountHintTv.getText().toString());
        submit(b, "123456");
        Activity form = (Activity) b.getRoot().getContext();
        // The form finishes only after the request is accepted, so waiting on it orders the toast
        // and store checks after the reply.
        waitFor(form::isFinishing);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        JSONObject alice = server.store.user("u10001");
        // The balance stays at 100000 while frozen rises by 10050: a withdrawal only freezes money
        // until review, and the ledger records a freeze.
        assertEquals(100000, alice.getLongValue("balance"));
        assertEquals(10050, alice.getLongValue("frozen"));
        JSONObject entry = server.store.list("ledger").getJSONObject(0);
        assertEquals("withdraw", entry.getString("biz_type"));
        assertEquals("freeze", entry.getString("direction"));

        // The screen the finished form started is the new withdrawal's detail.
        Activity detail = next(form);
        ActivityWithdrawDetailBinding d = ActivityWithdrawDetailBinding.bind(root(detail));
        waitFor(() -> d.orderNoTv.length() > 0);
        assertEquals("¥100.50", d.amountTv.getText().toString());
        assertEquals("待审核", d.statusTagTv.getText().toString());
        assertEquals("北京分行 尾号 2233", d.accountTv.getText().toString());
        assertEquals("提现申请已提交，等待审核", d.statusDescTv.getText().toString());
        // The default tag is shown later than the order number, so it is awaited separately.
        waitFor(d.defaultTagTv::isShown);
        assertEquals(server.store.list("withdraws").getJSONObject(0).getString("order_no"), d.orderNoTv.getText().toString());
    }

    @Test
    public void withdrawIsRefusedAboveTheAvailableBalanceBelowTheMinimumAndWithAWrongPassword() {
        // With 60000 of 100000 cents frozen, 40000 are available, so 400.01 is one cent over and
        // next stays disabled.
        server.store.user("u10001").put("frozen", 60000);
        login("alice", "alice123");
        addAccount();
        ActivityWithdrawBinding b = withdrawAt("400.01");
        assertEquals("可用余额 ¥400.00", b.balanceTv.getText().toString());
        assertEquals("金额超过可用余额", b.amountErrorTv.getText().toString());
        assertFalse(b.nextBtn.isEnabled());

        // 0.99 gets through the form, but the ¥1.00 minimum is refused in the server's reply, so
        // the toast is awaited.
        b.amountEt.setText("0.99");
        submit(b, "123456");
        waitToast("单笔提现不能少于 ¥1.00");
        // prevBtn goes back to the amount step so that another amount can be typed and submitted.
        b.prevBtn.performClick();
        b.amountEt.setText("10");
        submit(b, "000000");
        waitToast("支付密码错误");
        // Neither refusal froze anything or created an order.
        assertEquals(60000, server.store.user("u10001").getLongValue("frozen"));
        assertTrue(server.store.list("withdraws").isEmpty());
    }

    @Test
    public void accountPickedWhileTheListLoadsIsTheOneWithdrawnTo() {
        login("alice", "alice123");
        addAccount();
        // Copies the seeded account as a second, non-default one, so the user's pick and the
        // default differ.
        JSONObject other = JSONObject.parseObject(server.store.list("withdraw_accounts").getJSONObject(0).toJSONString());
        other.put("account_id", "a2");
        other.put("is_default", false);
        server.store.list("withdraw_accounts").add(other);
        Activity a;
        synchronized (server.store) { // the server answers the screen's account list after the pick
            a = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
            a.findViewById(R.id.pickAccountLayout).performClick();
            // The pick of a2 is delivered while the account-list request is still held, so the
            // list that arrives afterwards must not replace it with the default a1.
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("account_id", "a2").putExtra("channel_type", "bank"));
        }
        ActivityWithdrawBinding b = ActivityWithdrawBinding.bind(root(a));
        waitFor(() -> b.balanceTv.length() > 0);
        b.nextBtn.performClick();
        b.amountEt.setText("10");
        submit(b, "123456");
        waitFor(a::isFinishing);
        // The order goes to a2, which shows that the late default did not override the user's
        // pick.
        assertEquals("a2", server.store.list("withdraws").getJSONObject(0).getString("account_id"));
    }

    @Test
    public void withdrawRecordsListTheOrdersAndOpenTheirDetail() {
        login("alice", "alice123");
        // Seeds a failed 2000-cent alipay order with a reason and a pending 500-cent bank order.
        JSONObject failed = JSONObject.parseObject("{\"order_no\":\"W1\",\"uid\":\"u10001\",\"amount_cents\":2000,\"status\":\"failed\","
                + "\"fail_reason\":\"户名不符\",\"channel_type\":\"alipay\",\"account_mask\":\"**** 1234\",\"created_at\":1700000000}");
        JSONObject pending = JSONObject.parseObject("{\"order_no\":\"W2\",\"uid\":\"u10001\",\"amount_cents\":500,\"status\":\"pending_review\","
                + "\"channel_type\":\"bank\",\"bank_name\":\"工商银行\",\"account_mask\":\"**** 2233\",\"created_at\":1700000100}");
        server.store.list("withdraws").add(pending);
        server.store.list("withdraws").add(failed);
        Activity list = Robolectric.buildActivity(WithdrawRecordActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Under Robolectric a RecyclerView has no child rows until it is measured and laid out, so
        // getChildAt depends on these calls.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        View first = rv.getChildAt(0);
        View second = rv.getChildAt(1);
        assertEquals("工商银行 尾号 2233", text(first, R.id.wallet_recharge_title_tv));
        assertEquals("处理中", text(first, R.id.wallet_recharge_order_no_tv));
        // 500 cents show as an outgoing -¥5.00, and the pending status shows in the order-number
        // slot.
        assertEquals("-¥5.00", text(first, R.id.wallet_recharge_amount_tv));
        // For a failed order that slot shows the reason instead.
        assertEquals("失败原因：户名不符", text(second, R.id.wallet_recharge_order_no_tv));
        assertEquals("失败", text(second, R.id.wallet_recharge_status_tv));

        // The failed order's detail adds that the amount went back to the balance.
        second.performClick();
        Activity detail = next(list);
        ActivityWithdrawDetailBinding d = ActivityWithdrawDetailBinding.bind(root(detail));
        waitFor(() -> d.orderNoTv.length() > 0);
        assertEquals("W1", d.orderNoTv.getText().toString());
        assertEquals("失败", d.statusTv.getText().toString());
        assertEquals("失败原因： 户名不符\n提现金额已退回余额", d.failReasonTv.getText().toString());
    }

    /** Picks the channel whose text starts with the given one, types the amount and recharges. */
    private static Activity recharge(String channel, String amount) {
        Activity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        RadioGroup group = a.findViewById(R.id.channelGroup);
        // The four channel radio buttons appear only after the channels load, so checking one
        // earlier would find none.
        waitFor(() -> group.getChildCount() == 4);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            // The match is by prefix, so a label may carry more text after the channel name.
            if (rb.getText().toString().startsWith(channel)) rb.setChecked(true);
        }
        ((EditText) a.findViewById(R.id.amountEt)).setText(amount);
        a.findViewById(R.id.rechargeBtn).performClick();
        // Peeking waits without consuming the intent, which leaves it for next(a).
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    private static void menu(Activity detail, int item) {
        // Opens the overflow popup, then calls its listener directly with the item at the given
        // index.
        detail.findViewById(R.id.rightLayout).performClick();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(item));
    }

    @Test
    public void onlineRechargeOrderStaysUnpaid() {
        login("alice", "alice123");
        Activity detail = recharge("微信", "50");
        // The kind extra tells the detail whether the order is online or manual.
        assertEquals("online", detail.getIntent().getStringExtra("kind"));
        WalletRechargeDetailBinding d = WalletRechargeDetailBinding.bind(root(detail));
        waitFor(() -> d.orderNoTv.length() > 0);
        assertEquals("待支付", d.statusTv.getText().toString());
        assertEquals("微信", d.channelTv.getText().toString());
        assertEquals("¥50.00", d.amountTv.getText().toString());
        assertTrue(d.expiresTv.isShown());
        assertEquals("等待处理", d.stepStatusTv.getText().toString());
        JSONObject order = server.store.list("recharges").getJSONObject(0);
        assertEquals("pending", order.getString("status"));
        // An online order stays pending and leaves the balance at 100000 until it is paid.
        assertEquals(100000, server.store.user("u10001").getLongValue("balance"));

        // A fresh recharge screen lists the unpaid online order.
        Activity again = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        RecyclerView online = again.findViewById(R.id.onlineRecyclerView);
        waitFor(() -> online.getAdapter().getItemCount() == 1);
        online.measure(0, 0);
        online.layout(0, 0, 1000, 500);
        assertEquals("待支付", text(online.getChildAt(0), R.id.wallet_recharge_status_tv));
    }

    @Test
    public void manualRechargeGoesThroughTheVoucherStepsThenIsCancelled() throws Exception {
        login("alice", "alice123");
        Activity detail = recharge("对公账户", "200");
        assertEquals("manual", detail.getIntent().getStringExtra("kind"));
        // A manual recharge opens a four-step voucher dialog by itself, so the test waits for it
        // to show.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog step1 = ShadowDialog.getLatestDialog();
        assertEquals("上传付款凭证（1/4）", text(step1.getWindow().getDecorView(), R.id.dialogTitle));
        assertEquals("对公账户  示例科技有限公司", text(step1.getWindow().getDecorView(), R.id.payeeText));
        step1.findViewById(R.id.nextButton).performClick();

        Dialog step2 = ShadowDialog.getLatestDialog();
        // Step two keeps next disabled until an image is chosen through the system document
        // picker.
        assertFalse(step2.findViewById(R.id.nextButton).isEnabled());
        step2.findViewById(R.id.uploadButton).performClick();
        Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        File image = new File(detail.getCacheDir(), "paid.png");
        // Writes a small file into the cache and delivers its file Uri as the picker's result.
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertTrue(step2.findViewById(R.id.nextButton).isEnabled());
        step2.findViewById(R.id.nextButton).performClick();

        Dialog step3 = ShadowDialog.getLatestDialog();
        ((EditText) step3.findViewById(R.id.remarkEdit)).setText("工行尾号 9981 转入");
        step3.findViewById(R.id.nextButton).performClick();
        Dialog step4 = ShadowDialog.getLatestDialog();
        // Step four repeats the remark from step three before the final submit.
        assertEquals("工行尾号 9981 转入", text(step4.getWindow().getDecorView(), R.id.remarkText));
        step4.findViewById(R.id.nextButton).performClick();
        waitToast("凭证已提交，等待审核");

        WalletRechargeDetailBinding d = WalletRechargeDetailBinding.bind(root(detail));
        waitFor(() -> d.statusTv.getText().toString().equals("待审核"));
        // The voucher is stored with its note and an image path under the user's id, and the
        // balance does not change until review.
        JSONObject order = server.store.list("manual_recharges").getJSONObject(0);
        assertEquals("pending_review", order.getString("status"));
        assertEquals("工行尾号 9981 转入", order.getString("voucher_note"));
        assertTrue(order.getString("voucher_image").startsWith("file/preview/common/wallet/voucher/u10001/"));
        assertEquals(100000, server.store.user("u10001").getLongValue("balance"));

        // Menu item 1 cancels the order. The last assertion re-reads the object fetched earlier,
        // so it relies on the store updating that record in place.
        menu(detail, 1);
        waitToast("订单已取消");
        waitFor(() -> d.statusTv.getText().toString().equals("已撤销"));
        assertEquals("cancelled", order.getString("status"));
    }
}
