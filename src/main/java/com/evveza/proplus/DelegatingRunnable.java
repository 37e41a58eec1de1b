/*
 * Forwards to QRCodeDepositCallback: run() calls its static handleError with the stored owner when
 * caseIndex is 0, and handleSuccess for every other index.
 */
package com.evveza.proplus;

public final class DelegatingRunnable implements Runnable {

    public final int caseIndex;

    public final QRCodeDepositCallback owner;

    public DelegatingRunnable(QRCodeDepositCallback callback, int i) {
        this.caseIndex = i;
        this.owner = callback;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                QRCodeDepositCallback.handleError(this.owner);
                return;
            default:
                QRCodeDepositCallback.handleSuccess(this.owner);
                return;
        }
    }
}
