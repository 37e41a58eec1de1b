/*
 * Runs on the UI thread after home2 data has been stored: it redraws the home2 views, then
 * dismisses the loading helper if one exists.
 */
package com.evveza.proplus;

class HomeBannerUpdateRunnable implements Runnable {
    private final HomeBannerCallback owner;

    HomeBannerUpdateRunnable(HomeBannerCallback homeBannerCallback) {
        this.owner = homeBannerCallback;
    }

    @Override
    public void run() {
        HomeActivity.invokeUpdateHome2UI(this.owner.activity);
        if (HomeActivity.getLoadingHelper(this.owner.activity) != null) {
            HomeActivity.getLoadingHelper(this.owner.activity).dismiss();
        }
    }
}
