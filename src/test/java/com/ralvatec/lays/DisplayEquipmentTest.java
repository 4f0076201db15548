/*
 * Exercises the form's display equipment section for Al Noor Market. Items are added through an
 * AlertDialog with equipment and category spinners and a photo from CameraControl2, listed in a
 * RecyclerView inside the form holder, deleted after a MaterialDialog confirmation, written into
 * the saved report and shown again when the form is reopened. addDialog() only opens the dialog
 * and picks entries; addItem() also takes the photo and hands the camera's result back to the form
 * before confirming.
 */
package com.ralvatec.lays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Display equipment in the form: add with a photo, list, delete, send and edit. */
public class DisplayEquipmentTest extends AppTestBase {

    private AlertDialog addDialog(Form form, int display, int category) {
        clickButton(form, "Add display equipment");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The display goes through select() so its listener runs at once; a negative category
        // leaves the category spinner untouched.
        select((Spinner) dialog.findViewById(R.id.sp_equipments), display);
        if (category >= 0) ((Spinner) dialog.findViewById(R.id.sp_categories)).setSelection(category);
        return dialog;
    }

    private void addItem(Form form, int display, int category) {
        addItem(form, display, category, false);
    }

    /** Adds an item; with turned, the camera screen is turned before the photo. */
    private void addItem(Form form, int display, int category, boolean turned) {
        AlertDialog dialog = addDialog(form, display, category);
        dialog.findViewById(R.id.img_photo).performClick();
        CameraControl2 camera = next(CameraControl2.class);
        // Recreating the camera screen stands in for turning the device; the photo is taken on the
        // new instance.
        if (turned) camera = (CameraControl2) controller.recreate().get();
        takePhoto(camera);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // Once the camera screen has finished, it must no longer hold any sensor listener.
        assertFalse(sensorsListened());
        // Robolectric does not route the camera's result on its own, so it is delivered to the
        // form with the intent that started the camera.
        shadowOf(form).receiveResult(started, Activity.RESULT_OK, null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static RecyclerView tables(Form form) {
        // Returns the first RecyclerView among the form holder's direct children.
        LinearLayout holder = form.findViewById(R.id.formHolder);
        for (int i = 0; i < holder.getChildCount(); i++)
            if (holder.getChildAt(i) instanceof RecyclerView) return (RecyclerView) holder.getChildAt(i);
        throw new AssertionError("no equipment list");
    }

    @Test
    public void itemsAreListedDeletedAfterConfirmingSentAndShownAgainOnEdit() throws Exception {
        open();
        Form form = openForm("Al Noor Market", R.id.button1);
        fillForm(form);
        // Display 0 with category 0 is listed as Coolers and CSD coolers, display 2 with category
        // 0 as Stands and BS stand.
        addItem(form, 0, 0);
        addItem(form, 2, 0);
        addItem(form, 1, -1);
        RecyclerView tables = tables(form);
        assertEquals(3, tables.getAdapter().getItemCount());
        ViewGroup first = (ViewGroup) row(tables, 0);
        assertEquals("Display equipment : Coolers\nCategory : CSD coolers\n", ((TextView) first.findViewById(R.id.txt_title)).getText().toString());
        // The thumbnail loads asynchronously, so its drawable is waited for.
        waitFor("the thumbnail", () -> ((ImageView) first.findViewById(R.id.img)).getDrawable() != null);

        row(tables, 2).findViewById(R.id.btn_delete).performClick();
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // The confirmed delete removes the item both from the adapter and from the tables list of
        // the first data set.
        assertEquals(2, tables.getAdapter().getItemCount());
        assertEquals(2, ((List<?>) DataCenter.dataSets.get(0).get("tables")).size());
        assertEquals("Display equipment : Stands\nCategory : BS stand\n", ((TextView) row(tables, 1).findViewById(R.id.txt_title)).getText().toString());

        // rows with a size, a stand size and a free-text width, as other screens store them
        for (Object stored : (List<?>) DataCenter.dataSets.get(0).get("tables")) {
            java.util.Map<String, Object> values = (java.util.Map<String, Object>) stored;
            values.put("sizeArrayId_dummy", R.array.area_status);
            values.put("size", 0);
            values.put("standSizeArrayId_dummy", R.array.source_purchase);
            values.put("standSize", 2);
            values.put("doorsArrayId_dummy", R.array.outlet_status);
            values.put("doors_or_width", "120cm");
        }
        clickButton(form, "Save");
        backToList(form);
        JSONObject report = savedReport("C-101");
        JSONObject cooler = report.getJSONObject("display_equipments").getJSONArray("carbonated_soft_drinks_coolers").getJSONObject(0);
        assertFalse(cooler.getString("photo").isEmpty());
        // Each index is looked up in the array named beside it: size 0 in area_status gives
        // Residential, stand size 2 in source_purchase gives Supermarket, and the width text is
        // copied as it stands.
        assertEquals(List.of("Residential", "Supermarket", "120cm"), List.of(cooler.get("size"), cooler.get("stand_size"), cooler.get("doors_or_width")));
        assertFalse(report.getString("bs_stand_1_photo").isEmpty());
        // The stand is written as flat bs_stand_1 keys rather than under display_equipments.
        assertEquals(List.of("Residential", "Supermarket", "120cm"), List.of(report.get("bs_stand_1_size"), report.get("bs_stand_1_stand_size"), report.get("bs_stand_1_doors")));
        // No fountain stand was added, so that key is absent.
        assertFalse(report.getJSONObject("display_equipments").has("fountain_stands"));

        waitFor("the saved status", () -> status("Al Noor Market").equals("Saved"));
        form = openForm("Al Noor Market", R.id.button1);
        // Reopening the saved customer lists the two items that were left.
        assertEquals(2, tables(form).getAdapter().getItemCount());
    }

    @Test
    public void retailCustomersHaveTheirOwnDisplaysAndAnItemNeedsItsPhoto() throws Exception {
        open();
        Form form = openForm("Al Noor Market", R.id.button1);
        fillForm(form);
        ((LinearLayout) field("customer_type_retail").object).getChildAt(0).performClick();
        AlertDialog dialog = addDialog(form, 1, -1);
        assertEquals(3, ((Spinner) dialog.findViewById(R.id.sp_equipments)).getAdapter().getCount());
        assertFalse(dialog.findViewById(R.id.sp_categories).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming without a photo only shows the toast and adds nothing.
        assertEquals("Photo has not been taken", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tables(form).getAdapter().getItemCount());
        dialog.dismiss();

        addItem(form, 1, -1, true);

        // an item whose width came back empty is listed without it
        java.util.HashMap<String, Object> values = new java.util.HashMap<>();
        values.put("display", 0);
        values.put("displayArrayId_dummy", R.array.equipment_non_retail);
        values.put("doorsArrayId_dummy", R.array.outlet_status);
        values.put("doorsOrWidth", JSONObject.NULL);
        values.put("photo", "");
        // A separate adapter binds an item with a JSON null width and an empty photo, as when
        // stored data comes back without them.
        TableAdapter stored = new TableAdapter(null, 0);
        stored.addItems(List.of(values));
        TableAdapter.ViewHolder holder = stored.createViewHolder(tables(form), 0);
        stored.bindViewHolder(holder, 0);
        // With no width the title holds only the display line.
        assertEquals("Display equipment : Coolers\n", ((TextView) holder.itemView.findViewById(R.id.txt_title)).getText().toString());

        clickButton(form, "Save");
        backToList(form);
        JSONObject report = savedReport("C-101");
        assertEquals("1", report.getString("customer_type_retail"));
        assertEquals("0", report.getString("customer_type_eatery"));
        // The retail list's display 1 is saved under the icf_freezer_1 keys.
        assertTrue(report.has("icf_freezer_1_photo"));
    }
}
