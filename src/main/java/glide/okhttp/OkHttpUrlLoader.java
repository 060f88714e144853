package glide.okhttp;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;

import app.network.OkHttpProvider;
import okhttp3.Call;

public class OkHttpUrlLoader implements ModelLoader {

    private final Call.Factory callFactory;

    public OkHttpUrlLoader(Call.Factory callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public boolean handles(Object model) {
        // Any model that is not a GlideUrl throws ClassCastException here instead of returning
        // false.
        return handlesModel((GlideUrl) model);
    }

    @Override
    public LoadData buildLoadData(Object model, int width, int height, Options options) {
        return createLoadData((GlideUrl)model, width, height, options);
    }

    public LoadData createLoadData(GlideUrl model, int width, int height, Options options) {
        // Each load gets a new fetcher, because a fetcher holds per-request state: the call,
        // callback, stream and body.
        return new LoadData(model, new OkHttpStreamFetcher(callFactory, model));
    }

    /**
     * Always true, so every GlideUrl goes to OkHttp.
     */
    public  boolean handlesModel(GlideUrl model) {
        // Handles all models.
        return true;
    }

    /**
     * The default factory for {@link OkHttpUrlLoader}s.
     */
    public static class DefaultFactory  implements ModelLoaderFactory {
        /**
         * One client is shared by every factory built with the no-argument constructor. It is
         * volatile so the double-checked lazy init below publishes it safely.
         */
        private static volatile Call.Factory defaultClient;
        private final Call.Factory client;

        public DefaultFactory() {
            this(getDefaultClient());
        }

        /**
         * Constructor for a new Factory that runs requests using given client.
         */
        public DefaultFactory(Call.Factory client) {
            this.client = client;
        }

        private static Call.Factory getDefaultClient() {
            if (defaultClient == null) {
                synchronized (DefaultFactory.class) {
                    // Checked again under the lock, so two racing threads create only one client.
                    if (defaultClient == null) {
                        defaultClient = OkHttpProvider.getInstance().getClient();
                    }
                }
            }
            return defaultClient;
        }

        @Override
        public void teardown() {
            // Nothing to do.
        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory registry) {
            return new OkHttpUrlLoader(client);
        }
    }
}
