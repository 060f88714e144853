package entity;

import java.util.List;

/** One month of check-in days with their status and reward (cents). */
public class SignInCalendar {
    public int year;
    public int month;
    public List<Day> days;

    public static class Day {
        public String date;
        public String status;
        public long rewardCents;
    }
}
