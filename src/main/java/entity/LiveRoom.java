package entity;

/** A live room as the server describes it, with the signed-in viewer's watch-reward progress. */
public class LiveRoom {
    public long id;
    public String roomNo;
    public String hostUid;
    public String hostName;
    public String title;
    public String cover;
    public String announcement;
    public String status;
    /** The stream's HLS address; empty while the host is not live. */
    public String hlsUrl;
    public String startedAt;
    public String endedAt;
    public long onlineCount;
    public int peakViewers;
    public int visitCount;
    public int likeCount;
    public int startedCount;
    public boolean hasRewardProgress;
    public RewardProgress rewardProgress;

    public void setRewardProgress(RewardProgress progress) {
        rewardProgress = progress;
        hasRewardProgress = progress != null;
    }

    /** Whether a further watch reward can still be earned. */
    public boolean hasNextReward() {
        return hasRewardProgress && rewardProgress.nextRewardInSeconds > 0;
    }

    /** A reward the server has just paid: its amount and the watch time it was paid for. */
    public static class RewardGrant {
        public long rewardCents;
        public int watchedMinutes;
    }

    /** The room's rule (rewardCents every rewardMinutes watched) and the viewer's progress. */
    public static class RewardProgress {
        public long watchedSeconds;
        public int rewardMinutes;
        public long rewardCents;
        public int rewardedCount;
        public long nextRewardInSeconds;
        public boolean enabled;
    }
}
