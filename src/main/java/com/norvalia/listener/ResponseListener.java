/*
 * Delivers the loaded LedgerEntry rows to the caller as a list.
 */
package com.norvalia.listener;

import java.util.ArrayList;
import com.norvalia.model.LedgerEntry;

public interface ResponseListener {
    void onResponse(ArrayList<LedgerEntry> entries);
}

