package event;

import com.chat.base.msg.IConversationContext;

/** A call asked for from a chat ("wk_p2p_call"): the chat and the call type (0 voice, 1 video). */
public class P2pCallEvent {
    public final IConversationContext chatContext;
    public final int callType;

    public P2pCallEvent(IConversationContext chatContext, int callType) {
        this.chatContext = chatContext;
        this.callType = callType;
    }
}
