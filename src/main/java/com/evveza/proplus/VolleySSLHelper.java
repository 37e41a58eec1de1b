package com.evveza.proplus;

import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HurlStack;

/**
 * HTTP stack for ApiService's request queue. HTTPS goes through the platform's default TLS
 * (system trust store and hostname verification); nothing here relaxes certificate checks.
 */
public final class VolleySSLHelper {

    private VolleySSLHelper() {
    }

    public static BaseHttpStack createSSLHurlStack() {
        return new HurlStack();
    }
}
