/*
 * Delivers the loaded list of complaint StatusItem entries to the caller.
 */
package com.norvalia.callback;

import java.util.ArrayList;
import com.norvalia.data.StatusItem;

public interface StatusCallback {
    void onStatusList(ArrayList<StatusItem> items);
}

