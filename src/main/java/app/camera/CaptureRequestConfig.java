package app.camera;

import androidx.camera.core.ExtendableBuilder;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.ReadableConfig;
import androidx.camera.core.impl.MutableConfig;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.OptionsBundle;

/**
 * Holds the Config it was given, and getConfig() returns that same instance.
 */
public class CaptureRequestConfig implements ReadableConfig {
    private final Config config;

    public CaptureRequestConfig(Config config) {
        this.config = config;
    }

    @Override
    public Config getConfig() {
        return config;
    }

    public static final class CaptureRequestBuilder implements ExtendableBuilder {
        private final MutableOptionsBundle mutableOptionsBundle = MutableOptionsBundle.create();

        /**
         * Starts a fresh builder. For each key that config.findOptions hands the callback under the
         * "camera2.captureRequest.option." prefix, stores config's values for that key. The
         * callback returns true for every key.
         */
        public static CaptureRequestBuilder fromConfig(Config config) {
            CaptureRequestBuilder builder = new CaptureRequestBuilder();
            config.findOptions("camera2.captureRequest.option.", (key) -> {
                builder.getMutableConfig().insertOption(key, config.getOptionPriority(key), config.retrieveOption(key));
                return true;
            });
            return builder;
        }

        @Override
        public MutableConfig getMutableConfig() {
            return mutableOptionsBundle;
        }

        public CaptureRequestConfig build() {
            // Each call makes a new CaptureRequestConfig from the builder's options at that
            // moment.
            return new CaptureRequestConfig(OptionsBundle.from(mutableOptionsBundle));
        }
    }
}
