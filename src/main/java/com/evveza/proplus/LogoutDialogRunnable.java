/*
 * Shows the logout confirmation dialog, with its result wired to LogoutDialogListener, unless the
 * activity is already finishing or destroyed.
 */
package com.evveza.proplus;

import android.util.Log;

class LogoutDialogRunnable implements Runnable {
    /**
     * Not private because LogoutDialogListener reaches the activity through this runnable.
     */
    final HomeActivity activity;

    LogoutDialogRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Showing a dialog on an activity that is finishing or destroyed can throw a window
            // token error, so the method returns early instead.
            if (activity.isFinishing() || activity.isDestroyed()) {
                Log.e("HomeActivity", "Cannot show logout dialog - activity is finishing or destroyed");
                return;
            }

            String title = activity.getString(R.string.logout);
            String message = activity.getString(R.string.logout_confirmation);

            LogoutDialog dialog = new LogoutDialog(activity, title, message, new LogoutDialogListener(this));
            dialog.show();
        } catch (Exception e) {
            Log.e("HomeActivity", "Error showing logout dialog", e);
        }
    }
}
