/*
 * View binding for the placeholder screen: a LinearLayout root holding one text view, contentText,
 * found by id when bind runs. inflate creates the layout without a parent, and bind wraps a view
 * that is already inflated. Its root must be a LinearLayout for the cast to hold.
 */
package r5;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/act_discover_placeholder.xml. */
public final class DiscoverPlaceholderBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView contentText;

    private DiscoverPlaceholderBinding(View root) {
        rootView = (LinearLayout) root;
        contentText = require(root, R.id.contentText);
    }

    @NonNull
    public static DiscoverPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.act_discover_placeholder, null, false));
    }

    @NonNull
    public static DiscoverPlaceholderBinding bind(@NonNull View view) {
        return new DiscoverPlaceholderBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
