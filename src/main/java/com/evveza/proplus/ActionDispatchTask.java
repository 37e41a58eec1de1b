/*
 * Defers one no-argument static handler call so it can be posted or run later as a Runnable. The
 * constructor captures a target object and an integer code, and run() casts the target to the type
 * that code's case names, passes it to that single handler, then returns.
 */
package com.evveza.proplus;

import android.view.View;

/**
 * Runnable that invokes one no-argument handler for the captured target, chosen by {@link #opCode}.
 */
public final class ActionDispatchTask implements Runnable {

    /**
     * Must be an instance of the type the chosen case casts to, or run() throws
     * ClassCastException. A null passes every cast and reaches the handler as null.
     */
    public final Object target;
    public final int opCode;

    public ActionDispatchTask(Object target, int opCode) {
        this.opCode = opCode;
        this.target = target;
    }

    @Override
    public void run() {
        // Codes 0 to 8 are matched explicitly. Any other value, negative or 9 and above, falls to
        // the default and calls WithdrawalActivity.WithdrawalHistoryCallback.handleCompletion.
        switch (opCode) {
            case 0: {
                BellNotificationCallback.dispatchHideBell((BellNotificationCallback) target);
                return;
            }
            case 1: {
                MarkBellSeenCallback.dispatchRefreshBell((MarkBellSeenCallback) target);
                return;
            }
            case 2: {
                GenericVideoChromeClient.invokeResumePlayback((GenericVideoChromeClient) target);
                return;
            }
            case 3: {
                MainJackpotActivity.MarketsCallback.handleFailure((MainJackpotActivity.MarketsCallback) target);
                return;
            }
            case 4: {
                MainStarlineActivity.MarketsCallback.handleFailure((MainStarlineActivity.MarketsCallback) target);
                return;
            }
            case 5: {
                PanelListActivity.PanelCardAdapter.measureHolder((PanelListActivity.PanelCardAdapter.PanelCardViewHolder) target);
                return;
            }
            case 6: {
                PaymentDetailsActivity.SaveDetailsCallback.ResultListener.handleSuccess((PaymentDetailsActivity.SaveDetailsCallback.ResultListener) target);
                return;
            }
            case 7: {
                // Unlike the other cases, code 7 casts the target to a plain View rather than to a
                // holder or callback type.
                SingleDigitBulkActivity.DigitAdapter.DigitViewHolder.forceSquare((View) target);
                return;
            }
            case 8: {
                UpiWalletDetailsActivity.WalletDetailsCallback.UpiWalletDetailsNestedListener.handleSuccess((UpiWalletDetailsActivity.WalletDetailsCallback.UpiWalletDetailsNestedListener) target);
                return;
            }
            default: {
                WithdrawalActivity.WithdrawalHistoryCallback.handleCompletion((WithdrawalActivity.WithdrawalHistoryCallback) target);
                return;
            }
        }
    }
}
