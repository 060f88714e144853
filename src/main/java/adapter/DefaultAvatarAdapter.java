/*
 * Binds each default avatar's image, which Glide loads from ApiConfig.getFullUrl of its url, and
 * shows the check view from the item's selected flag.
 */
package adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.config.ApiConfig;
import com.chat.uikit.user.entity.DefaultAvatar;
import com.test.demo2.R;

import java.util.List;

/** The default avatars in a grid; the selected one carries a check mark. */
public class DefaultAvatarAdapter extends BaseQuickAdapter<DefaultAvatar, BaseViewHolder> {

    public DefaultAvatarAdapter(List<DefaultAvatar> list) {
        super(R.layout.item_default_avatar, list);
    }

    @Override
    protected void convert(BaseViewHolder holder, DefaultAvatar avatar) {
        ImageView image = holder.getView(R.id.avatarIv);
        Glide.with(image.getContext()).load(ApiConfig.getFullUrl(avatar.url)).into(image);
        // Selection is read on every bind, so after selected changes the item must be rebound
        // before the mark updates.
        holder.setVisible(R.id.selectedTv, avatar.selected);
    }
}
