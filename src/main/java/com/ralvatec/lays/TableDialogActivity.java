/*
 * Shows the table_dialog layout and looks up its category and equipment spinners; nothing is
 * attached to them here.
 */
package com.ralvatec.lays;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

public class TableDialogActivity extends AppCompatActivity {

    private Spinner sp_equipments;
    private Spinner sp_categories;
    private LinearLayout parent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.table_dialog);


        sp_categories = findViewById(R.id.sp_categories);
        sp_equipments = findViewById(R.id.sp_equipments);


    }
}
