/*
 * Delivers the loaded RechargeRecord rows to the caller as a list.
 */
package com.norvalia.callback;

import java.util.ArrayList;
import com.norvalia.data.RechargeRecord;

public interface RechargeCallback {
    void onDetailsLoaded(ArrayList<RechargeRecord> records);
}

