/*
 * A view binding for the profile-completion layout. inflate inflates it with no parent and passes
 * the root to bind. The constructor casts the root to LinearLayout and finds the name input and
 * the save button by id through require.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/act_perfect_user_info.xml. */
public final class ActPerfectUserInfoBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final EditText nameEt;
    public final Button saveBtn;

    private ActPerfectUserInfoBinding(View root) {
        // The cast needs the view passed to bind to be the layout's LinearLayout root.
        rootView = (LinearLayout) root;
        nameEt = require(root, R.id.nameEt);
        saveBtn = require(root, R.id.saveBtn);
    }

    @NonNull
    public static ActPerfectUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.act_perfect_user_info, null, false));
    }

    @NonNull
    public static ActPerfectUserInfoBinding bind(@NonNull View view) {
        return new ActPerfectUserInfoBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
