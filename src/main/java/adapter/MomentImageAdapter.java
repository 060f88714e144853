package adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.test.demo2.R;

import app.util.MediaFiles;

/**
 * A grid of moment images by path (a local file or a server path); the item
 * "__MOMENT_ADD_CELL__" is drawn as an add tile that calls the add listener.
 */
public class MomentImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private Runnable onAddClickListener;

    public MomentImageAdapter() {
        super(R.layout.item_moment_image);
    }

    public void setOnAddClickListener(Runnable listener) {
        onAddClickListener = listener;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, String path) {
        boolean add = "__MOMENT_ADD_CELL__".equals(path);
        holder.setGone(R.id.addTv, !add);
        holder.setGone(R.id.imageIv, add);
        holder.getView(R.id.addTv).setOnClickListener(v -> {
            if (onAddClickListener != null) onAddClickListener.run();
        });
        if (!add) {
            ImageView image = holder.getView(R.id.imageIv);
            Glide.with(image).load(MediaFiles.resolveImageSource(path)).into(image);
        }
    }
}
