/*
 * Checks how the form uses the device position. With GPS off, opening the form shows a Location
 * Disabled dialog: its positive button opens the system location settings and keeps the form, its
 * negative button finishes the form and sets Intermediate.returning. With a fix, the saved report
 * takes the coordinates as tablet_lat and tablet_long, and reopening a saved report keeps those
 * even after a new fix.
 */
package com.ralvatec.lays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The auditor's position in the form. */
public class FormLocationTest extends AppTestBase {

    @Test
    public void withGpsOffTheSettingsDialogShowsAndCancelLeavesTheForm() {
        open();
        // Turned off after open(), so the login and list come up as usual and only the form meets
        // the disabled provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Form form = openForm("Al Noor Market", R.id.button1);
        // Google Play services, which this device lacks, shows its own dialog beside the app's
        AlertDialog dialog = null;
        // The last AlertDialog shown is the app's own dialog.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof AlertDialog) dialog = (AlertDialog) shown;
        assertEquals("Location Disabled", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The form stays open while the user is sent to the settings.
        assertTrue(!form.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(form.isFinishing());
        assertTrue(Intermediate.returning);
    }

    @Test
    public void aFixBecomesTheReportsPositionAndEditKeepsTheSavedOne() throws Exception {
        open();
        Form form = openForm("Al Noor Market", R.id.button1);
        // The fix arrives before the fields are filled and saved, so the report takes 24.25 and
        // 46.5.
        fix(24.25, 46.5);
        fillForm(form);
        clickButton(form, "Save");
        backToList(form);
        assertEquals("24.25", savedReport("C-101").getString("tablet_lat"));
        assertEquals("46.5", savedReport("C-101").getString("tablet_long"));

        waitFor("the saved status", () -> status("Al Noor Market").equals("Saved"));
        form = openForm("Al Noor Market", R.id.button1);
        // This new fix is not used on edit; the report keeps 24.25 and 46.5.
        fix(21.0, 39.0);
        clickButton(form, "Save");
        backToList(form);
        assertEquals("24.25", savedReport("C-101").getString("tablet_lat"));
        assertTrue(savedReport("C-101").getString("tablet_long").equals("46.5"));
    }
}
