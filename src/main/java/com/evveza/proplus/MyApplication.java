package com.evveza.proplus;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * The application class. It keeps the activity in the foreground so that code without an
 * activity of its own (ApiService's security and network dialogs) can show a dialog on it.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityCallback(this));
    }

    /** The activity last created, started or resumed and not yet destroyed; null if none. */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    void clearCurrentActivity(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    /** Tracks the current activity for {@link MyApplication}. */
    public static class ActivityCallback implements ActivityLifecycleCallbacks {

        private final MyApplication app;

        public ActivityCallback(MyApplication app) {
            this.app = app;
        }

        /** Static entry used by TargetDispatchTask (code 9): makes the activity current. */
        public static void handleActivity(ActivityCallback callback, Activity activity) {
            callback.app.setCurrentActivity(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            app.setCurrentActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            app.setCurrentActivity(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            app.setCurrentActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Kept: a dialog may still be shown on a paused activity until another one resumes.
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            app.clearCurrentActivity(activity);
        }
    }
}
