/*
 * View binding for the workplace fragment. It covers a FrameLayout root, a pull-to-refresh layout,
 * a banner pager and four lists: entries, the user's apps, categories and one category's apps. It
 * also holds the error, retry, empty and status views. bind looks each view up by id once, so the
 * fields can be used directly afterwards. The root must be a FrameLayout.
 */
package r5;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/fragment_workplace.xml. */
public final class WorkplaceFragmentBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final com.scwang.smart.refresh.layout.SmartRefreshLayout refreshLayout;
    /**
     * The retry button, the error layout and the two status views are typed as plain View, so the
     * layout may use any view class for them.
     */
    public final View retryButton;
    public final androidx.recyclerview.widget.RecyclerView entryRecycler;
    public final androidx.recyclerview.widget.RecyclerView userAppsRecycler;
    public final androidx.recyclerview.widget.RecyclerView categoryRecycler;
    public final androidx.recyclerview.widget.RecyclerView categoryAppsRecycler;
    /**
     * The banner carousel is a ViewPager2, which needs an adapter set before it shows pages.
     */
    public final androidx.viewpager2.widget.ViewPager2 bannerView;
    public final View errorLayout;
    public final View categoryAppsEmptyView;
    public final View userAppsStatusView;

    private WorkplaceFragmentBinding(View root) {
        rootView = (FrameLayout) root;
        refreshLayout = require(root, R.id.refreshLayout);
        retryButton = require(root, R.id.retryButton);
        entryRecycler = require(root, R.id.entryRecycler);
        userAppsRecycler = require(root, R.id.userAppsRecycler);
        categoryRecycler = require(root, R.id.categoryRecycler);
        categoryAppsRecycler = require(root, R.id.categoryAppsRecycler);
        bannerView = require(root, R.id.bannerView);
        errorLayout = require(root, R.id.errorLayout);
        categoryAppsEmptyView = require(root, R.id.categoryAppsEmptyView);
        userAppsStatusView = require(root, R.id.userAppsStatusView);
    }

    @NonNull
    public static WorkplaceFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent given, the caller must add the returned root to its own container.
        return bind(inflater.inflate(R.layout.fragment_workplace, null, false));
    }

    @NonNull
    public static WorkplaceFragmentBinding bind(@NonNull View view) {
        return new WorkplaceFragmentBinding(view);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
