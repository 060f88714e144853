/*
 * Keeps message read receipts flowing to the server and connects chat-screen features to event-bus
 * handlers. register() reloads a saved set of unsent read keys, schedules a resend if any remain,
 * and installs the handlers. Each read event is first added to that set and saved to shared
 * preferences, then reported. A successful report removes the ids and refreshes read and unread
 * counts through markReadAndCount, while a failed one arms at most one delayed retry on the main
 * looper, with a delay that grows each time. Within this class the pending list is changed only
 * under the class monitor, and a nested watcher sends a screenshot message into the open chat.
 */
package flagship;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import logging.AppLogger;

import com.alibaba.fastjson.JSON;
import com.chat.base.config.AccountManager;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.base.net.entity.CommonResponse;
import com.chat.uikit.flagship.ReadDetailActivity;
import com.chat.uikit.flagship.entity.FlagshipCount;
import com.xinbida.wukongim.entity.WKMsg;

import manager.MessageManager;

import core.AppContextHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import eventbus.EventBus;

import events.ReadDetailEvent;
import events.ReadReceiptEvent;

import store.ReadCountStore;

import api.FlagshipApi;

import app.network.ApiCallback;

/**
 * Declared abstract and used only through its static members.
 */
public abstract class FlagshipHelper {

    /**
     * Pending read keys of the form channelId|channelType|messageId, kept in insertion order
     * without duplicates and mirrored to shared preferences under flagship_pending_reads, so
     * register can resend them in a later session.
     */
    private static final List pendingReads = new java.util.ArrayList();

    /**
     * Handler on the main looper that runs the delayed retry, so retryPending starts on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null while a retry is queued; scheduleRetry checks it so that a second retry is never
     * queued.
     */
    private static Runnable retryRunnable = null;

    /**
     * Reset to 5000 only by clearRetry, which runs when a successful report leaves nothing
     * pending.
     */
    private static long retryDelay = 5000L; // 5s -> 10s -> 20s -> 40s max 60s

    /**
     * Returns the shared list itself, not a copy.
     */
    static List getPendingReads() {

        return pendingReads;

    }

    /**
     * These package-level entry points delegate to the private helpers below.
     */
    static void cancelRetry() {
        clearRetry();
    }

    static void removePending(String channelId, byte channelType, List ids) {
        removePendingLocked(channelId, channelType, ids);
    }

    static void onReportFailed() {
        scheduleRetry();
    }

    static Map toCountMap(List list) {
        return buildCountMap(list);
    }

    /**
     * Removes a queued retry from the handler and resets the backoff, so the next failure waits 5
     * s again.
     */
    private static synchronized void clearRetry() {

        if (retryRunnable != null) {

            mainHandler.removeCallbacks(retryRunnable);

            retryRunnable = null;

        }

        retryDelay = 5000L;

    }

    /**
     * Adds one key per non-empty id, skips keys already queued, and writes to preferences only
     * when something was added; for example, ids [a, a, ""] in channel g1 of type 2 add only
     * g1|2|a.
     */
    private static synchronized void addPending(String channelId, byte channelType, List ids) {

        if (ids == null) return;

        boolean changed = false;

        for (Object idObj : ids) {

            String id = (String) idObj;

            if (TextUtils.isEmpty(id)) continue;

            String key = buildKey(channelId, channelType, id);

            if (!pendingReads.contains(key)) {

                pendingReads.add(key);

                changed = true;

            }

        }

        if (changed) savePending();

    }

    /**
     * Replaces the in-memory list with the saved JSON array; because the list is cleared first, a
     * missing or unparsable value leaves it empty and is only logged.
     */
    private static synchronized void loadPending() {

        pendingReads.clear();

        try {

            String json = WKSharedPreferencesUtil.getInstance().getString("flagship_pending_reads");

            if (!TextUtils.isEmpty(json)) {

                List list = JSON.parseArray(json, String.class);

                if (list != null) pendingReads.addAll(list);

            }

        } catch (Exception e) {

            AppLogger.logException("FlagshipHelper", "load pending reads failed", e);

        }

    }

