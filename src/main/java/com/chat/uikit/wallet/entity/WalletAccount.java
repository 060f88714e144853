package com.chat.uikit.wallet.entity;

/** The signed-in user's wallet: balance and frozen part in cents, pay-password and real-name state. */
public class WalletAccount {
    public long balance_cents;
    public long frozen_cents;
    public String balance_yuan;
    public boolean has_tx_password;
    public String realname_status;

    /** What may be spent: the balance less its frozen part, never below zero (as the wallet home shows it). */
    public long availableCents() {
        return Math.max(0L, balance_cents - frozen_cents);
    }
}
