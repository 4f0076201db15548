/*
 * Shows a Google Map inside a fragment with the device's last known position and one colored
 * marker for each usable entry of two shared JSON arrays, and opens an action dialog when a
 * customer marker is tapped. Once the map arrives in onMapReady, and again on every later resume,
 * start() checks the fine-location permission, clears the map, places the location pin and
 * subscribes two cold RxJava observables. These parse Intermediate.locations and
 * Intermediate.customers on the io scheduler and hand MarkerData items to addMarker on the main
 * thread. Marker hue comes from each entry's "source" and "status" fields, and customer statuses
 * can be replaced by the newest matching entry of a locally stored "logs" file. An optional
 * date/zone filter from the fragment arguments decides which customers get a status color, and
 * lifecycle callbacks are forwarded to the embedded MapView.
 */
package com.ralvatec.lays;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralvatec.lays.Library.Animator;
import com.ralvatec.lays.Library.FileManager;
import com.ralvatec.lays.Library.Support;
import com.ralvatec.lays.models.Locations;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getMapAsync(this) in onViewCreated delivers the GoogleMap to onMapReady. Until that happens mMap
 * is null, so start() and everything that draws markers must wait for it.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult restarts the map setup
     * only for a result carrying this code.
     */
    private static final int LOCATION_PERMISSION_ID = 1001;

    private static final String TAG = MapFragment.class.getSimpleName();
    private MapView mMapView;
    /**
     * Assigned only in onMapReady. Every marker and camera call in this class goes through it.
     */
    private GoogleMap mMap;

    /**
     * Set only by the success listener in fetchLocation. start() reuses it to place a pin at once,
     * before a fresh location arrives.
     */
    private Location myLocation;
    /**
     * myMarkerOptions and myMarker are either both null or both set. Null makes showLocation
     * create a new pin, and start() nulls them after mMap.clear() because clearing has already
     * removed the old pin.
     */
    private MarkerOptions myMarkerOptions;
    private Marker myMarker;
    /**
     * Becomes true in onMapReady and never resets. It lets onResume reload the map only after the
     * first load has happened.
     */
    private boolean mapReady;
    /**
     * Filter criteria read under the keys "date" and "zone" as Strings. onCreate replaces this map
     * with the one stored in the arguments whenever arguments exist.
     */
    public HashMap<String, Object> map = new HashMap<>();
    /**
     * When true, only customers matching the map criteria get a status color. The rest stay blue.
     */
    public boolean isFilter;
    /**
     * Holds the subscriptions made by fetchData. Each call adds two more.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Overlay that is faded in while a dialog action is loading and faded out when it finishes.
     */
    private RelativeLayout loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newinstance. The filter flag defaults to false when the key is
        // absent.
        if (getArguments() != null) {
            isFilter = getArguments().getBoolean("filter");
            map = (HashMap) getArguments().getSerializable(CustomerListFragment.EXTRA_FILTER);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    /**
     * Created in onViewCreated and read by fetchLocation for the last known position.
     */
    FusedLocationProviderClient fusedLocationProviderClient;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loader = view.findViewById(R.id.loader);
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getContext());
        mMapView = view.findViewById(R.id.fragment_embedded_map_view_mapview);
        // The MapView must receive onCreate with the saved state before getMapAsync and before the
        // other forwarded lifecycle calls.
        mMapView.onCreate(savedInstanceState);

        mMapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // setMapStyle returns false for an unparsable style, and a missing raw resource throws
        // NotFoundException. In both cases the map keeps its default style and setup continues.
        try {
            // Customize the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            getContext(), R.raw.style_json));

            if (!success) {
                Log.e(TAG, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find style. Error: ", e);
        }

        // Set before start() so a later onResume knows the map exists and reloads it.
        mapReady = true;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        start();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        Log.d(TAG, "onResume: ");
        // The first resume usually comes before the map is ready, so the initial load starts from
        // onMapReady instead. Later resumes redraw everything from scratch.
        if (mapReady)
            start();
    }

    /**
     * Rebuilds the whole map. Without the permission it only requests it and returns, and a grant
     * re-enters this method through onRequestPermissionsResult. With the permission it clears all
     * markers, then re-adds the pin, the fresh location and every data marker, so calling it twice
     * does not duplicate markers.
     */
    private void start() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // When permission is not granted
            // Result of the request is returned to the onRequestPermissionsResult() callback method
            requestPermissions(new String[]
                            {Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_ID);

            return;
        }

        // Clear the Map
        mMap.clear();

        myMarkerOptions = null;
        myMarker = null;


        // A position found on an earlier run is shown immediately. fetchLocation may then move the
        // camera again when its task succeeds.
        if (myLocation != null)
            showLocation(myLocation);
        fetchLocation();
        fetchData();
        // The listener is replaced on every start. Returning false keeps the map's default tap
        // behavior, so the camera centers and any title shows in addition to the dialog.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {

                // Only markers tagged in addMarker carry a tag. Its string form is parsed into a
                // new JSONObject, so the dialog works on a copy of the entry rather than the
                // object in the shared array.
                if (marker.getTag() != null) {
                    try {
                        onCustomerClick(new JSONObject(marker.getTag().toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

        });
    }

    /**
     * Runs the same permission check as start before the lint-suppressed getLastLocation call, so
     * the call is never made without the permission.
     */
    private void fetchLocation() {
        // Request permission
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // When permission is not granted
            // Result of the request is returned to the onRequestPermissionsResult() callback method
            requestPermissions(new String[]
                            {Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_ID);
            return;
        }

        // 1 obtain the last understood location. 2 display it on the google map 3 attach it
        // to a marker

        @SuppressLint("MissingPermission") Task<Location> task = fusedLocationProviderClient.getLastLocation();

        task.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {

                if (location != null) {
                    myLocation = location;
                    // LatLng is the class that holds the coords of the location

                    LatLng latLng = new LatLng(myLocation.getLatitude(),
                            myLocation.getLongitude());

                    // This marker is separate from the pin kept in myMarker, so a known myLocation
                    // can leave two markers at nearby points after a start.
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(latLng)
                            .title("I am here!");

                    // Zoom 20 is closer than the 17 used by showLocation. When both run, this
                    // later animation decides the final view.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 20);
                    mMap.animateCamera(cameraUpdate);

                    //add marker to the map
                    mMap.addMarker(markerOptions);
                }
            }
        });
    }

    /**
     * A fresh observer is made for each stream. Errors are only logged, and markers already added
     * before an error stay on the map.
     */
    private DisposableObserver<MarkerData> getLocationsObserver() {
        //  Make a new observer
        return new DisposableObserver<MarkerData>() {

            @Override
            public void onNext(MarkerData markerData) {
                // Add a marker for each emitted item
                addMarker(markerData);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.e(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onComplete() {
                Log.d(TAG, "All locations are emitted!");
            }
        };
    }

    /**
     * The two streams run independently on io threads, so markers from the two arrays may
     * interleave in any order. observeOn keeps every addMarker call, and with it every map change,
     * on the main thread.
     */
    private void fetchData() {
        disposable.add(getLocationsObservable()

                // Build the location data on a background thread
                .subscribeOn(Schedulers.io())

                // Emit location data onto the main thread
                .observeOn(AndroidSchedulers.mainThread())

                // Add the markers as they arrive
                .subscribeWith(getLocationsObserver()));

        disposable.add(getCustomersObservable()

                // Build the location data on a background thread
                .subscribeOn(Schedulers.io())

                // Emit location data onto the main thread
                .observeOn(AndroidSchedulers.mainThread())

                // Add the markers as they arrive
                .subscribeWith(getLocationsObserver()));
    }

    /**
     * Cold observable: the loop runs once per subscription and reads Intermediate.locations at
     * that moment, so each start sees the array's current contents.
     */
    private Observable<MarkerData> getLocationsObservable() {
        //Cold Observable
        return Observable.create(new ObservableOnSubscribe<MarkerData>() {
            @Override
            public void subscribe(ObservableEmitter<MarkerData> emitter) throws Exception {
                if (Intermediate.locations != null) {

                    int lengthLocations = Intermediate.locations.length();
                    Log.d(TAG, "User locations length: " + Intermediate.locations.length());

                    for (int i = 0; i < lengthLocations; i++) {

                        JSONObject location = null;
                        try {
                            location = Intermediate.locations.getJSONObject(i);

                            // Latitude and longitude arrive as strings. An entry with a
                            // non-numeric value is skipped like one with a missing key.
                            double latitude = Double.parseDouble(location.getString("latitude"));
                            double longitude = Double.parseDouble(location.getString("longitude"));

                            Locations.Data locationData = new Locations.Data();
                            locationData.setLatitude(latitude);
                            locationData.setLongitude(longitude);
                            // A missing or non-numeric "id" throws here and skips the entry, just
                            // like a bad coordinate.
                            locationData.setId(location.getInt("id"));
                            //default color as blue
                            float color = BitmapDescriptorFactory.HUE_BLUE;
                            // Color rule: a "visit" source in any letter case gives azure, and a
                            // "Checkpoint" source or a missing source stays blue. Any other source
                            // uses status 0, 1 or 2 for orange, green or red, and other numbers
                            // stay blue. Example: {"source":"order","status":2} becomes red. A
                            // missing status throws into the catch below, which keeps blue and
                            // still emits the entry.
                            try {
                                if (location.has("source")) {
                                    if (location.get("source").toString().equalsIgnoreCase("visit")) {
                                        color = BitmapDescriptorFactory.HUE_AZURE;
                                    } else if (!location.get("source").toString().equalsIgnoreCase("Checkpoint")) {
                                        int status = location.getInt("status");
                                        switch (status) {
                                            case 0:
                                                color = BitmapDescriptorFactory.HUE_ORANGE;
                                                break;
                                            case 1:
                                                color = BitmapDescriptorFactory.HUE_GREEN;
                                                break;
                                            case 2:
                                                color = BitmapDescriptorFactory.HUE_RED;
                                                break;
                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Once the subscription is disposed, further items are dropped, though
                            // the loop still runs to its end.
                            if (
                                    !emitter.isDisposed()) {
                                // onNext event is triggered
                                emitter.onNext(new MarkerData(location, locationData, color));
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    if (
                            !emitter.isDisposed()) {
                        // The sequence of locations is now complete
                        emitter.onComplete();
                    }
                } else {
                    // A null array ends the stream with no items, so no location markers are
                    // drawn.
                    if (
                            !emitter.isDisposed()) {
                        emitter.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Same shape as getLocationsObservable, with three differences for customers: "day" and "zone"
     * are required, each status may be overridden from the local logs, and the color step can be
     * limited by the filter.
     */
    private Observable<MarkerData> getCustomersObservable() {
        //Cold Observable
        return Observable.create(new ObservableOnSubscribe<MarkerData>() {
            @Override
            public void subscribe(ObservableEmitter<MarkerData> emitter) throws Exception {
                if (Intermediate.customers != null) {
                    int length = Intermediate.customers.length();

                    Log.d(TAG, "User customers length: " + Intermediate.customers.length());

                    for (int i = 0; i < length; i++) {
                        try {
                            JSONObject customer = Intermediate.customers.getJSONObject(i);
                            double latitude = Double.parseDouble(customer.getString("latitude"));
                            double longitude = Double.parseDouble(customer.getString("longitude"));

                            // get throws when "day" or "zone" is missing, and that skips the
                            // customer entirely. Their string forms are compared later only when
                            // filtering.
                            String date = customer.get("day").toString();
                            String zone = customer.get("zone").toString();
                            Locations.Data locationData = new Locations.Data();
                            locationData.setLatitude(latitude);
                            locationData.setLongitude(longitude);
                            locationData.setId(customer.getLong("id"));


                            //default color as blue
                            float color = BitmapDescriptorFactory.HUE_BLUE;
                            if (customer != null) {
                                String localID = "";
                                try {
                                    localID = customer.getString("id");
                                    // The logs file is read and parsed again for every customer in
                                    // the loop, not once per subscription.
                                    String rawContent = FileManager.Read("logs", Intermediate.dataDirectory);
                                    JSONArray logs = new JSONArray();

                                    // Check if the retrieved content is not empty
                                    if (!Support.IsEmptyText(rawContent)) {
                                        // Extract Support Data stored locally
                                        try {
                                            logs = new JSONArray(rawContent);
                                        } catch (Exception EXCEPTION) {
                                            Support.Log("Failed to Extract Logs: ", EXCEPTION.toString());
                                        }
                                    }
                                    // iterate with the stored logs to see if it contains this local id
                                    boolean found = false;

                                    // Iterate through the logs and check for a match with the local ID
                                    for (int index = logs.length() - 1; index >= 0 && !found; index--) {
                                        try {
                                            // Navigate through the JSON hierarchy to retrieve the data
                                            JSONObject header = logs.getJSONObject(index);
                                            String reportID = header.getString("primary_key");

                                            if (reportID.equals(localID)) {
                                                int status = header.getInt("status");
                                                // The status is written into the object held by the
                                                // shared customers array, so it persists there. It
                                                // is also carried into the marker tag and the
                                                // dialog.
                                                customer.put("status", status);

                                                found = true;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Only getString("id") can reach this catch. Such a customer
                                    // is skipped without emitting a marker.
                                    continue;
                                }
                            }

                            // A condition that is absent or null matches everything, and
                            // comparisons ignore letter case. Example: {"date":"Monday"} matches a
                            // customer whose day is "monday" in any zone. A value stored under
                            // either key must be a String, or the cast throws outside the JSON
                            // catches and the stream ends with onError.
                            if (isFilter) {
                                String dateCondition = null;
                                if (map.containsKey("date"))
                                    dateCondition = (String) map.get("date");
                                String zoneCondition = null;
                                if (map.containsKey("zone"))
                                    zoneCondition = (String) map.get("zone");

                                boolean foundDate = true;
                                boolean foundZone = true;

                                if (dateCondition != null)
                                    if (!dateCondition.equalsIgnoreCase(date))
                                        foundDate = false;
                                if (zoneCondition != null)
                                    if (!zoneCondition.equalsIgnoreCase(zone))
                                        foundZone = false;

                                // Customers outside the filter keep the default color
                                if (foundDate && foundZone) {
                                    try {
                                        if (customer.has("source")) {
                                            if (customer.get("source").toString().equalsIgnoreCase("visit")) {
                                                color = BitmapDescriptorFactory.HUE_AZURE;
                                            } else if (!customer.get("source").toString().equalsIgnoreCase("Checkpoint")) {
                                                int status = customer.getInt("status");
                                                // The status is recorded on the location data only
                                                // for customers that pass the filter. Customers
                                                // outside it keep the default status of
                                                // Locations.Data.
                                                locationData.setStatus(status);
                                                switch (status) {
                                                    case 0:
                                                        color = BitmapDescriptorFactory.HUE_ORANGE;
                                                        break;
                                                    case 1:
                                                        color = BitmapDescriptorFactory.HUE_GREEN;
                                                        break;
                                                    case 2:
                                                        color = BitmapDescriptorFactory.HUE_RED;
                                                        break;
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Same color rule as the filtered branch, applied to every
                                // customer.
                                try {
                                    if (customer.has("source")) {
                                        if (customer.get("source").toString().equalsIgnoreCase("visit")) {
                                            color = BitmapDescriptorFactory.HUE_AZURE;
                                        } else if (!customer.get("source").toString().equalsIgnoreCase("Checkpoint")) {
                                            int status = customer.getInt("status");
                                            locationData.setStatus(status);
                                            // Both log lines should print the same number. A
                                            // difference would mean setStatus/getStatus change the
                                            // value.
                                            Log.d(TAG, "getCustomersObservable(): status " + customer.getInt("status"));
                                            Log.d(TAG, "getCustomersObservable(): status from log " + locationData.getStatus());
                                            switch (status) {
                                                case 0:
                                                    color = BitmapDescriptorFactory.HUE_ORANGE;
                                                    break;
                                                case 1:
                                                    color = BitmapDescriptorFactory.HUE_GREEN;
                                                    break;
                                                case 2:
                                                    color = BitmapDescriptorFactory.HUE_RED;
                                                    break;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (
                                    !emitter.isDisposed()) {
                                // onNext event is triggered
                                emitter.onNext(new MarkerData(customer, locationData, color));
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }

                    if (
                            !emitter.isDisposed()) {
                        // The sequence of locations is now complete
                        emitter.onComplete();
                    }
                } else {
                    if (
                            !emitter.isDisposed()) {
                        emitter.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Only the first result is checked. On denial nothing loads, and the next resume (or
     * onMapReady) runs start, which asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Check condition
        if (requestCode == LOCATION_PERMISSION_ID && grantResults.length > 0 && grantResults[0]
                == PackageManager.PERMISSION_GRANTED) {
            start();
        }
    }

    /**
     * The first call after a start creates the pin with the drawable icon and animates to zoom 17.
     * Later calls only move the existing pin, because start() resets myMarkerOptions to force a
     * new one after clearing.
     */
    private void showLocation(Location location) {
        if (myMarkerOptions == null) {
            myMarkerOptions = new MarkerOptions()
                    .position(new LatLng(location.getLatitude(), location.getLongitude()));
            myMarker = mMap.addMarker(myMarkerOptions);

            myMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_drop_blue_300_48dp));
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(17).build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            myMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    /**
     * Only calls the superclass. The subscriptions in disposable are not cleared here.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs on the main thread via the observer. Entries whose source is anything other than
     * Checkpoint get the entry as their tag and open the dialog when tapped. Entries with no
     * source or a Checkpoint source get no tag and show "point_name" as a plain title when
     * present.
     */
    private void addMarker(MarkerData markerData) {
        JSONObject customer = markerData.getCustomer();
        Locations.Data locationData = markerData.getLocationData();
        float color = markerData.getColor();

        Marker tempMarker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(locationData.getLatitude(), locationData.getLongitude()))
                .icon(BitmapDescriptorFactory.defaultMarker(color)));
        try {
            if (customer.has("source") && !customer.get("source").toString().equalsIgnoreCase("Checkpoint")) {
                tempMarker.setTag(customer);
            } else {
                if (customer.has("point_name")) {
                    try {
                        tempMarker.setTitle(customer.get("point_name").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //----------------------------------------------------------------------------------------------
    private void onCustomerClick(JSONObject customer) {
        try {
            // Update the Customer Information
            Intermediate.customer = customer;

            // Initialize a Custom Dialog
            final Dialog DIALOG = new Dialog(getContext());
            DIALOG.setContentView(R.layout.customer_menu);

            if (Support.english)
                DIALOG.setTitle("Customer");
            else DIALOG.setTitle("العميل");

            // Extract Access to Buttons
            final TextView BUTTON1 = DIALOG.findViewById(R.id.button1);
            final TextView BUTTON2 = DIALOG.findViewById(R.id.button2);
            final TextView BUTTON3 = DIALOG.findViewById(R.id.button3);
            final TextView BUTTON4 = DIALOG.findViewById(R.id.button4);

            final TextView TITLE = DIALOG.findViewById(R.id.title);
            if (customer.has("customer_name"))
                TITLE.setText(customer.get("customer_name").toString());

            int status = 0;
            if (customer.has("status"))
                status = customer.getInt("status");

            // Switch according to the Report Status
            switch (status) {
                case 0:
                    // Initialize a New Report
                    if (Support.english)
                        BUTTON1.setText("Form");
                    else BUTTON1.setText("إستمارة");

                    BUTTON1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The loader fades in, and after normalDuration a Timer task on
                                // its own background thread clears the report data and opens the
                                // form. The dialog is dismissed at once, without waiting for the
                                // task.
                                Animator.FadeIn(loader, Animator.normalDuration);
                                new java.util.Timer().schedule(
                                        new java.util.TimerTask() {
                                            @Override
                                            public void run() {
                                                // Reset the Previous Report
                                                DataCenter.Prepare(null);

                                                // Open Up the Form
                                                FormManager.Initialize();
                                                Animator.FadeOut(loader, Animator.normalDuration);
                                            }
                                        },
                                        Animator.normalDuration
                                );

                                // Dismiss the dialog
                                DIALOG.dismiss();

                            } catch (Exception EXCEPTION) {
                                Support.Log("Form Initialization Failed: ", EXCEPTION.toString());
                            }
                        }
                    });

                    if (Support.english)
                        BUTTON2.setText("Location");
                    else BUTTON2.setText("الموقع");
                    BUTTON2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Open up map
                            ShowLocation(DIALOG);
                        }
                    });

                    BUTTON3.setVisibility(View.GONE);
                    BUTTON4.setVisibility(View.GONE);
                    break;
                // Status 1 ends with only Reset and Location visible. Status 2 and every unlisted
                // value show Edit, Reset, Submit or Re-Submit, and Location.
                case 1:
                default:
                    if (Support.english)
                        BUTTON1.setText("Edit");
                    else BUTTON1.setText("تعديل");

                    // Accepted reports (status 1) hide the edit and submit buttons
                    if (status == 1) {
                        BUTTON1.setVisibility(View.GONE);
                        BUTTON3.setVisibility(View.GONE);
                    } else {
                        BUTTON3.setVisibility(View.VISIBLE);
                    }

                    // Edit the Report
                    BUTTON1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Prepare the reports Name
                                String filename = DataCenter.GenerateReportName(customer);
                                String data = FileManager.Read(filename, Intermediate.reportsDirectory);
                                if (!Support.IsEmptyText(data)) {
                                    Animator.FadeIn(loader, Animator.normalDuration);
                                    new java.util.Timer().schedule(
                                            new java.util.TimerTask() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // Prepare the reports Data
                                                        DataCenter.Prepare(new JSONObject(data));

                                                        // Open Up the Form
                                                        FormManager.Initialize();
                                                        Animator.FadeOut(loader, Animator.normalDuration);
                                                    } catch (Exception e) {
                                                        Support.Alert(Support.SwitchString(
                                                                Support.english,
                                                                "Failed to load the relevant data\nPlease try again later or deploy a backup",
                                                                "فشلت عملية جلب المعلومات\nيرجى المحاولة لاحقا أو إستخدام إحدى النسخ الإحتياطية"
                                                        ));
                                                    }
                                                }
                                            },
                                            Animator.normalDuration
                                    );
                                } else {
                                    Support.Alert(Support.SwitchString(
                                            Support.english,
                                            "Local Stored Data appears to be corrupted\nPlease try again later or deploy a backup",
                                            "إن السجلات المحفوظة على الجهاز غير صالحة للإستعمال\nيرجى المحاولة لاحقا أو إستخدام إحدى النسخ الإحتياطية"
                                    ));
                                }
                                // Dismiss the dialog
                                DIALOG.dismiss();
                            } catch (Exception EXCEPTION) {
                                Support.Log("Form Edit Failed: ", EXCEPTION.toString());
                                Support.Alert(Support.SwitchString(Support.english,
                                        "Failed to activate edit file\nPlease try again later or deploy a backup",
                                        "فشلت عملية إستخراج بيانات التعديل\nيرجى المحاولة لاحقا أو إستخدام إحدى النسخ الإحتياطية"
                                ));
                                DIALOG.dismiss();
                            }
                        }
                    });

                    BUTTON2.setText(Support.SwitchString(Support.english, "Reset", "إعادة تعبئة"));
                    // Reset behaves like Form for status 0. Prepare(null) discards any loaded
                    // report before the form opens.
                    BUTTON2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reset Form
                            Animator.FadeIn(loader, Animator.normalDuration);
                            new java.util.Timer().schedule(
                                    new java.util.TimerTask() {
                                        @Override
                                        public void run() {
                                            // Reset the Previous Report
                                            DataCenter.Prepare(null);

                                            // Open Up the Form
                                            FormManager.Initialize();
                                            Animator.FadeOut(loader, Animator.normalDuration);
                                        }
                                    },
                                    Animator.normalDuration
                            );

                            // Dismiss the dialog
                            DIALOG.dismiss();
                        }
                    });

                    // Status 2 offers "Submit", any other status "Re-Submit"
                    if (status == 2) {
                        if (Support.english)
                            BUTTON3.setText("Submit");
                        else BUTTON3.setText("إرسال");
                    } else {
                        if (Support.english)
                            BUTTON3.setText("Re-Submit");
                        else BUTTON3.setText("إعادة إرسال");
                    }

                    // Submit the Report
                    BUTTON3.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Animator.FadeIn(loader, Animator.normalDuration);
                                        // Submit the selected Report from memory
                                        DataCenter.localReportsCounter = 0;
                                        DataCenter.localReportsTotal = 1;

                                        // Submit the Report
                                        DataCenter.SendLocalReport(
                                                customer,
                                                new NetworkInterface() {
                                                    @Override
                                                    public void onError(String MESSAGE) {
                                                        Toast.makeText(getContext(), MESSAGE, Toast.LENGTH_SHORT).show();
                                                    }

                                                    @Override
                                                    public void showWait(boolean Visible) {
                                                        if (!Visible) {
                                                            Animator.FadeOut(loader, Animator.normalDuration);
                                                        } else {
                                                            Animator.FadeIn(loader, Animator.normalDuration);
                                                        }
                                                    }

                                                    @Override
                                                    public void onComplete() {
                                                        start();
                                                    }
                                                }
                                        );

                                        // Dismiss the dialog
                                        DIALOG.dismiss();
                                    } catch (Exception EXCEPTION) {
                                        Support.Log("Form Local Submission Failed: ", EXCEPTION.toString());
                                    }
                                }
                            }
                    );

                    // Visibility is set explicitly because a layout could leave this button
                    // hidden. The status 0 case hides it.
                    BUTTON4.setVisibility(View.VISIBLE);
                    if (Support.english)
                        BUTTON4.setText("Location");
                    else BUTTON4.setText("الموقع");
                    BUTTON4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Open up Map
                            ShowLocation(DIALOG);
                        }
                    });
                    break;
            }

            // Any exception before this point, such as a non-numeric status, is logged and no
            // dialog appears.
            DIALOG.show();
        } catch (Exception EXCEPTION) {
            Support.Log("Customer Menu Display Failed: ", EXCEPTION.toString());
        }
    }

    /**
     * Builds a geo URI that both centers on and labels the point. Example: latitude "24.7",
     * longitude "46.6" and name "Shop" give "geo:24.7,46.6?q=24.7,46.6 (Shop)". A missing field,
     * or no app able to handle ACTION_VIEW, lands in the catch, which logs it and leaves the
     * dialog open.
     */
    private void ShowLocation(Dialog DIALOG) {
        // Open Up Map Intent with Data Location
        try {
            // Extract Data
            String latitude = Intermediate.customer.getString("latitude");
            String longitude = Intermediate.customer.getString("longitude");

            // Initialize a New Map Intent
            Intent MAP_INTENT = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("geo:" + latitude + "," + longitude
                            + "?q=" + latitude + "," + longitude
                            + " (" + Intermediate.customer.getString("customer_name") + ")")
            );

            // Start the Intent
            startActivity(MAP_INTENT);

            // Dismiss dialog
            DIALOG.dismiss();
        } catch (Exception EXCEPTION) {
            Support.Log("Failed to Display Location: ", EXCEPTION.toString());
        }
    }
//----------------------------------------------------------------------------------------------

    @Override
    public void onPause() {
        // The MapView is paused before the superclass call, the mirror of onResume where it
        // resumes after.
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A NullPointerException thrown inside MapView.onDestroy is logged and ignored, so the
        // fragment still completes destruction.
        if (mMapView != null) {
            try {
                mMapView.onDestroy();
            } catch (NullPointerException e) {
                Log.e(TAG, "Error while attempting MapView.onDestroy(), ignoring exception", e);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            // Forwarded so the MapView can release memory along with the fragment.
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            // Forwarded so the map's own state is saved into the same bundle that onViewCreated
            // later passes to mMapView.onCreate.
            mMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Carries one marker's source entry, parsed coordinates and hue. It is built on the io thread
     * and read by addMarker on the main thread. As an inner class, each instance holds a reference
     * to this fragment.
     */
    public class MarkerData {
        JSONObject customer;
        Locations.Data locationData;
        float color;

        public MarkerData(JSONObject customer, Locations.Data locationData, float color) {
            this.customer = customer;
            this.locationData = locationData;
            this.color = color;
        }

        public JSONObject getCustomer() {
            return customer;
        }

        public void setCustomer(JSONObject customer) {
            this.customer = customer;
        }

        public Locations.Data getLocationData() {
            return locationData;
        }

        public void setLocationData(Locations.Data locationData) {
            this.locationData = locationData;
        }

        public float getColor() {
            return color;
        }

        public void setColor(float color) {
            this.color = color;
        }
    }

    /**
     * Stores the filter flag and criteria as arguments, so they survive fragment recreation and
     * are read back in onCreate. With isFilter true the map must be non-null, since the customer
     * loop calls containsKey on it.
     */
    public static MapFragment newinstance(boolean isFilter, HashMap<String, Object> map) {
        MapFragment fragment = new MapFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("filter", isFilter);
        bundle.putSerializable(CustomerListFragment.EXTRA_FILTER, map);
        fragment.setArguments(bundle);
        return fragment;
    }

}
