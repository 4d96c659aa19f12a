/*
 * Wraps another RequestBody, forwards its type and length, and counts the bytes as they pass to
 * OkHttp's sink, so a subclass can show upload progress in loading.
 */
package com.quarador.android.loaddata.newloaddata;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A request body that reports how much of the wrapped body has been written, for upload
 * progress. {@link #loading} is called on the OkHttp thread.
 */
public abstract class QuaradorRequestBody extends RequestBody {

    private final RequestBody requestBody;

    public QuaradorRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public abstract void loading(long current, long total, boolean done);

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long current = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                current += byteCount;
                // done is true once the count reaches contentLength; with an unknown length of -1
                // it stays false. For 1000 bytes written as 600 then 400, loading gets (600, 1000,
                // false), then (1000, 1000, true).
                loading(current, total, current == total);
            }
        });
        requestBody.writeTo(counting);
        // The buffer holds bytes until it is flushed; without this, the last bytes would be
        // neither counted nor sent.
        counting.flush();
    }
}
