/*
 * Lists the two message states, SENT and DELIVERED.
 */
package com.norvalia.model;

public enum MessageStatus {
    SENT, DELIVERED
}

