/*
 * Wraps the act_choose_default_avatar layout, whose name differs from this class name, and exposes
 * one RecyclerView beneath a LinearLayout root. inflate passes the new tree to bind, which calls
 * the private constructor to cast the root and resolve the single field with require.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/act_choose_default_avatar.xml. */
public final class ChooseDefaultAvatarBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final androidx.recyclerview.widget.RecyclerView recyclerView;

    private ChooseDefaultAvatarBinding(View root) {
        rootView = (LinearLayout) root;
        recyclerView = require(root, R.id.recyclerView);
    }

    @NonNull
    public static ChooseDefaultAvatarBinding inflate(@NonNull LayoutInflater inflater) {
        // The tree is inflated detached, so the caller attaches getRoot().
        return bind(inflater.inflate(R.layout.act_choose_default_avatar, null, false));
    }

    @NonNull
    public static ChooseDefaultAvatarBinding bind(@NonNull View view) {
        return new ChooseDefaultAvatarBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
