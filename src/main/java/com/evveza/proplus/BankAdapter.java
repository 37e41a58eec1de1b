/*
 * Shows a list of Bank rows that can be narrowed by a text query, with one row marked as selected.
 * The full list and the shown list are kept apart: filter() rebuilds filteredItems from items, and
 * every bind, count and click reads filteredItems. A row click goes through RouterClickListener
 * with opcode 0 to the holder, which updates selectedPosition, rebinds the affected rows and hands
 * the clicked Bank to the listener.
 */
package com.evveza.proplus;

import app.common.Bank;
import androidx.annotation.NonNull;
import app.common.ViewUtils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the bank list
 */
public class BankAdapter extends RecyclerView.Adapter<BankAdapter.BankViewHolder> {

    /**
     * Full list, copied from the constructor argument; filter() only reads it, so clearing the
     * query can restore every bank.
     */
    public final ArrayList<Bank> items;
    /**
     * Rows actually shown; getItemCount, onBindViewHolder and the click handler all index into
     * this list.
     */
    public final ArrayList<Bank> filteredItems;
    public final OnBankSelectedListener listener;
    /**
     * Index into filteredItems of the highlighted row; -1 means no row is highlighted.
     */
    public int selectedPosition = -1;

    public interface OnBankSelectedListener {
        void onBankSelected(Bank item);
    }

    public BankAdapter(List<Bank> items, OnBankSelectedListener listener) {
        this.items = new ArrayList<>(items);
        this.filteredItems = new ArrayList<>(items);
        this.listener = listener;
    }

    /**
     * Filter items by search query
     */
    public void filter(String query) {
        filteredItems.clear();
        // A null, empty or whitespace-only query shows everything; trim is used only for this
        // test, so a non-blank query keeps its spaces when matching.
        if (query == null || query.trim().isEmpty()) {
            filteredItems.addAll(items);
        } else {
            // Matching ignores case and checks both name and code: query "Sb" becomes "sb" and
            // keeps a bank named "SBI" as well as any bank whose code contains "sb".
            String searchQuery = query.toLowerCase();
            for (Bank item : items) {
                if (item.getName().toLowerCase().contains(searchQuery) ||
                    item.getCode().toLowerCase().contains(searchQuery)) {
                    filteredItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewUtils.inflate(parent, R.layout.item_bank, parent, false);
        return new BankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BankViewHolder holder, int position) {
        holder.bind(filteredItems.get(position), position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    /**
     * Marks the given position as selected and rebinds the old and new rows.
     */
    public void setSelectedPosition(int position) {
        // Both the old and the new row must be rebound, because each row's indicator is set only
        // in bind; passing -1 just clears the old row.
        int oldPosition = selectedPosition;
        selectedPosition = position;

        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
        }
    }

    public class BankViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView nameView;
        public final TextView codeView;
        public final ImageView indicator;

        public BankViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.bank_icon);
            nameView = itemView.findViewById(R.id.bank_name);
            codeView = itemView.findViewById(R.id.bank_code);
            indicator = itemView.findViewById(R.id.selection_indicator);

            itemView.setOnClickListener(new RouterClickListener(this, 0));
        }

        public static void onItemClick(BankViewHolder holder, android.view.View view) {
            holder.handleClick(view);
        }

        private void handleClick(android.view.View view) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder is no longer tied to an adapter row, so the click is
            // ignored.
            if (position == RecyclerView.NO_POSITION) return;
            BankAdapter bankAdapter = BankAdapter.this;
            bankAdapter.setSelectedPosition(position);
            if (bankAdapter.listener != null) {
                bankAdapter.listener.onBankSelected(bankAdapter.filteredItems.get(position));
            }
        }

        public void bind(Bank item, boolean isSelected) {
            icon.setImageResource(item.getIconRes());
            nameView.setText(item.getName());
            codeView.setText(item.getCode());

            // Show/hide selection indicator
            indicator.setVisibility(isSelected ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }
}
