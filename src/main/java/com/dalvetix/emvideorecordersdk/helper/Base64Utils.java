package com.dalvetix.emvideorecordersdk.helper;

import android.util.Base64;

/**
 * Base64 as the video server sends it.
 */
public final class Base64Utils {

    public static byte[] decodeBase64(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }
}
