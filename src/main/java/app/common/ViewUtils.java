package app.common;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

/** Small shared view and log helpers used by the screens and callbacks. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Inflates a row layout with the parent's context (parent is both the context source and the root). */
    public static View inflate(ViewGroup contextParent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(contextParent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    /** The trimmed text of an input; empty when it holds nothing. */
    public static String getText(EditText editText) {
        CharSequence text = editText.getText();
        return text == null ? "" : text.toString().trim();
    }

    /** Same as {@link #getText(EditText)}. */
    public static String g(EditText editText) {
        return getText(editText);
    }

    /** Logs a line and returns a builder that starts with the next message's prefix. */
    public static StringBuilder buildLogMessage(String tag, String message, String nextPrefix) {
        Log.d(tag, message);
        return new StringBuilder(nextPrefix);
    }

    /** Logs the JSON after the builder's prefix. */
    public static void logJson(JSONObject json, StringBuilder prefix, String tag) {
        Log.d(tag, prefix.append(json).toString());
    }

    /** Logs the exception's message after the builder's prefix. */
    public static void logError(Exception e, StringBuilder prefix, String tag) {
        Log.e(tag, prefix.append(e.getMessage()).toString(), e);
    }

    /** Sets builder + middle + suffix on the view. */
    public static void appendAndSetText(StringBuilder start, String middle, String end, TextView view) {
        view.setText(start.append(middle).append(end).toString());
    }

    /** Sets builder + middle + suffix on the header view. */
    public static void setHeaderTitle(StringBuilder start, String middle, String end, TextView view) {
        appendAndSetText(start, middle, end, view);
    }

    /** Sets prefix + String.format(format, args) on the view. */
    public static void setFormattedText(String format, Object[] args, String prefix, TextView view) {
        view.setText(prefix + String.format(format, args));
    }

    /** Same as {@link #setFormattedText(String, Object[], String, TextView)}. */
    public static void formatInto(String format, Object[] args, String prefix, TextView view) {
        setFormattedText(format, args, prefix, view);
    }
}
