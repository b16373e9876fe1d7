package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for Fast Android Networking's request (not served here): getAsString POSTs the byte
 * body through OkHttp 3 on OkHttp's own thread and hands the reply (or the error) to the listener
 * on the main looper.
 */
public class ANRequest {

    private static final String TAG = "AndroidNetworking";

    private final String url;
    private final String contentType;
    private final byte[] body;
    private final Object tag;
    /**
     * The priority is only written to the log line here, and every request goes straight to
     * OkHttp's dispatcher whatever its priority. Fast Android Networking uses it to order the
     * requests that are waiting in its executor queue.
     */
    private final Priority priority;
    private final OkHttpClient client;

    ANRequest(PostRequestBuilder builder) {
        url = builder.url;
        contentType = builder.contentType;
        body = builder.body;
        tag = builder.tag;
        priority = builder.priority;
        client = builder.client != null ? builder.client : AndroidNetworking.getClient();
    }

    public void getAsString(final StringRequestListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder()
                .url(url)
                .tag(tag)
                .post(RequestBody.create(MediaType.parse(contentType), body))
                .build();
        if (AndroidNetworking.isLogging()) {
            Log.d(TAG, "POST " + url + " tag=" + tag + " priority=" + priority);
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new ANError(e));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String text;
                try {
                    text = response.body() != null ? response.body().string() : "";
                } catch (final IOException e) {
                    response.close();
                    onFailure(call, e);
                    return;
                }
                response.close();
                if (AndroidNetworking.isLogging()) {
                    Log.d(TAG, "reply " + code + " for tag=" + tag);
                }
                final boolean ok = response.isSuccessful();
                final int status = code;
                final String reply = text;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onResponse(reply);
                        } else {
                            listener.onError(new ANError(status, reply));
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a POST request: content type, byte body, tag, priority and, optionally, the OkHttp
     * client to send it with.
     */
    public static class PostRequestBuilder {

        private final String url;
        private String contentType;
        private byte[] body;
        private Object tag;
        private Priority priority = Priority.MEDIUM;
        private OkHttpClient client;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public PostRequestBuilder addByteBody(byte[] body) {
            this.body = body;
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public PostRequestBuilder setOkHttpClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
