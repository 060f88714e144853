/*
 * Sets up the app when the process starts. It stores the singleton, initialises the app context
 * holder and API config, and registers named EventBus handlers that other code invokes: contact
 * picking, base URL change, login menu and return to login. It then initialises the IM with the
 * stored uid and token, registers message contents with the IM and their row providers with
 * ChatAdapter, and turns on the "rtc" and "advanced" modules with their hooks. When a token is
 * already stored it calls onLoggedIn, which re-reads the account each time it runs, connects the
 * IM socket and registers push.
 */
package com.chat.uikit;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.chat.base.config.AccountManager;
import com.chat.base.config.ApiConfig;
import com.chat.base.msg.ChatAdapter;
import com.chat.uikit.chat.PinnedMessageHelper;
import com.chat.login.ui.WKLoginActivity;
import com.chat.uikit.chat.msgmodel.WKCallRecordContent;
import com.chat.uikit.chat.msgmodel.WKFileContent;
import com.chat.uikit.chat.msgmodel.WKLocationContent;
import com.chat.uikit.chat.msgmodel.WKRedPacketClaimTipContent;
import com.chat.uikit.chat.msgmodel.WKRedPacketContent;
import com.chat.uikit.chat.msgmodel.WKScreenshotContent;
import com.chat.uikit.chat.msgmodel.WKTransferConfirmTipContent;
import com.chat.uikit.chat.msgmodel.WKTransferContent;
import com.chat.login.ui.PerfectUserInfoActivity;
import com.chat.scan.WKScanActivity;
import com.chat.uikit.contacts.ChooseContactsActivity;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.push.service.KeepAliveForegroundService;
import com.chat.uikit.setting.MsgNoticesSettingActivity;
import com.tencent.tpns.baseapi.base.XGHttpDns;
import com.chat.uikit.setting.LockActivity;
import com.chat.uikit.rtc.RtcInitializer;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.manager.MsgManager;

import java.util.Collections;

import app.chat.msgitem.CallRecordProvider;
import app.chat.msgitem.ContactCardProvider;
import app.chat.msgitem.LoadingProvider;
import app.chat.msgitem.LocationProvider;
import app.chat.msgitem.MoreBelowProvider;
import app.chat.msgitem.PlaceholderProvider;
import app.chat.msgitem.RedPacketClaimTipProvider;
import app.chat.msgitem.RedPacketProvider;
import app.chat.msgitem.TransferConfirmTipProvider;
import app.chat.msgitem.TransferProvider;
import app.chat.msgitem.VideoMsgProvider;
import app.video.VideoRegistrar;
import app.push.PushAppState;
import core.AppContextHolder;
import eventbus.EventBus;
import push.HttpDnsResolver;
import push.SelfBuiltPushChannel;
import push.SelfBuiltPushReceiver;
import push.TpnsPushChannel;
import app.upload.model.UploadRepository;
import r3.LoginMenuItem;
import chatsettings.ChatBackgroundHelper;
import flagship.FlagshipHelper;

