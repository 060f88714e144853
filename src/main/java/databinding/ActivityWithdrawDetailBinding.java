/*
 * Wraps the activity_withdraw_detail layout and gives typed references to ten TextViews, three
 * ImageViews and one plain View under a LinearLayout root. Both factories end in the private
 * constructor, which casts the root and fills all fourteen fields through require.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/activity_withdraw_detail.xml. */
public final class ActivityWithdrawDetailBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView amountTv;
    public final TextView statusTagTv;
    public final TextView amountDescTv;
    /**
     * Icon and text fields come in pairs, timeIconIv with timeTv, statusIconIv with statusTv and
     * arrivalIconIv with arrivalTv, and each is resolved by its own id.
     */
    public final ImageView timeIconIv;
    public final TextView timeTv;
    public final ImageView statusIconIv;
    public final TextView statusTv;
    public final TextView statusDescTv;
    public final ImageView arrivalIconIv;
    public final TextView arrivalTv;
    public final TextView accountTv;
    /**
     * defaultTagTv is declared as View despite its name, so calling setText on it requires a cast.
     */
    public final View defaultTagTv;
    public final TextView orderNoTv;
    public final TextView failReasonTv;

    private ActivityWithdrawDetailBinding(View root) {
        // A failed cast here stops construction before any lookup.
        rootView = (LinearLayout) root;
        amountTv = require(root, R.id.amountTv);
        statusTagTv = require(root, R.id.statusTagTv);
        amountDescTv = require(root, R.id.amountDescTv);
        timeIconIv = require(root, R.id.timeIconIv);
        timeTv = require(root, R.id.timeTv);
        statusIconIv = require(root, R.id.statusIconIv);
        statusTv = require(root, R.id.statusTv);
        statusDescTv = require(root, R.id.statusDescTv);
        arrivalIconIv = require(root, R.id.arrivalIconIv);
        arrivalTv = require(root, R.id.arrivalTv);
        accountTv = require(root, R.id.accountTv);
        defaultTagTv = require(root, R.id.defaultTagTv);
        orderNoTv = require(root, R.id.orderNoTv);
        failReasonTv = require(root, R.id.failReasonTv);
    }

    @NonNull
    public static ActivityWithdrawDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating without a parent returns a root that the caller must attach, for example
        // through setContentView.
        return bind(inflater.inflate(R.layout.activity_withdraw_detail, null, false));
    }

    @NonNull
    public static ActivityWithdrawDetailBinding bind(@NonNull View view) {
        return new ActivityWithdrawDetailBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
