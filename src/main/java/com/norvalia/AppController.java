/*
 * Application subclass that, in onCreate, stores itself as the process-wide instance, builds a
 * main-thread Handler, and starts Crashlytics and the AndroidNetworking client. Other classes
 * reach it through getInstance and queue Volley requests under a tag, so a later cancelAll with
 * the same tag can drop them.
 */
package com.norvalia;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.androidnetworking.AndroidNetworking;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class AppController extends Application {

    public static final String TAG = AppController.class
            .getSimpleName();

    public static volatile Handler mainHandler;

    private RequestQueue requestQueue;

    private static AppController instance;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Built after instance is set, because getInstance() is read here; it posts work onto the
        // UI thread.
        mainHandler = new Handler(getInstance().getMainLooper());
        Fabric.with(this, new Crashlytics());

        AndroidNetworking.initialize(getApplicationContext());

        AndroidNetworking.enableLogging();
    }



    public static synchronized AppController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // The Volley queue is created on first use and then shared by every later request.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

}
