// Stand-in for EasyLocation (com.akhgupta.easylocation), not served by Maven Central: an AppCompatActivity that
// asks for the location permission (explaining dialog first), offers the location settings when no provider is on,
// and reports fixes from Android's LocationManager (last known fix if recent enough, then updates) to its subclass.
package com.akhgupta.easylocation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public abstract class EasyLocationAppCompatActivity extends AppCompatActivity {

    private static final int PERMISSION_REQUEST = 4321;
    private EasyLocationRequest pendingRequest;
    private LocationManager locationManager;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocationReceived(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            onLocationProviderEnabled();
        }

        @Override
        public void onProviderDisabled(String provider) {
            onLocationProviderDisabled();
        }
    };

    public abstract void onLocationPermissionGranted();

    public abstract void onLocationPermissionDenied();

    public abstract void onLocationReceived(Location location);

    public abstract void onLocationProviderEnabled();

    public abstract void onLocationProviderDisabled();

    protected void requestLocationUpdates(final EasyLocationRequest request) {
        pendingRequest = request;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startUpdates();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(request.permissionDialogTitle)
                .setMessage(request.permissionDialogMessage)
                .setCancelable(false)
                .setPositiveButton(request.permissionPositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(EasyLocationAppCompatActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST);
                    }
                })
                .setNegativeButton(request.permissionNegativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onLocationPermissionDenied();
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST)
            return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onLocationPermissionGranted();
            startUpdates();
        } else {
            onLocationPermissionDenied();
        }
    }

    @SuppressLint("MissingPermission")
    private void startUpdates() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            new AlertDialog.Builder(this)
                    .setTitle(pendingRequest.settingsDialogTitle)
                    .setMessage(pendingRequest.settingsDialogMessage)
                    .setCancelable(false)
                    .setPositiveButton(pendingRequest.permissionPositiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton(pendingRequest.permissionNegativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onLocationProviderDisabled();
                        }
                    })
                    .show();
            return;
        }
        Location last = locationManager.getLastKnownLocation(provider);
        if (last != null && System.currentTimeMillis() - last.getTime() <= pendingRequest.fallBackToLastLocationTime)
            onLocationReceived(last);
        // Only the interval of the GMS LocationRequest is used here, and it defaults to 5000 ms
        // when none was set; its priority and other settings are ignored, and the fixes come from
        // LocationManager's GPS or network provider with a minimum distance of 0. EasyLocation
        // passes the whole LocationRequest to Google Play services' fused location provider
        // instead.
        long interval = pendingRequest.locationRequest != null ? pendingRequest.locationRequest.getInterval() : 5000L;
        locationManager.requestLocationUpdates(provider, interval, 0f, listener);
    }

    @Override
    protected void onDestroy() {
        if (locationManager != null)
            locationManager.removeUpdates(listener);
        super.onDestroy();
    }
}
