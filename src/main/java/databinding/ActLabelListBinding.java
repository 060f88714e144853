/*
 * A view binding for the label list layout. inflate inflates it with no parent and passes the root
 * to bind. The constructor casts the root to LinearLayout and finds the empty text and the label
 * container by id through require.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/act_label_list.xml. */
public final class ActLabelListBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView emptyTv;
    /**
     * This is a plain LinearLayout, so it holds its rows as direct children and has no adapter.
     */
    public final LinearLayout labelList;

    private ActLabelListBinding(View root) {
        rootView = (LinearLayout) root;
        emptyTv = require(root, R.id.emptyTv);
        labelList = require(root, R.id.labelList);
    }

    @NonNull
    public static ActLabelListBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.act_label_list, null, false));
    }

    @NonNull
    public static ActLabelListBinding bind(@NonNull View view) {
        return new ActLabelListBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
