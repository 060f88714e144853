/*
 * A data binding with no variables. The constructor finds the chat layout's six views by id
 * through require and keeps them in final fields. inflate goes through DataBindingUtil with no
 * parent. With nothing bound or observed, each binding hook does nothing or reports no change.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Data binding of layout/act_chat_layout.xml (no variables). */
public class ActChatLayoutBinding extends ViewDataBinding {
    public final RecyclerView chatRecyclerView;
    public final EditText chatInputEt;
    public final Button micBtn;
    public final Button moreBtn;
    public final Button sendBtn;
    public final RecyclerView funcRecyclerView;

    public ActChatLayoutBinding(DataBindingComponent component, View root) {
        // The 0 is the number of observed local fields, which is why onFieldChange can always
        // answer false.
        super(component, root, 0);
        chatRecyclerView = require(root, R.id.chatRecyclerView);
        chatInputEt = require(root, R.id.chatInputEt);
        micBtn = require(root, R.id.micBtn);
        moreBtn = require(root, R.id.moreBtn);
        sendBtn = require(root, R.id.sendBtn);
        funcRecyclerView = require(root, R.id.funcRecyclerView);
    }

    @NonNull
    public static ActChatLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the returned root is not attached to any
        // ViewGroup.
        return DataBindingUtil.inflate(inflater, R.layout.act_chat_layout, null, false);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returns false for every id, so every value passed to the generic setter is refused.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, since the layout has nothing to bind.
        return false;
    }
}
