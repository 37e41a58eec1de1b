package com.evveza.proplus;

/**
 * The betting screen for PanelType.Panel.RED_BRACKET, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class RedBracketActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.RED_BRACKET;
    }
}
