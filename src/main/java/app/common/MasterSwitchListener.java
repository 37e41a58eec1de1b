package app.common;

import android.widget.CompoundButton;

import com.evveza.proplus.NotificationSettingsActivity;

/**
 * Single named OnCheckedChangeListener for NotificationSettingsActivity's master switch. opcode 0
 * is the listener set in onCreate, every other value the one set after the permission check.
 */
public final class MasterSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final int opcode;
    public final NotificationSettingsActivity target;

    public MasterSwitchListener(NotificationSettingsActivity target, int opcode) {
        this.opcode = opcode;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (opcode) {
            case 0: NotificationSettingsActivity.onMasterSwitchChanged(target, buttonView, isChecked); break;
            default: NotificationSettingsActivity.onPermissionMasterSwitchChanged(target, buttonView, isChecked); break;
        }
    }
}
