/*
 * Binds each live room's title, host and viewer count through formatted strings and its cover
 * through Glide, and forwards item taps to the listener given to the constructor.
 */
package adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.config.ApiConfig;
import com.test.demo2.R;

import entity.LiveRoom;

/** The rooms of the live list: cover, title, host and viewers; a tap hands the room on. */
public class LiveRoomListAdapter extends BaseQuickAdapter<LiveRoom, BaseViewHolder> {

    public interface OnRoomClickListener {
        void onRoomClick(LiveRoom room);
    }

    public LiveRoomListAdapter(OnRoomClickListener listener) {
        super(R.layout.item_live_room);
        // The tap's position is turned back into its room with getItem, so the listener gets the
        // bound LiveRoom rather than an index.
        setOnItemClickListener((adapter, view, position) -> listener.onRoomClick(getItem(position)));
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, LiveRoom room) {
        holder.setText(R.id.liveTitleTv, room.title);
        holder.setText(R.id.liveHostTv, getContext().getString(R.string.live_host_format, room.hostName));
        holder.setText(R.id.liveViewersTv, getContext().getString(R.string.live_viewers_format, room.onlineCount));
        ImageView cover = holder.getView(R.id.liveCoverIv);
        // The same placeholder is used while the cover loads and when the load fails.
        Glide.with(cover).load(ApiConfig.getFullUrl(room.cover))
                .placeholder(R.drawable.live_cover_placeholder)
                .error(R.drawable.live_cover_placeholder)
                .into(cover);
    }
}
