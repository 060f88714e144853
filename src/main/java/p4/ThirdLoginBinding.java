/*
 * View binding for the third-party sign-in screen. inflate builds the layout without a parent.
 * bind looks up the title, the Gitee and GitHub buttons and the API-address text by id. The root
 * must be a LinearLayout, because the constructor casts it.
 */
package p4;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/act_third_login.xml. */
public final class ThirdLoginBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView titleTv;
    public final Button giteeBtn;
    public final Button githubBtn;
    public final TextView apiUrlBtn;

    private ThirdLoginBinding(View root) {
        rootView = (LinearLayout) root;
        titleTv = require(root, R.id.titleTv);
        giteeBtn = require(root, R.id.giteeBtn);
        githubBtn = require(root, R.id.githubBtn);
        apiUrlBtn = require(root, R.id.apiUrlBtn);
    }

    @NonNull
    public static ThirdLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root tag's layout attributes are not applied until the caller
        // adds the view to a container.
        return bind(inflater.inflate(R.layout.act_third_login, null, false));
    }

    @NonNull
    public static ThirdLoginBinding bind(@NonNull View view) {
        return new ThirdLoginBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
