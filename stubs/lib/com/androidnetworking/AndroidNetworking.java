package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

/**
 * Stand-in for Fast Android Networking (not served here): POST requests built with
 * ANRequest.PostRequestBuilder, sent through OkHttp 3.
 */
public class AndroidNetworking {

    static OkHttpClient client = new OkHttpClient();
    static boolean logging = false;

    public static void initialize(Context context) {
        client = new OkHttpClient();
    }

    public static void enableLogging() {
        logging = true;
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static boolean isLogging() {
        return logging;
    }
}
