/*
 * A view binding for the check-in screen. inflate builds the layout with no parent and hands the
 * root to bind. The constructor casts that root to LinearLayout and finds twelve views by id
 * through require. Every field is final and set once, and getRoot returns that same LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/act_checkin.xml. */
public final class ActCheckinBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView statusTv;
    public final TextView streakTv;
    public final TextView summaryTv;
    public final Button signInBtn;
    public final TextView prevMonthTv;
    public final TextView monthTv;
    public final TextView nextMonthTv;
    public final androidx.recyclerview.widget.RecyclerView calendarRecycler;
    public final androidx.recyclerview.widget.RecyclerView streakRecycler;
    public final androidx.recyclerview.widget.RecyclerView recordsRecycler;
    public final TextView recordsEmptyTv;
    public final TextView ruleTv;

    private ActCheckinBinding(View root) {
        // The cast throws a ClassCastException unless the view given to bind is the layout's
        // LinearLayout root, not one of its inner views.
        rootView = (LinearLayout) root;
        statusTv = require(root, R.id.statusTv);
        streakTv = require(root, R.id.streakTv);
        summaryTv = require(root, R.id.summaryTv);
        signInBtn = require(root, R.id.signInBtn);
        prevMonthTv = require(root, R.id.prevMonthTv);
        monthTv = require(root, R.id.monthTv);
        nextMonthTv = require(root, R.id.nextMonthTv);
        calendarRecycler = require(root, R.id.calendarRecycler);
        streakRecycler = require(root, R.id.streakRecycler);
        recordsRecycler = require(root, R.id.recordsRecycler);
        recordsEmptyTv = require(root, R.id.recordsEmptyTv);
        ruleTv = require(root, R.id.ruleTv);
    }

    @NonNull
    public static ActCheckinBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, LayoutInflater ignores the layout_* attributes on the root, and the
        // view stays detached.
        return bind(inflater.inflate(R.layout.act_checkin, null, false));
    }

    @NonNull
    public static ActCheckinBinding bind(@NonNull View view) {
        // bind runs no checks of its own. The cast and the require lookups in the constructor
        // decide whether the view fits.
        return new ActCheckinBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
