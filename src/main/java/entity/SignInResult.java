package entity;

import java.util.List;

/** The reply to a check-in: the day, the streak, the reward and the tier rewards granted. */
public class SignInResult {
    public String signDate;
    public int streakDays;
    public long rewardCents;
    public List<Grant> grants;

    public static class Grant {
        public int tierDays;
        public long rewardCents;
        public String orderNo;
    }
}
