package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

/**
 * Daily check-in: the activity and the user's state (today, streak, rewards, tiers), computed
 * from the user's records {sign_date, streak_days, reward_cents} in the activity's time zone.
 */
public class SignInRoutes implements Routes {
    private final Store store;

    public SignInRoutes(Store store) {
        this.store = store;
    }

    @Override
    public MockResponse handle(Call call) {
        if (call.user == null || !call.path.startsWith("signin")) return null;
        synchronized (store) {
            JSONObject signin = store.data.getJSONObject("signin");
            if (call.is("GET", "signin/activity")) return Http.ok(signin.getJSONObject("activity"));
            if (call.is("GET", "signin/status")) return Http.ok(status(signin, call.uid()));
        }
        return null;
    }

    static LocalDate today(JSONObject signin) {
        return LocalDate.now(ZoneId.of(signin.getJSONObject("activity").getString("timezone")));
    }

    static JSONArray records(JSONObject signin, String uid) {
        JSONObject all = signin.getJSONObject("records");
        JSONArray list = all.getJSONArray(uid);
        if (list == null) {
            list = new JSONArray();
            all.put(uid, list);
        }
        return list;
    }

    /** The streak that ends on day: the signed days in a row up to it. */
    static int streak(Set<String> dates, LocalDate day) {
        int n = 0;
        while (dates.contains(day.minusDays(n).toString())) n++;
        return n;
    }

    private static JSONObject status(JSONObject signin, String uid) {
        LocalDate today = today(signin);
        JSONArray records = records(signin, uid);
        Set<String> dates = new HashSet<>();
        long total = 0;
        long todayReward = signin.getLongValue("daily_reward_cents");
        int monthDays = 0;
        for (Object o : records) {
            JSONObject r = (JSONObject) o;
            String date = r.getString("sign_date");
            dates.add(date);
            total += r.getLongValue("reward_cents");
            if (date.startsWith(today.toString().substring(0, 8))) monthDays++;
            if (date.equals(today.toString())) todayReward = r.getLongValue("reward_cents");
        }
        boolean signedToday = dates.contains(today.toString());
        int streak = streak(dates, signedToday ? today : today.minusDays(1));
        JSONObject json = new JSONObject();
        json.put("signed_today", signedToday);
        json.put("activity_enabled", signin.getJSONObject("activity").getBooleanValue("enabled"));
        json.put("today", today.toString());
        json.put("streak_days", streak);
        json.put("month_days", monthDays);
        json.put("total_days", dates.size());
        json.put("today_reward_cents", todayReward);
        json.put("total_reward_cents", total);
        JSONArray tiers = new JSONArray();
        for (Object o : signin.getJSONArray("tiers")) {
            JSONObject t = (JSONObject) o;
            JSONObject tier = new JSONObject();
            tier.put("days", t.getIntValue("days"));
            tier.put("reward_cents", t.getLongValue("reward_cents"));
            tier.put("granted_this_cycle", streak >= t.getIntValue("days"));
            tiers.add(tier);
            if (streak < t.getIntValue("days") && !json.containsKey("next_tier")) {
                JSONObject next = new JSONObject();
                next.put("days", t.getIntValue("days"));
                next.put("reward_cents", t.getLongValue("reward_cents"));
                next.put("remaining_days", t.getIntValue("days") - streak);
                json.put("next_tier", next);
            }
        }
        json.put("tiers", tiers);
        return json;
    }
}
