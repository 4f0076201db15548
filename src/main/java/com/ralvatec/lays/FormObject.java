/*
 * Wraps one form field's view together with where its value lives in DataCenter.dataSets, keyed by
 * setID and dbID, and behaves according to its FormObjectTypes type. Ready checks the stored value
 * and, when the field is unfilled, alerts the user in English or Arabic following Support.english.
 * Clear wipes both the stored value and the view. For the shelves type, SetShelves must run after
 * the subInputs, inputDBIDs, totals, subDBIDs and subTotals arrays are assigned. Its watchers then
 * copy each input to storage and recompute per-shelf averages through UpdateShelves, bounded by
 * the totalLimit that SetShelvesLimit sets.
 */
package com.ralvatec.lays;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvatec.lays.Library.Support;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * ATFSDK FormObject
 * Object storing Object Reference and Defining Attributes.
 */

public class FormObject {

    public View object;
    public String title;
    public int type;
    public int setID;
    public String dbID;
    public boolean essential;
    /**
     * Keeps the essential value given at construction, so FormReference can restore essential
     * after a hidden section is shown again.
     */
    public boolean subEssential;
    public int essential_level;


    public TextView[] totals;
    /**
     * Indexed [subset][shelf-set]: row y is one subset, and column x is one shelf-set matching
     * totals[x] and subDBIDs[x]. Rows are taken to share the width of row 0.
     */
    public EditText[][] subInputs;
    /**
     * Flat storage keys for subInputs in row-major order, one per input cell.
     */
    public String[] inputDBIDs;
    public String[] subDBIDs;
    /**
     * SetShelvesLimit hides entries from 1 up to the one before the last (the total holder), then
     * shows 1 to totalLimit; index 0 is never touched.
     */
    public LinearLayout[] subHolders;
    public TextView[] subTotals;
    /**
     * Number of subset rows counted in averages and checks. It is 0 until SetShelvesLimit runs,
     * and in that state UpdateShelves stores "0" for every shelf-set.
     */
    public int totalLimit = 0;
    public FormChoice choice;

    public static int shelfSize = 3;

    /**
     * dbIDs that Ready accepts as complete when Support.refusedAudit is set. For input and choice
     * fields this holds even when the value is empty; spinners and value selectors still need a
     * non-empty stored value.
     */
    private List<String> surveyList =  Arrays.asList(
            "pepsi_source_purchase",
            "csd_weekly_sales",
            "store_hours_opening_time",
            "store_hours_closing_time",
            "store_hours_afternoon_break",
            "name_of_store_as_per_license",
            "shopkeeper_name",
            "phone_orders",
            "percentage_phone_orders",
            "home_delivery",
            "offer_credit",
            "tobacco_handler",
            "chain_or_independent",
            "pepsi_products_can250ML",
            "pepsi_products_can330ML",
            "pepsi_products_can300NRB",
            "pepsi_products_can250RB",
            "pepsi_products_pet1L",
            "pepsi_products_pet225L",
            "any_lipton",
            "any_fruts",
            "any_aquafina",
            "any_coca_cola",
            "any_mahmoud",
            "any_esayi",
            "a_availability_barbican",
            "a_availability_vimto",
            "a_availability_rani",
            "number_of_cashiers",
            "store_area_m2",
            "sr_05_competition_products",
            "weekend_display"
    );


    public FormObject(View OBJECT, String TITLE, int TYPE, int SETID, String DBID, boolean ESSENTIAL, int ESSENTIAL_LEVEL) {
        object = OBJECT;
        title = TITLE;
        type = TYPE;
        setID = SETID;
        dbID = DBID;
        essential = ESSENTIAL;
        subEssential = ESSENTIAL;
        essential_level = ESSENTIAL_LEVEL;
    }

