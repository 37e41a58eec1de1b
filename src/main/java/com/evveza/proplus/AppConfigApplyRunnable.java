/*
 * Runs on the UI thread after a config response has been stored: it reloads the latest news, then
 * refreshes which games are visible.
 */
package com.evveza.proplus;

class AppConfigApplyRunnable implements Runnable {
    private final AppConfigCallback owner;

    AppConfigApplyRunnable(AppConfigCallback appConfigCallback) {
        this.owner = appConfigCallback;
    }

    @Override
    public void run() {
        HomeActivity.invokeLoadLatestNews(this.owner.activity);
        HomeActivity.invokeUpdateGameVisibility(this.owner.activity);
    }
}
