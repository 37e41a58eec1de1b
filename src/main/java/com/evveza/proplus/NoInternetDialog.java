package com.evveza.proplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * No Internet Dialog
 */
public class NoInternetDialog {

    public interface RetryListener {
        void onRetry();
    }

    private static final String TAG = "NoInternetDialog";

    /**
     * currentInstance tracks at most one dialog; showing a different instance dismisses the
     * previous one. Every dismiss path clears currentInstance when it points at this object.
     */
    public final Context context;
    public Activity activity;
    public android.app.AlertDialog alertDialog;
    public RetryListener retryListener;

    // Static instance to track current dialog
    public static NoInternetDialog currentInstance = null;

    /**
     * activity stays null for a non-Activity context. show() then builds the dialog but never
     * displays it.
     */
    public NoInternetDialog(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Show the dialog with retry listener
     */
    public static void show(Context context, RetryListener retryListener) {
        NoInternetDialog dialog = new NoInternetDialog(context);
        dialog.setOnRetryListener(retryListener);
        dialog.show();
    }

    /**
     * Show the dialog without retry listener
     */
    public static void show(Context context) {
        new NoInternetDialog(context).show();
    }

    /**
     * Get the current instance
     */
    public static NoInternetDialog getStaticInstance() {
        return currentInstance;
    }

    private boolean isActivityDestroyed(Activity activity) {
        if (activity == null) {
            return true;
        }
        return activity.isDestroyed();
    }

    public void setOnRetryListener(RetryListener listener) {
        this.retryListener = listener;
    }

    private void clearCurrentInstanceOnDestroy(Activity owner) {
        Application app = owner.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) {
                if (a != owner) return;
                app.unregisterActivityLifecycleCallbacks(this);
                if (currentInstance == NoInternetDialog.this) {
                    currentInstance = null;
                }
            }
        });
    }

    private void clearCurrentInstanceOnDismiss(android.content.DialogInterface dialog) {
        if (currentInstance == this) {
            currentInstance = null;
        }
    }

    public void show() {
        // Clear any existing instance
        if (currentInstance != null && currentInstance != this) {
            // Only a different instance is dismissed. A second show() on the same object is
            // stopped by the isShowing guard instead.
            if (currentInstance.isShowing()) {
                currentInstance.dismiss();
            }
        }

        // Prevent multiple dialogs for same instance
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        // Set before the activity check; a show() that returns early for a finishing activity
        // clears it again.
        currentInstance = this;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_no_internet, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        TextView btnEnableInternet = view.findViewById(R.id.btnEnableInternet);
        TextView btnRetry = view.findViewById(R.id.btnRetry);

        tvTitle.setText("No Internet Connection");
        tvMessage.setText("Please check your internet connection and try again.");

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setView(view);
        // Back and outside touches cannot close it. Only Retry with a working connection or a
        // dismiss() from code does. Enable Internet leaves it open.
        builder.setCancelable(false);

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);

        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Simple dismiss listener to clear instance
        alertDialog.setOnDismissListener(dialog -> {
            // Clears currentInstance however the dialog is closed, but leaves alertDialog set.
            clearCurrentInstanceOnDismiss(dialog);
        });

        btnEnableInternet.setOnClickListener(v -> {
            Log.d(TAG, "Enable Internet button clicked");
            openInternetSettings();
        });

        btnRetry.setOnClickListener(v -> {
            Log.d(TAG, "Retry button clicked");

            // Uses the validated check, so a connection without verified internet keeps the dialog
            // open. The dialog is dismissed before onRetry runs.
            if (NetworkConnectivityHelper.isConnected(context)) {
                // Internet available - close dialog and notify
                dismiss();

                if (retryListener != null) {
                    retryListener.onRetry();
                }
            } else {
                // Still no internet
                tvMessage.setText("Still no internet connection. Please enable WiFi or Mobile Data.");
            }
        });

        // Nothing is shown for a non-Activity context or a finishing or destroyed activity.
        // Exceptions from show() are logged, not thrown.
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Check if activity is still valid before showing dialog
                if (activity.isFinishing() || isActivityDestroyed(activity)) {
                    Log.d(TAG, "Cannot show dialog - activity is finishing or destroyed");
                    if (currentInstance == this) {
                        currentInstance = null;
                    }
                    return;
                }
                clearCurrentInstanceOnDestroy(activity);
                alertDialog.show();
                Log.d(TAG, "No Internet dialog shown");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error showing dialog: " + e.getMessage());
        }
    }

    /**
     * Dismiss the dialog, clearing the reference when the activity or window is no longer valid
     */
    public void dismiss() {
        // Every path clears currentInstance when it is this object. alertDialog is nulled on every
        // path except a normal successful dismiss.
        if (alertDialog == null) return;

        // CRITICAL: Check if activity is still valid before calling dismiss
        // If activity is finishing/destroyed, we CANNOT call dismiss() on the dialog
        if (activity != null && (activity.isFinishing() || isActivityDestroyed(activity))) {
            // Activity is destroyed/finishing - dialog is already invalid, just clear reference
            if (currentInstance == this) {
                currentInstance = null;
            }
            alertDialog = null;
            Log.d(TAG, "Activity destroyed, clearing dialog reference without dismissing");
            return;
        }

        // Check if dialog is actually showing before trying to dismiss
        if (!alertDialog.isShowing()) {
            // Dialog is already dismissed, just clear reference
            if (currentInstance == this) {
                currentInstance = null;
            }
            alertDialog = null;
            return;
        }

        try {
            // Dialog is showing and activity is valid, safe to dismiss
            alertDialog.dismiss();
            if (currentInstance == this) {
                currentInstance = null;
            }
            Log.d(TAG, "No Internet dialog dismissed");
        } catch (IllegalArgumentException ex) {
            // View not attached to window - dialog might have been dismissed already
            Log.d(TAG, "Dialog already dismissed or window detached: " + ex.getMessage());
            if (currentInstance == this) {
                currentInstance = null;
            }
            alertDialog = null;
        } catch (IllegalStateException ex) {
            // Activity is destroyed/finishing or dialog already dismissed - just clear reference
            Log.d(TAG, "Dialog already dismissed or window detached: " + ex.getMessage());
            if (currentInstance == this) {
                currentInstance = null;
            }
            alertDialog = null;
        } catch (Exception ex) {
            // Catch any other exceptions (e.g., WindowLeaked)
            String errorMsg = ex.getMessage();
            // Matched by message text. A differently worded window error is logged at error level
            // but still clears both references.
            if (errorMsg != null && (errorMsg.contains("not attached to window manager") || 
                                     errorMsg.contains("WindowLeaked"))) {
                // Window-related error - dialog is already invalid
                Log.d(TAG, "Dialog window not attached, clearing reference: " + errorMsg);
            } else {
                Log.e(TAG, "Error dismissing dialog: " + errorMsg);
            }
            if (currentInstance == this) {
                currentInstance = null;
            }
            alertDialog = null;
        }
    }

    public boolean isShowing() {
        if (alertDialog == null) {
            return false;
        }
        
        // Check if activity is valid before checking dialog state
        if (activity != null && (activity.isFinishing() || isActivityDestroyed(activity))) {
            // A finishing or destroyed activity reports false even if the dialog object still says
            // it is showing.
            return false;
        }
        
        // Safe to check dialog state
        return alertDialog.isShowing();
    }

    private void openInternetSettings() {
        Context ctx = this.context;
        try {
            // NEW_TASK allows starting from a non-Activity context. If wireless settings cannot be
            // opened, general settings are tried next.
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            Log.d(TAG, "Opened wireless settings");
        } catch (Exception e1) {
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
                Log.d(TAG, "Opened general settings (fallback)");
            } catch (Exception e2) {
                Log.e(TAG, "Error opening settings: " + e2.getMessage());
            }
        }
    }

    /**
     * Get the Activity context that was used to create/show this dialog
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Check if the Activity context is still valid (not finishing/destroyed)
     */
    public boolean isActivityValid() {
        // The constructor sets activity whenever context is an Activity, so this branch normally
        // returns false.
        if (activity == null) {
            // Check if context is an Activity
            return context instanceof Activity;
        }
        return !activity.isFinishing() && !isActivityDestroyed(activity);
    }
}
