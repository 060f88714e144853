/*
 * Remembers recently seen push message ids so that a repeat is reported as a duplicate. The list
 * lives in one preferences string of comma-separated id:timestamp pairs, newest first. Each public
 * call loads the list, changes it and writes it back. The class-level lock stops those
 * load-modify-save cycles from interleaving. isDuplicate records a new id, and remove drops one.
 */
package app.push;

import android.text.TextUtils;

import com.chat.base.config.WKSharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息按 message_id 做短期去重。
 *
 * <p>持久化到 SharedPreferences：保留最近 N 条、TTL 1 天。
 */
public abstract class PushDedupCache {
    private static final String KEY_DEDUP = "push_dedup_recent";
    /**
     * 24 hours in milliseconds: 24*60*60*1000 = 86,400,000.
     */
    private static final long TTL_MS = 24L * 60 * 60 * 1000;
    private static final int MAX_ENTRIES = 200;

    /**
     * 判断 messageId 是否处于去重窗口内；非重复则记录后返回 false。
     */
    public static synchronized boolean isDuplicate(String messageId) {
        if (TextUtils.isEmpty(messageId)) return false;
        List<String[]> entries = loadRecent();
        long now = System.currentTimeMillis();
        // A match returns true without rewriting storage, so the first sighting's timestamp is
        // kept.
        for (String[] entry : entries) {
            if (messageId.equals(entry[0])) {
                return true;
            }
        }
        // New ids go to the front, which makes the tail the oldest end that pruning trims.
        entries.add(0, new String[]{messageId, String.valueOf(now)});
        pruneEntries(entries, now);
        saveRecent(entries);
        return false;
    }

    private static void pruneEntries(List<String[]> entries, long now) {
        // Drops entries older than the TTL; for example, one saved 90,000,000 ms ago exceeds
        // 86,400,000 and goes. An unparsable timestamp also drops the entry.
        entries.removeIf(entry -> {
            try {
                return now - Long.parseLong(entry[1]) > TTL_MS;
            } catch (Exception ignored) {
                return true;
            }
        });
        // Caps the list at 200 by removing from the tail, the oldest end.
        while (entries.size() > MAX_ENTRIES) {
            entries.remove(entries.size() - 1);
        }
    }

    private static List<String[]> loadRecent() {
        List<String[]> list = new ArrayList<>();
        try {
            String raw = WKSharedPreferencesUtil.getInstance().getString(KEY_DEDUP);
            if (TextUtils.isEmpty(raw)) return list;
            // Items with no colon or an empty id are skipped, and any read error yields an empty
            // list.
            for (String item : raw.split(",")) {
                String[] kv = item.split(":", 2);
                if (kv.length == 2 && !TextUtils.isEmpty(kv[0])) {
                    list.add(kv);
                }
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /** 消息被撤回时调用，撤销该 messageId 的去重标记。 */
    public static synchronized void remove(String messageId) {
        if (TextUtils.isEmpty(messageId)) return;
        List<String[]> entries = loadRecent();
        // No TTL pruning here; the rest of the list is written back as loaded.
        entries.removeIf(entry -> messageId.equals(entry[0]));
        saveRecent(entries);
    }

    private static void saveRecent(List<String[]> entries) {
        try {
            StringBuilder sb = new StringBuilder();
            for (String[] entry : entries) {
                if (sb.length() > 0) sb.append(',');
                sb.append(entry[0]).append(':').append(entry[1]);
            }
            WKSharedPreferencesUtil.getInstance().putString(KEY_DEDUP, sb.toString());
        } catch (Exception ignored) {
        }
    }
}
