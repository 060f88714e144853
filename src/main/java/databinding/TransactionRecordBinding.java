/*
 * Gives typed, final references to the views of the transaction_record layout: the record list, a
 * filter container, loading and empty indicators, and four monthly summary texts. inflate builds a
 * detached tree and hands it to bind. The private constructor casts the LinearLayout root and
 * fetches each view once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/transaction_record.xml. */
public final class TransactionRecordBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    public final LinearLayout filterContainer;
    /**
     * Typed as ProgressBar here, while LiveListBinding's loadingView is a plain View. Ids are
     * resolved per root, so each binding keeps its own type for the same id name.
     */
    public final ProgressBar loadingView;
    public final TextView tvEmpty;
    public final TextView tvMonth;
    public final TextView tvMonthIncome;
    public final TextView tvMonthExpense;
    public final TextView tvMonthNet;

    private TransactionRecordBinding(View root) {
        rootView = (LinearLayout) root;
        // The same recyclerView id is bound in other layouts; this lookup finds only the one under
        // this root.
        recyclerView = require(root, R.id.recyclerView);
        filterContainer = require(root, R.id.filterContainer);
        loadingView = require(root, R.id.loadingView);
        tvEmpty = require(root, R.id.tvEmpty);
        tvMonth = require(root, R.id.tvMonth);
        tvMonthIncome = require(root, R.id.tvMonthIncome);
        tvMonthExpense = require(root, R.id.tvMonthExpense);
        tvMonthNet = require(root, R.id.tvMonthNet);
    }

    @NonNull
    public static TransactionRecordBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.transaction_record, null, false));
    }

    @NonNull
    public static TransactionRecordBinding bind(@NonNull View view) {
        return new TransactionRecordBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
