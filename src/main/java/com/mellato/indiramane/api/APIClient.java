package com.mellato.indiramane.api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit clients for the backend: String bodies go through the scalars converter, the rest
 * through Gson, and callbacks run on the main thread.
 */
public class APIClient {

    public static Retrofit getClient_token(String baseURL) {
        return build(baseURL, new OkHttpClient());
    }

    /**
     * Sends "Authorization: tokenType accessToken" on every call.
     */
    public static Retrofit getClient(String baseURL, String tokenType, String accessToken) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", tokenType + " " + accessToken).build()))
                .build();
        return build(baseURL, client);
    }

    private static Retrofit build(String baseURL, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseURL)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
