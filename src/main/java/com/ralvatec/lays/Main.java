/*
 * Runs the entry screen. It sets up shared helpers, checks a fixed password, gets customer data
 * and then hands off to MainActivity. onCreate initialises Support and Intermediate, binds views
 * and wires the buttons, then checks or requests the seven permissions. After a correct password,
 * the first launch syncs from the server through NetworkUtils. Later launches read the cached
 * customer and location files into Intermediate. Both paths end in SubAcquireData(true), which
 * starts MainActivity and finishes this one. Static flags coordinate the steps: passwordActive
 * gates the login button, permissionsGranted gates downloads, errorActive records whether the
 * error panel is shown, and refreshActive stops HideLogo once a refresh has begun.
 */
package com.ralvatec.lays;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralvatec.lays.Library.Animator;
import com.ralvatec.lays.Library.FileManager;
import com.ralvatec.lays.Library.LocationHandler;
import com.ralvatec.lays.Library.Support;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class Main extends Base {

    /**
     * Views and flags are static so the static helpers (ShowError, HidePassword, PasswordError)
     * can reach them without an instance; they are rebound in each onCreate.
     */
    public static RelativeLayout loader;
    private static AppCompatActivity activity;
    private static Thread thread;
    private static Timer searchTimer;
    private static ImageView logo;
    private static EditText passwordInput;
    private static LinearLayout passwordView;
    private static Button passwordButton;
    private static TextView passwordTitle;
    private static TextView languageButton;
    private static RelativeLayout customersView;
    private static LinearLayout customersList;
    public static EditText searchBox;
    private static TextView customersListTitle1;
    private static TextView customersListTitle2;
    private static TextView customersListTitle3;
    private static TextView customersListTitle4;
    private static TextView customersListTitle5;
    private static Button customersUpdateButton;
    private static TextView sendAllButton;
    private static TextView topLeftMessage;
    private static TextView topRightMessage;
    private static ImageView refreshButton;
    private static LinearLayout errorView;
    private static TextView errorTitle;
    private static TextView errorMessage;
    private static boolean errorActive = false;
    private static boolean permissionsGranted = false;
    /**
     * Starts true and is reset to true in onResume; HidePassword clears it, after which the login
     * button does nothing.
     */
    private static boolean passwordActive = true;
    private static boolean refreshActive = false;
    private static boolean customersUpdateActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);

        try {
            // Stored for onResume, which passes it to Intermediate.Launch.
            activity = this;

            Support.Initialize(this);
            // Runs after Support.Initialize(this) and before any view work, because the colours,
            // sizes and udid it sets are used below.
            Intermediate.Initialize();
            new LocationHandler();
            logo = findViewById(R.id.logo);
            passwordTitle = findViewById(R.id.passwordTitle);
            customersListTitle1 = findViewById(R.id.customersListTitle1);
            customersListTitle2 = findViewById(R.id.customersListTitle2);
            customersListTitle3 = findViewById(R.id.customersListTitle3);
            customersListTitle4 = findViewById(R.id.customersListTitle4);
            customersListTitle5 = findViewById(R.id.customersListTitle5);
            searchBox = findViewById(R.id.searchBox);
            loader = findViewById(R.id.loader);
            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (searchTimer != null) {
                        searchTimer.cancel();
                    }
                    searchTimer = new Timer();
                    searchTimer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                }
                            },
                            300
                    );

                }
            });
            languageButton = findViewById(R.id.languageButton);
            languageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SetLanguage();
                }
            });
            topLeftMessage = findViewById(R.id.topLeftMessage);
            // Intermediate.udid was filled by the Initialize call above; if Initialize failed
            // before that line, this shows "UDID: null".
            topLeftMessage.setText("UDID: " + Intermediate.udid);
            topRightMessage = findViewById(R.id.topRightMessage);
            sendAllButton = findViewById(R.id.sendAllButton);
            refreshButton = findViewById(R.id.refreshButton);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // When offline, only a localized alert is shown and the loader and error
                        // panel stay as they are.
                        if (Support.CheckConnectivity()) {
                            // Setting this flag stops later ShowError calls from running
                            // HideLogo's fade and password hiding.
                            refreshActive = true;
                            Animator.FadeIn(loader, Animator.normalDuration);
                            if (errorActive) {
                                Animator.FadeOut(errorView, Animator.normalDuration);
                                errorActive = false;
                            }

                            // AcquireData runs on the Timer's background thread after 900 ms,
                            // which lets the loader fade-in start first; the Rx chain inside it
                            // moves results back to the main thread.
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    AcquireData();
                                }
                            }, 900);

                        } else {
                            if (Support.english) {
                                Support.Alert("No Internet Connection\nPlease try again later");
                            } else {
                                Support.Alert("تعذر الإتصال بشبكة الإنترنت\nيرجى المحاولة لاحقا");
                            }
                        }
                    } catch (Exception e) {
                        Support.Log("Customers Refresh Failed: ", e.toString());
                        // Hides the loader that may already have started fading in, so a failure
                        // does not leave it on screen.
                        Animator.FadeOut(loader, Animator.normalDuration);
                        if (Support.english) {
                            Support.Alert("Failed to Refresh Customer List\nPlease try again later");
                        } else {
                            Support.Alert("فشلت عملية تجديد اللائحة\nيرجى المحاولة لاحقا");
                        }
                    }
                }
            });
            passwordView = findViewById(R.id.passwordView);
            passwordInput = findViewById(R.id.passwordInput);
            passwordButton = findViewById(R.id.passwordButton);
            passwordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // After a correct password HidePassword clears this flag, so later taps
                        // are ignored until onResume sets it again.
                        if (!passwordActive) {
                            return;
                        }
                        String password = passwordInput.getText().toString().trim();

                        if (Support.IsEmptyText(password)) {
                            PasswordError();
                            return;
                        }
                        // Any wrong entry, like an empty one, clears the input and shows a red
                        // hint in the current language.
                        if (!password.equals("112233")) {
                            PasswordError();
                            return;
                        }
                        HidePassword();

                        SharedPrefsUtils sharedPrefsUtils = new SharedPrefsUtils(Main.this);
                        // First launch downloads data; later launches load the cached files
                        if (sharedPrefsUtils.getBooleanPreference("new", true)) {
                            // Does nothing if permissions are not yet granted, in which case the
                            // password view is already hidden and nothing else happens.
                            AcquireData();
                            return;
                        }

                        String content = FileManager.Read("customers", Intermediate.dataDirectory);
                        // Each file is handled separately: empty content keeps the previous
                        // Intermediate value, and a parse error shows the error panel yet still
                        // falls through to SubAcquireData(true).
                        if (!Support.IsEmptyText(content)) {
                            try {
                                Intermediate.customers = new JSONArray(content);
                            } catch (Exception e) {
                                ShowError("Customer File Reading Failed", e.toString());
                            }
                        }
                        content = FileManager.Read("locations", Intermediate.dataDirectory);
                        if (!Support.IsEmptyText(content)) {
                            try {
                                Intermediate.locations = new JSONArray(content);
                            } catch (Exception e) {
                                ShowError("Customer File Reading Failed", e.toString());
                            }
                        }
                        SubAcquireData(true);
                    } catch (Exception e) {
                        Support.Log("Password Processing Failed: ", e.toString());
                    }
                }
            });
            customersView = findViewById(R.id.customersView);
            customersList = findViewById(R.id.customersList);
            customersUpdateButton = findViewById(R.id.customersUpdateButton);
            errorView = findViewById(R.id.errorView);
            errorTitle = findViewById(R.id.errorTitle);
            errorMessage = findViewById(R.id.errorMessage);

            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals
            // PERMISSION_GRANTED only when all seven checks are granted.
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)
                    + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE)
                    + ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    + ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    + ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            ) == PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = true;
            } else {
                // Request code 400 is matched in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                        this, new String[]{
                                Manifest.permission.ACCESS_NETWORK_STATE,
                                Manifest.permission.ACCESS_WIFI_STATE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.CAMERA
                        }, 400);
            }
        } catch (Exception e) {
            Support.Log("Failed to Generate Main: ", e.toString());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the code-400 request is handled; the alerts show progress as each result is
        // checked.
        if (requestCode == 400) {
            Support.Alert("Prepping Permissions");
            Support.Alert("Permissions "+Integer.toString(grantResults.length));
            // An empty result array, as when the request is interrupted, leaves permissionsGranted
            // false and shows no error.
            if (grantResults.length > 0) {
                Boolean problem = false;
                int counter = 0;
                Support.Alert("Permissions Check");
                // counter advances only on a granted entry, so the loop stops at the first denial.
                // For example, results {0, -1, 0} set problem at index 1 and skip index 2.
                while (counter < grantResults.length && !problem) {
                    Support.Alert("Permission "+Integer.toString(counter)+" Granted");
                    if (grantResults[counter] != PackageManager.PERMISSION_GRANTED) {
                        problem = true;
                    } else {
                        counter++;
                    }
                }
                if (problem) {
                    PermissionError();
                } else {
                    permissionsGranted = true;
                }
            }
        }
    }


    private static void PermissionError() {
        ShowError("Insufficient Permissions", "You do not have the Required Permissions to us this App");
    }

    private void AcquireData() {
        if (permissionsGranted) {
            // Customers sync first and checkpoints load only after that completes. Both run on the
            // io scheduler and the observer runs on the main thread, so SubAcquireData can start
            // an activity and ShowError can touch views.
            NetworkUtils.syncCustomersCompletable()
                    .subscribeOn(Schedulers.io())
                    .andThen(NetworkUtils.getCheckpointsCompletable())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onComplete() {
                            SubAcquireData(true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The exception message becomes the panel title and the localized
                            // connection failure becomes the body.
                            ShowError(e.getMessage(), Support.SwitchString(Support.english, "Failed to Connect to Server", "فشلت عملية التواصل مع السيرفر"));
                        }
                    });
        }
    }


    /**
     * With fresh false nothing happens. With true the first-launch flag is stored as false, so
     * later logins read the cached files, and this screen is replaced by MainActivity.
     */
    public void SubAcquireData(boolean fresh) {
        if (fresh) {
            SharedPrefsUtils sharedPrefsUtils = new SharedPrefsUtils(this);
            sharedPrefsUtils.setBooleanPreference("new", false);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Skipped while a refresh is active, so errors raised during a refresh leave the logo and
     * password view as they are.
     */
    private static void HideLogo() {
        if (!refreshActive) {
            Animator.FadeOut(logo, Animator.normalDuration, true, null);
            HidePassword();
        }
    }


    /**
     * The passwordActive check makes repeat calls harmless: the fade runs once and the flag
     * records that the view is hidden.
     */
    private static void HidePassword() {
        if (passwordActive) {
            Animator.FadeOut(passwordView, Animator.normalDuration, true, null);
            passwordActive = false;
        }
    }


    private static void PasswordError() {
        passwordInput.setText("");
        if (Support.english) {
            passwordInput.setHint("INVALID PASSWORD");
        } else {
            passwordInput.setHint("الرمز السري خطئ");
        }
        // Uses the error colour loaded by Intermediate.Initialize; if that failed, the value is 0.
        Support.ChangeInputColor(passwordInput, Intermediate.errorColor);
    }


    /**
     * Can be called from any thread. View updates run through runOnUiThread. The panel fades in
     * one normalDuration later, after the logo fade started by HideLogo, and that delay runs on a
     * Timer thread.
     */
    private static void ShowError(final String title, final String message) {
        HideLogo();
        try {
            Support.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        errorTitle.setText(title);
                        errorMessage.setText(message);
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    Animator.FadeIn(errorView, Animator.normalDuration);
                                } catch (Exception e) {
                                    Support.Log("Permission Error Fade-In Failed: ", e.toString());
                                }
                            }
                        }, Animator.normalDuration);
                        // Set as soon as the fade is scheduled, so a refresh tapped during the
                        // delay already fades the panel out.
                        errorActive = true;
                    } catch (Exception e) {
                        Support.Log("Permission Error Reveal Failed: ", e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Support.Log("Permission Error Failed: ", e.toString());
        }
    }


    public void SetLanguage() {
        try {
            // The new language is saved under "PREF_LANGUAGE" before the labels change, so the
            // choice holds even if relabelling throws.
            Support.english = !Support.english;
            SharedPrefsUtils sharedPrefsUtils = new SharedPrefsUtils(this);
            sharedPrefsUtils.setBooleanPreference("PREF_LANGUAGE", Support.english);
            changeLanguage();
            if (Support.english) {
                passwordTitle.setText("PASSWORD");
                passwordButton.setText("LOGIN");
                // The button shows the other language's name, which is the one a tap switches to.
                languageButton.setText("عربي");
                customersView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                searchBox.setHint("Search");
                searchBox.setGravity(Gravity.LEFT);
                customersListTitle1.setText("NAME");
                customersListTitle2.setText("NUMBER");
                customersListTitle3.setText("CITY");
                customersListTitle4.setText("DAY");
                customersListTitle5.setText("SEQUENCE");
                customersUpdateButton.setText("UPDATE");
                sendAllButton.setText("SEND ALL");
            } else {
                passwordTitle.setText("الرمز السري");
                passwordButton.setText("دخول");
                languageButton.setText("English");
                // Arabic flips the customers panel to right-to-left and right-aligns the search
                // box.
                customersView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                searchBox.setHint("إبحث");
                searchBox.setGravity(Gravity.RIGHT);
                customersListTitle1.setText("الإسم");
                customersListTitle2.setText("رقم");
                customersListTitle3.setText("مدينة");
                customersListTitle4.setText("اليوم");
                customersListTitle5.setText("تسلسل");
                customersUpdateButton.setText("تحديث");
                sendAllButton.setText("أرسل الجميع");

            }
        } catch (Exception e) {
            Support.Log("Language Change Failed: ", e.toString());
            if (Support.english) {
                Support.Alert("Failed to Change Language\nPlease try again");
            } else {
                Support.Alert("فشلت محاولة تعديل اللغة\nيرجى المحاولة مجددا");
            }
        }
    }


    @Override
    protected void onResume() {
        // Re-enables the login button on every resume, including the first one after onCreate.
        passwordActive = true;
        try {
            Intermediate.Launch(activity);
            // When a child screen set returning, both return flags are cleared and the reverse
            // slide animations are queued for this transition.
            if (Intermediate.returning) {
                Intermediate.returning = false;
                Intermediate.returnToMain = false;
                Support.SetPendingAnimations(R.anim.slide_in_reverse, R.anim.slide_out_reverse);
            }
        } catch (Exception e) {
            Support.Log("Main Resume Failed: ", e.toString());
        }

        // super.onResume runs last, after the flags and animations are set.
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        // Back presses are passed to Support.DoubleExit rather than closing the screen directly.
        Support.DoubleExit();
    }


    @Override
    protected void onDestroy() {
        try {
            // Interrupts the stored worker thread only if one was assigned; an exception here is
            // logged so super.onDestroy still runs.
            if (thread != null) {
                thread.interrupt();
            }
        } catch (Exception e) {
            Support.Log("Failed to Kill Thread: ", e.toString());
        }
        super.onDestroy();
    }
}
