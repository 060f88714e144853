package entity;

/** The check-in activity: whether it runs, whether its entry shows, and its rules. */
public class SignInActivity {
    public boolean enabled;
    public String activityName;
    public String description;
    public String startAt;
    public String endAt;
    public String timezone;
    public String grantMode;
    public boolean entryVisible;
    public String ruleText;
}
