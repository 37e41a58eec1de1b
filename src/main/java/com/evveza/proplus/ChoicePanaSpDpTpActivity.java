package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.CHOICE_PANA_SP_DP, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class ChoicePanaSpDpTpActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.CHOICE_PANA_SP_DP;
    }

    @Override
    protected int dialogSelector() {
        return 1;
    }

    /** placeBet's callback; DispatchRunnable delivers its answer (kinds 5/6). */
    public static class ApiResponseCallback extends UniversalBettingActivity.BetResponse {
        public ApiResponseCallback(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new DispatchRunnable(5, this, payload) : new DispatchRunnable(6, this, payload);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new ApiResponseCallback(this);
    }
}
