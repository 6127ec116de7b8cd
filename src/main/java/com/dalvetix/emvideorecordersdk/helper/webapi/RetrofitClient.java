/*
 * Creates a Retrofit instance for a base URL, backed by a new HttpClientFactory client and Gson
 * for JSON bodies; each call also overwrites the static retrofit field with the latest instance.
 */
package com.dalvetix.emvideorecordersdk.helper.webapi;

import android.content.Context;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    public static Retrofit buildRetrofit(Context context, String url) {
        OkHttpClient client = HttpClientFactory.createClient(context);
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create());
        return retrofit = builder.build();
    }

    public static Retrofit retrofit;
}
