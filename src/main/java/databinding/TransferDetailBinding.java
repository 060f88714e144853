/*
 * Gives typed, final references to the views of the transfer_detail layout: the counterpart's
 * avatar and name, sender, receiver, amount, status, hint, note and order number texts, an action
 * area with a button and a refund control, and a check animation. inflate builds a detached tree
 * for bind. The private constructor casts the LinearLayout root and fetches each view once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/transfer_detail.xml. */
public final class TransferDetailBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Button actionBtn;
    /**
     * refundBtn is a TextView, not a Button. It still takes click listeners like any View, but
     * callers should not cast it to Button.
     */
    public final TextView refundBtn;
    public final LinearLayout actionLayout;
    public final com.chat.base.ui.components.AvatarView avatarView;
    public final TextView nameTv;
    public final TextView senderTv;
    public final TextView receiverTv;
    public final TextView amountTv;
    public final TextView statusTv;
    public final TextView hintTv;
    public final TextView noteTv;
    public final TextView orderNoTv;
    public final com.chat.uikit.wallet.SuccessCheckView animView;

    private TransferDetailBinding(View root) {
        rootView = (LinearLayout) root;
        actionBtn = require(root, R.id.actionBtn);
        refundBtn = require(root, R.id.refundBtn);
        // actionLayout wraps the action controls. Hiding it hides them together without touching
        // actionBtn and refundBtn one by one.
        actionLayout = require(root, R.id.actionLayout);
        avatarView = require(root, R.id.avatarView);
        nameTv = require(root, R.id.nameTv);
        senderTv = require(root, R.id.senderTv);
        receiverTv = require(root, R.id.receiverTv);
        amountTv = require(root, R.id.amountTv);
        statusTv = require(root, R.id.statusTv);
        hintTv = require(root, R.id.hintTv);
        noteTv = require(root, R.id.noteTv);
        orderNoTv = require(root, R.id.orderNoTv);
        animView = require(root, R.id.animView);
    }

    @NonNull
    public static TransferDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent and attachToRoot false leave the root detached until the caller adds it
        // somewhere.
        return bind(inflater.inflate(R.layout.transfer_detail, null, false));
    }

    @NonNull
    public static TransferDetailBinding bind(@NonNull View view) {
        return new TransferDetailBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
