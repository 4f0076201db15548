/*
 * Holds the app-wide state the other helpers read, in static fields that Initialize fills from the
 * current activity. Animator, LocationHandler and FileManager depend on activity or rootDirectory,
 * and most methods here use activity, resources or displayMetrics, so Initialize must be called
 * before any of them. Around that state it offers a Retrofit form POST with success and failure
 * callbacks, dialogs and toasts on the UI thread, unit and text helpers, image loading, a
 * press-twice-to-exit guard and English-locale resource lookups.
 */
package com.ralvatec.lays.Library;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.ralvatec.lays.APIClient;
import com.ralvatec.lays.APIInterface;
import com.ralvatec.lays.EssentialLevels;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Support {

    //Global Class Variables
    public static AssetManager assets;
    public static AppCompatActivity activity;
    public static Context context;
    public static Typeface font;
    private static Resources resources;
    private static String packageName;
    private static DisplayMetrics displayMetrics;
    public static String rootDirectory;

    //Global Settings
    public static boolean english = true;
    public static String directory;
    public static String serverAPI;

    //Class Specific Helpers
    private static Boolean closeReady = false;
    /**
     * Shared by DoubleExit: closeReady marks the 900 ms window after a first press, and closeTimer
     * clears it.
     */
    private static Timer closeTimer = new Timer();

    //Initial Configurator
    public static void Initialize(AppCompatActivity currentActivity){
        // Fields are assigned in order, so an exception partway leaves the later ones unset while
        // the earlier ones already point at the new activity.
        try {
            activity = currentActivity;
            context = activity.getApplicationContext();
            resources = activity.getResources();
            displayMetrics = resources.getDisplayMetrics();
            packageName = activity.getPackageName();
            assets =  activity.getAssets();
            // Ends with a slash so FileManager can append a relative folder directly.
            rootDirectory = activity.getExternalFilesDir(null)+"/";
        }catch (Exception e){Log("Support Initialization Failed",e.toString());}
    }

    //Connection Check
    public static Boolean CheckConnectivity(){
        Boolean connected = false;

        try {
            ConnectivityManager connectionManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
            // True as soon as the system reports an active network; the NetworkInfo's own state is
            // not examined. Any exception, such as activity not yet being set, yields false.
            if (networkInfo != null)connected = true;
        }catch (Exception e){Log("Connectivity Check Failed: ",e.toString());}

        return connected;
    }

    //Server POST Connector
    public static void ServerPOST(String endPoint, String[] postOptions, String[] postData, ResponseListener callback, ResponseListener failure){
        // create builds a new service proxy on every call.
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);

        HashMap<String, String> map = new HashMap<>();
        // Keys and values pair by index, so postData needs at least as many entries as
        // postOptions; {"a","b"} with {"1","2"} sends a=1 and b=2, and a repeated key keeps its
        // last value.
        for(int i=0 ; i<postOptions.length ; i++)map.put(postOptions[i], postData[i]);

        Call<ResponseBody> call = apiInterface.postData(endPoint,map);

        // The request runs asynchronously and its outcome reaches callback or failure later.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A 2xx reply passes the body text to callback; reading the body can fail with an
                // IOException, which goes to failure with its message, and any other status sends
                // "Unknown".
                if(response.isSuccessful()) {
                    try {
                        callback.Response(response.body().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        failure.Response(e.getMessage());
                    }
                }
                else failure.Response("Unknown");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();

                String msg;
                // getMessage may return null, which is passed on as is; "Unknown" is used only if
                // the call itself throws.
                try{msg=t.getMessage();}catch (Exception e){msg="Unknown";}

                failure.Response(msg);
            }
        });
    }

    //Small Methods
    public static int GetViewID(String id){ return resources.getIdentifier(id, "id", packageName); }
    public static int GetColor(int resourceColor){ return ResourcesCompat.getColor(resources, resourceColor, null); }
    public static Drawable GetDrawable(int resourceDrawable){ return ResourcesCompat.getDrawable(resources, resourceDrawable, null); }
    public static Typeface GetFont(String fontPath){ return Typeface.createFromAsset(assets, fontPath); }
    /**
     * Truncates toward zero: 10 dp at density 2.625 gives 26.25, returned as 26.
     */
    public static int DPtoPX(int dp){ return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,displayMetrics); }
    /**
     * Integer division result: 100 px at density 2.625 gives 38.
     */
    public static int PXtoDP(int px){ return (int) (px / displayMetrics.density); }

    /**
     * Walks from the last character to the first, putting a comma before each completed group of
     * three except in front of the leading character: "1234" becomes "1,234" and "123" stays
     * "123". Every character counts as a digit.
     */
    public static String ToCashNumber(String number){
        String output="",separator=",";
        int digitsInGroup=0;

        for(int i=number.length()-1 ; i>=0 ; i--){
            output=number.substring(i,i+1)+output;
            if(i>0 && ++digitsInGroup==3) {
                output=separator+output;
                digitsInGroup=0;
            }
        }

        return output;
    }

    public static Boolean IsEmptyText(String text) {
        // True for empty or whitespace-only text; a null argument throws.
        if (text.trim().matches(""))
            return true;
        else
            return false;
    }

    public static void ChangeInputColor(EditText editText, int color){
        editText.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Opens the URL on the calling thread, so call it off the UI thread; only the view updates are
     * posted to the UI thread. A failure to open or read is logged and leaves the view and
     * progress unchanged.
     */
    public static void LoadImg(String link, final ImageView view, final ProgressBar progress){
        try {
            InputStream inputStream = new URL(link).openStream();
            final Bitmap bitmapImage = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        view.setImageBitmap(bitmapImage);
                        Animator.FadeIn(view, Animator.shortDuration);
                        // The progress bar fades out and becomes GONE just before its fade ends; a
                        // null progress is skipped.
                        if(progress!=null)Animator.FadeOut(progress, Animator.shortDuration);
                    }catch (Exception e){Log("Failed to Set Image: ", e.toString());}
                }
            });
        }catch (Exception e){Log("Failed to Load Image: ", e.toString());}
    }

    //Exit Doubler
    public static void DoubleExit() {
        // The first press arms a 900 ms window and shows a toast; a second press inside it cancels
        // closeTimer and ends the process with System.exit. After the window the timer thread
        // resets the flag, so the next press starts over.
        if (!closeReady) {
            closeReady = true;

            closeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    closeReady = false;
                }
            }, 900);

            if(english)Alert("Press Again to Exit");
            else Alert("إضغط مجددا للخروج");
        }
        else {
            closeTimer.cancel();
            System.exit(0);
        }
    }

    //Animated Transitions
    public static void SetPendingAnimations(int in, int out){
        // overridePendingTransition only affects a transition started just before it, so call it
        // right after GoTo or after finishing.
        activity.overridePendingTransition(in,out);
    }

    //Navigation
    public static void GoTo(Class destination){
        Intent intent = new Intent(activity, destination);
        activity.startActivity(intent);
    }

    //User Auditing Defaults
    public static boolean refusedAudit = false;
    public static int statusSelected = EssentialLevels.status_always;
    public static int customerSelected = EssentialLevels.customer_no;
    public static int surveySelected = EssentialLevels.survey_cond;

    //Helpers
    public static String SwitchString(boolean switcher, String on, String off){
        if(switcher)return on;
        else return off;
    }

    public static String[] SwitchString(boolean switcher, String[] on, String[] off){
        if(switcher)return on;
        else return off;
    }

    //Custom Dialog
    public static void Dialog(final String title, final String message, final String positive, final String negative, final ResponseListener onYes, final ResponseListener onNo, final boolean cancelable, AppCompatActivity customActivity){
        // A null customActivity falls back to Support.activity; the builder is created inside the
        // UI-thread runnable.
        if(customActivity==null)customActivity = activity;

        final AppCompatActivity finalActivity = customActivity;

        try {
            customActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(finalActivity);
                        dialog.setTitle(title);
                        dialog.setMessage(message);
                        // No positive text means no buttons at all, since the negative button also
                        // needs a positive one and non-blank negative text. A null listener still
                        // leaves a button that just closes the dialog.
                        if (positive != null) {
                            dialog.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    try {
                                        if (onYes != null) onYes.Response();
                                    } catch (Exception e) {
                                        Log("Dialog Yes Listener Failed: ", e.toString());
                                    }
                                }
                            });
                        }
                        if (positive != null && !IsEmptyText(negative)) {
                            dialog.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    try {
                                        if (onNo != null) onNo.Response();
                                    } catch (Exception e) {
                                        Log("Dialog No Listener Failed: ", e.toString());
                                    }
                                }
                            });
                        }
                        // False blocks dismissal by the back key and by outside touches; true
                        // keeps the builder's default, which is cancelable.
                        if (!cancelable) dialog.setCancelable(false);
                        dialog.show();
                    } catch (Exception e) {
                        Log("Dialog Sub-Generation Failed: ", e.toString());
                    }
                }
            });
        }catch (Exception e){Log("Dialog Generation Failed: ", e.toString());}
    }

    //Custom Alert
    public static void Alert(String message){ Alert(message,true); }
    public static void Alert(final String message, final Boolean duration){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A true duration gives a long toast and false gives a short one.
                Toast.makeText(context, message, duration?Toast.LENGTH_LONG:Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Custom Logger
    public static void Log(String tag, String message){
        // The first argument becomes the logcat tag, logged at debug level.
        Log.d(tag,message);
    }

    //Custom Array and Resources Getters For English
    public static String[] getResourceArrayEnglish(int resourceID){
        // Temporarily sets the activity's shared Resources to English, reads the array, then
        // restores the saved locale so other lookups keep the user's language;
        // getResourceStringEnglish does the same for one string.
        Resources res = activity.getResources();
        Configuration conf = res.getConfiguration();
        Locale savedLocale = conf.locale;
        conf.setLocale(Locale.ENGLISH);
        res.updateConfiguration(conf, displayMetrics);

        // retrieve resources from desired locale
        String[] stringArray = res.getStringArray(resourceID);

        // restore original locale
        conf.setLocale(savedLocale);
        res.updateConfiguration(conf, displayMetrics);

        return stringArray;
    }

    public static String getResourceStringEnglish(int resourceID){
        Resources res = activity.getResources();
        Configuration conf = res.getConfiguration();
        Locale savedLocale = conf.locale;
        conf.setLocale(Locale.ENGLISH);
        res.updateConfiguration(conf, displayMetrics);

        // retrieve resources from desired locale
        String stringResource = res.getString(resourceID);

        // restore original locale
        conf.setLocale(savedLocale);
        res.updateConfiguration(conf, displayMetrics);

        return stringResource;
    }
}
