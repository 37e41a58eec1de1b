package com.evveza.proplus;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Full-screen "bid placed" overlay, attached to the content frame like LoadingHelper. Showing it
 * also refreshes the header wallet, since a placed bid has just taken points from it. Its OK
 * button closes the betting screen.
 */
public class SuccessHelper {

    public Activity activity;
    public View overlayView;
    public TextView messageView;
    public boolean visible = false;

    public SuccessHelper(Activity activity) {
        this.activity = activity;
        // Construct after setContentView, which would otherwise drop the overlay.
        overlayView = activity.getLayoutInflater().inflate(R.layout.success_overlay, null);
        messageView = overlayView.findViewById(R.id.success_message);
        Button ok = overlayView.findViewById(R.id.success_ok_button);
        ok.setOnClickListener(v -> onOk());
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(overlayView);
        overlayView.setVisibility(View.GONE);
    }

    /** Shows the overlay with the server's message. */
    public void show(String message) {
        if (activity == null || overlayView == null) return;
        activity.runOnUiThread(() -> display(message));
    }

    public void showSuccess(String message) {
        show(message);
    }

    public boolean isShowing() {
        return visible;
    }

    private void display(String message) {
        if (overlayView == null) return;
        messageView.setText(message);
        overlayView.setVisibility(View.VISIBLE);
        overlayView.bringToFront();
        visible = true;
        WalletBalanceHelper.refreshHeaderWallet(activity);
    }

    private void onOk() {
        if (overlayView != null) overlayView.setVisibility(View.GONE);
        visible = false;
        if (activity != null) activity.finish();
    }

    /** Removes the overlay and drops the activity reference. */
    public void release() {
        if (overlayView != null && overlayView.getParent() != null) {
            ((ViewGroup) overlayView.getParent()).removeView(overlayView);
        }
        overlayView = null;
        activity = null;
        visible = false;
    }

    public void cleanup() {
        release();
    }
}
