/*
 * Click listener for handlers that need only a receiver and the clicked View. Opcode 0 goes to the
 * BankAdapter row handler, 1 goes to the jackpot screen, and every other value goes to the
 * starline screen.
 */
package com.evveza.proplus;

import android.view.View;

/**
 * Single named view.OnClickListener implementation.
 * opcode selects the target method.
 */
public final class RouterClickListener implements android.view.View.OnClickListener {

    public final int opcode;
    public final Object target;

    public RouterClickListener(Object target, int opcode) {
        this.opcode = opcode;
        this.target = target;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (opcode) {
            case 0: BankAdapter.BankViewHolder.onItemClick((BankAdapter.BankViewHolder) target, v); break;
            case 1: MainJackpotActivity.ClickHandler.handleClick((MainJackpotActivity) target, v); break;
            default: MainStarlineActivity.ClickHandler.handleClick((MainStarlineActivity) target, v); break;
        }
    }
}
