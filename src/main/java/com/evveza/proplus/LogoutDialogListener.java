/*
 * Acts on the logout dialog's answer. On confirm it logs out through AuthManager, starts
 * LoginActivity as a new task that clears the old one, finishes the home activity and shows a
 * toast. Cancel does nothing.
 */
package com.evveza.proplus;

import android.content.Intent;

class LogoutDialogListener implements LogoutDialog.LogoutListener {
    private final LogoutDialogRunnable owner;

    LogoutDialogListener(LogoutDialogRunnable logoutDialogRunnable) {
        this.owner = logoutDialogRunnable;
    }

    @Override
    public void onLogout() {
        AuthManager.getInstance(this.owner.activity).logout();
        Intent intent = new Intent(this.owner.activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.owner.activity.startActivity(intent);
        this.owner.activity.finish();
        HomeActivity.invokeShowToast(this.owner.activity, this.owner.activity.getString(R.string.logout_successful));
    }

    @Override
    public void onCancel() {
    }
}
