package com.dalvetix.emvideorecordersdk.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files of the recordings, and the module's simple alert.
 */
public final class RecorderUtils {

    /** The media type of getOutputFile for a video; other types are pictures. */
    private static final int MEDIA_TYPE_VIDEO = 1;

    /** Deletes everything inside the directory, which stays. */
    public static void deleteContents(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    /**
     * A new file, named by the time, for a recording (MEDIA_TYPE_VIDEO, .mp4) or a picture (.jpg), in
     * the app's pictures directory.
     */
    public static File getOutputFile(int type, Context context) {
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory != null && !directory.exists()) {
            directory.mkdirs();
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(directory, type == MEDIA_TYPE_VIDEO ? "VID_" + time + ".mp4" : "IMG_" + time + ".jpg");
    }

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
