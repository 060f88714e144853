package upload;

import com.chat.base.base.MainThread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Progress of uploads: a listener per upload key, fed by the upload's request body. */
public final class UploadProgress {
    private UploadProgress() {
    }

    public interface ProgressListener {
        void onStart(Object tag, String taskId);

        void onStop(Object tag, String reason);

        void onProgress(Object tag, int percent);
    }

    public static final class Tracker {
        private static final Tracker INSTANCE = new Tracker();
        private final Map<String, ProgressListener> listeners = new ConcurrentHashMap<>();

        private Tracker() {
        }

        public static Tracker getInstance() {
            return INSTANCE;
        }

        public void start(String key, ProgressListener listener) {
            listeners.put(key, listener);
            listener.onStart(key, key);
        }

        public void stop(String key) {
            ProgressListener listener = listeners.remove(key);
            if (listener != null) listener.onStop(key, "stopped");
        }

        /** Reports the percent sent of the upload whose tag is the key; on the main thread. */
        public void progress(Object tag, int percent) {
            MainThread.post(() -> {
                ProgressListener listener = listeners.get(String.valueOf(tag));
                if (listener != null) listener.onProgress(tag, percent);
            });
        }
    }
}
