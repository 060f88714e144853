package entity;

import java.util.List;

/** The user's check-in state: today, the streak, the rewards (cents) and the streak tiers. */
public class SignInStatus {
    public boolean signedToday;
    public boolean activityEnabled;
    public String today;
    public int streakDays;
    public int monthDays;
    public int totalDays;
    public long todayRewardCents;
    public long totalRewardCents;
    public NextTier nextTier;
    public List<Tier> tiers;

    public static class NextTier {
        public int days;
        public long rewardCents;
        public int remainingDays;
    }

    public static class Tier {
        public int days;
        public long rewardCents;
        public boolean grantedThisCycle;
    }
}
