/*
 * Holds fields only, with no logic. The total comes both as yuan text and as cents, and
 * claimed_count and claimed_cents sit beside the claims list of WalletClaim shares.
 */
package com.chat.uikit.wallet.entity;

import java.util.List;

/** A red packet with its claims. */
public class WalletRedPacket {
    public String packet_id;
    public String sender_uid;
    public String sender_name;
    public String greeting;
    public String status;
    public String scope;
    public String channel_id;
    public String total_yuan;
    public long total_cents;
    public int count;
    public int claimed_count;
    public long claimed_cents;
    public long refunded_cents;
    public String best_claimer_uid;
    public List<WalletClaim> claims;
}
