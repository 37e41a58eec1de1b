/*
 * Jackpot bid history on HistoryListActivity: plain bid rows, row clicks dispatched under opcode
 * 6, and a six-entry status filter that the request turns into flags.
 */
package com.evveza.proplus;

/**
 * Jackpot bid history (jackpot-bet-history) with a win/loss/pending/open/close filter.
 */
public class JackpotBidHistoryActivity extends HistoryListActivity {

    @Override
    protected String screenTitle() {
        return getString(R.string.hist_jackpot_bid_history);
    }

    @Override
    protected boolean isWinList() {
        return false;
    }

    @Override
    protected int clickOpcode() {
        return 6;
    }

    @Override
    protected String[] filterOptions() {
        return new String[]{"All", "Win", "Loss", "Pending", "Open", "Close"};
    }

    @Override
    protected void requestPage(String sessionToken, int userId, int page, ApiService.ApiCallback callback) {
        // The chosen entry becomes one of five booleans, at most one of them true; "All" sends all
        // five false. No page size is passed.
        apiService.getJackpotBidHistory(sessionToken, userId, page, null,
                selectedFilter.equals("Win"), selectedFilter.equals("Loss"), selectedFilter.equals("Pending"),
                selectedFilter.equals("Open"), selectedFilter.equals("Close"), false, callback);
    }
}
