/*
 * Makes a RecyclerView that reports it cannot scroll in either direction. After the normal measure
 * pass, it replaces its height with the sum of every item's measured height, so all rows are laid
 * out at full height instead of being scrolled inside the view.
 */
package com.evveza.proplus;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class NonScrollableRecyclerView extends RecyclerView {

    public NonScrollableRecyclerView(@NonNull Context context) {
        super(context);
    }

    public NonScrollableRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollableRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Disable vertical scrolling
    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    // Disable horizontal scrolling
    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    // Force full height based on items
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // The super call must run first, because the measured width it sets is reused at full
        // width for each item below.
        super.onMeasure(widthSpec, heightSpec);
        if (getAdapter() != null) {
            int itemCount = getAdapter().getItemCount();
            // With no adapter or zero items, the height stays whatever the normal measure
            // produced.
            if (itemCount > 0) {
                int totalHeight = 0;
                for (int i = 0; i < itemCount; i++) {
                    try {
                        // A fresh holder is created and bound for every position on every measure
                        // pass, so the cost grows with the item count. These holders are never
                        // attached to the view or recycled.
                        RecyclerView.ViewHolder holder = getAdapter().createViewHolder(this, getAdapter().getItemViewType(i));
                        getAdapter().bindViewHolder(holder, i);
                        holder.itemView.measure(
                                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), // Use full width for accurate measurement
                                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                        );
                        // An item that throws adds nothing. For example, three 100-pixel rows with
                        // one failure total 200.
                        totalHeight += holder.itemView.getMeasuredHeight();
                    } catch (Exception e) {
                        // Skip items that fail to bind or measure
                    }
                }
                // The sum ignores the height spec's limits, padding, decorations and item margins.
                setMeasuredDimension(getMeasuredWidth(), totalHeight);
            }
        }
    }

}
