package com.evveza.proplus;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;

/**
 * Hide-on-scroll for the bottom navigation bar through material's HideBottomViewOnScrollBehavior:
 * the bar slides away while the content scrolls down and comes back when it scrolls up. Works only
 * on a direct child of a CoordinatorLayout.
 */
public final class SmoothBottomNavigationBehavior {

    private SmoothBottomNavigationBehavior() {
    }

    /**
     * Attaches the behaviour to the bar (once) and shows the bar again, so it starts from its
     * resting position.
     */
    public static void applyTo(View bottomNav) {
        if (bottomNav == null) return;
        ViewGroup.LayoutParams params = bottomNav.getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) params;
            if (!(coordinatorParams.getBehavior() instanceof HideBottomViewOnScrollBehavior)) {
                coordinatorParams.setBehavior(new HideBottomViewOnScrollBehavior<View>());
                bottomNav.setLayoutParams(coordinatorParams);
            }
        }
        slideUp(bottomNav);
    }

    /**
     * Brings a slid-away bar back into view.
     */
    public static void slideUp(View bottomNav) {
        if (bottomNav == null) return;
        ViewGroup.LayoutParams params = bottomNav.getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams
                && ((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof HideBottomViewOnScrollBehavior) {
            @SuppressWarnings("unchecked")
            HideBottomViewOnScrollBehavior<View> behavior =
                    (HideBottomViewOnScrollBehavior<View>) ((CoordinatorLayout.LayoutParams) params).getBehavior();
            behavior.slideUp(bottomNav);
        } else {
            bottomNav.animate().translationY(0f).setDuration(175).start();
        }
    }
}
