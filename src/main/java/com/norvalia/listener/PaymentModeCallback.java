/*
 * Delivers the loaded payment modes to the caller as strings.
 */
package com.norvalia.listener;

import java.util.ArrayList;

public interface PaymentModeCallback {
    void onPaymentModes(ArrayList<String> modes);
}

