/*
 * Holds fields only, with no logic. The account fields match those of WalletWithdrawAccount, and
 * order_no is the value the record list passes to the detail screen.
 */
package com.chat.uikit.wallet.entity;

/** A withdrawal order; created_at in seconds. */
public class WalletWithdraw {
    public String order_no;
    public String amount_yuan;
    public long amount_cents;
    public String status;
    public String account_id;
    public String channel_type;
    public String holder_name;
    public String account_mask;
    public String bank_name;
    public String bank_full_name;
    public String fail_reason;
    public long created_at;
}
