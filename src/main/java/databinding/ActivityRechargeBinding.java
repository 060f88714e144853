/*
 * Wraps the activity_recharge layout and exposes an EditText, a RadioGroup, a Button and two
 * RecyclerViews below a LinearLayout root. Both static factories end in the private constructor,
 * which assigns the five public final fields by id through require.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/activity_recharge.xml. */
public final class ActivityRechargeBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final EditText amountEt;
    /**
     * As a RadioGroup, this field offers getCheckedRadioButtonId and a checked-change listener for
     * reading which child is selected.
     */
    public final RadioGroup channelGroup;
    public final Button rechargeBtn;
    public final androidx.recyclerview.widget.RecyclerView onlineRecyclerView;
    public final androidx.recyclerview.widget.RecyclerView manualRecyclerView;

    private ActivityRechargeBinding(View root) {
        rootView = (LinearLayout) root;
        amountEt = require(root, R.id.amountEt);
        channelGroup = require(root, R.id.channelGroup);
        rechargeBtn = require(root, R.id.rechargeBtn);
        onlineRecyclerView = require(root, R.id.onlineRecyclerView);
        manualRecyclerView = require(root, R.id.manualRecyclerView);
    }

    @NonNull
    public static ActivityRechargeBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root's layout_ attributes are not applied until the tree is
        // attached.
        return bind(inflater.inflate(R.layout.activity_recharge, null, false));
    }

    @NonNull
    public static ActivityRechargeBinding bind(@NonNull View view) {
        return new ActivityRechargeBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
