/*
 * A view binding for the login layout. inflate inflates it with no parent and hands the root to
 * bind. The constructor casts the root to LinearLayout and finds the two input fields, the login
 * button and the third-login text by id through require. The fields are final and set only once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/act_login.xml. */
public final class ActLoginBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final EditText usernameEt;
    public final EditText passwordEt;
    public final Button loginBtn;
    public final TextView thirdLoginTv;

    private ActLoginBinding(View root) {
        rootView = (LinearLayout) root;
        usernameEt = require(root, R.id.usernameEt);
        passwordEt = require(root, R.id.passwordEt);
        loginBtn = require(root, R.id.loginBtn);
        thirdLoginTv = require(root, R.id.thirdLoginTv);
    }

    @NonNull
    public static ActLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout_* attributes are ignored and the view stays
        // detached.
        return bind(inflater.inflate(R.layout.act_login, null, false));
    }

    @NonNull
    public static ActLoginBinding bind(@NonNull View view) {
        return new ActLoginBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
