/*
 * Streams a file to OkHttp in 8 KB chunks. After each chunk it posts the cumulative percent to the
 * listener on the main looper, so the UI can update while the upload runs on another thread.
 */
package com.dalvetix.emvideorecordersdk.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file as a request body of the given content type. While it is written, the context, if it is a
 * ProgressListener, is told the progress in percent on the main thread.
 */
public class ProgressRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(int progress);
    }

    private static final int BUFFER_SIZE = 8192;

    private final File file;
    private final String contentType;
    private final ProgressListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ProgressRequestBody(File file, String contentType, Context context) {
        this.file = file;
        this.contentType = contentType;
        // Any other context, or null, leaves no listener, and the upload then runs without
        // progress posts.
        this.listener = context instanceof ProgressListener ? (ProgressListener) context : null;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public long contentLength() {
        // OkHttp may send this length ahead of the body, so the file must not change between this
        // call and writeTo.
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
                    // For example, with a 20,000-byte file the chunks give 40, 81 and 100.
                    // Math.max keeps an empty file from dividing by zero.
                    int progress = (int) (100 * written / Math.max(length, 1));
                    // The percent is copied into the lambda for each chunk, so later chunks cannot
                    // change a value that has already been posted.
                    mainHandler.post(() -> listener.onProgress(progress));
                }
            }
        }
    }
}
