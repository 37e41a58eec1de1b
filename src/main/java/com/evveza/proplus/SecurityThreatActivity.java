package com.evveza.proplus;

import app.common.DialogClickHandler;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Full-screen blocker shown when the device checks find a threat (rooted device / root or
 * hacking app, active VPN). It lists the threats; the only way on is Exit, which closes the app.
 */
public class SecurityThreatActivity extends AppCompatActivity {

    public static final String EXTRA_THREATS = "threats";

    /** One line per threat the device checks find now; empty when the device is clean. */
    public static StringBuilder collectThreats(Context context) {
        StringBuilder threats = new StringBuilder();
        if (RootDetectionHelper.isDeviceRooted(context)) {
            threats.append("• ").append(context.getString(R.string.auth_threat_root)).append('\n');
        }
        if (VpnDetectionHelper.isVpnActive(context)) {
            threats.append("• ").append(context.getString(R.string.auth_threat_vpn)).append('\n');
        }
        return threats;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_threat);

        String passed = getIntent().getStringExtra(EXTRA_THREATS);
        StringBuilder threats = passed != null && !passed.isEmpty() ? new StringBuilder(passed) : collectThreats(this);
        ((TextView) findViewById(R.id.threat_list)).setText(threats.toString().trim());
        findViewById(R.id.btn_exit).setOnClickListener(v -> finishAffinity());

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.auth_threat_title))
                .setMessage(getString(R.string.auth_threat_message) + "\n\n" + threats.toString().trim())
                .setCancelable(false)
                .setPositiveButton(getString(R.string.auth_exit), new DialogClickHandler(this, threats, 11))
                .show();
    }

    /** DialogClickHandler case 11: the threat dialog's Exit button. */
    public static void onThreatDialogClicked(SecurityThreatActivity activity, StringBuilder threats, DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finishAffinity();
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
