/*
 * Gives typed, final references to the twenty-six child views of the red_packet_send layout. These
 * cover the receiver header, the normal/luck mode tabs with their indicator, amount, count and
 * greeting inputs, the send, detail and close buttons, a progress bar, and both the edit form and
 * the result panel. inflate builds a detached tree and passes it to bind. The private constructor
 * casts the LinearLayout root and then looks up each view once in declaration order.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/red_packet_send.xml. */
public final class RedPacketSendBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView receiverNameTv;
    public final TextView normalTabTv;
    public final TextView luckTabTv;
    public final TextView balanceTv;
    public final TextView resultAmountTv;
    public final TextView countHintTv;
    public final TextView totalTv;
    /**
     * AvatarView and SuccessCheckView are the app's own components. The id avatarView also appears
     * in other bindings; that is fine because each lookup searches only under this binding's root.
     */
    public final com.chat.base.ui.components.AvatarView avatarView;
    public final FrameLayout modeTabLayout;
    public final Switch luckSwitch;
    public final EditText greetingEt;
    public final EditText amountEt;
    public final EditText countEt;
    public final Button sendBtn;
    public final Button detailBtn;
    public final Button closeBtn;
    public final View modeIndicator;
    public final LinearLayout headerLayout;
    public final LinearLayout receiverLayout;
    public final LinearLayout amountLayout;
    public final LinearLayout countLayout;
    public final LinearLayout greetingLayout;
    public final ProgressBar sendingProgress;
    /**
     * Both the edit form and the result panel are bound at once. The binding sets no visibility,
     * so deciding which of them shows is left entirely to the caller.
     */
    public final LinearLayout editLayout;
    public final LinearLayout resultLayout;
    public final com.chat.uikit.wallet.SuccessCheckView resultCheckView;

    private RedPacketSendBinding(View root) {
        // A root of any other class fails here with ClassCastException, before any child lookup
        // runs.
        rootView = (LinearLayout) root;
        receiverNameTv = require(root, R.id.receiverNameTv);
        normalTabTv = require(root, R.id.normalTabTv);
        luckTabTv = require(root, R.id.luckTabTv);
        balanceTv = require(root, R.id.balanceTv);
        resultAmountTv = require(root, R.id.resultAmountTv);
        countHintTv = require(root, R.id.countHintTv);
        totalTv = require(root, R.id.totalTv);
        avatarView = require(root, R.id.avatarView);
        modeTabLayout = require(root, R.id.modeTabLayout);
        luckSwitch = require(root, R.id.luckSwitch);
        greetingEt = require(root, R.id.greetingEt);
        amountEt = require(root, R.id.amountEt);
        countEt = require(root, R.id.countEt);
        sendBtn = require(root, R.id.sendBtn);
        detailBtn = require(root, R.id.detailBtn);
        closeBtn = require(root, R.id.closeBtn);
        modeIndicator = require(root, R.id.modeIndicator);
        headerLayout = require(root, R.id.headerLayout);
        receiverLayout = require(root, R.id.receiverLayout);
        amountLayout = require(root, R.id.amountLayout);
        countLayout = require(root, R.id.countLayout);
        greetingLayout = require(root, R.id.greetingLayout);
        sendingProgress = require(root, R.id.sendingProgress);
        editLayout = require(root, R.id.editLayout);
        resultLayout = require(root, R.id.resultLayout);
        resultCheckView = require(root, R.id.resultCheckView);
    }

    @NonNull
    public static RedPacketSendBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent and attachToRoot false: the tree is not attached anywhere until the caller
        // adds getRoot() to a container or dialog.
        return bind(inflater.inflate(R.layout.red_packet_send, null, false));
    }

    @NonNull
    public static RedPacketSendBinding bind(@NonNull View view) {
        // bind only wraps the view it is given and does not inflate anything, so it suits a tree
        // inflated elsewhere from the same layout.
        return new RedPacketSendBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
