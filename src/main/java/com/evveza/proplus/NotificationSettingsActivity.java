/*
 * Shows and edits per-topic notification choices: a master switch, a status card showing whether
 * the system lets the app post notifications, and a RecyclerView of toggles, each backed by a
 * boolean in one SharedPreferences file. onCreate and onResume both rebuild the status card and
 * the item list from those preferences, so the screen redraws from stored state each time it comes
 * back. Turning a toggle or the master switch writes the preference first and then starts a
 * subscribe or unsubscribe call keyed by the same string. A failed broadcast call writes the
 * previous value back and refreshes the list. notificationList is the one list that both the
 * activity and its adapter read and change, and each change ends with notifyDataSetChanged.
 */
package com.evveza.proplus;

import app.common.MasterSwitchListener;
import app.common.NavigationClickListener;
import androidx.core.app.NotificationManagerCompat;
import app.common.SessionRefresher;
import app.common.ViewUtils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners built outside this class reach its private handlers through the public static methods
 * at the end, each of which takes the activity as its first argument.
 */
public class NotificationSettingsActivity extends AppCompatActivity {

    private static final String TAG = "NotificationSettings";
    private static final String PREFS_NAME = "notification_prefs";
    /**
     * Every read of this key uses a default of true, so the master setting counts as on until the
     * switch has been turned off once.
     */
    private static final String KEY_MASTER_NOTIFICATION = "master_notification_enabled";

    private ImageView backButton;
    private RecyclerView notificationRecycler;

    // Notification status views
    private CardView statusCard;
    private Switch masterSwitch;
    private ImageView statusIcon;
    private TextView statusText;

    /**
     * The same list instance is handed to the adapter in setupNotificationData, so a change to an
     * item's enabled field shows after notifyDataSetChanged without building a new adapter.
     */
    private List<NotificationItem> notificationList;
    private NotificationAdapter notificationAdapter;

