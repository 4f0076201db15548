/*
 * Builds the scanner and table-dialog activities through a full setup and checks that each one
 * shows its layout: the scanner puts exactly one view in the content frame, and the table dialog
 * has both of its spinners.
 */
package com.ralvatec.lays;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The scanner and table-dialog screens. */
public class ScreensTest extends AppTestBase {

    @Test
    public void scannerAndTableDialogScreensShowTheirLayouts() {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        assertTrue(scanner.findViewById(android.R.id.content) != null && ((android.view.ViewGroup) scanner.findViewById(android.R.id.content)).getChildCount() == 1);
        TableDialogActivity tables = Robolectric.buildActivity(TableDialogActivity.class).setup().get();
        assertTrue(tables.findViewById(R.id.sp_equipments) instanceof android.widget.Spinner);
        assertTrue(tables.findViewById(R.id.sp_categories) instanceof android.widget.Spinner);
    }
}
