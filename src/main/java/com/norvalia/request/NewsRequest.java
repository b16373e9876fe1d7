/*
 * Posts a GNL request without a progress dialog; on STCODE "0" it refills the static newsItems
 * from STMSG and joins them into one string for the callback.
 */
package com.norvalia.request;

import android.content.Context;

import com.norvalia.RequestBuilder;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.model.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the news lines (GetNewsList) into newsItems; the callback gets them as one ticker text,
 * or the server message when STCODE is not "0".
 */
public class NewsRequest extends SoapTask {

    /**
     * Cleared and refilled only on a successful reply, so it keeps the last good list when a call
     * fails.
     */
    public static ArrayList<String> newsItems = new ArrayList<String>();
    ComplaintListener listener;

    public NewsRequest(Context context, ComplaintListener listener) {
        super(context);
        this.listener = listener;
    }

    public void execute(String action) {
        send(action, RequestBuilder.buildRequest("GNL"), "News_Req", "171", false);
    }

    public void sendRequest(String action) {
        execute(action);
    }

    @Override
    protected void onReply(JSONObject reply, String statusCode) throws org.json.JSONException {
        if (!statusCode.equals("0")) {
            // For a non-zero code SoapTask has already stored STMSG as the status message, so the
            // listener gets the server's text here.
            listener.onResponse(ResponseHandler.getStatusMessage());
            return;
        }
        newsItems.clear();
        Object message = reply.get("STMSG");
        if (message instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) message).length(); i++)
                newsItems.add(((JSONArray) message).getString(i));
        } else {
            // An STMSG that is not an array becomes a single item via toString.
            newsItems.add(message.toString());
        }
        // Items are joined with five spaces: ["A", "B"] gives "A     B", and an empty array gives
        // "".
        String news = "";
        for (int i = 0; i < newsItems.size(); i++)
            news = news + (i > 0 ? "     " : "") + newsItems.get(i);
        listener.onResponse(news);
    }
}
