package com.chat.base.msg;

import android.app.Activity;
import android.content.Context;

import com.xinbida.wukongim.entity.WKChannel;

/** The open chat, as its items and the modules see it. */
public interface IConversationContext {
    WKChannel getChannel();

    Context getContext();

    Activity getActivity();

    void hideSoftKeyboard();
}
