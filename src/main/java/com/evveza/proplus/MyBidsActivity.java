package com.evveza.proplus;

import android.content.Intent;
import android.view.View;

/**
 * My Bids: the user's recent bids (bet-history) and the ways into the bid and win histories of
 * the main, starline and jackpot markets.
 */
public class MyBidsActivity extends HistoryListActivity {

    /** The bid list of this screen; rows are the shared BidViewHolders. */
    public static class BidAdapter extends BidHistoryAdapter {
        public BidAdapter(HistoryListActivity host) {
            super(host);
        }
    }

    @Override
    protected String screenTitle() {
        return getString(R.string.hist_my_bids);
    }

    @Override
    protected boolean isWinList() {
        return false;
    }

    @Override
    protected int clickOpcode() {
        return 8;
    }

    @Override
    protected void onViewsReady() {
        adapter = new BidAdapter(this);
        recycler.setAdapter(adapter);
        linksContainer.setVisibility(View.VISIBLE);
        link(R.id.link_bid_history, BidHistoryActivity.class);
        link(R.id.link_win_history, WinHistoryActivity.class);
        link(R.id.link_starline_bid_history, StarlineBidHistoryActivity.class);
        link(R.id.link_starline_win_history, StarlineWinHistoryActivity.class);
        link(R.id.link_jackpot_bid_history, JackpotBidHistoryActivity.class);
        link(R.id.link_jackpot_win_history, JackpotWinHistoryActivity.class);
    }

    private void link(int id, Class<?> target) {
        findViewById(id).setOnClickListener(v -> startActivity(new Intent(this, target)));
    }

    @Override
    protected void requestPage(String sessionToken, int userId, int page, ApiService.ApiCallback callback) {
        apiService.getBetHistory(sessionToken, userId, page, PER_PAGE, null, null, null, null, callback);
    }
}
