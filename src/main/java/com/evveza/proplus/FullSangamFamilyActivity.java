package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.FULL_SANGAM_FAMILY, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class FullSangamFamilyActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.FULL_SANGAM_FAMILY;
    }

    /** The error half: ActivityCallbackTask (kind 0) delivers it. */
    public static class BetCallback extends UniversalBettingActivity.BetResponse {
        public BetCallback(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? super.dispatch(payload, true) : new ActivityCallbackTask(0, this, payload);
        }
    }

    /** placeBet's callback: DispatchRunnable (its default kind) delivers the success. */
    public static class ApiResponseCallback extends BetCallback {
        public ApiResponseCallback(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new DispatchRunnable(-1, this, payload) : super.dispatch(payload, false);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new ApiResponseCallback(this);
    }
}
