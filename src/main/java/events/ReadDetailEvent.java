package events;

import com.chat.base.msg.IConversationContext;

/** Who read one of the chat's messages (event "show_msg_read_detail"). */
public class ReadDetailEvent {
    public final IConversationContext chatPage;
    public final String messageId;

    public ReadDetailEvent(IConversationContext chatPage, String messageId) {
        this.chatPage = chatPage;
        this.messageId = messageId;
    }
}
