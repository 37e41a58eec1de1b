/*
 * Answers connectivity questions about the device's default network through ConnectivityManager
 * and keeps no state between calls. isConnected needs the network to have internet capability and
 * also to be validated. The Wi-Fi and mobile checks look only at transport type. A Wi-Fi network
 * that has not been validated therefore gives isWifiConnected true and isConnected false. Every
 * method returns false when the context, the manager, the active network or its capabilities are
 * missing.
 */
package com.evveza.proplus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;

public class NetworkConnectivityHelper {

    private static final String TAG = "NetworkHelper";

    /**
     * Check if device has active, validated internet connection
     */
    public static boolean isConnected(Context context) {
        if (context == null) {
            Log.e(TAG, "Context is null");
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            Log.e(TAG, "ConnectivityManager is null");
            return false;
        }

        // This starting value is never what gets returned, because every early exit below returns
        // false directly.
        boolean hasConnection = false;

        // Only the current default network is inspected. Any other network that is up but not
        // default has no effect on the result.
        Network network = connectivityManager.getActiveNetwork();

        if (network == null) {
            Log.d(TAG, "No active network");
            return false;
        }

        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

        if (capabilities == null) {
            Log.d(TAG, "Network capabilities is null");
            return false;
        }

        // Both capabilities must hold. INTERNET alone means the network claims internet access,
        // while VALIDATED means the system has confirmed that access works.
        hasConnection = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

        Log.d(TAG, "Network check (API " + Build.VERSION.SDK_INT + "): " + hasConnection);
        return hasConnection;
    }

    /**
     * Check if mobile data is connected
     */
    public static boolean isMobileDataConnected(Context context) {
        if (context == null) return false;

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) return false;

        Network network = connectivityManager.getActiveNetwork();
        if (network == null) return false;

        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        // Checks the transport only. A cellular network without validated internet still returns
        // true.
        return capabilities != null &&
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /**
     * Check if WiFi is connected
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) return false;

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) return false;

        Network network = connectivityManager.getActiveNetwork();
        if (network == null) return false;

        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        // As with the mobile check, any Wi-Fi transport counts, whether or not internet access has
        // been validated.
        return capabilities != null &&
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
