/*
 * Shows one wallet transfer, found by the order number in the launching intent, and lets the user
 * accept or refund it. fetchDetail loads the transfer from WalletModel, and bindTransfer fills
 * every view from it. The accept and refund paths either rebind the transfer the server returns or
 * call fetchDetail again, so the screen is redrawn from a server copy after each attempt. The
 * user's uid, compared with the transfer's from_uid and to_uid, picks the sender or receiver
 * wording and hints, and decides whether the action button shows. The transfer field holds the
 * last bound copy and gates the accept and refund actions.
 */
package com.chat.uikit.wallet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.AccountManager;
import com.chat.uikit.wallet.entity.WalletTransfer;

import app.chat.msgitem.TransferProvider;

import app.network.ApiCallback;

import databinding.TransferDetailBinding;

import wallet.WalletModel;

import res.DimenResources;
import res.StringRes;

public class TransferDetailActivity extends WKBaseActivity<TransferDetailBinding> {

    /**
     * Set once in initView from the "order_no" extra. It is the key for every server call and for
     * the shared status cache.
     */
    private String orderNo;
    /**
     * Null until the first fetch succeeds. While it is null, acceptTransfer and the refund dialog
     * do nothing.
     */
    private WalletTransfer transfer;
    /**
     * Blocks a second acceptTransfer request while one is in flight. Both of its callbacks clear it.
     */
    private boolean submitting;

    @Override
    protected TransferDetailBinding getViewBinding() {
        return TransferDetailBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        orderNo = getIntent().getStringExtra("order_no");
        // A missing extra closes the screen before any listener or request is set up, so the rest
        // of the class can rely on orderNo being non-null.
        if (orderNo == null) {
            finish();
            return;
        }
        WalletUi.applyButtonStyle(wkVBinding.actionBtn);
        wkVBinding.actionBtn.setOnClickListener(this::onActionClick);
        wkVBinding.refundBtn.setOnClickListener(this::onRefundClick);
        fetchDetail();
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(StringRes.transfer_detail_title);
    }

