package app.common;

import android.os.Build;
import android.webkit.WebSettings;

import androidx.annotation.RequiresApi;

/** WebView settings available from API 26. */
@RequiresApi(api = Build.VERSION_CODES.O)
public final class WebSettingsHelper {

    private WebSettingsHelper() {
    }

    /** Keeps Safe Browsing on for the payment pages. */
    public static void applyApi26Settings(WebSettings settings) {
        settings.setSafeBrowsingEnabled(true);
    }
}
