package com.obnoria.crash;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;

/**
 * Default uncaught-exception handler a screen installs: reports the crash (with the screen's
 * name) through Crashlytics, then hands it on to the handler that was the default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final String screenName;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Activity activity) {
        this(activity, activity.getClass().getSimpleName());
    }

    public CrashHandler(Activity activity, String screenName) {
        this.screenName = screenName;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // a screen that installs a new handler over an older one keeps one chain link, not one per screen
        previousHandler = current instanceof CrashHandler ? ((CrashHandler) current).previousHandler : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Crashlytics.logException(new RuntimeException("Crash in " + screenName, throwable));
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
