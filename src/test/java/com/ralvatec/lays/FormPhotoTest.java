/*
 * Drives the audit form's photo fields through the camera screen. Clicking a photo field opens
 * CameraControl, and a capture that is accepted or refused decides whether the field's stored data
 * gets an image. The first test follows an accepted photo from the data store to the field's
 * thumbnail and then into the saved report. The second refuses a capture, leaves with Back, and
 * checks that the field stays empty.
 */
package com.ralvatec.lays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

/** Photos of the form's image fields through the camera screen. */
public class FormPhotoTest extends AppTestBase {

    @Test
    public void anAcceptedPhotoIsStoredShownAndSavedWithTheReport() throws Exception {
        open();
        Form form = openForm("Al Noor Market", R.id.button1);
        ImageView sign = (ImageView) field("sign_photo").object;
        sign.performClick();
        next(CameraControl.class);
        // the screen turned before the photo is set up again
        CameraControl camera = (CameraControl) controller.recreate().get();
        takePhoto(camera);
        assertTrue(camera.isFinishing());
        // Once the camera screen finishes, none of its sensor listeners should still be
        // registered.
        assertFalse(sensorsListened());

        String photo = DataCenter.FetchData(0, "sign_photo");
        // The stored value is MIME Base64, so the MIME decoder is used because it accepts the line
        // breaks that the basic decoder rejects.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(photo)));
        // Checking that either side is 1024 accepts the scaled photo in either orientation.
        assertTrue(image.getWidth() == 1024 || image.getHeight() == 1024);
        waitFor("the thumbnail", () -> sign.getDrawable() != Intermediate.formPlaceholderImage);

        fillForm(form);
        clickButton(form, "Save");
        backToList(form);
        // The report holds exactly the string from the data store, so saving does not re-encode
        // the image.
        assertEquals(photo, savedReport("C-101").getString("sign_photo"));
    }

    @Test
    public void noReturnsToCaptureAndBackLeavesWithoutAPhoto() {
        open();
        openForm("Al Noor Market", R.id.button1);
        field("license_form_photo").object.performClick();
        CameraControl camera = next(CameraControl.class);
        click(camera, R.id.captureButton);
        waitFor("the photo", () -> visible(camera.findViewById(R.id.controls)));
        // No drops the capture and brings back the capture button; both the field and the store
        // stay empty.
        click(camera, R.id.noButton);
        assertTrue(visible(camera.findViewById(R.id.captureButton)));
        assertFalse(visible(camera.findViewById(R.id.controls)));
        assertEquals("", DataCenter.FetchData(0, "license_form_photo"));

        camera.onBackPressed();
        assertTrue(camera.isFinishing());
        assertEquals("", DataCenter.FetchData(0, "license_form_photo"));
    }
}
