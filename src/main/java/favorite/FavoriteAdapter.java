/*
 * Binds favourite entries to list rows: each row shows the sender's avatar, a name and a time,
 * plus whichever of text, image and file details the entry has, hiding the views for absent ones.
 * Taps on the delete view go to the one listener set with setListener, with the entry and its
 * current adapter position.
 */
package favorite;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.config.ApiConfig;
import com.chat.uikit.favorite.entity.Favorite;

import glide.okhttp.AvatarUrlModel;

import z4.IdRes;
import z4.LayoutRes;

/**
 * Items are untyped and cast to Favorite in convert, so any other item type throws
 * ClassCastException.
 */
public class FavoriteAdapter extends BaseQuickAdapter {

    public interface FavoriteClickListener {
        void onClick(Favorite favorite, int position);
    }

    private FavoriteClickListener listener;

    public FavoriteAdapter() {
        super(LayoutRes.item_favorite);
    }

    public void setListener(FavoriteClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindFavorite(helper, (Favorite) item);
    }

    protected void bindFavorite(BaseViewHolder helper, Favorite favorite) {
        ImageView ivAvatar = helper.getView(IdRes.avatar_iv);
        // The avatar URL comes from the sender uid, loaded with a circular crop.
        Glide.with(ivAvatar.getContext())
                .load(new AvatarUrlModel(ApiConfig.getAvatarUrl(favorite.sender_uid), ""))
                .circleCrop()
                .into(ivAvatar);

        // The name falls back to the uid when empty, and a null uid shows as an empty string.
        helper.setText(IdRes.name_tv, TextUtils.isEmpty(favorite.sender_name) ? emptyIfNull(favorite.sender_uid) : favorite.sender_name);
        helper.setText(IdRes.time_tv, emptyIfNull(favorite.created_at));

        TextView tvText = helper.getView(IdRes.content_tv);
        // Each optional view is set both visible and gone because rows are recycled; without the
        // gone branch a row could keep a previous entry's content.
        if (!TextUtils.isEmpty(favorite.content)) {
            tvText.setVisibility(View.VISIBLE);
            tvText.setText(favorite.content);
        } else {
            tvText.setVisibility(View.GONE);
        }

        ImageView ivImage = helper.getView(IdRes.image_iv);
        if (!TextUtils.isEmpty(favorite.image_url)) {
            ivImage.setVisibility(View.VISIBLE);
            Glide.with(ivImage.getContext())
                    .load(ApiConfig.getFullUrl(favorite.image_url))
                    .into(ivImage);
        } else {
            ivImage.setVisibility(View.GONE);
        }

        TextView tvFile = helper.getView(IdRes.file_tv);
        if (!TextUtils.isEmpty(favorite.file_name) || !TextUtils.isEmpty(favorite.file_url)) {
            tvFile.setVisibility(View.VISIBLE);
            // Shows the file name, or the URL when there is no name, with a size suffix only for
            // positive sizes, e.g. "report.pdf · 1.5 KB".
            String name = TextUtils.isEmpty(favorite.file_name) ? favorite.file_url : favorite.file_name;
            String size = favorite.file_size > 0 ? " · " + formatSize(favorite.file_size) : "";
            tvFile.setText(name + size);
        } else {
            tvFile.setVisibility(View.GONE);
        }

        TextView tvDelete = helper.getView(IdRes.delete_tv);
        // The position is read at tap time via getBindingAdapterPosition, so it reflects moves
        // since binding.
        tvDelete.setOnClickListener(v -> notifyItemClick(favorite, helper, v));
    }

    private void notifyItemClick(Favorite favorite, BaseViewHolder helper, View v) {
        // With no listener set, taps are ignored.
        if (listener != null) {
            listener.onClick(favorite, helper.getBindingAdapterPosition());
        }
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    private static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        // 1023 gives "1023 B", 1536 gives "1.5 KB", 1048576 gives "1.0 MB"; String.format uses the
        // default locale, so the decimal mark may be a comma.
        if (bytes < 1024 * 1024) return String.format("%.1f KB", bytes / 1024f);
        return String.format("%.1f MB", bytes / 1024f / 1024f);
    }
}
