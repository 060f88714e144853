/*
 * Binds the activity_withdraw_record layout and exposes a RecyclerView and a View named emptyView
 * under a LinearLayout root. Construction goes through inflate, then bind, then the private
 * constructor, which fills both fields with require.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/activity_withdraw_record.xml. */
public final class ActivityWithdrawRecordBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    /**
     * emptyView is only a View here, while the same id is a TextView in ActivityMomentsBinding,
     * because each binding declares its own field type.
     */
    public final View emptyView;

    private ActivityWithdrawRecordBinding(View root) {
        rootView = (LinearLayout) root;
        recyclerView = require(root, R.id.recyclerView);
        emptyView = require(root, R.id.emptyView);
    }

    @NonNull
    public static ActivityWithdrawRecordBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_withdraw_record, null, false));
    }

    @NonNull
    public static ActivityWithdrawRecordBinding bind(@NonNull View view) {
        return new ActivityWithdrawRecordBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
