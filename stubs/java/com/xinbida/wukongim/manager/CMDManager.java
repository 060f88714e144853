package com.xinbida.wukongim.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKCMD;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for the IM SDK, which is not served (see WKIM).
/**
 * Commands from the server (frames of type "cmd"), handed to every registered listener on the
 * main thread; also keeps the server's RSA public key that the connection hands over.
 */
public class CMDManager {
    public interface CmdListener {
        void onMsg(WKCMD cmd);
    }

    private final Map<String, CmdListener> listeners = new LinkedHashMap<>();

    public void addCmdListener(String key, CmdListener listener) {
        listeners.put(key, listener);
    }

    public void removeCmdListener(String key) {
        listeners.remove(key);
    }

    void onCmd(WKCMD cmd) {
        for (CmdListener l : new ArrayList<>(listeners.values())) l.onMsg(cmd);
    }

    private SharedPreferences prefs() {
        return WKIM.getInstance().getContext().getSharedPreferences("wk_im_sdk", Context.MODE_PRIVATE);
    }

    public String getRsaPublicKey() {
        return WKIM.getInstance().getContext() == null ? "" : prefs().getString("rsa_public_key", "");
    }

    void setRsaPublicKey(String key) {
        if (WKIM.getInstance().getContext() != null) prefs().edit().putString("rsa_public_key", key).apply();
    }
}
