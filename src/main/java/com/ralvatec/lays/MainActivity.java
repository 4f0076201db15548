/*
 * Hosts a two-page ViewPager, customer list at index 0 and map at index 1, which only the bottom
 * navigation can switch. It passes the filter flag and criteria map it receives through
 * CustomerInterface straight to both fragments. confirmVisit and addNewCustomer each take one
 * high-accuracy location fix. A visit is either posted to the server or appended to the local
 * "locations" and "checkpoints" JSON files. A new customer becomes a JSON object in
 * Intermediate.customer. The fragments exist only after setupViewPager runs in onCreate, so
 * isFilter and newMap must not be called before then.
 */
package com.ralvatec.lays;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvatec.lays.Library.FileManager;
import com.ralvatec.lays.Library.Support;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements CustomerListFragment.CustomerInterface {

    private ViewPager fragmentsViewPager;

    private HashMap<String, Object> map = new HashMap<>();
    private boolean filter;

    private SmartLocation smartLocation;
    private LocationGooglePlayServicesProvider provider;
    private static final int LOCATION_PERMISSION_ID = 1001;
    private BottomNavigationView navigation;
    private CustomerListFragment customerListFragment;
    private MapFragment mapFragment;
    private String currentFrag;
    private int currentFragId;
    private FrameLayout progress;
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // currentFragId starts at 0, which is never a generated resource id, so the first
            // selection of either tab always gets through.
            if (item.getItemId() == currentFragId) return true; //avoid unnecessary onResume()

            switch (item.getItemId()) {
                case R.id.navigation_customers:
                    // Index 0 holds the customer list because it was added first in
                    // setupViewPager; false skips the scroll animation.
                    fragmentsViewPager.setCurrentItem(0, false);
                    // currentFrag names the visible page; it stays null until a tab is first
                    // selected.
                    currentFrag = customerListFragment.getClass().getSimpleName();
                    currentFragId = R.id.navigation_customers;
                    return true;
                case R.id.navigation_map:
                    currentFrag = mapFragment.getClass().getSimpleName();
                    currentFragId = R.id.navigation_map;
                    fragmentsViewPager.setCurrentItem(1, false);
                    return true;
            }
            // Returning false for any other item keeps the navigation bar from marking it
            // selected.
            return false;
        }
    };

    private void setupViewPager(ViewPager viewPager) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Both fragments start with the activity's current filter flag and the same map reference.
        customerListFragment = CustomerListFragment.newinstance(filter, map);
        mapFragment = MapFragment.newinstance(filter, map);
        adapter.addFragment(customerListFragment);
        adapter.addFragment(mapFragment);
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both loaded, so switching tabs does not rebuild
        // either page.
        viewPager.setOffscreenPageLimit(2);
        // swiping between pages is disabled; pages change only through the navigation bar
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event before the pager can handle it.
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        progress = findViewById(R.id.progress);
        fragmentsViewPager = findViewById(R.id.fragments_viewpager);
        smartLocation = new SmartLocation.Builder(MainActivity.this).logging(true).build();
        provider = new LocationGooglePlayServicesProvider();
        // The provider checks the device's location settings before a fix is taken.
        provider.setCheckLocationSettings(true);
        // This runs last, and the fragments it creates are what isFilter and newMap write to.
        setupViewPager(fragmentsViewPager);
    }

    /**
     * The View argument is not used.
     */
    public void addNewCustomer(View view) {

        // Only failures thrown synchronously are caught here; the location callback started later
        // runs outside this try.
        try {
            newCustomer();
        } catch (Exception e) {
            Support.Log("Form Initialization Failed: ", e.toString());
        }
    }

    //marks the current location as a checkpoint: the user can submit it now
    //or save it locally to upload later
    public void confirmVisit(View view) {
        // Declared final so the neutral-button callback below can read preferences.
        final SharedPrefsUtils prefs = new SharedPrefsUtils(this);
        // Without permission it only asks for it and returns, so the visit is taken only on a
        // later call once permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);
            return;
        }

        // The location provider can be customized
        LocationParams params = new LocationParams.Builder().setAccuracy(LocationAccuracy.HIGH).build();

        // Starting location with a given provider
        Toast.makeText(MainActivity.this, getString(R.string.message_retrieving_location), Toast.LENGTH_SHORT).show();
        // Uses the shared provider field, which onStop stops; oneFix delivers a single location.
        smartLocation.location(provider)
                .oneFix()
                .config(params) // If null, default LocationParams will be used
                .start(new OnLocationUpdatedListener() {

                    @Override
                    public void onLocationUpdated(final Location location) {
                        // Yes posts the checkpoint now, Later saves it to local files, and Cancel
                        // has no callback, so it only closes the dialog.
                        new MaterialDialog.Builder(MainActivity.this)
                                .content(getString(R.string.action_submit_now))
                                .negativeText(getString(R.string.action_cancel))
                                .neutralText(getString(R.string.action_later))
                                .positiveText(getString(R.string.action_yes))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        checkPoint(location);
                                    }
                                })
                                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // Coordinates are stored as strings.
                                        String latitude = String.valueOf(location.getLatitude());
                                        String longitude = String.valueOf(location.getLongitude());
                                        String udid = Intermediate.udid;
                                        JSONObject object = new JSONObject();
                                        try {
                                            object.put("latitude", latitude);
                                            object.put("longitude", longitude);
                                            object.put("udid", udid);
                                            // The current time in milliseconds serves as this
                                            // record's local id.
                                            object.put("id", System.currentTimeMillis());
                                            Calendar calendar = Calendar.getInstance();
                                            // The month is not padded but the day is, so the third
                                            // month's fifth day is written as -3-05.
                                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-dd");
                                            String currentDate = formatter.format(calendar.getTime());
                                            object.put("date", currentDate);
                                            // No field is padded: 09:05:07 becomes "9:5:7".
                                            formatter = new SimpleDateFormat("H:m:s");
                                            String currentTime = formatter.format(calendar.getTime());
                                            object.put("time", currentTime);
                                            // An unset zone or city comes back null, and org.json
                                            // drops a key put with null, so the record then has no
                                            // such field.
                                            String zone = prefs.getStringPreference("PREF_ZONE");
                                            prefs.getStringPreference("PREF_DAY");
                                            String city = prefs.getStringPreference("PREF_CITY");
                                            prefs.getStringPreference("PREF_SEQUENCE");
                                            object.put("zone", zone);
                                            object.put("city", city);
                                            object.put("source", "visit");

                                            // An empty read means nothing is stored yet, so a new
                                            // array is started. Unparseable content throws
                                            // JSONException, and then neither file is written.
                                            String locations = FileManager.Read("locations", Intermediate.dataDirectory);
                                            if (!locations.isEmpty()) {
                                                JSONArray array = new JSONArray(locations);
                                                array.put(object);
                                                // The in-memory list is kept in step with what is
                                                // written to the file.
                                                Intermediate.locations = array;
                                                FileManager.Write("locations", Intermediate.dataDirectory, array.toString());
                                            } else {
                                                JSONArray array = new JSONArray();
                                                array.put(object);
                                                Intermediate.locations = array;
                                                FileManager.Write("locations", Intermediate.dataDirectory, array.toString());
                                            }

                                            // The same object is appended to both files. If only
                                            // this parse fails, the visit is already in
                                            // "locations" but not in "checkpoints".
                                            String checkpoints = FileManager.Read("checkpoints", Intermediate.dataDirectory);
                                            if (!checkpoints.isEmpty()) {
                                                JSONArray array = new JSONArray(checkpoints);
                                                array.put(object);
                                                FileManager.Write("checkpoints", Intermediate.dataDirectory, array.toString());
                                            } else {
                                                JSONArray array = new JSONArray();
                                                array.put(object);
                                                FileManager.Write("checkpoints", Intermediate.dataDirectory, array.toString());
                                            }
                                            Toast.makeText(MainActivity.this, getString(R.string.action_saved), Toast.LENGTH_SHORT).show();
                                            //refresh map..
                                            Fragment frag = fragmentsViewPager.getCurrentItem() == 1 ? mapFragment : null;
                                            if (frag != null && frag instanceof MapFragment)
                                                ((MapFragment) frag).onResume();
                                        } catch (JSONException e) {
                                            // A JSON failure is shown to the user as a short
                                            // toast.
                                            e.printStackTrace();
                                            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }).show();
                    }
                });
    }

    /**
     * Sends one visit to the server with the same coordinates, device id, date and time formats as
     * the local save in confirmVisit.
     */
    private void checkPoint(Location location) {
        //post the checkpoint to the server
        final String latitude = String.valueOf(location.getLatitude());
        final String longitude = String.valueOf(location.getLongitude());
        final String deviceId = Intermediate.udid;
        final long id = -1L;

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-dd");
        String currentDate = formatter.format(calendar.getTime());
        formatter = new SimpleDateFormat("H:m:s");
        String currentTime = formatter.format(calendar.getTime());

        SharedPrefsUtils prefs = new SharedPrefsUtils(this);

        String zone = prefs.getStringPreference("PREF_ZONE");
        String city = prefs.getStringPreference("PREF_CITY");

        // Unlike the local save, missing zone or city become empty strings, so the parameter array
        // holds no null from preferences.
        if (zone == null) zone = "";
        if (city == null) city = "";

        // Positional array, so this order must match what NetworkUtils.postCheckpoint expects.
        final String[] params = new String[]{latitude, longitude, deviceId, city, zone, currentDate, currentTime};
        // The progress overlay stays up until onComplete or onError hides it.
        progress.setVisibility(View.VISIBLE);

        // The request runs on the io scheduler, and results come back on the main thread so the
        // callbacks can touch views.
        NetworkUtils
                .postCheckpoint(params, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        progress.setVisibility(View.GONE);
                        //refresh map..
                        Fragment frag = fragmentsViewPager.getCurrentItem() == 1 ? mapFragment : null;
                        // The map page is reloaded only if it is showing.
                        if (frag != null && frag instanceof MapFragment) ((MapFragment) frag).onResume(); // so that checkpoint's are updated
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.setVisibility(View.GONE);
                        // Server or network errors are shown through Support.Alert with the
                        // exception message.
                        Support.Alert(e.getMessage());
                    }
                });
    }

    private void ShowError(String message) {
        // Shows the message in a short toast.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void newCustomer() {
        // Asks for fine location first; the fix starts only when permission is already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);
        } else {
            startLocation();
        }
    }

    private void startLocation() {
        // Reads preferences through Support.context rather than this activity.
        SharedPrefsUtils prefs = new SharedPrefsUtils(Support.context);
        final String city = prefs.getStringPreference("PREF_CITY");
        final String zone = prefs.getStringPreference("PREF_ZONE");
        final String day = prefs.getStringPreference("PREF_DAY");

        Log.d("MainActivity", "city: " + city);
        Log.d("MainActivity", "zone: " + zone);
        Log.d("MainActivity", "day: " + day);

        // Setting the location provider
        provider = new LocationGooglePlayServicesProvider();
        provider.setCheckLocationSettings(true);
        // The location provider can be customized
        LocationParams params = new LocationParams.Builder().setAccuracy(LocationAccuracy.HIGH).build();

        // This local instance is separate from the smartLocation field used by confirmVisit and
        // onStop.
        SmartLocation smartLocation = new SmartLocation.Builder(this).logging(true).build();
        // Start location
        Toast.makeText(MainActivity.this, getString(R.string.message_retrieving_location), Toast.LENGTH_LONG).show();
        smartLocation.location(provider)
                .oneFix()
                .config(params) // If null, default LocationParams will be used
                .start(new OnLocationUpdatedListener() {

                    @Override
                    public void onLocationUpdated(final Location location) {
                        HashMap<String, Object> customerMap = new HashMap<>();
                        // The placeholder name is latitude and longitude joined by a slash, e.g.
                        // 40.5 and -3.7 give "40.5/-3.7".
                        customerMap.put("customer_name", location.getLatitude() + "/" + location.getLongitude());
                        long time = System.currentTimeMillis();
                        // The customer number and id both come from the same millisecond
                        // timestamp, so they are always equal.
                        customerMap.put("customer_number", "" + time);
                        customerMap.put("id", "" + time);
                        customerMap.put("status", 1);
                        customerMap.put("latitude", location.getLatitude());
                        customerMap.put("longitude", location.getLongitude());
                        // Marks the record as created on the device, with status 1.
                        customerMap.put("is_new", true);
                        customerMap.put("zone", zone);
                        customerMap.put("day", day);
                        customerMap.put("city", city);

                        // Intermediate.customer is set only after DataCenter and FormManager have
                        // been prepared on this fix.
                        DataCenter.Prepare(null);
                        FormManager.Initialize();
                        Intermediate.customer = new JSONObject(customerMap);
                    }
                });
    }

    @Override
    public void isFilter(boolean filter) {
        this.filter = filter;
        customerListFragment.isFilter = filter;
        mapFragment.isFilter = filter;
    }

    @Override
    public void newMap(HashMap<String, Object> map) {
        this.map = map;
        customerListFragment.map = map;
        mapFragment.map = map;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared each time the activity comes to the foreground.
        Support.refusedAudit = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops updates from whichever provider the field holds at this point.
        smartLocation.location(provider).stop();
    }
}
