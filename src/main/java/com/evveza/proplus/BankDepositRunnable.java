/*
 * Wraps a DepositCallback so that one of its two static handlers can be posted as a Runnable.
 */
package com.evveza.proplus;

/** Runs one of two BankDepositActivity.DepositCallback actions, chosen by opcode. */
public final class BankDepositRunnable implements Runnable {
    public final int opcode;
    public final BankDepositActivity.DepositCallback owner;

    public BankDepositRunnable(BankDepositActivity.DepositCallback owner, int opcode) {
        this.opcode = opcode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Opcode 0 runs the success handler; every other value runs the error handler.
        if (opcode == 0) {
            BankDepositActivity.DepositCallback.handleSuccess(owner);
        } else {
            BankDepositActivity.DepositCallback.handleError(owner);
        }
    }
}
