/*
 * Gives typed, final references to the three views of the tx_password layout: a custom password
 * input from the wallet package, a send-code text and a hint text. inflate builds a detached tree
 * for bind, and the private constructor casts the LinearLayout root and fetches each view once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/tx_password.xml. */
public final class TxPasswordBinding implements ViewBinding {
    private final LinearLayout rootView;
    /**
     * TxPwdInputView is the app's own class, so its input API is defined there and not by this
     * binding.
     */
    public final com.chat.uikit.wallet.TxPwdInputView pwdInputView;
    public final TextView sendCodeTv;
    public final TextView hintTv;

    private TxPasswordBinding(View root) {
        rootView = (LinearLayout) root;
        pwdInputView = require(root, R.id.pwdInputView);
        sendCodeTv = require(root, R.id.sendCodeTv);
        hintTv = require(root, R.id.hintTv);
    }

    @NonNull
    public static TxPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.tx_password, null, false));
    }

    @NonNull
    public static TxPasswordBinding bind(@NonNull View view) {
        return new TxPasswordBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
