package com.evveza.proplus;

import app.common.ChannelSupport;
import app.common.FirestoreManager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Firebase Cloud Messaging Service
 * Handles notifications for game results, chat, and winnings
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Each message produces at most one notification. Title and body come from the notification
     * block first and from the data map second. The routing below is first match wins, so
     * reordering the checks changes where a message goes.
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("FCMService", "=== FCM Notification Received ===");
        Log.d("FCMService", "From: " + remoteMessage.getFrom());
        Log.d("FCMService", "Message ID: " + remoteMessage.getMessageId());
        Log.d("FCMService", "Data: " + remoteMessage.getData());
        
        // Check if notifications are enabled
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.areNotificationsEnabled()) {
                Log.e("FCMService", "⚠⚠⚠ NOTIFICATIONS ARE DISABLED - Please enable in device settings!");
            } else {
                Log.d("FCMService", "✓ Notifications are enabled");
            }
        }

        String title = null;
        String body = null;

        // Get notification data - check both notification object and data payload
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }

        // Also check data payload for title and message
        Map<String, String> data = remoteMessage.getData();
        // An empty notification title or body also falls through to the data payload, not only a
        // missing one.
        if (title == null || title.isEmpty()) {
            title = data.get("title");
        }
        if (body == null || body.isEmpty()) {
            // Prefer 'message' in data, otherwise 'body'
            body = data.get("message");
            // Only a missing 'message' falls back to 'body'; an empty 'message' is kept as the
            // body.
            if (body == null) {
                body = data.get("body"); // Fallback to 'body' if 'message' not found
            }
        }

        // Use defaults if still null
        if (title == null) {
            // From here title and body are never null, which the later toLowerCase() and
            // hashCode() calls rely on.
            title = "Notification";
        }
        if (body == null) {
            body = "";
        }

        Log.d("FCMService", "Title: " + title);
        Log.d("FCMService", "Body: " + body);

        // Determine notification type based on priority
        // Priority 1: Chat message (check for chat_id in data)
        if (data.containsKey("chat_id")) {
            // The chat_id key alone decides, whatever its value. A chat message whose title says
            // winning still goes here.
            showChatNotification(title, body, data);
        }
        // Priority 2: Winning notification
        else if (title.toLowerCase().contains("winning")) {
            // Case-insensitive, so "WINNING" or "Winnings" also match. A winning title never
            // reaches the result checks below.
            showWinningNotification(title, body, data);
        }
        // Priority 3: Main Market game result
        else if (isMainMarketResult(title, body)) {
            // Main market is tested before starline. A title naming one of the listed markets wins
            // even with a two-part body like "7-4".
            showGameResultNotification(title, body, data, "main");
        }
        // Priority 4: Starline game result
        else if (isStarlineResult(title, body)) {
            // Starline is tested before delhi. A time title like "10:00 AM" with body "05" goes to
            // starline.
            showGameResultNotification(title, body, data, "starline");
        }
        // Priority 5: Delhi game result
        else if (isDelhiResult(title, body)) {
            showGameResultNotification(title, body, data, "delhi");
        }
        // Default: Show generic notification
        else {
            showDefaultNotification(title, body, data);
        }
    }

    /**
     * Show chat message notification
     * Expected data: chat_id, name
     */
    private void showChatNotification(String title, String body, Map<String, String> data) {
        String chatId = data.get("chat_id");
        String userName = data.get("name");

        Log.d("FCMService", "Chat notification - Chat ID: " + chatId + ", Sender: " + userName);

        // Create intent to open HomeActivity and navigate to Chat section
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("open_chat", true);
        if (chatId != null) {
            intent.putExtra("chat_id", chatId);
        }
        // CLEAR_TASK together with NEW_TASK drops the existing back stack, so HomeActivity becomes
        // the only activity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Use unique request code based on chat_id to avoid PendingIntent reuse issues
        int requestCode = chatId != null ? chatId.hashCode() : (int) System.currentTimeMillis();
        // PendingIntents with the same request code and an equal intent are shared, and
        // FLAG_UPDATE_CURRENT then overwrites the older extras. Without chat_id the millisecond
        // clock is cast to int; it wraps and may be negative, which a request code allows.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = "chat_channel";
        String channelName = "Chat Notifications";
        // The id is fixed per chat, so a new message from the same chat replaces that chat's
        // previous notification instead of stacking.
        int notificationId = chatId != null ? chatId.hashCode() : (int) System.currentTimeMillis();

        showNotification(title, body, channelId, channelName,
                android.R.drawable.ic_dialog_info, pendingIntent, notificationId);
    }

    /**
     * Show game result notification
     */
    private void showGameResultNotification(String title, String body, Map<String, String> data, String gameType) {
        Log.d("FCMService", "Game result notification - Type: " + gameType + ", Title: " + title + ", Body: " + body);

        // Create intent to open ResultHistoryActivity
        Intent intent = new Intent(this, ResultHistoryActivity.class);
        intent.putExtra("game_type", gameType);
        intent.putExtra("market_name", title);
        intent.putExtra("result", body);
        // Only NEW_TASK here, unlike the chat and default paths, so the existing back stack is
        // kept.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Use unique request code based on game type and title
        int requestCode = (gameType + title).hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = "result_channel";
        String channelName = "Game Results";
        // The id is keyed on game type plus title, so a newer result for the same market replaces
        // the older one. For example, "main" with "Evening" hashes the string "mainEvening".
        int notificationId = (gameType + title).hashCode();

        // Format notification for game results
        String notificationTitle = title + " Result";
        // The extras carry the raw title and body, while the display adds text. Title "Evening"
        // with body "2-5-5" shows "Evening Result" and "Result: 2-5-5".
        String notificationBody = "Result: " + body;

        showNotification(notificationTitle, notificationBody, channelId, channelName,
                android.R.drawable.ic_dialog_info, pendingIntent, notificationId);
    }

    /**
     * Show winning notification
     */
    private void showWinningNotification(String title, String body, Map<String, String> data) {
        Log.d("FCMService", "Winning notification received");

        // Create intent to open PassbookActivity to view winning details
        Intent intent = new Intent(this, PassbookActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Use unique request code based on title
        int requestCode = title.hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = "winning_channel";
        String channelName = "Winning Notifications";
        // The same title gives the same id, so a repeated winning title replaces the earlier
        // notification.
        int notificationId = title.hashCode();

        int priority = androidx.core.app.NotificationCompat.PRIORITY_HIGH;
        boolean enableSound = true;
        // Alternating off/on durations in milliseconds: wait 0, vibrate 500, pause 200, vibrate
        // 500. On API 26+ this only applies if winning_channel does not exist yet.
        long[] vibrationPattern = new long[]{0, 500, 200, 500};

        showNotificationWithOptions(title, body, channelId, channelName,
                android.R.drawable.star_big_on, pendingIntent, notificationId,
                priority, enableSound, vibrationPattern);
    }

    /**
     * Check if notification is Delhi game result
     * Delhi is 2-digit numbers (00-99)
     */
    private boolean isDelhiResult(String title, String body) {
        // True for a body of exactly two digits, e.g. "05", or for any title containing "delhi" in
        // any case. It is only reached after the main market and starline checks have failed.
        if (body == null) return false;
        // Delhi results are 2-digit numbers like "05", "53", "10"
        return body.matches("^\\d{2}$") || (title != null && title.toLowerCase().contains("delhi"));
    }

    /**
     * Check if notification is Main Market game result
     * Main Market results are triples like "2-5-5", "3-7-8", "1-1-9"
     */
    private boolean isMainMarketResult(String title, String body) {
        // The body needs exactly two hyphens between digit groups of any length, e.g. "123-6-789".
        // Market names are matched case-sensitively, unlike the delhi and winning checks.
        if (body == null) return false;
        // Main Market results are triples separated by hyphens like "2-5-5"
        return body.matches("^\\d+-\\d+-\\d+$") ||
               (title != null && (title.contains("Kalyan") || title.contains("Mumbai") ||
                                 title.contains("Time Bazar") || title.contains("Rajdhani")));
    }

    /**
     * Check if notification is Starline game result
     * Starline titles are times like "10:00 AM", results are digit-dash-digit like "7-4", "0-9"
     */
    private boolean isStarlineResult(String title, String body) {
        // The time pattern takes one or two hour digits and an optional space, e.g. "9:00PM" or
        // "10:00 am". The body pattern needs exactly one hyphen, so "2-5-5" fails it. A null title
        // is matched as "" and never counts as a time.
        if (body == null) return false;
        // Starline results are digit-dash-digit like "7-4"
        Pattern timePattern = Pattern.compile("^\\d{1,2}:\\d{2}\\s?(AM|PM)$", Pattern.CASE_INSENSITIVE);
        Pattern starlinePattern = Pattern.compile("^\\d+-\\d+$");
        return timePattern.matcher(title != null ? title : "").matches() ||
               starlinePattern.matcher(body).matches();
    }

    /**
     * Show generic notification for other cases
     */
    private void showDefaultNotification(String title, String body, Map<String, String> data) {
        // Create intent to open HomeActivity
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Use unique request code based on title
        int requestCode = title.hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = "default_channel";
        String channelName = "General Notifications";
        int notificationId = title.hashCode();

        showNotification(title, body, channelId, channelName,
                android.R.drawable.ic_dialog_info, pendingIntent, notificationId);
    }

    /**
     * Display notification to user with default settings
     */
    private void showNotification(String title, String body, String channelId,
                                  String channelName, int iconResId, PendingIntent pendingIntent,
                                  int notificationId) {
        showNotificationWithOptions(title, body, channelId, channelName, iconResId,
                pendingIntent, notificationId, NotificationCompat.PRIORITY_HIGH,
                true, null);
    }

    /**
     * Display notification to user with custom options
     * @param priority NotificationCompat priority
     * @param enableSound Whether to play notification sound
     * @param vibrationPattern Vibration pattern (null for default)
     */
    private void showNotificationWithOptions(String title, String body, String channelId,
                                  String channelName, int iconResId, PendingIntent pendingIntent,
                                  int notificationId, int priority, boolean enableSound,
                                  long[] vibrationPattern) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Check if notifications are enabled (Android 13+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Returns without posting. Nothing is queued for later.
            if (!notificationManager.areNotificationsEnabled()) {
                android.util.Log.e("FCMService", "⚠⚠⚠ Cannot show notification - notifications are disabled in system settings!");
                return;
            }
        }

        // Create notification channel for Android O+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel settings are applied only when the channel is first created. For an existing
            // channelId, a different vibration pattern or enableSound has no effect on API 26+.
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                channel = ChannelSupport.newChannel(channelId, channelName);
                channel.setDescription("Notification channel for " + channelName);

                ChannelSupport.applyChannelDefaults(channel);

                if (vibrationPattern != null) {
                    channel.setVibrationPattern(vibrationPattern);
                }

                ChannelSupport.applyChannelAlerts(channel);

                // Disable sound when requested
                if (!enableSound) {
                    ChannelSupport.muteChannel(channel);
                }

                notificationManager.createNotificationChannel(channel);
                android.util.Log.d("FCMService", "Created notification channel: " + channelId);
            } else {
                android.util.Log.d("FCMService", "Notification channel already exists: " + channelId);
            }
        }

        // Build notification; the small icon is always the app icon
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification_app_icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setPriority(priority)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Add big text style if body is not blank
        if (body != null && !body.trim().isEmpty()) {
            // Only non-blank bodies get expandable text. The empty default body keeps the plain
            // layout.
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(body));
        }

        // Set vibration and sound based on options
        if (vibrationPattern != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below API 26 there are no channels, so vibration and sound are set on each
            // notification instead.
            notificationBuilder.setVibrate(vibrationPattern);
        }

        if (!enableSound && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationBuilder.setSound(null);
        }

        // Show the timestamp
        notificationBuilder.setShowWhen(true);

        // Add timestamp
        long timestamp = System.currentTimeMillis();
        // This is the time the message was received on the device, not when it was sent.
        notificationBuilder.setWhen(timestamp);

        // Show notification
        notificationManager.notify(notificationId, notificationBuilder.build());
        android.util.Log.d("FCMService", "Notification shown - ID: " + notificationId);
    }

    /**
     * Handle token refresh - called when FCM token is regenerated
     * Saves the new token and registers it with the server
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        Log.d("FCMService", "FCM Token refreshed: " + token);

        // Save token using FirestoreManager
        FirestoreManager firestoreManager = FirestoreManager.getInstance(this);
        // The token is always handed to FirestoreManager, even when the server registration below
        // is skipped because no one is logged in.
        firestoreManager.saveFCMToken(token);

        // Register token with server via API
        registerFcmToken(token);
    }

    /**
     * Register FCM token with the server
     * This enables user-specific notifications from backend
     */
    private void registerFcmToken(String token) {
        // Registration needs both the logged-in flag and a non-empty session token. If either is
        // missing it is skipped, with no retry.
        AuthManager authManager = AuthManager.getInstance(this);

        // Only register if user is logged in
        if (!authManager.isLoggedIn()) {
            Log.d("FCMService", "User not logged in, skipping FCM token registration");
            return;
        }

        String sessionToken = authManager.getSessionToken();
        if (sessionToken == null || sessionToken.isEmpty()) {
            Log.d("FCMService", "User not logged in, skipping FCM token registration");
            return;
        }

        Log.d("FCMService", "Registering FCM token with server for user-specific notifications...");

        ApiService.getInstance(this).registerFCMToken(
                sessionToken,
                token,
                new ApiService.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Success is logged before the "success" field is read. A response without
                        // that field still ends here without error.
                        Log.d("FCMService", "✓ FCM token registered successfully with server");
                        try {
                            if (response.optBoolean("success", false)) {
                                Log.d("FCMService", "Server confirmed FCM token registration");
                            }
                        } catch (Exception e) {
                            Log.e("FCMService", "Error parsing FCM registration response", e);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Errors mentioning "404" or "not found" count as the endpoint being
                        // absent and are logged at debug level. A null error takes the same
                        // branch.
                        if (error != null && !error.contains("404") && !error.contains("not found")) {
                            Log.w("FCMService", "FCM token registration issue: " + error);
                        } else {
                            Log.d("FCMService", "FCM token endpoint not available - notifications will work via topics");
                        }
                    }
                }
        );
    }
}
