/*
 * Reacts to connectivity broadcasts. When a network is connected and SessionManage holds a token
 * not yet marked as sent, it posts a local "token_send" broadcast for an in-app receiver to handle
 * the send; it does not send the token itself. Failures are logged to Crashlytics and swallowed so
 * the receiver does not crash.
 */
package com.obnoria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.norvalia.HelperLib.SessionManage;
import com.crashlytics.android.Crashlytics;

public class NetworkStateReceiver extends BroadcastReceiver {
    SessionManage sessionManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored entirely.
        if (intent.getExtras() != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                // Only a CONNECTED active network triggers the token check; any other state at
                // most logs the no-connectivity case below.
                if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {

                    sessionManager = new SessionManage(context);
                    // getToken must not return null here, or the resulting NullPointerException
                    // lands in the catch below.
                    if (!sessionManager.getToken().isEmpty()) {
                        if (!sessionManager.isTokenSent()) {
                            Intent localIntent = new Intent("token_send");
                            // Both boolean extras are sent as false for this
                            // connectivity-triggered request.
                            localIntent.putExtra("success_dialog", false);
                            localIntent.putExtra("progressNeed", false);

                            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                        }
                    }
                } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                    Log.d("NetworkStateReceiver", "There's no network connectivity");
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

        }
    }
}
