package com.evveza.proplus;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Privacy policy page. The backend has no endpoint for it, so the text is the app's own, followed by the
 * support contact details from the config the app already loads (AppConfig).
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        TextView text = findViewById(R.id.policy_text);
        String contact = SettingsActivity.contactDetails(this);
        text.setText(getString(R.string.pages_privacy_text)
                + (contact.isEmpty() ? "" : "\n\n" + getString(R.string.pages_contact_title) + "\n" + contact));
    }
}
