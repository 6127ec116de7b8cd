/*
 * Streams the file into an OkHttp request as an application/pdf body, 8192 bytes at a time. After
 * each chunk it reports the cumulative percentage to the context, but only when that context
 * implements ProgressListener. onComplete follows a full copy. An I/O failure calls onError and is
 * rethrown, so the call fails too.
 */
package com.dalvetix.esignpdf.helper;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * The PDF file as a request body. While it is written, the context is told the progress, in percent,
 * if it is a ProgressListener.
 */
public class FileRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(int progress);

        void onComplete();

        void onError();
    }

    private static final int BUFFER_SIZE = 8192;

    private final File file;
    private final ProgressListener listener;

    public FileRequestBody(File file, Context context) {
        this.file = file;
        // Any other context leaves listener null, and every callback below is then skipped.
        this.listener = context instanceof ProgressListener ? (ProgressListener) context : null;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/pdf");
    }

    @Override
    public long contentLength() {
        // Read from the file each time, so it matches writeTo only while the file stays unchanged.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long length = file.length();
        long written = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                written += read;
                if (listener != null) {
                    // Integer percent of the length read at the start, e.g. 20000 bytes give 40,
                    // 81, 100. The max with 1 keeps an empty file from dividing by zero.
                    listener.onProgress((int) (100 * written / Math.max(length, 1)));
                }
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onError();
            }
            throw e;
        }
        if (listener != null) {
            listener.onComplete();
        }
    }
}
