package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.PANEL_FAMILY_GROUP, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class PanelGroupActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.PANEL_FAMILY_GROUP;
    }

    @Override
    protected int dialogSelector() {
        return 8;
    }

    /** placeBet's callback; TargetDispatchTask delivers its answer (kinds 13/12). */
    public static class BetCallback extends UniversalBettingActivity.BetResponse {
        public BetCallback(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new TargetDispatchTask(13, this, payload) : new TargetDispatchTask(12, this, payload);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new BetCallback(this);
    }
}
