package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

/**
 * Daily check-in: the activity and the user's state (today, streak, rewards, tiers), computed
 * from the user's records {sign_date, streak_days, reward_cents} in the activity's time zone;
 * the month calendar and records; the sign-in itself, once a day, whose daily reward and the
 * reward of each streak tier reached go into the wallet.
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
            if (call.is("POST", "signin")) return signIn(signin, call.uid());
            YearMonth month = month(call);
            if (call.is("GET", "signin/calendar")) return month == null ? badMonth() : Http.ok(calendar(signin, call.uid(), month));
            if (call.is("GET", "signin/records")) return month == null ? badMonth() : Http.ok(monthRecords(signin, call.uid(), month));
        }
        return null;
    }

    private static YearMonth month(Call call) {
        try {
            return YearMonth.of(Integer.parseInt(call.query("year")), Integer.parseInt(call.query("month")));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static MockResponse badMonth() {
        return Http.error(400, "年份或月份无效");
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

    /** Each day of the month: signed (with its reward), today_pending, future or missed. */
    private static JSONObject calendar(JSONObject signin, String uid, YearMonth month) {
        LocalDate today = today(signin);
        Map<String, JSONObject> byDate = new HashMap<>();
        for (Object o : records(signin, uid)) byDate.put(((JSONObject) o).getString("sign_date"), (JSONObject) o);
        JSONArray days = new JSONArray();
        for (int d = 1; d <= month.lengthOfMonth(); d++) {
            LocalDate date = month.atDay(d);
            JSONObject record = byDate.get(date.toString());
            JSONObject day = new JSONObject();
            day.put("date", date.toString());
            day.put("status", record != null ? "signed" : date.equals(today) ? "today_pending"
                    : date.isAfter(today) ? "future" : "missed");
            day.put("reward_cents", record != null ? record.getLongValue("reward_cents") : 0);
            days.add(day);
        }
        JSONObject json = new JSONObject();
        json.put("year", month.getYear());
        json.put("month", month.getMonthValue());
        json.put("days", days);
        return json;
    }

    /** The user's check-ins of the month, newest first. */
    private static JSONObject monthRecords(JSONObject signin, String uid, YearMonth month) {
        JSONArray records = records(signin, uid);
        JSONArray list = new JSONArray();
        for (int i = records.size() - 1; i >= 0; i--) {
            JSONObject r = records.getJSONObject(i);
            if (r.getString("sign_date").startsWith(month.toString())) list.add(r);
        }
        JSONObject json = new JSONObject();
        json.put("list", list);
        return json;
    }

    /**
     * Signs the user in for today: refused when the activity is off or out of its time, or when
     * today is signed already. The streak continues from yesterday's; the daily reward and the
     * reward of the tier whose days the streak reaches today are credited to the wallet.
     */
    private MockResponse signIn(JSONObject signin, String uid) {
        JSONObject activity = signin.getJSONObject("activity");
        ZoneId zone = ZoneId.of(activity.getString("timezone"));
        String now = LocalDateTime.now(zone).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        if (!activity.getBooleanValue("enabled") || now.compareTo(activity.getString("start_at")) < 0
                || now.compareTo(activity.getString("end_at")) > 0) {
            return Http.error(400, "签到活动未开放");
        }
        LocalDate today = today(signin);
        JSONArray records = records(signin, uid);
        Set<String> dates = new HashSet<>();
        for (Object o : records) dates.add(((JSONObject) o).getString("sign_date"));
        if (dates.contains(today.toString())) return Http.error(400, "今日已签到，明天再来吧");
        int streak = streak(dates, today.minusDays(1)) + 1;
        long reward = signin.getLongValue("daily_reward_cents");
        String orderNo = "SIGN" + store.nextId();
        store.move(uid, "checkin_reward", "credit", reward, "每日签到 " + today, orderNo);
        JSONArray grants = new JSONArray();
        for (Object o : signin.getJSONArray("tiers")) {
            JSONObject tier = (JSONObject) o;
            if (tier.getIntValue("days") != streak) continue;
            JSONObject grant = new JSONObject();
            grant.put("tier_days", streak);
            grant.put("reward_cents", tier.getLongValue("reward_cents"));
            grant.put("order_no", "SIGN" + store.nextId());
            store.move(uid, "checkin_reward", "credit", tier.getLongValue("reward_cents"), "连续签到 " + streak + " 天", grant.getString("order_no"));
            reward += tier.getLongValue("reward_cents");
            grants.add(grant);
        }
        JSONObject record = new JSONObject();
        record.put("sign_date", today.toString());
        record.put("streak_days", streak);
        record.put("reward_cents", reward);
        records.add(record);
        JSONObject json = (JSONObject) record.clone();
        json.put("order_no", orderNo);
        json.put("grants", grants);
        return Http.ok(json);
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
