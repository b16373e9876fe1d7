/*
 * Delivers the loaded list of OutstandingItem balances to the caller.
 */
package com.norvalia.listener;

import java.util.ArrayList;
import com.norvalia.data.OutstandingItem;

public interface MemberOutstandingListener {
    void onOutstandingLoaded(ArrayList<OutstandingItem> items);
}

