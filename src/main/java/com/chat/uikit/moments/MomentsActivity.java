/*
 * Lists the moments feed in a RecyclerView, loading it on every resume and on pull to refresh;
 * setList replaces all rows. Each row action (like, unlike, comment, delete) calls MomentModel
 * and, through reload, fetches the whole feed again on success or toasts the server's message on
 * failure. Edit and publish open MomentPublishActivity, and the next resume picks up the result.
 * Only moments whose uid matches the signed-in account show edit and delete.
 */
package com.chat.uikit.moments;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.AccountManager;
import com.chat.uikit.moments.entity.Moment;
import com.chat.uikit.moments.entity.MomentComment;
import com.chat.uikit.moments.entity.MomentMedia;
import com.test.demo2.R;

import java.util.ArrayList;
import java.util.List;

import adapter.MomentImageAdapter;
import app.moments.model.MomentModel;
import app.network.ApiCallback;
import app.util.MediaFiles;
import app.util.MomentVideoOpener;
import app.util.TimeFormatter;
import databinding.ActivityMomentsBinding;
import dialog.DialogConfig;
import ui.DialogManager;

/**
 * The moments feed: what the signed-in user may see, newest first, with text, images and video,
 * likes and comments. The user publishes (the title's right text), likes, comments, and edits or
 * deletes their own moments.
 */
public class MomentsActivity extends WKBaseActivity<ActivityMomentsBinding> {
    private final FeedAdapter adapter = new FeedAdapter();

