/*
 * Drives the me tab. initView wires each menu row to its screen and the avatar tap to a one-image
 * picker, while onResume refills name, short number and avatar from the account every time the tab
 * shows. The avatar is drawn from the user's own IM channel (type 1, same uid). After a successful
 * upload, a fresh random cache key is stored on that channel, so the avatar view loads the new
 * picture instead of a cached one.
 */
package com.chat.uikit.me;

import android.content.Intent;
import android.widget.Toast;

import com.chat.base.base.WKBaseFragment;
import com.chat.base.config.AccountManager;
import com.chat.base.config.ApiConfig;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.glide.ChooseMimeType;
import com.chat.uikit.setting.MsgNoticesSettingActivity;
import com.chat.uikit.user.ChooseDefaultAvatarActivity;
import com.chat.uikit.chat.ChatExtras;
import com.chat.uikit.setting.LockActivity;
import com.chat.uikit.wallet.WalletActivity;
import com.test.demo2.R;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;

import java.util.List;
import java.util.UUID;

import androidx.appcompat.app.AppCompatActivity;

import app.upload.model.UploadRepository;
import databinding.FragmentMeBinding;
import eventbus.EventBus;
import picker.ImagePicker;
import picker.MediaItem;
import r3.ChatBackgroundRequest;

/** The home's "me" tab: the signed-in user; a tap on the avatar picks, crops and uploads a new one. */
public class MeFragment extends WKBaseFragment<FragmentMeBinding> {

    @Override
    protected FragmentMeBinding getViewBinding() {
        return FragmentMeBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        wkVBinding.walletTv.setOnClickListener(v -> startActivity(new Intent(getActivity(), WalletActivity.class)));
        wkVBinding.appLockTv.setOnClickListener(v -> LockActivity.toggle(requireActivity()));
        wkVBinding.screenshotTv.setOnClickListener(v -> ChatExtras.askScreenshotNotice(requireActivity()));
        // The chat background layout is handed to whatever handles "set_chat_bg_view" on the event
        // bus; the cast requires the host to be an AppCompatActivity.
        EventBus.getInstance().invoke("set_chat_bg_view", new ChatBackgroundRequest((AppCompatActivity) requireActivity(), wkVBinding.chatBgLayout, ""));
        wkVBinding.avatarView.setSize(64f);
        // Asks for at most one image, so onResult takes list.get(0); cancelling does nothing.
        wkVBinding.avatarView.setOnClickListener(v -> ImagePicker.getInstance().pickImages(requireActivity(), 1, false,
                ChooseMimeType.img, true, false, new ImagePicker.PickCallback() {
                    @Override
                    public void onResult(List<MediaItem> list) {
                        uploadAvatar(list.get(0).path);
                    }

                    @Override
                    public void onCancel() {
                    }
                }));
        wkVBinding.msgNoticeTv.setOnClickListener(v -> startActivity(new Intent(getActivity(), MsgNoticesSettingActivity.class)));
        wkVBinding.defaultAvatarTv.setOnClickListener(v -> startActivity(new Intent(getActivity(), ChooseDefaultAvatarActivity.class)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account is read again on every resume, so changes made on other screens show when
        // the user comes back to the tab.
        UserInfoEntity user = AccountManager.getInstance().getUserInfo();
        wkVBinding.nameTv.setText(user.name);
        wkVBinding.shortNoTv.setText(getString(R.string.short_no_format, user.short_no));
        showAvatar();
    }

    /**
     * The user's own channel is the personal one (type 1) keyed by their uid. When the IM database
     * has none, a new unsaved channel with that id is returned, so callers never get null.
     */
    private WKChannel myChannel() {
        String uid = AccountManager.getInstance().getUid();
        WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(uid, (byte) 1);
        return channel != null ? channel : new WKChannel(uid, (byte) 1);
    }

    private void showAvatar() {
        WKChannel channel = myChannel();
        wkVBinding.avatarView.showAvatar(channel.channelID, channel.channelType, channel.avatarCacheKey);
    }

    /** Uploads the cropped image as the user's avatar; a new cache key shows it afresh. */
    private void uploadAvatar(String path) {
        String uid = AccountManager.getInstance().getUid();
        UploadRepository.getInstance().upload(ApiConfig.getAvatarUrl(uid), path, new UploadRepository.UploadCallback() {
            @Override
            public void onSuccess(String serverPath) {
                // The channel is fetched again rather than reused. The new key is a UUID with its
                // four dashes removed (32 hex characters), and it is saved to the IM database
                // before the isAdded check, so the key changes even if the tab is already gone.
                WKChannel channel = myChannel();
                channel.avatarCacheKey = UUID.randomUUID().toString().replace("-", "");
                WKIM.getInstance().getChannelManager().saveOrUpdateChannel(channel);
                // The upload callback can arrive after the fragment is detached, when
                // requireContext would throw; the view update and the toast are skipped then.
                if (!isAdded()) return;
                showAvatar();
                Toast.makeText(requireContext(), R.string.avatar_updated, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                if (isAdded()) Toast.makeText(requireContext(), R.string.avatar_upload_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
