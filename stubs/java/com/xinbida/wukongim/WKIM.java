package com.xinbida.wukongim;

import android.content.Context;

import com.xinbida.wukongim.manager.CMDManager;
import com.xinbida.wukongim.manager.ConnectionManager;

/**
 * Stand-in for the IM SDK, which is not served: the same entry point and managers that the app
 * calls, working over a WebSocket to the app's server (stubs/server), which carries the IM
 * traffic.
 */
public class WKIM {
    private static final WKIM INSTANCE = new WKIM();
    private final ConnectionManager connectionManager = new ConnectionManager();
    private final CMDManager cmdManager = new CMDManager();
    private Context context;
    private String uid;
    private String token;

    private WKIM() {
    }

    public static WKIM getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String uid, String token) {
        this.context = context.getApplicationContext();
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
}
