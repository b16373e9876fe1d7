package com.norvalia.request;

import android.content.Context;

import com.norvalia.BasePage;
import com.norvalia.R;
import com.norvalia.RequestBuilder;
import com.norvalia.listener.StringListListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the member's notifications (GetNotificationsList): STMSG is an array of texts or one
 * text, handed on as a list; any other STCODE than "0" shows STMSG as an error.
 */
public class NotificationListRequest extends SoapTask {

    StringListListener listener;

    public NotificationListRequest(Context context, StringListListener listener) {
        super(context);
        this.listener = listener;
    }

    public void send(String action) {
        send(action, RequestBuilder.buildRequest("GNTL"), "Notification_Req", "191", true);
    }

    @Override
    protected void onReply(JSONObject reply, String statusCode) throws JSONException {
        BasePage.dismissProgressDialog();
        if (!statusCode.equals("0")) {
            BasePage.showErrorDialog(context, reply.getString("STMSG"), R.drawable.error);
            return;
        }
        ArrayList<String> items = new ArrayList<String>();
        JSONArray lines = reply.optJSONArray("STMSG");
        if (lines == null)
            items.add(reply.getString("STMSG"));
        else
            for (int i = 0; i < lines.length(); i++)
                items.add(lines.getString(i));
        listener.onResult(items);
    }
}
