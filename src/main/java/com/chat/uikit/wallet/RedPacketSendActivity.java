/*
 * Lets the user send a red packet to one user or to a group, with the target read from the Intent
 * extras and the name falling back to the local WKIM channel record. A single text watcher on the
 * amount, count and greeting fields re-runs updateTotalAndButton, which shows the total and
 * enables or disables the send button. Sending goes through requestSend, then a confirm dialog,
 * then sendWithPasswordCheck (local checks, account lookup, password prompt), then submit and
 * sendRedPacket. sendRedPacket calls the group or personal API and swaps the edit layout for the
 * result layout. The sending flag blocks a second send while a request is in flight.
 */
package com.chat.uikit.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.wallet.entity.WalletAccount;
import com.chat.uikit.wallet.entity.WalletRedPacket;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;

import databinding.RedPacketSendBinding;

import app.network.ApiCallback;

import wallet.WalletModel;

import res.ColorRes;
import res.DrawableRes;
import res.StringRes;

/**
 * 发红包页。
 * 单聊 pill 切换 + 群聊 switch 控制普通/拼手气。
 */
public class RedPacketSendActivity extends WKBaseActivity<RedPacketSendBinding> {

    /**
     * Only the value "group" switches to group behaviour; anything else, including a missing
     * extra, takes the private path.
     */
    private String scope = "private";
    private String toUid, groupNo, toName = "";
    /**
     * luck changes the packet type and the count checks only when isGroup is also true; for groups
     * it starts true and setLuckMode keeps it true.
     */
    private boolean isGroup, luck;
    /**
     * maxCount bounds the packet count; loadMemberCount replaces it for groups. panelWidth stays 0
     * until initSlidePanel measures a laid-out tab area.
     */
    private int maxCount = 100, panelWidth;
    /**
     * Set in sendRedPacket before the network call and cleared in both of its callbacks;
     * requestSend returns early while it is set.
     */
    private boolean sending;
    /**
     * Filled only by a successful send response, so it is null until then.
     */
    private String packetId;

    @Override
    protected RedPacketSendBinding getViewBinding() {
        return RedPacketSendBinding.inflate(getLayoutInflater());
    }

    @Override
    protected int getRightIvResourceId(ImageView rightIv) {
        return DrawableRes.ic_record; // 交易记录入口
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(StringRes.title_red_packet);
    }

