package com.chat.uikit.wallet.entity;

/** An online recharge order; times in seconds. */
public class WalletRecharge {
    public String order_no;
    public String amount_yuan;
    public long amount_cents;
    public String status;
    public String channel;
    public boolean is_test;
    public String test_notice;
    public long paid_at;
    public long expires_at;
}
