/*
 * Delivers the loaded ServiceItem2 entries to the caller as a list.
 */
package com.norvalia.listener;

import java.util.ArrayList;
import com.norvalia.model.ServiceItem2;

public interface ServiceListCallback {
    void onServiceList(ArrayList<ServiceItem2> services);
}

