/*
 * A dialog that tells the user a panel is restricted, showing its name and its open and close
 * times. onCreate removes the title and background, inflates the layout, fills the three text
 * views and wires the OK button. show() then widens the window to 90% of the screen width. Null
 * values or missing views are skipped, which leaves whatever text the layout already has.
 */
package com.evveza.proplus;

import androidx.annotation.NonNull;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class RestrictedPanelDialog extends Dialog {
    
    /**
     * Called when OK is tapped, just before the dialog dismisses itself.
     */
    public interface OkClickListener {
        void onOkClicked();
    }
    
    /**
     * Set once in the constructor and read in onCreate, so changing them later has no effect.
     */
    public final String panelName;
    public final String openTime;
    public final String closeTime;
    public final OkClickListener okListener;

    public RestrictedPanelDialog(@NonNull Context context, String panelName, 
                                String openTime, String closeTime, OkClickListener okListener) {
        super(context);
        this.panelName = panelName;
        this.openTime = openTime;
        this.closeTime = closeTime;
        this.okListener = okListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must be called before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Makes the window transparent so only the inflated layout draws, without the default
        // dialog background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_panel_restricted);
        
        bindPanelDetails();
        setupOkButton();
    }

    private void bindPanelDetails() {
        TextView tvPanelName = findViewById(R.id.tv_panel_name);
        if (tvPanelName != null && panelName != null) {
            tvPanelName.setText(panelName);
        }
        
        TextView tvOpenTime = findViewById(R.id.tv_open_time);
        if (tvOpenTime != null && openTime != null) {
            tvOpenTime.setText(openTime);
        }
        
        TextView tvCloseTime = findViewById(R.id.tv_close_time);
        if (tvCloseTime != null && closeTime != null) {
            tvCloseTime.setText(closeTime);
        }
    }

    private void setupOkButton() {
        TextView btnOk = findViewById(R.id.btn_ok);
        if (btnOk != null) {
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional. The dialog dismisses whether or not one was given.
                    if (okListener != null) {
                        okListener.onOkClicked();
                    }
                    dismiss();
                }
            });
        }
    }

    @Override
    public void show() {
        // The size is set after super.show(), once the window is showing, so it overrides the
        // default dialog width.
        super.show();
        if (getWindow() != null) {
            // The cast truncates: a 1080-pixel-wide screen gives 972, and a 1079-pixel screen
            // gives 971.1, cut to 971.
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
            getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
