/*
 * Shows and edits the notification settings, which come from three places: the signed-in user's
 * setting object (new message notices and message text), a local preference (keep-alive) and the
 * mute flag on each conversation's channel. The two server-backed switches go through save. It
 * sends a PUT and writes the value into the cached user only after the server accepts it. On
 * refusal it turns the switch back, while the reverting flag stops that change from being saved
 * again. Mute rows and the keep-alive switch save on the device at once, with no server call.
 */
package com.chat.uikit.setting;

import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.base.WKBaseModel;
import com.chat.base.config.AccountManager;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.entity.UserInfoSetting;
import com.chat.push.service.KeepAliveForegroundService;
import com.chat.uikit.conversation.ConversationAdapter;
import com.test.demo2.R;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKConversation;

import app.keepalive.KeepAliveGuide;
import app.network.ApiCallback;
import databinding.ActMsgNoticesSettingBinding;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.PUT;

/**
 * The notification settings: the switches the push dispatcher reads (new message notices,
 * message text in notices: the user's settings on the server; mute per chat: the IM channel),
 * and the background keep-alive with its guide (battery whitelist, auto-start).
 */
public class MsgNoticesSettingActivity extends WKBaseActivity<ActMsgNoticesSettingBinding> {
    /** The keep-alive switch; the application starts the service after login while it is on. */
    public static final String KEY_KEEP_ALIVE = "keep_alive_enabled";

    /**
     * Retrofit endpoint: one PUT whose JSON body holds only the changed setting key and its 0 or 1
     * value.
     */
    interface Api {
        @PUT("user/setting")
        Observable<JSONObject> update(@Body JSONObject body);
    }

    /**
     * Runs the PUT from save and hands its outcome to the ApiCallback built there.
     */
    private final WKBaseModel model = new WKBaseModel();
    /**
     * True only while onFail turns a switch back, so the listener that setChecked fires returns at
     * once in save instead of sending the reverted value to the server.
     */
    private boolean reverting;

    @Override
    protected ActMsgNoticesSettingBinding getViewBinding() {
        return ActMsgNoticesSettingBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.msg_notices_setting);
    }

    @Override
    protected void initView() {
        // setting() attaches an empty setting object to the cached user when it has none, so the
        // reads below never meet null; each switch is on only for the value 1.
        UserInfoSetting setting = setting(AccountManager.getInstance().getUserInfo());
        wkVBinding.newMsgNoticeSw.setChecked(setting.new_msg_notice == 1);
        wkVBinding.msgShowDetailSw.setChecked(setting.msg_show_detail == 1);
        wkVBinding.keepAliveSw.setChecked(WKSharedPreferencesUtil.getInstance().getBoolean(KEY_KEEP_ALIVE));
        wkVBinding.keepAliveGuideLayout.addView(KeepAliveGuide.createGuideView(this));
        // One mute row per conversation the IM conversation manager holds; setChecked runs before
        // the row's listener is attached, so filling a row saves nothing.
        for (WKConversation conversation : WKIM.getInstance().getConversationManager().getAll()) {
            WKChannel channel = conversation.channel;
            Switch row = (Switch) getLayoutInflater().inflate(R.layout.item_chat_mute, wkVBinding.muteListLayout, false);
            row.setText(ConversationAdapter.displayName(channel));
            row.setChecked(channel.mute == 1);
            row.setOnCheckedChangeListener((b, checked) -> {
                // The captured channel object is changed in place and then saved, so the stored
                // mute is 1 while the row is on and 0 while it is off.
                channel.mute = checked ? 1 : 0;
                WKIM.getInstance().getChannelManager().saveOrUpdateChannel(channel);
            });
            wkVBinding.muteListLayout.addView(row);
        }
        // No conversation gave a row, so a disabled placeholder from the same layout shows the
        // empty text instead.
        if (wkVBinding.muteListLayout.getChildCount() == 0) {
            TextView empty = (TextView) getLayoutInflater().inflate(R.layout.item_chat_mute, wkVBinding.muteListLayout, false);
            empty.setText(R.string.chat_mute_empty);
            empty.setEnabled(false);
            wkVBinding.muteListLayout.addView(empty);
        }
    }

    @Override
    protected void initListener() {
        // The key strings are the server's field names and must match the check in save's
        // onSuccess.
        wkVBinding.newMsgNoticeSw.setOnCheckedChangeListener((b, checked) -> save(b, "new_msg_notice", checked));
        wkVBinding.msgShowDetailSw.setOnCheckedChangeListener((b, checked) -> save(b, "msg_show_detail", checked));
        wkVBinding.keepAliveSw.setOnCheckedChangeListener((b, checked) -> {
            // The preference is written first, then the foreground service is started or stopped
            // right away.
            WKSharedPreferencesUtil.getInstance().putBoolean(KEY_KEEP_ALIVE, checked);
            if (checked) KeepAliveForegroundService.startKeepAliveService(this);
            else KeepAliveForegroundService.stopKeepAliveService(this);
        });
    }

    /**
     * Lazily creates the user's setting object so callers can write its fields without a null
     * check.
     */
    private static UserInfoSetting setting(UserInfoEntity user) {
        if (user.setting == null) user.setting = new UserInfoSetting();
        return user.setting;
    }

    /** Saves a user setting on the server, then in the signed-in user; a refusal turns the switch back. */
    private void save(CompoundButton button, String key, boolean checked) {
        if (reverting) return;
        int value = checked ? 1 : 0;
        JSONObject body = new JSONObject();
        body.put(key, value);
        model.request(WKBaseModel.createService(Api.class).update(body), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                UserInfoEntity user = AccountManager.getInstance().getUserInfo();
                // Any key other than new_msg_notice is taken as msg_show_detail, since only these
                // two keys reach save; the user is read fresh and saved so the change persists.
                if ("new_msg_notice".equals(key)) setting(user).new_msg_notice = value;
                else setting(user).msg_show_detail = value;
                AccountManager.getInstance().saveLoginInfo(user);
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
                // Example: the user turns a switch on, the server refuses, setChecked(false) runs
                // with reverting true, the fired save returns early, and reverting is cleared.
                reverting = true;
                button.setChecked(!checked);
                reverting = false;
            }
        });
    }
}
