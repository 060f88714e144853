/*
 * Holds fields only, with no logic. The amount comes both as yuan text and as cents, and the payee
 * fields describe whom the user pays by hand.
 */
package com.chat.uikit.wallet.entity;

/** A manual recharge order. */
public class WalletManualRecharge {
    public String order_no;
    public String amount_yuan;
    public long amount_cents;
    public String status;
    public String channel_type;
    public String display_name;
    public String payee_name;
    public String account_mask;
    public String qr_image;
    public String reject_reason;
    public String created_at;
    public long expires_at;
}
