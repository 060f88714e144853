/*
 * Turns sign-in API responses into entity objects and exposes one shared instance that loads
 * status, calendar, activity rules and monthly records, and submits a sign-in. Each load method
 * passes a service call to the inherited request helper along with a wrapping callback. On success
 * the wrapper casts the payload to JSONObject, runs the matching parser and hands the result to
 * the caller's callback; on failure it passes the code and message through unchanged. The static
 * parsers each return a new object, never null, and can be used on their own, since missing keys
 * just leave default values.
 */
package signin.model;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;

import java.util.ArrayList;
import java.util.List;

import entity.SignInActivity;
import entity.SignInCalendar;
import entity.SignInRecord;
import entity.SignInResult;
import entity.SignInStatus;

import app.network.ApiCallback;

public class SignInModel extends WKBaseModel {

    /**
     * The JVM initializes this holder class the first time getInstance touches it, so the instance
     * is created lazily and exactly once without explicit locking.
     */
    private static abstract class SingletonHolder {
        private static final SignInModel instance = new SignInModel();

        static SignInModel get() { return instance; }
    }

    public static SignInModel getInstance() {
        return SingletonHolder.get();
    }

    /**
     * Asks the base model for a SignInService implementation on every call; each load method
     * fetches it fresh per request instead of keeping it in a field.
     */
    private SignInService getApi() {
        return WKBaseModel.createService(SignInService.class);
    }

