/*
 * Routes a click to a static handler chosen by opcode; only opcode 8 is handled, and it calls
 * NotificationPermissionActivity.handleEnableClick with target cast to that activity.
 */
package app.common;

import android.view.View;

import com.evveza.proplus.NotificationPermissionActivity;

/**
 * Single named View.OnClickListener; opcode selects the target method.
 */
public final class ActivityClickListener implements View.OnClickListener {

    public final Object target;
    public final int opcode;

    public ActivityClickListener(Object target, int opcode) {
        this.target = target;
        this.opcode = opcode;
    }

    @Override
    public void onClick(View v) {
        switch (opcode) {
            case 8: NotificationPermissionActivity.handleEnableClick((NotificationPermissionActivity) target, v); break;
            // Other opcodes are accepted by the constructor and only throw when the view is
            // clicked.
            default: throw new IllegalStateException("No click handler " + opcode);
        }
    }
}