    /**
     * A null channel becomes empty, so (null, 1, m7) gives |1|m7; retryPending splits keys into at
     * most three parts, so the id part may itself contain |.
     */
    private static String buildKey(String channelId, byte channelType, String id) {

        return (channelId == null ? "" : channelId) + "|" + channelType + "|" + id;

    }

    /**
     * Serializes the whole list on every change; if the write fails it is logged and the in-memory
     * list is left as is.
     */
    private static synchronized void savePending() {

        try {

            WKSharedPreferencesUtil.getInstance().putString("flagship_pending_reads",

                    JSON.toJSONString(pendingReads));

        } catch (Exception e) {

            AppLogger.logException("FlagshipHelper", "persist pending reads failed", e);

        }

    }

    /**
     * Fetches read counts and unread counts for the given message ids in two parallel requests and
     * stores each result in ReadCountStore. The runnable runs once both requests have finished,
     * whether they succeeded or failed, and runs at once for a null or empty list.
     */
    public static void markReadAndCount(List list, Runnable runnable) {

        if (list == null || list.isEmpty()) {

            if (runnable != null) runnable.run();

            return;

        }

        // Counts the two outstanding requests; the one that brings the count to zero triggers the
        // runnable.
        AtomicInteger pending = new AtomicInteger(2);

        Runnable onDone = () -> {

            if (pending.decrementAndGet() <= 0) {

                if (runnable != null) runnable.run();

            }

        };

        FlagshipApi.getInstance().fetchReadCounts(list, new ApiCallback() {

            @Override public void onFail(int code, String msg) {

                onDone.run();

            }

            // Store errors are swallowed so the counter is still decremented and the runnable is
            // not left waiting.
            public void onRead(List readList) {

                try {

                    Map map = buildCountMap(readList);

                    ReadCountStore.getInstance().putReadCounts(map);

                } catch (Throwable ignored) {}

                onDone.run();

            }

            // The result is cast to a list of count entries and handled like onRead.
            @Override public void onSuccess(Object result) {

                onRead((List) result);

            }

        });

        FlagshipApi.getInstance().fetchUnreadCounts(list, new ApiCallback() {

            @Override public void onFail(int code, String msg) {

                onDone.run();

            }

            public void onRead(List readList) {

                try {

                    Map map = buildCountMap(readList);

                    ReadCountStore.getInstance().putUnreadCounts(map);

                } catch (Throwable ignored) {}

                onDone.run();

            }

            @Override public void onSuccess(Object result) {

                onRead((List) result);

            }

        });

    }


    /**
     * Restores unsent receipts and then installs the event handlers. Every handler except
     * stop_screen_shot does nothing unless the advanced module is enabled.
     */
    public static void register() {

        loadPending();

        // Keys left over from an earlier session are resent after the first backoff delay, not
        // immediately.
        if (!pendingReads.isEmpty()) {

            AppLogger.info("FlagshipHelper", "resend pending reads: " + pendingReads.size());

            scheduleRetry();

        }

        EventBus.getInstance().register("read_msg", argument -> {

            if (!AppContextHolder.getInstance().isModuleEnabled("advanced")) return null;

            if (argument instanceof ReadReceiptEvent) {

                ReadReceiptEvent event = (ReadReceiptEvent) argument;

                List idList = event.getMessageIds();

                if (idList != null && !idList.isEmpty()) {

                    // Adding the ids before reporting keeps them on disk, so a report that fails
                    // or never completes is resent by the retry loop.
                    addPending(event.getChannelId(), event.getChannelType(), idList);

                    // This one request is also the IM's own read report (the server keeps one set
                    // of readers per message), so no second report is sent.
                    reportRead(event.getChannelId(), event.getChannelType(), idList);

                }

            }

            return null;

        });

        // Decides whether receipts are shown for a message: true only when the advanced module is
        // on and the message was sent by the signed-in user.
        EventBus.getInstance().register("show_receipt", argument -> {

            if (!AppContextHolder.getInstance().isModuleEnabled("advanced")) return false;

            if (argument instanceof WKMsg) {

                WKMsg msg = (WKMsg) argument;

                String uid = AccountManager.getInstance().getUid();

                return !TextUtils.isEmpty(msg.fromUID) && msg.fromUID.equals(uid);

            }

            return false;

        });

        // Opens the read-detail screen for a message; channel extras are added only when the chat
        // page has a channel, and null ids are passed as empty strings.
        EventBus.getInstance().register("show_msg_read_detail", argument -> {

            if (!AppContextHolder.getInstance().isModuleEnabled("advanced")) return null;

            if (argument instanceof ReadDetailEvent) {

                ReadDetailEvent ev = (ReadDetailEvent) argument;

                if (ev.chatPage != null && ev.chatPage.getActivity() != null) {

                    android.app.Activity activity = ev.chatPage.getActivity();

                    com.xinbida.wukongim.entity.WKChannel channel = ev.chatPage.getChannel();

                    android.content.Intent intent = new android.content.Intent(activity, ReadDetailActivity.class);

                    intent.putExtra("message_id", nullToEmpty(ev.messageId));

                    if (channel != null) {

                        intent.putExtra("channel_id", nullToEmpty(channel.channelID));

                        // The byte channel type is widened to int for the extra.
                        intent.putExtra("channel_type", (int) channel.channelType);

                    }

                    activity.startActivity(intent);

                }

            }

            return null;

        });

        // screenshot watcher

        EventBus.getInstance().register("start_screen_shot", argument -> {

            if (!AppContextHolder.getInstance().isModuleEnabled("advanced")) return null;

            if (argument instanceof android.app.Activity) {

                ScreenshotWatcher.getInstance().start((android.app.Activity) argument);

            }

            return null;

        });

        // Stopping is not gated by the module check, so a watcher started earlier is torn down
        // even if the module has been switched off since.
        EventBus.getInstance().register("stop_screen_shot", argument -> {

            ScreenshotWatcher.getInstance().stop();

            return null;

        });

    }

