/*
 * Binds each category's name into item_workplace_category and colours it by whether its place in
 * the list equals selectedPosition. setSelectedPosition redraws all rows, so the old and new tabs
 * change colour together.
 */
package app.workplace;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.uikit.workplace.entity.WorkplaceCategory;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;

/** The app centre's category tabs; the selected tab is highlighted. */
public class WorkplaceCategoryAdapter extends BaseQuickAdapter<WorkplaceCategory, BaseViewHolder> {
    /**
     * -1 matches no index, so no tab is highlighted until one is chosen.
     */
    private int selectedPosition = -1;

    public WorkplaceCategoryAdapter() {
        super(LayoutRes.item_workplace_category);
    }

    @Override
    protected void convert(BaseViewHolder holder, WorkplaceCategory category) {
        boolean selected = getData().indexOf(category) == selectedPosition;
        holder.setText(IdRes.name_tv, category.name);
        holder.setTextColor(IdRes.name_tv, ContextCompat.getColor(getContext(), selected ? ColorRes.category_selected : ColorRes.category_normal));
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
