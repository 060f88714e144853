/*
 * Keeps group members in the local "member" table: every read goes through query, which selects by
 * channel id and type plus an optional extra clause, and save deletes the channel's rows before
 * inserting each given member with replace on conflict.
 */
package com.xinbida.wukongim.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xinbida.wukongim.db.WKDBHelper;
import com.xinbida.wukongim.entity.WKChannelMember;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the IM SDK, which is not served (see WKIM).
/** The members of the group channels known on this device. */
public class ChannelMembersManager {

    public WKChannelMember getMember(String channelID, byte channelType, String uid) {
        List<WKChannelMember> list = query("AND member_uid=?", channelID, String.valueOf(channelType), uid);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<WKChannelMember> getMembers(String channelID, byte channelType) {
        return query("", channelID, String.valueOf(channelType));
    }

    public int getMemberCount(String channelID, byte channelType) {
        return getMembers(channelID, channelType).size();
    }

    /** Replaces the channel's members with the given ones. */
    public void save(String channelID, byte channelType, List<WKChannelMember> members) {
        SQLiteDatabase db = WKDBHelper.getDb();
        db.delete("member", "channel_id=? AND channel_type=?", new String[]{channelID, String.valueOf(channelType)});
        for (WKChannelMember m : members) saveMember(m);
    }

    public void saveMember(WKChannelMember m) {
        ContentValues values = new ContentValues();
        values.put("channel_id", m.channelID);
        values.put("channel_type", m.channelType);
        values.put("member_uid", m.memberUID);
        values.put("member_name", m.memberName);
        values.put("member_remark", m.memberRemark);
        values.put("role", m.role);
        WKDBHelper.getDb().insertWithOnConflict("member", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<WKChannelMember> query(String extra, String... args) {
        List<WKChannelMember> list = new ArrayList<>();
        try (Cursor c = WKDBHelper.getDb().rawQuery("SELECT * FROM member WHERE channel_id=? AND channel_type=? " + extra, args)) {
            while (c.moveToNext()) {
                WKChannelMember m = new WKChannelMember();
                m.channelID = c.getString(c.getColumnIndexOrThrow("channel_id"));
                m.channelType = (byte) c.getInt(c.getColumnIndexOrThrow("channel_type"));
                m.memberUID = c.getString(c.getColumnIndexOrThrow("member_uid"));
                m.memberName = c.getString(c.getColumnIndexOrThrow("member_name"));
                m.memberRemark = c.getString(c.getColumnIndexOrThrow("member_remark"));
                m.role = c.getInt(c.getColumnIndexOrThrow("role"));
                list.add(m);
            }
        }
        return list;
    }
}
