package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.HALF_SANGAM_FAMILY_A, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class HalfSangamFamilyAActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.HALF_SANGAM_FAMILY_A;
    }

    /** placeBet's callback; ActivityCallbackTask delivers its answer (kinds 7/8). */
    public static class BetCallback extends UniversalBettingActivity.BetResponse {
        public BetCallback(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new ActivityCallbackTask(7, this, payload) : new ActivityCallbackTask(8, this, payload);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new BetCallback(this);
    }
}