    /**
     * 解析签到状态数据
     *
     * @param jsonObject JSON数据对象
     * @return SignInStatus实体对象
     */
    public static SignInStatus parseStatus(JSONObject jsonObject) {
        // Created before the null check, so a null input yields an all-default status (false
        // flags, zero counts, null today) rather than null.
        SignInStatus status = new SignInStatus();
        if (jsonObject != null) {
            // Any exception in this block is swallowed. Fields set before the failing read keep
            // their values and the rest stay at their defaults.
            try {
                status.signedToday = jsonObject.getBooleanValue("signed_today");
                status.activityEnabled = jsonObject.getBooleanValue("activity_enabled");
                status.today = jsonObject.getString("today");
                status.streakDays = jsonObject.getIntValue("streak_days");
                status.monthDays = jsonObject.getIntValue("month_days");
                status.totalDays = jsonObject.getIntValue("total_days");
                // Rewards are whole cents held in long values; a missing key reads as 0, as the
                // int counts above do.
                status.todayRewardCents = jsonObject.getLongValue("today_reward_cents");
                status.totalRewardCents = jsonObject.getLongValue("total_reward_cents");

                // nextTier stays null when the response has no next_tier object; with days 7,
                // reward_cents 500 and remaining_days 2 it becomes a NextTier holding those three
                // values.
                JSONObject nextTierObj = jsonObject.getJSONObject("next_tier");
                if (nextTierObj != null) {
                    SignInStatus.NextTier nextTier = new SignInStatus.NextTier();
                    nextTier.days = nextTierObj.getIntValue("days");
                    nextTier.rewardCents = nextTierObj.getLongValue("reward_cents");
                    nextTier.remainingDays = nextTierObj.getIntValue("remaining_days");
                    status.nextTier = nextTier;
                }

                // tiers stays null when the key is absent but becomes an empty list for an empty
                // array, so callers can tell the two apart. Null elements are skipped, so the list
                // can be shorter than the array.
                JSONArray tiersArr = jsonObject.getJSONArray("tiers");
                if (tiersArr != null) {
                    status.tiers = new ArrayList<>();
                    for (int i = 0; i < tiersArr.size(); i++) {
                        JSONObject tierObj = tiersArr.getJSONObject(i);
                        if (tierObj != null) {
                            SignInStatus.Tier tier = new SignInStatus.Tier();
                            tier.days = tierObj.getIntValue("days");
                            tier.rewardCents = tierObj.getLongValue("reward_cents");
                            tier.grantedThisCycle = tierObj.getBooleanValue("granted_this_cycle");
                            status.tiers.add(tier);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return status;
    }

    /**
     * 解析日历数据
     *
     * @param jsonObject JSON数据对象
     * @return SignInCalendar实体对象
     */
    public static SignInCalendar parseCalendar(JSONObject jsonObject) {
        // Follows the same null-input and swallowed-exception rules as parseStatus; year and month
        // read as 0 when missing.
        SignInCalendar calendar = new SignInCalendar();
        if (jsonObject != null) {
            try {
                calendar.year = jsonObject.getIntValue("year");
                calendar.month = jsonObject.getIntValue("month");
                // days follows the tiers rule: null if the key is absent, empty if the array is
                // empty, null entries dropped. date and status are kept as raw strings.
                JSONArray daysArr = jsonObject.getJSONArray("days");
                if (daysArr != null) {
                    calendar.days = new ArrayList<>();
                    for (int i = 0; i < daysArr.size(); i++) {
                        JSONObject dayObj = daysArr.getJSONObject(i);
                        if (dayObj != null) {
                            SignInCalendar.Day day = new SignInCalendar.Day();
                            day.date = dayObj.getString("date");
                            day.status = dayObj.getString("status");
                            day.rewardCents = dayObj.getLongValue("reward_cents");
                            calendar.days.add(day);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return calendar;
    }

    /**
     * 解析活动规则数据
     *
     * @param jsonObject JSON数据对象
     * @return SignInActivity实体对象
     */
    public static SignInActivity parseActivity(JSONObject jsonObject) {
        // Reads flat fields only; a null input or a failing read leaves the remaining strings null
        // and both flags false.
        SignInActivity activity = new SignInActivity();
        if (jsonObject != null) {
            try {
                activity.enabled = jsonObject.getBooleanValue("enabled");
                activity.activityName = jsonObject.getString("activity_name");
                activity.description = jsonObject.getString("description");
                activity.startAt = jsonObject.getString("start_at");
                activity.endAt = jsonObject.getString("end_at");
                activity.timezone = jsonObject.getString("timezone");
                activity.grantMode = jsonObject.getString("grant_mode");
                activity.entryVisible = jsonObject.getBooleanValue("entry_visible");
                activity.ruleText = jsonObject.getString("rule_text");
            } catch (Exception e) {

            }
        }
        return activity;
    }

    /**
     * 解析签到记录数据
     *
     * @param jsonObject JSON数据对象
     * @return SignInResult实体对象
     */
    public static SignInResult parseSignRecord(JSONObject jsonObject) {
        // grants is null when the key is missing; otherwise it holds one Grant per non-null
        // element, in array order.
        SignInResult record = new SignInResult();
        if (jsonObject != null) {
            try {
                record.signDate = jsonObject.getString("sign_date");
                record.streakDays = jsonObject.getIntValue("streak_days");
                record.rewardCents = jsonObject.getLongValue("reward_cents");

                JSONArray grantsArr = jsonObject.getJSONArray("grants");
                if (grantsArr != null) {
                    record.grants = new ArrayList<>();
                    for (int i = 0; i < grantsArr.size(); i++) {
                        JSONObject grantObj = grantsArr.getJSONObject(i);
                        if (grantObj != null) {
                            SignInResult.Grant grant = new SignInResult.Grant();
                            grant.tierDays = grantObj.getIntValue("tier_days");
                            grant.rewardCents = grantObj.getLongValue("reward_cents");
                            grant.orderNo = grantObj.getString("order_no");
                            record.grants.add(grant);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return record;
    }

    // 获取签到状态
    public void loadStatus(@NonNull final ApiCallback callback) {
        // The wrapper adapts the raw payload, so the caller's onSuccess receives a SignInStatus
        // rather than the JSONObject.
        request(getApi().getStatus(), new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                // A null payload casts to null, and parseStatus then returns a default status
                // instead of failing.
                callback.onSuccess(parseStatus((JSONObject) data));
            }

            @Override
            public void onFail(int code, String message) {
                callback.onFail(code, message);
            }
        });
    }

    // 获取签到日历
    public void loadCalendar(int year, int month, @NonNull final ApiCallback callback) {
        // year and month are passed straight to the service; no range check happens here.
        request(getApi().getCalendar(year, month), new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(parseCalendar((JSONObject) data));
            }

            @Override
            public void onFail(int code, String message) {
                callback.onFail(code, message);
            }
        });
    }

    // 获取活动规则
    public void loadActivity(@NonNull final ApiCallback callback) {
        request(getApi().getActivity(), new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(parseActivity((JSONObject) data));
            }

            @Override
            public void onFail(int code, String message) {
                callback.onFail(code, message);
            }
        });
    }

    // 签到
    public void signIn(@NonNull final ApiCallback callback) {
        // The sign-in call is given a new, empty JSONObject as its body argument, and its response
        // is parsed as a SignInResult.
        JSONObject body = new JSONObject();
        request(getApi().signIn(body), new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(parseSignRecord((JSONObject) data));
            }

            @Override
            public void onFail(int code, String message) {
                callback.onFail(code, message);
            }
        });
    }

    /**
     * 获取签到记录列表（按月份）
     */
    public void loadRecords(int year, int month, @NonNull final ApiCallback callback) {
        // Unlike the other loaders, this one parses inline and delivers a List of SignInRecord
        // rather than a single entity.
        request(getApi().getRecords(year, month), new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                JSONObject jsonObject = (JSONObject) data;
                // 解析records列表
                List<SignInRecord> recordList = new ArrayList<>();
                // An absent or null list key gives the caller an empty list, not null.
                JSONArray listArr = jsonObject.getJSONArray("list");
                if (listArr != null) {
                    for (int i = 0; i < listArr.size(); i++) {
                        JSONObject itemObj = listArr.getJSONObject(i);
                        if (itemObj != null) {
                            SignInRecord record = new SignInRecord();
                            String signDate = itemObj.getString("sign_date");
                            // Falls back to the date key when sign_date is missing or empty: an
                            // item with sign_date "" and date "X" gets signDate "X". If both keys
                            // are absent, signDate stays null.
                            if (signDate == null || signDate.isEmpty()) {
                                signDate = itemObj.getString("date");
                            }
                            record.signDate = signDate;
                            record.rewardCents = itemObj.getLongValue("reward_cents");
                            record.streakDays = itemObj.getIntValue("streak_days");
                            recordList.add(record);
                        }
                    }
                }
                // The list keeps the server's order, minus any null items.
                callback.onSuccess(recordList);
            }

            @Override
            public void onFail(int code, String message) {
                callback.onFail(code, message);
            }
        });
    }
}
