package com.xinbida.wukongim.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xinbida.wukongim.db.WKDBHelper;
import com.xinbida.wukongim.entity.WKChannel;

// Stand-in for the IM SDK, which is not served (see WKIM).
/** The channels known on this device: names, remarks, avatars, mute. */
public class ChannelManager {

    /** The stored channel, or null. */
    public WKChannel getChannel(String channelID, byte channelType) {
        try (Cursor c = WKDBHelper.getDb().rawQuery("SELECT * FROM channel WHERE channel_id=? AND channel_type=?",
                new String[]{channelID, String.valueOf(channelType)})) {
            if (!c.moveToFirst()) return null;
            WKChannel channel = new WKChannel(channelID, channelType);
            channel.channelName = c.getString(c.getColumnIndexOrThrow("channel_name"));
            channel.channelRemark = c.getString(c.getColumnIndexOrThrow("channel_remark"));
            channel.avatar = c.getString(c.getColumnIndexOrThrow("avatar"));
            channel.avatarCacheKey = c.getString(c.getColumnIndexOrThrow("avatar_cache_key"));
            channel.mute = c.getInt(c.getColumnIndexOrThrow("mute"));
            return channel;
        }
    }

    public void saveOrUpdateChannel(WKChannel channel) {
        ContentValues values = new ContentValues();
        values.put("channel_id", channel.channelID);
        values.put("channel_type", channel.channelType);
        values.put("channel_name", channel.channelName);
        values.put("channel_remark", channel.channelRemark);
        values.put("avatar", channel.avatar);
        values.put("avatar_cache_key", channel.avatarCacheKey);
        values.put("mute", channel.mute);
        WKDBHelper.getDb().insertWithOnConflict("channel", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Keeps the channel's other fields and sets its name, when the name is not empty. */
    public void updateName(String channelID, byte channelType, String name) {
        if (name == null || name.isEmpty()) return;
        WKChannel channel = getChannel(channelID, channelType);
        if (channel == null) channel = new WKChannel(channelID, channelType);
        channel.channelName = name;
        saveOrUpdateChannel(channel);
    }

    /** Keeps the channel's other fields and sets the key that tells its avatar's versions apart. */
    public void updateAvatarCacheKey(String channelID, byte channelType, String key) {
        WKChannel channel = getChannel(channelID, channelType);
        if (channel == null) channel = new WKChannel(channelID, channelType);
        channel.avatarCacheKey = key;
        saveOrUpdateChannel(channel);
    }
}
