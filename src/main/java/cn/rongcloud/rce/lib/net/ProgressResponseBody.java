/*
 * Wraps a ResponseBody and reports download progress as the caller reads. The first source() call
 * builds a counting source over the wrapped body's source, and later calls return that same
 * instance.
 */
package cn.rongcloud.rce.lib.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports the percentage of a response body read.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody body;
    private final ProgressCallback callback;
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody body, ProgressCallback callback) {
        this.body = body;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            // Built once and cached, so the running byte count survives repeated source() calls.
            source = Okio.buffer(new ForwardingSource(body.source()) {
                long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    long total = contentLength();
                    // read returns -1 at end of stream. That is not added to the count, but the
                    // callback still fires once more with the final percentage.
                    if (n != -1) {
                        read += n;
                    }
                    // An unknown length (-1) means no reports. For example, 3000 of 4000 bytes
                    // read reports 75.
                    if (total > 0) {
                        callback.onProgress((int) (read * 100 / total));
                    }
                    return n;
                }
            });
        }
        return source;
    }
}
