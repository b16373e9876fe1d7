/*
 * Callback interface through which a caller receives a loaded list of money-transfer items.
 */
package com.prinefen.listener;

import com.prinefen.model.MoneyTransferItem;

import java.util.ArrayList;

public interface TransferItemListener {
    void onTransferItemsLoaded(ArrayList<MoneyTransferItem> data);
}
