/*
 * Answers whether the device is online. getInstance builds a fresh wrapper around the given
 * context on every call, and isOnline asks ConnectivityManager for the active network.
 */
package com.drarevel.smartisp.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppStatus {
    Context context;

    private AppStatus(Context c) {
        context = c;
    }

    public static AppStatus getInstance(Context c) {
        return new AppStatus(c);
    }

    /**
     * True when the device has a connected network.
     */
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network yields null, which counts as offline.
        return info != null && info.isConnected();
    }
}
