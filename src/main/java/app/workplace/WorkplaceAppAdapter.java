/*
 * Binds workplace apps to item_workplace_app rows that show an icon and a name. When the adapter
 * is built with showAddButton, each row also gets a tappable status label that reads added or add.
 * Taps on that label go to the registered OnAppClickListener together with the row's current
 * adapter position.
 */
package app.workplace;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.config.ApiConfig;
import com.chat.uikit.workplace.entity.WorkplaceApp;

import res.ColorRes;
import res.IdRes;
import res.DrawableRes;
import res.LayoutRes;
import res.StringRes;

public class WorkplaceAppAdapter extends BaseQuickAdapter<WorkplaceApp, BaseViewHolder> {

    public interface OnAppClickListener {
        void onClick(WorkplaceApp app, int position);
    }

    private final boolean showAddButton;
    private OnAppClickListener listener;

    public WorkplaceAppAdapter(boolean showAddButton) {
        super(LayoutRes.item_workplace_app);
        this.showAddButton = showAddButton;
    }

    @Override
    protected void convert(BaseViewHolder holder, WorkplaceApp app) {
        bindApp(holder, app);
    }

    protected void bindApp(BaseViewHolder holder, WorkplaceApp app) {
        ImageView icon = holder.getView(IdRes.icon_iv);
        // An empty icon shows the default drawable directly; otherwise Glide loads the full URL
        // and uses the same drawable while loading and on error.
        if (TextUtils.isEmpty(app.icon)) {
            icon.setImageResource(DrawableRes.ic_default);
        } else {
            Glide.with(icon.getContext())
                    .load(ApiConfig.getFullUrl(app.icon))
                    .placeholder(DrawableRes.ic_default)
                    .error(DrawableRes.ic_default)
                    .centerCrop()
                    .into(icon);
        }
        holder.setText(IdRes.name_tv, TextUtils.isEmpty(app.name) ? "" : app.name);

        TextView statusView = holder.getView(IdRes.status_tv);
        // Without the add button the label stays hidden and no click listener is attached, so the
        // listener is never called for these rows.
        if (!showAddButton) {
            statusView.setVisibility(View.GONE);
            return;
        }
        statusView.setVisibility(View.VISIBLE);
        // Only an is_added value of 1 counts as added; any other value shows the add label.
        if (app.is_added == 1) {
            statusView.setText(StringRes.added);
            statusView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.added_text));
        } else {
            statusView.setText(StringRes.add);
            statusView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.add_text));
        }
        statusView.setOnClickListener(v -> onAppClicked(app, holder, v));
    }

    private void onAppClicked(WorkplaceApp app, BaseViewHolder holder, View view) {
        // The position is read at click time, so it follows any moves since binding; RecyclerView
        // reports NO_POSITION (-1) while the row is being removed. With no listener set, the tap
        // is ignored.
        if (listener != null) listener.onClick(app, holder.getAdapterPosition());
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }
}
