/*
 * Builds the OkHttpClient used for the video API: ConnectivityInterceptor runs before each call,
 * connects may take up to 60 seconds and reads up to 180. Any exception during construction is
 * rethrown as an unchecked RuntimeException.
 */
package com.dalvetix.emvideorecordersdk.helper.webapi;

import android.content.Context;

import com.dalvetix.emvideorecordersdk.helper.networkutils.ConnectivityInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

    public static OkHttpClient createClient(Context context) {
        try {
            // Uses the platform's default certificate and hostname verification
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .addInterceptor(new ConnectivityInterceptor(context))
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(180L, TimeUnit.SECONDS);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
