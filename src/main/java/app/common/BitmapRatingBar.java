/*
 * A rating bar that keeps a StarDrawableHelper and sizes its width from that helper's tile bitmap.
 * The one- and two-argument constructors both chain to the three-argument one. They pass a null
 * attribute set and the ratingBarStyle theme attribute where they have none. The three-argument
 * constructor builds the helper and hands it the attributes.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;

import com.evveza.proplus.R;

public class BitmapRatingBar extends RatingBar {
    public final StarDrawableHelper starHelper;

    public BitmapRatingBar(@NonNullParam Context context) {
        this(context, null);
    }

    @Override
    public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // tileBitmap may still be null, for example before the helper has loaded anything; in that
        // case the measurement from super is kept unchanged.
        Bitmap bitmap = this.starHelper.tileBitmap;
        if (bitmap != null) {
            // The requested width is tile width times star count, clamped by the parent's spec.
            // For example, a 24-pixel tile and 5 stars asks for 120 pixels. The height stays as
            // super measured it.
            setMeasuredDimension(View.resolveSizeAndState(bitmap.getWidth() * getNumStars(), widthMeasureSpec, 0), getMeasuredHeight());
        }
    }

    public BitmapRatingBar(@NonNullParam Context context, @NullableParam AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.ratingBarStyle);
    }

    public BitmapRatingBar(@NonNullParam Context context, @NullableParam AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        ThemeCheck.verifyTheme(getContext(), this);
        StarDrawableHelper helper = new StarDrawableHelper(this);
        // onMeasure dereferences starHelper without a null check, so the field must be assigned
        // here, before anything can trigger a measure pass.
        this.starHelper = helper;
        helper.applyAttributes(attributeSet, defStyleAttr);
    }
}
