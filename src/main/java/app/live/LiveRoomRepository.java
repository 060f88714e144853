/*
 * Fetches and updates live-room data through RoomService requests made with the inherited request
 * helper. Each method wraps the caller's ApiCallback so that a raw JSON success result becomes an
 * entity: a LiveRoom, a list of rooms or chat messages, a like count, raw JSON or null. The static
 * parse methods turn single JSON objects into LiveRoom, ChatMessage, RewardGrant and
 * RewardProgress, with parseRoom calling parseRewardProgress for the nested progress object. One
 * shared instance is exposed through a lazily initialised holder class.
 */
package app.live;

import app.network.ApiCallback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;

import java.util.ArrayList;
import java.util.List;

import entity.ChatMessage;
import entity.LiveRoom;
import entity.LiveRoom.RewardGrant;
import entity.LiveRoom.RewardProgress;

/**
 * Every call forwards onFail code and message unchanged; only success results are reshaped.
 */
public class LiveRoomRepository extends WKBaseModel {

    /**
     * A service is obtained through createService on each call rather than kept in a field.
     */
    private RoomService getService() {
        return createService(RoomService.class);
    }

    public void joinRoom(long roomId, ApiCallback callback) {
        request(getService().joinRoom(roomId), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // Assumes the success result is a JSONObject; a null result reaches the caller as
                // a null room because parseRoom returns null for it.
                callback.onSuccess(parseRoom((JSONObject) result));
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    public void fetchRoom(long roomId, ApiCallback callback) {
        // Reshapes success exactly like joinRoom; only the service endpoint differs.
        request(getService().getRoom(roomId), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(parseRoom((JSONObject) result));
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * Unlike the single-room calls, the success result is expected to wrap rooms under a list key.
     */
    public void fetchRoomList(ApiCallback callback) {
        request(getService().getRoomList(), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // A missing list key gives an empty list, and null entries are skipped, e.g. three
                // entries with one null yields two rooms.
                List<LiveRoom> rooms = new ArrayList<>();
                JSONObject json = (JSONObject) result;
                JSONArray list = json.getJSONArray("list");
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        LiveRoom room = parseRoom(list.getJSONObject(i));
                        if (room != null) {
                            rooms.add(room);
                        }
                    }
                }
                // The list is delivered even when empty, so success never hands the caller a null
                // list.
                callback.onSuccess(rooms);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    public void fetchMessages(long roomId, long afterId, ApiCallback callback) {
        // afterId goes to the service unchanged; the repository does not filter or sort messages
        // by it.
        request(getService().getMessages(roomId, afterId), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                List<ChatMessage> messages = new ArrayList<>();
                JSONObject json = (JSONObject) result;
                JSONArray list = json.getJSONArray("list");
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        // Same filtering as fetchRoomList: a null element is dropped rather than
                        // added as null.
                        ChatMessage message = parseChatMessage(list.getJSONObject(i));
                        if (message != null) {
                            messages.add(message);
                        }
                    }
                }
                callback.onSuccess(messages);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    public void sendMessage(long roomId, String content, ApiCallback callback) {
        // The body carries only the content field; the server's reply is not parsed and success
        // reports null.
        JSONObject body = new JSONObject();
        body.put("content", content);
        request(getService().sendMessage(roomId, body), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(null);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 返回服务端给出的点赞数 like_count。
     */
    public void likeRoom(long roomId, ApiCallback callback) {
        request(getService().likeRoom(roomId), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // getIntValue yields 0 when like_count is absent, so a reply without it reports
                // zero likes.
                callback.onSuccess(((JSONObject) result).getIntValue("like_count"));
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 回调可为 null；成功时透传原始 JSON。
     */
    public void reportWatchHeartbeat(long roomId, ApiCallback callback) {
        request(getService().watchHeartbeat(roomId), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // Both paths check for null, so callers can send the heartbeat without listening
                // for the outcome.
                if (callback != null) {
                    callback.onSuccess((JSONObject) result);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }

    public void leaveRoom(long roomId) {
        // 结果被忽略
        request(getService().leaveRoom(roomId), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * Missing numeric fields become 0 and missing strings null, since getLongValue and getIntValue
     * default to zero while getString returns null.
     */
    public static LiveRoom parseRoom(JSONObject json) {
        if (json == null) {
            return null;
        }
        LiveRoom room = new LiveRoom();
        room.id = json.getLongValue("id");
        room.roomNo = json.getString("room_no");
        room.hostUid = json.getString("host_uid");
        room.hostName = json.getString("host_name");
        room.title = json.getString("title");
        room.cover = json.getString("cover");
        room.announcement = json.getString("announcement");
        room.status = json.getString("status");
        room.hlsUrl = json.getString("hls_url");
        // online_count is read as a long while the other counts are read as int.
        room.onlineCount = json.getLongValue("online_count");
        room.peakViewers = json.getIntValue("peak_viewers");
        room.visitCount = json.getIntValue("visit_count");
        room.likeCount = json.getIntValue("like_count");
        room.startedCount = json.getIntValue("started_count");
        room.startedAt = json.getString("started_at");
        room.endedAt = json.getString("ended_at");
        // A missing or unparseable reward_progress object leaves hasRewardProgress false;
        // otherwise the parsed progress is handed to setRewardProgress.
        RewardProgress reward = parseRewardProgress(json.getJSONObject("reward_progress"));
        if (reward != null) {
            room.setRewardProgress(reward);
        } else {
            room.hasRewardProgress = false;
        }
        return room;
    }

    public static ChatMessage parseChatMessage(JSONObject json) {
        if (json == null) {
            return null;
        }
        ChatMessage message = new ChatMessage();
        message.id = json.getLongValue("id");
        message.uid = json.getString("uid");
        message.userName = json.getString("user_name");
        message.content = json.getString("content");
        // Each flag is true only for the exact value 1: a missing field or a value of 2 both give
        // false.
        message.isHost = json.getIntValue("is_host") == 1;
        message.isManager = json.getIntValue("is_manager") == 1;
        message.isSystem = json.getIntValue("is_system") == 1;
        message.isReward = json.getIntValue("is_reward") == 1;
        message.createdAt = json.getString("created_at");
        return message;
    }

    public static RewardGrant parseRewardGrant(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Any exception thrown while reading the fields is caught, so the caller gets null rather
        // than a partly filled grant.
        try {
            RewardGrant grant = new RewardGrant();
            grant.rewardCents = json.getLongValue("reward_cents");
            grant.watchedMinutes = json.getIntValue("watched_minutes");
            return grant;
        } catch (Exception e) {
            return null;
        }
    }

    public static RewardProgress parseRewardProgress(JSONObject json) {
        if (json == null) {
            return null;
        }
        // As in parseRewardGrant, a failure reading any field returns null, which parseRoom treats
        // the same as an absent progress object.
        try {
            RewardProgress progress = new RewardProgress();
            progress.watchedSeconds = json.getLongValue("watched_seconds");
            progress.rewardMinutes = json.getIntValue("reward_minutes");
            progress.rewardCents = json.getLongValue("reward_cents");
            progress.rewardedCount = json.getIntValue("rewarded_count");
            progress.nextRewardInSeconds = json.getLongValue("next_reward_in_seconds");
            // getBooleanValue gives false when enabled is missing.
            progress.enabled = json.getBooleanValue("enabled");
            return progress;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * InstanceHolder is initialised on first call, so the instance is created lazily and once; JVM
     * class initialisation makes this thread-safe.
     */
    public static LiveRoomRepository getSharedInstance() {
        return LiveRoomRepository.InstanceHolder.getInstance();
    }

    /**
     * Being abstract and private, the holder is never instantiated; only its static field is used.
     */
    private abstract static class InstanceHolder {
        private static final LiveRoomRepository instance = new LiveRoomRepository();

        static LiveRoomRepository getInstance() {
            return instance;
        }
    }
}
