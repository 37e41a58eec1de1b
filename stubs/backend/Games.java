package backend;

/**
 * The games' number rules for the stand-in backend (see StubBackend): which numbers each game
 * takes, how a result is written, and whether a bid wins against a result.
 *
 * Game codes (as the app's win history maps them): single, jodi, single_pana, double_pana,
 * triple_pana, half_sangam, full_sangam. Categories: main, starline, jackpot.
 * A main result reads OPEN_PANA-JODI-CLOSE_PANA ("128-10-190"), or OPEN_PANA-OPEN_ANK ("128-1")
 * while only the open half is declared. A starline result is PANA-ANK ("128-1"), a jackpot
 * result a jodi ("12").
 */
final class Games {
    private Games() {}

    /** The ank of a pana: the sum of its digits mod 10. */
    static String ank(String pana) {
        int s = 0;
        for (char c : pana.toCharArray()) s += c - '0';
        return String.valueOf(s % 10);
    }

    /** single_pana, double_pana or triple_pana for a well-formed pana (ascending, 0 highest), else null. */
    static String panaKind(String p) {
        if (p == null || !p.matches("\\d{3}")) return null;
        int a = v(p.charAt(0)), b = v(p.charAt(1)), c = v(p.charAt(2));
        if (a > b || b > c) return null;
        if (a == b && b == c) return "triple_pana";
        if (a == b || b == c) return "double_pana";
        return "single_pana";
    }

    private static int v(char d) { return d == '0' ? 10 : d - '0'; }

    /** The game a number belongs to in a category, or null when the category does not take it. */
    static String classify(String n, String cat) {
        if (n == null) return null;
        n = n.trim();
        boolean main = "main".equals(cat);
        if (n.matches("\\d")) return "jackpot".equals(cat) ? null : "single";
        if (n.matches("\\d\\d")) return "starline".equals(cat) ? null : "jodi";
        if ("jackpot".equals(cat)) return null;
        if (n.matches("\\d{3}")) return panaKind(n);
        if (!main) return null;
        if (n.matches("\\d-\\d{3}")) return panaKind(n.substring(2)) != null ? "half_sangam" : null;
        if (n.matches("\\d{3}-\\d")) return panaKind(n.substring(0, 3)) != null ? "half_sangam" : null;
        if (n.matches("\\d{3}-\\d{3}")) {
            return panaKind(n.substring(0, 3)) != null && panaKind(n.substring(4)) != null ? "full_sangam" : null;
        }
        return null;
    }

    /** Games that need both halves, so they are taken only while the open half is still open. */
    static boolean needsBoth(String game) {
        return "jodi".equals(game) || "half_sangam".equals(game) || "full_sangam".equals(game);
    }

    /** Display name of a game code. */
    static String name(String game) {
        switch (game) {
            case "single": return "Single Digit";
            case "jodi": return "Jodi";
            case "single_pana": return "Single Pana";
            case "double_pana": return "Double Pana";
            case "triple_pana": return "Triple Pana";
            case "half_sangam": return "Half Sangam";
            case "full_sangam": return "Full Sangam";
            default: return game;
        }
    }

    /** Whether a result is well formed for the category (a main result may be open-only). */
    static boolean validResult(String cat, String r) {
        if (r == null) return false;
        if ("jackpot".equals(cat)) return r.matches("\\d\\d");
        if (r.matches("\\d{3}-\\d")) return panaKind(r.substring(0, 3)) != null && ank(r.substring(0, 3)).equals(r.substring(4));
        if (!"main".equals(cat) || !r.matches("\\d{3}-\\d\\d-\\d{3}")) return false;
        String o = r.substring(0, 3), c = r.substring(7);
        return panaKind(o) != null && panaKind(c) != null && (ank(o) + ank(c)).equals(r.substring(4, 6));
    }

    /**
     * Whether a bid wins against a result: TRUE / FALSE, or null while the half it needs is not
     * declared yet. session is OPEN or CLOSE (main only).
     */
    static Boolean wins(String cat, String game, String number, String session, String result) {
        if (result == null || result.isEmpty()) return null;
        if ("jackpot".equals(cat)) return number.equals(result);
        String[] p = result.split("-");
        String openPana = p[0], openAnk = ank(openPana);
        if ("starline".equals(cat)) return "single".equals(game) ? number.equals(openAnk) : number.equals(openPana);
        String closePana = p.length == 3 ? p[2] : null;
        String closeAnk = closePana == null ? null : ank(closePana);
        boolean close = "CLOSE".equalsIgnoreCase(session);
        switch (game) {
            case "single":
                if (!close) return number.equals(openAnk);
                return closeAnk == null ? null : number.equals(closeAnk);
            case "single_pana": case "double_pana": case "triple_pana":
                if (!close) return number.equals(openPana);
                return closePana == null ? null : number.equals(closePana);
            case "jodi":
                return closePana == null ? null : number.equals(openAnk + closeAnk);
            case "half_sangam":
                return closePana == null ? null
                        : number.equals(openAnk + "-" + closePana) || number.equals(openPana + "-" + closeAnk);
            case "full_sangam":
                return closePana == null ? null : number.equals(openPana + "-" + closePana);
            default:
                return false;
        }
    }
}
