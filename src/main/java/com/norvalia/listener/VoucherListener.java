/*
 * Delivers the loaded VoucherItem rows to the caller as a list.
 */
package com.norvalia.listener;

import java.util.ArrayList;
import com.norvalia.data.VoucherItem;

public interface VoucherListener {
    void onVouchersReceived(ArrayList<VoucherItem> items);
}

