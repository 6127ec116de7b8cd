package com.dalvetix.emvideorecordersdk.helper;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Resources in the language the recording is made in.
 */
public final class LocaleUtils {

    /** A context like the given one whose resources are those of the language code, e.g. "hi". */
    public static Context getLocalizedContext(Context context, String languageCode) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(languageCode));
        return context.createConfigurationContext(configuration);
    }
}
