/*
 * Tracks device location for Support.activity using two sources at once: the Play services fused
 * provider and the platform LocationManager with its network and GPS providers. The constructor
 * has to run first, since it fills the static locationManager that CheckLocationSettings and
 * StartListening read, and it connects a GoogleApiClient that is kept connected but not otherwise
 * used here. StartListening forwards every fix from all three registrations to one handler's
 * Response(Location), and StopListening removes them. All state is static, so a second
 * StartListening overwrites the stored callbacks and StopListening then removes only the latest
 * ones.
 */
package com.ralvatec.lays.Library;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.ralvatec.lays.Intermediate;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationHandler implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    //Private Library Variables
    private static GoogleApiClient googleApiClient;
    private static FusedLocationProviderClient locationClient;
    private static LocationCallback locationCallback;
    private static LocationManager locationManager;
    private static LocationListener locationListener;

    //Initial Configurator
    public LocationHandler(){
        try {
            // Each new instance replaces the shared LocationManager and API client; a failure
            // partway leaves whatever was already assigned and is only logged.
            locationManager = (LocationManager) Support.activity.getSystemService(Context.LOCATION_SERVICE);

            googleApiClient = new GoogleApiClient.Builder(Support.activity).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
            googleApiClient.connect();
        } catch (Exception e) { Support.Log("Failed to Generate Location Handler: ", e.toString()); }
    }

    //Settings Checker
    public static boolean CheckLocationSettings(){
        boolean ready = true;
        try {
            // Only the GPS provider counts; if it is on, or locationManager is still null because
            // the constructor never ran, the method returns true without a dialog.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                ready = false;
                // The dialog is posted to the UI thread and answered later, so false only means
                // GPS was off at the time of the call, not what the user chose.
                Support.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String settingsTitle;
                            String settingsMessage;
                            String settingsYes;
                            String settingsNo;

                            if (Support.english) {
                                settingsTitle = "Location Disabled";
                                settingsMessage = "Please enable high accuracy location service in order to provide accurate results";
                                settingsYes = "Enable";
                                settingsNo = "Cancel";
                            } else {
                                settingsTitle = "الموقع محجوب";
                                settingsMessage = "يرجى تفعيل خدمة الموقع للحصول على نتائج دقيقة";
                                settingsYes = "تفعيل";
                                settingsNo = "إلغاء";
                            }

                            // Passing false makes the dialog non-cancelable, so the user has to
                            // pick one of the two buttons; null means it is shown on
                            // Support.activity.
                            Support.Dialog(settingsTitle, settingsMessage, settingsYes, settingsNo, new ResponseListener() {
                                @Override
                                public void Response() {
                                    try {
                                        // Nothing here re-checks the setting when the user comes
                                        // back from the system settings screen.
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        Support.activity.startActivity(intent);
                                    } catch (Exception e) {
                                        Support.Log("Location Settings Redirect Failed: ", e.toString());
                                    }
                                }
                            }, new ResponseListener() {
                                @Override
                                public void Response() {
                                    try {
                                        // Declining sets the flag on Intermediate before finishing
                                        // the current activity.
                                        Intermediate.returning = true;
                                        Support.activity.finish();
                                    } catch (Exception e) {
                                        Support.Log("Location Settings Redirect Failed: ", e.toString());
                                    }
                                }
                            }, false,null);
                        } catch (Exception e) {
                            Support.Log("Settings Dialog Failed: ", e.toString());
                        }
                    }
                });
            }
        }catch (Exception e){
            Support.Log("Location Settings Check Failed: ", e.toString());
        }
        return ready;
    }

    //Location Listener Starter
    public static void StartListening(final ResponseListener handler){
        try {

            // Registration happens on the UI thread: the fused request with a null Looper and the
            // LocationManager calls without one both deliver callbacks on the calling thread's
            // Looper, which a background thread may lack. Called off the UI thread, this method
            // returns before anything is registered.
            Support.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        try {
                            // Interval and fastest interval of 0 with high accuracy ask the fused
                            // provider for updates as often as it can give them.
                            LocationRequest locationRequest = new LocationRequest();
                            locationRequest.setInterval(0);
                            locationRequest.setFastestInterval(0);
                            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                            locationCallback = new LocationCallback() {
                                @Override
                                public void onLocationResult(LocationResult locationResult) {
                                    // One result may carry several fixes; each is passed on in
                                    // order.
                                    for (Location location : locationResult.getLocations()) {
                                        handler.Response(location);
                                    }
                                }
                            };

                            locationClient = LocationServices.getFusedLocationProviderClient(Support.activity);
                            locationClient.requestLocationUpdates(locationRequest,locationCallback,null);

                            // The same handler also receives raw platform fixes, with nothing
                            // marking which source a location came from.
                            locationListener = new LocationListener() {
                                @Override
                                public void onLocationChanged(Location location) {
                                    handler.Response(location);
                                }

                                @Override
                                public void onStatusChanged(String provider, int status, Bundle extras) { }

                                @Override
                                public void onProviderEnabled(String provider) { }

                                @Override
                                public void onProviderDisabled(String provider) { }
                            };

                            // minTime 0 and minDistance 0 report every change. A
                            // SecurityException, raised when location permission is missing, skips
                            // the remaining registrations while earlier ones stay active.
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                        } catch (SecurityException e) {
                            Support.Log("Location Getter Security Failed: ", e.toString());
                        }
                    } catch (Exception e) {
                        Support.Log("Location Getter Failed: ", e.toString());
                    }
                }
            });
        }catch (Exception e){Support.Log("Location Getter Initilization Failed: ", e.toString()); }
    }

    //Location Listener Stoper
    public static void StopListening(){
        try {
            // If StartListening has not run, locationClient is null and the resulting
            // NullPointerException is logged; a failure in the first removal also skips the
            // second.
            locationClient.removeLocationUpdates(locationCallback);
            locationManager.removeUpdates(locationListener);
        } catch (Exception e) { Support.Log("Location Listeners Cancellation Failed: ", e.toString());}
    }

    //Helper Listeners
    @Override
    public void onConnected(Bundle connectionHint) { }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects right away whenever the connection is suspended; onConnected and
        // onConnectionFailed do nothing.
        try { googleApiClient.connect(); }
        catch(Exception e){ Support.Log("GPL Resuming Failed: ", e.toString()); }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) { }

}
