package entity;

/** One past check-in. */
public class SignInRecord {
    public String signDate;
    public long rewardCents;
    public int streakDays;
}
