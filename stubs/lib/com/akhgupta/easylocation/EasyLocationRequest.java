// Stand-in for EasyLocation (com.akhgupta.easylocation), not served by Maven Central:
// what to ask for (a GMS LocationRequest) and the texts of the permission and location-settings dialogs.
package com.akhgupta.easylocation;

import com.google.android.gms.location.LocationRequest;

public class EasyLocationRequest {
    LocationRequest locationRequest;
    long fallBackToLastLocationTime;
    String permissionDialogTitle, permissionDialogMessage, permissionPositiveText, permissionNegativeText;
    String settingsDialogTitle, settingsDialogMessage;
}
