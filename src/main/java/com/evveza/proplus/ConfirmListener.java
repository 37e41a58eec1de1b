/*
 * Package-private callback with separate no-argument confirm and cancel methods.
 */
package com.evveza.proplus;

interface ConfirmListener {
    void onConfirm();
    void onCancel();
}
