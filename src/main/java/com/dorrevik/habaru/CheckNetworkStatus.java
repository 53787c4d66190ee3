/*
 * Reports whether the device has an active, connected network, using the context given at
 * construction to reach the connectivity service.
 */
package com.dorrevik.habaru;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone has a connected network.
 */
public class CheckNetworkStatus {
    private Context context;

    public CheckNetworkStatus(Context context) {
        this.context = context;
    }

    public boolean isNetworkOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network, which is null here, counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
