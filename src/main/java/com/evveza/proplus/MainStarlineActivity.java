/*
 * Configures the shared market hub for starline. It shows four rate tiles, takes its slots from
 * getStarline, and passes "starline" as the game type. Its dispatch codes 6, 4 and 2 differ from
 * the jackpot hub's, so answers and clicks return to this screen.
 */
package com.evveza.proplus;

/**
 * Starline hub: rates and the day's time slots from ApiService.getStarline. A slot opens
 * PanelListActivity with game_type "starline".
 */
public class MainStarlineActivity extends MarketHubActivity {

    @Override
    String gameType() {
        return "starline";
    }

    @Override
    String defaultTitle() {
        // A configured starline name is used as the title unless it is null or blank. A name field
        // in the answer can still replace it later.
        String name = AppConfig.getInstance(this).getStarlineName();
        return name == null || name.trim().isEmpty() ? getString(R.string.pages_starline_title) : name;
    }

    @Override
    String[][] rateTiles() {
        // Four entries fill all four tiles in the layout. Their order matches the single, single
        // pana, double pana and triple pana tiles.
        return new String[][] {
                {"single", getString(R.string.pages_hub_single)},
                {"single_pana", getString(R.string.pages_hub_single_pana)},
                {"double_pana", getString(R.string.pages_hub_double_pana)},
                {"triple_pana", getString(R.string.pages_hub_triple_pana)}};
    }

    @Override
    void requestMarkets(ApiService api, String sessionToken, MarketsCallback callback) {
        api.getStarline(sessionToken, callback);
    }

    @Override
    int responseCode() {
        return 6;
    }

    @Override
    int failureCode() {
        return 4;
    }

    @Override
    int clickCode() {
        return 2;
    }
}
