package com.xinbida.wukongim.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xinbida.wukongim.WKIM;

import java.util.Objects;

// Stand-in for the IM SDK, which is not served (see WKIM).
/** The local store of the signed-in user: one SQLite file per user, so history survives a restart. */
public class WKDBHelper extends SQLiteOpenHelper {
    private static WKDBHelper helper;
    private static Context openContext;
    private static String openUid;

    private WKDBHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    /** The database of the user that WKIM was last initialised with. */
    public static synchronized SQLiteDatabase getDb() {
        Context context = WKIM.getInstance().getContext();
        String uid = WKIM.getInstance().getUid();
        if (helper == null || context != openContext || !Objects.equals(uid, openUid)) {
            if (helper != null) helper.close();
            helper = new WKDBHelper(context, "wk_im_" + (uid == null ? "guest" : uid) + ".db");
            openContext = context;
            openUid = uid;
        }
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message(client_seq INTEGER PRIMARY KEY AUTOINCREMENT, client_msg_no TEXT UNIQUE,"
                + " message_id TEXT, message_seq INTEGER, channel_id TEXT, channel_type INTEGER, from_uid TEXT,"
                + " type INTEGER, content TEXT, timestamp INTEGER, order_seq INTEGER, status INTEGER, unread INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE channel(channel_id TEXT, channel_type INTEGER, channel_name TEXT, channel_remark TEXT,"
                + " avatar TEXT, avatar_cache_key TEXT, mute INTEGER DEFAULT 0, PRIMARY KEY(channel_id, channel_type))");
        db.execSQL("CREATE TABLE member(channel_id TEXT, channel_type INTEGER, member_uid TEXT, member_name TEXT,"
                + " member_remark TEXT, role INTEGER DEFAULT 0, PRIMARY KEY(channel_id, channel_type, member_uid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
