/*
 * Holds process-wide static state that the app's screens read and write directly: storage paths,
 * the device identifier, loaded customer and location JSON, the selected customer and auditor,
 * theme colours, layout metrics, shared drawables and navigation flags. Launch points
 * Support.activity at the current screen. Initialize then fills the paths, colours and sizes; it
 * reads Support.activity's content resolver, so that activity must be set first. Main calls
 * Initialize once from onCreate and Launch on every resume. GetNumber maps empty text to "0" for
 * numeric fields.
 */
package com.ralvatec.lays;

import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvatec.lays.Library.Support;

import org.json.JSONArray;
import org.json.JSONObject;

public class Intermediate {

    public static final int editDelay = 25;
    /**
     * Read from the platform ANDROID_ID setting in Initialize; Main prints it in its top-left
     * label.
     */
    public static String udid;
    /**
     * Set by Initialize as subfolders of Support.directory; Main reads the cached "customers" and
     * "locations" files from dataDirectory.
     */
    public static String dataDirectory;
    public static String backupsDirectory;
    public static String reportsDirectory;
    /**
     * Stay null until Main parses a non-empty cached file or other code assigns them; a failed
     * parse leaves the previous value.
     */
    public static JSONArray customers;
    public static JSONArray locations;
    public static JSONObject meta;
    public static JSONObject customer;
    public static String auditorID;
    public static String auditorName;
    public static int primaryColor;
    public static int darkPrimaryColor;
    public static int pendingColor;
    public static int completeColor;
    public static int whiteColor;
    public static int lightColor;
    public static int lightGreyColor;
    public static int greyColor;
    public static int darkGreyColor;
    public static int darkColor;
    public static int errorColor;
    public static int testCounter = 1;
    /**
     * Filled by Initialize, mostly as dp converted to pixels through Support.DPtoPX; the font
     * sizes and the customersSpacing and formTableSpacing values are stored unconverted.
     */
    public static int customersRowHeight;
    public static int customersFontSize;
    public static int customersSidePadding;
    public static int customersSpacing;
    public static int formFontSize;
    public static int formLargeFontSize;
    public static int formSubTitlePadding;
    public static int formTableSpacing;
    public static int formSplitterHeight;
    public static int formSplitterVerticalSpacing;
    public static int formSplitterHorizontalSpacing;
    public static int formInputHeight;
    public static int formSpinnerHeight;
    public static int formSpinnerPadding;
    public static int formChoiceWidth;
    public static int formChoiceHeight;
    public static int formChoiceSpacing;
    public static int formShelvesHeight;
    public static int formShelvesSpacing;
    public static int formImageSize;
    public static int formButtonHeight;
    public static ImageView imageView;
    public static Drawable formPlaceholderImage;
    public static Drawable formDeleteImage;
    public static int formSummaryEditSize;
    /**
     * Boxed Booleans start at false, so Main.onResume can unbox returning without meeting null;
     * onResume clears both flags when returning is set.
     */
    public static Boolean returning = false;
    public static Boolean returnToMain = false;
    public static boolean priced = false;
    public static boolean blockReturn = false;
    public static int imageSetID;
    public static String imageDBID;
    public static String trueLatitude;
    public static String trueLongitude;
    public static String locationDistance;
    public static EditText et_barcode;

    /**
     * Main.onResume calls this on every resume, so Support helpers use the activity now in front.
     */
    public static void Launch(AppCompatActivity usedActivity) {
        Support.activity = usedActivity;
    }


    /**
     * A single try block covers every assignment, so the first exception stops the rest. For
     * example, if the colorPending lookup throws, primaryColor and darkPrimaryColor are set but
     * pendingColor and every field after it stay 0 or null. The failure is only logged.
     */
    public static void Initialize() {
        try {
            Support.serverAPI = "https://retail-audit.example/api/";
            Support.directory = "FieldAudit/";
            // With directory "FieldAudit/" these become "FieldAudit/data/", "FieldAudit/backups/"
            // and "FieldAudit/reports/"; each keeps a trailing slash so a file name can be
            // appended directly.
            dataDirectory = Support.directory + "data/";
            backupsDirectory = Support.directory + "backups/";
            reportsDirectory = Support.directory + "reports/";
            udid = Settings.System.getString(Support.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            primaryColor = Support.GetColor(R.color.colorPrimary);
            darkPrimaryColor = Support.GetColor(R.color.colorPrimaryDark);
            pendingColor = Support.GetColor(R.color.colorPending);
            completeColor = Support.GetColor(R.color.colorComplete);
            whiteColor = Support.GetColor(R.color.colorWhite);
            lightColor = Support.GetColor(R.color.colorLight);
            lightGreyColor = Support.GetColor(R.color.colorLightGrey);
            greyColor = Support.GetColor(R.color.colorGrey);
            darkGreyColor = Support.GetColor(R.color.colorDarkGrey);
            darkColor = Support.GetColor(R.color.colorDark);
            errorColor = Support.GetColor(R.color.colorError);
            customersRowHeight = Support.DPtoPX(50);
            customersFontSize = 17;
            customersSidePadding = Support.DPtoPX(10);
            customersSpacing = 1;
            formFontSize = 18;
            formLargeFontSize = 20;
            formSubTitlePadding = Support.DPtoPX(10);
            formTableSpacing = 5;
            formSplitterHeight = Support.DPtoPX(1);
            formSplitterVerticalSpacing = Support.DPtoPX(20);
            formSplitterHorizontalSpacing = Support.DPtoPX(50);
            formInputHeight = Support.DPtoPX(50);
            formSpinnerHeight = Support.DPtoPX(50);
            formSpinnerPadding = Support.DPtoPX(10);
            formChoiceWidth = Support.DPtoPX(100);
            formChoiceHeight = Support.DPtoPX(40);
            formChoiceSpacing = Support.DPtoPX(15);
            formShelvesHeight = Support.DPtoPX(50);
            formShelvesSpacing = Support.DPtoPX(5);
            formImageSize = Support.DPtoPX(200);
            formButtonHeight = Support.DPtoPX(50);
            formPlaceholderImage = Support.GetDrawable(R.drawable.placeholder);
            formDeleteImage = Support.GetDrawable(R.mipmap.delete);
            // Placeholder and delete drawables are loaded once here and shared by every form that
            // uses them.
            formSummaryEditSize = Support.DPtoPX(25);
        } catch (Exception e) {
            Support.Log("Intermediate Initialization Failed: ", e.toString());
        }
    }


    /**
     * Returns "0" when Support.IsEmptyText reports the input empty; otherwise it returns the input
     * unchanged, without checking that it is numeric. For example, "" gives "0", "12" gives "12"
     * and "abc" gives "abc".
     */
    public static String GetNumber(String input) {
        String output = "0";
        if (!Support.IsEmptyText(input)) {
            output = input;
        }

        return output;
    }


}
