/*
 * Delivers the loaded list of IdTypeItem entries to the caller.
 */
package com.norvalia.callback;

import java.util.ArrayList;
import com.norvalia.data.IdTypeItem;

public interface IdTypeCallback {
    void onIdTypeListLoaded(ArrayList<IdTypeItem> items);
}

