/*
 * Tests the location-driven actions on the customer screen: confirming a visit at the device's fix
 * and adding a new customer there. The visit dialog has three choices. Cancel stores nothing, the
 * neutral button stores the visit in the checkpoints and locations files for later, and the
 * positive button posts it. Stored visits are sent with Send all and replaced by the server's
 * record, and the map's marker count follows each step. New customers take the fix, the saved
 * zone, day and city, and open an empty form whose submit reaches the server.
 */
package com.ralvatec.lays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.MapView;
import com.ralvatec.lays.Library.FileManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** New customers at the device's position and confirmed visits. */
public class VisitTest extends AppTestBase {

    /**
     * The second action asks for the location, shows the retrieving toast and waits; only the fix
     * that follows brings up the confirmation dialog, which is returned.
     */
    private MaterialDialog confirmVisit(MainActivity screen, double latitude, double longitude) {
        ((ViewGroup) screen.findViewById(R.id.actions)).getChildAt(1).performClick();
        idle();
        assertEquals("Retrieving location…", ShadowToast.getTextOfLatestToast());
        fix(latitude, longitude);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A missing or blank file reads as an empty array, so length checks work before anything is
     * stored.
     */
    private static JSONArray file(String name) throws Exception {
        String text = FileManager.Read(name, Intermediate.dataDirectory);
        return text.trim().isEmpty() ? new JSONArray() : new JSONArray(text);
    }

    /**
     * Counts the visits the server holds for this device by posting a visit-confirmation query and
     * reading the length of its data array.
     */
    private int serverVisits() throws Exception {
        return new JSONObject(post("checkpoint/visitconfirmation", "udid=device-1")).getJSONArray("data").length();
    }

    /**
     * Stores the zone, day and city preferences that a new customer takes over.
     */
    private void savePlace() {
        SharedPrefsUtils prefs = new SharedPrefsUtils(app);
        prefs.setStringPreference("PREF_ZONE", "Z1");
        prefs.setStringPreference("PREF_DAY", "Sunday");
        prefs.setStringPreference("PREF_CITY", "Riyadh");
    }

    @Test
    public void confirmVisitYesPostsLaterStoresCancelDoesNothingAndTheMapShowsIt() throws Exception {
        MainActivity screen = login();
        MapView map = MapTest.showMap(screen);
        // Before any visit or fix, only the five customer markers are on the map.
        waitFor("the customer markers", () -> MapTest.markers(map).size() == 5);

        MaterialDialog dialog = confirmVisit(screen, 24.8, 46.7);
        assertEquals("Submit this visit now?", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        // Cancel writes no checkpoint.
        assertEquals(0, file("checkpoints").length());

        confirmVisit(screen, 24.8, 46.7).getActionButton(DialogAction.NEUTRAL).performClick();
        idle();
        // The neutral button stores the visit for later: a checkpoint with its latitude and a
        // location whose source is visit.
        assertEquals("24.8", file("checkpoints").getJSONObject(0).getString("latitude"));
        assertEquals("visit", file("locations").getJSONObject(0).getString("source"));
        // the refreshed map also shows the device's position
        waitFor("the stored visit on the map", () -> MapTest.markers(map).size() == 7);

        confirmVisit(screen, 24.9, 46.75).getActionButton(DialogAction.POSITIVE).performClick();
        // Any failure of the query counts as not yet, so polling continues until the server has
        // the visit or the wait gives up.
        waitFor("the visit on the server", () -> {
            try {
                return serverVisits() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // and from now on both the cached pin and the fresh "I am here!" marker
        waitFor("the posted visit on the map", () -> MapTest.markers(map).size() == 9);
        // The posted visit is stored with the device's latitude as tablet_lat.
        assertTrue(FileManager.Read("locations", Intermediate.dataDirectory).contains("\"tablet_lat\":\"24.9\""));

        // fetching the visits again adds no copies of the stored ones
        int stored = file("locations").length();
        android.view.View loader = null;
        for (androidx.fragment.app.Fragment page : screen.getSupportFragmentManager().getFragments())
            if (page instanceof CustomerListFragment) loader = page.getView().findViewById(R.id.loader);
        // Two refreshes, each waited on until its loader hides, so the second fetch starts only
        // after the first has stored its result.
        for (int i = 0; i < 2; i++) {
            click(screen, R.id.refreshButton);
            android.view.View shown = loader;
            waitFor("the sync", () -> !visible(shown));
        }
        assertEquals(stored, file("locations").length());
    }

    @Test
    public void storedVisitsWithoutZoneOrCityAreSentAndReplacedByTheServersRecord() throws Exception {
        MainActivity screen = login();
        confirmVisit(screen, 24.8, 46.7).getActionButton(DialogAction.NEUTRAL).performClick();
        idle();
        // No place was saved in this test, so the stored checkpoint has no zone.
        assertFalse(file("checkpoints").getJSONObject(0).has("zone"));
        int stored = file("locations").length();

        click(screen, R.id.sendAllButton);
        waitFor("the stored visit on the server", () -> {
            try {
                return serverVisits() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // The checkpoints file is emptied once its visits have been sent.
        waitFor("the checkpoints sent", () -> FileManager.Read("checkpoints", Intermediate.dataDirectory).trim().isEmpty());
        JSONArray locations = file("locations");
        // The count is unchanged because the stored visit is replaced by the server's record
        // rather than added again; the last entry then has 24.8 for both tablet_lat and latitude.
        assertEquals(stored, locations.length());
        assertEquals("24.8", locations.getJSONObject(stored - 1).getString("tablet_lat"));
        assertEquals("24.8", locations.getJSONObject(stored - 1).getString("latitude"));

        // a start that found no stored locations keeps a posted visit as a visit at its place
        Intermediate.locations = null;
        confirmVisit(screen, 24.6, 46.5).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the posted visit", () -> Intermediate.locations != null);
        assertEquals("visit", file("locations").getJSONObject(0).getString("source"));
        assertEquals("24.6", file("locations").getJSONObject(0).getString("latitude"));

        // an empty reply is a failure, not a stored visit
        com.sun.net.httpserver.HttpServer silent = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        silent.createContext("/api/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        silent.start();
        // The test sends the next post to the silent server by setting this system property.
        System.setProperty("census.server", "http://127.0.0.1:" + silent.getAddress().getPort() + "/api/");
        confirmVisit(screen, 24.6, 46.5).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the failure", () -> "An error has occurred".equals(ShadowToast.getTextOfLatestToast()));
        silent.stop(0);
    }

    @Test
    public void addNewCustomerOpensTheFormForACustomerAtTheFix() throws Exception {
        MainActivity screen = login();
        savePlace();
        ((ViewGroup) screen.findViewById(R.id.actions)).getChildAt(0).performClick();
        // The fix arrives after the tap, so the screen waits for it before opening the form.
        fix(24.5, 46.25);
        next(Form.class);
        JSONObject customer = Intermediate.customer;
        // A new customer's name is built from the fix, latitude then longitude, separated by a
        // slash.
        assertEquals("24.5/46.25", customer.getString("customer_name"));
        assertEquals("Z1", customer.getString("zone"));
        assertEquals("Sunday", customer.getString("day"));
        assertEquals("Riyadh", customer.getString("city"));
        // Zone, day and city come from the preferences saved by savePlace, and is_new marks the
        // customer as new.
        assertTrue(customer.getBoolean("is_new"));
    }

    /**
     * Builds the new-customer screen and types the name and city that the created customer takes.
     */
    private NewCustomerActivity newCustomerScreen(String name, String city) {
        NewCustomerActivity screen = Robolectric.buildActivity(NewCustomerActivity.class).setup().get();
        type(screen, R.id.et_customer_name, name);
        type(screen, R.id.et_customer_city, city);
        return screen;
    }

    private void tapAdd(NewCustomerActivity screen) {
        ((ViewGroup) screen.findViewById(R.id.et_customer_name).getParent()).getChildAt(2).performClick();
        idle();
    }

    @Test
    public void newCustomerScreenOpensAnEmptyFormAfterAnotherAndItsSubmitIsAccepted() throws Exception {
        open();
        savePlace();
        // A listed customer's form is saved first, so the new customer's form must still open
        // empty.
        Form listed = openForm("Al Noor Market", R.id.button1);
        fillForm(listed);
        clickButton(listed, "Save");
        backToList(listed);

        NewCustomerActivity screen = newCustomerScreen("Corner Shop", "Dammam");
        tapAdd(screen);
        assertEquals("Retrieving location…", ShadowToast.getTextOfLatestToast());
        fix(26.4, 50.1);
        Form form = next(Form.class);
        // Form is the only activity started, and the new-customer screen finishes.
        assertEquals(null, org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
        assertTrue(screen.isFinishing());
        assertEquals("Corner Shop", Intermediate.customer.getString("customer_name"));
        assertEquals("", text("first_name"));
        // The first phone_orders box starts unchecked, so no values carry over from the saved
        // form.
        assertFalse(((CheckBox) ((LinearLayout) field("phone_orders").object).getChildAt(0)).isChecked());

        fillForm(form);
        clickButton(form, "Submit");
        waitFor("the report on the server", () -> server.reports().size() == 1);
        com.google.gson.JsonObject report = server.reports().get(0);
        assertTrue(report.get("is_new").getAsBoolean());
        assertEquals("Z1", report.get("zone").getAsString());
        // The typed city is sent inside the report's nested customer object, while zone and is_new
        // sit at the top level.
        assertEquals("Dammam", report.getAsJsonObject("customer").get("city").getAsString());

        // with the fix first, the tap opens the form at once
        NewCustomerActivity second = newCustomerScreen("Second Shop", "Dammam");
        // When a fix is already known, the tap opens the form without waiting.
        fix(26.5, 50.2);
        tapAdd(second);
        next(Form.class);
        assertEquals("Second Shop", Intermediate.customer.getString("customer_name"));

        // a refused location permission is not asked again until the next tap
        org.robolectric.Shadows.shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        NewCustomerActivity refused = newCustomerScreen("Third Shop", "Dammam");
        // The same request object before and after the denial shows that no new permission request
        // was made.
        Object asked = org.robolectric.Shadows.shadowOf(refused).getLastRequestedPermission();
        refused.onRequestPermissionsResult(1001, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(asked == org.robolectric.Shadows.shadowOf(refused).getLastRequestedPermission());
    }
}
