/*
 * Posts a GPL request without a progress dialog and, when STCODE is "0", reads each STMSG row into
 * a GroupItem under the caller's id and name keys; the callback gets the list, which is empty for
 * any other code.
 */
package com.norvalia.request;

import android.content.Context;

import com.norvalia.RequestBuilder;
import com.norvalia.callback.ListCallback;
import com.norvalia.data.GroupItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** Loads the commission patterns (GetPatternList) as id/name pairs read under the given keys. */
public class PatternRequest extends SoapTask {

    ListCallback listener;
    /**
     * Keys for a row's id and name; both are required, and a missing one throws into SoapTask's
     * error dialog.
     */
    String idKey, nameKey;

    public PatternRequest(Context context, ListCallback listener, String idKey, String nameKey) {
        super(context);
        this.listener = listener;
        this.idKey = idKey;
        this.nameKey = nameKey;
    }

    public void execute(String action) {
        send(action, RequestBuilder.buildRequest("GPL"), "Pattern_Req", "181", false);
    }

    @Override
    protected void onReply(JSONObject reply, String statusCode) throws JSONException {
        ArrayList<GroupItem> patterns = new ArrayList<GroupItem>();
        if (statusCode.equals("0")) {
            for (JSONObject row : rows(reply)) {
                GroupItem item = new GroupItem();
                item.setId(row.getString(idKey));
                item.setName(row.getString(nameKey));
                patterns.add(item);
            }
        }
        // Called for every STCODE; a text STMSG yields no rows even with "0".
        listener.onListLoaded(patterns);
    }
}
