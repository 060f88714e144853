/*
 * Builds a radio group of payment channels, the fixed online ones first and then the manual
 * channels the server returns. It also lists the user's online and manual recharge orders and
 * reloads both lists on every resume, so returning from a detail screen shows the current state.
 * recharge checks the amount and channel, then sends a manual or an online order request with an
 * id from WalletModel.uuidFor, keyed on kind, channel and cents. The submitting flag and the
 * disabled button keep a second tap from sending while a request is in flight. On success the
 * key's id is removed and the new order's detail opens.
 */
package com.chat.uikit.wallet;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.wallet.entity.WalletManualChannel;
import com.chat.uikit.wallet.entity.WalletManualRecharge;
import com.chat.uikit.wallet.entity.WalletRecharge;

import java.util.List;

import app.network.ApiCallback;
import databinding.ActivityRechargeBinding;
import resources.StringRes;
import wallet.WalletModel;
import wallet.ui.ManualRechargeAdapter;
import wallet.ui.RechargeAdapter;

/**
 * Recharge: an amount and a channel make an order, whose detail opens (RechargeDetailActivity,
 * extras order_no and kind). Online channels are paid through their payment service; a manual
 * channel is a payee paid by hand, proved by a voucher. Below: the user's orders of both kinds.
 */
public class RechargeActivity extends WKBaseActivity<ActivityRechargeBinding> {
    /** The online payment channels. */
    private static final String[] ONLINE_CHANNELS = {"alipay", "wechat"};
    private final RechargeAdapter onlineAdapter = new RechargeAdapter();
    private final ManualRechargeAdapter manualAdapter = new ManualRechargeAdapter();
    /**
     * True from the send until either callback runs; recharge ignores taps in between.
     */
    private boolean submitting;

    @Override
    protected ActivityRechargeBinding getViewBinding() {
        return ActivityRechargeBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(StringRes.wallet_recharge);
    }

    @Override
    protected void initView() {
        // The online channels are added first, so with nothing checked yet the first of them
        // becomes the default; manual channels arrive later and never take it.
        for (String channel : ONLINE_CHANNELS) addChannel(WalletFormatter.getChannelName(channel), "online", channel);
        initAdapter(wkVBinding.onlineRecyclerView, onlineAdapter);
        initAdapter(wkVBinding.manualRecyclerView, manualAdapter);
        onlineAdapter.setOnItemClickListener((a, v, position) -> openDetail(onlineAdapter.getItem(position).order_no, "online"));
        manualAdapter.setOnItemClickListener((a, v, position) -> openDetail(manualAdapter.getItem(position).order_no, "manual"));
        wkVBinding.rechargeBtn.setOnClickListener(v -> recharge());
        WalletModel.sharedInstance().queryManualChannels(new ApiCallback<List<WalletManualChannel>>() {
            @Override
            public void onSuccess(List<WalletManualChannel> channels) {
                for (WalletManualChannel c : channels) {
                    addChannel(c.display_name + getString(StringRes.recharge_manual_suffix), "manual", c.channel_id);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each query result replaces its adapter's whole list.
        WalletModel.sharedInstance().queryRecharges(1, new ApiCallback<List<WalletRecharge>>() {
            @Override
            public void onSuccess(List<WalletRecharge> list) {
                onlineAdapter.setList(list);
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
            }
        });
        WalletModel.sharedInstance().queryManualRecharges(null, 1, new ApiCallback<List<WalletManualRecharge>>() {
            @Override
            public void onSuccess(List<WalletManualRecharge> list) {
                manualAdapter.setList(list);
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
            }
        });
    }

    /** One choice of the channel group; its tag is {kind, channel}. */
    private void addChannel(String text, String kind, String channel) {
        RadioButton button = new RadioButton(this);
        button.setId(android.view.View.generateViewId());
        button.setText(text);
        // The tag carries kind and channel id so recharge can read them back from the checked
        // button, for example {"manual", channel_id} for a manual channel.
        button.setTag(new String[]{kind, channel});
        wkVBinding.channelGroup.addView(button);
        // -1 means nothing is checked yet, so the first button added becomes the default choice.
        if (wkVBinding.channelGroup.getCheckedRadioButtonId() == -1) button.setChecked(true);
    }

    private void openDetail(String orderNo, String kind) {
        startActivity(new Intent(this, RechargeDetailActivity.class).putExtra("order_no", orderNo).putExtra("kind", kind));
    }

    private void recharge() {
        if (submitting) return;
        long cents = WalletFormatter.parseAmountToCents(wkVBinding.amountEt.getText().toString());
        // A parsed amount of zero or less is rejected before any request.
        if (cents <= 0) {
            showToast(StringRes.invalid_amount);
            return;
        }
        // With no button checked the group returns -1, findViewById finds nothing, and the
        // pick-channel toast shows.
        RadioButton checked = findViewById(wkVBinding.channelGroup.getCheckedRadioButtonId());
        if (checked == null) {
            showToast(StringRes.recharge_pick_channel);
            return;
        }
        String[] channel = (String[]) checked.getTag();
        // For example, an online alipay order of 1250 cents gives recharge:online:alipay:1250.
        String key = "recharge:" + channel[0] + ":" + channel[1] + ":" + cents;
        submitting = true;
        wkVBinding.rechargeBtn.setEnabled(false);
        ApiCallback<Object> done = new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object order) {
                // The key's id is dropped only on success, so a failed attempt retried with the
                // same kind, channel and amount asks uuidFor with the same key again.
                WalletModel.removeUuid(key);
                submitting = false;
                wkVBinding.rechargeBtn.setEnabled(true);
                // The result type decides which order_no field is read; any result that is not a
                // WalletRecharge is read as a manual order.
                String orderNo = order instanceof WalletRecharge ? ((WalletRecharge) order).order_no : ((WalletManualRecharge) order).order_no;
                // The detail opens with the kind from the tag, the same online or manual extra the
                // list clicks pass.
                openDetail(orderNo, channel[0]);
            }

            @Override
            public void onFail(int code, String msg) {
                submitting = false;
                wkVBinding.rechargeBtn.setEnabled(true);
                showToast(msg);
            }
        };
        // The kind in the tag picks the endpoint: manual orders go to submitManualRecharge, and
        // every other kind goes to createRecharge.
        if ("manual".equals(channel[0])) {
            WalletModel.sharedInstance().submitManualRecharge(channel[1], cents, WalletModel.uuidFor(key), done);
        } else {
            WalletModel.sharedInstance().createRecharge(channel[1], cents, WalletModel.uuidFor(key), done);
        }
    }
}
