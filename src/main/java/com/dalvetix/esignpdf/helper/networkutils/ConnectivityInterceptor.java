/*
 * OkHttp interceptor that checks network availability through NetworkUtils before each request.
 * When there is no network it throws NoConnectivityException, an IOException, so callers see an
 * ordinary I/O failure. Otherwise it proceeds with a rebuilt copy of the request.
 */
package com.dalvetix.esignpdf.helper.networkutils;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectivityInterceptor implements Interceptor {

    public Context appContext;

    public ConnectivityInterceptor(Context context) {
        this.appContext = context;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        if (!NetworkUtils.isNetworkAvailable(appContext))
            throw new NoConnectivityException();

        Request.Builder requestBuilder = chain.request().newBuilder();
        return chain.proceed(requestBuilder.build());
    }
}
