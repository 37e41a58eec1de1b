package app.common;

import android.view.View;

import com.evveza.proplus.NotificationSettingsActivity;

/**
 * Single named view.OnClickListener for NotificationSettingsActivity's back button and bottom
 * navigation. opcode selects the target entry point.
 */
public final class NavigationClickListener implements View.OnClickListener {

    public final int opcode;
    public final NotificationSettingsActivity target;

    public NavigationClickListener(NotificationSettingsActivity target, int opcode) {
        this.opcode = opcode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // 0 back, 1 my bids, 2 funds, 3 passbook, 4 home; every other value opens the market chart.
        switch (opcode) {
            case 0: NotificationSettingsActivity.onBackButtonClick(target, v); break;
            case 1: NotificationSettingsActivity.onMyBidsClick(target, v); break;
            case 2: NotificationSettingsActivity.onFundsClick(target, v); break;
            case 3: NotificationSettingsActivity.onPassbookClick(target, v); break;
            case 4: NotificationSettingsActivity.onHomeClick(target, v); break;
            default: NotificationSettingsActivity.onMarketChartClick(target, v); break;
        }
    }
}
