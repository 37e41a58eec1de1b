/*
 * Binds a list of market names to rows that each carry a Panel and a Jodi button. Taps go to the
 * listener with that row's market name. The adapter keeps its own list, and updateItems redraws
 * everything.
 */
package com.evveza.proplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The chart screen's market list: one row per market name with Panel and Jodi buttons.
 */
public class MarketAdapter extends RecyclerView.Adapter<MarketAdapter.MarketViewHolder> {

    public interface MarketAdapterListener {
        void onPanelClick(String marketName);
        void onJodiClick(String marketName);
    }

    static final class MarketViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final Button panel;
        final Button jodi;

        MarketViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.market_name);
            panel = itemView.findViewById(R.id.btn_panel);
            jodi = itemView.findViewById(R.id.btn_jodi);
        }
    }

    /**
     * Own list: callers' lists are copied in, so later changes to them do not reach the adapter
     * without updateItems.
     */
    private final ArrayList<String> items = new ArrayList<>();
    private final MarketAdapterListener listener;

    public MarketAdapter(ArrayList<String> items, MarketAdapterListener listener) {
        // A null list leaves the adapter empty instead of failing.
        if (items != null) this.items.addAll(items);
        this.listener = listener;
    }

    /** Replaces the shown markets. The list passed in is copied. */
    public void updateItems(ArrayList<String> newItems) {
        items.clear();
        if (newItems != null) items.addAll(newItems);
        // Every row is rebound, since no finer change information is kept.
        notifyDataSetChanged();
    }

    @Override
    public MarketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_chart, parent, false);
        return new MarketViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MarketViewHolder holder, int position) {
        String market = items.get(position);
        holder.name.setText(market);
        // The listener is set again on each bind, capturing the market at this position, so a
        // recycled row never reports its previous market. A null listener makes the buttons do
        // nothing.
        holder.panel.setOnClickListener(v -> { if (listener != null) listener.onPanelClick(market); });
        holder.jodi.setOnClickListener(v -> { if (listener != null) listener.onJodiClick(market); });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
