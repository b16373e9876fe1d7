package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Fabric SDK (not served here): with() starts the given kits; here it only notes
 * them in the Android log.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "started with " + kits.length + " kit(s)");
    }
}
