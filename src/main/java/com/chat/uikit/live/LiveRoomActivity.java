/*
 * Plays a live room's stream and runs its chat, likes, reward banners and watch-time rewards.
 * Start-up is ordered: initView reads the room id, loadRoomInfo fetches the room and starts
 * playback, and only a successful joinRoom starts the two main-thread polls. Messages are fetched
 * after a cursor, lastMessageId; reward messages go to a one-at-a-time scrolling banner queue
 * instead of the list. onDestroy stops both polls, sends leave only when the join succeeded, and
 * releases the player.
 */
package com.chat.uikit.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.LinearLayoutManager;

import adapter.ChatMessageAdapter;
import entity.ChatMessage;
import entity.LiveRoom;
import app.network.ApiCallback;
import app.live.LiveRoomRepository;

import ui.ToastHelper;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.wallet.WalletActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

import databinding.LiveRoomBinding;

/**
 * 直播间：ExoPlayer 拉流 + 弹幕轮询 + 点赞 + 时长奖励轮询。
 */
public class LiveRoomActivity extends WKBaseActivity<LiveRoomBinding> {

    /**
     * Each entry becomes one tappable view in the emoji panel, in this order, and a tap appends it
     * to the input.
     */
    private static final String[] EMOJIS = new String[]{"😀", "😂", "👍", "❤", "🔥", "👏", "🎉", "😍"};

    private ExoPlayer player;
    private long roomId;
    private ChatMessageAdapter messageAdapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /**
     * Cursor for loadMessages: the largest message id seen so far, starting at 0 before any fetch.
     */
    private long lastMessageId;
    private String streamUrl;
    /**
     * Reward texts wait here while bannerAnimating is true, and showNextBanner takes them one at a
     * time in arrival order.
     */
    private final Queue<String> bannerQueue = new ArrayDeque<>();
    private boolean bannerAnimating;
    /**
     * Set only by a successful join. onDestroy sends leaveRoom only when it is true.
     */
    private boolean joined;
    private LiveRoom roomInfo;
    /**
     * Key of the last reward dialog shown, so a grant repeated by later heartbeats opens no second
     * dialog.
     */
    private String lastRewardKey;

    /**
     * Reschedules itself 3 s after each run whether or not the previous fetch has answered, so
     * fetches can overlap. loadMessages skips ids already shown.
     */
    private final Runnable messagePollTask = new Runnable() {
        @Override
        public void run() {
            loadMessages();
            mainHandler.postDelayed(this, 3000L);
        }
    };

