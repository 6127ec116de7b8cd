/*
 * Creates an OkHttpClient that runs ConnectivityInterceptor on each call and uses an SSL socket
 * factory built from the platform's default trust managers, with 60 s connect and 180 s read
 * timeouts. Any setup error is rethrown unchecked.
 */
package com.dalvetix.esignpdf.webapi;

import android.content.Context;

import com.dalvetix.esignpdf.helper.networkutils.ConnectivityInterceptor;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

    public static OkHttpClient createHttpClient(final Context context) {
        try {
            // Trust managers backed by the platform's default trust store
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the system default trust store.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            // OkHttp needs the trust manager alongside the socket factory; the cast assumes the
            // first entry is an X509TrustManager, and a ClassCastException is caught below and
            // rethrown.
            return new OkHttpClient.Builder()
                    .addInterceptor(new ConnectivityInterceptor(context))
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(180, TimeUnit.SECONDS)
                    .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                    .build();
        } catch (Exception e) {
            // Checked exceptions from getInstance and init become unchecked, so ApiClient callers
            // get an exception rather than null.
            throw new RuntimeException(e);
        }
    }
}
