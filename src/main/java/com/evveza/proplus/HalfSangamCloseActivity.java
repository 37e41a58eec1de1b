package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.HALF_SANGAM_CLOSE, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class HalfSangamCloseActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.HALF_SANGAM_CLOSE;
    }

    /** placeBet's callback; ActivityCallbackTask delivers its answer (kinds 6/5). */
    public static class BetCallback extends UniversalBettingActivity.BetResponse {
        public BetCallback(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new ActivityCallbackTask(6, this, payload) : new ActivityCallbackTask(5, this, payload);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new BetCallback(this);
    }
}
