/*
 * Moves the market results list to the top immediately, through both the layout manager and the
 * RecyclerView. It then schedules a follow-up 200 ms later that checks the position and tidies the
 * surrounding UI.
 */
package com.evveza.proplus;

import androidx.recyclerview.widget.LinearLayoutManager;

class ScrollToTopRunnable implements Runnable {
    /**
     * Not private because the follow-up runnable reads the activity through its owner reference.
     */
    final HomeActivity activity;

    ScrollToTopRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The cast assumes a LinearLayoutManager. A null manager means nothing is scrolled and no
        // follow-up is scheduled.
        LinearLayoutManager layoutManager = (LinearLayoutManager) HomeActivity.getMarketResultsRecycler(this.activity).getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(0, 0);
            HomeActivity.getMarketResultsRecycler(this.activity).scrollToPosition(0);
            HomeActivity.getMarketResultsRecycler(this.activity).postDelayed(new ScrollToTopFollowUpRunnable(this, layoutManager), 200);
        }
    }
}
