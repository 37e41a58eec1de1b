/*
 * Lets one OnClickListener class serve list rows across many screens. Each instance stores an
 * opcode, a receiver and one extra value. A click calls the static handler that the opcode names,
 * passing those two values and the clicked View. The caller must pair each opcode with a target
 * and an argument of the matching types, because the casts happen only when the click arrives.
 */
package com.evveza.proplus;

import android.view.View;

/**
 * Single dispatch view.OnClickListener.
 * opcode picks the target method; argument is the companion item.
 */
public final class DispatchClickListener implements android.view.View.OnClickListener {

    /**
     * Picks the handler in onClick; values 11, 12, 13, 16 and anything above 17 have no case of
     * their own and reach the default branch.
     */
    public final int opcode;
    /**
     * Receiver passed first to the handler, usually an adapter or view holder; a wrong type throws
     * ClassCastException on click, not at construction.
     */
    public final Object target;
    /**
     * Second handler value, mostly the row's data item; for opcodes 0 and 4 it is a view holder
     * instead.
     */
    public final Object argument;

    public DispatchClickListener(int opcode, Object target, Object argument) {
        this.opcode = opcode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (opcode) {
            case 0: AllInOneActivity.EntryAdapter.onItemClick((AllInOneActivity.EntryAdapter) target, (AllInOneActivity.EntryAdapter.EntryViewHolder) argument, v); break;
            case 1: BidHistoryActivity.BidHistoryAdapter.BidViewHolder.onItemClick((BidHistoryActivity.BidHistoryAdapter.BidViewHolder) target, (BidHistoryActivity.BidRecord) argument, v); break;
            case 2: DoublePanaBoxActivity.PanaAdapter.onItemClick((DoublePanaBoxActivity.PanaAdapter) target, (DoublePanaBoxActivity.PanaItem) argument, v); break;
            case 3: DoublePanaBoxActivity.SelectedPanaAdapter.onItemClick((DoublePanaBoxActivity.SelectedPanaAdapter) target, (DoublePanaBoxActivity.PanaItem) argument, v); break;
            case 4: DoublePanaBoxActivity.BidAdapter.onItemClick((DoublePanaBoxActivity.BidAdapter) target, (DoublePanaBoxActivity.BidAdapter.BidViewHolder) argument, v); break;
            case 5: FundsActivity.TransactionAdapter.TransactionViewHolder.onItemClick((FundsActivity.TransactionAdapter.TransactionViewHolder) target, (FundsActivity.Transaction) argument, v); break;
            case 6: JackpotBidHistoryActivity.BidHistoryAdapter.BidViewHolder.onItemClick((JackpotBidHistoryActivity.BidHistoryAdapter.BidViewHolder) target, (JackpotBidHistoryActivity.BidRecord) argument, v); break;
            case 7: JackpotWinHistoryActivity.WinHistoryAdapter.WinViewHolder.onItemClick((JackpotWinHistoryActivity.WinHistoryAdapter.WinViewHolder) target, (JackpotWinHistoryActivity.WinRecord) argument, v); break;
            case 8: MyBidsActivity.BidAdapter.BidViewHolder.onItemClick((MyBidsActivity.BidAdapter.BidViewHolder) target, (MyBidsActivity.BidRecord) argument, v); break;
            case 9: PanelListActivity.PanelCardAdapter.onItemClick((PanelListActivity.PanelCardAdapter) target, (PanelListActivity.PanelItem) argument, v); break;
            case 10: SingleDigitBulkActivity.DigitAdapter.DigitViewHolder.onItemClick((SingleDigitBulkActivity.DigitAdapter.DigitViewHolder) target, (SingleDigitBulkActivity.BidEntry) argument, v); break;
            case 14: StarlineBidHistoryActivity.BidHistoryAdapter.BidViewHolder.onItemClick((StarlineBidHistoryActivity.BidHistoryAdapter.BidViewHolder) target, (StarlineBidHistoryActivity.BidRecord) argument, v); break;
            case 15: StarlineWinHistoryActivity.WinHistoryAdapter.WinViewHolder.onItemClick((StarlineWinHistoryActivity.WinHistoryAdapter.WinViewHolder) target, (StarlineWinHistoryActivity.WinRecord) argument, v); break;
            // Opcode 17 is the one that WalletProviderDialog's provider rows bind, passing the
            // holder and its WalletProvider.
            case 17: WalletProviderDialog.ProviderAdapter.ProviderViewHolder.onItemClick((WalletProviderDialog.ProviderAdapter.ProviderViewHolder) target, (WalletProviderDialog.WalletProvider) argument, v); break;
            // Unlike the other branches, the default calls handleExpandClick, so any opcode not
            // listed above lands here.
            default: WinHistoryActivity.WinHistoryAdapter.WinViewHolder.handleExpandClick((WinHistoryActivity.WinHistoryAdapter.WinViewHolder) target, (WinHistoryActivity.WinRecord) argument, v); break;
        }
    }
}
