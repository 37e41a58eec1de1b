package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.ALL_IN_ONE, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class AllInOneActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.ALL_IN_ONE;
    }

    @Override
    protected int dialogSelector() {
        return 0;
    }

    /** placeBet's callback; DispatchRunnable delivers its answer (kinds 1/0). */
    public static class ApiResponseCallback extends UniversalBettingActivity.BetResponse {
        public ApiResponseCallback(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new DispatchRunnable(1, this, payload) : new DispatchRunnable(0, this, payload);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new ApiResponseCallback(this);
    }
}
