/*
 * Shows the scanner layout and holds no other logic.
 */
package com.ralvatec.lays;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ScannerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner);
    }
}
