// Stand-in for EasyLocation (com.akhgupta.easylocation), not served by Maven Central: builds an EasyLocationRequest.
package com.akhgupta.easylocation;

import com.google.android.gms.location.LocationRequest;

public class EasyLocationRequestBuilder {
    private final EasyLocationRequest request = new EasyLocationRequest();

    public EasyLocationRequestBuilder setLocationRequest(LocationRequest locationRequest) {
        request.locationRequest = locationRequest;
        return this;
    }

    public EasyLocationRequestBuilder setFallBackToLastLocationTime(long millis) {
        request.fallBackToLastLocationTime = millis;
        return this;
    }

    public EasyLocationRequestBuilder setLocationPermissionDialogTitle(String text) {
        request.permissionDialogTitle = text;
        return this;
    }

    public EasyLocationRequestBuilder setLocationPermissionDialogMessage(String text) {
        request.permissionDialogMessage = text;
        return this;
    }

    public EasyLocationRequestBuilder setLocationPermissionDialogPositiveButtonText(String text) {
        request.permissionPositiveText = text;
        return this;
    }

    public EasyLocationRequestBuilder setLocationPermissionDialogNegativeButtonText(String text) {
        request.permissionNegativeText = text;
        return this;
    }

    public EasyLocationRequestBuilder setLocationSettingsDialogTitle(String text) {
        request.settingsDialogTitle = text;
        return this;
    }

    public EasyLocationRequestBuilder setLocationSettingsDialogMessage(String text) {
        request.settingsDialogMessage = text;
        return this;
    }

    public EasyLocationRequest build() {
        return request;
    }
}
