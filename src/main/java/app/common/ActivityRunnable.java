/*
 * Runs a static task chosen by opcode; opcode 26 calls NotificationPermissionActivity.proceed with
 * target cast to that activity.
 */
package app.common;

import com.evveza.proplus.NotificationPermissionActivity;

/**
 * Single named Runnable; opcode selects the target method.
 */
public final class ActivityRunnable implements Runnable {

    public final Object target;
    public final int opcode;

    public ActivityRunnable(Object target, int opcode) {
        this.target = target;
        this.opcode = opcode;
    }

    @Override
    public void run() {
        switch (opcode) {
            case 26: NotificationPermissionActivity.proceed((NotificationPermissionActivity) target); break;
            // Other opcodes are accepted at construction and only throw when run.
            default: throw new IllegalStateException("No task " + opcode);
        }
    }
}
