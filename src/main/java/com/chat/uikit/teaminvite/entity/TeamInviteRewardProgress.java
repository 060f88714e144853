package com.chat.uikit.teaminvite.entity;

import java.util.List;

/** The invite rewards: how many the user invited, and each tier's target, reward and state. */
public class TeamInviteRewardProgress {
    public int invite_count;
    public List<RewardTier> tiers;

    public static class RewardTier {
        public int invite_count;
        public int reward_cents;
        public boolean granted;
    }
}
