/*
 * Tests the intro screen, Main, from password entry to the customer screen. A valid login syncs
 * customers from the test server into a cached file, and later logins read that cache. Other tests
 * cover the error view shown when the sync or a permission fails, the saved language choice, the
 * refresh button with and without a network, density conversions and the fade timer on an xhdpi
 * screen, and the double Back that exits the process.
 */
package com.ralvatec.lays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvatec.lays.Library.FileManager;
import com.ralvatec.lays.Library.Support;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The intro screen: login, language, refresh, permissions and exit. */
public class LoginTest extends AppTestBase {

    @Test
    public void firstLoginSyncsCustomersAndOpensTheCustomerScreen() {
        MainActivity screen = login();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // All five customers come from the server's sync, and the cached customers file holds the
        // same data.
        waitFor("the customer list", () -> list.getAdapter().getItemCount() == 5);
        assertTrue(FileManager.Read("customers", Intermediate.dataDirectory).contains("Al Noor Market"));
    }

    @Test
    public void wrongOrEmptyPasswordClearsTheFieldAndShowsTheHint() {
        Main main = startMain();
        EditText input = main.findViewById(R.id.passwordInput);
        // A wrong password and one made only of spaces are handled the same way: the field is
        // cleared and its hint shows the error.
        for (String password : new String[]{"1234", "  "}) {
            type(main, R.id.passwordInput, password);
            click(main, R.id.passwordButton);
            assertEquals("", input.getText().toString());
            assertEquals("INVALID PASSWORD", input.getHint().toString());
        }
        // Neither attempt starts another activity.
        assertTrue(shadowOf(app).peekNextStartedActivity() == null);
    }

    @Test
    public void laterLoginsReadTheCachedFiles() {
        login();
        // With the server down, the second login can only fill the list from the files cached by
        // the first.
        server.stop();
        MainActivity screen = login();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor("the cached customer list", () -> list.getAdapter().getItemCount() == 5);
    }

    @Test
    public void failedSyncShowsTheErrorView() {
        server.stop();
        Main main = startMain();
        type(main, R.id.passwordInput, "112233");
        click(main, R.id.passwordButton);
        waitFor("the error view", () -> visible(main.findViewById(R.id.errorView)));
        assertEquals("Failed to Connect to Server", ((TextView) main.findViewById(R.id.errorMessage)).getText().toString());
    }

    @Test
    public void languageChoiceIsSavedAndRestoredAtTheNextStart() {
        Main main = startMain();
        click(main, R.id.languageButton);
        // One click switches the button to its Arabic label.
        assertEquals("دخول", ((Button) main.findViewById(R.id.passwordButton)).getText().toString());
        Support.english = true;
        // Setting the flag to English before starting again checks that startup restores the saved
        // choice and also applies it to the app's locale.
        startMain();
        assertFalse(Support.english);
        assertEquals("ar", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void refreshResyncsOrSaysThereIsNoNetwork() {
        Main main = startMain();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The original network info is kept so it can be restored after the offline case.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(main, R.id.refreshButton);
        assertEquals("No Internet Connection\nPlease try again later", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(main, R.id.refreshButton);
        // With the network restored, refresh syncs again and opens the customer screen.
        next(MainActivity.class);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi")
    public void fadesOnOneTimerAndSizesOnADenseScreen() {
        Main main = startMain();
        // On xhdpi the density factor is 2, so 10 dp gives 20 px and 20 px gives 10 dp.
        assertEquals(20, Support.DPtoPX(10));
        assertEquals(10, Support.PXtoDP(20));
        // a fade out after a fade in on one timer still hides the view
        android.view.View refresh = main.findViewById(R.id.refreshButton);
        java.util.Timer timer = new java.util.Timer();
        // Both animations share one timer, so the later fade-out has to win over the fade-in still
        // running.
        com.ralvatec.lays.Library.Animator.FadeIn(refresh, 100, true, timer);
        com.ralvatec.lays.Library.Animator.FadeOut(refresh, 100, true, timer);
        waitFor("the view hidden", () -> !visible(refresh));
    }

    @Test
    public void refusedPermissionsShowTheErrorView() {
        shadowOf(app).denyPermissions(PERMISSIONS);
        Main main = startMain();
        int[] results = new int[PERMISSIONS.length];
        // Every entry but the last stays 0, which is PERMISSION_GRANTED, so one denial alone must
        // bring up the error view.
        results[PERMISSIONS.length - 1] = PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(400, PERMISSIONS, results);
        waitFor("the error view", () -> visible(main.findViewById(R.id.errorView)));
        assertEquals("Insufficient Permissions", ((TextView) main.findViewById(R.id.errorTitle)).getText().toString());
    }

    @Test
    @SuppressWarnings("removal")
    public void backTwiceExits() {
        Main main = startMain();
        // The first Back only shows the hint toast; the second one calls System.exit.
        main.onBackPressed();
        idle();
        assertEquals("Press Again to Exit", ShadowToast.getTextOfLatestToast());
        SecurityManager previous = System.getSecurityManager();
        // The security manager turns System.exit into an exception that the test can catch, while
        // the empty checkPermission lets every other operation through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) { }
        });
        try {
            main.onBackPressed();
            fail("the second Back did not exit");
        } catch (SecurityException exit) {
            // The message carries the exit status, so this checks that the app exits with code 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The previous manager is restored even when the assertion fails, so other tests can
            // exit normally.
            System.setSecurityManager(previous);
        }
    }
}
