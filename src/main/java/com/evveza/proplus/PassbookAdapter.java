/*
 * Renders passbook entries from seven parallel lists that share the same index, and the size of
 * dates sets the item count. Each row shows a signed, coloured amount, a remark and before/after
 * deduction values. When a row's PassbookDetail is expandable, a hidden detail panel is also
 * filled, and tapping the expand icon or the top row toggles it. Whether a row is expanded is
 * stored only in the panel's visibility, and every bind resets it to collapsed.
 */
package com.evveza.proplus;

import app.common.ViewUtils;
import app.common.PassbookDetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PassbookAdapter extends RecyclerView.Adapter<PassbookAdapter.PassbookViewHolder> {

    public final Context context;
    /**
     * The constructor replaces these empty-list initializers with the caller's lists, keeping the
     * references without copying them. Every list must be at least as long as dates, because
     * binding indexes each one at the same position and a shorter list throws
     * IndexOutOfBoundsException.
     */
    public ArrayList<String> dates = new ArrayList<>();
    public ArrayList<String> amounts = new ArrayList<>();
    public final ArrayList<String> types;
    public ArrayList<String> remarks = new ArrayList<>();
    public ArrayList<String> beforeDeductions = new ArrayList<>();
    public ArrayList<String> afterDeductions = new ArrayList<>();
    public ArrayList<PassbookDetail> details = new ArrayList<>();

    public PassbookAdapter(Context context, ArrayList<String> dates, ArrayList<String> amounts, ArrayList<String> types,  ArrayList<String> remarks,  ArrayList<String> beforeDeductions,  ArrayList<String> afterDeductions, ArrayList<PassbookDetail> details) {
        this.context = context;
        this.dates = dates;
        this.amounts = amounts;
        this.types = types;
        this.remarks = remarks;
        this.beforeDeductions = beforeDeductions;
        this.afterDeductions = afterDeductions;
        this.details = details;
    }

    @Override
    public PassbookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewUtils.inflate(parent, R.layout.passbook_item, parent, false);
        return new PassbookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PassbookViewHolder holder, int position) {
        holder.dateView.setText(dates.get(position));
        String amount = this.amounts.get(position);
        // Only the exact, case-sensitive value "credit" counts as a credit. For example, "credit"
        // with "100" shows "+100" in green, while "debit" or any other value shows "-100" in red.
        if (this.types.get(position).equals("credit")) {
            holder.amountView.setText("+" + amount);
            holder.amountView.setTextColor(this.context.getResources().getColor(android.R.color.holo_green_dark));
        } else {
            holder.amountView.setText("-" + amount);
            holder.amountView.setTextColor(this.context.getResources().getColor(android.R.color.holo_red_dark));
        }
        // A remark containing "Deposit by" anywhere, such as "Deposit by UPI", is shortened to
        // just "Deposit". Other remarks are shown unchanged.
        if (this.remarks.get(position).contains("Deposit by")) {
            holder.remarkView.setText("Deposit");

        } else {
            holder.remarkView.setText(this.remarks.get(position));
        }
        CharSequence beforeDeduction = this.beforeDeductions.get(position);
        holder.beforeDeductionView.setText(beforeDeduction);
        CharSequence afterDeduction = this.afterDeductions.get(position);
        holder.afterDeductionView.setText(afterDeduction);

        // Holders are recycled, so the panel is collapsed and the icon reset before the branch.
        // Without this, a row scrolled into view could appear expanded from an earlier position.
        holder.exView.setVisibility(View.GONE);
        holder.expIcon.setImageResource(R.drawable.ic_expand_more);
        // For rows that cannot expand, the else branch hides the icon and removes both listeners,
        // so taps on a recycled row cannot open a stale panel.
        if (this.details.get(position).isExpandable()) {
            holder.expIcon.setVisibility(View.VISIBLE);
            String type = this.details.get(position).getType();
            holder.exTypeView.setText(type);
            String game = this.details.get(position).getGame();
            holder.exGameView.setText(game);
            String market = this.details.get(position).getMarket();
            holder.exMarketView.setText(market);
            // The detail date comes from the row's dates list, not from PassbookDetail.
            CharSequence date = this.dates.get(position);
            holder.exDateView.setText(date);
            String amountEx = this.details.get(position).getPlayed();
            holder.exPlayedView.setText(amountEx);
            String win = this.details.get(position).getWin();
            holder.exWinView.setText(win);
            String bid = this.details.get(position).getBid();
            holder.exBidView.setText(bid);
            String status = this.details.get(position).getStatus();
            holder.exStatusView.setText(status);
            String number = this.details.get(position).getNumber();
            holder.exNumberView.setText(number);

            // The icon and the top row both toggle the same panel, so a tap on either one flips
            // it. The view argument is passed along but not read.
            holder.expIcon.setOnClickListener(view -> toggleDetails(holder, view));
            holder.topView.setOnClickListener(view -> toggleExpandView(holder, view));

        } else {
            holder.expIcon.setVisibility(View.GONE);
            holder.expIcon.setOnClickListener(null);
            holder.topView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return this.dates.size();
    }

    // Shows or hides the detail section and swaps the expand icon
    private static void toggleDetails(PassbookViewHolder holder, View view) {
        // Visibility is the only record of expanded state. GONE opens the panel and shows the
        // "less" icon, and any other visibility closes it.
        if (holder.exView.getVisibility() == View.GONE) {
            holder.exView.setVisibility(View.VISIBLE);
            holder.expIcon.setImageResource(R.drawable.ic_expand_less);
        } else {
            holder.exView.setVisibility(View.GONE);
            holder.expIcon.setImageResource(R.drawable.ic_expand_more);
        }
    }
    /**
     * Same logic as toggleDetails. It is bound to the top row while toggleDetails is bound to the
     * icon, so both taps work on one shared state.
     */
    private static void toggleExpandView(PassbookViewHolder holder, View view) {
        if (holder.exView.getVisibility() == View.GONE) {
            holder.exView.setVisibility(View.VISIBLE);
            holder.expIcon.setImageResource(R.drawable.ic_expand_less);
        } else {
            holder.exView.setVisibility(View.GONE);
            holder.expIcon.setImageResource(R.drawable.ic_expand_more);
        }
    }

    /**
     * Looks up every row view once when the holder is created, so binds avoid repeated
     * findViewById calls. A field is null if its id is missing from passbook_item.
     */
    public class PassbookViewHolder extends RecyclerView.ViewHolder {
        public final TextView dateView;
        public final TextView amountView;
        public final TextView remarkView;
        public final TextView beforeDeductionView;
        public final TextView afterDeductionView;
        public final ImageView expIcon; // Reference to the expand/collapse icon
        public final RelativeLayout topView;
        public final LinearLayout exView;
        public final TextView exTypeView;
        public final TextView exGameView;
        public final TextView exMarketView;
        public final TextView exDateView;
        public final TextView exPlayedView;
        public final TextView exWinView;
        public final TextView exBidView;
        public final TextView exStatusView;
        public final TextView exNumberView;

        public PassbookViewHolder(View view) {
            super(view);
            this.dateView = view.findViewById(R.id.date);
            this.amountView = view.findViewById(R.id.amount);
            this.remarkView = view.findViewById(R.id.remark);
            this.beforeDeductionView = view.findViewById(R.id.before_deduction);
            this.afterDeductionView = view.findViewById(R.id.after_deduction);

            this.expIcon = view.findViewById(R.id.exp_icon);
            this.topView = view.findViewById(R.id.topView);
            this.exView = view.findViewById(R.id.ex_view);
            this.exTypeView = view.findViewById(R.id.ex_type);
            this.exGameView = view.findViewById(R.id.ex_game);
            this.exMarketView = view.findViewById(R.id.ex_market);
            this.exDateView = view.findViewById(R.id.ex_date);
            this.exPlayedView = view.findViewById(R.id.ex_played);
            this.exWinView = view.findViewById(R.id.ex_win);
            this.exBidView = view.findViewById(R.id.ex_bid);
            this.exStatusView = view.findViewById(R.id.ex_status);
            this.exNumberView = view.findViewById(R.id.ex_number);

        }
    }
}
