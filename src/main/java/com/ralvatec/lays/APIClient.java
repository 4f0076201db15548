package com.ralvatec.lays;

import android.os.Handler;
import android.os.Looper;

import com.ralvatec.lays.Library.Support;

import retrofit2.Retrofit;

/**
 * Retrofit client on Support.serverAPI. The system property "census.server" points it at another
 * server, such as the census stand-in on this machine.
 */
public class APIClient {

    public static Retrofit getClient() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("census.server", Support.serverAPI))
                // Replies reach the listeners on the main thread, as Retrofit does on a device.
                .callbackExecutor(handler::post)
                .build();
    }
}
