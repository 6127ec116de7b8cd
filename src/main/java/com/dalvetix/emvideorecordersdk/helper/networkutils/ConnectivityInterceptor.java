/*
 * Blocks each HTTP call made through the client it is installed in when NetworkUtils reports no
 * network, throwing NoConnectivityException so callers can tell offline from server failure;
 * otherwise the request is passed on unchanged.
 */
package com.dalvetix.emvideorecordersdk.helper.networkutils;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectivityInterceptor implements Interceptor {
    public Context context;

    public ConnectivityInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            throw new NoConnectivityException();
        }

        Request.Builder builder = chain.request().newBuilder();

        return chain.proceed(builder.build());
    }
}
