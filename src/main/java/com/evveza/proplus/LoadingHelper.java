/*
 * Manages a full-screen loading overlay that is inflated once into the activity's content view and
 * toggled between GONE and VISIBLE. The public show, dismiss and update methods post their view
 * work through runOnUiThread, and the visible flag, set by those posted actions, gates the update
 * methods. showWithMessage first hides an overlay already showing, then sets the text, starts the
 * Glide GIF, paints a dark translucent background and brings the overlay to the front. release
 * detaches the view and drops the references, after which show and dismiss return early.
 */
package com.evveza.proplus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class LoadingHelper {

    public Activity activity;
    public View overlayView;
    public ImageView gifView;
    public TextView titleView;
    public TextView progressView;
    /**
     * Set true in displayOverlay and false in hideView, which both run on the UI thread. When a
     * show is called off that thread, this can still read false until the posted action runs.
     */
    public boolean visible = false;

    public LoadingHelper(Activity activity) {
        this.activity = activity;
        inflateOverlay();
    }

    private void inflateOverlay() {
        // Inflated with a null parent, so the layout root's width and height attributes are
        // ignored and addView below supplies the content view's default layout params.
        overlayView = activity.getLayoutInflater().inflate(R.layout.loading_overlay, null);
        gifView = overlayView.findViewById(R.id.loading_gif);
        titleView = overlayView.findViewById(R.id.loading_text);
        progressView = overlayView.findViewById(R.id.loading_progress_text);
        
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(overlayView);
        // Added hidden, so the overlay sits in the hierarchy from construction on but draws
        // nothing until displayOverlay makes it visible.
        overlayView.setVisibility(View.GONE);
    }

    private void blurRootView() {
        try {
            View rootView = activity.findViewById(android.R.id.content);
            Bitmap bitmap = captureView(rootView);
            if (bitmap != null) {
                Bitmap blurredBitmap = blurBitmap(bitmap, 25f);
                activity.runOnUiThread(() -> setBlurredBackground(blurredBitmap));
            }
        } catch (Exception e) {
            showBackgroundFallback();
        }
    }

    /**
     * The try only covers the call to runOnUiThread itself. The lambda's work runs outside it, so
     * setTransparentBackground runs only if that call throws.
     */
    private void showBackgroundFallback() {
        try {
            activity.runOnUiThread(() -> setDarkBackground());
        } catch (Exception e) {
            activity.runOnUiThread(() -> setTransparentBackground());
        }
    }

    private Bitmap blurBitmap(Bitmap bitmap, float radius) {
        try {
            RenderScript rs = RenderScript.create(activity);
            Allocation input = Allocation.createFromBitmap(rs, bitmap);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(radius);
            script.setInput(input);
            script.forEach(output);
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            output.copyTo(result);
            rs.destroy();
            return result;
        } catch (Exception e) {
            return bitmap;
        }
    }

    private Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    private void setBlurredBackground(Bitmap blurredBitmap) {
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), blurredBitmap);
        overlayView.setBackground(drawable);
    }

    private void setDarkBackground() {
        overlayView.setBackgroundColor(Color.parseColor("#E7050000"));
    }

    private void setTransparentBackground() {
        overlayView.setBackgroundColor(0xE0000000);
    }

    private void displayOverlay(String text, boolean showProgress) {
        if (titleView != null) titleView.setText(text);
        if (progressView != null) progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        if (gifView != null) Glide.with(activity).load(R.drawable.loading_gif).into(gifView);
        
        // displayOverlay already runs on the UI thread, so runOnUiThread here applies the dark
        // background immediately rather than queuing it.
        showBackgroundFallback();
        
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
            // Moves the overlay to the last child position of its parent, so it draws above views
            // added after construction.
            overlayView.bringToFront();
        }
        visible = true;
    }

    private void hideView() {
        if (overlayView != null) overlayView.setVisibility(View.GONE);
        visible = false;
    }

    private void setTitleText(String text) {
        titleView.setText(text);
    }

    private void setProgressText(String text) {
        progressView.setText(text);
        progressView.setVisibility(View.VISIBLE);
    }

    // ---------------- PUBLIC API ----------------

    /** Show loading overlay with given message */
    public void showMessage(String message) {
        showWithMessage(message, false);
    }

    /** Show loading overlay with a message and optional progress text */
    public void showWithMessage(String message, boolean showProgress) {
    // After release both references are null, so showing does nothing.
    if (activity == null || overlayView == null) return;

    // The hide and the display both go through runOnUiThread, which runs the action at once on the
    // UI thread and otherwise queues it in call order, so the hide always applies before the new
    // display.
    if (visible) {
        // Hide the current overlay before showing it again
        dismiss();
    }

    activity.runOnUiThread(() -> displayOverlay(message, showProgress));
}

    public void showSubmittingBid() {
        showWithMessage("Submitting Bid...", false);
    }

    public void dismiss() {
    if (activity == null || overlayView == null) {
        visible = false;
        return;
    }

    activity.runOnUiThread(() -> hideView());
}

    public boolean isShowing() {
        return visible;
    }

    /** Removes the overlay from its parent and drops the view and activity references */
    public void release() {
        // The cast to ViewGroup holds because inflateOverlay added the overlay to the content
        // view.
        if (overlayView != null && overlayView.getParent() != null) {
            ((ViewGroup) overlayView.getParent()).removeView(overlayView);
        }
        overlayView = null;
        activity = null;
        visible = false;
    }

    public void updateMessageIfShowing(String message) {
    if (!visible) return;
    // setProgressText also makes the progress line visible, even when the overlay was shown with
    // showProgress false.
    activity.runOnUiThread(() -> setProgressText(message));
}

    public void updateTitleIfShowing(String title) {
    if (!visible) return;
    // Only the title text changes; the progress line keeps its current visibility.
    activity.runOnUiThread(() -> setTitleText(title));
}
}
