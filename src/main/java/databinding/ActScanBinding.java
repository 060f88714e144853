/*
 * A view binding for the scan layout. inflate inflates it with no parent and passes the root to
 * bind. The constructor casts the root to LinearLayout and finds the single hint text by id
 * through require.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/act_scan.xml. */
public final class ActScanBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView hintTv;

    private ActScanBinding(View root) {
        rootView = (LinearLayout) root;
        hintTv = require(root, R.id.hintTv);
    }

    @NonNull
    public static ActScanBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout_* attributes are ignored and it stays detached.
        return bind(inflater.inflate(R.layout.act_scan, null, false));
    }

    @NonNull
    public static ActScanBinding bind(@NonNull View view) {
        return new ActScanBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
