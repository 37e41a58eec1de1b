package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.ODD_EVEN, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class OddEvenActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.ODD_EVEN;
    }

    @Override
    protected int dialogSelector() {
        return 6;
    }

    /** placeBet's callback; TargetDispatchTask delivers its answer (kinds 11/10). */
    public static class BetCallback extends UniversalBettingActivity.BetResponse {
        public BetCallback(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new TargetDispatchTask(11, this, payload) : new TargetDispatchTask(10, this, payload);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new BetCallback(this);
    }
}
