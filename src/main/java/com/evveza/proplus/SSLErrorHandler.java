package com.evveza.proplus;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;

/** Reads Volley errors for ApiService.handleApiError. */
public final class SSLErrorHandler {

    private SSLErrorHandler() {
    }

    /** True when the error, or any cause under it, is a TLS or certificate failure. */
    public static boolean isSSLError(VolleyError error) {
        Throwable t = error;
        int depth = 0;
        while (t != null && depth++ < 10) {
            if (t instanceof SSLException || t instanceof CertificateException) {
                return true;
            }
            t = t.getCause();
        }
        return false;
    }

    /**
     * The server's own text from an error response body: its "message", else "msg", else
     * "error". Null when there is no body, it is not JSON, or it holds none of these.
     */
    public static String extractErrorMessage(VolleyError error) {
        if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
            return null;
        }
        try {
            String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
            JSONObject json = new JSONObject(body);
            for (String key : new String[]{"message", "msg", "error"}) {
                String value = json.optString(key, "");
                if (!value.isEmpty()) {
                    return value;
                }
            }
        } catch (Exception ignored) {
            // Not a JSON body.
        }
        return null;
    }
}
