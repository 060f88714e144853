package contacts;

import com.chat.base.entity.UserInfoEntity;

import java.util.List;

/**
 * A request to pick contacts (the hook "choose_contacts" opens the contact picker with it). The
 * callback gets the picked users as a list of WKChannel (channelID is the uid).
 */
public class ChooseContactsRequest {
    public interface Callback {
        void onResult(List<?> channels);
    }

    public final int maxCount;
    public final boolean multiple;
    public final Callback callback;
    /** The users to pick from; null: the user's contacts. */
    public List<UserInfoEntity> users;

    /** The limit (-1: none) of a multiple pick; the user's own entry and a preset choice are not offered by the picker. */
    public ChooseContactsRequest(int maxCount, boolean multiple, boolean includeSelf, List<String> selected, Callback callback) {
        this.maxCount = maxCount;
        this.multiple = multiple;
        this.callback = callback;
    }
}
