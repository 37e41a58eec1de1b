package com.evveza.proplus;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Shows the saved wallet balance in a TextView and refreshes it from the server.
 *
 * setWalletText()
 * → Instantly shows the last saved wallet balance
 *
 * refreshWalletFromServer()
 * → Fetches fresh balance from server
 * → Saves it to AppConfig
 * → Runs the given callback when done
 */
public class WalletBalanceHelper {

    /**
     * Finds the header wallet TextView by id (header_wallet),
     * shows saved balance + refreshes from server.
     * No-ops if view not found.
     */
    public static void refreshHeaderWallet(Activity activity) {
        if (activity == null) return;
        // Looking the id up by name lets any layout with a view named header_wallet use this
        // helper. The lookup returns 0 when no such id exists.
        int id = activity.getResources().getIdentifier("header_wallet", "id", activity.getPackageName());
        if (id == 0) return;
        TextView tv = activity.findViewById(id);
        if (tv == null) return;
        setWalletText(tv, activity);
        // The saved value is shown immediately. The refreshed value is written back on the UI
        // thread before the TextView is touched.
        refreshWalletFromServer(activity, () -> runBalanceOnUiThread(activity, tv));
    }

    // ── setWalletText: reads saved balance from AppConfig ────────────────
    // Call this first so UI shows something instantly (no blank/loading)
    public static void setWalletText(TextView tvWallet, Context context) {
        if (tvWallet == null || context == null) return;
        String balance = AppConfig.getInstance(context).getWallet();
        tvWallet.setText(formatRupees(balance));
    }

    // ── refreshWalletFromServer: fetches fresh balance from API ──────────
    // Updates AppConfig, then runs the callback
    public static void refreshWalletFromServer(Context context, Runnable onDone) {
        if (context == null) return;

        AuthManager auth = AuthManager.getInstance(context);
        // onDone runs on every path except a null context: not logged in, no token, success and
        // error. Callers can rely on it to finish their work.
        if (!auth.isLoggedIn()) {
            if (onDone != null) onDone.run();
            return;
        }

        String sessionToken = auth.getSessionToken();
        if (sessionToken == null || sessionToken.isEmpty()) {
            if (onDone != null) onDone.run();
            return;
        }

        ApiService.getInstance(context).getHome2Data(
                sessionToken, "", "",
                new ApiService.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // The store is updated only when "wallet" is present. A value that is
                            // not a number throws and is swallowed, which leaves the saved balance
                            // as it was while onDone still runs.
                            if (response.has("wallet")) {
                                AppConfig.getInstance(context)
                                        .setWalletAmount(response.getDouble("wallet"));
                            }
                        } catch (Exception ignored) {}
                        if (onDone != null) onDone.run();
                    }
                    @Override
                    public void onError(String message) {
                        if (onDone != null) onDone.run();
                    }
                }
        );
    }

    // ── internal helpers ─────────────────────────────────────────────────

    // format amount to rupee string
    public static String formatRupees(String amount) {
        // Null, empty or unparseable input gives ₹0. Otherwise the value is rounded to whole
        // rupees, e.g. "1234.56" gives "₹1235" and "1234.4" gives "₹1234". String.format uses the
        // default locale for the digits.
        if (amount == null || amount.isEmpty()) return "₹0";
        try {
            double val = Double.parseDouble(amount);
            return "₹" + String.format("%.0f", val);
        } catch (Exception e) {
            return "₹0";
        }
    }

    private static void updateBalanceText(TextView tvWallet, Activity activity) {
        setWalletText(tvWallet, activity);
    }

    private static void runBalanceOnUiThread(Activity activity, TextView tvWallet) {
        activity.runOnUiThread(() -> updateBalanceText(tvWallet, activity));
    }
}
