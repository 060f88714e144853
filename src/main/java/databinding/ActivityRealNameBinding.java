/*
 * Binds the activity_real_name layout and holds a Button, two generic View containers and six
 * TextViews beneath a LinearLayout root. inflate produces the tree, bind wraps it, and the private
 * constructor resolves every field through require exactly once, so the references stay fixed for
 * the binding's lifetime.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/activity_real_name.xml. */
public final class ActivityRealNameBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Button submitBtn;
    /**
     * statusCard and loadingView are plain View fields, so only visibility, listeners and other
     * View members are available without a cast.
     */
    public final View statusCard;
    public final View loadingView;
    public final TextView statusTitleTv;
    public final TextView statusDescTv;
    public final TextView nameTv;
    public final TextView idCardTv;
    public final TextView pendingInfoTv;
    public final TextView rejectedInfoTv;

    private ActivityRealNameBinding(View root) {
        // The cast comes before the lookups, so a wrong root class fails at once with
        // ClassCastException and no binding is created.
        rootView = (LinearLayout) root;
        submitBtn = require(root, R.id.submitBtn);
        statusCard = require(root, R.id.statusCard);
        loadingView = require(root, R.id.loadingView);
        statusTitleTv = require(root, R.id.statusTitleTv);
        statusDescTv = require(root, R.id.statusDescTv);
        nameTv = require(root, R.id.nameTv);
        idCardTv = require(root, R.id.idCardTv);
        pendingInfoTv = require(root, R.id.pendingInfoTv);
        rejectedInfoTv = require(root, R.id.rejectedInfoTv);
    }

    @NonNull
    public static ActivityRealNameBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_real_name, null, false));
    }

    @NonNull
    public static ActivityRealNameBinding bind(@NonNull View view) {
        return new ActivityRealNameBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
