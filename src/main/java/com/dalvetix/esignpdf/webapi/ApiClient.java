/*
 * Builds Retrofit instances for two kinds of endpoint: ones that need an X-Auth header, and ones
 * that use the shared client from HttpClientFactory. The authenticated builders derive one token
 * from the API key and the string returned by the native getAuthInfo. They then install an OkHttp
 * interceptor that puts that fixed token on every outgoing request, and pair the client with
 * either a Gson or a Simple XML converter. The native library must be loaded by the static block
 * before getAuthInfo can be called.
 */
package com.dalvetix.esignpdf.webapi;

import android.content.Context;

import com.dalvetix.emudhraauthenticationlibrary.authenticate.AuthTokenGenerator;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class ApiClient {
    static {
        // Runs once, when the class is initialised, so getAuthInfo is linked before any builder
        // calls it; if the library is missing, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("emudhracredentialslibrary");
    }

    /**
     * Implemented in the native library loaded above; its result is the second input to
     * AuthTokenGenerator.generateAuthToken.
     */
    public static native String getAuthInfo();

    public static Retrofit createAuthenticatedGsonService(String apiKey, String baseUrl) {
        Retrofit authServiceGson = null;
        try {
            final String specialKey = apiKey;
            final String serviceUrl = baseUrl;

            // The token is computed once for each Retrofit built, so every request through this
            // client carries the same value until a new service is created.
            String AUTH_STR = AuthTokenGenerator.generateAuthToken(specialKey, getAuthInfo());
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            httpClient.addInterceptor(chain-> addAuthHeader(AUTH_STR,chain));
            // Connect timeout is 120 s and read timeout is 300 s, longer than the 60 s and 180 s
            // used by HttpClientFactory.
            httpClient.connectTimeout(120L, TimeUnit.SECONDS);
            httpClient.readTimeout(300L, TimeUnit.SECONDS);

            OkHttpClient client = httpClient.build();

            authServiceGson = new Retrofit.Builder().baseUrl(serviceUrl).client(client).addConverterFactory(GsonConverterFactory.create()).build();
            return authServiceGson;
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // If token generation fails with either exception, the caller gets null and no cause,
            // so results must be null-checked.
            return null;
        }
    }

    public static Retrofit createAuthenticatedXmlService(String apiKey, String baseUrl) {
        Retrofit authServiceXml = null;
        try {
            final String specialKey = apiKey;
            final String serviceUrl = baseUrl;
            // Same token flow as the Gson builder; only the interceptor method and the converter
            // differ.
            String AUTH_STR = AuthTokenGenerator.generateAuthToken(specialKey, getAuthInfo());
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(chain-> addAuthHeaderForXml(AUTH_STR,chain));
            httpClient.connectTimeout(120L, TimeUnit.SECONDS);
            httpClient.readTimeout(300L, TimeUnit.SECONDS);

            OkHttpClient client = httpClient.build();

            authServiceXml = new Retrofit.Builder().baseUrl(serviceUrl).client(client).addConverterFactory(SimpleXmlConverterFactory.create()).build();
            return authServiceXml;
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            return null;
        }
    }

    public static Retrofit createXmlService(Context context, String url) {

        // No X-Auth header is added here; the client comes with the connectivity interceptor and
        // TLS setup from HttpClientFactory, and a failure there surfaces as RuntimeException
        // rather than null.
        OkHttpClient client = HttpClientFactory.createHttpClient(context);

        return new Retrofit.Builder().baseUrl(url).client(client).addConverterFactory(SimpleXmlConverterFactory.create()).build();

    }

    public static Retrofit createGsonService(Context context, String url) {

        OkHttpClient client = HttpClientFactory.createHttpClient(context);

        return new Retrofit.Builder().baseUrl(url).client(client).addConverterFactory(GsonConverterFactory.create()).build();

    }

    // Re-sends the request with the X-Auth header set
    public static Response addAuthHeader(final String AUTH_STR ,Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // header() replaces any existing X-Auth value instead of adding a second one; the method
        // and body are copied unchanged.
        Request newRequest2 = request.newBuilder().header("X-Auth", AUTH_STR).method(request.method(), request.body()).build();
        return chain.proceed(newRequest2);
    }

    public static Response addAuthHeaderForXml(final String AUTH_STR ,Interceptor.Chain chain) throws IOException{
        Request request = chain.request();
        // Builds the same request as addAuthHeader; the XML builder installs this one.
        Request newRequest2 = request.newBuilder().header("X-Auth", AUTH_STR).method(request.method(), request.body()).build();
        return chain.proceed(newRequest2);
    }
}
