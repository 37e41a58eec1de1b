package com.evveza.proplus;

/**
 * Starline bid history (games, type starline) with a win/loss/pending filter.
 */
public class StarlineBidHistoryActivity extends HistoryListActivity {

    @Override
    protected String screenTitle() {
        return getString(R.string.hist_starline_bid_history);
    }

    @Override
    protected boolean isWinList() {
        return false;
    }

    @Override
    protected int clickOpcode() {
        return 14;
    }

    @Override
    protected String[] filterOptions() {
        return new String[]{"All", "Win", "Loss", "Pending"};
    }

    @Override
    protected void requestPage(String sessionToken, int userId, int page, ApiService.ApiCallback callback) {
        apiService.getStarlineBidHistory(sessionToken, userId, page, null,
                selectedFilter.equals("Win"), selectedFilter.equals("Loss"), selectedFilter.equals("Pending"),
                false, callback);
    }
}
