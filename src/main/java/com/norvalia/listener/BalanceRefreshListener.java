/*
 * Tells the caller that a balance refresh request has completed.
 */
package com.norvalia.listener;

public interface BalanceRefreshListener {
    void onRequestComplete();
}

