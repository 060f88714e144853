/*
 * Shows one red packet's details and lets the current user claim a share of it. initView reads the
 * packet id from the intent, closing the screen if it is missing, and then calls loadDetail.
 * loadDetail fetches the packet and redraws the header, the totals, the claim list, the claim
 * button and the hint. claimRedPacket sends a claim with an idempotency key, shows the returned
 * amount with animations, inserts a claim tip into the packet's channel, and schedules a reload
 * after 700 ms. The fields amountText, bestLuck and pendingReveal carry a claim's outcome into the
 * next loadDetail.
 */
package com.chat.uikit.wallet;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.AccountManager;
import com.chat.uikit.chat.msgmodel.WKRedPacketClaimTipContent;
import com.chat.uikit.wallet.entity.WalletClaim;
import com.chat.uikit.wallet.entity.WalletClaimResult;
import com.chat.uikit.wallet.entity.WalletRedPacket;

import java.util.ArrayList;
import java.util.List;

import wallet.ui.ClaimAdapter;
import wallet.WalletModel;
import databinding.ActivityRedPacketDetailBinding;
import app.network.ApiCallback;
import res.ColorRes;
import res.StringRes;

public class RedPacketDetailActivity extends WKBaseActivity<ActivityRedPacketDetailBinding> {

    private String packetId;
    /**
     * Holds the last packet loaded by loadDetail and stays null until the first success, so a
     * claim that completes before any load inserts no chat tip.
     */
    private WalletRedPacket packet;
    private ClaimAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeps the header reveal animation to the first successful load only, so retries and reloads
     * after a claim do not replay it.
     */
    private boolean bannerShown;
    /**
     * Set by a successful claim so that the list loaded next pops in once; loadDetail then clears
     * it.
     */
    private boolean pendingReveal;
    /**
     * Holds the user's share as text without the currency sign, taken from the intent or from a
     * claim result; while it is non-null, loadDetail shows the my-amount row.
     */
    private String amountText;
    private boolean bestLuck;

    @Override
    protected ActivityRedPacketDetailBinding getViewBinding() {
        return ActivityRedPacketDetailBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Without a packet id nothing can be queried, so the screen closes before the adapter and
        // listeners are set up.
        packetId = getIntent().getStringExtra("packet_id");
        if (packetId == null) {
            finish();
            return;
        }
        // the share that the chat's open dialog claimed, if it opened this screen
        amountText = getIntent().getStringExtra("amount_yuan");
        bestLuck = getIntent().getBooleanExtra("is_best_luck", false);
        adapter = new ClaimAdapter();
        initAdapter(wkVBinding.claimRecyclerView, adapter);

        WalletUi.applyButtonStyle(wkVBinding.claimButton);
        wkVBinding.claimButton.setOnClickListener(v -> claimRedPacket());
        // Retry reruns the same query; the error layout is hidden again only when that query
        // succeeds.
        wkVBinding.retryButton.setOnClickListener(v -> loadDetail());

        loadDetail();
    }

    @Override
    protected void setTitle(TextView title) {
        title.setText(StringRes.wallet_redpacket);
    }

