package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.SINGLE_ANK, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class SingleAnkActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.SINGLE_ANK;
    }

    @Override
    protected int dialogSelector() {
        return 13;
    }

    /** placeBet's callback; CallbackRunner delivers its answer (kinds 5/4). */
    public static class SingleAnkResponseListener extends UniversalBettingActivity.BetResponse {
        public SingleAnkResponseListener(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new CallbackRunner(this, payload, 5) : new CallbackRunner(this, payload, 4);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new SingleAnkResponseListener(this);
    }
}
