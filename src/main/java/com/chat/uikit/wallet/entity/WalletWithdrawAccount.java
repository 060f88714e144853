package com.chat.uikit.wallet.entity;

/** An account to withdraw to; status 1 active, 0 disabled. existing: the save found the same account. */
public class WalletWithdrawAccount {
    public String account_id;
    public String channel_type;
    public String holder_name;
    public String account_mask;
    public String bank_name;
    public String bank_full_name;
    public boolean is_default;
    public int status;
    public boolean existing;
}
