package com.evveza.proplus;

/**
 * Starline win history (games, type starline, win 1).
 */
public class StarlineWinHistoryActivity extends HistoryListActivity {

    @Override
    protected String screenTitle() {
        return getString(R.string.hist_starline_win_history);
    }

    @Override
    protected boolean isWinList() {
        return true;
    }

    @Override
    protected int clickOpcode() {
        return 15;
    }

    @Override
    protected void requestPage(String sessionToken, int userId, int page, ApiService.ApiCallback callback) {
        apiService.getStarlineWinHistory(sessionToken, userId, page, null, callback);
    }
}
