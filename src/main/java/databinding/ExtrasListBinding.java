/*
 * Holds typed references to the extras_list layout: a search EditText, a TextView and a
 * RecyclerView below a LinearLayout root. All construction passes through the private constructor,
 * by way of inflate or bind, and each of the three fields is set once with require.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/extras_list.xml. */
public final class ExtrasListBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final EditText searchEt;
    public final TextView emptyTv;
    public final androidx.recyclerview.widget.RecyclerView recyclerView;

    private ExtrasListBinding(View root) {
        // The root is cast first, so a mismatched view fails before any lookup.
        rootView = (LinearLayout) root;
        searchEt = require(root, R.id.searchEt);
        emptyTv = require(root, R.id.emptyTv);
        recyclerView = require(root, R.id.recyclerView);
    }

    @NonNull
    public static ExtrasListBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.extras_list, null, false));
    }

    @NonNull
    public static ExtrasListBinding bind(@NonNull View view) {
        return new ExtrasListBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
