// Stand-in for io.nlopez.smartlocation (its artifact is served by no registry here). Google Play
// services is not on these machines, so the fixes come from Android's LocationManager: GPS for high
// accuracy, the network provider otherwise.
package io.nlopez.smartlocation.location.providers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

public class LocationGooglePlayServicesProvider {

    private boolean checkLocationSettings;
    private LocationManager locationManager;
    private LocationListener listener;

    /**
     * Only stored; the real provider then checks location settings and may ask the user to enable
     * location.
     */
    public void setCheckLocationSettings(boolean checkLocationSettings) {
        this.checkLocationSettings = checkLocationSettings;
    }

    @SuppressLint("MissingPermission")
    public void start(Context context, final OnLocationUpdatedListener updates, LocationParams params, final boolean oneFix, final boolean logging) {
        stop();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only HIGH picks GPS; MEDIUM and LOW both get the network provider, not separate fused
        // priorities.
        String source = params.getAccuracy() == LocationAccuracy.HIGH ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (logging) Log.d("SmartLocation", "start " + source + (oneFix ? " (one fix)" : ""));
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (oneFix) stop();
                updates.onLocationUpdated(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) { }

            @Override
            public void onProviderEnabled(String provider) { }

            @Override
            public void onProviderDisabled(String provider) { }
        };
        locationManager.requestLocationUpdates(source, 0, 0, listener, Looper.getMainLooper());
    }

    public void stop() {
        if (locationManager != null && listener != null) locationManager.removeUpdates(listener);
        listener = null;
    }
}
