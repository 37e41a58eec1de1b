/*
 * Shows a title-less alert with a title, a message and an OK button, then calls an optional
 * callback after OK is tapped. The texts and callback are fixed at construction and bound in
 * onCreate. Back and outside taps also close the alert, but only the OK button reaches the
 * callback.
 */
package com.evveza.proplus;

import androidx.annotation.NonNull;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class BetAmountAlertDialog extends Dialog {

    public interface OnAlertOkListener {
        void onOkClicked();
    }

    public final String title;
    public final String message;
    public final OnAlertOkListener listener;

    public BetAmountAlertDialog(@NonNull Context context, String title, String message, OnAlertOkListener listener) {
        super(context);
        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, so only the layout's own background is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_bet_amount_alert);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        bindTexts();
        setupOkButton();
    }

    private void bindTexts() {
        TextView titleTv = findViewById(R.id.alert_title);
        TextView messageTv = findViewById(R.id.alert_message);
        // A null text or a missing view leaves the layout's own text in place instead of failing.
        if (titleTv != null && title != null) titleTv.setText(title);
        if (messageTv != null && message != null) messageTv.setText(message);
    }

    private void setupOkButton() {
        TextView okBtn = findViewById(R.id.btn_ok);
        if (okBtn != null) {
            okBtn.setOnClickListener(v -> {
                // Dismissal happens before the callback, so the alert is already closing when the
                // callback runs.
                dismiss();
                if (listener != null) {
                    listener.onOkClicked();
                }
            });
        }
    }
}
