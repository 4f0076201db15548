/*
 * Edits a filter of day, zone and sequence text and returns it to the calling screen as a HashMap
 * extra under CustomerListFragment.EXTRA_FILTER. onCreate fills the three fields from an incoming
 * map. The done button writes the non-empty fields back into that same map, removes the keys of
 * emptied fields and finishes with RESULT_OK. Leaving through the up arrow returns no result.
 */
package com.ralvatec.lays;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;

public class FilterActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private EditText et_zone, et_day, et_sequence;
    private Button btn_clear, btn_done;

    /**
     * Holds the filter being edited. onCreate replaces it with the incoming map when the launching
     * intent carries one, so keys other than date, zone and sequence pass through untouched.
     */
    private HashMap<String, Object> map = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_filter));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        et_zone = findViewById(R.id.et_zone);
        et_day = findViewById(R.id.et_day);
        et_sequence = findViewById(R.id.et_sequence);
        btn_clear = findViewById(R.id.btn_clear);
        btn_done = findViewById(R.id.btn_done);


        // Only empties the fields; the map keeps its keys until done is pressed, and then the
        // empty fields remove them.
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_zone.setText("");
                et_day.setText("");
                et_sequence.setText("");
            }
        });

        // The listener reads the map field at click time, so it updates the map swapped in at the
        // end of onCreate, not the empty one present at registration. Each key is removed when its
        // field is empty: an incoming map of date and zone with the day field emptied comes back
        // holding only zone.
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // date
                if (!et_day.getText().toString().isEmpty()) {
                    map.put("date", et_day.getText().toString());
                } else {
                    map.remove("date");
                }

                // zone
                if (!et_zone.getText().toString().isEmpty()) {
                    map.put("zone", et_zone.getText().toString());
                } else {
                    map.remove("zone");
                }

                // sequence
                if (!et_sequence.getText().toString().isEmpty()) {
                    map.put("sequence", et_sequence.getText().toString());
                } else {
                    map.remove("sequence");
                }

                Intent returnIntent = new Intent();
                // The whole map travels as a Serializable extra, so the caller gets only the keys
                // that are set; empty fields are absent rather than empty strings.
                returnIntent.putExtra(CustomerListFragment.EXTRA_FILTER, map);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });


        if (getIntent().hasExtra(CustomerListFragment.EXTRA_FILTER)) {
            // The extra is expected to be a HashMap with String values; the cast is unchecked, and
            // each field is filled only when its key is present.
            map = (HashMap<String, Object>) getIntent().getSerializableExtra(CustomerListFragment.EXTRA_FILTER);

            if (map.containsKey("date")) {
                et_day.setText((String) map.get("date"));
            }
            if (map.containsKey("zone")) {
                et_zone.setText((String) map.get("zone"));
            }
            if (map.containsKey("sequence")) {
                et_sequence.setText((String) map.get("sequence"));
            }
        }

    }



    private void pickDate() {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Finishing here sets no result, so the caller sees Activity's default RESULT_CANCELED
            // and no filter extra.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
