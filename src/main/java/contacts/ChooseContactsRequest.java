package contacts;

import java.util.List;

/**
 * A request to pick contacts (the hook "choose_contacts" opens the contact picker with it). The
 * callback gets the picked users as a list of WKChannel (channelID is the uid).
 */
public class ChooseContactsRequest {
    public interface Callback {
        void onResult(List<?> channels);
    }

    public final boolean multiple;
    public final Callback callback;

    /** The limit (-1: none), the user's own entry and a preset choice are not offered by the picker. */
    public ChooseContactsRequest(int maxCount, boolean multiple, boolean includeSelf, List<String> selected, Callback callback) {
        this.multiple = multiple;
        this.callback = callback;
    }
}
