package com.xinbida.wukongim.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.db.WKDBHelper;
import com.xinbida.wukongim.entity.WKChannelMember;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.msgmodel.WKMessageContent;
import com.xinbida.wukongim.msgmodel.WKTextContent;
import com.xinbida.wukongim.msgmodel.WKVideoContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// Stand-in for the IM SDK, which is not served (see WKIM).
/**
 * The messages: the content classes by type, the local store, sending through the connection
 * and the listeners of new and changed messages. Listeners are called on the main thread.
 */
public class MsgManager {
    /** New messages: received, sent from here, or stored locally (tips). */
    public interface NewMsgListener {
        void newMsg(List<WKMsg> msgs);
    }

    /** A stored message that changed (its send status, ids). */
    public interface RefreshMsgListener {
        void onRefresh(WKMsg msg);
    }

    private final Map<Integer, Class<? extends WKMessageContent>> contentTypes = new HashMap<>();
    private final Map<String, NewMsgListener> newMsgListeners = new LinkedHashMap<>();
    private final Map<String, RefreshMsgListener> refreshListeners = new LinkedHashMap<>();

    public MsgManager() {
        registerContentMsg(WKTextContent.class);
        registerContentMsg(WKVideoContent.class);
    }

    /** Decodes messages of the class's type (the type its no-argument constructor sets) with it. */
    public void registerContentMsg(Class<? extends WKMessageContent> contentClass) {
        try {
            contentTypes.put(contentClass.getDeclaredConstructor().newInstance().type, contentClass);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(contentClass + " needs a public no-argument constructor", e);
        }
    }

    /** The content of the given type decoded from its JSON, or null (unknown type, bad JSON). */
    public WKMessageContent decodeContent(int type, String json) {
        Class<? extends WKMessageContent> cls = contentTypes.get(type);
        if (cls == null || TextUtils.isEmpty(json)) return null;
        try {
            return cls.getDeclaredConstructor().newInstance().decodeMsg(new JSONObject(json));
        } catch (ReflectiveOperationException | JSONException e) {
            return null;
        }
    }

    public void addOnNewMsgListener(String key, NewMsgListener listener) {
        newMsgListeners.put(key, listener);
    }

    public void removeNewMsgListener(String key) {
        newMsgListeners.remove(key);
    }

    public void addOnRefreshMsgListener(String key, RefreshMsgListener listener) {
        refreshListeners.put(key, listener);
    }

    public void removeRefreshMsgListener(String key) {
        refreshListeners.remove(key);
    }

    /**
     * Sends a message of this user to its channel: fills in what the caller left out (sender,
     * time, order, JSON content from baseContentMsgModel), stores it as sending and hands it to
     * the connection. The server's answer sets it sent or failed; no connection fails it at once.
     */
    public void sendMessage(WKMsg msg) {
        msg.fromUID = WKIM.getInstance().getUid();
        msg.timestamp = System.currentTimeMillis() / 1000;
        if (msg.baseContentMsgModel != null) {
            msg.type = msg.baseContentMsgModel.type;
            msg.content = encode(msg.baseContentMsgModel);
        }
        msg.status = 0;
        msg.orderSeq = getMessageOrderSeq(0, msg.channelID, msg.channelType);
        insert(msg, false);
        notifyNew(msg);
        transmit(msg);
    }

    /** Sends a stored message again, under the same client_msg_no. */
    public void resend(WKMsg msg) {
        msg.status = 0;
        updateStatus(msg);
        transmit(msg);
    }

    private void transmit(WKMsg msg) {
        com.alibaba.fastjson.JSONObject frame = new com.alibaba.fastjson.JSONObject();
        frame.put("type", "send");
        frame.put("client_msg_no", msg.clientMsgNO);
        frame.put("channel_id", msg.channelID);
        frame.put("channel_type", msg.channelType);
        frame.put("payload", JSON.parseObject(msg.content));
        if (!WKIM.getInstance().getConnectionManager().send(frame)) {
            msg.status = 2;
            updateStatus(msg);
        }
    }

