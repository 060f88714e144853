package manager;

import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKMsg;

/** Sending chat messages through the IM: a new message, or a failed one again. */
public class MessageManager {
    private static final MessageManager INSTANCE = new MessageManager();

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    /** Sends a message whose channel and baseContentMsgModel are set. */
    public void sendMessage(WKMsg msg) {
        WKIM.getInstance().getMsgManager().sendMessage(msg);
    }

    public void resend(WKMsg msg) {
        WKIM.getInstance().getMsgManager().resend(msg);
    }
}
