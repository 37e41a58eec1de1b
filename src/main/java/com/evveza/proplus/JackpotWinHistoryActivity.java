/*
 * Jackpot win history on HistoryListActivity: WinRecords shown by WinHistoryAdapter, row clicks
 * under opcode 7, no filter, and PER_PAGE records asked for per request.
 */
package com.evveza.proplus;

/**
 * Jackpot win history (jackpot-win-bet-history).
 */
public class JackpotWinHistoryActivity extends HistoryListActivity {

    @Override
    protected String screenTitle() {
        return getString(R.string.hist_jackpot_win_history);
    }

    @Override
    protected boolean isWinList() {
        return true;
    }

    @Override
    protected int clickOpcode() {
        return 7;
    }

    @Override
    protected void requestPage(String sessionToken, int userId, int page, ApiService.ApiCallback callback) {
        apiService.getJackpotWinBetHistory(sessionToken, userId, page, PER_PAGE, callback);
    }
}
