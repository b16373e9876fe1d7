/*
 * Delivers a loaded list of GroupItem id/name pairs to the caller.
 */
package com.norvalia.callback;

import java.util.ArrayList;
import com.norvalia.data.GroupItem;

public interface ListCallback {
    void onListLoaded(ArrayList<GroupItem> items);
}

