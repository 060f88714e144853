/*
 * Gives typed, final references to the views of the withdraw_account layout: the account list, add
 * and password controls, and an empty view. inflate builds a detached tree for bind, and the
 * private constructor casts the LinearLayout root and fetches each view once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/withdraw_account.xml. */
public final class WithdrawAccountBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    public final View addBtn;
    public final View passwordBtn;
    public final View emptyView;

    private WithdrawAccountBinding(View root) {
        rootView = (LinearLayout) root;
        recyclerView = require(root, R.id.recyclerView);
        addBtn = require(root, R.id.addBtn);
        passwordBtn = require(root, R.id.passwordBtn);
        // The list and the empty view are both bound. The binding never switches between them;
        // callers set their visibility.
        emptyView = require(root, R.id.emptyView);
    }

    @NonNull
    public static WithdrawAccountBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.withdraw_account, null, false));
    }

    @NonNull
    public static WithdrawAccountBinding bind(@NonNull View view) {
        return new WithdrawAccountBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
