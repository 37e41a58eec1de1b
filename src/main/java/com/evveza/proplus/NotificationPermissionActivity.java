package com.evveza.proplus;

import app.common.ActivityClickListener;
import app.common.ActivityRunnable;
import androidx.core.content.ContextCompat;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

public class NotificationPermissionActivity extends AppCompatActivity {

    private static final String TAG = "NotificationPermission";
    /**
     * Must equal the code checked in onRequestPermissionsResult; results carrying any other code
     * are ignored by this screen.
     */
    private static final int REQUEST_NOTIFICATION_PERMISSION = 1001;
    private CardView btnEnable;
    private TextView btnEnableText;
    private boolean isProceeding = false; // Prevent duplicate calls

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_permission);

        btnEnable = findViewById(R.id.btn_enable);
        btnEnableText = findViewById(R.id.btn_enable_text);

        // Check if permission is already granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // If permission is already granted, this screen is skipped before any animation or
            // click listener is set up.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Notification permission already granted, proceeding...");
                proceedToMainActivity();
                return;
            }
        } else {
            // Android version < 13, permission not needed
            Log.d(TAG, "Android version < 13, permission not needed, proceeding...");
            proceedToMainActivity();
            return;
        }

        // Setup animations
        setupAnimations();

        // Set click listener
        btnEnable.setOnClickListener(new ActivityClickListener(this, 8));
    }

    /**
     * Setup animations for the card
     */
    private void setupAnimations() {
        // Scale animation for button
        Animation scaleAnimation = new ScaleAnimation(
                1.0f, 1.05f,    // from X, to X
                1.0f, 1.05f,    // from Y, to Y
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // With REVERSE and INFINITE repeat, one grow-and-shrink pulse takes 2 × 1500 = 3000 ms,
        // and the pulse repeats without end.
        scaleAnimation.setDuration(1500);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        btnEnable.startAnimation(scaleAnimation);

        // Fade in animation for card content
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeIn.setDuration(500);
        if (btnEnableText != null) {
            btnEnableText.startAnimation(fadeIn);
        }
    }

    // Entry points used by the click listener and delayed runnable
    public static void handleEnableClick(NotificationPermissionActivity activity, View view) {
        activity.onEnableClicked(view);
    }

    public static void proceed(NotificationPermissionActivity activity) {
        activity.proceedToMainActivity();
    }

    /**
     * Called when user clicks "Enable Notifications" button
     */
    private void onEnableClicked(View view) {
        requestNotificationPermission();
    }

    /**
     * Request notification permission
     */
    private void requestNotificationPermission() {
        // Below Android 13 (API 33) there is no runtime notification permission, so a tap goes
        // straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Log.d(TAG, "Requesting notification permission...");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_NOTIFICATION_PERMISSION);
        } else {
            // Android version < 13, directly proceed
            proceedToMainActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_NOTIFICATION_PERMISSION) {
            // grantResults can be empty when the request is interrupted, so its length is checked
            // before index 0 is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "✓ Notification permission granted!");

                // Update button text to show success
                if (btnEnableText != null) {
                    btnEnableText.setText(getString(R.string.permission_granted));
                }

                // Add delay so user can see success message
                btnEnable.postDelayed(new ActivityRunnable(this, 26), 1000);

            } else {
                // A denial leaves this screen open. The user can tap again, or grant the
                // permission in system settings, which onResume picks up.
                Log.w(TAG, "✗ Notification permission denied - Permission is required!");

                // MANDATORY: Keep button visible and show message that permission is required
                if (btnEnableText != null) {
                    btnEnableText.setText(getString(R.string.permission_required_tap_again));
                }

                // Show toast message
                Toast.makeText(this,
                        getString(R.string.notification_permission_required_toast),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Proceed to appropriate activity (LoginActivity or HomeActivity)
     */
    private void proceedToMainActivity() {
        // Prevent duplicate calls
        if (isProceeding) {
            Log.d(TAG, "Already proceeding, skipping duplicate call");
            return;
        }
        // The flag is set before navigating and never cleared. onResume runs again when the
        // permission dialog closes and already sees the grant, so any later call must do nothing
        // rather than start a second activity.
        isProceeding = true;

        Log.d(TAG, "Proceeding to main activity...");

        AuthManager authManager = AuthManager.getInstance(this);
        Intent intent;

        // Home is chosen only when the user is logged in and the session is valid; if either check
        // fails, the login screen opens.
        if (authManager.isLoggedIn() && authManager.isSessionValid()) {
            // Valid user session → Go to HomeActivity
            intent = new Intent(this, HomeActivity.class);
        } else {
            // Invalid/no user session → Go to LoginActivity
            intent = new Intent(this, LoginActivity.class);
        }

        startActivity(intent);
        // finish() removes this screen from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    /**
     * Prevent back button from bypassing permission screen
     */
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes this screen. The only way out is
        // proceedToMainActivity.
        Toast.makeText(this,
                getString(R.string.notification_permission_required_short),
                Toast.LENGTH_SHORT).show();
// Don't call super to prevent going back
    }

    @Override
    public void onResume() {
        super.onResume();

        // If permission was granted from settings, proceed
        if (!isProceeding && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // This catches a grant made in system settings while the app was in the background.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Permission granted from settings, proceeding...");
                proceedToMainActivity();
            }
        }
    }
}
