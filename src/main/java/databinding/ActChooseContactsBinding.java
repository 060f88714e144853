/*
 * A view binding for the contact-choosing layout. inflate inflates it with no parent and passes
 * the root to bind. The constructor casts the root to LinearLayout and looks up the ListView and
 * its empty-state text by id through require.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/act_choose_contacts.xml. */
public final class ActChooseContactsBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ListView listView;
    public final TextView emptyTv;

    private ActChooseContactsBinding(View root) {
        // The cast needs the view passed to bind to be the layout's LinearLayout root.
        rootView = (LinearLayout) root;
        listView = require(root, R.id.listView);
        emptyTv = require(root, R.id.emptyTv);
    }

    @NonNull
    public static ActChooseContactsBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.act_choose_contacts, null, false));
    }

    @NonNull
    public static ActChooseContactsBinding bind(@NonNull View view) {
        return new ActChooseContactsBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
