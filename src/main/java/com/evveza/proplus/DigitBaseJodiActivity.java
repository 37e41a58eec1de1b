package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.DIGIT_BASE_JODI, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class DigitBaseJodiActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.DIGIT_BASE_JODI;
    }

    /** placeBet's callback; DispatchRunnable delivers its answer (kinds 10/11). */
    public static class ApiResponseCallback extends UniversalBettingActivity.BetResponse {
        public ApiResponseCallback(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new DispatchRunnable(10, this, payload) : new DispatchRunnable(11, this, payload);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new ApiResponseCallback(this);
    }
}
