package com.obnoria.listener;

/** A screen that resets its form after a finished request and learns the wallet (1 regular, 2 EPC) or re-enables its submit button. */
public interface RetryListener {
    void resetForm();
    void onWalletSelected(int wallet);
}

