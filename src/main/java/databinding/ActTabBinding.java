/*
 * Holds the root and two child views of the act_tab layout, a FrameLayout and a LinearLayout, each
 * looked up by id. Callers can get an instance only through inflate or bind, since the constructor
 * is private.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/act_tab.xml. */
public final class ActTabBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final FrameLayout tabContent;
    public final LinearLayout tabBar;

    private ActTabBinding(View root) {
        rootView = (LinearLayout) root;
        tabContent = require(root, R.id.tabContent);
        tabBar = require(root, R.id.tabBar);
    }

    @NonNull
    public static ActTabBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing a null parent with attachToRoot false returns a detached tree, so the caller
        // must attach getRoot() itself.
        return bind(inflater.inflate(R.layout.act_tab, null, false));
    }

    @NonNull
    public static ActTabBinding bind(@NonNull View view) {
        return new ActTabBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
