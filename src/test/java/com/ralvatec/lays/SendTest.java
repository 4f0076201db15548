/*
 * Tests sending saved reports from the customer list, either all at once with Send all or one at a
 * time with Submit in a row's menu. Each test seeds the logs file, restarts the activity so it
 * reads the logs again, writes report files by hand, and then checks the server's received
 * reports, the row statuses, the logs and the toast messages. The messages covered are for no
 * pending reports, a rejected report, an unreachable server and a missing report file.
 */
package com.ralvatec.lays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;


import com.ralvatec.lays.Library.FileManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sending saved reports to the census server: Send all and Submit. */
public class SendTest extends AppTestBase {

    /**
     * Stopping and restarting the activity after the logs are overwritten makes the list reread
     * them, so the seeded statuses show.
     */
    private void open(String logs) {
        screen = login();
        list = screen.findViewById(R.id.recyclerView);
        waitFor("the customer list", () -> list.getAdapter().getItemCount() == 5);
        FileManager.Write("logs", Intermediate.dataDirectory, logs);
        controller.pause().stop();
        controller.restart().start().resume();
        idle();
    }

    /**
     * A report is stored under "customer-" followed by its id, in the reports directory.
     */
    private void saveReport(String number, String report) {
        FileManager.Write("customer-" + number, Intermediate.reportsDirectory, report);
    }

    @Test
    public void sendAllSendsEverySavedReport() {
        // Log status 2 shows as Saved.
        open("[{\"id\":\"C-101\",\"primary_key\":\"101\",\"status\":2}]");
        waitFor("the saved status", () -> status("Al Noor Market").equals("Saved"));
        saveReport("C-101", "{\"customer_id\":\"101\",\"outlet_status\":1}");
        // This report has a file but is not in the logs as saved, yet Send all still sends it, so
        // every report file in the directory counts.
        saveReport("C-103", "{\"customer_id\":\"103\",\"outlet_status\":2}");
        click(screen, R.id.sendAllButton);
        waitFor("both reports on the server", () -> server.reports().size() == 2);
        waitFor("the sent statuses", () -> status("Al Noor Market").equals("Sent") && status("Desert Cafe").equals("Sent"));
        assertEquals(1, server.customer("101").get("status").getAsInt());
    }

    @Test
    public void sendAllWithNothingSavedSaysSo() {
        // Status 1 shows as Sent, and with no report files Send all posts nothing.
        open("[{\"id\":\"C-103\",\"primary_key\":\"103\",\"status\":1}]");
        waitFor("the sent status", () -> status("Desert Cafe").equals("Sent"));
        click(screen, R.id.sendAllButton);
        waitFor("the message", () -> "No pending reports".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.reports().isEmpty());
    }

    /**
     * Tapping a row opens its menu, and the newest dialog is that menu.
     */
    private Dialog menu(String name) {
        rowOf(name).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void submitFromTheMenuSendsTheSavedReport() {
        open("[]");
        saveReport("C-103", "{\"customer_id\":\"103\",\"outlet_status\":2}");
        menu("Desert Cafe").findViewById(R.id.button3).performClick();
        waitFor("the report on the server", () -> server.reports().size() == 1);
        waitFor("the sent status", () -> status("Desert Cafe").equals("Sent"));
        // A successful submit rewrites the customer's log entry to status 1.
        assertTrue(FileManager.Read("logs", Intermediate.dataDirectory).contains("\"primary_key\":\"103\",\"status\":1"));
    }

    @Test
    public void rejectedReportsAndAnUnreachableServerShowTheirMessages() {
        open("[]");
        // A body that is not JSON is rejected, and the toast shows status 0.
        saveReport("C-103", "not a report");
        menu("Desert Cafe").findViewById(R.id.button3).performClick();
        waitFor("the rejection", () -> "Report Rejected From Server\nPlease try again later, status : 0".equals(ShadowToast.getTextOfLatestToast()));

        server.stop();
        menu("Desert Cafe").findViewById(R.id.button3).performClick();
        waitFor("the failure", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Report Transmission Failed from Server\nPlease try again later"));
        // A failed transmission leaves the row at Saved.
        assertEquals("Saved", status("Desert Cafe"));

        // without a saved report nothing is sent
        FileManager.Delete("customer-C-103", Intermediate.reportsDirectory);
        menu("Desert Cafe").findViewById(R.id.button3).performClick();
        // The missing file is reported at once, without a wait, because nothing is sent.
        assertEquals("Unable to Send Local Report\nPlease try again later", ShadowToast.getTextOfLatestToast());
    }
}
