package com.dalvetix.esignpdf.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;

/**
 * File names of picked documents and of saved files.
 */
public final class FileUtils {

    /**
     * The display name the content provider gives for the Uri, or else the last segment of its path.
     */
    public static String getFileName(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * The name of the file at the end of the path, e.g. "a.pdf" for "/x/y/a.pdf".
     */
    public static String getFileNameFromPath(String path) {
        return new File(path).getName();
    }
}
