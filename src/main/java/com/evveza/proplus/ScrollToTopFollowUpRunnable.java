/*
 * Second pass of scroll-to-top, run 200 ms after the first. It jumps to the top again if the list
 * is not there yet, restores the bottom navigation if it has moved, and hides the go-to-top
 * button.
 */
package com.evveza.proplus;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

class ScrollToTopFollowUpRunnable implements Runnable {
    private final ScrollToTopRunnable owner;
    private final LinearLayoutManager manager;

    ScrollToTopFollowUpRunnable(ScrollToTopRunnable scrollToTopRunnable, LinearLayoutManager linearLayoutManager) {
        this.owner = scrollToTopRunnable;
        this.manager = linearLayoutManager;
    }

    @Override
    public void run() {
        int firstVisible = this.manager.findFirstVisibleItemPosition();
        // Any value other than 0, including -1 when no item is visible, triggers another jump.
        if (firstVisible != 0) {
            this.manager.scrollToPositionWithOffset(0, 0);
        }
        View bottomNav = this.owner.activity.findViewById(R.id.bottom_navigation);
        // A non-zero translationY means the bar is away from its resting place, so it is slid
        // back.
        if (bottomNav != null && bottomNav.getTranslationY() != 0.0f) {
            SmoothBottomNavigationBehavior.slideUp(bottomNav);
        }
        if (HomeActivity.getGoToTopButton(this.owner.activity) != null) {
            HomeActivity.getGoToTopButton(this.owner.activity).setVisibility(View.GONE);
        }
    }
}