    @Override
    protected void initView() {
        // ---- 1. 解析 Intent（默认 scope=private 保证非群聊分支）----
        scope = getIntent().getStringExtra("scope");
        if (scope == null) scope = "private";
        toUid = getIntent().getStringExtra("to_uid");
        groupNo = getIntent().getStringExtra("group_no");
        String intentName = getIntent().getStringExtra("to_name");
        isGroup = "group".equals(scope);
        // With no name in the Intent, the channel's remark or name is used; an empty string is
        // used if neither exists.
        if (intentName == null || intentName.isEmpty()) {
            intentName = resolveChannelName();
        }
        toName = intentName != null ? intentName : "";

        // ---- 2. 直接赋 Binding 静态文字 ----
        wkVBinding.receiverNameTv.setText((isGroup ? getString(StringRes.to_group_label) : getString(StringRes.to_user_label)) + " " + toName);
        // 频道类型：2 = 群聊，1 = 单聊
        if (isGroup) {
            wkVBinding.avatarView.showAvatar(groupNo, (byte) 2);
        } else if (toUid != null) {
            wkVBinding.avatarView.showAvatar(toUid, (byte) 1);
        }

        // 普通/拼手气切换区默认隐藏
        wkVBinding.modeTabLayout.setVisibility(View.GONE);

        // ---- 3. 群聊默认拼手气并显示开关，单聊隐藏开关 ----
        if (isGroup) {
            luck = true;
            wkVBinding.luckSwitch.setVisibility(View.VISIBLE);
            // Runs before the first updateTotalAndButton call, so the initial validation already
            // uses the group's bound instead of the default 100.
            loadMemberCount();
        } else {
            wkVBinding.luckSwitch.setVisibility(View.GONE);
        }

        // Runs before the watchers are attached, so filling in the default greeting does not
        // trigger a recompute.
        if (wkVBinding.greetingEt.getText().length() == 0) {
            wkVBinding.greetingEt.setText(StringRes.default_greeting);
        }

        // ---- 4. 拼手气滑块：宽度取切换区内容宽度 / 2，slide offset = panelWidth ----
        wkVBinding.modeTabLayout.post(this::initSlidePanel);

        // ---- 5. pill 点击 ----
        wkVBinding.normalTabTv.setOnClickListener(v -> onNormalClick(v));
        wkVBinding.luckTabTv.setOnClickListener(v -> onLuckClick(v));

        // ---- 6. 数字输入 → 总金额 + 按钮状态 实时联动 ----
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTotalAndButton();
            }
        };
        wkVBinding.amountEt.addTextChangedListener(tw);
        wkVBinding.countEt.addTextChangedListener(tw);
        wkVBinding.greetingEt.addTextChangedListener(tw);
        wkVBinding.amountEt.requestFocus();

        // ---- 7. 点击反馈 + 交互 ----
        WalletUi.applyPressEffect(wkVBinding.sendBtn);
        WalletUi.applyPressEffect(wkVBinding.detailBtn);
        WalletUi.applyPressEffect(wkVBinding.closeBtn);

        wkVBinding.sendBtn.setOnClickListener(v -> onSendClick(v));
        wkVBinding.detailBtn.setOnClickListener(v -> onDetailClick(v));
        wkVBinding.closeBtn.setOnClickListener(v -> onCloseClick(v));

        // Sets the initial button state: an empty amount parses to a total of 0 or less, so the
        // button starts disabled.
        updateTotalAndButton();
        loadBalance();
        animateEntrance();
    }

    // =========================================================================
    //  手气开关 + 滑入滑出动画
    // =========================================================================

    private void onNormalClick(View v) {
        setLuckMode(false, true);
    }

    private void onLuckClick(View v) {
        setLuckMode(true, true);
    }

    /**
     * 拼手气滑块位移。panelWidth<=0 时直接返回；
     * slide offset = luck ? panelWidth : 0。
     */
    private void slideLuckPanel(boolean animate) {
        // The indicator has no width yet, so there is nowhere to slide it.
        if (panelWidth <= 0) return;
        // Example: a 600px tab area with 20px padding on each side gives a panelWidth of 280, so
        // luck mode moves the indicator 280px right, over the second tab.
        int offset = luck ? panelWidth : 0;
        if (animate) {
            wkVBinding.modeIndicator.animate()
                    .translationX(offset)
                    .setDuration(200)
                    .start();
        } else {
            wkVBinding.modeIndicator.setTranslationX(offset);
        }
    }

    // =========================================================================
    //  页面入场动画
    // =========================================================================

    private void animateEntrance() {
        View[] views = {
                wkVBinding.headerLayout,
                wkVBinding.receiverLayout,
                wkVBinding.modeTabLayout,
                wkVBinding.amountLayout,
                wkVBinding.countLayout,
                wkVBinding.greetingLayout,
                wkVBinding.sendBtn,
        };
        for (int i = 0; i < views.length; i++) {
            final View v = views[i];
            // Hidden views are skipped but still use their index for the delay. With the tab area
            // GONE (index 2), the amount row starts at 240ms, leaving a gap.
            if (v.getVisibility() == View.VISIBLE) {
                v.postDelayed(() -> WalletUi.playEntranceAnimation(v), i * 80L);
            }
        }
    }

    // =========================================================================
    //  发送 / 关闭
    // =========================================================================

    private void onSendClick(View v) {
        requestSend();
    }

    private void onDetailClick(View v) {
        Intent intent = new Intent(this, RedPacketDetailActivity.class);
        intent.putExtra("packet_id", packetId);
        startActivity(intent);
    }

    private void onCloseClick(View v) {
        finish();
    }

    // =========================================================================
    //  余额 / 成员数 / 频道名
    // =========================================================================

    private void loadBalance() {
        // Failure is silent, so the balance line keeps whatever visibility the layout gave it.
        WalletModel.sharedInstance().queryWalletAccount(new ApiCallback<WalletAccount>() {
            @Override
            public void onSuccess(WalletAccount account) {
                if (account != null) {
                    wkVBinding.balanceTv.setVisibility(View.VISIBLE);
                    wkVBinding.balanceTv.setText(getString(StringRes.balance_format,
                            WalletFormatter.formatAmount(account.availableCents())));
                }
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    private void requestSend() {
        if (sending) return;
        // The checks and the password flow run only after the user confirms the dialog.
        DialogUtils.showConfirmDialog(this, this::sendWithPasswordCheck);
    }

    private void sendWithPasswordCheck() {
        final long totalCents = readTotalCents();
        // A blank or unparsable amount gives a total of 0 or less and is rejected here.
        if (totalCents <= 0) {
            WalletSoundPlayer.playCoinSound(this);
            showToast(getString(StringRes.error_amount_required));
            return;
        }
        // Private packets and normal group packets are always one share of type "normal".
        int tempCount = 1;
        String tempType = "normal";
        if (isGroup && luck) {
            tempCount = readCount();
            // readCount returns -1 for blank input, so that fails here too. Example: with maxCount
            // 30, a count of 31 is rejected.
            if (tempCount < 1 || tempCount > maxCount) {
                WalletSoundPlayer.playCoinSound(this);
                showToast(getString(StringRes.error_count_range, maxCount));
                return;
            }
            // Every share needs at least one cent, so 5 cents split 6 ways is rejected.
            if (totalCents < tempCount) {
                WalletSoundPlayer.playCoinSound(this);
                showToast(getString(StringRes.error_amount_less_than_count));
                return;
            }
            tempType = "luck";
        }
        final int count = tempCount;
        final String type = tempType;
        final String message = wkVBinding.greetingEt.getText().toString().trim();
        if (message.length() > 200) {
            WalletSoundPlayer.playCoinSound(this);
            showToast(getString(StringRes.error_greeting_too_long));
            return;
        }
        // The account is fetched again rather than reusing the displayed balance, so the
        // password-exists and balance checks use current data.
        WalletModel.sharedInstance().queryWalletAccount(new ApiCallback<WalletAccount>() {
            @Override
            public void onSuccess(WalletAccount acc) {
                // Without a transaction password the user is sent to TxPasswordActivity in "set"
                // mode, and the send stops.
                if (acc == null || !acc.has_tx_password) {
                    showToast(getString(StringRes.set_tx_password_first));
                    Intent intent = new Intent(RedPacketSendActivity.this, TxPasswordActivity.class);
                    intent.putExtra("mode", "set");
                    startActivity(intent);
                    return;
                }
                if (totalCents > acc.availableCents()) {
                    WalletSoundPlayer.playCoinSound(RedPacketSendActivity.this);
                    showToast(getString(StringRes.error_insufficient_balance));
                    return;
                }
                // The entered password and the already-validated values go to submit, which sends
                // them.
                DialogUtils.showInputDialog(RedPacketSendActivity.this,
                        getString(StringRes.tx_password_title),
                        password -> submit(totalCents, count, type, message, password));
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Locks the UI, builds a key from the send parameters, and dispatches to the group or personal
     * API with a shared callback.
     */
    private void sendRedPacket(long totalCents, int count, String type, String message, String password) {
        sending = true;
        wkVBinding.sendBtn.setEnabled(false);
        wkVBinding.sendBtn.setAlpha(0.45f);
        wkVBinding.sendingProgress.setVisibility(View.VISIBLE);
        // Identical inputs always build the identical key string. The group key includes the type
        // and count; the private key omits them because private packets ignore both.
        String uuidKey = "group".equals(scope)
                ? "groupPacket:" + groupNo + ":" + type + ":" + totalCents + ":" + count + ":" + message
                : "privatePacket:" + toUid + ":" + totalCents + ":" + message;
        ApiCallback<WalletRedPacket> callback = new ApiCallback<WalletRedPacket>() {
            @Override
            public void onSuccess(WalletRedPacket packet) {
                // The key is removed only on success, so retrying after a failure with the same
                // inputs passes the same key string to uuidFor.
                WalletModel.removeUuid(uuidKey);
                sending = false;
                wkVBinding.sendBtn.setEnabled(true);
                wkVBinding.sendingProgress.setVisibility(View.GONE);
                // A successful send replaces the form with the result view; returning to edit
                // needs a new activity.
                wkVBinding.editLayout.setVisibility(View.GONE);
                wkVBinding.resultLayout.setVisibility(View.VISIBLE);
                packetId = packet.packet_id;
                WalletUi.showResult(wkVBinding.resultCheckView, wkVBinding.resultAmountTv,
                        WalletFormatter.formatAmount(totalCents),
                        wkVBinding.detailBtn, wkVBinding.closeBtn);
                WalletSoundPlayer.playAlertSound(RedPacketSendActivity.this);
                // The second sound plays 250ms after the alert sound, posted on the result view.
                wkVBinding.resultCheckView.postDelayed(this::playFollowUpSound, 250);
            }

            @Override
            public void onFail(int code, String msg) {
                sending = false;
                wkVBinding.sendBtn.setEnabled(true);
                wkVBinding.sendBtn.setAlpha(1f);
                // The button was just re-enabled, so this re-check disables and fades it again if
                // the current inputs are invalid.
                updateTotalAndButton();
                wkVBinding.sendingProgress.setVisibility(View.GONE);
                WalletSoundPlayer.playCoinSound(RedPacketSendActivity.this);
                showToast(msg);
            }

            private void playFollowUpSound() {
                WalletSoundPlayer.playRefundSound(RedPacketSendActivity.this);
            }
        };
        if ("group".equals(scope)) {
            WalletModel.sharedInstance().sendGroupRedPacket(groupNo, type, totalCents, count,
                    message, password, WalletModel.uuidFor(uuidKey), callback);
        } else {
            WalletModel.sharedInstance().sendPersonalRedPacket(toUid, totalCents, message,
                    password, WalletModel.uuidFor(uuidKey), callback);
        }
    }

    private void submit(long totalCents, int count, String type, String message, String password) {
        sendRedPacket(totalCents, count, type, message, password);
    }

    /**
     * Any parse failure, such as empty text, gives -1, which fails every count >= 1 check.
     */
    private int readCount() {
        String s = wkVBinding.countEt.getText().toString().trim();
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return -1;
        }
    }

    // =========================================================================
    //  辅助
    // =========================================================================

    private long readTotalCents() {
        // Parsing to cents is left to WalletFormatter; callers treat a result of 0 or less as no
        // amount.
        return WalletFormatter.parseAmountToCents(wkVBinding.amountEt.getText().toString());
    }

    /**
     * Tries the members manager first, then the channel's remote "member_count" when it is an
     * Integer, then falls back to 100. Exceptions are swallowed at each step.
     */
    private void loadMemberCount() {
        int count = 0;
        try {
            count = WKIM.getInstance().getChannelMembersManager().getMemberCount(groupNo, (byte) 2);
        } catch (Exception ignored) {
        }
        if (count <= 0) {
            try {
                WKChannel ch = WKIM.getInstance().getChannelManager().getChannel(groupNo, (byte) 2);
                if (ch != null && ch.remoteExtraMap != null) {
                    Object mc = ch.remoteExtraMap.get("member_count");
                    if (mc instanceof Integer) {
                        count = (Integer) mc;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (count <= 0) count = 100;
        maxCount = count;
        // The hint shows the final bound, including the 100 fallback.
        wkVBinding.countHintTv.setText(getString(StringRes.packet_count_hint, maxCount));
    }

    /**
     * 一次性配置拼手气滑块。宽度 = 切换区内容宽度 / 2。
     */
    private void initSlidePanel() {
        ViewGroup.LayoutParams lp = wkVBinding.modeIndicator.getLayoutParams();
        // Half the inner width, so the indicator covers one of the two tabs. Example: 600px wide
        // with 20px padding on each side gives 280.
        panelWidth = (wkVBinding.modeTabLayout.getWidth()
                - wkVBinding.modeTabLayout.getPaddingLeft()
                - wkVBinding.modeTabLayout.getPaddingRight()) / 2;
        if (panelWidth > 0) {
            lp.width = panelWidth;
            wkVBinding.modeIndicator.setLayoutParams(lp);
            slideLuckPanel(false);
        }
    }

    /**
     * Groups force next to true. An animated call with no change returns early, while unanimated
     * calls (restore) always reapply the colours and position.
     */
    private void setLuckMode(boolean next, boolean withAnim) {
        if (isGroup) next = true;
        if (luck == next && withAnim) return;
        luck = next;
        wkVBinding.normalTabTv.setTextColor(ContextCompat.getColor(this,
                luck ? ColorRes.colorPrimary : ColorRes.colorTextSecondary));
        wkVBinding.luckTabTv.setTextColor(ContextCompat.getColor(this,
                !luck ? ColorRes.colorPrimary : ColorRes.colorTextSecondary));
        // The switch reflects luck only for groups; private chats keep it hidden.
        if (isGroup) {
            WalletUi.setLuckSwitch(wkVBinding.luckSwitch, luck);
        } else {
            wkVBinding.luckSwitch.setVisibility(View.GONE);
        }
        // The slide, the click sound and the recompute follow the luck change, so the button state
        // reflects the new mode.
        slideLuckPanel(withAnim);
        if (withAnim) WalletSoundPlayer.playClick(this);
        updateTotalAndButton();
    }

    /**
     * Uses the same rules as sendWithPasswordCheck, so the button is enabled only when a send
     * would pass the local checks.
     */
    private void updateTotalAndButton() {
        long total = readTotalCents();
        boolean hasValidAmount = total > 0;
        boolean canSend = hasValidAmount;
        // When there is no valid amount the label shows ¥0.00 instead of formatting a value of 0
        // or less.
        wkVBinding.totalTv.setText("¥" + (hasValidAmount ? WalletFormatter.formatAmount(total) : "0.00"));
        if (hasValidAmount && isGroup && luck) {
            int count = readCount();
            // Example: a total of 10 cents with a count of 12 is invalid because there is less
            // than one cent per share.
            canSend = count >= 1 && count <= maxCount && total >= count;
        }
        // The button is changed only when its state flips, so typing does not restart the fade
        // animation on every keystroke.
        if (wkVBinding.sendBtn.isEnabled() != canSend) {
            wkVBinding.sendBtn.setEnabled(canSend);
            wkVBinding.sendBtn.animate()
                    .alpha(canSend ? 1f : 0.45f)
                    .setDuration(150)
                    .start();
        }
    }

    /**
     * Prefers a non-empty remark over the channel name, and returns an empty string when there is
     * no channel or the lookup throws.
     */
    private String resolveChannelName() {
        try {
            WKChannel ch = isGroup
                    ? WKIM.getInstance().getChannelManager().getChannel(groupNo, (byte) 2)
                    : WKIM.getInstance().getChannelManager().getChannel(toUid, (byte) 1);
            if (ch != null) {
                if (ch.channelRemark != null && !ch.channelRemark.isEmpty()) return ch.channelRemark;
                if (ch.channelName != null) return ch.channelName;
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    @Override
    protected void rightLayoutClick() {
        super.rightLayoutClick();
        // The right header icon opens the transaction record page.
        startActivity(new Intent(this, TransactionRecordActivity.class));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The raw field texts are saved unparsed, along with the luck flag.
        outState.putString("p8b2_total", wkVBinding.amountEt.getText().toString());
        outState.putString("p8b2_count", wkVBinding.countEt.getText().toString());
        outState.putString("p8b2_greeting", wkVBinding.greetingEt.getText().toString());
        outState.putBoolean("p8b2_luck", luck);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // setText fires the shared watcher, so the total and the button state are recomputed from
        // the restored values.
        wkVBinding.amountEt.setText(savedInstanceState.getString("p8b2_total", ""));
        wkVBinding.countEt.setText(savedInstanceState.getString("p8b2_count", ""));
        wkVBinding.greetingEt.setText(savedInstanceState.getString("p8b2_greeting", ""));
        boolean savedLuck = savedInstanceState.getBoolean("p8b2_luck", false);
        // Passing withAnim as false makes setLuckMode reapply the state even when luck is
        // unchanged. Groups still end up in luck mode.
        setLuckMode(savedLuck, false);
    }
}
