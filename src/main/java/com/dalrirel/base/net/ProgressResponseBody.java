package com.dalrirel.base.net;

import com.dalrirel.base.net.callback.Progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a response body and reports to a Progress how many bytes have been read so far, against
 * the body's content length (-1 when the server sends none). The last report, at the end of the
 * stream, has done set.
 */
public class ProgressResponseBody extends ResponseBody {

    private ResponseBody mBody;
    private Progress mProgress;
    private BufferedSource mSource;

    private ProgressResponseBody(ResponseBody body, Progress progress) {
        mBody = body;
        mProgress = progress;
    }

    public static ProgressResponseBody from(ResponseBody body, Progress progress) {
        return new ProgressResponseBody(body, progress);
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() {
        return mBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (mSource == null) {
            mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                private long mRead;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // -1 marks the end of the stream.
                    if (read != -1) {
                        mRead += read;
                    }
                    mProgress.onUpdate(mRead, contentLength(), read == -1);
                    return read;
                }
            });
        }
        return mSource;
    }
}
