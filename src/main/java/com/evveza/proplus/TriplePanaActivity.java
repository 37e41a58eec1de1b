package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.TRIPLE_PANA, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class TriplePanaActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.TRIPLE_PANA;
    }

    @Override
    protected int dialogSelector() {
        return 23;
    }

    /** placeBet's callback; CallbackRunner delivers its answer (kinds 20/21). */
    public static class TriplePanaResponseListener extends UniversalBettingActivity.BetResponse {
        public TriplePanaResponseListener(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new CallbackRunner(this, payload, 20) : new CallbackRunner(this, payload, 21);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new TriplePanaResponseListener(this);
    }
}
