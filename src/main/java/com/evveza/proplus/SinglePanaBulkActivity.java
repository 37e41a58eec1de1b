package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.SINGLE_PANA_BULK, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class SinglePanaBulkActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.SINGLE_PANA_BULK;
    }

    @Override
    protected int dialogSelector() {
        return 18;
    }

    /** placeBet's callback; CallbackRunner delivers its answer (kinds 14/15). */
    public static class SinglePanaBulkResponseListener extends UniversalBettingActivity.BetResponse {
        public SinglePanaBulkResponseListener(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new CallbackRunner(this, payload, 14) : new CallbackRunner(this, payload, 15);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new SinglePanaBulkResponseListener(this);
    }
}
