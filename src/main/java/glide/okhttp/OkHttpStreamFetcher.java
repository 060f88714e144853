/*
 * Fetches a GlideUrl for Glide over OkHttp and returns the response body as an InputStream.
 * loadData copies the URL and headers into a request, keeps Glide's callback and enqueues the call
 * with itself as the OkHttp callback. onResponse or onFailure then reports a stream or an error
 * through the stored callback. cleanup closes the stream and body and drops the callback, and
 * cancel may arrive from another thread while the call is in flight.
 */
package glide.okhttp;

import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpStreamFetcher implements DataFetcher, Callback {


    private final Call.Factory callFactory;
    private final GlideUrl model;

    /**
     * Volatile because cancel can run on a different thread from the one that assigns the call in
     * loadData.
     */
    private volatile Call call;
    private DataFetcher.DataCallback callback;
    private InputStream stream;
    private ResponseBody body;

    public OkHttpStreamFetcher(Call.Factory callFactory, GlideUrl model) {
        this.callFactory = callFactory;
        this.model = model;
    }

    @Override
    public Class getDataClass() {
        return InputStream.class;
    }

    /**
     * The wrapping stream is closed first and its IOException is ignored, then the body is closed;
     * both are null until a response arrives.
     */
    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignored) {
            // Ignored
        }
        if (body != null) {
            body.close();
        }
        callback = null;
    }

    @Override
    public void cancel() {
        // Reads the volatile field once, so the null check and the cancel act on the same call.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback callback) {
        Request.Builder requestBuilder = new Request.Builder().url(model.toStringUrl());
        // Each model header is added to the request; the map gives one value per key.
        for (Map.Entry<String, String> headerEntry : model.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }

        Request request = requestBuilder.build();
        // The callback is stored before the enqueue, so the OkHttp callbacks find it set.
        this.callback = callback;

        call = callFactory.newCall(request);
        call.enqueue(this);
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    // Callback.

    @Override
    public void onFailure(Call call, IOException e) {
        if (Log.isLoggable("OkHttpFetcher", Log.DEBUG)) {
            Log.d("OkHttpFetcher", "OkHttp failed to obtain result", e);
        }

        callback.onLoadFailed(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The body is kept on both success and error paths so that cleanup can close it.
        body = response.body();
        if (response.isSuccessful()) {
            // checkNotNull throws if a successful response has no body; the length is passed along
            // with the body stream to ContentLengthInputStream.obtain.
            long contentLength = Preconditions.checkNotNull(body).contentLength();
            stream = ContentLengthInputStream.obtain(body.byteStream(), contentLength);
            callback.onDataReady(stream);
        } else {
            // A non-2xx status, for example 404, reaches Glide as an HttpException carrying the
            // status message and code.
            callback.onLoadFailed(new HttpException(response.message(), response.code()));
        }
    }
}
