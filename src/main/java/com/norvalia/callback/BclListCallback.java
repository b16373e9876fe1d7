/*
 * Delivers a loaded list of OptionItem entries to the caller.
 */
package com.norvalia.callback;

import java.util.ArrayList;
import com.norvalia.model.OptionItem;

public interface BclListCallback {
    void onResult(ArrayList<OptionItem> items);
}

