package com.evveza.proplus;

/**
 * Main-market bid history (bet-history), one page at a time.
 */
public class BidHistoryActivity extends HistoryListActivity {

    @Override
    protected String screenTitle() {
        return getString(R.string.hist_bid_history);
    }

    @Override
    protected boolean isWinList() {
        return false;
    }

    @Override
    protected int clickOpcode() {
        return 1;
    }

    @Override
    protected void requestPage(String sessionToken, int userId, int page, ApiService.ApiCallback callback) {
        apiService.getBetHistory(sessionToken, userId, page, PER_PAGE, null, null, null, null, callback);
    }
}