    /**
     * Returns true when the stored value counts as filled; on false it has already shown an alert
     * or dialog naming title. Types with no case here, such as multiSelect, return false with no
     * message.
     */
    public boolean Ready() {

        boolean complete = false;

        switch(type) {

            case FormObjectTypes.input:
                // If the stored value is not empty, we're good!
                if (!Support.IsEmptyText(DataCenter.FetchData(setID, dbID))) {
                    complete = true;
                } else if (Support.refusedAudit && surveyList.contains(dbID)) {
                    complete = true;
                } else {
                    if (Support.english) {
                        Support.Alert(title + " has not been specified");
                    } else {
                        Support.Alert("لم يتم تحديد " + title);
                    }
                }
                break;

            case FormObjectTypes.spinner:
            case FormObjectTypes.valueSelector:
                // If the Spinner is set to an actual value, we're good!
                String data = DataCenter.FetchData(setID, dbID);

                // An empty stored value fails even under a refused audit, unlike input and choice.
                if (!Support.IsEmptyText(data)) {

                    if (Support.refusedAudit && surveyList.contains(dbID)) {
                        complete = true;
                    }

                    else if (type == FormObjectTypes.spinner) {

                        // Checking if the value is set to something other than the zero'th option!

                        if (!data.equals("0")) {
                            complete = true;
                        }

                    } else if (type == FormObjectTypes.valueSelector) {

                        // Checking if the value is set to something other than the blank entry
                        if (!data.equals(FormManager.listBlank) && !data.equals(FormManager.listBlankAr)) {
                            // Both language variants of FormManager's blank entry count as unset,
                            // so a blank saved under either language is rejected.
                            complete = true;

                        }

                    }

                }

                if (!complete) {
                    if (Support.english) {
                        Support.Alert(title + " has not been set");
                    } else {
                        Support.Alert("لم يتم تحديد " + title);
                    }
                }
                break;

            case FormObjectTypes.choice:
                if (!Support.IsEmptyText(DataCenter.FetchData(setID, dbID))) {
                    complete = true;
                } else if (Support.refusedAudit && surveyList.contains(dbID)) {
                    complete = true;
                } else {
                    if (Support.english) {
                        Support.Alert(title + " has not been set");
                    } else {
                        Support.Alert("لم يتم تحديد " + title);
                    }
                }
                break;

            case FormObjectTypes.image:
                // If the image is not empty, we're good!
                if (!Support.IsEmptyText(DataCenter.FetchData(setID, dbID))) {
                    // Images have no refused-audit exemption; only a non-empty stored value
                    // passes.
                    complete = true;
                } else {
                    if (Support.english) {
                        Support.Alert(title + " has not been taken");
                    } else {
                        Support.Alert("لم يتم إلتقاط " + title);
                    }
                }
                break;

            case FormObjectTypes.shelves:
                // Looping through all the values to check their completion first!

                int counter = 0;
                boolean blankFound = false;
                // First pass: every averaged shelf-set value stored under subDBIDs must be
                // non-empty, and the loop stops at the first blank. The map must hold an entry for
                // each key, since toString is called on the lookup.
                while (counter < subDBIDs.length && !blankFound) {

                    if (!Support.IsEmptyText(DataCenter.dataSets.get(setID).get(subDBIDs[counter]).toString())) {
                        counter++;
                    } else {
                        blankFound = true;
                    }
                }

                // If no blanks in form, go ahead and check the shelf totals!

                if (!blankFound) {

                    counter = 0;
                    blankFound = false;
                    // Second pass compares the displayed subset totals of the first totalLimit
                    // rows, trimmed, to the literal "100 %". So "100.00 %" or "99 %" fails, and
                    // with totalLimit 0 the pass succeeds at once.
                    while (counter < subTotals.length && counter < totalLimit && !blankFound) {

                        if (subTotals[counter].getText().toString().trim().equals("100 %")) {
                            counter++;
                        } else {
                            blankFound = true;
                        }
                    }

                    // If all the shelf totals add up to 100, we're good!

                    complete = !blankFound;
                }

                if (!complete) {

                    if (Support.english) {
                        Support.Dialog("Shelves Data Incomplete", "Total shelf values are not equal to 100%", "ok", "", null, null, true, null);
                    } else {
                        Support.Dialog("بيانات الرفوف غير مكتملة", "مجموع نسب الرفوف لا يساوي 100%", "إغلاق", "", null, null, true, null);
                    }

                    // Returns here so only one dialog shows; the blank-input check below runs only
                    // after the totals pass.
                    return false;
                }

                blankFound = false;
                // Third pass scans every visible input cell, column x across the rows under
                // totalLimit, and unlike the loops above it does not stop early.
                for (int x = 0; x < totals.length; x++) {

                    for (int y = 0; y < subInputs.length && y < totalLimit; y++) {
                        if (Support.IsEmptyText(subInputs[y][x].getText().toString().trim())) {
                            blankFound = true;
                        }
                    }
                }

                // If we don't find any blank spaces, we're good!
                complete = !blankFound;
                if (!complete) {
                    if (Support.english) {
                        Support.Dialog("Shelves Data Incomplete", "Please ensure that all fields are filled out", "ok", "", null, null, true, null);
                    } else {
                        Support.Dialog("بيانات الرفوف غير مكتملة", "يرجى التأكد من أن جميع الخانات معبئة", "إغلاق", "", null, null, true, null);
                    }
                }
                break;
        }

        return complete;
    }

