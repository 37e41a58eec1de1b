package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.JODI_BULK, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class JodiBulkActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.JODI_BULK;
    }

    /** placeBet's callback; ActivityCallbackTask delivers its answer (kinds 18/17). */
    public static class BetCallback extends UniversalBettingActivity.BetResponse {
        public BetCallback(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new ActivityCallbackTask(18, this, payload) : new ActivityCallbackTask(17, this, payload);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new BetCallback(this);
    }
}
