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

    private static Retrofit retrofit;

    /**
     * One client serves every request; it is built again only when the server address changes.
     */
    public static synchronized Retrofit getClient() {
        String baseUrl = System.getProperty("census.server", Support.serverAPI);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            final Handler handler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    // Replies reach the listeners on the main thread, as Retrofit does on a device.
                    .callbackExecutor(handler::post)
                    .build();
        }
        return retrofit;
    }
}