    public void Reset( ) {


        // Only value selectors react: storage gets "0" and the spinner goes to its first item,
        // while other types are left as they are.
        switch(type) {

            case FormObjectTypes.valueSelector:
                DataCenter.dataSets.get(setID).put(dbID, "0");
                ((Spinner)object).setSelection(0);
                break;
        }
    }

    /**
     * Writes storage before touching the view. It changes views, so callers need the UI thread,
     * which FormReference.SetVisibility provides.
     */
    public void Clear( ) {

        // FIRST: Clear the stored data, survey_status falls back to "1"

        DataCenter.dataSets.get(setID).put(dbID, dbID.equalsIgnoreCase("survey_status") ? "1" : "");

        // SECOND: Reset the Attribute's Object!

        switch(type) {

            case FormObjectTypes.input:
                if (object instanceof TextView) {
                    ((TextView)object).setText("");
                } else {
                    ((EditText)object).setText("");
                }
                break;

            // survey_status goes to position 1, matching the "1" stored above; every other spinner
            // goes to 0.
            case FormObjectTypes.spinner:
                ((Spinner)object).setSelection(dbID.equalsIgnoreCase("survey_status") ? 1 : 0);
                break;

            case FormObjectTypes.valueSelector:
                // Overwrites the empty string stored above with "0", the same state Reset leaves.
                DataCenter.dataSets.get(setID).put(dbID, "0");
                ((Spinner)object).setSelection(0);
                break;

            case FormObjectTypes.choice:
                // choice must be assigned before this; FormChoice.Clear raises its checking flag
                // while unchecking both boxes.
                choice.Clear();
                break;

            case FormObjectTypes.image:
                ((ImageView)object).setImageDrawable(Intermediate.formPlaceholderImage);
                break;

            case FormObjectTypes.shelves:
                // Only the averaged shelf-set keys are cleared here. The per-input keys are
                // emptied by the SetShelves watchers when the setText calls below fire.
                for (int x = 0; x < subDBIDs.length; x++) {
                    DataCenter.dataSets.get(setID).put(subDBIDs[x], "");
                }

                for (int x = 0; x < subInputs.length; x++) {
                    for (int y = 0; y < subInputs[x].length; y++) {
                        subInputs[x][y].setText("");
                    }
                }
                break;

            default:
                // Reached by multiSelect and any unlisted type; the stored value has still been
                // cleared above.
                Log.d("FormObject", "Unknown Type: " + type);
        }
    }

