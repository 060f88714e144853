package c4;

import com.chat.uikit.UIKitApplication;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKConversation;

import app.push.PushNotificationHelper;

/** What the signed-in session leaves on the device: release() takes down its chats' notifications. */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void release() {
        for (WKConversation conversation : WKIM.getInstance().getConversationManager().getAll()) {
            PushNotificationHelper.cancelSessionNotification(UIKitApplication.getInstance(), conversation.channelID);
        }
    }
}
