/*
 * Exposes the views of the activity_withdraw layout: three numbered step circles and three step
 * titles, groups of account, amount and confirm views, two ImageViews, an EditText, a Button and
 * several generic Views, all under a LinearLayout root. inflate produces the tree, bind wraps it,
 * and the private constructor casts the root. It then assigns all twenty-six fields with require
 * in declaration order, so each reference is final once the binding exists.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/activity_withdraw.xml. */
public final class ActivityWithdrawBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final View contentLayout;
    /**
     * The numbered fields come in parallel sets of three, stepCircle1 to 3 and stepTitle1 to 3,
     * and there is no array, so callers address each one by name.
     */
    public final TextView stepCircle1;
    public final TextView stepCircle2;
    public final TextView stepCircle3;
    public final TextView stepTitle1;
    public final TextView stepTitle2;
    public final TextView stepTitle3;
    public final TextView balanceTv;
    public final View stepAccountLayout;
    public final View pickAccountLayout;
    public final ImageView channelIv;
    public final TextView accountTv;
    /**
     * addAccountTv and allBalanceTv end in Tv yet are typed as View, so calling setText on them
     * needs a cast first.
     */
    public final View addAccountTv;
    public final View stepAmountLayout;
    public final EditText amountEt;
    public final View allBalanceTv;
    public final TextView amountHintTv;
    public final TextView amountErrorTv;
    public final View stepConfirmLayout;
    public final TextView confirmAmountTv;
    public final ImageView confirmChannelIv;
    public final TextView confirmAccountTv;
    public final TextView confirmAmountDetailTv;
    /**
     * prevBtn is a View while nextBtn is a Button, so only nextBtn exposes Button and TextView
     * members without a cast.
     */
    public final View prevBtn;
    public final Button nextBtn;
    public final View loadingView;

    private ActivityWithdrawBinding(View root) {
        // A root that is not a LinearLayout throws here, before the twenty-six lookups.
        rootView = (LinearLayout) root;
        contentLayout = require(root, R.id.contentLayout);
        stepCircle1 = require(root, R.id.stepCircle1);
        stepCircle2 = require(root, R.id.stepCircle2);
        stepCircle3 = require(root, R.id.stepCircle3);
        stepTitle1 = require(root, R.id.stepTitle1);
        stepTitle2 = require(root, R.id.stepTitle2);
        stepTitle3 = require(root, R.id.stepTitle3);
        balanceTv = require(root, R.id.balanceTv);
        stepAccountLayout = require(root, R.id.stepAccountLayout);
        pickAccountLayout = require(root, R.id.pickAccountLayout);
        channelIv = require(root, R.id.channelIv);
        accountTv = require(root, R.id.accountTv);
        addAccountTv = require(root, R.id.addAccountTv);
        stepAmountLayout = require(root, R.id.stepAmountLayout);
        amountEt = require(root, R.id.amountEt);
        allBalanceTv = require(root, R.id.allBalanceTv);
        amountHintTv = require(root, R.id.amountHintTv);
        amountErrorTv = require(root, R.id.amountErrorTv);
        stepConfirmLayout = require(root, R.id.stepConfirmLayout);
        confirmAmountTv = require(root, R.id.confirmAmountTv);
        confirmChannelIv = require(root, R.id.confirmChannelIv);
        confirmAccountTv = require(root, R.id.confirmAccountTv);
        confirmAmountDetailTv = require(root, R.id.confirmAmountDetailTv);
        prevBtn = require(root, R.id.prevBtn);
        nextBtn = require(root, R.id.nextBtn);
        loadingView = require(root, R.id.loadingView);
    }

    @NonNull
    public static ActivityWithdrawBinding inflate(@NonNull LayoutInflater inflater) {
        // The null parent leaves the tree detached, so the caller must attach getRoot() before it
        // can be shown.
        return bind(inflater.inflate(R.layout.activity_withdraw, null, false));
    }

    @NonNull
    public static ActivityWithdrawBinding bind(@NonNull View view) {
        return new ActivityWithdrawBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
