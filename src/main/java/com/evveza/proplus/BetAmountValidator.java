/*
 * Checks a bet amount against minimum and maximum limits that AppConfig returns as strings. One
 * method shows an alert itself, the other returns the outcome to the caller. Both apply the same
 * rules. If either limit is missing, empty, or not an int, the amount is accepted. Otherwise,
 * amounts below the minimum or above the maximum are rejected with a rupee-formatted message. A
 * null context is the only case rejected without checking the limits.
 */
package com.evveza.proplus;

import android.content.Context;
import android.util.Log;

public class BetAmountValidator {

    private static void prepare() {
    }

    public static void init() {
        prepare();
    }

    /**
     * Called only from isValidAmount; the dialog's OK callback does nothing, so closing the alert
     * has no further effect.
     */
    private static void showError(Context context, String message) {
        if (context == null) return;
        BetAmountAlertDialog dialog = new BetAmountAlertDialog(context, "Invalid Bet Amount", message, () -> {
        });
        dialog.show();
    }

    /**
     * Returns false only for a null context or an out-of-range amount, and shows the alert in the
     * second case, so the context must be able to host a dialog.
     */
    public static boolean isValidAmount(Context context, int amount) {
        if (context == null) {
            Log.e("BetAmountValidator", "Context is null");
            return false;
        }

        AppConfig config = AppConfig.getInstance(context);
        String minBetStr = config.getMinBet();
        String maxBetStr = config.getMaxSingleBet();

        if (minBetStr == null || minBetStr.isEmpty() || maxBetStr == null || maxBetStr.isEmpty()) {
            Log.d("BetAmountValidator", "Min/Max bet amounts not configured, skipping validation");
            return true;
        }

        try {
            int minBet = Integer.parseInt(minBetStr);
            int maxBet = Integer.parseInt(maxBetStr);

            // Both bounds are inclusive: with a minimum of 10 and a maximum of 5000, the amounts
            // 10 and 5000 pass, 9 gets the minimum message and 5001 the maximum message.
            if (amount < minBet) {
                showError(context, "Minimum bet amount is ₹" + minBet + ". Please enter at least ₹" + minBet + ".");
                return false;
            }

            if (amount > maxBet) {
                showError(context, "Maximum bet amount is ₹" + maxBet + ". Please enter amount not more than ₹" + maxBet + ".");
                return false;
            }

            return true;
        } catch (NumberFormatException e) {
            Log.e("BetAmountValidator", "Error parsing min/max bet amounts: " + e.getMessage());
            return true;
        }
    }

    /**
     * Pairs the verdict with a message for the user; message is the empty string whenever valid is
     * true.
     */
    public static class ValidationResult {
        public final boolean valid;
        public final String message;

        public ValidationResult(boolean valid, String message) {
            this.valid = valid;
            this.message = message;
        }
    }

    /**
     * Same rules as isValidAmount but without any UI, for callers that show the message
     * themselves. A null context yields an invalid result whose message is "Context is null"
     * rather than user-facing text.
     */
    public static ValidationResult validateAmount(Context context, int amount) {
        if (context == null) {
            return new ValidationResult(false, "Context is null");
        }

        AppConfig config = AppConfig.getInstance(context);
        String minBetStr = config.getMinBet();
        String maxBetStr = config.getMaxSingleBet();

        if (minBetStr == null || minBetStr.isEmpty() || maxBetStr == null || maxBetStr.isEmpty()) {
            return new ValidationResult(true, "");
        }

        try {
            int minBet = Integer.parseInt(minBetStr);
            int maxBet = Integer.parseInt(maxBetStr);

            if (amount < minBet) {
                return new ValidationResult(false, "Minimum bet amount is ₹" + minBet + ". Please enter at least ₹" + minBet + ".");
            }

            if (amount > maxBet) {
                return new ValidationResult(false, "Maximum bet amount is ₹" + maxBet + ". Please enter amount not more than ₹" + maxBet + ".");
            }

            return new ValidationResult(true, "");
        } catch (NumberFormatException e) {
            Log.e("BetAmountValidator", "Error parsing min/max bet amounts: " + e.getMessage());
            return new ValidationResult(true, "");
        }
    }
}
