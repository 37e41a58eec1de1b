package app.common;

import android.app.Activity;
import android.util.Log;

/** Reports unexpected errors from the screens. */
public final class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    /**
     * No encrypted support number is configured in this build, so the value is empty.
     */
    private static final String ENCRYPTED_WHATSAPP_NUMBER = "";

    private ErrorReporter() {
    }

    /** The support WhatsApp number in its encrypted form, as stored; never decoded here. */
    public static String getEncryptedWhatsappNumber() {
        return ENCRYPTED_WHATSAPP_NUMBER;
    }

    /** Logs the error with the screen it happened on. */
    public static void report(Activity activity, String message, Exception e) {
        String where = activity != null ? activity.getClass().getSimpleName() : "unknown";
        Log.e(TAG, "[" + where + "] " + message, e);
    }
}
