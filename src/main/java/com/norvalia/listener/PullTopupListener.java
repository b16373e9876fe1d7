/*
 * Asks the implementer to reload its topup list; it passes no data.
 */
package com.norvalia.listener;

public interface PullTopupListener {
    void refreshTopupList();
}

