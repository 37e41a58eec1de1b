package com.evveza.proplus;

/**
 * Jackpot hub: the jodi rate and the day's jackpot slots from ApiService.getJackpot. A slot opens
 * PanelListActivity with game_type "jackpot".
 */
public class MainJackpotActivity extends MarketHubActivity {

    @Override
    String gameType() {
        return "jackpot";
    }

    @Override
    String defaultTitle() {
        return getString(R.string.pages_jackpot_title);
    }

    @Override
    String[][] rateTiles() {
        return new String[][] {{"jodi", getString(R.string.pages_hub_jodi)}};
    }

    @Override
    void requestMarkets(ApiService api, String sessionToken, MarketsCallback callback) {
        api.getJackpot(sessionToken, callback);
    }

    @Override
    int responseCode() {
        return 5;
    }

    @Override
    int failureCode() {
        return 3;
    }

    @Override
    int clickCode() {
        return 1;
    }
}
