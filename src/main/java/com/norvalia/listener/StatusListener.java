/*
 * Delivers a list of model-package StatusItem entries to the caller.
 */
package com.norvalia.listener;

import java.util.ArrayList;
import com.norvalia.model.StatusItem;

public interface StatusListener {
    void onStatusReceived(ArrayList<StatusItem> items);
}

