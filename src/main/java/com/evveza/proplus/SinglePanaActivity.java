package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.SINGLE_PANA, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class SinglePanaActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.SINGLE_PANA;
    }

    @Override
    protected int dialogSelector() {
        return 16;
    }

    /** placeBet's callback; CallbackRunner delivers its answer (kinds 10/11). */
    public static class SinglePanaResponseListener extends UniversalBettingActivity.BetResponse {
        public SinglePanaResponseListener(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new CallbackRunner(this, payload, 10) : new CallbackRunner(this, payload, 11);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new SinglePanaResponseListener(this);
    }
}
