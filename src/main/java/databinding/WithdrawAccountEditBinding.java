/*
 * Gives typed, final references to the views of the withdraw_account_edit layout: text inputs for
 * holder, bank name, bank full name and account, default-account toggles, delete and save
 * controls, and the titles and dividers around the bank fields. inflate builds a detached tree for
 * bind. The private constructor casts the LinearLayout root and fetches each view once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/withdraw_account_edit.xml. */
public final class WithdrawAccountEditBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final EditText holderNameEt;
    public final EditText bankNameEt;
    public final EditText bankFullNameEt;
    public final EditText accountEt;
    /**
     * Both a Switch and a CheckBox are bound for the default flag. Any code reading or setting it
     * must keep them consistent itself, since the binding does not link them.
     */
    public final Switch defaultSwitch;
    public final CheckBox defaultCheckBox;
    public final View deleteBtn;
    public final View saveBtn;
    /**
     * The titles and dividers are typed as plain View, which is enough to show or hide them
     * alongside their bank fields.
     */
    public final View bankNameDivider;
    public final View bankNameTitleTv;
    public final View bankFullNameTitleTv;
    public final View bankFullNameDivider;

    private WithdrawAccountEditBinding(View root) {
        rootView = (LinearLayout) root;
        holderNameEt = require(root, R.id.holderNameEt);
        bankNameEt = require(root, R.id.bankNameEt);
        bankFullNameEt = require(root, R.id.bankFullNameEt);
        accountEt = require(root, R.id.accountEt);
        defaultSwitch = require(root, R.id.defaultSwitch);
        defaultCheckBox = require(root, R.id.defaultCheckBox);
        deleteBtn = require(root, R.id.deleteBtn);
        saveBtn = require(root, R.id.saveBtn);
        bankNameDivider = require(root, R.id.bankNameDivider);
        bankNameTitleTv = require(root, R.id.bankNameTitleTv);
        bankFullNameTitleTv = require(root, R.id.bankFullNameTitleTv);
        bankFullNameDivider = require(root, R.id.bankFullNameDivider);
    }

    @NonNull
    public static WithdrawAccountEditBinding inflate(@NonNull LayoutInflater inflater) {
        // The root is returned detached; the caller attaches getRoot() to its screen or container.
        return bind(inflater.inflate(R.layout.withdraw_account_edit, null, false));
    }

    @NonNull
    public static WithdrawAccountEditBinding bind(@NonNull View view) {
        return new WithdrawAccountEditBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
