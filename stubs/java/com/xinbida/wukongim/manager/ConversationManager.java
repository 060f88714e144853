/*
 * Builds the conversation list from the message table: one entry per channel, with its
 * highest-order message as lastMsg and its summed unread flags, sorted newest first, then type-2
 * channels without messages; clearUnread zeroes a channel's unread flags.
 */
package com.xinbida.wukongim.manager;

import android.content.ContentValues;
import android.database.Cursor;

import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.db.WKDBHelper;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKConversation;
import com.xinbida.wukongim.entity.WKMsg;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the IM SDK, which is not served (see WKIM).
/** The conversation list: every channel with messages, newest first, then the groups without any. */
public class ConversationManager {

    public List<WKConversation> getAll() {
        List<WKConversation> list = new ArrayList<>();
        MsgManager msgs = WKIM.getInstance().getMsgManager();
        try (Cursor c = WKDBHelper.getDb().rawQuery("SELECT channel_id, channel_type, MAX(order_seq), SUM(unread) FROM message"
                + " GROUP BY channel_id, channel_type", null)) {
            while (c.moveToNext()) {
                WKConversation conv = conversation(c.getString(0), (byte) c.getInt(1));
                List<WKMsg> last = msgs.query("SELECT * FROM message WHERE channel_id=? AND channel_type=? AND order_seq=?",
                        conv.channelID, String.valueOf(conv.channelType), c.getString(2));
                conv.lastMsg = last.isEmpty() ? null : last.get(0);
                conv.unreadCount = c.getInt(3);
                list.add(conv);
            }
        }
        list.sort((a, b) -> Long.compare(b.lastMsg == null ? 0 : b.lastMsg.timestamp, a.lastMsg == null ? 0 : a.lastMsg.timestamp));
        try (Cursor c = WKDBHelper.getDb().rawQuery("SELECT channel_id FROM channel WHERE channel_type=2 AND channel_id NOT IN"
                + " (SELECT channel_id FROM message WHERE channel_type=2)", null)) {
            while (c.moveToNext()) list.add(conversation(c.getString(0), (byte) 2));
        }
        return list;
    }

    private static WKConversation conversation(String channelID, byte channelType) {
        WKConversation conv = new WKConversation();
        conv.channelID = channelID;
        conv.channelType = channelType;
        WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(channelID, channelType);
        conv.channel = channel == null ? new WKChannel(channelID, channelType) : channel;
        return conv;
    }

    /** Marks the channel's messages read. */
    public void clearUnread(String channelID, byte channelType) {
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        WKDBHelper.getDb().update("message", values, "channel_id=? AND channel_type=? AND unread=1",
                new String[]{channelID, String.valueOf(channelType)});
    }
}