    /**
     * Removes each matching key and saves only if at least one was present; ids that were never
     * added are ignored.
     */
    private static synchronized void removePendingLocked(String channelId, byte channelType, List ids) {

        if (ids == null) return;

        boolean changed = false;

        for (Object idObj : ids) {

            String key = buildKey(channelId, channelType, (String) idObj);

            if (pendingReads.remove(key)) changed = true;

        }

        if (changed) savePending();

    }

    /**
     * Sends one read report for ids that belong to a single channel. On success the ids leave the
     * pending list, the retry is cancelled and the backoff reset if nothing else is pending, and
     * counts are refreshed. On failure the ids stay pending and a retry is armed unless one is
     * already queued.
     */
    private static void reportRead(String channelId, byte channelType, List ids) {

        FlagshipApi.getInstance().reportRead(channelId, channelType, ids, new ApiCallback() {

            public void onReported(CommonResponse response) {

                removePending(channelId, channelType, ids);

                // The emptiness test and the cancel happen under the class lock, together with the
                // other synchronized changes to the list.
                synchronized (FlagshipHelper.class) {

                    if (pendingReads.isEmpty()) cancelRetry();

                }

                try {

                    // Refreshes counts for the ids just reported; no completion action is needed
                    // here.
                    markReadAndCount(ids, null);

                } catch (Throwable ignored) {}

            }

            @Override public void onFail(int code, String msg) {
                AppLogger.error("FlagshipHelper", "reportRead failed channel=" + channelId + " code=" + code + " msg=" + msg + " ids=" + ids.size());

                onReportFailed();

            }

            @Override public void onSuccess(Object result) {

                onReported((CommonResponse) result);

            }

        });

    }

