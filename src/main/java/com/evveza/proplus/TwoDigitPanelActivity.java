package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.TWO_DIGIT_PANEL, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class TwoDigitPanelActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.TWO_DIGIT_PANEL;
    }

    @Override
    protected int dialogSelector() {
        return 25;
    }

    /** placeBet's callback; CallbackRunner delivers its answer (kinds 25/24). */
    public static class TwoDigitPanelResponseListener extends UniversalBettingActivity.BetResponse {
        public TwoDigitPanelResponseListener(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new CallbackRunner(this, payload, 25) : new CallbackRunner(this, payload, 24);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new TwoDigitPanelResponseListener(this);
    }
}
