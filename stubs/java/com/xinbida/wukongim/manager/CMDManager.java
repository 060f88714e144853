package com.xinbida.wukongim.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.xinbida.wukongim.WKIM;

/** Commands from the server; keeps the server's RSA public key that the connection hands over. */
public class CMDManager {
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
