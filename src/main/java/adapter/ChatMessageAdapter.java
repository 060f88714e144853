/*
 * Appends live-room chat lines to the adapter's own data list and notifies only the inserted
 * positions, so earlier rows are not rebound; convert then formats each row from its ChatMessage.
 */
package adapter;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.test.demo2.R;

import java.util.List;

import entity.ChatMessage;

/** The chat of a live room: "name: text" lines; the host is tagged, system lines stand apart. */
public class ChatMessageAdapter extends BaseQuickAdapter<ChatMessage, BaseViewHolder> {

    public ChatMessageAdapter() {
        super(R.layout.item_live_message);
    }

    public void addMessage(ChatMessage message) {
        getData().add(message);
        notifyItemInserted(getData().size() - 1);
    }

    public void addMessages(List<ChatMessage> messages) {
        // The old size is taken before addAll, so it is the first new index: with 5 rows and 3 new
        // ones, positions 5 to 7 are announced.
        int start = getData().size();
        getData().addAll(messages);
        notifyItemRangeInserted(start, messages.size());
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ChatMessage message) {
        TextView text = holder.getView(R.id.liveMessageTv);
        if (message.isSystem) {
            text.setText(message.content);
            text.setTextColor(getContext().getResources().getColor(R.color.live_notice));
            // Returning here keeps system lines out of the name format and the light text colour.
            return;
        }
        String name = message.isHost ? getContext().getString(R.string.live_host_tag, message.userName) : message.userName;
        text.setText(getContext().getString(R.string.live_message_format, name, message.content));
        text.setTextColor(getContext().getResources().getColor(R.color.live_text_light));
    }
}
