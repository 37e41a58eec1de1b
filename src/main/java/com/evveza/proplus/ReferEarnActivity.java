/*
 * Shows the user's referral code and reward amounts, and lets the user copy or share the code.
 * Rewards from AppConfig are shown at once. getReferral's answer, delivered on the UI thread, then
 * sets the code and may replace the rewards. referralCode gates copying and sharing and is set
 * only from that answer, so it stays null until a non-empty code arrives.
 */
package com.evveza.proplus;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * Shows the user's referral code from ApiService.getReferral with the referral rewards, and lets
 * the user copy or share it.
 */
public class ReferEarnActivity extends AppCompatActivity {

    private TextView codeView;
    private TextView rewardsView;
    private LoadingHelper loadingHelper;
    /**
     * Holds the upper-cased code from the server, or null while it is unknown or empty; copyCode
     * and shareCode refuse to act on null.
     */
    private String referralCode;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_earn);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        codeView = findViewById(R.id.refer_code);
        rewardsView = findViewById(R.id.refer_rewards);
        findViewById(R.id.btn_copy_code).setOnClickListener(v -> copyCode());
        findViewById(R.id.btn_share_referral).setOnClickListener(v -> shareCode());
        loadingHelper = new LoadingHelper(this);

        AppConfig config = AppConfig.getInstance(this);
        // Runs before the session check, so the configured rewards are filled in even though the
        // screen may close right after.
        showRewards(config.getReferReward(), config.getReferNewUserReward());

        String sessionToken = AuthManager.getInstance(this).getSessionToken();
        if (sessionToken == null || sessionToken.isEmpty()) {
            Toast.makeText(this, getString(R.string.pages_login_required), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadingHelper.showWithMessage(getString(R.string.pages_loading), true);
        ApiService.getInstance(this).getReferral(sessionToken, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                runOnUiThread(() -> showReferral(response));
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> showError(error));
            }
        });
    }

    private void showReferral(JSONObject response) {
        loadingHelper.dismiss();
        if (PagesJson.failed(response)) {
            showError(PagesJson.message(response, getString(R.string.not_available)));
            return;
        }
        // Reads the code through PagesJson.text with the keys data, referral_code and code; an
        // empty result leaves referralCode null and shows not_available.
        String code = PagesJson.text(response, "data", "referral_code", "code");
        referralCode = code.isEmpty() ? null : code.toUpperCase();
        codeView.setText(referralCode != null ? referralCode : getString(R.string.not_available));
        String reward = PagesJson.text(response, "refer_reward");
        String newUserReward = PagesJson.text(response, "refer_new_user_reward");
        // Server rewards replace the config ones only when at least one of them is non-empty;
        // otherwise the values from AppConfig stay.
        if (!reward.isEmpty() || !newUserReward.isEmpty()) showRewards(reward, newUserReward);
    }

    private void showRewards(String reward, String newUserReward) {
        StringBuilder sb = new StringBuilder();
        // Each reward is trimmed and skipped when blank; two rewards are joined by a newline, and
        // none at all leaves the view empty.
        if (reward != null && !reward.trim().isEmpty()) sb.append(getString(R.string.pages_refer_reward, reward.trim()));
        if (newUserReward != null && !newUserReward.trim().isEmpty()) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(getString(R.string.pages_refer_new_user_reward, newUserReward.trim()));
        }
        rewardsView.setText(sb.toString());
    }

    private void showError(String error) {
        loadingHelper.dismiss();
        codeView.setText(getString(R.string.not_available));
        Toast.makeText(this, error == null || error.isEmpty() ? getString(R.string.not_available) : error, Toast.LENGTH_LONG).show();
    }

    private void copyCode() {
        if (referralCode == null) {
            Toast.makeText(this, getString(R.string.not_available), Toast.LENGTH_SHORT).show();
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is labelled "referral_code", and the copied text is the upper-cased code.
        clipboard.setPrimaryClip(ClipData.newPlainText("referral_code", referralCode));
        Toast.makeText(this, getString(R.string.pages_refer_copied), Toast.LENGTH_SHORT).show();
    }

    private void shareCode() {
        if (referralCode == null) {
            Toast.makeText(this, getString(R.string.not_available), Toast.LENGTH_SHORT).show();
            return;
        }
        String text = getString(R.string.pages_refer_share_text, referralCode);
        String link = AppConfig.getInstance(this).getShareLink();
        // A configured share link is trimmed and added on its own line below the message; a null
        // or blank link is left out.
        if (link != null && !link.trim().isEmpty()) text += "\n" + link.trim();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick any app that accepts plain text through ACTION_SEND.
        startActivity(Intent.createChooser(send, getString(R.string.pages_refer_share)));
    }

    @Override
    public void onDestroy() {
        if (loadingHelper != null) loadingHelper.release();
        super.onDestroy();
    }
}
