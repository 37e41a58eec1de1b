/*
 * Keeps at most one VPN dialog at a time, tracked in a static field; show() reuses it for the same
 * activity or replaces it for another. Back presses and outside taps are ignored, so the two
 * buttons are the user's way out.
 */
package com.evveza.proplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Blocking "VPN detected" dialog. Retry closes it only once VpnDetectionHelper no longer sees a
 * VPN, then runs the retry action; "VPN settings" opens the system VPN settings.
 */
public class VpnDialog {

    private static final String TAG = "VpnDialog";

    /**
     * Process-wide slot, cleared by the dismiss listener.
     */
    private static VpnDialog currentInstance;

    private final Activity activity;
    private final Runnable onRetry;
    private AlertDialog alertDialog;

    private VpnDialog(Activity activity, Runnable onRetry) {
        this.activity = activity;
        this.onRetry = onRetry;
    }

    public static void show(Activity activity) {
        show(activity, null);
    }

    public static void show(Activity activity, Runnable onRetry) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.d(TAG, "No usable activity for the VPN dialog");
            return;
        }
        // A showing dialog on the same activity is kept and the new onRetry is dropped; one on
        // another activity is dismissed first.
        if (currentInstance != null && currentInstance.alertDialog != null && currentInstance.alertDialog.isShowing()) {
            if (currentInstance.activity == activity) {
                return;
            }
            currentInstance.alertDialog.dismiss();
        }
        VpnDialog dialog = new VpnDialog(activity, onRetry);
        currentInstance = dialog;
        dialog.build();
    }

    private void build() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_vpn, null);
        TextView message = view.findViewById(R.id.tvVpnMessage);
        View settingsButton = view.findViewById(R.id.btnVpnSettings);
        View retryButton = view.findViewById(R.id.btnVpnRetry);

        alertDialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Clears the static slot only if it still points here, so dismissing a replaced dialog
        // cannot clear its successor.
        alertDialog.setOnDismissListener(d -> {
            if (currentInstance == this) {
                currentInstance = null;
            }
        });

        settingsButton.setOnClickListener(v -> openVpnSettings());
        retryButton.setOnClickListener(v -> {
            if (VpnDetectionHelper.isVpnActive(activity)) {
                // Retry with a VPN still on only changes the message text; the dialog stays open.
                message.setText(R.string.core_vpn_still_active);
                return;
            }
            alertDialog.dismiss();
            if (onRetry != null) {
                onRetry.run();
            }
        });

        // Failing to show is only logged; currentInstance still refers to this dialog.
        try {
            alertDialog.show();
            Log.d(TAG, "VPN dialog shown");
        } catch (Exception e) {
            Log.e(TAG, "Error showing VPN dialog: " + e.getMessage());
        }
    }

    private void openVpnSettings() {
        try {
            // Falls back to the general settings screen if the VPN settings screen cannot be
            // opened.
            activity.startActivity(new Intent(Settings.ACTION_VPN_SETTINGS));
        } catch (Exception e) {
            try {
                activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            } catch (Exception e2) {
                Log.e(TAG, "Error opening settings: " + e2.getMessage());
            }
        }
    }
}
