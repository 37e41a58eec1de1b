/*
 * UI-thread fallback after a failed config request: it reloads the latest news and leaves game
 * visibility as it was.
 */
package com.evveza.proplus;

class AppConfigErrorRunnable implements Runnable {
    private final AppConfigCallback owner;

    AppConfigErrorRunnable(AppConfigCallback appConfigCallback) {
        this.owner = appConfigCallback;
    }

    @Override
    public void run() {
        HomeActivity.invokeLoadLatestNews(this.owner.activity);
    }
}
