/*
 * Delivers model-package TopupItem entries, not the data-package TopupItem that TopupCallback
 * uses.
 */
package com.norvalia.callback;

import java.util.ArrayList;
import com.norvalia.model.TopupItem;

public interface TopupListCallback {
    void onResult(ArrayList<TopupItem> items);
}

