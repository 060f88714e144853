/*
 * Gives typed, final references to the views of the wallet layout: the balance area with its eye
 * toggle, two balance texts, entry rows for recharge, withdraw, transfer, red packet, transaction
 * record, withdraw account, transaction password and real-name, and status texts for the last
 * three settings. inflate and bind both end in the private constructor, which casts the
 * LinearLayout root and fetches each view once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/wallet.xml. */
public final class WalletBinding implements ViewBinding {
    private final LinearLayout rootView;
    /**
     * eyeIv is the only ImageView field, so it is the only view here on which callers can use the
     * ImageView API directly.
     */
    public final ImageView eyeIv;
    /**
     * Each entry row is a plain View, enough for click listeners and visibility. The layout can
     * use any container class under these ids.
     */
    public final View rechargeLayout;
    public final View withdrawLayout;
    public final View transferLayout;
    public final View redPacketLayout;
    public final View transactionRecordLayout;
    public final View withdrawAccountLayout;
    public final View txPasswordLayout;
    public final View realNameLayout;
    public final TextView balanceTv;
    public final TextView availableBalanceTv;
    public final TextView withdrawAccountHintTv;
    public final TextView txPasswordStatusTv;
    public final TextView realNameStatusTv;
    public final View balanceLayout;

    private WalletBinding(View root) {
        rootView = (LinearLayout) root;
        eyeIv = require(root, R.id.eyeIv);
        rechargeLayout = require(root, R.id.rechargeLayout);
        withdrawLayout = require(root, R.id.withdrawLayout);
        transferLayout = require(root, R.id.transferLayout);
        redPacketLayout = require(root, R.id.redPacketLayout);
        transactionRecordLayout = require(root, R.id.transactionRecordLayout);
        withdrawAccountLayout = require(root, R.id.withdrawAccountLayout);
        txPasswordLayout = require(root, R.id.txPasswordLayout);
        realNameLayout = require(root, R.id.realNameLayout);
        balanceTv = require(root, R.id.balanceTv);
        availableBalanceTv = require(root, R.id.availableBalanceTv);
        withdrawAccountHintTv = require(root, R.id.withdrawAccountHintTv);
        txPasswordStatusTv = require(root, R.id.txPasswordStatusTv);
        realNameStatusTv = require(root, R.id.realNameStatusTv);
        // Each lookup is independent of the others, so the order of these assignments does not
        // change what each field ends up holding.
        balanceLayout = require(root, R.id.balanceLayout);
    }

    @NonNull
    public static WalletBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.wallet, null, false));
    }

    @NonNull
    public static WalletBinding bind(@NonNull View view) {
        return new WalletBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
