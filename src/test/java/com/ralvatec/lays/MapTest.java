/*
 * Tests the map page of the customer screen. Markers are found through the tags of the map's child
 * views, and each customer is identified by the JSON in its marker tag. The test checks the
 * device's own two markers and the centring on them, the hue of each customer and location marker,
 * the customer menu a marker opens, and how a zone filter turns customers outside it blue. showMap
 * and markers are also used by the visit tests.
 */
package com.ralvatec.lays;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The map page: the device's position, markers by source and status, the filter, and the customer menu. */
public class MapTest extends AppTestBase {

    /**
     * Selecting another tab first makes the map selection a real change, so the map page is shown
     * again even when it was already the current tab.
     */
    static MapView showMap(MainActivity screen) {
        BottomNavigationView navigation = screen.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_customers);
        navigation.setSelectedItemId(R.id.navigation_map);
        idle();
        return screen.findViewById(R.id.fragment_embedded_map_view_mapview);
    }

    /**
     * Only child views whose tag is a Marker are counted; the map's other children are skipped.
     */
    static List<Marker> markers(MapView map) {
        List<Marker> markers = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++)
            if (map.getChildAt(i).getTag() instanceof Marker) markers.add((Marker) map.getChildAt(i).getTag());
        return markers;
    }

    /**
     * Customer markers are matched by the customer_name in their tag's JSON; the untagged marker
     * at latitude 24.73 stands for the named checkpoint location.
     */
    private static float hue(MapView map, String name) throws Exception {
        for (Marker marker : markers(map))
            if (marker.getTag() != null && new JSONObject(marker.getTag().toString()).optString("customer_name").equals(name))
                return marker.getIcon().getHue();
        for (Marker marker : markers(map))
            if (marker.getTag() == null && marker.getPosition().latitude == 24.73) return marker.getIcon().getHue(); // the checkpoint's place
        throw new AssertionError("no marker for " + name);
    }

    @Test
    public void markersShowLocationsAndCustomersByColourAndOpenTheMenu() throws Exception {
        // The visit is posted to the server before login, so it arrives with the fetched locations
        // and becomes the single azure marker.
        post("checkpoint/visit", "lat=24.70&long=46.60&udid=device-1&city=Riyadh&zone=Z1&date=2026-12-17&time=9:5:7");
        // Setting the fix before login gives the map a device position to centre on.
        fix(24.75, 46.65);
        MainActivity screen = login();
        MapView map = showMap(screen);
        // the device's position: the cached pin and the "I am here!" marker, with the map centred on it
        waitFor("six markers and the device's own two", () -> markers(map).size() == 8);
        Marker own = null;
        for (Marker marker : markers(map))
            if ("I am here!".equals(String.valueOf(marker.view.getContentDescription()))) own = marker;
        assertEquals(24.75, own.getPosition().latitude, 0);
        // The marker's centre x, which is its left edge plus half its size, should sit within 1 px
        // of the map's horizontal middle.
        assertEquals(map.getWidth() / 2f, own.view.getX() + own.size() / 2f, 1);
        assertEquals(BitmapDescriptorFactory.HUE_ORANGE, hue(map, "Al Noor Market"), 0);
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, hue(map, "Palm Grocery"), 0);
        assertEquals(BitmapDescriptorFactory.HUE_RED, hue(map, "Desert Cafe"), 0);
        assertEquals(BitmapDescriptorFactory.HUE_BLUE, hue(map, "Route Checkpoint"), 0);
        int visits = 0;
        for (Marker marker : markers(map))
            if (marker.getIcon().getHue() == BitmapDescriptorFactory.HUE_AZURE) visits++;
        assertEquals(1, visits);

        for (Marker marker : markers(map))
            if (marker.getTag() != null && marker.getTag().toString().contains("Desert Cafe")) marker.view.performClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("Desert Cafe", ((TextView) menu.findViewById(R.id.title)).getText().toString());
        // For this customer the third button reads Submit, and the fourth button is visible.
        assertEquals("Submit", ((TextView) menu.findViewById(R.id.button3)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.button4).getVisibility());
        menu.dismiss();

        // customers outside the filter stay blue
        HashMap<String, Object> filter = new HashMap<>();
        filter.put("zone", "Z2");
        // With the filter on for zone Z2, a customer outside the zone turns blue, while a customer
        // that stays red keeps its colour.
        screen.isFilter(true);
        screen.newMap(filter);
        MapView filtered = showMap(screen);
        waitFor("the filtered markers", () -> markers(filtered).size() == 8);
        assertEquals(BitmapDescriptorFactory.HUE_BLUE, hue(filtered, "Al Noor Market"), 0);
        assertEquals(BitmapDescriptorFactory.HUE_RED, hue(filtered, "Desert Cafe"), 0);
    }
}
