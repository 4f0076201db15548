/*
 * Builds the audit screen. It makes sure data set 0 of DataCenter exists and has FormManager lay
 * the fields into the form holder. It then appends the display equipment list, the button that
 * adds equipment, and Save and Submit, which run DataCenter.GenerateReport only after
 * FormManager.Ready passes. Adding equipment goes through a dialog whose photo comes back from
 * CameraControl2 through the static ActivityResults.DATA. Unless DataCenter.editMode is set, a
 * location listener writes the auditor's coordinates into Intermediate until onDestroy stops it.
 */
package com.ralvatec.lays;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvatec.lays.Library.LocationHandler;
import com.ralvatec.lays.Library.ResponseListener;
import com.ralvatec.lays.Library.Support;
import com.ralvatec.lays.models.TableItem;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The audit form of Intermediate.customer on data set 0 of DataCenter: its fields, the display
 * equipment, and Save (on the device) or Submit (to the server).
 */
public class Form extends AppCompatActivity {

    public static RelativeLayout loader;

    /**
     * Request code that ties the CameraControl2 result in onActivityResult to the photo of the
     * open equipment dialog.
     */
    private static final int TABLE_PHOTO = 300;
    // Categories of each display, in the order of the display arrays; 0 when it has none
    private static final int[] retailCategories = {R.array.coolers_retail, 0, R.array.stands};
    /**
     * Index i of each array matches entry i of the display array AddTable uses, so the two must
     * stay aligned; e.g. non-retail display 4 takes its categories from ge_stands, while display 3
     * has none.
     */
    private static final int[] nonRetailCategories = {R.array.coolers_non_retail, 0, R.array.stands, 0, R.array.ge_stands};

    private TableAdapter tableAdapter;
    /**
     * Base64 photo for the equipment dialog that is open now. AddTable resets it to null and
     * onActivityResult fills it.
     */
    private String tablePhoto;
    private ImageView tablePhotoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form);

        try {
            Intermediate.Launch(this);
            loader = findViewById(R.id.loader);
            // FormManager.Build and the lines below read dataSets.get(0), so an empty list first
            // gets one data set.
            if (DataCenter.dataSets.isEmpty()) DataCenter.AddDataSet(FormTypes.solo);

            LinearLayout holder = findViewById(R.id.formHolder);
            FormManager.Build(this, holder);

            //Display equipment
            FormManager.Title(holder, "Display equipment", "معدات العرض");
            RecyclerView tables = new RecyclerView(this);
            tables.setLayoutManager(new LinearLayoutManager(this));
            tables.setNestedScrollingEnabled(false);
            tableAdapter = new TableAdapter(new TableAdapter.ListListener() {
                @Override
                public void onItemDelete(TableItem tableItem) { }
            }, 0);
            tables.setAdapter(tableAdapter);
            holder.addView(tables);
            // Equipment already in the data set, such as that of a saved report, is listed before
            // any new item.
            if (DataCenter.dataSets.get(0).get("tables") != null)
                tableAdapter.addItems((List<HashMap<String, Object>>) DataCenter.dataSets.get(0).get("tables"));
            FormManager.Button(holder, "Add display equipment", "إضافة معدات عرض", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddTable();
                }
            });

            FormManager.Button(holder, "Save", "حفظ", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save and Submit differ only in the flag passed to GenerateReport; neither
                    // runs while Ready fails.
                    if (FormManager.Ready()) DataCenter.GenerateReport(false);
                }
            });
            FormManager.Button(holder, "Submit", "إرسال", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FormManager.Ready()) DataCenter.GenerateReport(true);
                }
            });

            //Auditor position: an edited report keeps the saved one
            LocationHandler.CheckLocationSettings();
            if (!DataCenter.editMode) {
                LocationHandler.StartListening(new ResponseListener() {
                    @Override
                    public void Response(Location location) {
                        Intermediate.trueLatitude = String.valueOf(location.getLatitude());
                        Intermediate.trueLongitude = String.valueOf(location.getLongitude());
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while building leaves the screen as far as it got and is only logged.
            Support.Log("Form Generation Failed: ", e.toString());
        }
    }

    /**
     * The dialog to pick a display, its category and its photo. OK adds the item once the photo is
     * there.
     */
    private void AddTable() {
        // The customer type choice stores "1" for Retail, so any other value, including no answer,
        // selects the non-retail lists.
        final boolean retail = DataCenter.FetchData(0, "customer_type_retail").equals("1");
        final int displays = retail ? R.array.equipment_retail : R.array.equipment_non_retail;
        final int[] categories = retail ? retailCategories : nonRetailCategories;

        View view = LayoutInflater.from(this).inflate(R.layout.table_dialog, null);
        final Spinner equipments = view.findViewById(R.id.sp_equipments);
        final Spinner categoriesSpinner = view.findViewById(R.id.sp_categories);
        // Cleared on every open, so a photo taken for an earlier dialog can't be attached to this
        // item.
        tablePhoto = null;
        tablePhotoView = view.findViewById(R.id.img_photo);
        tablePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Form.this, CameraControl2.class), TABLE_PHOTO);
            }
        });
        equipments.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(displays)));
        equipments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Example: retail display 1 maps to 0, so the category spinner gets an empty list
                // and is disabled; retail display 0 gets the coolers list.
                String[] items = categories[position] == 0 ? new String[0] : getResources().getStringArray(categories[position]);
                categoriesSpinner.setAdapter(new ArrayAdapter<>(Form.this, android.R.layout.simple_spinner_dropdown_item, items));
                categoriesSpinner.setEnabled(items.length > 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(Support.SwitchString(Support.english, "Display equipment", "معدات العرض"))
                .setView(view)
                .setPositiveButton("OK", null)
                .setNegativeButton(Support.SwitchString(Support.english, "Cancel", "إلغاء"), null)
                .show();
        // The listener is replaced after show(), so a missing photo keeps the dialog open; the
        // builder's own button handling would dismiss the dialog on every tap.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Support.IsEmptyText(tablePhoto == null ? "" : tablePhoto)) {
                    Support.Alert(Support.SwitchString(Support.english, "Photo has not been taken", "لم يتم إلتقاط الصورة"));
                    return;
                }
                int display = equipments.getSelectedItemPosition();
                TableItem item = new TableItem();
                item.setId(UUID.randomUUID().toString());
                item.setDisplay(display);
                item.setDisplayArrayId(displays);
                item.setCategoryArrayId(categories[display]);
                // A category of -1 marks a display without categories, whatever the disabled
                // spinner shows.
                item.setCategory(categories[display] == 0 ? -1 : categoriesSpinner.getSelectedItemPosition());
                item.setPhoto(tablePhoto);
                tableAdapter.addItem(item, Form.this);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture for this request counts. A cancelled capture leaves tablePhoto
        // as it was, so OK still refuses a dialog that has no photo.
        if (requestCode == TABLE_PHOTO && resultCode == Activity.RESULT_OK && ActivityResults.DATA != null) {
            tablePhoto = ActivityResults.DATA;
            tablePhotoView.setImageBitmap(FormManager.Thumbnail(tablePhoto));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Launch runs again on every return to this screen, not only in onCreate.
        Intermediate.Launch(this);
    }

    @Override
    public void onBackPressed() {
        // While blockReturn is set, Back does nothing; otherwise returning is flagged before the
        // activity finishes.
        if (Intermediate.blockReturn) return;
        Intermediate.returning = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Ends the listener started in onCreate; the call is made even in edit mode, when no
        // listener was started.
        LocationHandler.StopListening();
        super.onDestroy();
    }
}
