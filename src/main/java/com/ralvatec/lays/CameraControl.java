/*
 * Photo capture screen built on the legacy android.hardware.Camera API. Setup opens the camera,
 * binds preview to the surface view, and wires capture, no and yes buttons plus an orientation
 * listener that snaps tilt to quarter turns and turns the buttons. A capture is decoded, rotated
 * and scaled to a 1024-wide image and a 256-wide thumbnail, and the image is kept as a Base64 JPEG
 * string in data. Yes puts the thumbnail in Intermediate.imageView, writes the string into
 * DataCenter.dataSets, releases the camera and finishes. State is static, so the active flag
 * decides whether onCreate runs setup and whether onResume reopens the camera.
 */
package com.ralvatec.lays;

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
import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.util.List;

@SuppressWarnings({"deprecation", "WeakerAccess"})
public class CameraControl extends AppCompatActivity {

    // Results of the latest capture, shared by all instances: the rotated 1024-wide image, its
    // 256-wide thumbnail, and the compressed full image as a Base64 string. Each new capture
    // overwrites all three.
    public static Bitmap thumbnail, bitmap;
    public static String data;

    // Static so the surface callbacks, SetCamera and onResume all reach the same view and holder.
    private static SurfaceView frame;
    private static SurfaceHolder frameHolder;
    // Stays true from the end of setup until the yes or back buttons or onDestroy clear it. While
    // it is true, onResume reopens the camera.
    private static Boolean active = false;

    private ImageView captureButton, yesButton, noButton;

    // Mirror whether the capture button and the yes/no panel are showing; the orientation listener
    // reads them to choose between setting a rotation directly and animating it.
    private Boolean captureVisible = true, controlsVisible = false;

    // Last button rotation animated to, in degrees; the listener starts a new animation only when
    // the computed rotation differs from it.
    private float devicePreviousRotation = 0;

    // Device tilt snapped to 0, 90, 180 or 270 by the listener; added to the display-based
    // rotation when a captured picture is processed.
    private static int deviceOrientation = 0;
    private static OrientationEventListener orientationListener;

    // Shared camera handle, reopened in onResume and released by Kill or the surface-destroyed
    // callback; info holds camera 0's details read in SetCameraOrientation.
    private static Camera camera;
    private static Camera.CameraInfo info;

