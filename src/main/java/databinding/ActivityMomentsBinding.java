/*
 * Provides typed handles to the activity_moments layout: a SmartRefreshLayout, a RecyclerView and
 * a TextView under a LinearLayout root. The static inflate and bind methods are the only ways to
 * build it, and both finish in the private constructor, which fills the three fields through
 * require.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/activity_moments.xml. */
public final class ActivityMomentsBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final com.scwang.smart.refresh.layout.SmartRefreshLayout refreshLayout;
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    public final TextView emptyView;

    private ActivityMomentsBinding(View root) {
        rootView = (LinearLayout) root;
        refreshLayout = require(root, R.id.refreshLayout);
        recyclerView = require(root, R.id.recyclerView);
        emptyView = require(root, R.id.emptyView);
    }

    @NonNull
    public static ActivityMomentsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the result is detached and the caller is responsible for
        // attaching getRoot().
        return bind(inflater.inflate(R.layout.activity_moments, null, false));
    }

    @NonNull
    public static ActivityMomentsBinding bind(@NonNull View view) {
        return new ActivityMomentsBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
