/*
 * Shows the server's default avatars in a four-column grid and lets the user pick one. Loading and
 * saving both go through ChannelInfoLoader behind the loading popup. An empty list or a failed
 * load shows a toast and closes the screen. Once the server accepts a choice, the list marks it
 * selected and the user's own channel gets a fresh avatar cache key. The new avatar URL is then
 * sent on the event bus, and the activity finishes with RESULT_OK.
 */
package com.chat.uikit.user;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import adapter.DefaultAvatarAdapter;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.AccountManager;
import com.chat.base.config.ApiConfig;
import com.chat.uikit.user.entity.DefaultAvatar;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;

import databinding.ChooseDefaultAvatarBinding;

import eventbus.EventBus;

import java.util.List;
import java.util.UUID;

import app.network.ApiCallback;

import res.StringRes;

import user.ChannelInfoLoader;

import util.ListUtils;

public class ChooseDefaultAvatarActivity extends WKBaseActivity<ChooseDefaultAvatarBinding> {
    /**
     * Assigned only after a non-empty list loads; the click handler and setDefaultAvatar read it,
     * and neither can run before it exists.
     */
    private DefaultAvatarAdapter adapter;

    @Override
    protected ChooseDefaultAvatarBinding getViewBinding() {
        return ChooseDefaultAvatarBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        wkVBinding.recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        loadAvatars();
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(StringRes.choose_default_avatar);
    }

    private void loadAvatars() {
        loadingPopup.show();
        ChannelInfoLoader.getInstance().getDefaultAvatars(new ApiCallback<List<DefaultAvatar>>() {
            @Override
            public void onSuccess(List<DefaultAvatar> avatarList) {
                loadingPopup.dismiss();

                if (ListUtils.isNotEmpty(avatarList)) {
                    adapter = new DefaultAvatarAdapter(avatarList);
                    wkVBinding.recyclerView.setAdapter(adapter);
                    // Tapping the avatar that is already selected, or a null entry, does nothing,
                    // so no request is repeated.
                    adapter.setOnItemClickListener((a, view, position) -> {
                        DefaultAvatar avatar = adapter.getData().get(position);
                        if (avatar != null && !avatar.selected) {
                            setDefaultAvatar(avatar);
                        }
                    });
                    return;
                }
                // An empty or null list is handled the same way as a failed request.
                showToast(StringRes.load_default_avatars_failed);
                finish();
            }

            @Override
            public void onFail(int code, String msg) {
                loadingPopup.dismiss();
                showToast(StringRes.load_default_avatars_failed);
                finish();
            }
        });
    }

    private void setDefaultAvatar(DefaultAvatar avatar) {
        loadingPopup.show();
        ChannelInfoLoader.getInstance().setDefaultAvatar(avatar.id, (code, msg) -> {
            loadingPopup.dismiss();
            // Only code 200 counts as success; any other code keeps the screen open so the user
            // can choose again.
            if (code == 200) {
                for (DefaultAvatar item : adapter.getData()) {
                    // Selection is matched by id, so the chosen avatar is flagged and every other
                    // one is cleared.
                    item.selected = item.id == avatar.id;
                }
                adapter.notifyDataSetChanged();
                refreshAvatarCacheKey();
                showToast(StringRes.update_avatar_success);
                setResult(RESULT_OK);
                finish();
            } else {
                showToast(StringRes.update_avatar_failed);
            }
        });
    }

    private void refreshAvatarCacheKey() {
        WKChannel wkChannel = WKIM.getInstance().getChannelManager().getChannel(AccountManager.getInstance().getUid(), (byte) 1);
        // If the user's own channel (type 1) is not stored yet, a minimal one is created and saved
        // so the cache key has a record to update.
        if (wkChannel == null || TextUtils.isEmpty(wkChannel.channelID)) {
            wkChannel = new WKChannel();
            wkChannel.channelType = 1;
            wkChannel.channelID = AccountManager.getInstance().getUid();
            WKIM.getInstance().getChannelManager().saveOrUpdateChannel(wkChannel);
        }
        // A UUID with its hyphens removed gives a 32-character hex key.
        wkChannel.avatarCacheKey = UUID.randomUUID().toString().replace("-", "");
        WKIM.getInstance().getChannelManager().updateAvatarCacheKey(AccountManager.getInstance().getUid(), (byte) 1, wkChannel.avatarCacheKey);
        // Appending the new key as a query parameter makes the URL differ from any earlier one;
        // the event hands it to "updateRtcAvatarUrl" listeners.
        String avatarUrl = ApiConfig.getAvatarUrl(AccountManager.getInstance().getUid()) + "?key=" + wkChannel.avatarCacheKey;
        EventBus.getInstance().invoke("updateRtcAvatarUrl", avatarUrl);
    }
}
