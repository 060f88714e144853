package com.xinbida.wukongim;

import android.content.Context;

import com.xinbida.wukongim.manager.CMDManager;
import com.xinbida.wukongim.manager.ChannelManager;
import com.xinbida.wukongim.manager.ChannelMembersManager;
import com.xinbida.wukongim.manager.ConnectionManager;
import com.xinbida.wukongim.manager.ConversationManager;
import com.xinbida.wukongim.manager.MsgManager;

/**
 * Stand-in for the IM SDK, which is not served: the same entry point and managers that the app
 * calls, working over a WebSocket to the app's server (stubs/server), which carries the IM
 * traffic (frame format: ConnectionManager). Channels, members and messages are kept in a
 * SQLite file per user (db.WKDBHelper); conversations are read from the messages.
 */
public class WKIM {
    private static final WKIM INSTANCE = new WKIM();
    private final ConnectionManager connectionManager = new ConnectionManager();
    private CMDManager cmdManager = new CMDManager();
    private MsgManager msgManager = new MsgManager();
    private final ChannelManager channelManager = new ChannelManager();
    private final ChannelMembersManager channelMembersManager = new ChannelMembersManager();
    private final ConversationManager conversationManager = new ConversationManager();
    private Context context;
    private String uid;
    private String token;

    private WKIM() {
    }

    public static WKIM getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String uid, String token) {
        Context app = context.getApplicationContext();
        if (this.context != null && this.context != app) {
            // another instance of the application: the listeners and content types of the last one go
            cmdManager = new CMDManager();
            msgManager = new MsgManager();
        }
        this.context = app;
        this.uid = uid;
        this.token = token;
    }

    public Context getContext() {
        return context;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public CMDManager getCMDManager() {
        return cmdManager;
    }

    public MsgManager getMsgManager() {
        return msgManager;
    }

    public ChannelManager getChannelManager() {
        return channelManager;
    }

    public ChannelMembersManager getChannelMembersManager() {
        return channelMembersManager;
    }

    public ConversationManager getConversationManager() {
        return conversationManager;
    }
}
