package com.norvalia.request;

import android.content.Context;

import com.norvalia.RequestBuilder;
import com.norvalia.data.MessageData;
import com.norvalia.listener.MessageListListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the support chat's new messages (GetWhatsAppMessages): STMSG is an array or a single
 * object of messages, read under the keys given; a text STMSG means no messages. It is polled, so
 * no progress dialog is shown.
 */
public class MessageListLoader extends SoapTask {

    MessageListListener listener;
    String idKey, textKey, dateKey;

    public MessageListLoader(Context context, MessageListListener listener, String idKey, String textKey, String dateKey) {
        super(context);
        this.listener = listener;
        this.idKey = idKey;
        this.textKey = textKey;
        this.dateKey = dateKey;
    }

    public void execute(String action) {
        send(action, RequestBuilder.buildRequest("GWAM"), "Message_Req", "181", false);
    }

    @Override
    protected void onReply(JSONObject reply, String statusCode) throws JSONException {
        ArrayList<MessageData> messages = new ArrayList<MessageData>();
        for (JSONObject row : rows(reply)) {
            MessageData data = new MessageData();
            data.setMessage(row.getString(textKey));
            data.setMessageDate(row.getString(dateKey));
            messages.add(data);
        }
        listener.onMessagesLoaded(messages);
    }
}
