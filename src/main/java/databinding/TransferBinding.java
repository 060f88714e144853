/*
 * Gives typed, final references to the nineteen child views of the transfer layout. These cover
 * the recipient header with avatar, uid, name and balance, the amount and note inputs with an
 * insufficient-balance hint, the transfer button and progress bar, and a result panel with amount,
 * status, order number, an animation and detail/close buttons. inflate and bind end in the private
 * constructor, which casts the LinearLayout root and fetches each view once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/transfer.xml. */
public final class TransferBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final com.chat.base.ui.components.AvatarView avatarView;
    public final TextView tvUid;
    public final TextView tvName;
    public final TextView tvBalance;
    public final TextView tvInsufficient;
    public final TextView tvResultAmount;
    public final TextView tvResultStatus;
    public final TextView tvOrderNo;
    public final EditText etAmount;
    public final EditText etNote;
    public final Button btnTransfer;
    public final Button btnViewDetail;
    public final Button btnClose;
    public final ProgressBar progressBar;
    /**
     * formLayout and resultLayout are both bound. Nothing here toggles them, so the caller alone
     * decides which one is visible.
     */
    public final LinearLayout formLayout;
    public final LinearLayout resultLayout;
    public final LinearLayout headerLayout;
    public final LinearLayout inputLayout;
    /**
     * The same SuccessCheckView class is bound as resultCheckView in RedPacketSendBinding and as
     * animView in TransferDetailBinding, each under its own id.
     */
    public final com.chat.uikit.wallet.SuccessCheckView successAnim;

    private TransferBinding(View root) {
        rootView = (LinearLayout) root;
        avatarView = require(root, R.id.avatarView);
        tvUid = require(root, R.id.tvUid);
        tvName = require(root, R.id.tvName);
        tvBalance = require(root, R.id.tvBalance);
        tvInsufficient = require(root, R.id.tvInsufficient);
        tvResultAmount = require(root, R.id.tvResultAmount);
        tvResultStatus = require(root, R.id.tvResultStatus);
        tvOrderNo = require(root, R.id.tvOrderNo);
        etAmount = require(root, R.id.etAmount);
        etNote = require(root, R.id.etNote);
        btnTransfer = require(root, R.id.btnTransfer);
        btnViewDetail = require(root, R.id.btnViewDetail);
        btnClose = require(root, R.id.btnClose);
        progressBar = require(root, R.id.progressBar);
        formLayout = require(root, R.id.formLayout);
        resultLayout = require(root, R.id.resultLayout);
        headerLayout = require(root, R.id.headerLayout);
        inputLayout = require(root, R.id.inputLayout);
        successAnim = require(root, R.id.successAnim);
    }

    @NonNull
    public static TransferBinding inflate(@NonNull LayoutInflater inflater) {
        // The inflated tree has no parent; the caller must attach getRoot() before it can be
        // shown.
        return bind(inflater.inflate(R.layout.transfer, null, false));
    }

    @NonNull
    public static TransferBinding bind(@NonNull View view) {
        return new TransferBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