    private void loadDetail() {
        WalletModel.sharedInstance().queryRedPacketDetail(packetId, new ApiCallback() {
            @Override
            public void onFail(int code, String msg) {
                // On failure the error layout replaces the whole content, with a generic message
                // when the server sends a null or empty one.
                wkVBinding.contentLayout.setVisibility(android.view.View.GONE);
                wkVBinding.errorLayout.setVisibility(android.view.View.VISIBLE);
                wkVBinding.errorText.setText(msg == null || msg.isEmpty()
                        ? getString(StringRes.wallet_error) : msg);
            }

            @Override
            public void onSuccess(Object result) {
                WalletRedPacket p = (WalletRedPacket) result;
                packet = p;
                wkVBinding.errorLayout.setVisibility(android.view.View.GONE);
                wkVBinding.contentLayout.setVisibility(android.view.View.VISIBLE);

                if (!bannerShown) {
                    bannerShown = true;
                    WalletUi.revealView(wkVBinding.headerLayout);
                }

                // Falls back to the sender uid when the name is null or empty; for example, an
                // empty name with uid "u42" displays "u42" and puts "u" in the avatar.
                String senderDisplay = p.sender_name != null && !p.sender_name.isEmpty()
                        ? p.sender_name : p.sender_uid;
                wkVBinding.senderAvatarText.setText(firstChar(senderDisplay));
                wkVBinding.greetingText.setText(p.greeting == null ? "" : p.greeting);
                wkVBinding.senderNameText.setText(senderDisplay);
                wkVBinding.statusText.setText(WalletFormatter.translateStatus(p.status));

                wkVBinding.claimedSummaryText.setText(getString(StringRes.wallet_claimed_format_v2,
                        p.claimed_count, WalletFormatter.formatAmount(p.claimed_cents)));
                WalletUi.setAmountText(wkVBinding.totalAmountText, WalletFormatter.formatAmount(p.total_cents));
                wkVBinding.claimedAmountText.setText("¥" + WalletFormatter.formatAmount(p.claimed_cents));

                // A null claims list is treated as empty so the adapter always receives a list.
                List<WalletClaim> claims = p.claims != null ? p.claims : new ArrayList<>();
                adapter.setCurrentUid(AccountManager.getInstance().getUid());
                adapter.setList(claims);

                if (pendingReveal) {
                    pendingReveal = false;
                    WalletUi.popIn(wkVBinding.claimRecyclerView);
                }

                // The user counts as having claimed when any claim's claimer_uid equals the
                // current uid; a null uid leaves this false.
                boolean alreadyClaimed = false;
                String myUid = AccountManager.getInstance().getUid();
                if (claims != null && myUid != null) {
                    for (WalletClaim c : claims) {
                        if (myUid.equals(c.claimer_uid)) {
                            alreadyClaimed = true;
                            break;
                        }
                    }
                }
                boolean isOwner = myUid != null && myUid.equals(p.sender_uid);
                // Claiming is allowed only while the status is "active", the user has no claim in
                // the list, and the user is not the sender; a sender viewing their own active
                // packet sees a disabled button labelled with the translated status.
                boolean canClaim = "active".equals(p.status) && !alreadyClaimed && !isOwner;
                if (canClaim) {
                    wkVBinding.claimButton.setEnabled(true);
                    wkVBinding.claimButton.setText(StringRes.wallet_claim_now);
                    wkVBinding.claimButton.setTextColor(getColor(ColorRes.white));
                } else {
                    wkVBinding.claimButton.setEnabled(false);
                    wkVBinding.claimButton.setTextColor(getColor(ColorRes.wallet_text_secondary));
                    // The already-claimed label takes precedence over any status label.
                    if (alreadyClaimed) {
                        wkVBinding.claimButton.setText(StringRes.wallet_already_claimed);
                    } else if ("finished".equals(p.status)) {
                        wkVBinding.claimButton.setText(WalletFormatter.translateStatus(p.status));
                    } else if ("expired".equals(p.status)) {
                        wkVBinding.claimButton.setText(WalletFormatter.translateStatus(p.status));
                    } else {
                        wkVBinding.claimButton.setText(WalletFormatter.translateStatus(p.status));
                    }
                }

                // Shows the expiry hint while the packet is active, and the refund hint only when
                // it has expired with a positive refunded amount; otherwise the hint is hidden.
                if ("active".equals(p.status)) {
                    wkVBinding.hintText.setVisibility(android.view.View.VISIBLE);
                    wkVBinding.hintText.setText(StringRes.wallet_expires_hint);
                } else if ("expired".equals(p.status) && p.refunded_cents > 0) {
                    wkVBinding.hintText.setVisibility(android.view.View.VISIBLE);
                    wkVBinding.hintText.setText(StringRes.wallet_refunded_hint);
                } else {
                    wkVBinding.hintText.setVisibility(android.view.View.GONE);
                }

                // The amount row stays hidden when neither the intent nor a claim has supplied an
                // amount.
                if (amountText != null) {
                    wkVBinding.myAmountLayout.setVisibility(android.view.View.VISIBLE);
                    wkVBinding.myAmountText.setText("¥" + amountText);
                    wkVBinding.bestLuckText.setVisibility(bestLuck
                            ? android.view.View.VISIBLE : android.view.View.GONE);
                } else {
                    wkVBinding.myAmountLayout.setVisibility(android.view.View.GONE);
                }
            }
        });
    }

