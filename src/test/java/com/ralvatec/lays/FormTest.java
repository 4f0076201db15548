/*
 * Covers the audit form's life cycle on one customer: open, fill, save, reopen for edit, reset,
 * submit, and the checks on required and conditional fields. Each test opens the customer list,
 * opens a form from a row's menu, and reads the result back from the saved report file, the logs
 * file, the backups directory, the server or the status in the list. The first menu button opens
 * the form with any saved values, and the second opens it empty.
 */
package com.ralvatec.lays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvatec.lays.Library.FileManager;
import com.ralvatec.lays.Library.Support;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The audit form: fill, save, edit, submit, reset and its required fields. */
public class FormTest extends AppTestBase {

    @Test
    public void newFormOpensEmptyAndSaveKeepsTheReportOnTheDevice() throws Exception {
        open();
        Form form = openForm("Al Noor Market", R.id.button1);
        assertEquals("", text("first_name"));
        // The first child of the form holder is the title, which shows the customer's name.
        assertEquals("Al Noor Market", ((TextView) ((LinearLayout) form.findViewById(R.id.formHolder)).getChildAt(0)).getText().toString());
        fillForm(form);
        clickButton(form, "Save");
        backToList(form);

        JSONObject report = savedReport("C-101");
        assertEquals("101", report.getString("customer_id"));
        assertEquals("first_name", report.getString("first_name"));
        assertEquals("Independent", report.getString("chain_or_independent"));
        // Saving also writes a backup whose file name starts with the report id and an underscore.
        assertTrue(new File(Support.rootDirectory + Intermediate.backupsDirectory).list()[0].startsWith("C-101_"));
        // A log entry with status 2 is what the list shows as Saved.
        assertTrue(FileManager.Read("logs", Intermediate.dataDirectory).contains("\"primary_key\":\"101\",\"status\":2"));
        // The status label updates asynchronously, so it is polled rather than read at once.
        waitFor("the saved status", () -> status("Al Noor Market").equals("Saved"));
    }

    @Test
    public void editReopensTheSavedValuesAndResetOpensAnEmptyForm() throws Exception {
        open();
        Form form = openForm("Al Noor Market", R.id.button1);
        fillForm(form);
        // Spinner position 2 is the value saved as "Chain", as the assertion after the edit shows;
        // it also makes the chain-name field show.
        select((Spinner) field("chain_or_independent").object, 2);
        ((EditText) field("name_of_chain").object).setText("North Chain");
        ((CheckBox) ((LinearLayout) field("home_delivery").object).getChildAt(1)).performClick();
        clickButton(form, "Save");
        backToList(form);
        waitFor("the saved status", () -> status("Al Noor Market").equals("Saved"));

        form = openForm("Al Noor Market", R.id.button1);
        // Reopening a saved report through the first button turns on edit mode and loads the
        // stored values, including the spinner position and checkbox state.
        assertTrue(DataCenter.editMode);
        assertEquals("street", text("street"));
        assertEquals("North Chain", text("name_of_chain"));
        assertEquals(2, ((Spinner) field("chain_or_independent").object).getSelectedItemPosition());
        assertTrue(((CheckBox) ((LinearLayout) field("home_delivery").object).getChildAt(1)).isChecked());
        ((EditText) field("street").object).setText("Harbor Road");
        clickButton(form, "Save");
        backToList(form);
        assertEquals("Harbor Road", savedReport("C-101").getString("street"));
        assertEquals("Chain", savedReport("C-101").getString("chain_or_independent"));

        // The second button opens a new form with edit mode off, so the text fields are empty and
        // the spinners are back at position 0.
        form = openForm("Al Noor Market", R.id.button2);
        assertFalse(DataCenter.editMode);
        assertEquals("", text("street"));
        assertEquals(0, ((Spinner) field("chain_or_independent").object).getSelectedItemPosition());
    }

