package com.norvalia.listener;

/** Answer of a request that reports one text (a status code or a message). */
public interface ComplaintListener {
    void onResponse(String response);
}

