package store;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The read and unread counts of the user's messages, by message id, as last fetched. */
public class ReadCountStore {
    private static final ReadCountStore INSTANCE = new ReadCountStore();
    private final Map<Object, Object> read = new ConcurrentHashMap<>();
    private final Map<Object, Object> unread = new ConcurrentHashMap<>();

    public static ReadCountStore getInstance() {
        return INSTANCE;
    }

    public void putReadCounts(Map<?, ?> counts) {
        read.putAll(counts);
    }

    public void putUnreadCounts(Map<?, ?> counts) {
        unread.putAll(counts);
    }

    /** The message's count, or -1 when it is not known. */
    public int getReadCount(String messageId) {
        Object count = read.get(messageId);
        return count instanceof Number ? ((Number) count).intValue() : -1;
    }

    public int getUnreadCount(String messageId) {
        Object count = unread.get(messageId);
        return count instanceof Number ? ((Number) count).intValue() : -1;
    }
}