    /**
     * Needs every shelf array assigned first, and each call adds another set of watchers to the
     * same views.
     */
    public void SetShelves() {

        for (int x = 0; x < subInputs.length; x++) {

            // Base offset of row x in inputDBIDs: with three columns, row 1 column 2 maps to 1*3+2
            // = 5.
            final int subID = x * (subInputs[0].length);

            for (int y = 0; y < subInputs[x].length; y++) {

                // Final copies let the anonymous watcher capture this cell and its key index.
                final EditText finalInput = subInputs[x][y];
                final int finalID = subID + y;

                subInputs[x][y].addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Stores the raw text on every edit of this cell, including an empty
                        // string.
                        DataCenter.dataSets.get(setID).put(inputDBIDs[finalID], finalInput.getText().toString());

                    }
                });
            }
        }

        for (int x = 0; x < subTotals.length; x++) {

            // Any text change in a subset total recomputes every shelf-set average; errors are
            // caught and logged.
            subTotals[x].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {

                        UpdateShelves();

                    } catch (Exception EXCEPTION) {

                        EXCEPTION.printStackTrace();
                        Support.Log("Shelves Sub-Total Update Failed: ", EXCEPTION.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {


                }
            });
        }
    }

    /**
     * Posts to the UI thread, so totalLimit changes only when the runnable runs, not when this
     * returns. Ready or UpdateShelves called before then still see the old limit.
     */
    public void SetShelvesLimit(final int LIMIT) {

        Support.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    // Notify the form object about the available shelf subSets

                    totalLimit = LIMIT;

                    // Hiding the extra holders

                    int length = subHolders.length - 1; // disregarding total holder!

                    // Hides the subset holders first, so lowering the limit from 3 to 1 hides
                    // holders 2 and 3 again before 1 is shown.
                    for (int x = 1; x < length; x++) {
                        subHolders[x].setVisibility(View.GONE);
                    }

                    // A LIMIT beyond the holders throws an index error, caught below after the
                    // lower holders are already shown.
                    for (int x = 1; x <= totalLimit; x++) {
                        subHolders[x].setVisibility(View.VISIBLE);
                    }

                } catch (Exception EXCEPTION) {
                    EXCEPTION.printStackTrace();
                    Support.Log("Shelves Limit Setting Failed: ", EXCEPTION.toString());
                }
            }
        });
    }

    /**
     * Each totals column x gets the sum of its visible inputs divided by totalLimit, not by the
     * number of filled cells, and blank cells add nothing. With totalLimit 3 and inputs 50, 30 and
     * blank, 80/3 stores "26.666666" and displays "26.67 %".
     */
    private void UpdateShelves() {

        // Setting the shelf values for each shelf!

        try {

            float value;

            // Totals UI objects indicate the shelf-sets!

            for (int x = 0; x < totals.length; x++) {

                value = 0;

                // Subinputs indicate the input set on that shelf-set!

                for (int y = 0; y < subInputs.length && y < totalLimit; y++) {

                    String text = subInputs[y][x].getText().toString();
                    if (!Support.IsEmptyText(text)) {

                        // Non-numeric text throws NumberFormatException, which ends the whole
                        // loop; columns after the failing one keep their previous totals.
                        value += Float.parseFloat(text);
                    }

                }

                // Saving and setting total shelf values

                String average;

                if (totalLimit > 0) {
                    average = Float.toString(value/totalLimit);
                } else {
                    average = "0";
                }


                // The unrounded average is stored; only the display is rounded to two decimals.
                DataCenter.dataSets.get(setID).put(subDBIDs[x], average);

                totals[x].setText(String.format("%.2f", Float.parseFloat(average)) + " %");

            }



        } catch (Exception EXCEPTION) {
            EXCEPTION.printStackTrace();
            Support.Log("Shelves Setting Failed: ", EXCEPTION.toString());
        }

    }
}
