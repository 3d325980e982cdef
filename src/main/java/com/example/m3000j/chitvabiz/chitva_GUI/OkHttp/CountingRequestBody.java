package com.example.m3000j.chitvabiz.chitva_GUI.OkHttp;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports to the listener how many bytes have been written so far, after
 * each chunk it forwards to the connection.
 */
public class CountingRequestBody extends RequestBody {

    protected RequestBody delegate;
    protected Listener listener;

    public CountingRequestBody(RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    /**
     * -1 when the length cannot be known in advance.
     */
    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The delegate writes into a buffer over CountingSink, so progress is reported for each
        // chunk the buffer hands down.
        BufferedSink bufferedSink = Okio.buffer(new CountingSink(sink));
        delegate.writeTo(bufferedSink);
        // Pushes the buffered tail through CountingSink. Without it the last bytes stay in this
        // buffer, uncounted and unsent, when writeTo returns.
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {

        /**
         * Running total for one writeTo call. Each call makes a new sink, so a repeated write
         * counts again from 0.
         */
        private long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Counted only after super.write returns, so a write that throws adds nothing to the
            // total.
            bytesWritten += byteCount;
            // contentLength is asked again for each chunk; the listener gets -1 when the length is
            // unknown.
            listener.onRequestProgress(bytesWritten, contentLength());
        }
    }

    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }
}
