/*
 * Wraps another RequestBody so its bytes pass through a counting sink: writeTo sends the
 * delegate's output through a ForwardingSink that adds up the bytes written and reports each
 * whole-percent change to UploadProgress.Tracker. Content type and length come straight from the
 * delegate.
 */
package app.upload.model;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import upload.UploadProgress;

/** A request body that reports the percent written to UploadProgress, under the upload's tag. */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody delegate;
    private final Object tag;

    public ProgressRequestBody(RequestBody delegate, Object tag) {
        this.delegate = delegate;
        this.tag = tag;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;
            // Starting at -1 makes the first write report, even at 0 percent.
            private int lastPercent = -1;

            @Override
            public void write(@NonNull Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // Example: 2048 of 8192 bytes gives 25; an unknown length of -1, or 0, reports 100
                // at once.
                int percent = total > 0 ? (int) (written * 100 / total) : 100;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    UploadProgress.Tracker.getInstance().progress(tag, percent);
                }
            }
        });
        delegate.writeTo(counting);
        // The buffered wrapper may still hold bytes, so flushing pushes them through to the real
        // sink.
        counting.flush();
    }
}
