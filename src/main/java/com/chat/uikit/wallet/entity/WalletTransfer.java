/*
 * Holds fields only, with no logic. The two uids name the sender and the receiver, and the amount
 * is kept both as yuan text and as cents.
 */
package com.chat.uikit.wallet.entity;

/** A transfer between two users. */
public class WalletTransfer {
    public String order_no;
    public String from_uid;
    public String to_uid;
    public String claim_from_name;
    public String claim_to_name;
    public String amount_yuan;
    public long amount_cents;
    public String status;
    public String note;
    public boolean card_pushed;
}
