/*
 * Checks the customer list against the five customers of the seeded server: what a row shows and
 * how a status in the logs file overrides the server's, search by name, number or city, filtering
 * through FilterActivity, the refresh button's re-sync and its failure path, and which menu
 * buttons each status gives. Rows are read through freshly bound view holders. comeBack() and
 * filterScreen() take MainActivity through stop and restart, so changes made to files or results
 * in between are picked up on return.
 */
package com.ralvatec.lays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvatec.lays.Library.FileManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The customer list: rows, search, filter, re-sync and the customer menu. */
public class CustomerListTest extends AppTestBase {

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Names in adapter order, after any search or filter.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(row(list, i), R.id.txt_customer_name));
        return names;
    }

    private void assertNames(List<String> expected) {
        // Waits rather than asserts once, since the list may update after the screen resumes.
        waitFor("the list " + expected, () -> names().equals(expected));
    }

    /** Leaves the list screen and comes back, as after another screen. */
    private void comeBack() {
        // Stopping and restarting the same controller stands in for leaving to another screen and
        // returning.
        controller.pause().stop();
        controller.restart().start().resume();
        idle();
    }

    @Test
    public void rowsShowTheCustomerAndTheLoggedStatusWins() {
        open();
        View row = rowOf("Desert Cafe");
        assertEquals("C-103", text(row, R.id.txt_customer_number));
        assertEquals("Jeddah", text(row, R.id.txt_customer_city));
        assertEquals("Z2", text(row, R.id.txt_customer_zone));
        assertEquals("Monday", text(row, R.id.txt_customer_date));
        assertEquals("1", text(row, R.id.txt_customer_sequence));
        assertEquals("Saved", text(row, R.id.txt_customer_status));
        // A row whose status is Saved gets the pending colour as its background.
        assertEquals(Intermediate.pendingColor, ((ColorDrawable) row.getBackground()).getColor());

        // the last log entry of a customer wins over the status the server sent
        FileManager.Write("logs", Intermediate.dataDirectory, "[{\"id\":\"C-101\",\"primary_key\":\"101\",\"status\":2},{\"id\":\"C-101\",\"primary_key\":\"101\",\"status\":1}]");
        comeBack();
        waitFor("the logged status", () -> status("Al Noor Market").equals("Sent"));
        assertEquals(Intermediate.completeColor, ((ColorDrawable) rowOf("Al Noor Market").getBackground()).getColor());
    }

    @Test
    public void searchMatchesNameNumberOrCity() {
        open();
        SearchView search = screen.findViewById(R.id.searchView);
        // With submit false the list still filters as the query changes; jeddah matches the city
        // Jeddah whatever its case.
        search.setQuery("jeddah", false);
        assertEquals(List.of("Desert Cafe", "Harbor Mini Mart"), names());
        // c-102 matches the customer number C-102 regardless of case.
        search.setQuery("c-102", false);
        assertEquals(List.of("Palm Grocery"), names());
        search.setQuery("NOOR", false);
        assertEquals(List.of("Al Noor Market"), names());
        // An empty query brings back all five rows.
        search.setQuery("", false);
        assertEquals(5, names().size());
    }

    /**
     * Taps the filter icon, builds FilterActivity by hand from the intent the screen started,
     * types the three fields and taps the buttons in the order given. The result intent is kept
     * only for RESULT_OK and is delivered to MainActivity between its stop and restart, as the
     * system would; it is returned, or null.
     */
    private Intent filterScreen(String day, String zone, String sequence, int... buttons) {
        ((ImageButton) screen.findViewById(R.id.filter)).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
        type(filter, R.id.et_day, day);
        type(filter, R.id.et_zone, zone);
        type(filter, R.id.et_sequence, sequence);
        for (int button : buttons) click(filter, button);
        assertTrue(filter.isFinishing());
        Intent result = shadowOf(filter).getResultCode() == Activity.RESULT_OK ? shadowOf(filter).getResultIntent() : null;
        controller.pause().stop();
        shadowOf(screen).receiveResult(request, shadowOf(filter).getResultCode(), result);
        controller.restart().start().resume();
        idle();
        return result;
    }

    private int filterIconColour() {
        // Samples one pixel of the icon's bitmap to tell the active and plain icons apart.
        return ((BitmapDrawable) ((ImageButton) screen.findViewById(R.id.filter)).getDrawable()).getBitmap().getPixel(10, 10);
    }

    @Test
    public void filterByDayZoneAndSequenceThenClear() {
        open();
        int plain = filterIconColour();
        // Monday in Z2 matches Desert Cafe with sequence 1 and Harbor Mini Mart with sequence 2;
        // sequence 2 leaves only the latter. Day is matched regardless of case.
        filterScreen("monday", "Z2", "2", R.id.btn_done);
        assertNames(List.of("Harbor Mini Mart"));
        // The icon pixel becomes 0xFFFFB300 while a filter is active.
        assertEquals(0xFFFFB300, filterIconColour());

        // the filter screen opens on the active filter; Up leaves it as it is
        ((ImageButton) screen.findViewById(R.id.filter)).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
        assertEquals("Z2", ((TextView) filter.findViewById(R.id.et_zone)).getText().toString());
        // Up on the action bar finishes with RESULT_CANCELED; its result is never delivered, so
        // the Z2 filter stays.
        shadowOf(filter).clickMenuItem(android.R.id.home);
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filter).getResultCode());

        // Empty day and sequence leave those criteria open, so zone Z1 alone selects three
        // customers.
        filterScreen("", "Z1", "", R.id.btn_done);
        assertNames(List.of("Al Noor Market", "Palm Grocery", "Route Checkpoint"));
        // Clear before Done drops the typed values, so the whole list and the plain icon come
        // back.
        filterScreen("x", "x", "x", R.id.btn_clear, R.id.btn_done);
        waitFor("the whole list", () -> names().size() == 5);
        assertEquals(plain, filterIconColour());

        // No customer is on Friday, so the list is empty and the no-customer text shows.
        filterScreen("Friday", "", "", R.id.btn_done);
        assertNames(List.of());
        assertTrue(visible(screen.findViewById(R.id.txt_no_customer)));
    }

    @Test
    public void refreshResyncsTheListFromTheServer() throws Exception {
        open();
        // Posted as another device would, this report for customer 104 comes back after refresh as
        // Harbor Mini Mart's Sent status.
        assertEquals("{\"status\":1}", post("report", "report=" + java.net.URLEncoder.encode("{\"customer_id\":\"104\"}", "UTF-8")));
        // is_new adds a customer, so refresh gives six rows with Corner Shop among them.
        String added = "{\"is_new\":true,\"customer\":{\"customer_name\":\"Corner Shop\",\"city\":\"Dammam\",\"zone\":\"Z3\",\"day\":\"Friday\",\"source\":\"non\"}}";
        assertEquals("{\"status\":1}", post("report", "report=" + java.net.URLEncoder.encode(added, "UTF-8")));
        click(screen, R.id.refreshButton);
        waitFor("the re-synced status", () -> status("Harbor Mini Mart").equals("Sent") && names().size() == 6);

        // a row bound again for a customer without a sequence shows none
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, names().indexOf("Harbor Mini Mart"));
        list.getAdapter().bindViewHolder(holder, names().indexOf("Corner Shop"));
        assertEquals("", text(holder.itemView, R.id.txt_customer_sequence));

        // With the server stopped, refresh fails with the Cannot Connect toast.
        server.stop();
        click(screen, R.id.refreshButton);
        waitFor("the failure message", () -> "Cannot Connect".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // a failed sync keeps the customers already loaded, and a report saved after it too
        Form form = openForm("Al Noor Market", R.id.button1);
        fillForm(form);
        clickButton(form, "Save");
        backToList(form);
        // The customers file still holds the six customers of the last good sync.
        assertEquals(6, new org.json.JSONArray(FileManager.Read("customers", Intermediate.dataDirectory)).length());
    }

    private Dialog menu(String name) {
        // Returns the dialog so its buttons can be read; the base class's menu() taps a button
        // instead.
        rowOf(name).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private String button(Dialog menu, int id) {
        TextView button = menu.findViewById(id);
        // A hidden button is recorded as -, so each list below shows both labels and which slots
        // are hidden.
        return button.getVisibility() == View.VISIBLE ? button.getText().toString() : "-";
    }

    private List<String> buttons(Dialog menu) {
        return List.of(button(menu, R.id.button1), button(menu, R.id.button2), button(menu, R.id.button3), button(menu, R.id.button4));
    }

    @Test
    public void customerMenuOffersWhatTheStatusAllows() {
        open();
        // Logs set C-102, Palm Grocery, to status 3 and C-104, Harbor Mini Mart, to status 1; Al
        // Noor Market and Desert Cafe keep the server's status.
        FileManager.Write("logs", Intermediate.dataDirectory, "[{\"id\":\"C-102\",\"primary_key\":\"102\",\"status\":3},{\"id\":\"C-104\",\"primary_key\":\"104\",\"status\":1}]");
        comeBack();
        assertEquals(List.of("Form", "Location", "-", "-"), buttons(menu("Al Noor Market")));
        assertEquals(List.of("-", "Reset", "-", "Location"), buttons(menu("Harbor Mini Mart")));
        assertEquals(List.of("Edit", "Reset", "Submit", "Location"), buttons(menu("Desert Cafe")));
        assertEquals(List.of("Edit", "Reset", "Re-Submit", "Location"), buttons(menu("Palm Grocery")));

        // a checkpoint customer only gets the map choice
        rowOf("Route Checkpoint").performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("Route Checkpoint", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        // Location opens the customer's place in a map application
        menu("Al Noor Market").findViewById(R.id.button2).performClick();
        // The geo URI carries the customer's latitude and longitude twice, the second time
        // labelled with the name.
        assertEquals("geo:24.7136,46.6753?q=24.7136,46.6753 (Al Noor Market)", shadowOf(screen).getNextStartedActivity().getData().toString());
    }
}
