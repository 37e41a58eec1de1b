/*
 * Keeps the logged-in user's session and MPIN in the private "user_session" preferences through
 * one shared instance. saveSession writes the login fields and setMpin writes the MPIN pair. The
 * getters read them back with empty-string or false defaults, and logout removes every key. Writes
 * use apply, so they change memory at once and reach disk later.
 */
package com.evveza.proplus;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's session, kept in the "user_session" preferences that the screens also read
 * directly (session_token, user_id, user_name, user_mobile, is_admin).
 */
public class AuthManager {
    private static final String PREFS = "user_session";
    private static AuthManager instance;
    private final SharedPreferences prefs;

    private AuthManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Reuses the cached instance only while its preferences are the same object the application
     * context now returns for "user_session"; otherwise a new instance replaces it. synchronized
     * keeps two threads from building instances at once.
     */
    public static synchronized AuthManager getInstance(Context context) {
        if (instance == null || instance.prefs != context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)) {
            instance = new AuthManager(context);
        }
        return instance;
    }

    public void saveSession(String sessionToken, String userId, String userName, String mobile) {
        prefs.edit()
                .putString("session_token", sessionToken)
                .putString("user_id", userId)
                .putString("user_name", userName)
                .putString("user_mobile", mobile)
                .apply();
    }

    public void setMpin(String mpin, boolean enabled) {
        prefs.edit().putString("mpin", mpin).putBoolean("mpin_enabled", enabled).apply();
    }

    /**
     * A missing token reads as the empty default, so any non-empty stored token counts as logged
     * in.
     */
    public boolean isLoggedIn() {
        return !getSessionToken().isEmpty();
    }

    /** A session is valid while it has both a token and the user it belongs to. */
    public boolean isSessionValid() {
        return isLoggedIn() && !getUserId().isEmpty();
    }

    public String getSessionToken() {
        return prefs.getString("session_token", "");
    }

    public String getUserId() {
        return prefs.getString("user_id", "");
    }

    public String getUserName() {
        return prefs.getString("user_name", "");
    }

    public String getMobileNumber() {
        return prefs.getString("user_mobile", "");
    }

    public String getMpin() {
        return prefs.getString("mpin", "");
    }

    public boolean isMpinEnabled() {
        return prefs.getBoolean("mpin_enabled", false);
    }

    /**
     * clear drops every key in the file, mpin and mpin_enabled included, so MPIN login reads as
     * off afterwards.
     */
    public void logout() {
        prefs.edit().clear().apply();
    }
}
