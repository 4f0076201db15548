/*
 * Base activity that, when created, loads the stored language preference into the shared
 * Support.english flag and then rewrites the resource configuration's locale to match, so later
 * resource lookups follow it.
 */
package com.ralvatec.lays;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvatec.lays.Library.Support;

import java.util.Locale;

public class Base extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing preference defaults to true, so English applies until a value is stored.
        Support.english = new SharedPrefsUtils(this).getBooleanPreference("PREF_LANGUAGE", true);
        changeLanguage();
    }

    public void changeLanguage() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(new Locale(Support.english?"en":"ar"));
        res.updateConfiguration(conf, dm);
    }
}
