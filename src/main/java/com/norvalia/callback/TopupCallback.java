/*
 * Delivers the loaded data-package TopupItem rows to the caller.
 */
package com.norvalia.callback;

import java.util.ArrayList;
import com.norvalia.data.TopupItem;

public interface TopupCallback {
    void onTopupListLoaded(ArrayList<TopupItem> items);
}

