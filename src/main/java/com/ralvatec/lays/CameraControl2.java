/*
 * Runs a full-screen camera screen: a SurfaceView shows the live preview, the capture button takes
 * a JPEG, and the accept and retake buttons either return the result or restart the preview. The
 * captured image is decoded at reduced size and rotated by the snapped device angle plus an offset
 * taken from the display rotation. It is then stored in static fields as a 1024-wide bitmap, a
 * 256-wide thumbnail, and a Base64 string of the larger one as JPEG. Accepting copies that string
 * to ActivityResults.DATA and finishes with RESULT_OK. The camera, listener and active flag are
 * static, which ties the lifecycle together: onCreate sets up only while active is false, onPause
 * releases the camera through Kill, and onResume reopens it while active stays set. An orientation
 * listener keeps deviceOrientation current and turns the visible buttons toward the user.
 */
package com.ralvatec.lays;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvatec.lays.Library.Support;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class CameraControl2 extends AppCompatActivity {

    private static SurfaceView frame;
    private static SurfaceHolder frameHolder;
    private static Camera.CameraInfo info;
    /**
     * The one camera handle, held in a static field and shared by every instance. onCreate and
     * onResume open it; Kill and surfaceDestroyed stop and release it.
     */
    private static Camera camera;
    private static OrientationEventListener orientationListener;
    /**
     * The last captured image, scaled to 1024 pixels wide and then rotated. thumbnail is the same
     * image at 256 pixels wide. data is the Base64 text of bitmap compressed as JPEG.
     */
    public static Bitmap bitmap ;
    public static Bitmap thumbnail ;
    public static String data;
    /**
     * Sensor angle snapped to 0, 90, 180 or 270 by the orientation listener. It is read when a
     * captured picture is rotated and when the buttons are turned.
     */
    private static int deviceOrientation=0;

    private ImageView captureButton,yesButton,noButton;
    /**
     * Tracks which buttons are on screen. The orientation handler animates visible buttons and
     * sets hidden ones directly, so they show at the right angle when they reappear.
     */
    private Boolean captureVisible = true, controlsVisible = false;
    /**
     * End angle of the last button animation, used as the start angle of the next one. It begins
     * at 0, so the first change always animates.
     */
    private float devicePreviousRotation = 0;
    private LinearLayout controls;
    /**
     * While true, onResume reopens the camera. It is cleared on back press, on accept and in
     * onDestroy, so a recreated activity runs the whole setup again.
     */
    private static Boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        Intermediate.imageView = null;

        try{

            // Setup runs once per session.
            if (!active) {

                // Camera.open() with no argument opens the first back-facing camera.
                camera = Camera.open();
                frame = findViewById(R.id.cameraView);
                frameHolder = frame.getHolder();
                // surfaceCreated attaches and starts the preview. surfaceChanged reapplies
                // orientation and picture size after any size or format change. surfaceDestroyed
                // stops and releases the camera.
                frameHolder.addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        SetCamera();
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        SetCameraOrientation();
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        try {
                            camera.stopPreview();
                            camera.release();
                        }catch (Exception e){
                            Support.Log("Camera Destruction Failed: ",e.toString());
                        }
                    }
                });

                // This surface type is required for camera preview on old Android versions; later
                // versions set it automatically and ignore the call.
                frameHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                captureButton = findViewById(R.id.captureButton);
                captureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (active) {
                            try {
                                // takePicture takes shutter, raw and JPEG callbacks in that order.
                                // Only the third, the JPEG one, does any work.
                                camera.takePicture(new Camera.ShutterCallback() {
                                                       @Override
                                                       public void onShutter() {

                                                       }
                                                   }, new Camera.PictureCallback() {
                                                       @Override
                                                       public void onPictureTaken(byte[] data, Camera camera) {

                                                       }
                                                   }, new Camera.PictureCallback() {
                                                       @Override
                                                       public void onPictureTaken(byte[] imageData, Camera c) {

                                                           try {
                                                               // Hiding the capture button first keeps it from
                                                               // being pressed again while the frame is processed.
                                                               // After takePicture the preview stays stopped until
                                                               // retake calls startPreview.
                                                               HideCapture();
                                                               camera.stopPreview();

                                                               BitmapFactory.Options options = new BitmapFactory.Options();
                                                               // The decoder rounds inSampleSize down to a power of
                                                               // two, so 3 acts as 2. For example, a 4000×3000 JPEG
                                                               // decodes to 2000×1500.
                                                               options.inSampleSize = 3;
                                                               Bitmap loaded = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

                                                               Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                                                               int cameraDisplayOrientation = 0;
                                                               // Maps the display rotation to an extra angle:
                                                               // ROTATION_0 adds 90, ROTATION_90 adds 180,
                                                               // ROTATION_180 adds 270 and ROTATION_270 adds 0.
                                                               switch (display.getRotation()) {
                                                                   case Surface.ROTATION_0:
                                                                       cameraDisplayOrientation = 90;
                                                                       break;
                                                                   case Surface.ROTATION_90:
                                                                       cameraDisplayOrientation = 180;
                                                                       break;
                                                                   case Surface.ROTATION_180:
                                                                       cameraDisplayOrientation = 270;
                                                                       break;
                                                                   case Surface.ROTATION_270:
                                                                       cameraDisplayOrientation = 0;
                                                                       break;
                                                               }
                                                               // Example: the device is snapped to 90 and the
                                                               // display is at ROTATION_0. The angle is (90 + 90 +
                                                               // 360) % 360 = 180. Adding 360 before the modulo
                                                               // keeps the sum positive.
                                                               float orientation = ((deviceOrientation+cameraDisplayOrientation+360)%360);
                                                               Matrix matrix = new Matrix();
                                                               matrix.preRotate(orientation);

                                                               // Width is fixed at 1024 and height follows the
                                                               // decoded aspect ratio. A 2000×1500 decode gives
                                                               // ratio 0.75, so the scaled bitmap is 1024×768.
                                                               // Scaling happens before rotation, so a 90 degree
                                                               // turn yields 768×1024.
                                                               int maxsize = 1024;
                                                               float ratio = (float) loaded.getHeight() / loaded.getWidth();
                                                               int width = maxsize;
                                                               int height = (int) (width * ratio);
                                                               Bitmap rotatingBitmap = Bitmap.createScaledBitmap(loaded, width, height, false);
                                                               // The matrix rotation is applied while copying the
                                                               // scaled bitmap; the true flag filters the rotated
                                                               // pixels.
                                                               bitmap = Bitmap.createBitmap(rotatingBitmap, 0, 0, width, height, matrix, true);

                                                               // The thumbnail reuses the same ratio and matrix
                                                               // from the full decode. The 0.75 example gives
                                                               // 256×192 before rotation.
                                                               int maxsize_thumbnail = 256;
                                                               width = maxsize_thumbnail;
                                                               height = (int) (width * ratio);
                                                               rotatingBitmap = Bitmap.createScaledBitmap(loaded, width, height, false);
                                                               thumbnail = Bitmap.createBitmap(rotatingBitmap, 0, 0, width, height, matrix, true);

                                                               ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                                               // JPEG at quality 50. Base64.DEFAULT inserts a line
                                                               // break every 76 output characters.
                                                               bitmap.compress(Bitmap.CompressFormat.JPEG, 50, buffer);
                                                               data = Base64.encodeToString(buffer.toByteArray(), Base64.DEFAULT);

                                                               // Accept and retake appear only after every step
                                                               // above succeeds. On an exception the failure is
                                                               // logged and the controls stay hidden.
                                                               ShowControls();
                                                           } catch (Exception e) {
                                                               Support.Log("Camera Data Storage Failed: ", e.toString());
                                                           }
                                                       }
                                                   }
                                );
                            } catch (Exception e) {
                                Support.Log("Camera Capture Failed: ", e.toString());
                            }
                        }
                    }
                });

                // Retake: restores the capture button, hides accept and retake, and restarts the
                // preview. The stop before start makes the restart work whether or not the preview
                // is still running.
                noButton = findViewById(R.id.noButton);
                noButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        try {
                            if (active) {
                                ShowCapture();
                                HideControls();
                                camera.stopPreview();
                                camera.startPreview();
                            }
                        }catch (Exception e) {
                            Support.Log("Camera Cancellation Failed: ", e.toString());
                        }
                    }
                });

                // Accept: publishes the Base64 string through ActivityResults.DATA, then releases
                // the camera and closes the screen with RESULT_OK.
                yesButton = findViewById(R.id.yesButton);
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (active) {
                                HideCapture();
                                HideControls();

                                ActivityResults.DATA = data;

                                // Click handlers already run on the UI thread, so runOnUiThread
                                // runs this block immediately.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The camera and the orientation listener are
                                            // released, and active cleared so that the next
                                            // launch runs full setup again.
                                            Kill();
                                            active = false;
                                            CameraControl2.this.setResult(Activity.RESULT_OK);
                                            CameraControl2.this.finish();
                                        } catch (Exception e) {
                                            Support.Log("Camera Finish Failed: ", e.toString());
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            Support.Log("Camera Bitmap Storage Failed: ", e.toString());
                        }
                    }
                });

                // SENSOR_DELAY_UI sets how often the sensor is sampled. Each reading is snapped
                // and then used to turn the buttons.
                orientationListener = new OrientationEventListener(CameraControl2.this, SensorManager.SENSOR_DELAY_UI) {
                    @Override
                    public void onOrientationChanged(final int orientation) {

                        try {
                            // The raw angle is stored first and then overwritten by the snapped
                            // value below. An unknown orientation arrives as -1 and snaps to 0.
                            CameraControl2.deviceOrientation = orientation;

                            // Snap the sensor angle to the nearest quarter turn
                            if (orientation <= 360 - 45 && orientation > 45) {
                                if (orientation > 180 + 45 && orientation <= 360 - 45) {
                                    CameraControl2.deviceOrientation = 270;
                                } else if (orientation > 90 + 45 && orientation <= 180 + 45) {
                                    CameraControl2.deviceOrientation = 180;
                                } else {
                                    CameraControl2.deviceOrientation = 90;
                                }
                            } else {
                                CameraControl2.deviceOrientation = 0;
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        // Buttons turn opposite to the device. A device angle of
                                        // 90 gives 270, and a device angle of 0 gives 360 rather
                                        // than 0.
                                        final float rotation = 360 - deviceOrientation;

                                        if(!captureVisible){
                                            captureButton.setRotation(rotation);
                                        }
                                        if(!controlsVisible){
                                            yesButton.setRotation(rotation);
                                        }

                                        // Already on the UI thread, so this nested block also runs
                                        // immediately, after the direct rotations above.
                                        CameraControl2.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                try {
                                                    // Animates only when the angle changed. It turns
                                                    // from the previous angle to the new one about the
                                                    // view's centre over 300 ms, and setFillAfter keeps
                                                    // the end angle. The static rotation is reset to 0
                                                    // first so it does not add to the animated angle.
                                                    if (rotation != devicePreviousRotation) {

                                                        RotateAnimation animation = new RotateAnimation(CameraControl2.this.devicePreviousRotation, rotation, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                                        animation.setInterpolator(new LinearInterpolator());
                                                        animation.setDuration(300);
                                                        animation.setFillAfter(true);

                                                        if (captureVisible) {
                                                            captureButton.setRotation(0);
                                                            captureButton.startAnimation(animation);
                                                        }

                                                        if(controlsVisible){
                                                            yesButton.setRotation(0);
                                                            yesButton.startAnimation(animation);
                                                        }

                                                        devicePreviousRotation = rotation;
                                                    }
                                                } catch (Exception e) {
                                                    Support.Log("Camera Buttons Animation Failed: ", e.toString());
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        Support.Log("Camera Buttons Rotation Failed: ", e.toString());
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Support.Log("Orientation Change Failed: ", e.toString());
                        }
                    }
                };
                orientationListener.enable();

                controls = findViewById(R.id.controls);
                SetCamera();

                active = true;
                Intermediate.returning = true;
            }
            Support.SetPendingAnimations(R.anim.slide_in,R.anim.slide_out);
        }catch(Exception e){
            Support.Log("Camera Generation Failed: ",e.toString());
        }
    }

    /**
     * Enables continuous-picture focus when the camera lists it, applies the parameters, and
     * attaches the preview to the holder. It then starts the preview and sets orientation and
     * picture size. Exceptions are logged and the preview may stay off.
     */
    private void SetCamera(){

        try{
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            camera.setPreviewDisplay(frameHolder);
            camera.startPreview();

            SetCameraOrientation();
        }catch(Exception e){

            Support.Log("Camera Initialization Failed: ",e.toString());
        }
    }

    /**
     * Sets the preview rotation from camera 0's mounting angle minus the display rotation, and
     * sets the picture size to the widest supported one. Example: mounting 90 with ROTATION_90
     * gives (90 - 90 + 360) % 360 = 0; with ROTATION_0 it gives 90.
     */
    private void SetCameraOrientation(){

        try {
            Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            info = new Camera.CameraInfo();
            int cameraID = 0;
            Camera.getCameraInfo(cameraID, info);
            int rotation = display.getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            Camera.Parameters params = camera.getParameters();

            // Pick the widest supported picture size
            List<Camera.Size> dimensions = params.getSupportedPictureSizes();
            // The strict greater-than keeps the first listed size among sizes of equal width, and
            // the height is whatever that size carries.
            Camera.Size size  = dimensions.get(0);
            for(int i=0; i<dimensions.size(); i++){
                if(dimensions.get(i).width > size.width){
                    size = dimensions.get(i);
                }
            }

            int maxWidth = size.width;
            int maxHeight = size.height;
            params.setPictureSize(maxWidth, maxHeight);
            camera.setParameters(params);

            int result = (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(result);
        }catch(Exception e){
            Support.Log("Camera Orientation Setting Failed: ",e.toString());
        }
    }

    private void ShowCapture(){
        captureButton.setVisibility(View.VISIBLE);
        captureVisible = true;
    }

    /**
     * Clearing the animation removes the angle kept by setFillAfter. The orientation handler then
     * sets the hidden button's rotation directly.
     */
    private void HideCapture(){
        captureButton.setVisibility(View.GONE);
        captureButton.clearAnimation();
        captureVisible = false;
    }

    /**
     * Exceptions here are ignored; the flag is then left unchanged.
     */
    private void ShowControls(){
        try {
            controls.setVisibility(View.VISIBLE);
            controlsVisible = true;
        }catch (Exception e){}
    }

    private void HideControls(){
        try {
            controls.setVisibility(View.GONE);
            yesButton.clearAnimation();
            controlsVisible = false;
        }catch (Exception e){}
    }

    /**
     * Does nothing unless active is set. Otherwise it stops the preview, releases the camera and
     * turns off the orientation listener. If an earlier step throws, the later steps are skipped
     * and the failure is logged.
     */
    private static void Kill(){

        try{
            if(active) {
                camera.stopPreview();
                camera.release();
                if(orientationListener != null) {
                    orientationListener.disable();
                }
            }
        }catch (Exception e){
            Support.Log("Camera Kill Failed: ", e.toString());
        }
    }

    /**
     * When setup has already run, this re-enables the orientation listener, opens the camera again
     * and restarts the preview. It pairs with onPause, whose Kill released them.
     */
    @Override
    protected void onResume(){
        try {
            if(active) {
                if(orientationListener != null) {
                    orientationListener.enable();
                }
                camera = Camera.open();
                SetCamera();
            }
        }catch (Exception e){
            Support.Log("Camera Resume Failed", e.toString());
        }
        super.onResume();
    }

    /**
     * Releases the camera and clears active before the default back handling finishes the
     * activity. The next launch then runs full setup.
     */
    @Override
    public void onBackPressed(){
        try{
            Kill();
            active = false;
        }catch (Exception e){
            Support.Log("Back Clearing Failed: ",e.toString());
        }
        super.onBackPressed();
    }

    /**
     * Kill leaves active set, so the following onResume knows to reopen the camera.
     */
    @Override
    public void onPause(){
        Kill();
        super.onPause();
    }

    /**
     * Clears active after releasing, so a new instance's onCreate runs full setup again.
     */
    @Override
    protected void onDestroy(){
        Kill();
        active = false;
        super.onDestroy();
    }
}
