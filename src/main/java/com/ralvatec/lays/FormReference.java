/*
 * Groups form objects under a layout holder so a whole section can be shown or hidden at once.
 * AddHolder sets the holder and its starting visibility, and addSubObject registers objects.
 * SetSubReference flattens a child reference's holders and objects into this one, so one
 * SetVisibility call toggles the section and every nested section. Hiding clears every object and
 * stops requiring it; showing requires them again from their subEssential value.
 */
package com.ralvatec.lays;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvatec.lays.Library.Support;

import java.util.ArrayList;

/**
 * ATFSDK FormReference
 * Object for managing references to primary form holder and the form objects
 */

public class FormReference {

    /**
     * Set by AddHolder; isVisible needs it non-null.
     */
    public LinearLayout holder;
    /**
     * Holders copied from nested references, including their own nested holders.
     */
    public ArrayList<LinearLayout> subHolders = new ArrayList<>();
    public ArrayList<FormObject> objects = new ArrayList<>();
    /**
     * These are the objects of nested references, flattened by SetSubReference. Showing restores
     * their essential flag with the nested holders.
     */
    public ArrayList<FormObject> subObjects = new ArrayList<>();
    /**
     * Filled only by addSubObject with withSurvey true; those objects are also in objects.
     */
    public ArrayList<FormObject> surveyObjects = new ArrayList<>();

    public void AddHolder(LinearLayout HOLDER) {
        AddHolder(HOLDER, false);
    }

    /**
     * A null HOLDER still sets holder to null; the visibility call then throws and the error is
     * only logged.
     */
    public void AddHolder(LinearLayout HOLDER, boolean VISIBLE) {

        try {

            holder = HOLDER;
            if (VISIBLE) {
                HOLDER.setVisibility(View.VISIBLE);
            } else {
                HOLDER.setVisibility(View.GONE);
            }

        } catch (Exception EXCEPTION) {
            EXCEPTION.printStackTrace();
            Support.Log("From Reference Construction Failed: ", EXCEPTION.toString());
        }

    }

    /**
     * Reads the holder's current state, so right after SetVisibility it may still report the old
     * value until the posted runnable runs.
     */
    public Boolean isVisible() {
        return holder.getVisibility() == View.VISIBLE;
    }

    /**
     * This runs later on the UI thread. Hiding clears the stored data of own and nested objects
     * and marks them non-essential, so Ready is not demanded. Showing restores essential for both.
     */
    public void SetVisibility(final boolean SHOW) {

        try {

            // All view and data changes are posted, so they run after this method returns, in
            // order with other posted work.
            Support.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {

                        if (SHOW) {

                            if (holder != null) {
                                holder.setVisibility(View.VISIBLE);
                            } else {
                                Log.d("FormReference", "holder is null");
                            }

                            int length = subHolders.size();
                            for (int i = 0; i < length; i++) {
                                if (subHolders.get(i) != null) {
                                    subHolders.get(i).setVisibility(View.VISIBLE);
                                }
                            }

                        } else {

                            if (holder != null) {
                                holder.setVisibility(View.GONE);
                            } else {
                                Log.d("FormReference", "holder is null");
                            }

                            int length = subHolders.size();
                            for (int i = 0; i < length; i++) {
                                if (subHolders.get(i) != null) {
                                    subHolders.get(i).setVisibility(View.GONE);
                                }
                            }
                        }

                        // One try covers both loops, so an exception from one object's Clear skips
                        // every object after it.
                        int length = objects.size();
                        for (int i = 0; i < length; i++) {
                            FormObject entity = objects.get(i);

                            if (SHOW) {
                                // Restores the construction-time flag rather than true, so
                                // optional objects stay optional.
                                entity.essential = entity.subEssential;
                            } else {
                                entity.essential = false;
                                // Clear empties stored values, so a section shown again starts
                                // blank.
                                entity.Clear();
                            }

                        }

                        length = subObjects.size();
                        for (int i = 0; i < length; i++) {
                            FormObject entity = subObjects.get(i);

                            if (SHOW) {
                                entity.essential = entity.subEssential;
                            } else {
                                entity.essential = false;
                                entity.Clear();
                            }

                        }

                    } catch (Exception EXCEPTION) {
                        EXCEPTION.printStackTrace();
                        Support.Log("From Reference Sub-Set Visibility Failed: ", EXCEPTION.toString());
                    }
                }
            });

        } catch (Exception EXCEPTION) {
            EXCEPTION.printStackTrace();
            Support.Log("From Reference Set Visibility Failed: ", EXCEPTION.toString());
        }
    }

    public void addSubObject(FormObject formObject) {
        objects.add(formObject);
    }

    public void addSubObject(FormObject formObject, boolean withSurvey) {
        objects.add(formObject);

        if (withSurvey) {
            surveyObjects.add(formObject);
        }
    }

    /**
     * Copies the child's contents as they stand now; objects or holders added to the child later
     * are not picked up, so the child must be complete first. Copying the child's subHolders and
     * subObjects flattens deeper levels: a grandchild linked into the child beforehand is toggled
     * by this reference too. Linking the same child twice adds its entries twice.
     */
    public void SetSubReference(FormReference REFERENCE) {

        subHolders.add(REFERENCE.holder);

        for (int x = 0, length = REFERENCE.subHolders.size(); x < length; x++) {
            subHolders.add(REFERENCE.subHolders.get(x));
        }

        for (int x = 0, length = REFERENCE.objects.size(); x < length; x++) {
            subObjects.add(REFERENCE.objects.get(x));
        }

        for (int x = 0, length = REFERENCE.subObjects.size(); x < length; x++) {
            subObjects.add(REFERENCE.subObjects.get(x));
        }
    }
}
