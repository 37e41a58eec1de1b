/*
 * Shows a confirmation dialog built from the dialog_logout layout, with a title, a message and two
 * buttons. Each button dismisses the dialog and then notifies the optional LogoutListener.
 * onCreate removes the window title and background, widens the window to 98% of the screen and
 * wires up the buttons. show logs and returns instead of displaying when its context is a
 * finishing or destroyed Activity, and it logs any exception from displaying.
 */
package com.evveza.proplus;

import androidx.annotation.NonNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class LogoutDialog extends Dialog {

    public interface LogoutListener {
        void onLogout();
        void onCancel();
    }

    public final String title;
    public final String message;
    /**
     * May be null; the click handlers check for this, and in that case the buttons only dismiss
     * the dialog.
     */
    public final LogoutListener listener;

    public LogoutDialog(@NonNull Context context, String title, String message, LogoutListener listener) {
        super(context);
        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, because requesting a feature
        // after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_logout);

        // Set dialog width to 98% of screen
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                // On a display 1080 pixels wide this gives (int)(1080 * 0.98) = 1058 pixels, since
                // the cast truncates 1058.4.
                layoutParams.width = (int) (displayMetrics.widthPixels * 0.98);
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);
            }
        }

        setCancelable(true);
        // Back presses and touches outside cancel the dialog without calling either listener
        // method, because only the button handlers notify the listener.
        setCanceledOnTouchOutside(true);

        TextView dialogTitle = findViewById(R.id.dialog_title);
        TextView dialogMessage = findViewById(R.id.dialog_message);
        TextView btnCancel = findViewById(R.id.btn_cancel);
        TextView btnLogout = findViewById(R.id.btn_logout);

        if (dialogTitle != null && title != null) dialogTitle.setText(title);
        if (dialogMessage != null && message != null) dialogMessage.setText(message);

        if (btnCancel != null) {
            btnCancel.setOnClickListener(v -> {
                // The dialog is dismissed before onCancel is called, and the logout button keeps
                // the same order.
                dismiss();
                if (listener != null) listener.onCancel();
            });
        }

        if (btnLogout != null) {
            btnLogout.setOnClickListener(v -> {
                dismiss();
                if (listener != null) listener.onLogout();
            });
        }
    }

    @Override
    public void show() {
        // Double-check context before showing
        try {
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    Log.e("LogoutDialog", "Cannot show dialog - activity is finishing or destroyed");
                    return;
                }
            }
            // Exceptions from super.show, such as a bad window token, are logged and not rethrown,
            // so the caller gets no error when the dialog fails to appear.
            super.show();
        } catch (Exception e) {
            Log.e("LogoutDialog", "Error showing logout dialog", e);
        }
    }
}
