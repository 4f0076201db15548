/*
 * Collects a new customer's name and city and takes one high-accuracy location fix once
 * fine-location permission is granted. It then builds Intermediate.customer from these plus the
 * stored zone and day and opens the Form screen. A tap on add before the fix arrives sets a
 * waiting flag, and the fix callback opens the form instead. The provider started for the fix is
 * stopped when the screen is destroyed.
 */
package com.ralvatec.lays;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.util.HashMap;

import org.json.JSONObject;

public class NewCustomerActivity extends AppCompatActivity implements OnLocationUpdatedListener {

    private static final int LOCATION_PERMISSION_ID = 1001;
    private HashMap<String, Object> mainMap = new HashMap<>();
    /**
     * Holds fields from the tap and from the fix and becomes the JSON customer; a later tap
     * overwrites the name and city of an earlier one.
     */
    private HashMap<String, Object> customerMap = new HashMap<>();
    private LocationGooglePlayServicesProvider provider;
    private Location location;
    /**
     * Set only by a tap made while no fix is present, and cleared when the fix opens the form.
     */
    private boolean isWaitingForLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_customer);

        checkLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted permission starts the location; after a refusal the next tap on add asks
        // again.
        if (requestCode == LOCATION_PERMISSION_ID && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkLocation();
        }
    }

    private void checkLocation() {

        // Without permission the system request is shown and onRequestPermissionsResult continues;
        // with permission a fix is requested right away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);
        } else {
            startLocation();
        }
    }

    public void addCustomer(View view) {

        String customerName = ((EditText) findViewById(R.id.et_customer_name)).getText().toString();
        String city = ((EditText) findViewById(R.id.et_customer_city)).getText().toString();
        customerMap.put("customer_name", customerName);
        customerMap.put("city", city);

        // With no fix yet, the form is deferred to onLocationUpdated and a new fix request is
        // started.
        if (location == null) {
            isWaitingForLocation = true;
            checkLocation();
            Toast.makeText(this, getString(R.string.message_retrieving_location), Toast.LENGTH_SHORT).show();
        } else {
            startFormActivity();
        }
    }

    private void startLocation() {

        provider = new LocationGooglePlayServicesProvider();
        provider.setCheckLocationSettings(true);

        LocationParams params = new LocationParams.Builder().setAccuracy(LocationAccuracy.HIGH).build();
        SmartLocation smartLocation = new SmartLocation.Builder(this).logging(true).build();
        // oneFix asks for a single update delivered to onLocationUpdated; each call starts a new
        // request and replaces provider.
        smartLocation.location(provider).oneFix().config(params).start(this);
    }

    @Override
    public void onLocationUpdated(Location location) {
        this.location = location;

        customerMap.put("latitude", location.getLatitude());
        customerMap.put("longitude", location.getLongitude());

        // Only a tap made before the fix arrived opens the form from here, and only once.
        if (isWaitingForLocation) {
            isWaitingForLocation = false;
            startFormActivity();
        }
    }

    private void startFormActivity() {
        // The current time in milliseconds becomes the customer number and id, as for a new
        // customer on the map. Two customers created in the same millisecond would share it.
        String time = System.currentTimeMillis() + "";
        customerMap.put("customer_number", time);
        customerMap.put("id", time);
        // is_new lets sendReportCompletable fill a missing zone or city from preferences and lets
        // the customer sync keep this entry while the server lacks it.
        customerMap.put("is_new", true);
        SharedPrefsUtils prefs = new SharedPrefsUtils(this);
        customerMap.put("zone", prefs.getStringPreference("PREF_ZONE"));
        customerMap.put("day", prefs.getStringPreference("PREF_DAY"));
        customerMap.put("status", 1);
        Intermediate.customer = new JSONObject(customerMap);
        DataCenter.Prepare(null);
        Intent intent = new Intent(this, Form.class);
        startActivity(intent);
        // finish removes this screen, so going back from Form does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (provider != null) provider.stop();
        super.onDestroy();
    }
}
