package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.DP_MOTOR, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class DpMotorActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.DP_MOTOR;
    }

    @Override
    protected int dialogSelector() {
        return 5;
    }

    /** placeBet's callback; DispatchRunnable delivers its answer (kinds 19/18). */
    public static class ApiResponseCallback extends UniversalBettingActivity.BetResponse {
        public ApiResponseCallback(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new DispatchRunnable(19, this, payload) : new DispatchRunnable(18, this, payload);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new ApiResponseCallback(this);
    }
}
