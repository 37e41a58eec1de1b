package com.evveza.proplus;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks the user to confirm a submission: market, number of bids and total points. Confirm runs
 * onConfirm; Cancel sends nothing.
 */
public class BidConfirmDialog {

    public static AlertDialog show(Activity activity, String marketName, int bidCount, int totalPoints, Runnable onConfirm) {
        String message = "Market: " + marketName
                + "\nTotal Bids: " + bidCount
                + "\nTotal Points: " + totalPoints;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Confirm Bid")
                .setMessage(message)
                .setPositiveButton("Confirm", (d, w) -> {
                    d.dismiss();
                    if (onConfirm != null) onConfirm.run();
                })
                .setNegativeButton("Cancel", (d, w) -> d.dismiss())
                .create();
        dialog.show();
        return dialog;
    }
}