    /**
     * On failure the screen closes after the toast. This also happens when the call is the
     * recovery step after a failed accept or refund.
     */
    private void fetchDetail() {
        WalletModel.sharedInstance().queryTransferDetail(orderNo, new ApiCallback<WalletTransfer>() {
            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
                finish();
            }

            @Override
            public void onSuccess(WalletTransfer data) {
                transfer = data;
                bindTransfer(data, false);
            }
        });
    }

    /**
     * force is true only after a successful acceptTransfer call. It plays the animation and shows
     * the received hint whatever the status or role.
     */
    private void bindTransfer(WalletTransfer data, boolean force) {
        // A null uid makes both flags false. The status switch then shows the receiver wording,
        // because it only tests isSender, and the action button stays hidden.
        String uid = AccountManager.getInstance().getUid();
        boolean isSender = uid != null && uid.equals(data.from_uid);
        boolean isReceiver = uid != null && uid.equals(data.to_uid);

        wkVBinding.avatarView.setSizeDimen(DimenResources.avatar_size);
        // The avatar is loaded only for a non-empty sender uid; otherwise the view is left as it
        // was.
        if (data.from_uid != null && !data.from_uid.isEmpty()) {
            wkVBinding.avatarView.showAvatar(data.from_uid, (byte) 1);
        }

        // Names that are blank or whitespace-only count as absent and fall back to the abbreviated
        // uid, e.g. from_uid "1234567890" gives "UID 123456…".
        String fromName = nonBlankOrNull(data.claim_from_name);
        String toName = nonBlankOrNull(data.claim_to_name);
        wkVBinding.nameTv.setText(fromName != null ? fromName : "UID " + abbreviateUid(data.from_uid));
        wkVBinding.senderTv.setText("发送方 " + (fromName != null ? fromName : "UID " + abbreviateUid(data.from_uid)));
        wkVBinding.receiverTv.setText("接收方 " + (toName != null ? toName : "UID " + abbreviateUid(data.to_uid)));

        // The server's preformatted yuan string is used when present; only when it is null is
        // amount_cents formatted locally.
        WalletUi.setAmountText(wkVBinding.amountTv,
                data.amount_yuan != null ? data.amount_yuan : WalletFormatter.formatAmount(data.amount_cents));

        // Mapping null to "" keeps the string switch below from throwing a NullPointerException.
        // The empty status then reaches the default branch.
        String status = data.status != null ? data.status : "";
        // Pushes the status shown here to the chat message item so both views agree. This is
        // skipped when the server returns no status.
        if (data.status != null) TransferProvider.StatusCache.putStatus(orderNo, data.status);
        switch (status) {
            case "success":
                wkVBinding.statusTv.setText(isSender ? (getString(StringRes.status_success_sender)) : (getString(StringRes.status_success_receiver)));
                break;
            case "pending":
                wkVBinding.statusTv.setText(isSender ? (getString(StringRes.status_pending_sender)) : (getString(StringRes.status_pending_receiver)));
                break;
            case "expired":
                wkVBinding.statusTv.setText(StringRes.status_expired);
                break;
            case "refunded":
                wkVBinding.statusTv.setText(StringRes.status_refunded);
                break;
            default:
                // Statuses not listed above are passed to WalletFormatter.translateStatus for
                // their text.
                wkVBinding.statusTv.setText(WalletFormatter.translateStatus(status));
                break;
        }

        // animation
        if (force) {
            wkVBinding.animView.setVisibility(View.VISIBLE);
            wkVBinding.animView.play();
            wkVBinding.hintTv.setVisibility(View.VISIBLE);
            wkVBinding.hintTv.setText(StringRes.transfer_received_hint);
        } else if ("success".equals(status) && isReceiver) {
            wkVBinding.animView.setVisibility(View.GONE);
            wkVBinding.hintTv.setVisibility(View.VISIBLE);
            wkVBinding.hintTv.setText(StringRes.transfer_received_hint);
        } else if ("pending".equals(status) && isSender) {
            wkVBinding.animView.setVisibility(View.GONE);
            wkVBinding.hintTv.setVisibility(View.VISIBLE);
            wkVBinding.hintTv.setText(StringRes.transfer_waiting_hint);
        } else {
            wkVBinding.animView.setVisibility(View.GONE);
            wkVBinding.hintTv.setVisibility(View.GONE);
        }

        // Only the receiver of a pending transfer gets the action button. It is re-enabled here
        // because acceptTransfer disables it and leaves it that way, and a rebind is what restores
        // it.
        boolean actionVisible = isReceiver && "pending".equals(status);
        wkVBinding.actionBtn.setVisibility(actionVisible ? View.VISIBLE : View.GONE);
        wkVBinding.actionLayout.setVisibility(actionVisible ? View.VISIBLE : View.GONE);
        if (actionVisible) {
            wkVBinding.actionBtn.setEnabled(true);
            wkVBinding.actionBtn.setText(StringRes.transfer_action);
        }

        // A null note shows as empty text. The order number shown is the one in the response, not
        // the orderNo field.
        wkVBinding.noteTv.setText(data.note != null ? data.note : "");
        wkVBinding.orderNoTv.setText(data.order_no);
    }

    private void onActionClick(View v) {
        acceptTransfer();
    }

    private void onRefundClick(View v) {
        showRefundConfirmDialog();
    }

    /**
     * The message uses the abbreviated sender uid. The cancel button has no listener, so it only
     * dismisses; only the confirm button reaches refundTransfer.
     */
    private void showRefundConfirmDialog() {
        if (transfer == null) return;
        new AlertDialog.Builder(this)
                .setMessage(getString(StringRes.refund_confirm_message, abbreviateUid(transfer.from_uid)))
                .setPositiveButton(StringRes.refund_confirm, this::onRefundConfirmed)
                .setNegativeButton(StringRes.cancel, null)
                .show();
    }

    private void onRefundConfirmed(DialogInterface d, int which) {
        refundTransfer();
    }

    /**
     * The guard is set and the button disabled before the request goes out, so repeated taps send
     * one request. On success it rebinds with force so the animation plays. On failure the refetch
     * rebinds, which re-enables the button if the transfer is still pending.
     */
    private void acceptTransfer() {
        if (submitting || transfer == null) return;
        submitting = true;
        wkVBinding.actionBtn.setEnabled(false);
        wkVBinding.actionBtn.setText(StringRes.transfer_processing);
        WalletModel.sharedInstance().confirmTransfer(orderNo, new ApiCallback<WalletTransfer>() {
            @Override
            public void onFail(int code, String msg) {
                submitting = false;
                showToast(msg);
                fetchDetail();
            }

            @Override
            public void onSuccess(WalletTransfer result) {
                submitting = false;
                // Replacing the stored copy makes a later refund dialog use the updated sender
                // data.
                transfer = result;
                bindTransfer(result, true);
                WalletSoundPlayer.playRefundSound(TransferDetailActivity.this);
            }
        });
    }

    private void refundTransfer() {
        // Unlike acceptTransfer, this path has no submitting guard and does not touch the button.
        WalletModel.sharedInstance().refundTransfer(orderNo, new ApiCallback<WalletTransfer>() {
            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
                fetchDetail();
            }

            @Override
            public void onSuccess(WalletTransfer result) {
                transfer = result;
                bindTransfer(result, false);
            }
        });
    }

    /**
     * Keeps the first six characters and adds an ellipsis, e.g. "abcdefgh" becomes "abcdef…".
     * Values of six or fewer characters come back unchanged, and null becomes "".
     */
    private static String abbreviateUid(String uid) {
        if (uid == null) return "";
        return uid.length() > 6 ? uid.substring(0, 6) + "…" : uid;
    }

    /**
     * Returns the original value, untrimmed, when it has at least one non-whitespace character.
     */
    private static String nonBlankOrNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value;
    }
}
