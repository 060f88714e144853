/*
 * Binds the fragment_conversation layout and exposes an EditText, a Button and a RecyclerView
 * under a LinearLayout root. inflate builds the tree and passes it to bind, which calls the
 * private constructor, and that constructor assigns all three fields through require.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/fragment_conversation.xml. */
public final class FragmentConversationBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final EditText searchEt;
    public final Button startChatBtn;
    public final androidx.recyclerview.widget.RecyclerView conversationRecyclerView;

    private FragmentConversationBinding(View root) {
        rootView = (LinearLayout) root;
        searchEt = require(root, R.id.searchEt);
        startChatBtn = require(root, R.id.startChatBtn);
        conversationRecyclerView = require(root, R.id.conversationRecyclerView);
    }

    @NonNull
    public static FragmentConversationBinding inflate(@NonNull LayoutInflater inflater) {
        // Only the inflater is taken, so no container is passed and the returned root is detached;
        // the caller returns or attaches getRoot() itself.
        return bind(inflater.inflate(R.layout.fragment_conversation, null, false));
    }

    @NonNull
    public static FragmentConversationBinding bind(@NonNull View view) {
        return new FragmentConversationBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
