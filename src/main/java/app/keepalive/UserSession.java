package app.keepalive;

import android.text.TextUtils;

import com.chat.base.config.AccountManager;

/** The signed-in user as the push channels see it. */
public class UserSession {
    public String uid;

    /** The current session, or null when nobody is signed in. */
    public static UserSession getCurrent() {
        String uid = AccountManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(AccountManager.getInstance().getToken())) return null;
        UserSession session = new UserSession();
        session.uid = uid;
        return session;
    }
}
