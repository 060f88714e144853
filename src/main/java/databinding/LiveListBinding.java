/*
 * Gives typed, final references to the views of the live_list layout. Instances come from inflate,
 * which builds a detached tree, or from bind, which wraps a tree that already exists. Both reach
 * the private constructor, which looks each view up once under the root, so later access is a
 * plain field read.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/live_list.xml. */
public final class LiveListBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    public final com.scwang.smart.refresh.layout.SmartRefreshLayout refreshLayout;
    public final View loadingView;
    public final TextView emptyView;

    private LiveListBinding(View root) {
        // The cast runs before any lookup, so a root that is not a LinearLayout fails with
        // ClassCastException before any child is fetched.
        rootView = (LinearLayout) root;
        recyclerView = require(root, R.id.recyclerView);
        refreshLayout = require(root, R.id.refreshLayout);
        loadingView = require(root, R.id.loadingView);
        emptyView = require(root, R.id.emptyView);
    }

    @NonNull
    public static LiveListBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.live_list, null, false));
    }

    @NonNull
    public static LiveListBinding bind(@NonNull View view) {
        return new LiveListBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
