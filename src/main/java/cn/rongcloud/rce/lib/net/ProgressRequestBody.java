/*
 * Wraps another RequestBody. Type and length come from the wrapped body, and writeTo routes its
 * bytes through a counting sink that calls back after each chunk.
 */
package cn.rongcloud.rce.lib.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Reports the percentage of a request body written.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody body;
    private final ProgressCallback callback;

    public ProgressRequestBody(RequestBody body, ProgressCallback callback) {
        this.body = body;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The length is read once per write. When it is unknown (-1) or 0, no progress is reported
        // at all.
        final long total = contentLength();
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Counts bytes only after super.write has passed them on, so the percentage never
                // runs ahead of the sink. For example, 500 of 2000 bytes gives 25.
                super.write(source, byteCount);
                written += byteCount;
                if (total > 0) {
                    callback.onProgress((int) (written * 100 / total));
                }
            }
        });
        body.writeTo(progressSink);
        // The counting sink is buffered. Without this flush, the tail of the body could stay in
        // that buffer and never reach the real sink.
        progressSink.flush();
    }
}
