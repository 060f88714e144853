package com.chat.uikit.wallet.entity;

/** One money movement of the ledger. */
public class WalletLedgerItem {
    public String biz_type;
    public String direction;
    public String amount_yuan;
    public long amount_cents;
    public String created_at;
    public String note;
    public String order_no;
}