    @Test
    public void submitSendsTheReportAndTheStatusTurnsSent() throws Exception {
        open();
        Form form = openForm("Harbor Mini Mart", R.id.button1);
        fillForm(form);
        clickButton(form, "Submit");
        // Submit posts in the background, so the test waits until the server has exactly one
        // report before leaving the form.
        waitFor("the report on the server", () -> server.reports().size() == 1);
        backToList(form);
        assertEquals("104", server.reports().get(0).get("customer_id").getAsString());
        // After a submit the server records status 1 for that customer.
        assertEquals(1, server.customer("104").get("status").getAsInt());
        waitFor("the sent status", () -> status("Harbor Mini Mart").equals("Sent"));
    }

    @Test
    public void aRequiredFieldLeftEmptyStopsSaveWithItsMessage() {
        open();
        Form form = openForm("Al Noor Market", R.id.button1);
        fillForm(form);
        ((EditText) field("district").object).setText("");
        clickButton(form, "Save");
        assertEquals("District has not been specified", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // An empty read means no report file was written, so the failed check stopped the save
        // before anything reached the disk.
        assertEquals("", FileManager.Read("customer-C-101", Intermediate.reportsDirectory));

        // Position 0 is the unset entry, so once the district is restored the next check reports
        // the area status instead.
        select((Spinner) field("area_status").object, 0);
        ((EditText) field("district").object).setText("district");
        clickButton(form, "Save");
        assertEquals("Area status has not been set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedSurveyFreesTheSurveyFields() {
        open();
        Form form = openForm("Al Noor Market", R.id.button1);
        fillForm(form);
        ((EditText) field("csd_weekly_sales").object).setText("");
        ((CheckBox) ((LinearLayout) field("any_lipton").object).getChildAt(0)).performClick();
        clickButton(form, "Save");
        assertFalse(form.isFinishing());
        // Position 2 marks the survey as refused, which sets the refused flag and lets the second
        // Save pass without those fields.
        select((Spinner) field("survey_status").object, 2);
        assertTrue(Support.refusedAudit);
        clickButton(form, "Save");
        // The form closes only after the save runs, so the test waits for it to finish.
        waitFor("the form to close", form::isFinishing);
    }

    @Test
    public void chainNameShowsOnlyForAChainAndBackWaitsWhileSending() {
        open();
        Form form = openForm("Al Noor Market", R.id.button1);
        View chainHolder = (View) field("name_of_chain").object.getParent();
        assertFalse(visible(chainHolder));
        select((Spinner) field("chain_or_independent").object, 2);
        assertTrue(visible(chainHolder));
        // a part nested in another asks for its fields again when shown again
        FormReference outer = new FormReference(), inner = new FormReference();
        // The test builds a two-level reference by hand, hides and shows the outer one, and
        // expects the inner field to be marked essential again.
        FormObject nested = new FormObject(new EditText(form), "Nested", FormObjectTypes.input, 0, "nested", true, 0);
        inner.addSubObject(nested);
        outer.SetSubReference(inner);
        outer.SetVisibility(false);
        outer.SetVisibility(true);
        idle();
        assertTrue(nested.essential);
        ((EditText) field("name_of_chain").object).setText("North Chain");
        // Going back to position 1 hides the chain name and also clears its stored value, so a
        // hidden field never leaves stale data in the report.
        select((Spinner) field("chain_or_independent").object, 1);
        assertFalse(visible(chainHolder));
        assertEquals("", DataCenter.FetchData(0, "name_of_chain"));

        // While blockReturn is set, Back leaves the form open; once it is cleared, Back finishes
        // the form and sets the returning flag.
        Intermediate.blockReturn = true;
        form.onBackPressed();
        assertFalse(form.isFinishing());
        Intermediate.blockReturn = false;
        form.onBackPressed();
        assertTrue(form.isFinishing());
        assertTrue(Intermediate.returning);
    }
}
