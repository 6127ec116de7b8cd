/*
 * Stores the whole entry list as one Gson JSON string under a single key in its own private
 * preferences file. save replaces the stored list. load turns it back into TotpEntry objects, or
 * an empty list. reset removes the key, so the next load is empty.
 */
package com.dalvetix.esignpdf.helper.totphelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Keeps the authenticator entries, as JSON, in the app's private preferences.
 */
public final class TotpStorage {

    private static final String PREFS_NAME = "totp_entries";
    private static final String KEY_ENTRIES = "entries";

    public static void save(Context context, ArrayList<TotpEntry> entries) {
        // apply writes to disk in the background; a following load already sees the new value.
        prefs(context).edit().putString(KEY_ENTRIES, new Gson().toJson(entries)).apply();
    }

    public static ArrayList<TotpEntry> load(Context context) {
        String json = prefs(context).getString(KEY_ENTRIES, null);
        ArrayList<TotpEntry> entries = json == null ? null
                : new Gson().<ArrayList<TotpEntry>>fromJson(json, new TypeToken<ArrayList<TotpEntry>>() {
                }.getType());
        // A missing key, or JSON that Gson reads as null, both give an empty list.
        return entries == null ? new ArrayList<>() : entries;
    }

    public static void reset(Context context) {
        prefs(context).edit().remove(KEY_ENTRIES).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
