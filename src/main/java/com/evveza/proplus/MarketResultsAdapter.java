/*
 * Turns a JSON array of market rows into cards showing the market's name, result, open and close
 * times and a coloured status. A tap goes on to PanelListActivity only while open or close betting
 * runs. updateData swaps the whole array and redraws every row; a null array, at construction or
 * on update, becomes an empty one, so the list just shows nothing. Each bind reads its fields with
 * defaults, so a missing or non-object row still binds as blank text with the closed status. The
 * tap handler captures that row's values at bind time.
 */
package com.evveza.proplus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home list of market results (home2 "result" rows: market, open_time, close_time, result,
 * is_open, is_close). Tapping a market that still takes bids opens its PanelListActivity.
 */
public class MarketResultsAdapter extends RecyclerView.Adapter<MarketResultsAdapter.ResultViewHolder> {
    /**
     * The rows on show; never null, because both the constructor and updateData replace null with
     * an empty array.
     */
    private JSONArray markets;

    public MarketResultsAdapter(JSONArray markets) {
        this.markets = markets != null ? markets : new JSONArray();
    }

    public void updateData(JSONArray newMarkets) {
        this.markets = newMarkets != null ? newMarkets : new JSONArray();
        // Whole-list refresh: old and new rows are not compared, so every visible card rebinds.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return markets.length();
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_result, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        // optJSONObject gives null for an entry that is not an object; an empty object then makes
        // every read below fall back to its default.
        JSONObject item = markets.optJSONObject(position);
        if (item == null) item = new JSONObject();
        final String market = item.optString("market", "");
        final String openTime = item.optString("open_time", "");
        final String closeTime = item.optString("close_time", "");
        // A flag counts as set only when its text is exactly "1"; a numeric 1 reads as "1" through
        // optString, while true reads as "true" and is not set.
        final String isOpen = item.optString("is_open", "0");
        final String isClose = item.optString("is_close", "0");
        String result = item.optString("result", "");

        holder.marketName.setText(market);
        // An empty result shows the masked placeholder rather than a blank line.
        holder.marketResult.setText(result.isEmpty() ? "***-**-***" : result);
        holder.openTime.setText("Open: " + openTime);
        holder.closeTime.setText("Close: " + closeTime);

        // Either flag keeps the card playable, but is_open decides the status text first: is_open
        // "0" with is_close "1" gives orange "Running for close" and PLAY, while both "0" gives
        // the red closed text and CLOSED.
        final boolean bettingOpen = "1".equals(isOpen) || "1".equals(isClose);
        if ("1".equals(isOpen)) {
            holder.marketStatus.setText("Betting is running");
            holder.marketStatus.setTextColor(Color.parseColor("#2E7D32"));
        } else if ("1".equals(isClose)) {
            holder.marketStatus.setText("Running for close");
            holder.marketStatus.setTextColor(Color.parseColor("#EF6C00"));
        } else {
            holder.marketStatus.setText("Betting closed for today");
            holder.marketStatus.setTextColor(Color.parseColor("#C62828"));
        }
        holder.playLabel.setText(bettingOpen ? "PLAY" : "CLOSED");

        // The listener is set on every bind because a recycled holder would otherwise keep the
        // previous row's market and flags.
        holder.itemView.setOnClickListener(v -> {
            Context context = v.getContext();
            if (!bettingOpen) {
                Toast.makeText(context, "Betting is closed for " + market, Toast.LENGTH_SHORT).show();
                return;
            }
            // The flags and times travel as the same strings read above, so the next screen sees
            // exactly what this card showed.
            Intent intent = new Intent(context, PanelListActivity.class);
            intent.putExtra("market_name", market);
            intent.putExtra("game_type", "main");
            intent.putExtra("is_open", isOpen);
            intent.putExtra("is_close", isClose);
            intent.putExtra("open_time", openTime);
            intent.putExtra("close_time", closeTime);
            context.startActivity(intent);
        });
    }

    static class ResultViewHolder extends RecyclerView.ViewHolder {
        final TextView marketName;
        final TextView marketResult;
        final TextView openTime;
        final TextView closeTime;
        final TextView marketStatus;
        final TextView playLabel;

        ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            marketName = itemView.findViewById(R.id.market_name_text);
            marketResult = itemView.findViewById(R.id.market_result_text);
            openTime = itemView.findViewById(R.id.market_open_time_text);
            closeTime = itemView.findViewById(R.id.market_close_time_text);
            marketStatus = itemView.findViewById(R.id.market_status_text);
            playLabel = itemView.findViewById(R.id.market_play_label);
        }
    }
}