    private SessionRefresher topicManager;
    /**
     * Holds the master key and one boolean per item key in the same file; loadNotificationSettings
     * reads an absent item key as true.
     */
    private SharedPreferences prefs;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);

        // Order matters here: views and prefs must exist before the list is created, and the list
        // and adapter must exist before checkNotificationPermission loops over them. onResume
        // repeats the last two calls, so on a first launch both of them run twice.
        initializeViews();
        setupNotificationData();
        setClickListeners();
        setupBottomNavigation();
        checkNotificationPermission();
        loadNotificationSettings();
    }

    private void initializeViews() {
        backButton = findViewById(R.id.back_button);
        notificationRecycler = findViewById(R.id.notification_recycler);

        // Notification status views
        statusCard = findViewById(R.id.status_card);
        masterSwitch = findViewById(R.id.master_switch);
        statusIcon = findViewById(R.id.status_icon);
        statusText = findViewById(R.id.status_text);

        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // topicManager is used only for the per-user topic; broadcast topics go through the static
        // SessionRefresher methods instead.
        topicManager = new SessionRefresher(this);
    }

    private void setClickListeners() {
        backButton.setOnClickListener(new NavigationClickListener(this, 0));

        // Master switch listener in Activity
        masterSwitch.setOnCheckedChangeListener(new MasterSwitchListener(this, 0));
    }

    private void setupNotificationData() {
        notificationList = new ArrayList<>();
        notificationRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps a reference to notificationList, not a copy, so the later clear and
        // add calls in loadNotificationSettings feed it directly.
        notificationAdapter = new NotificationAdapter(notificationList);
        notificationRecycler.setAdapter(notificationAdapter);
    }

    /**
     * The master value must be saved before updateAllNotificationToggles runs.
     * enableAllNotifications and disableAllNotifications only act on items whose state differs, so
     * if the toggles were rewritten first they would find nothing to change and make no topic
     * call. Example: master turned on with two of six items off gives two subscribe calls, and
     * then every item key is written true.
     */
    private void handleMasterSwitch(CompoundButton buttonView, boolean isChecked) {
        // Update master switch state in SharedPreferences
        saveMasterNotificationSetting(isChecked);

        // Update all individual switches based on master state
        updateAllNotificationToggles(isChecked);
    }

    private void setupBottomNavigation() {
        View navMyBid = findViewById(R.id.nav_my_bid);
        View navFund = findViewById(R.id.nav_fund);
        View navPassbook = findViewById(R.id.nav_passbook);
        View navHome = findViewById(R.id.nav_home);

        View navChart = findViewById(R.id.nav_chart);

        // Each view is looked up by id and may be absent from the layout, so a listener is
        // attached only to the views that were found.
        if (navMyBid != null) {
            navMyBid.setOnClickListener(new NavigationClickListener(this, 1));
        }

        if (navFund != null) {
            navFund.setOnClickListener(new NavigationClickListener(this, 2));
        }

        if (navPassbook != null) {
            navPassbook.setOnClickListener(new NavigationClickListener(this, 3));
        }

        if (navHome != null) {
            navHome.setOnClickListener(new NavigationClickListener(this, 4));
        }

        if (navChart != null) {
            navChart.setOnClickListener(new NavigationClickListener(this, 5));
        }
    }


    /**
     * The key is both the SharedPreferences name and, except for user_topic, the messaging topic
     * name passed to the subscribe calls. enabled is the only field that changes after
     * construction.
     */
    public static class NotificationItem {
        public final String title;
        public final String description;
        public final int iconRes;
        public final String key;
        public boolean enabled;

        public NotificationItem(String title, String description, int iconRes, String key, boolean enabled) {
            this.title = title;
            this.description = description;
            this.iconRes = iconRes;
            this.key = key;
            this.enabled = enabled;
        }
    }

    /**
     * Declared as an inner class so that its holders can read prefs and call
     * saveNotificationSetting on the enclosing activity.
     */
    public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

        public final List<NotificationItem> items;

        public NotificationAdapter(List<NotificationItem> items) {
            this.items = items;
        }

        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = ViewUtils.inflate(parent, R.layout.item_notification_setting, parent, false);
            return new NotificationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(NotificationViewHolder holder, int position) {
            NotificationItem item = items.get(position);
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class NotificationViewHolder extends RecyclerView.ViewHolder {
            public final ImageView iconView;
            public final TextView titleView;
            public final TextView descriptionView;
            public final Switch toggleSwitch;

            public NotificationViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.notification_icon);
                titleView = itemView.findViewById(R.id.notification_title);
                descriptionView = itemView.findViewById(R.id.notification_description);
                toggleSwitch = itemView.findViewById(R.id.notification_toggle);
            }

            /**
             * The listener is cleared before setChecked because a recycled holder still carries
             * the lambda for the item it showed before, and setChecked would fire that lambda
             * against the old item.
             */
            public void bind(NotificationItem item) {
                iconView.setImageResource(item.iconRes);
                titleView.setText(item.title);
                descriptionView.setText(item.description);

                // Remove listener before setting state to avoid triggering
                toggleSwitch.setOnCheckedChangeListener(null);
                toggleSwitch.setChecked(item.enabled);

                // The lambda captures this binding's item; setting a new listener replaces the old
                // one instead of adding a second.
                toggleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    onSwitchChanged(item, buttonView, isChecked);
                });
            }

            /**
             * The item is updated before saving, so the early return below stops re-entry. When
             * the master key is off, saveNotificationSetting only shows a toast, and this method
             * flips the item and the switch back. That setChecked fires the listener again with
             * isChecked equal to item.enabled, which returns at once. Example: the user turns
             * starline on while master is off, the item goes true, nothing is saved, then the item
             * and switch go back to false.
             */
            private void onSwitchChanged(NotificationItem item, CompoundButton buttonView, boolean isChecked) {
                // Avoid processing if state hasn't changed
                if (item.enabled == isChecked) {
                    return;
                }

                // Update item state
                item.enabled = isChecked;

                // Call parent method
                saveNotificationSetting(item.key, isChecked);

                // Nothing was saved while the master key is off, so show the stored state again
                if (!prefs.getBoolean(KEY_MASTER_NOTIFICATION, true)) {
                    item.enabled = !isChecked;
                    buttonView.setChecked(!isChecked);
                }
            }
        }
    }

    /**
     * Rebuilds the status card and master switch from the system notification setting and the
     * stored master key. It writes no preferences.
     */
    private void checkNotificationPermission() {
        boolean hasPermission = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ (API 33+) - Check new permission
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Both branches ask whether the app may post notifications; they differ only in the
            // call used and in the text shown when it is disabled.
            hasPermission = notificationManager.areNotificationsEnabled();

            if (!hasPermission) {
                statusText.setText(getString(R.string.notifications_disabled_system_settings));
                statusIcon.setImageResource(android.R.drawable.ic_dialog_alert);
                statusIcon.setColorFilter(0xFFFF0000); // Red color
            } else {
                statusText.setText(getString(R.string.notifications_enabled_ready));
                statusIcon.setImageResource(android.R.drawable.ic_dialog_info);
                statusIcon.setColorFilter(0xFF4CAF50); // Green color
            }
        } else {
            // Android 12 and below - Use compat method
            hasPermission = NotificationManagerCompat.from(this).areNotificationsEnabled();

            if (!hasPermission) {
                statusText.setText(getString(R.string.notifications_disabled_system));
                statusIcon.setImageResource(android.R.drawable.ic_dialog_alert);
                statusIcon.setColorFilter(0xFFFF0000); // Red color
            } else {
                statusText.setText(getString(R.string.notifications_enabled_ready));
                statusIcon.setImageResource(android.R.drawable.ic_dialog_info);
                statusIcon.setColorFilter(0xFF4CAF50); // Green color
            }
        }

        // Update status card
        statusCard.setVisibility(View.VISIBLE);

        // Set master switch state based on both permission and master setting
        boolean masterSettingEnabled = prefs.getBoolean(KEY_MASTER_NOTIFICATION, true);

        // Master switch should only be ON if both permission is granted AND master setting is enabled
        boolean shouldMasterSwitchBeOn = hasPermission && masterSettingEnabled;

        // Remove listener temporarily to avoid triggering
        masterSwitch.setOnCheckedChangeListener(null);

        // Because the listener is null at this point, this setChecked does not run the master
        // handler, which would otherwise write the master key and change every item to match.
        masterSwitch.setChecked(shouldMasterSwitchBeOn);
        // Example: permission granted but master key stored false gives an unchecked, enabled
        // switch. Permission missing gives an unchecked, disabled switch whatever the stored value
        // is, so the user cannot turn it on from this screen.
        masterSwitch.setEnabled(hasPermission);

        // Reset listener after setting state
        masterSwitch.setOnCheckedChangeListener(new MasterSwitchListener(this, 1));

        // If no permission, disable all individual toggles
        if (!hasPermission) {
            // This shows every listed item off, but writes no preference, makes no topic call and
            // leaves the master key alone. On the first call from onCreate the list is still
            // empty. The stored per-item choices are kept for when permission returns.
            for (NotificationItem item : notificationList) {
                item.enabled = false;
            }
            notificationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the list from preferences on each call; clearing first matters because onResume
     * calls this again on a list that is already filled. An item shows as on only when both its
     * own key (default true) and the master key are on. For example, result stored true with
     * master false shows off, and the stored true value is left unchanged.
     */
    private void loadNotificationSettings() {
        // IMPORTANT: Clear the list first to avoid duplicates
        notificationList.clear();

        // Check if master notification is enabled
        boolean masterEnabled = prefs.getBoolean(KEY_MASTER_NOTIFICATION, true);

        // Use translated strings for notification titles and descriptions
        // Broadcast Topic Notifications (Always available)
        notificationList.add(new NotificationItem(
                getString(R.string.result_notifications),
                getString(R.string.result_notifications_description),
                R.drawable.ic_notifications, "result",
                prefs.getBoolean("result", true) && masterEnabled
        ));

        notificationList.add(new NotificationItem(
                getString(R.string.starline_notifications),
                getString(R.string.starline_notifications_description),
                R.drawable.ic_star, "starline",
                prefs.getBoolean("starline", true) && masterEnabled
        ));

        notificationList.add(new NotificationItem(
                getString(R.string.delhi_notifications),
                getString(R.string.delhi_notifications_description),
                R.drawable.ic_trophy, "delhi",
                prefs.getBoolean("delhi", true) && masterEnabled
        ));

        // Chat admin notifications - always available
        notificationList.add(new NotificationItem(
                getString(R.string.chat_admin_notifications),
                getString(R.string.chat_admin_notifications_description),
                R.drawable.ic_notifications, "chat_admin",
                prefs.getBoolean("chat_admin", true) && masterEnabled
        ));

        // All notifications category - always available
        notificationList.add(new NotificationItem(
                getString(R.string.all_notifications),
                getString(R.string.all_notifications_description),
                R.drawable.ic_notifications, "all",
                prefs.getBoolean("all", true) && masterEnabled
        ));

        // The personal item is added only for a logged-in user with a non-empty session token, so
        // the list holds five or six items. handleUserTopicSubscription applies the same two
        // checks.
        AuthManager authManager = AuthManager.getInstance(this);
        if (authManager.isLoggedIn()) {
            String userMobile = authManager.getSessionToken();
            if (userMobile != null && !userMobile.isEmpty()) {
                // Personal notifications, only for logged-in users
                notificationList.add(new NotificationItem(
                        getString(R.string.personal_notifications),
                        getString(R.string.personal_notifications_description),
                        R.drawable.ic_notifications, "user_topic",
                        prefs.getBoolean("user_topic", true) && masterEnabled
                ));

            }
        }

        // One full refresh after all the adds, since the list was cleared and refilled in place.
        notificationAdapter.notifyDataSetChanged();
    }

    /**
     * Returns without making any call when the user is not logged in or the token is null or
     * empty. This path attaches no completion listener, so revertNotificationSetting is never
     * reached for user_topic.
     */
    private void handleUserTopicSubscription(boolean subscribe) {
        AuthManager authManager = AuthManager.getInstance(this);
        if (!authManager.isLoggedIn()) {
            return;
        }

        String userMobile = authManager.getSessionToken();
        if (userMobile == null || userMobile.isEmpty()) {
            return;
        }

        if (subscribe) {
            topicManager.subscribeToUserTopic(userMobile);
            Log.d(TAG, "Subscribed to user topic");
        } else {
            topicManager.unsubscribeFromUserTopic(userMobile);
            Log.d(TAG, "Unsubscribed from user topic");
        }
    }

    /**
     * Runs asynchronously, and the success toast in saveNotificationSetting does not wait for this
     * result. On failure, the item and its preference are set back to false, which is the state
     * before the subscribe attempt.
     */
    private void subscribeToTopic(String topic) {
        SessionRefresher.subscribeToTopic(this, topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Successfully subscribed to topic: " + topic);
                            // Don't show toast here, handled in saveNotificationSetting
                        } else {
                            Log.e(TAG, "Failed to subscribe to topic: " + topic, task.getException());
                            showToast(getString(R.string.failed_to_enable_notifications));
                            revertNotificationSetting(topic, false);
                        }
                    }
                });
    }

    /**
     * Works like subscribeToTopic in reverse: a failed unsubscribe sets the item and its
     * preference back to true.
     */
    private void unsubscribeFromTopic(String topic) {
        SessionRefresher.unsubscribeFromTopic(this, topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Successfully unsubscribed from topic: " + topic);
                            // Don't show toast here, handled in saveNotificationSetting
                        } else {
                            Log.e(TAG, "Failed to unsubscribe from topic: " + topic, task.getException());
                            showToast(getString(R.string.failed_to_disable_notifications));
                            revertNotificationSetting(topic, true);
                        }
                    }
                });
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh permission status when returning to the app
        checkNotificationPermission();
        // Runs on each return to the screen, so the status card and list match the current system
        // permission and stored values.
        loadNotificationSettings();
    }

    // Back button always goes to Home Activity
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeActivity.class);
        // REORDER_TO_FRONT brings an existing Home instance in the task forward if there is one,
        // and finish removes this screen from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * Same steps as handleMasterSwitch, and the same ordering rule applies: save first, then
     * rewrite the toggles.
     */
    private void handlePermissionMasterSwitch(CompoundButton buttonView, boolean isChecked) {
        // Update master switch state in SharedPreferences
        saveMasterNotificationSetting(isChecked);

        // Update all individual switches based on master state
        updateAllNotificationToggles(isChecked);

        // The saveMasterNotificationSetting will handle all the subscription logic
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so any
     * getBoolean right after this already sees the new master value.
     */
    private void saveMasterNotificationSetting(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_MASTER_NOTIFICATION, enabled);
        editor.apply();

        if (enabled) {
            // When enabling master switch, subscribe to all topics
            enableAllNotifications();
        } else {
            // When disabling master switch, unsubscribe from all topics
            disableAllNotifications();
        }
    }

    /**
     * Only items that are currently off are written and subscribed, so items already on get no
     * repeat call. The toast is shown even when nothing changed. Each item commits its own editor.
     */
    private void enableAllNotifications() {
        for (NotificationItem item : notificationList) {
            if (!item.enabled) {
                // Update the item state
                item.enabled = true;

                // Save to SharedPreferences
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(item.key, true);
                editor.apply();

                // User topic is handled separately, other keys are broadcast topics
                if (item.key.equals("user_topic")) {
                    // user_topic goes through the session-token path; every other key is used
                    // directly as the broadcast topic name.
                    handleUserTopicSubscription(true);
                } else {
                    subscribeToTopic(item.key);
                }
            }
        }

        // Update UI
        notificationAdapter.notifyDataSetChanged();

        showToast(getString(R.string.all_notifications_enabled));
    }

    /**
     * Works like enableAllNotifications in reverse: it writes false and unsubscribes only the
     * items that are currently on.
     */
    private void disableAllNotifications() {
        for (NotificationItem item : notificationList) {
            if (item.enabled) {
                // Update the item state
                item.enabled = false;

                // Save to SharedPreferences
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(item.key, false);
                editor.apply();

                // User topic is handled separately, other keys are broadcast topics
                if (item.key.equals("user_topic")) {
                    handleUserTopicSubscription(false);
                } else {
                    unsubscribeFromTopic(item.key);
                }
            }
        }

        // Update UI
        notificationAdapter.notifyDataSetChanged();

        showToast(getString(R.string.all_notifications_disabled));
    }


    /**
     * This is the per-item path. When the master key is off, it shows a toast and returns without
     * writing anything; onSwitchChanged checks the same key afterwards to restore the switch.
     * Otherwise the preference is written before the topic call, so a failure callback can
     * overwrite it with the old value.
     */
    private void saveNotificationSetting(String key, boolean enabled) {
        // Check if master notification is enabled
        boolean masterEnabled = prefs.getBoolean(KEY_MASTER_NOTIFICATION, true);

        if (!masterEnabled) {
            showToast(getString(R.string.please_enable_notifications_first));
            return;
        }

        // Save to SharedPreferences
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, enabled);
        editor.apply();

        // Handle subscription based on notification type
        if (key.equals("user_topic")) {
            // Handle separately for user topic
            handleUserTopicSubscription(enabled);
        } else {
            // Handle broadcast topics
            handleBroadcastTopicSubscription(key, enabled);
        }

        // Show appropriate success message
        String successMessage = enabled
                ? getString(R.string.notifications_enabled_for, getTopicDisplayName(key))
                : getString(R.string.notifications_disabled_for, getTopicDisplayName(key));
        // Shown at once. A failed broadcast call later shows a second, failure toast and reverts
        // the item.
        showToast(successMessage);
    }

    // Helper method to get user-friendly topic names
    private String getTopicDisplayName(String key) {
        // Unknown keys fall back to the generic notifications string instead of failing.
        switch (key) {
            case "result":
                return getString(R.string.result_notifications);
            case "starline":
                return getString(R.string.starline_notifications);
            case "delhi":
                return getString(R.string.delhi_notifications);
            case "chat_admin":
                return getString(R.string.chat_admin_notifications);
            case "all":
                return getString(R.string.all_notifications);
            case "user_topic":
                return getString(R.string.personal_notifications);
            default:
                return getString(R.string.notifications);
        }
    }
    // Handle broadcast topic subscriptions
    private void handleBroadcastTopicSubscription(String key, boolean subscribe) {
        // True subscribes and false unsubscribes; the key is passed through unchanged as the topic
        // name.
        if (subscribe) {
            subscribeToTopic(key);
        } else {
            unsubscribeFromTopic(key);
        }
    }

    // Revert notification setting in UI if the subscription call fails
    private void revertNotificationSetting(String key, boolean originalState) {
        // Find and update item
        for (NotificationItem item : notificationList) {
            // Only the first item with a matching key is updated. The preference below is written
            // back whether or not an item matched.
            if (item.key.equals(key)) {
                item.enabled = originalState;
                notificationAdapter.notifyDataSetChanged();
                break;
            }
        }

        // Revert SharedPreferences
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, originalState);
        editor.apply();
    }

    /**
     * Unlike enableAllNotifications, this writes every item key whatever its current state, and it
     * makes no topic calls.
     */
    private void updateAllNotificationToggles(boolean enabled) {
        for (NotificationItem item : notificationList) {
            // Update the item
            item.enabled = enabled;

            // Save to preferences
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(item.key, enabled);
            editor.apply();
        }

        // Update RecyclerView
        notificationAdapter.notifyDataSetChanged();
    }

    // Navigation methods
    private void goHome(View v) {
        // goHome and returnHome build the same intent; they are reached through different static
        // entry points, onBackButtonClick and onHomeClick.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    private void goMyBids(View v) {
        Intent intent = new Intent(this, MyBidsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    private void goFunds(View v) {
        Intent intent = new Intent(this, FundsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    private void returnHome(View v) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    private void goPassbook(View v) {
        Intent intent = new Intent(this, PassbookActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    private void goMarketChart(View v) {
        Intent intent = new Intent(this, MarketChartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    // Entry points used by the listener classes and callbacks
    public static void onMasterSwitchChanged(NotificationSettingsActivity activity, CompoundButton buttonView, boolean isChecked) {
        // Each static entry point takes the activity explicitly and forwards the remaining
        // arguments unchanged to a private method.
        activity.handleMasterSwitch(buttonView, isChecked);
    }

    public static void onMyBidsClick(NotificationSettingsActivity activity, View v) {
        activity.goMyBids(v);
    }

    public static void onBackButtonClick(NotificationSettingsActivity activity, View v) {
        activity.goHome(v);
    }

    public static void onHomeClick(NotificationSettingsActivity activity, View v) {
        activity.returnHome(v);
    }

    public static void onFundsClick(NotificationSettingsActivity activity, View v) {
        activity.goFunds(v);
    }

    public static void onMarketChartClick(NotificationSettingsActivity activity, View v) {
        activity.goMarketChart(v);
    }

    public static void onPermissionMasterSwitchChanged(NotificationSettingsActivity activity, CompoundButton buttonView, boolean isChecked) {
        activity.handlePermissionMasterSwitch(buttonView, isChecked);
    }

    public static void onPassbookClick(NotificationSettingsActivity activity, View v) {
        activity.goPassbook(v);
    }

    public static void revertSetting(NotificationSettingsActivity activity, String key, boolean originalState) {
        // Lets outside callers restore an item and its preference, which is what the failure
        // callbacks do inside this class.
        activity.revertNotificationSetting(key, originalState);
    }

    public static void saveSetting(NotificationSettingsActivity activity, String key, boolean enabled) {
        // Goes through the same master-key check as a toggle change, so nothing is written while
        // the master key is off.
        activity.saveNotificationSetting(key, enabled);
    }

    public static void showMessage(NotificationSettingsActivity activity, String msg) {
        activity.showToast(msg);
    }
}
