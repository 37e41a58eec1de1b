/*
 * Checks the active network first, then every known network, for the VPN transport; a failure to
 * read network state counts as no VPN.
 */
package com.evveza.proplus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

/** Reports whether traffic runs through a VPN (a network with TRANSPORT_VPN). */
public final class VpnDetectionHelper {

    private static final String TAG = "VpnDetection";

    private VpnDetectionHelper() {
    }

    /**
     * A null context or a missing ConnectivityManager gives false rather than an error.
     */
    public static boolean isVpnActive(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        try {
            if (isVpn(cm, cm.getActiveNetwork())) {
                return true;
            }
            // A VPN that is not the active network still counts if any other network carries it.
            Network[] networks = cm.getAllNetworks();
            if (networks != null) {
                for (Network network : networks) {
                    if (isVpn(cm, network)) {
                        return true;
                    }
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Cannot read network state: " + e.getMessage());
        }
        return false;
    }

    private static boolean isVpn(ConnectivityManager cm, Network network) {
        if (network == null) {
            return false;
        }
        // Networks without capabilities, such as ones already disconnected, are treated as
        // non-VPN.
        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }
}
