package com.evveza.proplus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Small readers for the info screens' backend answers, whose lists and texts may sit under one of
 * several usual keys.
 */
final class PagesJson {
    private PagesJson() {}

    /** The first of the keys whose value is an array, or null. */
    static JSONArray firstArray(JSONObject o, String... keys) {
        if (o == null) return null;
        for (String k : keys) {
            JSONArray a = o.optJSONArray(k);
            if (a != null) return a;
        }
        return null;
    }

    /** The first of the keys holding a non-blank string or number, as text; "" when none does. */
    static String text(JSONObject o, String... keys) {
        if (o == null) return "";
        for (String k : keys) {
            Object v = o.opt(k);
            if (v == null || v == JSONObject.NULL || v instanceof JSONObject || v instanceof JSONArray) continue;
            String s = v.toString().trim();
            if (!s.isEmpty() && !"null".equals(s)) return s;
        }
        return "";
    }

    /** True when the answer reports a failure: success false, or auth false (session expired). */
    static boolean failed(JSONObject o) {
        if (o == null) return true;
        if (!o.optBoolean("auth", true)) return true;
        return o.has("success") && !o.optBoolean("success", true);
    }

    /** The server's own message, or the fallback when it sends none. */
    static String message(JSONObject o, String fallback) {
        String m = text(o, "message", "msg", "error");
        return m.isEmpty() ? fallback : m;
    }

    /** A rate such as 9.5 or 95.0 without a needless ".0". */
    static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }
}
