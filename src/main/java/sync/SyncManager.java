package sync;

import user.ChannelInfoLoader;

/** Brings the device's channels up to date with the server (the keep-alive watchdog runs it). */
public class SyncManager {
    private static final SyncManager INSTANCE = new SyncManager();

    public static SyncManager getInstance() {
        return INSTANCE;
    }

    /** Stores the user's groups and their members from the server. */
    public void sync() {
        ChannelInfoLoader.getInstance().syncGroups(() -> {
        });
    }
}
