package com.evveza.proplus;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Terms and conditions page. The backend has no endpoint for it, so the text is the app's own, followed by the
 * support contact details from the config the app already loads (AppConfig).
 */
public class TermsAndConditionsActivity extends AppCompatActivity {

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        TextView text = findViewById(R.id.terms_text);
        String contact = SettingsActivity.contactDetails(this);
        text.setText(getString(R.string.pages_terms_text)
                + (contact.isEmpty() ? "" : "\n\n" + getString(R.string.pages_contact_title) + "\n" + contact));
    }
}
