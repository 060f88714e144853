/*
 * Covers the wallet home, the pay-password screen and withdraw-account management with Robolectric
 * against ServerTest's in-process server. Screens are opened either by clicking and taking the
 * next started activity, or with start and a prepared intent; the tests then check both the screen
 * and server.store. Pay passwords are kept in server.store.data under pay_passwords, keyed by uid.
 * Account changes ask for the pay password in a dialog that enterPassword answers.
 */
package com.chat.uikit.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.uikit.TabActivity;
import com.chat.uikit.contacts.ChooseContactsActivity;
import com.chat.uikit.realname.RealNameActivity;
import com.test.demo2.R;
import com.test.demo2.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import databinding.WalletBinding;
import databinding.WithdrawAccountEditBinding;

/** Wallet I: the wallet home, the pay password and the withdraw accounts. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends ServerTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types the pay password into the latest dialog and confirms. */
    private static void enterPassword(String password) {
        // Takes the latest alert dialog, so it must run right after the action that shows the
        // password prompt.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static Activity start(Class<? extends Activity> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void walletHomeShowsTheAccountAndOpensEachScreen() {
        // 2345 frozen cents from bob's 1000.00 leave 976.55 available, shown beside the full
        // balance.
        server.store.user("u10002").put("frozen", 2345);
        login("bob", "bob123");
        // Starting from the tab home also covers the wallet's entry point, not just the wallet
        // screen.
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.findViewById(R.id.walletTv).performClick();
        Activity wallet = next(tabs);
        WalletBinding b = WalletBinding.bind(root(wallet));
        waitFor(() -> b.balanceTv.getText().toString().equals("1000.00"));
        assertEquals("可用 ¥976.55", b.availableBalanceTv.getText().toString());
        assertEquals("未设置", b.txPasswordStatusTv.getText().toString());
        assertEquals("未认证", b.realNameStatusTv.getText().toString());
        // The eye masks the balance, and a second tap restores it.
        b.eyeIv.performClick();
        assertEquals("******", b.balanceTv.getText().toString());
        b.eyeIv.performClick();
        assertEquals("1000.00", b.balanceTv.getText().toString());

        // getNextStartedActivity consumes each intent, so each check sees only the launch from its
        // own click.
        b.rechargeLayout.performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        b.withdrawLayout.performClick();
        assertEquals("com.chat.uikit.wallet.WithdrawActivity", shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        b.transactionRecordLayout.performClick();
        assertEquals("com.chat.uikit.wallet.TransactionRecordActivity", shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        b.withdrawAccountLayout.performClick();
        assertTrue(next(wallet) instanceof WithdrawAccountActivity);
        b.realNameLayout.performClick();
        assertTrue(next(wallet) instanceof RealNameActivity);
        b.txPasswordLayout.performClick();
        // With no pay password set, this entry opens the password screen in set mode.
        assertEquals("set", shadowOf(wallet).getNextStartedActivity().getStringExtra("mode"));

        // transfer: pick a contact, then the transfer screen opens for that contact
        b.transferLayout.performClick();
        Intent pick = shadowOf(wallet).getNextStartedActivity();
        // The chooser is started with the exact intent the wallet sent.
        Activity chooser = start(ChooseContactsActivity.class, pick);
        ListView list = chooser.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Alice", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        assertTrue(chooser.isFinishing());
        Intent result = shadowOf(chooser).getResultIntent();
        // Handing the chooser's result back to the wallet makes it open the transfer screen for
        // the picked contact.
        shadowOf(wallet).receiveResult(pick, Activity.RESULT_OK, result);
        Intent transfer = shadowOf(wallet).getNextStartedActivity();
        assertEquals("com.chat.uikit.wallet.TransferActivity", transfer.getComponent().getClassName());
        assertEquals("u10001", transfer.getStringExtra("to_uid"));
        assertEquals("Alice", transfer.getStringExtra("to_name"));
    }

    @Test
    public void payPasswordIsSetTwiceAlikeThenChangedWithTheOldOne() {
        login("bob", "bob123");
        Activity set = start(TxPasswordActivity.class, new Intent().putExtra("mode", "set"));
        EditText pwd = set.findViewById(R.id.pwd_edit);
        // Six digits complete one entry, and the hint then asks for the repeat.
        pwd.setText("123456");
        assertEquals("请再次输入新支付密码", text(set, R.id.hintTv));
        // A different repeat is refused and the flow returns to the first entry, with nothing
        // stored for u10002.
        pwd.setText("654321");
        waitToast("两次输入的密码不一致");
        assertEquals("请输入6位新支付密码", text(set, R.id.hintTv));
        assertNull(server.store.data.getJSONObject("pay_passwords").get("u10002"));
        // Two matching entries store the password and close the screen.
        pwd.setText("123456");
        pwd.setText("123456");
        waitFor(set::isFinishing);
        assertEquals("123456", server.store.data.getJSONObject("pay_passwords").get("u10002"));

        Activity change = start(TxPasswordActivity.class, new Intent().putExtra("mode", "change"));
        EditText pwd2 = change.findViewById(R.id.pwd_edit);
        // Change mode takes old, new, new, and a wrong old password gets the error toast.
        for (String p : new String[]{"000000", "111111", "111111"}) pwd2.setText(p);
        waitToast("支付密码错误");
        // With the right old password, the new one is stored and the screen closes.
        for (String p : new String[]{"123456", "111111", "111111"}) pwd2.setText(p);
        waitFor(change::isFinishing);
        assertEquals("支付密码已修改", ShadowToast.getTextOfLatestToast());
        assertEquals("111111", server.store.data.getJSONObject("pay_passwords").get("u10002"));
    }

    /** The list of accounts once its one row is laid out. */
    private static RecyclerView shown(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // Idling 100 ms lets the row be laid out so that getChildAt(0) finds it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv;
    }

    private JSONArray accounts() {
        return server.store.list("withdraw_accounts");
    }

    @Test
    public void withdrawAccountIsAddedEditedPickedAndDeletedWithThePayPassword() {
        login("alice", "alice123");
        Activity list = start(WithdrawAccountActivity.class, new Intent());
        // alice starts with no accounts, so the empty view shows.
        waitFor(() -> list.findViewById(R.id.emptyView).isShown());
        list.findViewById(R.id.addBtn).performClick();
        Activity add = next(list);
        WithdrawAccountEditBinding e = WithdrawAccountEditBinding.bind(root(add));
        waitFor(() -> e.holderNameEt.getHint() != null);
        assertEquals("须与实名认证的姓名一致", e.holderNameEt.getHint().toString());
        e.holderNameEt.setText("李爱丽");
        e.accountEt.setText("6222020200112233");
        // Missing bank fields block saving with a toast before any password prompt.
        e.saveBtn.performClick();
        assertEquals("请填写完整的账户信息", ShadowToast.getTextOfLatestToast());
        e.bankNameEt.setText("工商银行");
        e.bankFullNameEt.setText("北京分行");
        e.defaultCheckBox.setChecked(true);
        e.saveBtn.performClick();
        enterPassword("123456");
        waitFor(add::isFinishing);
        assertEquals("提现账户已保存", ShadowToast.getTextOfLatestToast());
        // saved is later used for its account_id in the pick and delete steps.
        JSONObject saved = accounts().getJSONObject(0);
        assertEquals("6222020200112233", saved.getString("account"));
        assertTrue(saved.getBooleanValue("is_default"));

        // the list shows it; a tap edits it
        Activity list2 = start(WithdrawAccountActivity.class, new Intent());
        RecyclerView rv = shown(list2);
        // The subtitle joins the branch name with the account masked to its last four digits.
        assertEquals("北京分行  **** 2233", ((TextView) rv.getChildAt(0).findViewById(R.id.wallet_account_subtitle_tv)).getText().toString());
        rv.getChildAt(0).performClick();
        Activity edit = next(list2);
        assertEquals("编辑提现账户", text(edit, R.id.titleTv));
        WithdrawAccountEditBinding e2 = WithdrawAccountEditBinding.bind(root(edit));
        assertEquals("工商银行", e2.bankNameEt.getText().toString());
        // In edit mode the holder-name field becomes disabled once the account has loaded.
        waitFor(() -> !e2.holderNameEt.isEnabled());
        // The account number is typed again before saving.
        e2.accountEt.setText("6222020200112233");
        e2.bankFullNameEt.setText("上海分行");
        e2.saveBtn.performClick();
        enterPassword("123456");
        waitFor(edit::isFinishing);
        // Saving an edit changes the existing record instead of adding another.
        assertEquals(1, accounts().size());
        assertEquals("上海分行", accounts().getJSONObject(0).getString("bank_full_name"));

        // picked for a withdrawal
        String id = saved.getString("account_id");
        // In pick mode, selected_id marks that account with a check, and a tap returns its id as
        // the result.
        Activity pick = start(WithdrawAccountActivity.class, new Intent().putExtra("pick", true).putExtra("selected_id", id));
        RecyclerView prv = shown(pick);
        assertTrue(prv.getChildAt(0).findViewById(R.id.wallet_account_check_iv).isShown());
        prv.getChildAt(0).performClick();
        assertEquals(id, shadowOf(pick).getResultIntent().getStringExtra("account_id"));

        // deleted: a wrong password is refused
        Activity del = start(WithdrawAccountEditActivity.class, new Intent().putExtra("account_id", id).putExtra("channel_type", "bank"));
        del.findViewById(R.id.deleteBtn).performClick();
        // A wrong password leaves the account in place; only the right one deletes it and closes
        // the screen.
        enterPassword("999999");
        waitToast("支付密码错误");
        assertEquals(1, accounts().size());
        del.findViewById(R.id.deleteBtn).performClick();
        enterPassword("123456");
        waitFor(del::isFinishing);
        assertEquals("提现账户已删除", ShadowToast.getTextOfLatestToast());
        assertEquals(0, accounts().size());
    }
}
