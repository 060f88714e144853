package entity;

import com.xinbida.wukongim.entity.WKMsg;

/** A row of the chat list: its message and the messages around it (null at the ends). */
public class ChatMsgItemEntity {
    public WKMsg wkMsg;
    public WKMsg previousMsg;
    public WKMsg nextMsg;

    public ChatMsgItemEntity(WKMsg wkMsg) {
        this.wkMsg = wkMsg;
    }
}
