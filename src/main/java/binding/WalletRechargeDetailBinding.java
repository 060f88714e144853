/*
 * Inflates the recharge detail layout and holds its views, each looked up once by id through
 * require when the binding is built. inflate passes a null parent, so the root's own layout_
 * attributes are not applied until a caller adds it to a container. bind wraps a view already
 * inflated elsewhere.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/wallet_recharge_detail.xml. */
public final class WalletRechargeDetailBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView amountTv;
    public final TextView statusTv;
    public final TextView orderNoTv;
    public final View manualLayout;
    public final TextView payeeTv;
    public final TextView accountTv;
    public final ImageView qrIv;
    public final TextView rejectReasonTv;
    public final View onlineLayout;
    public final TextView channelTv;
    public final TextView testNoticeTv;
    public final TextView expiresTv;
    public final View resultLayout;
    public final View createdLayout;
    public final TextView createdTv;
    public final View paidLayout;
    public final TextView paidTv;
    public final View successIconView;
    public final TextView stepStatusTv;
    public final View successLineView;
    public final View successStepView;
    public final TextView creditStatusTv;

    private WalletRechargeDetailBinding(View root) {
        // The layout's root must be a LinearLayout; any other root type makes this cast throw a
        // ClassCastException.
        rootView = (LinearLayout) root;
        // Every lookup runs against the same root, and all fields are set before the constructor
        // returns.
        amountTv = require(root, R.id.amountTv);
        statusTv = require(root, R.id.statusTv);
        orderNoTv = require(root, R.id.orderNoTv);
        manualLayout = require(root, R.id.manualLayout);
        payeeTv = require(root, R.id.payeeTv);
        accountTv = require(root, R.id.accountTv);
        qrIv = require(root, R.id.qrIv);
        rejectReasonTv = require(root, R.id.rejectReasonTv);
        onlineLayout = require(root, R.id.onlineLayout);
        channelTv = require(root, R.id.channelTv);
        testNoticeTv = require(root, R.id.testNoticeTv);
        expiresTv = require(root, R.id.expiresTv);
        resultLayout = require(root, R.id.resultLayout);
        createdLayout = require(root, R.id.createdLayout);
        createdTv = require(root, R.id.createdTv);
        paidLayout = require(root, R.id.paidLayout);
        paidTv = require(root, R.id.paidTv);
        successIconView = require(root, R.id.successIconView);
        stepStatusTv = require(root, R.id.stepStatusTv);
        successLineView = require(root, R.id.successLineView);
        successStepView = require(root, R.id.successStepView);
        creditStatusTv = require(root, R.id.creditStatusTv);
    }

    @NonNull
    public static WalletRechargeDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // With attachToRoot false and no parent, the caller decides where the returned root goes,
        // for example setContentView(binding.getRoot()).
        return bind(inflater.inflate(R.layout.wallet_recharge_detail, null, false));
    }

    @NonNull
    public static WalletRechargeDetailBinding bind(@NonNull View view) {
        // No check is made here; the view passed must be this layout's root.
        return new WalletRechargeDetailBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
