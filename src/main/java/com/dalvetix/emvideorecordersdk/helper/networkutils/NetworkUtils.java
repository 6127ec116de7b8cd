/*
 * Asks the system connectivity service for the active network and treats a missing service, or no
 * active network, as offline.
 */
package com.dalvetix.emvideorecordersdk.helper.networkutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports whether the device has a connected network.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting, not yet connected, also gives false.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
