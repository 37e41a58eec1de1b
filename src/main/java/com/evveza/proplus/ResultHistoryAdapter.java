/*
 * Shows two parallel string lists as RecyclerView rows, pairing markets[i] with results[i]. The
 * row count is the longer of the two lists, and whichever side has no entry for a row shows "-".
 * The lists are public and held by reference, so a caller that changes them must notify the
 * adapter itself.
 */
package com.evveza.proplus;

import androidx.annotation.NonNull;
import app.common.ViewUtils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Adapter for displaying market + result rows in RecyclerView.
 */
public class ResultHistoryAdapter extends RecyclerView.Adapter<ResultHistoryAdapter.ResultViewHolder> {

    public final ArrayList<String> markets;
    public final ArrayList<String> results;

    public ResultHistoryAdapter(Context ctx, ArrayList<String> markets, ArrayList<String> results) {
        // Null lists are replaced with empty ones, so size() and get() below never meet a null
        // list.
        this.markets = markets != null ? markets : new ArrayList<>();
        this.results = results != null ? results : new ArrayList<>();
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = ViewUtils.inflate(parent, R.layout.item_result_history, parent, false);
        return new ResultViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        // The bounds checks let lists of unequal length bind safely instead of throwing on the
        // shorter list.
        if (position < markets.size()) {
            holder.marketText.setText(markets.get(position));
        } else {
            holder.marketText.setText("-");
        }
        if (position < results.size()) {
            holder.resultText.setText(results.get(position));
        } else {
            holder.resultText.setText("-");
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 markets and 2 results give 3 rows, and row index 2 shows its market with a
        // result of "-".
        return Math.max(markets.size(), results.size());
    }

    /**
     * Looks up both text views once per inflated row, so later binds only set their text.
     */
    public static class ResultViewHolder extends RecyclerView.ViewHolder {

        public final TextView marketText;
        public final TextView resultText;

        public ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            marketText = itemView.findViewById(R.id.market);
            resultText = itemView.findViewById(R.id.result);
        }
    }
}
