/*
 * Runs once at startup to connect the calling feature to the app. It gives both call managers the
 * application context, then registers EventBus handlers: one reports whether the "rtc" module is
 * enabled, one starts a one-to-one call, one answers "rtc_max_number" and one creates a group
 * call. It also adds an IM command listener that routes call signals to the two managers by
 * command prefix. Events that arrive before this runs have no handler.
 */
package com.chat.uikit.rtc;

import ui.ToastHelper;

import com.chat.uikit.UIKitApplication;

import com.xinbida.wukongim.WKIM;

import core.AppContextHolder;

import eventbus.EventBus;

import res.StringRes;

public abstract class RtcInitializer {
    public static void registerHooks() {
        RtcSignalManager.getInstance().attachContext(UIKitApplication.getInstance().getContext());
        GroupCallManager.getInstance().attachContext(UIKitApplication.getInstance().getContext());
        EventBus.getInstance().register("is_register_rtc", argument -> AppContextHolder.getInstance().isModuleEnabled("rtc"));

        // When the module is disabled, the user sees a toast and no call starts; either way the
        // handler returns null to the EventBus.
        EventBus.getInstance().register("wk_p2p_call", argument -> {
            if (!AppContextHolder.getInstance().isModuleEnabled("rtc")) {
                ToastHelper.getInstance().show(UIKitApplication.getInstance().getContext().getString(StringRes.rtc_unavailable));
                return null;
            }
            RtcSignalManager.getInstance().onP2pCallMessage(argument);
            return null;
        });
        // Whoever asks for "rtc_max_number" always gets the fixed value 9.
        EventBus.getInstance().register("rtc_max_number", argument -> 9);
        // The call signals come from the server as IM commands.
        WKIM.getInstance().getCMDManager().addCmdListener("rtc", cmd -> {
            // The group prefix has to be tested first because it also starts with "tsdd_rtc_"; in
            // the other order, group signals would reach the one-to-one manager. Commands with
            // neither prefix are ignored.
            if (cmd.cmd.startsWith("tsdd_rtc_group_")) {
                GroupCallManager.getInstance().handleSignalingEvent(cmd.cmd, cmd.param);
            } else if (cmd.cmd.startsWith("tsdd_rtc_")) {
                RtcSignalManager.getInstance().onSignal(cmd.cmd, cmd.param);
            }
        });
        // Unlike the one-to-one handler, this one returns what startGroupCallFromRequest returns,
        // so the caller gets that value.
        EventBus.getInstance().register("create_video_call", argument -> {
            if (!AppContextHolder.getInstance().isModuleEnabled("rtc")) {
                ToastHelper.getInstance().show(UIKitApplication.getInstance().getContext().getString(StringRes.rtc_unavailable));
                return null;
            }
            return GroupCallManager.getInstance().startGroupCallFromRequest(argument);
        });
    }
}
