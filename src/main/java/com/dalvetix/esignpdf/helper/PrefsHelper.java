package com.dalvetix.esignpdf.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences store: text values under "__NAME__" style keys in one private
 * SharedPreferences file.
 */
public class PrefsHelper {

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    // Returns defaultValue when the key was never written.
    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