    @Override
    protected ActivityMomentsBinding getViewBinding() {
        return ActivityMomentsBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.moments);
    }

    @Override
    protected String getRightTvText(TextView rightTv) {
        return getString(R.string.moment_publish);
    }

    @Override
    protected void rightLayoutClick() {
        startActivity(new Intent(this, MomentPublishActivity.class));
    }

    @Override
    protected void initView() {
        wkVBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        wkVBinding.recyclerView.setAdapter(adapter);
        // Only pull to refresh is used; loadFeed takes no page, so the feed arrives as a single
        // list.
        wkVBinding.refreshLayout.setEnableLoadMore(false);
        wkVBinding.refreshLayout.setOnRefreshListener(layout -> loadFeed());
    }

    /** Loads the feed each time the screen shows, so a published or edited moment appears. */
    @Override
    protected void onResume() {
        super.onResume();
        loadFeed();
    }

    private void loadFeed() {
        MomentModel.getInstance().loadFeed(new ApiCallback<List<Moment>>() {
            @Override
            public void onSuccess(List<Moment> result) {
                // The refresh indicator is closed on both success and failure so it never keeps
                // spinning.
                wkVBinding.refreshLayout.finishRefresh();
                adapter.setList(result);
                // The empty view is decided from the adapter after setList, so an empty list from
                // the server shows it.
                wkVBinding.emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(int code, String msg) {
                wkVBinding.refreshLayout.finishRefresh();
                showToast(msg);
            }
        });
    }

    /** The result of a change: the feed loads again, or the server's message shows. */
    private ApiCallback<Object> reload() {
        // Returns a fresh callback for each action. It is typed Object because the reply body is
        // never read; only success or failure matters.
        return new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                loadFeed();
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
            }
        };
    }

    /**
     * A null uid never counts as own, and equals on the moment's uid also gives false when the
     * current uid is null.
     */
    private static boolean own(String uid) {
        return uid != null && uid.equals(AccountManager.getInstance().getUid());
    }

    /**
     * Shows a dialog with a cancel and a delete button and the given message id. The action runs
     * only when the dialog reports choice 1; any other choice drops it.
     */
    private void confirmDelete(int message, Runnable action) {
        DialogManager.getInstance().showDialog(this, null, getString(message), true,
                getString(R.string.moment_cancel), getString(R.string.moment_delete), 0, DialogConfig.DEFAULT,
                which -> {
                    if (which == 1) action.run();
                });
    }

    private class FeedAdapter extends BaseQuickAdapter<Moment, BaseViewHolder> {
        FeedAdapter() {
            super(R.layout.item_moment);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, Moment m) {
            MomentModel model = MomentModel.getInstance();
            holder.setText(R.id.nameTv, m.name);
            holder.setText(R.id.contentTv, m.content);
            holder.setGone(R.id.contentTv, TextUtils.isEmpty(m.content));
            holder.setText(R.id.timeTv, TimeFormatter.toRelativeTime(m.created_at));

            // Media is split by kind: every non-video item goes to the image grid, and if several
            // videos exist, only the last one is kept.
            List<String> images = new ArrayList<>();
            MomentMedia video = null;
            if (m.media != null) {
                for (MomentMedia media : m.media) {
                    if ("video".equals(media.kind)) video = media;
                    else images.add(media.path);
                }
            }
            RecyclerView imageRv = holder.getView(R.id.imageRv);
            // Recycled rows keep their nested grid, so the three-column layout manager and image
            // adapter are set once per view, and later binds only replace the list.
            if (imageRv.getAdapter() == null) {
                imageRv.setLayoutManager(new GridLayoutManager(MomentsActivity.this, 3));
                imageRv.setAdapter(new MomentImageAdapter());
            }
            ((MomentImageAdapter) imageRv.getAdapter()).setList(images);
            holder.setGone(R.id.imageRv, images.isEmpty());
            holder.setGone(R.id.videoLayout, video == null);
            if (video != null) {
                holder.setText(R.id.videoTv, getString(R.string.moment_video_format, video.duration));
                ImageView thumb = holder.getView(R.id.videoThumbIv);
                // Without a thumbnail the Glide request is cleared, so a recycled row does not
                // keep another moment's picture.
                if (TextUtils.isEmpty(video.thumb_path)) Glide.with(thumb).clear(thumb);
                else Glide.with(thumb).load(MediaFiles.resolveImageSource(video.thumb_path)).into(thumb);
                holder.getView(R.id.videoLayout).setOnClickListener(v -> MomentVideoOpener.openMomentVideo(MomentsActivity.this, m));
            }

            // Edit and delete listeners are set on every row, but their views are hidden for other
            // users' moments.
            boolean own = own(m.uid);
            holder.setGone(R.id.editTv, !own);
            holder.setGone(R.id.deleteTv, !own);
            holder.getView(R.id.editTv).setOnClickListener(v -> startActivity(
                    new Intent(MomentsActivity.this, MomentPublishActivity.class).putExtra("edit_moment_id", m.id)));
            holder.getView(R.id.deleteTv).setOnClickListener(v ->
                    confirmDelete(R.string.moment_delete_confirm, () -> model.deleteMoment(m.id, reload())));
            // The label and the like/unlike choice come from m.liked as bound. The moment object
            // is not changed here, so both update only when reload brings back the new feed.
            holder.setText(R.id.likeTv, m.liked ? R.string.moment_unlike : R.string.moment_like);
            holder.getView(R.id.likeTv).setOnClickListener(v -> {
                if (m.liked) model.cancelLike(m.id, reload());
                else model.likeMoment(m.id, reload());
            });
            // Opens a text input of at most 200 characters and posts the entered text as a comment
            // on this moment, reloading the feed on success.
            holder.getView(R.id.commentTv).setOnClickListener(v -> DialogManager.getInstance().showInputDialog(
                    MomentsActivity.this, getString(R.string.moment_comment), null, "", "", 200,
                    text -> model.postComment(m.id, text, null, null, reload())));

            boolean liked = m.like_names != null && !m.like_names.isEmpty();
            holder.setGone(R.id.likesTv, !liked);
            if (liked) holder.setText(R.id.likesTv, getString(R.string.moment_likes_format, TextUtils.join(", ", m.like_names)));
            LinearLayout comments = holder.getView(R.id.commentsLayout);
            // Keeps child 0 of commentsLayout and removes every comment view added on an earlier
            // bind, so recycled rows do not pile up comments. For example, 4 children gives
            // removeViews(1, 3); with a single child nothing is removed.
            comments.removeViews(1, comments.getChildCount() - 1);
            if (m.comments != null) {
                for (MomentComment c : m.comments) {
                    TextView tv = new TextView(MomentsActivity.this);
                    tv.setText(getString(R.string.moment_comment_format, c.name, c.content));
                    tv.setTextColor(ContextCompat.getColor(MomentsActivity.this, R.color.text_primary));
                    comments.addView(tv);
                }
            }
            // The block hides only when there are no likes and no comment views were added (just
            // child 0 is left), so a moment with likes but no comments still shows it.
            holder.setGone(R.id.commentsLayout, !liked && comments.getChildCount() == 1);
        }
    }
}