    private void claimRedPacket() {
        // Disabling the button first blocks repeated taps while the request is in flight; onFail
        // re-enables it, while after a success the reload decides its state.
        wkVBinding.claimButton.setEnabled(false);
        // idempotency key for this packet's claim request
        String idemKey = "claim:" + packetId;
        WalletModel.sharedInstance().claimRedPacket(packetId,
                WalletModel.uuidFor(idemKey), new ApiCallback() {
            @Override
            public void onFail(int code, String msg) {
                wkVBinding.claimButton.setEnabled(true);
                showToast(msg);
                // Reloads after a failure so the button and the list reflect the server's state,
                // for example a packet that has finished in the meantime.
                loadDetail();
            }

            @Override
            public void onSuccess(Object result) {
                WalletModel.removeUuid(idemKey);
                WalletClaimResult res = (WalletClaimResult) result;
                // Prefers the server's preformatted yuan string and formats amount_cents only when
                // that string is null.
                amountText = res.amount_yuan != null ? res.amount_yuan
                        : WalletFormatter.formatAmount(res.amount_cents);
                bestLuck = res.is_best_luck;

                // The tip is inserted only when the channel is known; a scope of "group" maps to
                // channel type 2 and any other scope to 1, and the nickname falls back to the uid
                // when user info or its name is missing.
                if (packet != null && packet.channel_id != null && !packet.channel_id.isEmpty()) {
                    int channelType = "group".equals(packet.scope) ? 2 : 1;
                    String nickname = AccountManager.getInstance().getUserInfo() != null
                            ? AccountManager.getInstance().getUserInfo().name : null;
                    if (nickname == null || nickname.isEmpty()) {
                        nickname = AccountManager.getInstance().getUid();
                    }
                    WKRedPacketClaimTipContent.insertTip(packetId, packet.channel_id, (byte) channelType,
                            AccountManager.getInstance().getUid(), nickname,
                            packet.sender_uid, packet.sender_name);
                }

                WalletSoundPlayer.playClaimChime(RedPacketDetailActivity.this);

                wkVBinding.myAmountLayout.setVisibility(android.view.View.VISIBLE);
                WalletUi.popIn(wkVBinding.myAmountLayout);
                WalletUi.setAmountText(wkVBinding.myAmountText, amountText);
                wkVBinding.bestLuckText.setVisibility(bestLuck
                        ? android.view.View.VISIBLE : android.view.View.GONE);

                if (bestLuck) WalletUi.startPulse(wkVBinding.bestLuckText);

                WalletUi.startPulse(wkVBinding.claimEffectView);

                // Stops the effect pulse after 700 ms, the same delay as the reload below, so both
                // tasks run together.
                handler.postDelayed(() -> WalletUi.stopPulse(wkVBinding.claimEffectView), 700);

                // Must be set before the delayed reload so that the reloaded claim list pops in.
                pendingReveal = true;
                // reload the detail once the claim animation has played
                handler.postDelayed(() -> loadDetail(), 700);
            }
        });
    }

    /**
     * Returns the first UTF-16 char of the text, or an empty string for null or empty input.
     */
    private static String firstChar(String text) {
        if (text == null || text.isEmpty()) return "";
        return text.substring(0, 1);
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed stopPulse and loadDetail posts so they do not run after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
