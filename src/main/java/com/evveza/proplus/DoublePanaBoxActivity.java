/*
 * Runs the Double Pana Box betting screen: after the base setup, every pana that Rules.numbers
 * gives for ank 0 through 9 fills a five-column grid, and tapping one flips its selected flag and
 * moves it into or out of a horizontal strip of picked panas. Both adapters read the activity's
 * own lists, panaItems and selectedPanas, so toggle and onPickedNumbersAdded change those lists in
 * place and then refresh both adapters. The base class reads the picks through pickedNumbers in
 * tap order, and onPickedNumbersAdded clears them. A BidAdapter shows the bid list, where a row's
 * delete icon removes that bid.
 */
package com.evveza.proplus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The betting screen for PanelType.Panel.DOUBLE_PANA_BOX, opened from PanelListActivity with its
 * six extras (market_name, game_type, is_open, is_close, open_time, close_time).
 */
public class DoublePanaBoxActivity extends UniversalBettingActivity {

    @Override
    protected PanelType.Panel fixedPanel() {
        return PanelType.Panel.DOUBLE_PANA_BOX;
    }

    @Override
    protected int dialogSelector() {
        return 3;
    }

    /** placeBet's callback; DispatchRunnable delivers its answer (kinds 14/15). */
    public static class ApiResponseCallback extends UniversalBettingActivity.BetResponse {
        public ApiResponseCallback(UniversalBettingActivity activity) {
            super(activity);
        }

        @Override
        protected Runnable dispatch(Object payload, boolean success) {
            return success ? new DispatchRunnable(14, this, payload) : new DispatchRunnable(15, this, payload);
        }
    }

    @Override
    protected BetResponse newBetResponse() {
        return new ApiResponseCallback(this);
    }

    /** Every Double Pana, grouped by ank, and the ones picked for the next Add. */
    final List<PanaItem> panaItems = new ArrayList<>();
    final List<PanaItem> selectedPanas = new ArrayList<>();
    PanaAdapter panaAdapter;
    SelectedPanaAdapter selectedAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops when the base onCreate has finished the activity or left panel unset, so no grid
        // is built for a screen that is going away.
        if (isFinishing() || panel == null) return;
        // Walks ank 0 to 9 and appends each string Rules.numbers returns for that ank, so the grid
        // stays grouped by ank in ascending order.
        for (int ank = 0; ank <= 9; ank++) {
            for (String p : Rules.numbers(PanelType.Panel.DOUBLE_PANA_BULK, String.valueOf(ank), "", null)) {
                panaItems.add(new PanaItem(p));
            }
        }
        RecyclerView grid = findViewById(R.id.pana_grid_recycler);
        grid.setVisibility(View.VISIBLE);
        grid.setLayoutManager(new GridLayoutManager(this, 5));
        panaAdapter = new PanaAdapter(this, panaItems);
        grid.setAdapter(panaAdapter);
        RecyclerView selected = findViewById(R.id.selected_pana_recycler);
        selected.setVisibility(View.VISIBLE);
        selected.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The selected adapter is given the selectedPanas list itself, so adding to or removing
        // from that list changes what the strip shows once it is notified.
        selectedAdapter = new SelectedPanaAdapter(this, selectedPanas);
        selected.setAdapter(selectedAdapter);
    }

    /**
     * Called from both grids, so one PanaItem object carries the flag that both views show. A
     * first tap sets selected and appends the item, and a second tap clears it and removes that
     * same object.
     */
    void toggle(PanaItem item) {
        item.selected = !item.selected;
        if (item.selected) selectedPanas.add(item); else selectedPanas.remove(item);
        // Both adapters need a full refresh: the grid cell's highlight depends on the flag, and
        // the strip's length depends on the list.
        panaAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    protected List<String> pickedNumbers() {
        // Returns the pana strings in the order they were tapped, because selectedPanas is only
        // appended to in toggle.
        List<String> out = new ArrayList<>();
        for (PanaItem item : selectedPanas) out.add(item.pana);
        return out;
    }

    @Override
    protected void onPickedNumbersAdded() {
        // The flags are reset before the list is cleared. If the list were cleared first, those
        // items would still be flagged, they would stay highlighted on the grid, and a later tap
        // would unselect them instead of picking them.
        for (PanaItem item : selectedPanas) item.selected = false;
        selectedPanas.clear();
        panaAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    protected EntryAdapter newEntryAdapter() {
        return new BidAdapter(this, entries);
    }

    /** One Double Pana on the grid. */
    public static class PanaItem {
        public final String pana;
        public boolean selected;

        public PanaItem(String pana) {
            this.pana = pana;
        }
    }

    static class PanaHolder extends RecyclerView.ViewHolder {
        final TextView text;

        PanaHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.pana_text);
        }
    }

    /** The grid of Double Panas; a tap picks or unpicks one. */
    public static class PanaAdapter extends RecyclerView.Adapter<PanaHolder> {
        final DoublePanaBoxActivity activity;
        final List<PanaItem> items;

        PanaAdapter(DoublePanaBoxActivity activity, List<PanaItem> items) {
            this.activity = activity;
            this.items = items;
        }

        @NonNull
        @Override
        public PanaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PanaHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pana_choice, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PanaHolder holder, int position) {
            PanaItem item = items.get(position);
            holder.text.setText(item.pana);
            holder.text.setSelected(item.selected);
            // The listener gets kind 2 with this adapter and the bound item. The item is captured
            // at bind time, so each cell's click refers to the pana it is showing.
            holder.itemView.setOnClickListener(new DispatchClickListener(2, this, item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static void onItemClick(PanaAdapter adapter, PanaItem item, View v) {
            adapter.activity.toggle(item);
        }
    }

    /** The picked panas; a tap unpicks one. */
    public static class SelectedPanaAdapter extends PanaAdapter {
        SelectedPanaAdapter(DoublePanaBoxActivity activity, List<PanaItem> items) {
            super(activity, items);
        }

        @Override
        public void onBindViewHolder(@NonNull PanaHolder holder, int position) {
            PanaItem item = items.get(position);
            holder.text.setText(item.pana);
            // Every item in this list is picked, so the highlight is forced on instead of being
            // read from the flag.
            holder.text.setSelected(true);
            // Kind 3 goes with this adapter. A tap reaches toggle, which clears the flag and drops
            // the item from the strip.
            holder.itemView.setOnClickListener(new DispatchClickListener(3, this, item));
        }

        public static void onItemClick(SelectedPanaAdapter adapter, PanaItem item, View v) {
            adapter.activity.toggle(item);
        }
    }

    /** The bid list; a row's delete icon removes the bid. */
    public static class BidAdapter extends UniversalBettingActivity.EntryAdapter {
        BidAdapter(UniversalBettingActivity activity, List<BetEntry> items) {
            super(activity, items);
        }

        @NonNull
        @Override
        public EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BidViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bet_entry, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EntryViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // The delete listener captures the holder and not the position, because rows shift
            // after an earlier removal.
            holder.delete.setOnClickListener(new DispatchClickListener(4, this, holder));
        }

        public static void onItemClick(BidAdapter adapter, BidViewHolder holder, View v) {
            // The position is read when the tap happens, so it points at the row's current place
            // in the list and not where it was first bound.
            adapter.activity.removeEntry(holder.getAdapterPosition());
        }

        public static class BidViewHolder extends UniversalBettingActivity.EntryAdapter.EntryViewHolder {
            public BidViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