/** The application: creates the app's parts at start and joins them. */
public class UIKitApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null before the application object has been created.
     */
    private static UIKitApplication instance;

    public static UIKitApplication getInstance() {
        return instance;
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Comes first, because the module registrations further down go through this holder.
        AppContextHolder.getInstance().init(this);
        // Initialised before anything reads ApiConfig.getBaseUrl, such as the IM server URL built
        // in onLoggedIn.
        ApiConfig.init();
        EventBus.getInstance().register("choose_contacts", ChooseContactsActivity::choose);
        PushAppState.install(this);
        XGHttpDns.setResolver(new HttpDnsResolver());
        // A base URL change reinitialises ApiConfig and tells UploadRepository. An IM connection
        // that is already open keeps the URL it was built with until onLoggedIn runs again.
        EventBus.getInstance().register("update_base_url", url -> {
            ApiConfig.init();
            UploadRepository.onBaseUrlChanged();
            return null;
        });
        // The login screen's extra menu gets a single item whose action is openHome.
        EventBus.getInstance().register("login_menus", arg -> Collections.singletonList(new LoginMenuItem(this::openHome)));
        WKScanActivity.registerModule();
        EventBus.getInstance().register("main_show_home_view", from -> {
            // The handler expects its argument to be an Integer, which it passes on as the "from"
            // extra. The new-task and clear-task flags leave the login screen as the only
            // activity.
            startActivity(new Intent(this, WKLoginActivity.class).putExtra("from", (Integer) from)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return null;
        });
        AccountManager account = AccountManager.getInstance();
        // The IM is initialised with the stored uid and token even when they are empty, so that
        // the message registrations below have a manager to register with.
        WKIM.getInstance().init(this, account.getUid(), account.getToken());
        registerChatItems();
        registerChatExtras();
        // The calls module ships with the app: it is on, and its hooks are in place.
        AppContextHolder.getInstance().registerModule("rtc");
        // Runs after the "rtc" module is registered.
        RtcInitializer.registerHooks();
        // The connection and push start only when a token is stored; with no token they wait for
        // onLoggedIn after sign-in.
        if (!TextUtils.isEmpty(account.getToken())) onLoggedIn();
    }

    /** The chat's message contents (decoded by type) and the items that show them. */
    private static void registerChatItems() {
        // Each content class registered here lets incoming messages of its type decode to that
        // class. The providers are passed as constructor references, so ChatAdapter creates them
        // itself.
        MsgManager msgs = WKIM.getInstance().getMsgManager();
        msgs.registerContentMsg(WKCallRecordContent.class);
        msgs.registerContentMsg(WKFileContent.class);
        msgs.registerContentMsg(WKLocationContent.class);
        msgs.registerContentMsg(WKRedPacketClaimTipContent.class);
        msgs.registerContentMsg(WKRedPacketContent.class);
        msgs.registerContentMsg(WKScreenshotContent.class);
        msgs.registerContentMsg(WKTransferConfirmTipContent.class);
        msgs.registerContentMsg(WKTransferContent.class);
        ChatAdapter.addProvider(CallRecordProvider::new);
        ChatAdapter.addProvider(ContactCardProvider::new);
        ChatAdapter.addProvider(LoadingProvider::new);
        ChatAdapter.addProvider(LocationProvider::new);
        ChatAdapter.addProvider(MoreBelowProvider::new);
        ChatAdapter.addProvider(PlaceholderProvider::new);
        ChatAdapter.addProvider(RedPacketClaimTipProvider::new);
        ChatAdapter.addProvider(RedPacketProvider::new);
        ChatAdapter.addProvider(TransferConfirmTipProvider::new);
        ChatAdapter.addProvider(TransferProvider::new);
        ChatAdapter.addProvider(VideoMsgProvider::new);
        VideoRegistrar.registerVideo();
    }

    /** Read receipts and screenshot notices (the "advanced" module), pinned messages, chat backgrounds, the app lock. */
    private void registerChatExtras() {
        AppContextHolder.getInstance().registerModule("advanced");
        FlagshipHelper.register();
        PinnedMessageHelper.registerListeners();
        ChatBackgroundHelper.registerListeners();
        // The watcher is told about every activity's lifecycle from here on.
        registerActivityLifecycleCallbacks(new LockActivity.Watcher());
    }

    /**
     * Starts what a signed-in user needs: the IM connection, the push channels (each uploads its
     * token) and, when the user turned it on, the keep-alive service.
     */
    public void onLoggedIn() {
        AccountManager account = AccountManager.getInstance();
        // Re-initialised with the account as it is now, which after a fresh sign-in differs from
        // what onCreate saw.
        WKIM.getInstance().init(this, account.getUid(), account.getToken());
        WKIM.getInstance().getConnectionManager().setServerUrl(ApiConfig.getBaseUrl().replaceFirst("^http", "ws") + "im");
        WKIM.getInstance().getConnectionManager().connection();
        // The receiver listens before either push channel registers.
        SelfBuiltPushReceiver.listen(this);
        new SelfBuiltPushChannel().register(this);
        new TpnsPushChannel(this).register(this);
        // The keep-alive service starts only when the setting saved under KEY_KEEP_ALIVE is true.
        if (WKSharedPreferencesUtil.getInstance().getBoolean(MsgNoticesSettingActivity.KEY_KEEP_ALIVE)) {
            KeepAliveForegroundService.startKeepAliveService(this);
        }
    }

    /** After a sign-in outside the login screen: the profile completion or the home, in a new task. */
    private void openHome() {
        // A user with an empty name goes to PerfectUserInfoActivity; any other user goes to
        // TabActivity.
        Class<?> next = TextUtils.isEmpty(AccountManager.getInstance().getUserInfo().name) ? PerfectUserInfoActivity.class : TabActivity.class;
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the Application
        // context, not from an Activity.
        startActivity(new Intent(this, next).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
