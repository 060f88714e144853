/*
 * Shows a confirm dialog for a red packet and, when the user taps open, claims a share through
 * WalletModel with an id keyed on the packet. On success the key's id is removed, the optional
 * listener gets the result, and the packet's detail screen opens with the amount and the best-luck
 * flag. On failure only a toast shows, and no detail screen opens.
 */
package com.chat.uikit.wallet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.chat.uikit.wallet.entity.WalletClaimResult;

import app.network.ApiCallback;
import res.StringRes;
import wallet.WalletModel;

/**
 * The dialog a red packet's chat bubble shows to one who has not claimed it: the sender, the
 * greeting and the total; "open" claims a share (same idempotency key as the detail screen),
 * hands the result on, and opens the packet's detail.
 */
public class RedPacketOpenDialog {
    /** Gets the share of a successful claim. */
    public interface OnOpenResult {
        void onResult(WalletClaimResult result);
    }

    private final Context context;
    private final String packetId;
    private final String senderName;
    private final String greeting;
    private final String totalYuan;
    private final int count;
    /**
     * Optional; while it is null, a successful claim only opens the detail screen.
     */
    private OnOpenResult onOpenResult;

    public RedPacketOpenDialog(Context context, String packetId, String senderName, String greeting,
                               String totalYuan, int count, String senderUid) {
        this.context = context;
        this.packetId = packetId;
        // Falls back to the sender uid when the name is null or empty.
        this.senderName = senderName != null && !senderName.isEmpty() ? senderName : senderUid;
        this.greeting = greeting;
        this.totalYuan = totalYuan;
        this.count = count;
    }

    public void setOnOpenResult(OnOpenResult listener) {
        this.onOpenResult = listener;
    }

    public void show() {
        // The message is the greeting, or the default when it is null or empty, then a blank line,
        // then the summary with the total and the count.
        String text = (greeting == null || greeting.isEmpty() ? context.getString(StringRes.default_greeting) : greeting)
                + "\n\n" + context.getString(StringRes.red_packet_open_summary, totalYuan, count);
        new AlertDialog.Builder(context)
                .setTitle(context.getString(StringRes.red_packet_open_title, senderName))
                .setMessage(text)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(StringRes.red_packet_open, (d, w) -> open())
                .show();
    }

    private void open() {
        // Keyed only on the packet id, so every open of one packet uses the same key until a
        // success removes it.
        String key = "claim:" + packetId;
        WalletModel.sharedInstance().claimRedPacket(packetId, WalletModel.uuidFor(key), new ApiCallback<WalletClaimResult>() {
            @Override
            public void onSuccess(WalletClaimResult result) {
                WalletModel.removeUuid(key);
                if (onOpenResult != null) onOpenResult.onResult(result);
                // Prefers the server's yuan string and formats amount_cents only when that string
                // is null.
                context.startActivity(new Intent(context, RedPacketDetailActivity.class).putExtra("packet_id", packetId)
                        .putExtra("amount_yuan", result.amount_yuan != null ? result.amount_yuan : WalletFormatter.formatAmount(result.amount_cents))
                        .putExtra("is_best_luck", result.is_best_luck));
            }

            @Override
            public void onFail(int code, String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
