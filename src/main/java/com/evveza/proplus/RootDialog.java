/*
 * Shows a non-cancellable dialog with one exit button. show refuses an activity that is finishing
 * or destroyed, and it refuses a second dialog while the same activity's dialog is still showing.
 * A static field records the latest dialog and is cleared when that dialog is dismissed. The
 * button goes through onDialogButtonClicked to onButton, which dismisses the dialog and closes the
 * activity's task stack with finishAffinity.
 */
package com.evveza.proplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Blocking "security threat" dialog shown when RootDetectionHelper finds a rooted device. It can
 * not be cancelled; its only button closes the app.
 */
public class RootDialog {

    private static final String TAG = "RootDialog";
    private static final String ACTION_EXIT = "exit";

    /**
     * Latest dialog built; the duplicate check in show reads it, and the dismiss listener clears
     * it.
     */
    private static RootDialog currentInstance;

    private final Activity activity;
    private AlertDialog alertDialog;

    private RootDialog(Activity activity) {
        this.activity = activity;
    }

    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.d(TAG, "No usable activity for the root dialog");
            return;
        }
        // A different activity, or a dialog no longer showing, falls through and builds a new
        // dialog.
        if (currentInstance != null && currentInstance.activity == activity
                && currentInstance.alertDialog != null && currentInstance.alertDialog.isShowing()) {
            return;
        }
        RootDialog dialog = new RootDialog(activity);
        // Set before build, so the dismiss listener's identity check compares against this
        // instance.
        currentInstance = dialog;
        dialog.build();
    }

    /** Button handler (also reachable through DialogClickHandler case 10). */
    public static void onDialogButtonClicked(RootDialog rootDialog, String action, DialogInterface dialog, int which) {
        rootDialog.onButton(action, dialog);
    }

    private void build() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_root, null);
        // setCancelable(false) stops the back key from closing the dialog, and
        // setCanceledOnTouchOutside below stops outside taps, so the button is the only way out.
        alertDialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.core_exit_app, (d, w) -> onDialogButtonClicked(this, ACTION_EXIT, d, w))
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnDismissListener(d -> {
            // Identity check, so dismissing an older dialog does not clear the record of a newer
            // one.
            if (currentInstance == this) {
                currentInstance = null;
            }
        });
        // A failure to show is logged and not rethrown.
        try {
            alertDialog.show();
            Log.d(TAG, "Root dialog shown");
        } catch (Exception e) {
            Log.e(TAG, "Error showing root dialog: " + e.getMessage());
        }
    }

    private void onButton(String action, DialogInterface dialog) {
        Log.d(TAG, "Root dialog action: " + action);
        if (dialog != null) {
            dialog.dismiss();
        }
        // Only the exit action closes the app; any other action just dismisses the dialog.
        if (ACTION_EXIT.equals(action)) {
            activity.finishAffinity();
        }
    }
}
