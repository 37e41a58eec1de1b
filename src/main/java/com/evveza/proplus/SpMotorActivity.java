package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.SP_MOTOR, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class SpMotorActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.SP_MOTOR;
    }

    @Override
    protected int dialogSelector() {
        return 20;
    }

    /** placeBet's callback; CallbackRunner delivers its answer (kinds 19/18). */
    public static class SpMotorResponseListener extends UniversalBettingActivity.BetResponse {
        public SpMotorResponseListener(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new CallbackRunner(this, payload, 19) : new CallbackRunner(this, payload, 18);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new SpMotorResponseListener(this);
    }
}
