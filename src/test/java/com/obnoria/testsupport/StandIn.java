package com.obnoria.testsupport;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** Shared test helper: the web-service stand-in (stubs/server), once per JVM, and waiting for Volley replies. */
public final class StandIn {

    private StandIn() {
    }

    /** Starts the stand-in on 127.0.0.1:443 (once per JVM; its state lives on between tests). */
    public static void start() {
        try {
            StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in did not start", e);
        }
    }

    /** Idles the main looper (PAUSED mode delivers replies there) until the condition holds; false after 10 s. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
