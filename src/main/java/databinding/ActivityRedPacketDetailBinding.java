/*
 * Binds the activity_red_packet_detail layout and holds a RecyclerView, two Buttons, four
 * LinearLayout containers, a plain View and eleven TextViews under a LinearLayout root. Callers
 * create it through inflate or bind, and both reach the private constructor. That constructor
 * casts the root and fills all nineteen fields with require, after which none can be reassigned.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/activity_red_packet_detail.xml. */
public final class ActivityRedPacketDetailBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final androidx.recyclerview.widget.RecyclerView claimRecyclerView;
    public final Button claimButton;
    public final Button retryButton;
    /**
     * The four LinearLayout containers are typed exactly, so callers can add or remove child views
     * without casting.
     */
    public final LinearLayout contentLayout;
    public final LinearLayout errorLayout;
    public final LinearLayout headerLayout;
    public final LinearLayout myAmountLayout;
    /**
     * claimEffectView is a bare View, so any animation or drawing call beyond the View API needs
     * an explicit cast by the caller.
     */
    public final View claimEffectView;
    public final TextView errorText;
    /**
     * senderAvatarText is a TextView, not an image view, so whatever it shows is set as text.
     */
    public final TextView senderAvatarText;
    public final TextView greetingText;
    public final TextView senderNameText;
    public final TextView statusText;
    public final TextView claimedSummaryText;
    public final TextView totalAmountText;
    public final TextView claimedAmountText;
    public final TextView hintText;
    public final TextView myAmountText;
    public final TextView bestLuckText;

    private ActivityRedPacketDetailBinding(View root) {
        // The LinearLayout cast runs first, so a root of another class throws ClassCastException
        // and no binding is created.
        rootView = (LinearLayout) root;
        claimRecyclerView = require(root, R.id.claimRecyclerView);
        claimButton = require(root, R.id.claimButton);
        retryButton = require(root, R.id.retryButton);
        contentLayout = require(root, R.id.contentLayout);
        errorLayout = require(root, R.id.errorLayout);
        headerLayout = require(root, R.id.headerLayout);
        myAmountLayout = require(root, R.id.myAmountLayout);
        claimEffectView = require(root, R.id.claimEffectView);
        errorText = require(root, R.id.errorText);
        senderAvatarText = require(root, R.id.senderAvatarText);
        greetingText = require(root, R.id.greetingText);
        senderNameText = require(root, R.id.senderNameText);
        statusText = require(root, R.id.statusText);
        claimedSummaryText = require(root, R.id.claimedSummaryText);
        totalAmountText = require(root, R.id.totalAmountText);
        claimedAmountText = require(root, R.id.claimedAmountText);
        hintText = require(root, R.id.hintText);
        myAmountText = require(root, R.id.myAmountText);
        bestLuckText = require(root, R.id.bestLuckText);
    }

    @NonNull
    public static ActivityRedPacketDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // The tree is inflated detached, so the caller decides where getRoot() is attached.
        return bind(inflater.inflate(R.layout.activity_red_packet_detail, null, false));
    }

    @NonNull
    public static ActivityRedPacketDetailBinding bind(@NonNull View view) {
        return new ActivityRedPacketDetailBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
