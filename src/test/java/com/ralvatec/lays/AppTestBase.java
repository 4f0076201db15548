/*
 * Sets up a Robolectric device before each test and gives the steps a user takes through the app.
 * The device has a local CensusServer whose URL reaches the app through the census.server system
 * property, granted permissions, an enabled GPS provider, a back camera, an accelerometer and
 * static app state reset to defaults. After each test the server is stopped. next() waits for the
 * activity the app starts, builds it and stores its controller, so open() and openForm() copy that
 * controller into mainController and formController before a later next() replaces it. open() must
 * run first, since rowOf(), status() and menu() read the list it sets.
 */
package com.ralvatec.lays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ralvatec.lays.Library.FileManager;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.ralvatec.lays.Library.Support;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import census.CensusServer;

/**
 * A device under Robolectric with the census stand-in on a free local port, and the steps a user
 * takes to reach each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    /**
     * Granted to the application in device(), so checks for any of these permissions succeed
     * without a prompt.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};

    protected CensusServer server;
    protected Application app;
    /** The controller of the last screen brought up by next(). */
    protected ActivityController<? extends Activity> controller;
    protected ActivityController<? extends Activity> formController;
    /** The intent of the last screen brought up by next(). */
    protected Intent started;

    @Before
    public void device() throws Exception {
        // Port 0 is passed instead of a fixed port, and the address the app uses is read back
        // through server.url().
        server = new CensusServer(0, CensusServer.SEED);
        System.setProperty("census.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // Written to both the secure and the system settings tables, so the id reads as device-1
        // whichever table is queried.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(app).grantPermissions(PERMISSIONS);
        // GPS starts enabled; a test that needs the disabled path turns it off itself after
        // open().
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The device's back camera
        android.hardware.Camera.CameraInfo camera = new android.hardware.Camera.CameraInfo();
        camera.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        camera.orientation = 90;
        // Registered as camera id 0 with a 90 degree orientation.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, camera);
        // and its accelerometer, which the camera screens' orientation listeners use
        shadowOf((android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        // A new process starts without the static state of the last test
        Support.english = true;
        Support.refusedAudit = false;
        Intermediate.customers = null;
        Intermediate.locations = null;
        Intermediate.customer = null;
        Intermediate.trueLatitude = null;
        Intermediate.trueLongitude = null;
        Intermediate.blockReturn = false;
        // Runs after the static fields above are cleared.
        DataCenter.Prepare(null);
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared along with stopping the server, so the next test sets both afresh in device().
        System.clearProperty("census.server");
    }

    protected static void idle() {
        // Runs every task queued on the main looper up to the current simulated time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 15 seconds of wall time and fails the test with the given description if the
     * condition never holds. Each round first drains the main looper, then checks the condition.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            // SystemClock.sleep moves Robolectric's simulated clock forward, so delayed
            // main-looper tasks fall due; Thread.sleep gives real threads, such as HTTP calls to
            // the server, wall time to finish.
            SystemClock.sleep(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns interruption into an unchecked exception, so no helper has to declare it.
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next screen the app starts and brings it up. */
    protected <T extends Activity> T next(Class<T> screen) {
        // Peeks rather than takes, so waiting leaves the intent queued for the next line.
        waitFor(screen.getSimpleName() + " to start", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Removes the intent from the started queue and also keeps it in the started field, which
        // tests later pass to receiveResult().
        Intent intent = started = shadowOf(app).getNextStartedActivity();
        // Fails fast if the app started a different screen than the test expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and visible with the intent the
        // app sent; this local started hides the field of the same name.
        ActivityController<T> started = Robolectric.buildActivity(screen, intent).setup();
        controller = started;
        idle();
        return started.get();
    }

    protected Main startMain() {
        // Main is built directly because nothing starts it by intent; it is the first screen a
        // user sees.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        return main;
    }

    /**
     * Sets the text only; listeners that react to clicks or submits are not triggered.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Logs in on the intro screen and brings up the customer screen. */
    protected MainActivity login() {
        Main main = startMain();
        // The login must lead to MainActivity, otherwise next() fails on the class check.
        type(main, R.id.passwordInput, "112233");
        click(main, R.id.passwordButton);
        return next(MainActivity.class);
    }

    /** A fix from the device's GPS. */
    protected void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // An accuracy of 5 and time stamps set to now give a fix that is recent and precise.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** A row of the customer list as its adapter binds it. */
    protected static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        // Creates a detached holder with view type 0 and binds the given position, so the row's
        // views are read without any layout pass; each call returns a new view.
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Posts form fields to the census stand-in as another device would. */
    protected String post(String endpoint, String form) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server.url() + endpoint).openConnection();
        // setDoOutput(true) turns the request into a POST carrying the form body.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // HttpURLConnection throws from getInputStream on an error status, so a rejected post
        // fails the calling test.
        return new String(connection.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Takes a photo on the camera screen and accepts it. */
    protected void takePhoto(Activity camera) {
        click(camera, R.id.captureButton);
        // The capture finishes asynchronously; the accept button is only tapped once the controls
        // row is visible.
        waitFor("the photo", () -> visible(camera.findViewById(R.id.controls)));
        click(camera, R.id.yesButton);
    }

    /** Picks a position of a form spinner as a user's tap does. */
    protected static void select(android.widget.Spinner spinner, int position) {
        // setSelection alone does not reach the listener at once under Robolectric, so the
        // listener is called directly with a null view and the position as the id.
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        idle();
    }

    protected static FormObject field(String dbID) {
        // Linear search over FormManager.objects; returns the first field with that dbID.
        for (FormObject object : FormManager.objects) if (object.dbID.equals(dbID)) return object;
        throw new AssertionError("no field " + dbID);
    }

    /**
     * Fills every required field of the open form: inputs with their own name, the second entry of
     * spinners and selectors, the first box of choices, and photos through the camera.
     */
    protected void fillForm(Form form) {
        // Iterates a copy, so fields that the clicks below add to or remove from
        // FormManager.objects do not disturb the loop.
        for (FormObject object : new java.util.ArrayList<>(FormManager.objects)) {
            if (!object.essential) continue;
            switch (object.type) {
                case FormObjectTypes.input:
                    ((EditText) object.object).setText(object.dbID);
                    break;
                case FormObjectTypes.spinner:
                case FormObjectTypes.valueSelector:
                    select((android.widget.Spinner) object.object, 1);
                    break;
                case FormObjectTypes.choice:
                    ((android.view.ViewGroup) object.object).getChildAt(0).performClick();
                    break;
                case FormObjectTypes.image:
                    object.object.performClick();
                    // The photo field opens CameraControl; next() waits for it and takePhoto()
                    // accepts the shot.
                    takePhoto(next(CameraControl.class));
                    break;
            }
        }
        idle();
    }

    /**
     * Set by open(); the row helpers below need them.
     */
    protected MainActivity screen;
    protected RecyclerView list;
    protected org.robolectric.android.controller.ActivityController<? extends android.app.Activity> mainController;

    protected void open() {
        screen = login();
        // Kept aside because openForm() overwrites controller with the form's.
        mainController = controller;
        list = screen.findViewById(R.id.recyclerView);
        // The list is complete once all five customers from the seeded server are bound.
        waitFor("the customer list", () -> list.getAdapter().getItemCount() == 5);
    }

    protected View rowOf(String name) {
        // Binds each position in turn and returns a fresh view of the first row whose name matches
        // exactly.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (((TextView) row.findViewById(R.id.txt_customer_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row for " + name);
    }

    /** The status text of the customer's row. */
    protected String status(String name) {
        return ((TextView) rowOf(name).findViewById(R.id.txt_customer_status)).getText().toString();
    }

    /** Opens the customer's menu and taps one of its buttons. */
    protected void menu(String name, int button) {
        // Tapping a row shows the customer menu as a dialog, taken here as the latest dialog
        // shown.
        rowOf(name).performClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(button).performClick();
        idle();
    }

    protected Form openForm(String name, int button) {
        menu(name, button);
        Form form = next(Form.class);
        // Kept so backToList() can tear the form down after a later next() replaces controller.
        formController = controller;
        return form;
    }

    protected static String text(String dbID) {
        return ((EditText) field(dbID).object).getText().toString();
    }

    protected JSONObject savedReport(String number) throws Exception {
        // A customer number of C-101 reads the file customer-C-101 in the reports directory.
        return new JSONObject(FileManager.Read("customer-" + number, Intermediate.reportsDirectory));
    }

    /** Back on the customer screen once the form has closed. */
    protected void backToList(Form form) {
        // The form closes itself after a save; the test waits for that before driving lifecycles
        // by hand.
        waitFor("the form to close", form::isFinishing);
        // Robolectric does not destroy a finishing activity on its own, so the form is taken to
        // destroyed here.
        formController.pause().stop().destroy();
        // Moves the customer screen through restart and resume, as when the user comes back to it,
        // so it picks up what the form saved.
        mainController.pause().stop().restart().start().resume();
        idle();
    }

    protected static void clickButton(Form form, String label) {
        LinearLayout holder = form.findViewById(R.id.formHolder);
        // Only direct Button children of the form holder are searched, with an exact label match;
        // the first match is clicked.
        for (int i = 0; i < holder.getChildCount(); i++) {
            View child = holder.getChildAt(i);
            if (child instanceof android.widget.Button && ((TextView) child).getText().toString().equals(label)) {
                child.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Whether a screen still listens to the device's sensors. */
    protected boolean sensorsListened() {
        // True while any listener is still registered with the shadow SensorManager.
        return !shadowOf((android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty();
    }

    protected static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
