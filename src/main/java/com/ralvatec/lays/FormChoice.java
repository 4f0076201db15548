package com.ralvatec.lays;

import android.widget.CheckBox;

/**
 * ATFSDK FormChoice
 * Object holding a pair of checkboxes that make up a choice.
 */

public class FormChoice {

    /**
     * This is true only while Clear unchecks both boxes. Any change listener running then sees
     * true.
     */
    public boolean checking = false;

    private CheckBox box1, box2;

    public FormChoice(CheckBox BOX1, CheckBox BOX2) {
        box1 = BOX1;
        box2 = BOX2;
    }

    public void Clear() {
        checking = true;
        box1.setChecked(false);
        box2.setChecked(false);
        checking = false;
    }
}
