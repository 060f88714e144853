package com.xinbida.wukongim.entity;

import org.json.JSONObject;

// Stand-in for the IM SDK, which is not served (see WKIM).
/** A command from the server (a call signal, a state change...): its name and parameters. */
public class WKCMD {
    public final String cmd;
    public final JSONObject param;

    public WKCMD(String cmd, JSONObject param) {
        this.cmd = cmd;
        this.param = param == null ? new JSONObject() : param;
    }
}
