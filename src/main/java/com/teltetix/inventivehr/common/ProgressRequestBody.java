/*
 * A multipart entity that reports upload progress. writeTo wraps the destination stream in a
 * CountingOutputStream, which forwards each write and then passes the running byte total to the
 * ProgressListener. The listener receives cumulative totals, not per-write amounts.
 */
package com.teltetix.inventivehr.common;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressRequestBody extends org.apache.http.entity.mime.MultipartEntity {

    private final ProgressListener listener;

    public ProgressRequestBody(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A new counter is made on each call, so writing the entity twice restarts the count at
        // zero.
        super.writeTo(new CountingOutputStream(out, listener));
    }


    public interface ProgressListener {
        void onProgress(long bytesWritten);
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long count;

        public CountingOutputStream(final OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            count = 0;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            count += 1;
            // The listener must be non-null, because it is called on every write.
            listener.onProgress(count);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Overriding this keeps bulk writes in one call; FilterOutputStream's own version
            // writes byte by byte, which would call onProgress once per byte.
            out.write(b, off, len);
            count += len;
            listener.onProgress(count);
        }



    }
}