    /**
     * Sends a watch heartbeat every 30 s. The reply may carry updated reward progress and a
     * granted reward, handled independently of each other.
     */
    private final Runnable rewardPollTask = new Runnable() {
        @Override
        public void run() {
            LiveRoomRepository.getSharedInstance().reportWatchHeartbeat(roomId, new ApiCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    if (data == null) {
                        return;
                    }
                    // Progress is applied only once roomInfo exists, since updateProgressText
                    // reads it from there.
                    LiveRoom.RewardProgress progress = LiveRoomRepository.parseRewardProgress(data.getJSONObject("reward_progress"));
                    if (progress != null && roomInfo != null) {
                        roomInfo.setRewardProgress(progress);
                        updateProgressText();
                    }
                    LiveRoom.RewardGrant grant = LiveRoomRepository.parseRewardGrant(data.getJSONObject("granted"));
                    if (grant != null) {
                        showRewardDialog(grant);
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    // 轮询失败不打扰用户
                }
            });
            // Rescheduled as soon as the request is issued, not when it answers, so the 30 s
            // period holds even when replies fail.
            mainHandler.postDelayed(this, 30000L);
        }
    };

    @Override
    protected LiveRoomBinding getViewBinding() {
        return LiveRoomBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // A missing extra yields 0, which the check below rejects by closing the screen before any
        // view is set up.
        roomId = getIntent().getLongExtra("live_room_id", 0);
        if (roomId <= 0) {
            finish();
            return;
        }
        messageAdapter = new ChatMessageAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the list pinned to the bottom, where new messages are
        // appended.
        layoutManager.setStackFromEnd(true);
        wkVBinding.messageList.setLayoutManager(layoutManager);
        wkVBinding.messageList.setAdapter(messageAdapter);

        wkVBinding.closeButton.setOnClickListener(this::onCloseClick);
        wkVBinding.sendButton.setOnClickListener(this::onSendClick);
        wkVBinding.likeButton.setOnClickListener(this::onLikeClick);
        wkVBinding.emojiButton.setOnClickListener(this::onEmojiToggleClick);

        for (String emoji : EMOJIS) {
            TextView emojiView = new TextView(this);
            emojiView.setText(emoji);
            emojiView.setTextSize(24f);
            emojiView.setPadding(16, 8, 16, 8);
            emojiView.setOnClickListener(view -> onEmojiClick(emoji, view));
            wkVBinding.emojiContainer.addView(emojiView);
        }
        loadRoomInfo();
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void onSendClick(View v) {
        sendMessage();
    }

    private void onLikeClick(View v) {
        sendLike();
    }

    private void onEmojiToggleClick(View v) {
        wkVBinding.emojiPanel.setVisibility(wkVBinding.emojiPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void onEmojiClick(String emoji, View view) {
        wkVBinding.inputView.append(emoji);
    }

    private void loadRoomInfo() {
        // A failed fetch or a null room closes the screen. The stream is played only when hlsUrl
        // is non-empty.
        LiveRoomRepository.getSharedInstance().fetchRoom(roomId, new ApiCallback<LiveRoom>() {
            @Override
            public void onSuccess(LiveRoom room) {
                // A reply after onDestroy builds no player and joins nothing.
                if (isDestroyed()) {
                    return;
                }
                if (room == null) {
                    finish();
                    return;
                }
                // The header is filled before playback starts. A room without a stream URL is
                // still joined, so chat works without video.
                applyRoomInfo(room);
                streamUrl = room.hlsUrl;
                if (!TextUtils.isEmpty(streamUrl)) {
                    playStream(streamUrl);
                } else {
                    Toast.makeText(LiveRoomActivity.this, "主播尚未开播", Toast.LENGTH_SHORT).show();
                }
                joinRoom();
            }

            @Override
            public void onFail(int code, String message) {
                ToastHelper.getInstance().show(message);
                finish();
            }
        });
    }

    /**
     * Called from both the room fetch and the join reply, so each call replaces roomInfo and
     * redraws the header and reward line.
     */
    private void applyRoomInfo(LiveRoom room) {
        if (room == null) {
            return;
        }
        roomInfo = room;
        // A host without a name leaves the avatar letter blank.
        String anchorName = room.hostName == null ? "" : room.hostName;
        wkVBinding.avatarView.setText(anchorName.isEmpty() ? "" : anchorName.substring(0, 1));
        wkVBinding.anchorNameView.setText(anchorName);
        wkVBinding.titleView.setText(room.title);
        wkVBinding.onlineCountView.setText(room.onlineCount + " 人在线");
        if (!TextUtils.isEmpty(room.announcement)) {
            wkVBinding.noticeView.setVisibility(View.VISIBLE);
            wkVBinding.noticeView.setText("公告：" + room.announcement);
        } else {
            wkVBinding.noticeView.setVisibility(View.GONE);
        }
        updateProgressText();
    }

    private void updateProgressText() {
        // The line is hidden when no room is loaded, no next reward exists or rewards are switched
        // off.
        if (roomInfo == null || !roomInfo.hasNextReward() || !roomInfo.rewardProgress.enabled) {
            wkVBinding.rewardProgressView.setVisibility(View.GONE);
            return;
        }
        // Watched time rounds down and remaining time rounds up. For example, 125 s watched shows
        // 2 minutes, and 61 s left shows (61+59)/60 = 2 minutes, so the remaining count never
        // reads 0 while any second is left.
        long watchedMin = roomInfo.rewardProgress.watchedSeconds / 60;
        long remainMin = (roomInfo.rewardProgress.nextRewardInSeconds + 59) / 60;
        wkVBinding.rewardProgressView.setText("已看 " + watchedMin + " 分钟 · 再看 " + remainMin + " 分钟得 ¥" + formatMoney(roomInfo.rewardProgress.rewardCents));
        wkVBinding.rewardProgressView.setVisibility(View.VISIBLE);
    }

    private void joinRoom() {
        // Polls start only from this success path, so a room that fails to join never polls and
        // closes instead.
        LiveRoomRepository.getSharedInstance().joinRoom(roomId, new ApiCallback<LiveRoom>() {
            @Override
            public void onSuccess(LiveRoom room) {
                // A join that lands after onDestroy starts no polls; it only sends the leave that
                // onDestroy skipped.
                if (isDestroyed()) {
                    LiveRoomRepository.getSharedInstance().leaveRoom(roomId);
                    return;
                }
                joined = true;
                // The join reply can refresh the header, for example with a newer online count.
                if (room != null) {
                    applyRoomInfo(room);
                }
                // 本地欢迎气泡
                ChatMessage welcome = new ChatMessage();
                welcome.isSystem = true;
                welcome.content = "欢迎来到直播间，请文明发言";
                messageAdapter.addMessage(welcome);
                // Message polling starts at once, while the first heartbeat waits a full 30 s.
                mainHandler.post(messagePollTask);
                mainHandler.postDelayed(rewardPollTask, 30000L);
            }

            @Override
            public void onFail(int code, String message) {
                ToastHelper.getInstance().show(message);
                finish();
            }
        });
    }

    private void playStream(String url) {
        // Any earlier player is released first, so only one player is ever bound to playerView.
        releasePlayer();
        player = new ExoPlayer.Builder(this).build();
        wkVBinding.playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(url));
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                Toast.makeText(LiveRoomActivity.this, "播放失败，请检查网络后重进", Toast.LENGTH_SHORT).show();
            }
        });
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Called by the poll and after each successful send. Both use the same cursor, so their
     * replies can overlap.
     */
    private void loadMessages() {
        LiveRoomRepository.getSharedInstance().fetchMessages(roomId, lastMessageId, new ApiCallback<List<ChatMessage>>() {
            @Override
            public void onSuccess(List<ChatMessage> data) {
                if (data == null || data.isEmpty()) {
                    return;
                }
                // The cursor moves to the largest id in the batch, whatever the order. The next
                // fetch asks for messages after it. A reply that overlaps an earlier one (a poll
                // and the fetch after a send, both in flight) adds only what is not shown yet.
                long shown = lastMessageId;
                // Example: with cursor 10 and batch ids 12, 9, 11, the cursor becomes 12, id 9 is
                // dropped, and ids 11 and 12 pass on.
                for (ChatMessage m : data) {
                    if (m.id > lastMessageId) {
                        lastMessageId = m.id;
                    }
                }
                // Normal messages are collected and added as one batch. Reward messages go only to
                // the banner, never to the list.
                List<ChatMessage> normalMessages = new ArrayList<>();
                for (ChatMessage m : data) {
                    if (m.id <= shown) {
                        continue;
                    }
                    if (m.isReward) {
                        enqueueBanner(m.content);
                    } else {
                        normalMessages.add(m);
                    }
                }
                if (!normalMessages.isEmpty()) {
                    messageAdapter.addMessages(normalMessages);
                    // Scrolls to the last item so the newest message stays in view.
                    wkVBinding.messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                }
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    private void sendMessage() {
        String content = wkVBinding.inputView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // The input is cleared as soon as the send is issued. On success, loadMessages fetches the
        // new message rather than adding it locally.
        wkVBinding.inputView.setText("");
        LiveRoomRepository.getSharedInstance().sendMessage(roomId, content, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                loadMessages();
            }

            @Override
            public void onFail(int code, String message) {
                ToastHelper.getInstance().show(message);
            }
        });
    }

    private void sendLike() {
        // The heart animates at once, before and regardless of the server's answer.
        floatHeart();
        LiveRoomRepository.getSharedInstance().likeRoom(roomId, new ApiCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    private void enqueueBanner(String content) {
        // Empty reward texts are dropped, so no blank banner is queued.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        bannerQueue.offer(content);
        showNextBanner();
    }

    // 横幅逐条从右向左滚过，播完再取下一条
    private void showNextBanner() {
        // Only one banner runs at a time. A banner queued meanwhile is started from the running
        // one's onAnimationEnd.
        if (bannerAnimating) {
            return;
        }
        final String content = bannerQueue.poll();
        if (content == null) {
            return;
        }
        final TextView banner = new TextView(this);
        banner.setText(content);
        banner.setSingleLine(true);
        banner.setTextColor(0xFFFDE68A);
        banner.setTextSize(14f);
        banner.setPadding(24, 10, 24, 10);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(36f);
        banner.setBackground(bg);
        wkVBinding.bannerContainer.addView(banner);
        bannerAnimating = true;
        // Posting to the banner runs after layout, so both widths are normally measured. A
        // container width of 1080 and a banner width of 600 are used when they are still 0.
        banner.post(new Runnable() {
            @Override
            public void run() {
                int screen = wkVBinding.bannerContainer.getWidth();
                if (screen == 0) {
                    screen = 1080;
                }
                int w = banner.getWidth() == 0 ? 600 : banner.getWidth();
                // The banner starts just past the right edge, at the container width, and ends
                // fully off the left edge, at minus the banner width. For example, it moves from
                // 1080 to -600 over 8 s at constant speed.
                ObjectAnimator anim = ObjectAnimator.ofFloat(banner, "translationX", screen, -w);
                anim.setDuration(8000L);
                anim.setInterpolator(new LinearInterpolator());
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        wkVBinding.bannerContainer.removeView(banner);
                        // Clearing the flag before showNextBanner lets the next queued text start,
                        // and an empty queue ends the chain.
                        bannerAnimating = false;
                        showNextBanner();
                    }
                });
                anim.start();
            }
        });
    }

    private void showRewardDialog(LiveRoom.RewardGrant grant) {
        if (grant == null) {
            return;
        }
        // 同一奖励只提示一次
        String key = grant.watchedMinutes + "_" + grant.rewardCents;
        if (key.equals(lastRewardKey)) {
            return;
        }
        lastRewardKey = key;
        // A dialog needs a live window, so none is built while the screen is finishing or
        // destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("恭喜")
                .setMessage("恭喜你达到 " + grant.watchedMinutes + " 分钟，奖励 ¥" + formatMoney(grant.rewardCents) + " 已到账")
                .setPositiveButton("查看钱包", this::openWallet)
                .setNegativeButton("知道了", null)
                .show();
    }

    private void openWallet(DialogInterface dialog, int which) {
        startActivity(new Intent(this, WalletActivity.class));
    }

    // 分转元，省略末尾的 0
    public static String formatMoney(long cents) {
        boolean negative = cents < 0;
        long abs = Math.abs(cents);
        long yuan = abs / 100;
        long fen = abs % 100;
        String value;
        if (fen == 0) {
            value = String.valueOf(yuan);
        } else if (fen % 10 == 0) {
            value = yuan + "." + (fen / 10);
        } else {
            value = yuan + "." + (fen < 10 ? "0" + fen : String.valueOf(fen));
        }
        return negative ? "-" + value : value;
    }

    private void floatHeart() {
        TextView heart = new TextView(this);
        heart.setText("❤");
        heart.setTextSize(26f);
        heart.setTextColor(0xFFF87171);
        int screenW = wkVBinding.heartLayer.getWidth();
        int screenH = wkVBinding.heartLayer.getHeight();
        if (screenW == 0) {
            screenW = 1080;
        }
        if (screenH == 0) {
            screenH = 1920;
        }
        // The start point is near the bottom-right of the heart layer, with 0 to 79 px of random
        // horizontal offset. A 1080 x 1920 layer size is used when the layer has not been
        // measured.
        float startX = screenW - 180 + random.nextInt(80);
        float startY = screenH - 260;
        heart.setX(startX);
        heart.setY(startY);
        wkVBinding.heartLayer.addView(heart);

        // All four animations run 1200 ms together, and only moveUp's end removes the view, which
        // holds because they share one duration. The rise is between 320 and 439 px.
        ObjectAnimator moveUp = ObjectAnimator.ofFloat(heart, "translationY", 0f, -320f - random.nextInt(120));
        moveUp.setDuration(1200L);
        ObjectAnimator fade = ObjectAnimator.ofFloat(heart, "alpha", 1f, 0f);
        fade.setDuration(1200L);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(heart, "scaleX", 0.6f, 1.3f);
        scaleX.setDuration(1200L);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(heart, "scaleY", 0.6f, 1.3f);
        scaleY.setDuration(1200L);

        moveUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                wkVBinding.heartLayer.removeView(heart);
            }
        });
        moveUp.start();
        fade.start();
        scaleX.start();
        scaleY.start();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing only stops playback. The player stays prepared, so onResume can continue the
        // same stream.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Polls are removed first so no run fires after teardown. A join that answers after this
        // point sends its own leave.
        mainHandler.removeCallbacks(messagePollTask);
        mainHandler.removeCallbacks(rewardPollTask);
        bannerQueue.clear();
        if (joined) {
            LiveRoomRepository.getSharedInstance().leaveRoom(roomId);
        }
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Entry point for callers outside this class, using the same extra key that initView reads.
     */
    public static void start(Context context, long roomId) {
        Intent intent = new Intent(context, LiveRoomActivity.class);
        intent.putExtra("live_room_id", roomId);
        context.startActivity(intent);
    }
}
