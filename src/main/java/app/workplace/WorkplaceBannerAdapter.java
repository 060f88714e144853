/*
 * Shows workplace banners as RecyclerView rows, each with a cover image and an optional title.
 * setBanners copies the given list into the adapter's own list and redraws every row.
 * onBindViewHolder hands off to bindBanner, which loads the cover through Glide and sends a tap
 * anywhere on the row to the registered OnBannerClickListener.
 */
package app.workplace;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chat.base.config.ApiConfig;
import com.chat.uikit.workplace.entity.WorkplaceBanner;

import java.util.ArrayList;
import java.util.List;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;

public class WorkplaceBannerAdapter extends RecyclerView.Adapter<WorkplaceBannerAdapter.BannerViewHolder> {

    public interface OnBannerClickListener {
        void onClick(WorkplaceBanner item);
    }

    /**
     * The adapter owns this list; caller lists are copied in, so later changes to them have no
     * effect until setBanners is called again.
     */
    private final List<WorkplaceBanner> banners = new ArrayList<>();
    private OnBannerClickListener listener;

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the item layout's layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_workplace_banner, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        bindBanner(holder, position);
    }

    public void bindBanner(BannerViewHolder holder, int position) {
        WorkplaceBanner item = banners.get(position);
        // With no cover, a pending load is cancelled, the image cleared and a plain background
        // shown, so a reused holder does not keep the previous banner's image.
        if (TextUtils.isEmpty(item.cover)) {
            Glide.with(holder.cover.getContext()).clear(holder.cover);
            holder.cover.setImageDrawable(null);
            holder.cover.setBackgroundColor(ContextCompat.getColor(holder.cover.getContext(), ColorRes.added_text));
        } else {
            Glide.with(holder.cover.getContext())
                    .load(ApiConfig.getFullUrl(item.cover))
                    .centerCrop()
                    .into(holder.cover);
        }
        // An empty or null title hides the text view, and the other branch shows it again on
        // reused holders.
        if (TextUtils.isEmpty(item.title)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(item.title);
        }
        // The listener is looked up when the tap happens, so a listener set after binding still
        // receives clicks.
        holder.itemView.setOnClickListener(v -> onBannerClicked(item, v));
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    private void onBannerClicked(WorkplaceBanner item, View view) {
        if (listener != null) listener.onClick(item);
    }

    public void setBanners(List<WorkplaceBanner> data) {
        banners.clear();
        // A null list leaves the adapter empty instead of throwing.
        if (data != null) banners.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the cover and title views once per inflated row so binding does not search the view
     * tree each time.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;

        BannerViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(IdRes.cover_iv);
            title = itemView.findViewById(IdRes.title_tv);
        }
    }
}