    /**
     * Rebuilds batches from the pending keys so that each channel gets one report; for keys
     * g1|2|a, g1|2|b and u5|1|c it sends two reports, one for channel g1 of type 2 with [a, b] and
     * one for u5 of type 1 with [c].
     */
    private static void retryPending() {

        Map groups = new HashMap();

        Map channelMap = new HashMap();

        Map typeMap = new HashMap();

        synchronized (FlagshipHelper.class) {

            if (pendingReads.isEmpty()) return;

            // Iterates over a copy and sends the reports only after leaving the lock, so callbacks
            // that remove keys do not run against this loop.
            for (String key : new java.util.ArrayList<String>(pendingReads)) {

                String[] parts = key.split("\\|", 3);

                // Keys that do not split into three parts are skipped but remain in the list.
                if (parts.length != 3) continue;

                String groupKey = parts[0] + "|" + parts[1];

                ((List) groups.computeIfAbsent(groupKey, k -> new java.util.ArrayList())).add(parts[2]);

                channelMap.put(groupKey, parts[0]);

                try {

                    // An unparsable type falls back to 0 for the whole group, and a channel stored
                    // from null comes back as an empty string.
                    typeMap.put(groupKey, Byte.parseByte(parts[1]));

                } catch (NumberFormatException nfe) {

                    typeMap.put(groupKey, (byte) 0);

                }

            }

        }

        for (Object entry : groups.entrySet()) {

            String groupKey = (String) ((Map.Entry) entry).getKey();

            List ids = (List) ((Map.Entry) entry).getValue();

            String channelId = (String) channelMap.get(groupKey);

            byte channelType = ((Byte) typeMap.get(groupKey)).byteValue();

            reportRead(channelId, channelType, ids);

        }

    }

    /**
     * Queues at most one retry; a call while one is queued changes nothing, not even the delay.
     * Each retry that is queued doubles the delay for the next one, up to 60000 ms.
     */
    private static synchronized void scheduleRetry() {

        if (retryRunnable != null) return;

        retryRunnable = () -> {

            // Cleared before retrying, so a failure inside retryPending can queue the next
            // attempt.
            retryRunnable = null;

            retryPending();

        };

        mainHandler.postDelayed(retryRunnable, retryDelay);

        retryDelay = Math.min(retryDelay * 2, 60000L);

    }

    private static String nullToEmpty(String input) {

        return input == null ? "" : input;

    }

    /**
     * Maps message_id to count for each FlagshipCount entry; other elements and null ids are
     * skipped, a later duplicate id overwrites an earlier one, and any error returns what was
     * built so far.
     */
    private static Map buildCountMap(List list) {

        Map map = new HashMap();

        if (list == null) return map;

        try {

            for (Object o : list) {

                if (!(o instanceof FlagshipCount)) continue;

                FlagshipCount count = (FlagshipCount) o;

                if (count.message_id != null) map.put(count.message_id, count.count);

            }

        } catch (Throwable ignored) {}

        return map;

    }

    /**
     * Singleton that watches the shared image store while started for an activity and, when a new
     * screenshot appears, sends a screenshot message to that chat's channel.
     */
    static class ScreenshotWatcher {

        private static final ScreenshotWatcher instance = new ScreenshotWatcher();

        /**
         * Weak, so the watcher does not keep a closed activity alive.
         */
        private java.lang.ref.WeakReference activityRef;

        private android.database.ContentObserver observer;

        /**
         * Wall-clock milliseconds at start; images added earlier are ignored.
         */
        private long startTime;

        /**
         * Id of the last image already reported, so repeated change notifications for one image
         * send only one message.
         */
        private long lastScreenshotId = -1;

        static ScreenshotWatcher getInstance() {

            return instance;

        }

        /**
         * Replaces any previous watch; nothing is registered if the activity is finishing, the app
         * context is missing, or image read permission is not granted (READ_MEDIA_IMAGES from API
         * 33, READ_EXTERNAL_STORAGE before that).
         */
        synchronized void start(android.app.Activity activity) {

            stop();

            if (activity == null || activity.isFinishing()) return;

            android.content.Context appContext = com.chat.uikit.UIKitApplication.getInstance().getContext();

            if (appContext == null) return;

            String permission = android.os.Build.VERSION.SDK_INT >= 33

                    ? android.Manifest.permission.READ_MEDIA_IMAGES

                    : android.Manifest.permission.READ_EXTERNAL_STORAGE;

            if (ContextCompat.checkSelfPermission(appContext, permission)

                    != android.content.pm.PackageManager.PERMISSION_GRANTED) return;

            activityRef = new java.lang.ref.WeakReference(activity);

            startTime = System.currentTimeMillis();

            lastScreenshotId = -1;

            // The observer's handler is on the main looper, so onChange and the query it triggers
            // run on the main thread.
            observer = new android.database.ContentObserver(new android.os.Handler(android.os.Looper.getMainLooper())) {

                @Override public void onChange(boolean selfChange, android.net.Uri uri) {

                    queryLatestScreenshot();

                }

            };

            try {

                android.content.ContentResolver cr = appContext.getContentResolver();

                // Descendant URIs are included, so changes to individual images also notify the
                // observer.
                cr.registerContentObserver(

                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);

            } catch (Exception e) {

                // On failure the watcher stays inactive and stop has nothing to unregister.
                observer = null;

            }

        }

