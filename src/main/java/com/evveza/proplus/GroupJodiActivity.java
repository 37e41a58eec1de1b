package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.FAMILY_JODI, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class GroupJodiActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.FAMILY_JODI;
    }

    /** placeBet's callback; ActivityCallbackTask delivers its answer (kinds 3/4). */
    public static class BetCallback extends UniversalBettingActivity.BetResponse {
        public BetCallback(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new ActivityCallbackTask(3, this, payload) : new ActivityCallbackTask(4, this, payload);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new BetCallback(this);
    }
}
