package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.DOUBLE_PANA, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class DoublePanaActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.DOUBLE_PANA;
    }

    @Override
    protected int dialogSelector() {
        return 2;
    }

    /** placeBet's callback; DispatchRunnable delivers its answer (kinds 12/13). */
    public static class ApiResponseCallback extends UniversalBettingActivity.BetResponse {
        public ApiResponseCallback(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new DispatchRunnable(12, this, payload) : new DispatchRunnable(13, this, payload);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new ApiResponseCallback(this);
    }
}