    private LinearLayout controls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);

        try {
            // onDestroy ends the session, so a recreated instance runs the whole setup again.
            if (!active) {

                camera = Camera.open();
                frame = findViewById(R.id.cameraView);
                frameHolder = frame.getHolder();
                // Preview needs a created surface, so SetCamera runs again once it exists; size
                // changes recompute the display orientation, and destruction stops and releases
                // the camera, logging any failure.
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
                    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                        try {
                            camera.stopPreview();
                            camera.release();
                        } catch(Exception e) {
                            Support.Log("Camera Destruction Failed: ", e.toString());
                        }
                    }
                });
                // This surface type is deprecated and ignored on newer platform versions, which
                // set it automatically.
                frameHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                captureButton = findViewById(R.id.captureButton);
                captureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored once the session has ended.
                        if (active) {
                            try {
                                // takePicture receives shutter, raw and JPEG callbacks; only the
                                // third, which gets the JPEG bytes, does any work.
                                camera.takePicture(new Camera.ShutterCallback() {
                                    @Override
                                    public void onShutter() { //do nothing
                                    }
                                }, new Camera.PictureCallback() {
                                    @Override
                                    public void onPictureTaken(byte[] bytes, Camera camera) { //do nothing
                                    }
                                }, new Camera.PictureCallback() {
                                    @Override
                                    public void onPictureTaken(byte[] bytes, Camera camera) {
                                        try {

                                            // The capture button stays hidden while the shot is
                                            // reviewed; only the no button shows it again.
                                            HideCapture();

                                            CameraControl.camera.stopPreview();
                                            Bitmap source;
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            // A sample size above 1 makes the decoder subsample
                                            // the JPEG, cutting memory before the scaling below;
                                            // the platform may round it down to a power of two.
                                            options.inSampleSize = 3;

                                            source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

                                            int rotation = 0;

                                            Display display = ((WindowManager)
                                                    getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                                            // Base rotation runs one quarter turn ahead of the
                                            // display rotation: 0 gives 90, 90 gives 180, 180
                                            // gives 270, 270 gives 0.
                                            switch (display.getRotation()) {
                                                case Surface.ROTATION_0:
                                                    rotation = 90;
                                                    break;
                                                case Surface.ROTATION_90:
                                                    rotation = 180;
                                                    break;
                                                case Surface.ROTATION_180:
                                                    rotation = 270;
                                                    break;
                                                case Surface.ROTATION_270:
                                                    rotation = 0;
                                                    break;
                                            }

                                            // Adds the snapped tilt and wraps into 0 to 359; e.g.
                                            // display ROTATION_0 gives 90, plus tilt 270 gives
                                            // 360, and (360 + 360) % 360 is 0.
                                            rotation += deviceOrientation;
                                            rotation = (rotation + 360) % 360;

                                            Matrix matrix = new Matrix();
                                            matrix.preRotate(rotation);

                                            // Both outputs have a fixed width and keep the decoded
                                            // aspect ratio; e.g. a 2000x1500 decode gives ratio
                                            // 0.75, so 1024x768 and 256x192, with heights
                                            // truncated to int.
                                            float ratio = (float) source.getHeight() / source.getWidth();
                                            int mainPicSize = 1024;
                                            int thumbnailSize = 256;
                                            int mainHeight = (int) (mainPicSize * ratio);
                                            int thumbnailHeight = (int) (thumbnailSize * ratio);

                                            // Each size is scaled first and then rotated through
                                            // the matrix in createBitmap, so for 90 or 270 degrees
                                            // the result's width and height are swapped.
                                            Bitmap newBitmap = Bitmap.createScaledBitmap(source, mainPicSize, mainHeight, false);
                                            bitmap = Bitmap.createBitmap(newBitmap, 0, 0, mainPicSize, mainHeight, matrix, true);
                                            newBitmap = Bitmap.createScaledBitmap(source, thumbnailSize, thumbnailHeight, false);
                                            thumbnail = Bitmap.createBitmap(newBitmap, 0, 0, thumbnailSize, thumbnailHeight, matrix, true);

                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                            // Only the full-size image is encoded: JPEG at quality
                                            // 50, then Base64 with default flags, which insert
                                            // line breaks into the string.
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                                            data = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                                            // The panel appears only if every step above
                                            // succeeded; an exception leaves the capture button
                                            // hidden, no panel shown, and the failure logged.
                                            ShowControls();
                                        } catch (Exception e) {
                                            Support.Log("Camera Data Storage Failed: ", e.toString());
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Support.Log("Camera Capture Failed: ", e.toString());
                            }
                        }
                    }
                });

                noButton = findViewById(R.id.noButton);
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Rejecting the shot restores the capture button, hides the panel and
                            // restarts the preview that was stopped after capture, so another
                            // picture can be taken.
                            if (active) {

                                ShowCapture();
                                HideControls();

                                camera.stopPreview();
                                camera.startPreview();
                            }
                        } catch (Exception e) {
                            Support.Log("Camera Cancellation Failed: ", e.toString());
                        }
                    }
                });

                yesButton = findViewById(R.id.yesButton);
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (active) {
                                HideCapture();
                                HideControls();

                                // Hands the result back through Intermediate: the thumbnail goes
                                // into its image view and the Base64 string is stored under its
                                // set ID and field key. If either lookup throws, the exception is
                                // logged and the activity stays open.
                                Glide.with(Intermediate.imageView).load(thumbnail).into(Intermediate.imageView);
                                DataCenter.dataSets.get(Intermediate.imageSetID).put(Intermediate.imageDBID, data);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The camera and the orientation listener are
                                            // released before active is cleared, as on back, and
                                            // the next launch runs full setup.
                                            Kill();
                                            active = false;
                                            // Clears the shared view reference so it is not held
                                            // after this activity finishes.
                                            Intermediate.imageView = null;
                                            finish();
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

                // Receives readings at the UI sensor rate; each reading is snapped to a quarter
                // turn before the buttons are updated.
                orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        try {
                            // Snapping: (45,135] gives 90, (135,225] gives 180, (225,315] gives
                            // 270, and anything else, including 0 to 45, 316 to 359 and the
                            // unknown value -1, gives 0; e.g. 200 gives 180.
                            deviceOrientation = orientation;
                            if ((deviceOrientation <= 315 && deviceOrientation > 45)) {
                                if (deviceOrientation > 225 && deviceOrientation <= 315) {
                                    deviceOrientation = 270;
                                } else {
                                    if (deviceOrientation > 135 && deviceOrientation <= 225) {
                                        deviceOrientation = 180;
                                    } else {
                                        deviceOrientation = 90;
                                    }
                                }
                            } else {
                                deviceOrientation = 0;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Buttons turn opposite to the tilt; e.g. tilt 90 gives
                                        // 270 degrees.
                                        final float rotation = 360 - deviceOrientation;
                                        // A hidden button takes the new rotation directly, without
                                        // animation, so it already faces the right way when shown
                                        // again.
                                        if (!captureVisible) {
                                            captureButton.setRotation(rotation);
                                        }
                                        if (!controlsVisible) {
                                            yesButton.setRotation(rotation);
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Visible buttons animate from the previous rotation
                                                    // to the new one around their centre over 300 ms,
                                                    // and fillAfter holds the end pose; setRotation(0)
                                                    // first keeps a view rotation from adding to the
                                                    // animation.
                                                    if (rotation != devicePreviousRotation) {
                                                        RotateAnimation rotateAnimation = new RotateAnimation(devicePreviousRotation,
                                                                rotation, Animation.RELATIVE_TO_SELF, 0.5f,
                                                                Animation.RELATIVE_TO_SELF, 0.5f);
                                                        rotateAnimation.setInterpolator(new LinearInterpolator());
                                                        rotateAnimation.setDuration(300);
                                                        rotateAnimation.setFillAfter(true);
                                                        if (captureVisible) {
                                                            captureButton.setRotation(0);
                                                            captureButton.startAnimation(rotateAnimation);
                                                        }
                                                        if (controlsVisible) {
                                                            yesButton.setRotation(0);
                                                            yesButton.startAnimation(rotateAnimation);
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
                // The listener delivers readings only while enabled; Kill disables it and onResume
                // re-enables it while the session is active.
                orientationListener.enable();
                controls = findViewById(R.id.controls);

                // Setup ends by starting the camera and then marking the session active, so later
                // onResume calls reopen the camera.
                SetCamera();
                active = true;
                Intermediate.returning = true;
            }
            // Runs on every creation, including when setup is skipped.
            Support.SetPendingAnimations(R.anim.slide_in, R.anim.slide_out);
        } catch (Exception e) {
            Support.Log("Camera Generation Failed: ", e.toString());
        }
    }

    // Applies continuous-picture focus when supported, attaches the preview to the shared holder,
    // starts it, then sets orientation and picture size; any failure is only logged.
    private void SetCamera() {
        try {
            Camera.Parameters params = camera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(params);
            camera.setPreviewDisplay(frameHolder);
            camera.startPreview();
            SetCameraOrientation();
        } catch (Exception e) {
            Support.Log("Camera Initialization Failed: ", e.toString());
        }
    }

    // Sets the preview's display orientation from camera 0's sensor orientation minus the display
    // rotation, and selects the widest supported picture size.
    private void SetCameraOrientation() {
        try {
            int degrees = 0;
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            switch (display.getRotation()) {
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

            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> list = parameters.getSupportedPictureSizes();
            // The widest size wins; on equal widths the first listed is kept, and heights are
            // never compared.
            Camera.Size biggest = list.get(0);
            for(int i = 0; i < list.size(); i++){
                if(list.get(i).width > biggest.width) {
                    biggest = list.get(i);
                }
            }
            parameters.setPictureSize(biggest.width, biggest.height);
            camera.setParameters(parameters);
            // Adding 360 before the modulo keeps the result non-negative; e.g. sensor 90 with
            // display 270 gives (90 - 270 + 360) % 360 = 180.
            camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);

        } catch (Exception e) {
            Support.Log("Camera Orientation Setting Failed: ", e.toString());
        }
    }

    // These show and hide helpers keep the visibility flags in step with the views, because the
    // orientation listener reads those flags.
    private void ShowCapture() {
        captureButton.setVisibility(View.VISIBLE);
        captureVisible = true;
    }

    private void HideCapture() {
        captureButton.setVisibility(View.GONE);
        // Clearing the animation drops any held rotation pose, so no animation stays attached to
        // the hidden button.
        captureButton.clearAnimation();
        captureVisible = false;
    }

    // Failures here, such as a missing panel view, are swallowed without logging.
    private void ShowControls() {
        try {
            controls.setVisibility(View.VISIBLE);
            controlsVisible = true;
        }catch (Exception e) {
            /* Do Nothing */
        }
    }

    private void HideControls() {
        try {
            controls.setVisibility(View.GONE);
            yesButton.clearAnimation();
            controlsVisible = false;
        }catch (Exception e) {
            /* Do Nothing */
        }
    }

    // Stops preview, releases the camera and disables the orientation listener, but only while the
    // session is active. Callers that end the session clear active afterwards, because Kill skips
    // all work once active is false.
    private static void Kill() {
        try {
            if (active) {
                camera.stopPreview();
                camera.release();
                if (orientationListener != null) {
                    orientationListener.disable();
                }
            }
        } catch (Exception e) {
            Support.Log("Camera Kill Failed: ", e.toString());
        }
    }

    // While the session is active, reopens the camera released by onPause, restarts the listener
    // and preview; when inactive, only the framework call runs.
    @Override
    protected void onResume() {
        try {
            if (active) {
                if (orientationListener != null) {
                    orientationListener.enable();
                }
                camera = Camera.open();
                SetCamera();
            }
        } catch (Exception e) {
            Support.Log("Camera Resume Failed", e.toString());
        }
        super.onResume();
    }

    // Backing out releases everything and ends the session without storing a capture, so the next
    // launch runs full setup.
    @Override
    public void onBackPressed() {
        try {
            Kill();
            active = false;
            Intermediate.imageView = null;
        } catch (Exception e) {
            Support.Log("Back Clearing Failed: ", e.toString());
        }
        super.onBackPressed();
    }

    // Releases the camera and stops the listener but leaves active set, so onResume brings both
    // back.
    @Override
    public void onPause() {
        Kill();
        super.onPause();
    }

    // Ends the session so that any new instance runs full setup in onCreate.
    @Override
    protected void onDestroy() {
        Kill();
        active = false;
        super.onDestroy();
    }
}
