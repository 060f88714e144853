package app.camera;

import androidx.camera.core.a0_2;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.c2_2;
import androidx.camera.core.impl.p1_2;
import androidx.camera.core.impl.q1_2;
import androidx.camera.core.impl.v1_2;

/**
 * Holds the Config it was given, and b() returns that same instance.
 */
public class CaptureRequestConfig implements c2_2 {
    private final Config config;

    public CaptureRequestConfig(Config config) {
        this.config = config;
    }

    @Override
    public Config b() {
        return config;
    }

    public static final class CaptureRequestBuilder implements a0_2 {
        private final q1_2 builder = q1_2.i0();

        /**
         * Starts a fresh builder. For each key that config.e hands the callback under the
         * "camera2.captureRequest.option." prefix, stores config's values for that key. The
         * callback returns true for every key.
         */
        public static CaptureRequestBuilder fromConfig(Config config) {
            CaptureRequestBuilder builder = new CaptureRequestBuilder();
            config.e("camera2.captureRequest.option.", (key) -> {
                builder.a().q(key, config.j(key), config.a(key));
                return true;
            });
            return builder;
        }

        @Override
        public p1_2 a() {
            return builder;
        }

        public CaptureRequestConfig build() {
            // Each call makes a new CaptureRequestConfig from the builder's options at that
            // moment.
            return new CaptureRequestConfig(v1_2.h0(builder));
        }
    }
}
