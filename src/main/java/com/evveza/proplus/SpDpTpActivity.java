package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.SP_DP_TP, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class SpDpTpActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.SP_DP_TP;
    }

    @Override
    protected int dialogSelector() {
        return 19;
    }

    /** placeBet's callback; CallbackRunner delivers its answer (kinds 16/17). */
    public static class SpDpTpResponseListener extends UniversalBettingActivity.BetResponse {
        public SpDpTpResponseListener(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new CallbackRunner(this, payload, 16) : new CallbackRunner(this, payload, 17);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new SpDpTpResponseListener(this);
    }
}
