package com.chat.uikit.wallet.entity;

/** A channel of manual recharge: a payee to pay by hand. */
public class WalletManualChannel {
    public String channel_id;
    public String channel_type;
    public String display_name;
}
