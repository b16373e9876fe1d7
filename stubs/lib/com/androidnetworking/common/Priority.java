package com.androidnetworking.common;

/**
 * Stand-in for Fast Android Networking's request priority (not served here).
 */
public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