        synchronized void stop() {

            if (observer != null) {

                try {

                    android.content.Context appContext = com.chat.uikit.UIKitApplication.getInstance().getContext();

                    if (appContext != null) appContext.getContentResolver().unregisterContentObserver(observer);

                } catch (Exception ignored) {}

                observer = null;

            }

            activityRef = null;

        }

        /**
         * Looks only at the newest image by DATE_ADDED and reads the columns by their position in
         * the projection.
         */
        private void queryLatestScreenshot() {

            android.app.Activity activity = activityRef == null ? null : (android.app.Activity) activityRef.get();

            if (activity == null || activity.isFinishing()) return;

            android.content.Context appContext = com.chat.uikit.UIKitApplication.getInstance().getContext();

            if (appContext == null) return;

            android.content.ContentResolver cr = appContext.getContentResolver();

            String[] projection;

            // RELATIVE_PATH exists from API 29, so the folder name joins the name check only
            // there.
            if (android.os.Build.VERSION.SDK_INT >= 29) {

                projection = new String[]{

                        android.provider.MediaStore.Images.Media._ID,

                        android.provider.MediaStore.Images.Media.DISPLAY_NAME,

                        android.provider.MediaStore.Images.Media.DATE_ADDED,

                        android.provider.MediaStore.Images.Media.RELATIVE_PATH

                };

            } else {

                projection = new String[]{

                        android.provider.MediaStore.Images.Media._ID,

                        android.provider.MediaStore.Images.Media.DISPLAY_NAME,

                        android.provider.MediaStore.Images.Media.DATE_ADDED

                };

            }

            try (android.database.Cursor cursor = cr.query(

                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,

                    projection, null, null,

                    android.provider.MediaStore.Images.Media.DATE_ADDED + " DESC")) {

                if (cursor == null || !cursor.moveToFirst()) return;

                long id = cursor.getLong(0);

                String name = cursor.isNull(1) ? "" : cursor.getString(1);

                long dateAdded = cursor.isNull(2) ? 0 : cursor.getLong(2);

                String path = projection.length > 3

                        ? (cursor.isNull(3) ? "" : cursor.getString(3))

                        : "";

                if (id == lastScreenshotId) return;

                // DATE_ADDED is in seconds while startTime is in milliseconds; with startTime at
                // 10500 ms, an image added at 10 s gives 10000 and is skipped.
                if (dateAdded * 1000 < startTime) return;

                String lower = (name + " " + path).toLowerCase();

                // A match on either keyword in the file name or the folder counts as a screenshot.
                if (lower.contains("screenshot") || lower.contains("截屏")) {

                    lastScreenshotId = id;

                    sendScreenshotMessage(activity);

                }

            } catch (Exception ignored) {}

        }

        /**
         * Sends only when the watched activity is a ChatActivity with a channel; the message type
         * is taken from the screenshot content model, and any error is swallowed.
         */
        private void sendScreenshotMessage(android.app.Activity activity) {

            if (!(activity instanceof com.chat.uikit.chat.ChatActivity)) return;

            try {

                com.chat.uikit.chat.ChatActivity chatActivity = (com.chat.uikit.chat.ChatActivity) activity;

                com.xinbida.wukongim.entity.WKChannel channel = chatActivity.getChannel();

                if (channel == null) return;

                com.xinbida.wukongim.entity.WKMsg msg = new com.xinbida.wukongim.entity.WKMsg();

                msg.channelID = channel.channelID;

                msg.channelType = channel.channelType;

                msg.baseContentMsgModel = new com.chat.uikit.chat.msgmodel.WKScreenshotContent();

                msg.type = msg.baseContentMsgModel.type;

                msg.setChannelInfo(channel);

                MessageManager.getInstance().sendMessage(msg);

            } catch (Exception ignored) {}

        }

    }

}
