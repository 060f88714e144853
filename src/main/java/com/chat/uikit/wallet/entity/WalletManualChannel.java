package com.chat.uikit.wallet.entity;

/** A channel of manual recharge (a payee to pay by hand); its fields come with the recharge screen. */
public class WalletManualChannel {
}