    /** The content as stored and sent: its JSON with "type". */
    public static String encode(WKMessageContent content) {
        JSONObject json = content.encodeMsg();
        try {
            json.put("type", content.type);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /** The next local order position in the channel. */
    public long getMessageOrderSeq(long messageSeq, String channelID, byte channelType) {
        return queryLong("SELECT MAX(order_seq) FROM message WHERE channel_id=? AND channel_type=?", channelID, channelType) + 1;
    }

    /** The highest server sequence number of the channel's stored messages, 0 for none. */
    public int getMaxMessageSeqWithChannel(String channelID, byte channelType) {
        return (int) queryLong("SELECT MAX(message_seq) FROM message WHERE channel_id=? AND channel_type=?", channelID, channelType);
    }

    /** Stores a message made on this device (a tip, a call record) and tells the listeners. */
    public void saveAndUpdateConversationMsg(WKMsg msg, boolean addRedDot) {
        if (msg.baseContentMsgModel == null) msg.baseContentMsgModel = decodeContent(msg.type, msg.content);
        insert(msg, addRedDot);
        notifyNew(msg);
    }

    /** The channel's messages of the given types, newest first, older than oldestOrderSeq when it is above 0. */
    public List<WKMsg> searchMsgWithChannelAndContentTypes(String channelID, byte channelType, long oldestOrderSeq, int limit, int[] types) {
        List<String> args = new ArrayList<>();
        args.add(channelID);
        args.add(String.valueOf(channelType));
        StringBuilder placeholders = new StringBuilder();
        for (int type : types) {
            placeholders.append(placeholders.length() == 0 ? "?" : ",?");
            args.add(String.valueOf(type));
        }
        String older = "";
        if (oldestOrderSeq > 0) {
            older = " AND order_seq<?";
            args.add(String.valueOf(oldestOrderSeq));
        }
        args.add(String.valueOf(limit));
        return query("SELECT * FROM message WHERE channel_id=? AND channel_type=? AND type IN (" + placeholders + ")" + older
                + " ORDER BY order_seq DESC LIMIT ?", args.toArray(new String[0]));
    }

    /** Messages of any channel whose searchable words hold the keyword, newest first. */
    public List<WKMsg> searchWithKeyword(String keyword) {
        List<WKMsg> found = new ArrayList<>();
        for (WKMsg msg : query("SELECT * FROM message WHERE content LIKE ? ORDER BY timestamp DESC LIMIT 200", "%" + keyword + "%")) {
            String words = msg.baseContentMsgModel == null ? null : msg.baseContentMsgModel.getSearchableWord();
            if (words != null && words.contains(keyword)) found.add(msg);
        }
        return found;
    }

    /** The channel's messages, oldest first. */
    public List<WKMsg> getMessages(String channelID, byte channelType) {
        return query("SELECT * FROM message WHERE channel_id=? AND channel_type=? ORDER BY order_seq",
                channelID, String.valueOf(channelType));
    }

    public WKMsg getWithClientMsgNO(String clientMsgNO) {
        List<WKMsg> list = query("SELECT * FROM message WHERE client_msg_no=?", clientMsgNO);
        return list.isEmpty() ? null : list.get(0);
    }

    /** A message the server delivered: a new one is stored unread, one known by client_msg_no is updated. */
    void onReceived(com.alibaba.fastjson.JSONObject frame) {
        WKMsg known = getWithClientMsgNO(frame.getString("client_msg_no"));
        if (known != null) {
            onSendAck(frame);
            return;
        }
        WKMsg msg = new WKMsg();
        msg.clientMsgNO = frame.getString("client_msg_no");
        msg.messageID = frame.getString("message_id");
        msg.messageSeq = frame.getIntValue("message_seq");
        msg.channelID = frame.getString("channel_id");
        msg.channelType = frame.getByteValue("channel_type");
        msg.fromUID = frame.getString("from_uid");
        msg.timestamp = frame.getLongValue("timestamp");
        com.alibaba.fastjson.JSONObject payload = frame.getJSONObject("payload");
        msg.type = payload.getIntValue("type");
        msg.content = payload.toJSONString();
        msg.status = 1;
        msg.orderSeq = getMessageOrderSeq(0, msg.channelID, msg.channelType);
        msg.baseContentMsgModel = decodeContent(msg.type, msg.content);
        WKIM.getInstance().getChannelManager().updateName(msg.channelID, msg.channelType, frame.getString("channel_name"));
        ChannelMembersManager members = WKIM.getInstance().getChannelMembersManager();
        if (msg.channelType == 2 && members.getMember(msg.channelID, msg.channelType, msg.fromUID) == null) {
            WKChannelMember member = new WKChannelMember();
            member.channelID = msg.channelID;
            member.channelType = msg.channelType;
            member.memberUID = msg.fromUID;
            member.memberName = frame.getString("from_name");
            members.saveMember(member);
        }
        insert(msg, !msg.fromUID.equals(WKIM.getInstance().getUid()));
        notifyNew(msg);
    }

    /** The server's answer to a send: status 1 with the server's ids, or 2 (refused). */
    void onSendAck(com.alibaba.fastjson.JSONObject frame) {
        WKMsg msg = getWithClientMsgNO(frame.getString("client_msg_no"));
        if (msg == null) return;
        msg.status = frame.getIntValue("status") == 2 ? 2 : 1;
        if (msg.status == 1) {
            msg.messageID = frame.getString("message_id");
            msg.messageSeq = frame.getIntValue("message_seq");
        }
        updateStatus(msg);
    }

    private void updateStatus(WKMsg msg) {
        ContentValues values = new ContentValues();
        values.put("status", msg.status);
        values.put("message_id", msg.messageID);
        values.put("message_seq", msg.messageSeq);
        WKDBHelper.getDb().update("message", values, "client_msg_no=?", new String[]{msg.clientMsgNO});
        for (RefreshMsgListener l : new ArrayList<>(refreshListeners.values())) l.onRefresh(msg);
    }

    private void insert(WKMsg msg, boolean unread) {
        if (TextUtils.isEmpty(msg.clientMsgNO)) msg.clientMsgNO = UUID.randomUUID().toString().replace("-", "");
        ContentValues values = new ContentValues();
        values.put("client_msg_no", msg.clientMsgNO);
        values.put("message_id", msg.messageID);
        values.put("message_seq", msg.messageSeq);
        values.put("channel_id", msg.channelID);
        values.put("channel_type", msg.channelType);
        values.put("from_uid", msg.fromUID);
        values.put("type", msg.type);
        values.put("content", msg.content);
        values.put("timestamp", msg.timestamp);
        values.put("order_seq", msg.orderSeq);
        values.put("status", msg.status);
        values.put("unread", unread ? 1 : 0);
        msg.unread = unread;
        msg.clientSeq = WKDBHelper.getDb().insert("message", null, values);
    }

    private void notifyNew(WKMsg msg) {
        List<WKMsg> list = Collections.singletonList(msg);
        for (NewMsgListener l : new ArrayList<>(newMsgListeners.values())) l.newMsg(list);
    }

    List<WKMsg> query(String sql, String... args) {
        List<WKMsg> list = new ArrayList<>();
        try (Cursor c = WKDBHelper.getDb().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                WKMsg msg = new WKMsg();
                msg.clientSeq = c.getLong(c.getColumnIndexOrThrow("client_seq"));
                msg.clientMsgNO = c.getString(c.getColumnIndexOrThrow("client_msg_no"));
                msg.messageID = c.getString(c.getColumnIndexOrThrow("message_id"));
                msg.messageSeq = c.getInt(c.getColumnIndexOrThrow("message_seq"));
                msg.channelID = c.getString(c.getColumnIndexOrThrow("channel_id"));
                msg.channelType = (byte) c.getInt(c.getColumnIndexOrThrow("channel_type"));
                msg.fromUID = c.getString(c.getColumnIndexOrThrow("from_uid"));
                msg.type = c.getInt(c.getColumnIndexOrThrow("type"));
                msg.content = c.getString(c.getColumnIndexOrThrow("content"));
                msg.timestamp = c.getLong(c.getColumnIndexOrThrow("timestamp"));
                msg.orderSeq = c.getLong(c.getColumnIndexOrThrow("order_seq"));
                msg.status = c.getInt(c.getColumnIndexOrThrow("status"));
                msg.unread = c.getInt(c.getColumnIndexOrThrow("unread")) == 1;
                msg.baseContentMsgModel = decodeContent(msg.type, msg.content);
                list.add(msg);
            }
        }
        return list;
    }

    private static long queryLong(String sql, String channelID, byte channelType) {
        try (Cursor c = WKDBHelper.getDb().rawQuery(sql, new String[]{channelID, String.valueOf(channelType)})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }
}
