package com.xinbida.wukongim.message;

import com.xinbida.wukongim.WKIM;

// Stand-in for the IM SDK, which is not served (see WKIM).
/** The IM's long connection as the app checks it (see manager.ConnectionManager). */
public class WKConnection {
    private static final WKConnection INSTANCE = new WKConnection();

    public static WKConnection getInstance() {
        return INSTANCE;
    }

    /** True when there is no open connection (never made, closed or dropped). */
    public boolean connectionIsNull() {
        return !WKIM.getInstance().getConnectionManager().isConnected();
    }
}
