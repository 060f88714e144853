package com.chat.uikit.wallet.entity;

/** The share a claim of a red packet got. */
public class WalletClaimResult {
    public String amount_yuan;
    public long amount_cents;
    public boolean is_best_luck;
}
