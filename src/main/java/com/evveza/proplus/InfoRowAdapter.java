/*
 * Binds a list of Row values to item_pages_row views: the title always, and the subtitle and value
 * only when they are non-empty. The value uses the row's own colour, or the view's original
 * colours when the row sets none. setRows replaces the whole list and redraws it. One shared click
 * listener goes on every row; the listener tells rows apart by the Row.tag that is set on each
 * view, and getRow gives access by position.
 */
package com.evveza.proplus;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of title, subtitle and value for the info screens (notifications, rates, starline and
 * jackpot slots). Each row's tag is set on its view, so a click listener can tell rows apart.
 */
class InfoRowAdapter extends RecyclerView.Adapter<InfoRowAdapter.RowHolder> {

    static final class Row {
        final String title;
        final String subtitle;
        final String value;
        final Object tag;
        /**
         * 0 means no override, so a colour whose int value is 0 cannot be chosen as an override.
         */
        int valueColor;

        Row(String title, String subtitle, String value, Object tag) {
            this.title = title;
            this.subtitle = subtitle;
            this.value = value;
            this.tag = tag;
        }
    }

    static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final TextView value;
        final ColorStateList defaultValueColors;

        RowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_title);
            subtitle = itemView.findViewById(R.id.row_subtitle);
            value = itemView.findViewById(R.id.row_value);
            // Captured from the freshly inflated view before any bind, so a recycled holder can be
            // restored after a coloured row has used it.
            defaultValueColors = value.getTextColors();
        }
    }

    private final List<Row> rows = new ArrayList<>();
    private final View.OnClickListener clickListener;

    InfoRowAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Copies the given rows into the adapter's own list, so later changes to newRows do not show
     * until setRows is called again.
     */
    void setRows(List<Row> newRows) {
        rows.clear();
        rows.addAll(newRows);
        notifyDataSetChanged();
    }

    Row getRow(int position) {
        return rows.get(position);
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pages_row, parent, false);
        return new RowHolder(v);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Row row = rows.get(position);
        holder.title.setText(row.title);
        show(holder.subtitle, row.subtitle);
        show(holder.value, row.value);
        // The colour is set on every bind; without the else branch a recycled view would keep an
        // earlier row's colour.
        if (row.valueColor != 0) holder.value.setTextColor(row.valueColor);
        else holder.value.setTextColor(holder.defaultValueColors);
        holder.itemView.setTag(row.tag);
        // With a null listener no row ever gets one; otherwise every row shares the same listener.
        if (clickListener != null) holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        // A null or empty text hides the view so the row collapses around it.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
