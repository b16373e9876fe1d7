/*
 * Delivers a list of model-package StatusItem entries to the caller.
 */
package com.norvalia.callback;

import java.util.ArrayList;
import com.norvalia.model.StatusItem;

public interface TransactionReportCallback {
    void onResult(ArrayList<StatusItem> items);
}

