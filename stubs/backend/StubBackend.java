package backend;

/*
 * StubBackend: a small stand-in for the app's HTTP backend, which can't be had.
 *
 * It serves, on 127.0.0.1 only, every endpoint ApiService calls (POST JSON to <base>/api2/<path>),
 * the payment gateway pages under /gateway/, the chart pages under /results/ and the images it
 * hands out (a tiny PNG). It keeps real state in memory: accounts with passwords, OTPs (printed to
 * the log in place of SMS), session tokens, M-PINs, a wallet moved by bids, wins, deposits and
 * withdrawals, a passbook of every movement, bids per market and results from which wins are
 * paid at the served rates. Seed data comes from the resource /backend/seed.json (or the file
 * stubs/backend/seed.json). Plain JDK (com.sun.net.httpserver) and org.json only.
 *
 * Every logical answer is HTTP 200 with a JSON object: success true/false, "message" and "msg";
 * failures also carry "error". An unknown or ended session gets auth:false (see expired()).
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class StubBackend {

    // ---- state ----------------------------------------------------------------------------

    static final class User {
        int id; String name, email, mobile, password, mpin, referral, fcm; double wallet; boolean blocked;
        JSONObject payout = new JSONObject();   // withdraw details: upi, acno, name, branch, ifsc, bank, phonepe, paytm, gpay
        Set<Integer> seen = new HashSet<>();     // notification ids already delivered
    }
    static final class Bid {
        int id, user; String cat, market, game, number, session, day, time, status = "pending"; double points, win;
    }
    static final class Txn {
        int id, user; String date, type, kind, remark; double amount, before, after; Bid bid;
    }
    static final class Deposit {
        int id, user; String order, source, mode, status = "pending", utr, note, date; double amount; boolean image;
    }
    static final class Withdrawal {
        int id, user; double amount; String status = "pending", date; JSONObject details;
    }
    static final class Note { int id, user; String title, message, date; }
    static final class Otp { String code, type; long until; }
    static final class Market { String cat, name; LocalTime open, close; boolean holiday; }

    private static final String EXPIRED = "Session expired. Please login again.";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The win histories' date form, the one WinHistoryActivity reads. */
    private static final DateTimeFormatter WIN_STAMP = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGMwTjuDFTEMLQkAuYZZQRPJG+IAAAAASUVORK5CYII=");

    private final JSONObject seed;
    private final ZoneId zone;
    private final HttpServer server;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<Market> markets = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Integer> sessions = new HashMap<>();   // token -> user id
    private final Map<String, Otp> otps = new HashMap<>();            // mobile -> last OTP
    private final Map<String, String> results = new HashMap<>();     // day|cat|MARKET -> result
    private final List<Bid> bids = new ArrayList<>();
    private final List<Txn> txns = new ArrayList<>();
    private final List<Deposit> deposits = new ArrayList<>();
    private final List<Withdrawal> withdrawals = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final List<String> ideas = new ArrayList<>();
    private LocalTime fixedTime;
    private int nextId = 1;

    interface Handler { JSONObject handle(Req r) throws Exception; }

    /** One request: its JSON body, query, headers, session token and (for session calls) user. */
    static final class Req {
        JSONObject b; Map<String, String> q; Headers h; String token; User u;
        String s(String k) { String v = b.optString(k, q.getOrDefault(k, "")); return "null".equals(v) ? "" : v.trim(); }
        double d(String k) { try { return Double.parseDouble(s(k)); } catch (Exception e) { return Double.NaN; } }
        int i(String k, int def) { try { return (int) Double.parseDouble(s(k)); } catch (Exception e) { return def; } }
        boolean flag(String k) { String v = s(k); return "1".equals(v) || "true".equalsIgnoreCase(v); }
        /** Whether a yyyy-MM-dd day falls before date_from or after date_to, where given. */
        boolean outside(String day) {
            return !s("date_from").isEmpty() && day.compareTo(s("date_from")) < 0 || !s("date_to").isEmpty() && day.compareTo(s("date_to")) > 0;
        }
    }

    // ---- life cycle -----------------------------------------------------------------------

    /** Starts a backend on 127.0.0.1:port (0 = a free port). */
    public static StubBackend start(int port) {
        try {
            return new StubBackend(port);
        } catch (Exception e) {
            throw new IllegalStateException("StubBackend could not start: " + e, e);
        }
    }

    private StubBackend(int port) throws Exception {
        seed = loadSeed();
        zone = ZoneId.of(seed.optString("timezone", "Asia/Kolkata"));
        loadMarkets();
        JSONArray seedUsers = seed.optJSONArray("users");
        for (int i = 0; seedUsers != null && i < seedUsers.length(); i++) {
            JSONObject o = seedUsers.optJSONObject(i);
            User u = newUser(o.optString("name"), o.optString("email"), o.optString("mobile"), o.optString("password"));
            if (o.optDouble("wallet", 0) > 0) move(u, o.optDouble("wallet"), "credit", "bonus", "Opening balance", null);
        }
        JSONArray seedNotes = seed.optJSONArray("notifications");
        for (int i = 0; seedNotes != null && i < seedNotes.length(); i++) {
            notify(0, seedNotes.optJSONObject(i).optString("title"), seedNotes.optJSONObject(i).optString("message"));
        }
        JSONArray past = seed.optJSONArray("results");
        for (int i = 0; past != null && i < past.length(); i++) {
            JSONObject o = past.optJSONObject(i);
            results.put(key(today().minusDays(o.optInt("days_ago", 1)).toString(), o.optString("type", "main"), o.optString("market")),
                    o.optString("result"));
        }
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, run -> { Thread t = new Thread(run, "stub-backend"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
        log("listening on " + baseUrl());
    }

    /** "http://127.0.0.1:PORT/api2/" */
    public String baseUrl() { return root() + "api2/"; }

    /** "http://127.0.0.1:PORT/" */
    public String root() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubBackend b = start(port);
        System.out.println("StubBackend running at " + b.baseUrl() + " (Ctrl-C to stop)");
        Thread.currentThread().join();
    }

    // ---- helpers for tests (and the /admin/ endpoints) ------------------------------------

    /** The last OTP "sent" to a mobile number, or null. */
    public synchronized String lastOtp(String mobile) {
        Otp o = otps.get(mobile);
        return o == null ? null : o.code;
    }

    /** Creates an account (as register does) with a starting balance and returns a fresh session token. */
    public synchronized String createUser(String name, String mobile, String password, double wallet) {
        User u = byMobile(mobile);
        if (u == null) u = newUser(name, "", mobile, password);
        if (wallet > 0) move(u, wallet, "credit", "bonus", "Opening balance", null);
        return newSession(u);
    }

    /** Logs a user in as the login endpoint does and returns the token, or null. */
    public synchronized String login(String mobile, String password) {
        User u = byMobile(mobile);
        return u != null && u.password.equals(password) && !u.blocked ? newSession(u) : null;
    }

    /** Ends a session: later calls with it get the session-expired answer. */
    public synchronized void endSession(String token) { sessions.remove(token); }

    /** The ideas received through submit-idea, oldest first, each as "user id: text". */
    public synchronized List<String> ideas() { return new ArrayList<>(ideas); }

    public synchronized double wallet(String mobile) { User u = byMobile(mobile); return u == null ? 0 : u.wallet; }

    public synchronized void setBlocked(String mobile, boolean blocked) {
        User u = byMobile(mobile);
        if (u != null) u.blocked = blocked;
    }

    /** Sets one served config value (get_config and home2), e.g. ("withdraw_disable", "1"). */
    public synchronized void setConfig(String key, String value) { put(seed.optJSONObject("config"), key, value); }

    /** Fixes the time of day (e.g. "14:30") the markets and withdraw window are judged by; null = real clock. */
    public synchronized void setTime(String hhmm) { fixedTime = hhmm == null ? null : LocalTime.parse(hhmm); }

    /**
     * Declares today's result of a market and settles its pending bids, paying wins at the served
     * rates. Main: "128-1" (open half) then "128-10-190"; starline slot: "128-1"; jackpot slot:
     * "12". Returns the number of bids settled; throws IllegalArgumentException on a bad result.
     */
    public synchronized int declareResult(String market, String result) {
        Market m = findMarket(market, null);
        if (m == null) {
            boolean jodi = result != null && result.matches("\\d\\d");
            m = findMarket(market, jodi ? "jackpot" : "starline");
        }
        if (m == null) throw new IllegalArgumentException("No market " + market);
        if (!Games.validResult(m.cat, result)) throw new IllegalArgumentException("Bad result " + result + " for " + m.cat);
        String k = key(today().toString(), m.cat, m.name), old = results.get(k);
        if (old != null && (old.length() > 5 || !result.startsWith(old))) throw new IllegalArgumentException("Result already declared: " + old);
        results.put(k, result);
        int settled = 0;
        for (Bid b : bids) {
            if (!"pending".equals(b.status) || !b.cat.equals(m.cat) || !b.market.equals(m.name) || !b.day.equals(today().toString())) continue;
            Boolean won = Games.wins(b.cat, b.game, b.number, b.session, result);
            if (won == null) continue;
            settled++;
            if (won) {
                b.status = "win";
                b.win = round(b.points * rate(b.cat, b.game));
                User u = byId(b.user);
                move(u, b.win, "credit", "win", "Win (" + b.market + " " + b.session + ") : " + b.game + " : " + b.number, b);
                notify(u.id, "You won!", "You won " + fmt(b.win) + " on " + b.market + " (" + Games.name(b.game) + " " + b.number + ")");
            } else {
                b.status = "loss";
            }
        }
        log("result " + m.cat + " " + m.name + " = " + result + ", settled " + settled + " bids");
        return settled;
    }

    /** Approves (credits) or rejects a pending deposit by id. */
    public synchronized boolean settleDeposit(int id, boolean approve) {
        for (Deposit d : deposits) {
            if (d.id == id && "pending".equals(d.status)) {
                if (approve) complete(d); else d.status = "failed";
                notify(d.user, "Deposit " + (approve ? "approved" : "rejected"), "Deposit of " + fmt(d.amount) + (approve ? " credited." : " was rejected."));
                return true;
            }
        }
        return false;
    }

    /** Completes a gateway order as its payment page's Pay button does. */
    public synchronized boolean payGateway(String orderId) {
        Deposit d = byOrder(orderId);
        if (d == null || !"pending".equals(d.status)) return false;
        complete(d);
        return true;
    }

    /** Marks a pending withdrawal paid, or cancels it and refunds the amount. */
    public synchronized boolean settleWithdrawal(int id, boolean paid) {
        for (Withdrawal w : withdrawals) {
            if (w.id == id && "pending".equals(w.status)) {
                w.status = paid ? "successful" : "cancelled";
                if (!paid) move(byId(w.user), w.amount, "credit", "refund", "Withdraw refund #" + w.id, null);
                notify(w.user, "Withdrawal " + w.status, "Withdrawal of " + fmt(w.amount) + " is " + w.status + ".");
                return true;
            }
        }
        return false;
    }

    /** Ids of pending deposits / withdrawals, oldest first (for tests and the admin page). */
    public synchronized List<Integer> pendingDeposits() { List<Integer> l = new ArrayList<>(); for (Deposit d : deposits) if ("pending".equals(d.status)) l.add(d.id); return l; }
    public synchronized List<Integer> pendingWithdrawals() { List<Integer> l = new ArrayList<>(); for (Withdrawal w : withdrawals) if ("pending".equals(w.status)) l.add(w.id); return l; }

    // ---- HTTP -----------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = new Req();
            r.h = ex.getRequestHeaders();
            r.q = query(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            r.b = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
            if (body.contains("=") && !body.startsWith("{")) r.q.putAll(query(body));
            r.token = r.b.optString("session", "");
            if (r.token.isEmpty() || "null".equals(r.token)) r.token = r.h.getFirst("X-Session-Token");
            String p = path.startsWith("/api2/") ? path.substring(6) : path.substring(1);
            String lower = p.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
                send(ex, 200, "image/png", PNG);
            } else if (p.startsWith("results/")) {
                send(ex, 200, "text/html; charset=utf-8", chart(p).getBytes(StandardCharsets.UTF_8));
            } else if (p.startsWith("gateway/pay/")) {
                gatewayPage(ex, p.substring("gateway/pay/".length()));
            } else if (p.startsWith("admin/")) {
                JSONObject out;
                synchronized (this) { out = admin(p.substring(6), r); }
                json(ex, out);
            } else {
                Handler h = p.startsWith("gateway/") ? routes.get("gateway") : routes.get(p);
                if (h == null) { json(ex, 404, fail("Unknown endpoint " + p)); return; }
                if (p.startsWith("gateway/")) r.q.put("gateway_type", p.substring(8));
                JSONObject out;
                synchronized (this) { out = h.handle(r); }
                log(ex.getRequestMethod() + " " + path + " -> " + out.optBoolean("success") + " " + out.optString("message"));
                json(ex, out);
            }
        } catch (Exception e) {
            log("error: " + e);
            json(ex, 500, fail("Server error: " + e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private void json(HttpExchange ex, JSONObject o) throws IOException { json(ex, 200, o); }

    private void json(HttpExchange ex, int code, JSONObject o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq <= 0) continue;
            try {
                m.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            } catch (Exception ignored) { }
        }
        return m;
    }

    // ---- replies --------------------------------------------------------------------------

    static JSONObject ok(String message) {
        JSONObject o = new JSONObject();
        put(o, "success", true); put(o, "status", true); put(o, "auth", true);
        put(o, "message", message); put(o, "msg", message);
        return o;
    }

    static JSONObject fail(String message) {
        JSONObject o = new JSONObject();
        put(o, "success", false); put(o, "status", false);
        put(o, "message", message); put(o, "msg", message); put(o, "error", message);
        return o;
    }

    /** The answer to an unknown or ended session token. */
    static JSONObject expired() {
        JSONObject o = fail(EXPIRED);
        put(o, "auth", false); put(o, "session_expired", true);
        return o;
    }

    static JSONObject put(JSONObject o, String k, Object v) {
        try { o.put(k, v == null ? JSONObject.NULL : v); } catch (Exception e) { throw new IllegalStateException(e); }
        return o;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    /** A whole amount as a long, others as a double, so JSON shows 150 rather than 150.0. */
    static Number num(double d) { return d == Math.rint(d) ? (Number) (long) d : (Number) d; }

    static String fmt(double d) { return "₹" + num(d); }

    static double round(double d) { return Math.round(d * 100) / 100.0; }

    /** Pages a list: data, total_count, total_pages, current_page, per_page. */
    private static JSONObject page(JSONObject o, List<JSONObject> rows, int page, int per) {
        per = per <= 0 ? 20 : per;
        page = Math.max(page, 1);
        int pages = Math.max(1, (rows.size() + per - 1) / per);
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * per; i < Math.min(rows.size(), page * per); i++) a.put(rows.get(i));
        put(o, "data", a); put(o, "total_count", rows.size()); put(o, "total_pages", pages);
        put(o, "current_page", page); put(o, "per_page", per);
        return o;
    }

    // ---- routing table --------------------------------------------------------------------

    private void open(String path, Handler h) { routes.put(path, h); }

    /** A route that needs a live session; the user is resolved from body "session" or header X-Session-Token. */
    private void user(String path, Handler h) {
        routes.put(path, r -> {
            Integer id = r.token == null ? null : sessions.get(r.token);
            User u = id == null ? null : byId(id);
            if (u == null) return expired();
            if (u.blocked) return put(put(fail("Your account is blocked. Please contact support."), "blocked", true), "user_status", "blocked");
            r.u = u;
            return h.handle(r);
        });
    }

    private void routes() {
        // accounts, OTP, profile, M-PIN
        open("register", this::register);
        open("login", this::loginEndpoint);
        open("sendOTP", this::sendOtp);
        open("verifyOTP", this::verifyOtp);
        open("forgotOTP", r -> sendOtpTo(r.s("mobile"), "forgot", true));
        open("verifyForgotOTP", this::verifyForgot);
        user("updatePassword", this::updatePassword);
        user("update-profile", r -> {
            String name = r.s("name"), email = r.s("email");
            if (name.isEmpty()) return fail("Name is required");
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Invalid email address");
            r.u.name = name; r.u.email = email;
            return put(ok("Profile updated"), "data", profile(r.u));
        });
        user("mpin_status", r -> {
            boolean set = r.u.mpin != null;
            return put(put(put(ok(set ? "M-PIN is set" : "M-PIN not set"), "mpin_set", set), "mpin_enabled", set), "is_set", set);
        });
        user("set_mpin", r -> {
            if (!r.s("mpin").matches("\\d{4}")) return fail("M-PIN must be 4 digits");
            r.u.mpin = r.s("mpin");
            return ok("M-PIN set successfully");
        });
        user("verify_mpin", r -> r.u.mpin == null ? fail("M-PIN not set") : r.u.mpin.equals(r.s("mpin")) ? ok("M-PIN verified") : fail("Incorrect M-PIN"));
        user("update_mpin", r -> {
            if (r.u.mpin == null || !r.u.mpin.equals(r.s("current_mpin"))) return fail("Current M-PIN is incorrect");
            if (!r.s("new_mpin").matches("\\d{4}")) return fail("M-PIN must be 4 digits");
            r.u.mpin = r.s("new_mpin");
            return ok("M-PIN changed successfully");
        });
        // config, home, info
        open("get_config", this::config);
        user("home2", this::home2);
        user("home", r -> {
            JSONObject o = put(put(ok("OK"), "wallet", num(r.u.wallet)), "new_notification", unseen(r.u));
            if (!r.s("mpin").isEmpty() && r.u.mpin != null) put(o, "mpin_verified", r.u.mpin.equals(r.s("mpin")));
            return put(put(o, "blocked", false), "user_status", "active");
        });
        user("getReferral", r -> {
            JSONObject c = seed.optJSONObject("config");
            return put(put(put(put(ok("OK"), "data", r.u.referral), "referral_code", r.u.referral),
                    "refer_reward", c.optString("refer_reward")), "refer_new_user_reward", c.optString("refer_new_user_reward"));
        });
        user("rate", r -> put(put(put(put(ok("OK"), "data", rateList("main")), "rates", seed.optJSONObject("rates")),
                "starline_rates", seed.optJSONObject("starline_rates")), "jackpot_rates", seed.optJSONObject("jackpot_rates")));
        user("game-rules", r -> put(put(ok("OK"), "data", seed.optString("rules")), "rules", seed.optString("rules")));
        user("market-list", r -> {
            JSONArray a = new JSONArray();
            for (Market m : markets) if ("main".equals(m.cat)) a.put(m.name);
            return put(ok("OK"), "markets", a);
        });
        user("starline", r -> slots(r, "starline"));
        user("jackpot", r -> slots(r, "jackpot"));
        user("bell-notifications", this::bell);
        user("submit-idea", r -> {
            if (r.s("idea").isEmpty()) return fail("Please write your idea");
            ideas.add(r.u.id + ": " + r.s("idea"));
            return ok("Thank you! Your idea has been submitted.");
        });
        user("register-fcm-token", r -> {
            if (r.s("fcm_token").isEmpty()) return fail("fcm_token is required");
            r.u.fcm = r.s("fcm_token");
            return ok("Token registered");
        });
        // betting and histories
        user("place-bet", this::placeBet);
        open("result-history", this::resultHistory);
        user("bet-history", r -> bidHistory(r, r.s("type").matches("starline|jackpot") ? r.s("type") : "main", r.i("current_page", 1), r.i("per_page", 20)));
        user("jackpot-bet-history", r -> bidHistory(r, "jackpot", r.i("current_page", 1), r.i("per_page", 20)));
        user("games", r -> r.flag("win") && !r.flag("loss") && !r.flag("pending")
                ? winHistory(r, "starline", r.i("page", 1), 20) : bidHistory(r, "starline", r.i("page", 1), 20));
        user("win-bet-history", r -> winHistory(r, "main", r.i("current_page", 1), r.i("per_page", 20)));
        user("jackpot-win-bet-history", r -> winHistory(r, "jackpot", r.i("current_page", 1), r.i("per_page", 20)));
        user("passbook", this::passbook);
        user("passbook2", this::passbook);
        // withdrawals
        user("withdraw-info", this::withdrawInfo);
        user("withdraw", this::withdraw);
        user("withdraw-requests", r -> {
            JSONArray a = new JSONArray();
            for (int i = withdrawals.size() - 1; i >= 0; i--) {
                Withdrawal w = withdrawals.get(i);
                if (w.user != r.u.id) continue;
                a.put(obj("id", w.id, "amount", fmt(w.amount), "status", w.status, "date", w.date, "bank", w.details.optString("bank"),
                        "ac", w.details.optString("acno"), "ifsc", w.details.optString("ifsc"), "holder", w.details.optString("name"),
                        "upi", w.details.optString("upi")));
            }
            return put(ok("OK"), "data", a);
        });
        user("withdraw-details-get", r -> {
            JSONObject o = ok("OK");
            for (Iterator<String> it = r.u.payout.keys(); it.hasNext(); ) { String k = it.next(); put(o, k, r.u.payout.optString(k)); }
            return put(put(o, "data", r.u.payout), "available", hasPayout(r.u));
        });
        user("withdraw-details-update", this::updatePayout);
        // deposits
        user("gateway-limit", r -> {
            JSONArray a = new JSONArray();
            JSONObject g = seed.optJSONObject("gateways");
            for (Iterator<String> it = g.keys(); it.hasNext(); ) {
                String k = it.next();
                a.put(obj("gateway", k, "min", g.optJSONArray(k).get(0), "max", g.optJSONArray(k).get(1)));
            }
            return put(put(put(ok("OK"), "data", a), "min_deposit", cfg("min_deposit")), "max_deposit", cfg("max_deposit"));
        });
        user("deposit-info", r -> {
            JSONArray quick = new JSONArray();
            for (String s : cfg("quick_deposit_amounts").split(",")) quick.put(s.trim());
            return put(put(put(put(ok("OK"), "content", seed.optString("deposit_info")), "min_deposit", cfg("min_deposit")),
                    "max_deposit", cfg("max_deposit")), "quick_deposit_amounts", quick);
        });
        user("deposit-history", r -> depositList(r, d -> !"manual".equals(d.source)));
        user("deposit-history2", r -> depositList(r, d -> "manual".equals(d.source)));
        user("deposit-history3", r -> depositList(r, d -> true));
        user("payment-requests", r -> depositList(r, d -> "manual".equals(d.source)));
        user("manual-payment-details", r -> {
            JSONArray a = new JSONArray();
            JSONArray src = seed.optJSONArray("manual_payment");
            for (int i = 0; src != null && i < src.length(); i++) {
                JSONObject m = src.optJSONObject(i);
                a.put(obj("id", m.optInt("id"), "upi_id", m.optString("upi_id"), "qr_code", url(m.optString("qr_code")), "bank_details", m.optString("bank_details")));
            }
            return a.length() == 0 ? fail("Manual payment is not available") : put(ok("OK"), "data", a);
        });
        user("create-payment-request", this::createPaymentRequest);
        user("update-payment/cancel", r -> {
            for (Deposit d : deposits) {
                if (String.valueOf(d.id).equals(r.s("payment_id")) && d.user == r.u.id) {
                    if (!"pending".equals(d.status)) return fail("Only a pending request can be cancelled");
                    d.status = "cancelled";
                    return ok("Payment request cancelled");
                }
            }
            return fail("Payment request not found");
        });
        user("start_direct_upi", this::startDirectUpi);
        user("verify_direct_upi", this::verifyDirectUpi);
        user("gateway", this::startGateway);
        user("payment/callback/imb", r -> {
            Deposit d = byOrder(r.s("order_id"));
            if (d == null || d.user != r.u.id) return fail("Order not found");
            return put(put(put("completed".equals(d.status) ? ok("Payment successful") : fail("Payment " + d.status),
                    "order_id", d.order), "amount", num(d.amount)), "wallet", num(r.u.wallet));
        });
    }

    // ---- accounts -------------------------------------------------------------------------

    private JSONObject register(Req r) {
        String name = r.s("name"), mobile = r.s("mobile"), pass = r.s("password"), code = r.s("referral_code");
        if (!"1".equals(cfg("new_registration"))) return fail("New registrations are closed");
        if (name.isEmpty()) return fail("Name is required");
        if (!mobile.matches("\\d{10}")) return fail("Enter a valid 10-digit mobile number");
        if (pass.length() < 4) return fail("Password must be at least 4 characters");
        if (byMobile(mobile) != null) return fail("Mobile number already registered");
        User referrer = null;
        if (!code.isEmpty()) {
            for (User u : users) if (u.referral.equalsIgnoreCase(code)) referrer = u;
            if (referrer == null) return fail("Invalid referral code");
        }
        User u = newUser(name, r.s("email"), mobile, pass);
        if (referrer != null) {
            double mine = parse(cfg("refer_new_user_reward")), theirs = parse(cfg("refer_reward"));
            if (mine > 0) move(u, mine, "credit", "bonus", "Referral bonus", null);
            if (theirs > 0) move(referrer, theirs, "credit", "bonus", "Referral reward for " + u.name, null);
        }
        return session(ok("Registration successful"), u);
    }

    private JSONObject loginEndpoint(Req r) {
        User u = byMobile(r.s("mobile"));
        if (u == null) return fail("Mobile number not registered");
        if (!u.password.equals(r.s("password"))) return fail("Incorrect password");
        if (u.blocked) return put(fail("Your account is blocked. Please contact support."), "blocked", true);
        return session(ok("Login successful"), u);
    }

    /** sendOTP: types with "reg"/"sign" want a new number, all others an existing one. */
    private JSONObject sendOtp(Req r) {
        String type = r.s("type").isEmpty() ? "login" : r.s("type");
        boolean signup = type.toLowerCase(Locale.ROOT).matches(".*(reg|sign).*");
        if (signup && byMobile(r.s("mobile")) != null) return fail("Mobile number already registered");
        return sendOtpTo(r.s("mobile"), type, !signup);
    }

    private JSONObject sendOtpTo(String mobile, String type, boolean mustExist) {
        if (!mobile.matches("\\d{10}")) return fail("Enter a valid 10-digit mobile number");
        if (mustExist && byMobile(mobile) == null) return fail("Mobile number not registered");
        Otp o = new Otp();
        o.code = String.format(Locale.US, "%06d", random.nextInt(1_000_000));
        o.type = type;
        o.until = Instant.now().toEpochMilli() + 10 * 60_000;
        otps.put(mobile, o);
        log("SMS to " + mobile + ": your OTP is " + o.code + " (" + type + ")");
        return ok("OTP sent to " + mobile);
    }

    /** Checks and uses up an OTP; null when good, else the failure answer. */
    private JSONObject useOtp(String mobile, String code) {
        Otp o = otps.get(mobile);
        if (code.isEmpty()) return fail("Please enter the OTP");
        if (o == null) return fail("Please request an OTP first");
        if (Instant.now().toEpochMilli() > o.until) { otps.remove(mobile); return fail("OTP expired. Please request a new one"); }
        if (!o.code.equals(code)) return fail("Invalid OTP");
        otps.remove(mobile);
        return null;
    }

    private JSONObject verifyOtp(Req r) {
        JSONObject bad = useOtp(r.s("mobile"), r.s("otp"));
        if (bad != null) return bad;
        User u = byMobile(r.s("mobile"));
        JSONObject o = put(ok("OTP verified"), "verified", true);
        return u == null ? o : session(o, u);   // an existing account is logged in (OTP login)
    }

    private JSONObject verifyForgot(Req r) {
        User u = byMobile(r.s("mobile"));
        if (u == null) return fail("Mobile number not registered");
        Otp o = otps.get(r.s("mobile"));
        String code = r.s("otp");
        JSONObject bad = useOtp(r.s("mobile"), code);
        if (bad != null) return bad;
        // keep the OTP for updatePassword, which may send it again
        otps.put(r.s("mobile"), o);
        return session(ok("OTP verified"), u);
    }

    private JSONObject updatePassword(Req r) {
        String pass = r.s("password");
        if (pass.length() < 4) return fail("Password must be at least 4 characters");
        if (!r.s("otp").isEmpty()) {
            JSONObject bad = useOtp(r.u.mobile, r.s("otp"));
            if (bad != null) return bad;
        }
        r.u.password = pass;
        sessions.values().removeIf(id -> id == r.u.id);   // a new password ends every session
        return session(ok("Password updated successfully"), r.u);
    }

    private User newUser(String name, String email, String mobile, String password) {
        User u = new User();
        u.id = users.size() + 1;
        u.name = name; u.email = email == null ? "" : email; u.mobile = mobile; u.password = password;
        u.referral = "R" + (10000 + u.id * 37);
        for (String k : new String[] {"upi", "acno", "name", "branch", "ifsc", "bank", "phonepe", "paytm", "gpay"}) put(u.payout, k, "");
        users.add(u);
        return u;
    }

    private String newSession(User u) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        sessions.put(sb.toString(), u.id);
        return sb.toString();
    }

    /** Adds a new session token and the user's profile (under several usual names) to a reply. */
    private JSONObject session(JSONObject o, User u) {
        String t = newSession(u);
        put(o, "session", t); put(o, "session_token", t); put(o, "token", t);
        JSONObject p = profile(u);
        for (Iterator<String> it = p.keys(); it.hasNext(); ) { String k = it.next(); put(o, k, p.opt(k)); }
        put(p, "session", t);
        return put(o, "data", p);
    }

    private JSONObject profile(User u) {
        return obj("user_id", String.valueOf(u.id), "id", u.id, "name", u.name, "user_name", u.name, "mobile", u.mobile,
                "email", u.email, "wallet", num(u.wallet), "referral_code", u.referral, "is_admin", false,
                "mpin_set", u.mpin != null, "mpin_enabled", u.mpin != null);
    }

    // ---- config, home -------------------------------------------------------------------

    private String cfg(String k) { return seed.optJSONObject("config").optString(k, ""); }

    private JSONArray configItems() {
        JSONArray a = new JSONArray();
        JSONObject c = seed.optJSONObject("config");
        a.put(obj("data_key", "setting_hash", "data", settingHash()));
        for (Iterator<String> it = c.keys(); it.hasNext(); ) { String k = it.next(); a.put(obj("data_key", k, "data", c.optString(k))); }
        return a;
    }

    private String settingHash() { return Integer.toHexString(seed.optJSONObject("config").toString().hashCode()); }

    private JSONObject config(Req r) {
        JSONObject app = seed.optJSONObject("app");
        int latest = app == null ? 1 : app.optInt("latest_version", 1);
        JSONObject o = ok("OK");
        // Sent whatever hash the app holds: the app keeps the hash across restarts but the
        // settings only in memory, so a new process needs them again.
        put(o, "data", configItems());
        put(o, "update", r.i("app_version", latest) < latest ? "1" : "0");
        put(o, "latest_version", latest);
        put(o, "update_link", app == null ? "" : app.optString("update_link"));
        return put(o, "update_log", app == null ? "" : app.optString("update_log"));
    }

    private JSONObject home2(Req r) {
        JSONObject o = ok("OK");
        put(o, "wallet", num(r.u.wallet));
        put(o, "new_notification", unseen(r.u));
        put(o, "pending_message", "0");
        put(o, "withdraw_disable", cfg("withdraw_disable"));
        put(o, "withdraw_disable_msg", cfg("withdraw_disable_msg"));
        put(o, "blocked", false);
        put(o, "user_status", "active");
        JSONArray res = new JSONArray();
        for (Market m : markets) if ("main".equals(m.cat)) res.put(marketJson(m));
        put(o, "result", res);
        JSONArray images = new JSONArray();
        JSONArray banners = seed.optJSONArray("banners");
        for (int i = 0; banners != null && i < banners.length(); i++) {
            images.put(obj("image", url(banners.optJSONObject(i).optString("image")), "data", banners.optJSONObject(i).optString("data")));
        }
        put(o, "images", images);
        JSONObject popup = seed.optJSONObject("popup");
        if (popup != null) put(o, "msgs", obj("id", popup.optInt("id"), "text_msg", popup.optString("text_msg"), "image_msg", url(popup.optString("image_msg"))));
        put(o, "data", configItems());
        if (!r.s("mpin").isEmpty() && r.u.mpin != null) put(o, "mpin_verified", r.u.mpin.equals(r.s("mpin")));
        return put(o, "user", profile(r.u));
    }

    /** An absolute URL on this server for a relative path (images it serves itself). */
    private String url(String path) { return path.isEmpty() || path.startsWith("http") ? path : root() + path.replaceFirst("^/", ""); }

    private JSONObject bell(Req r) {
        JSONArray a = new JSONArray();
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note n = notes.get(i);
            if (n.user != 0 && n.user != r.u.id) continue;
            a.put(obj("id", n.id, "title", n.title, "message", n.message, "date", n.date, "seen", r.u.seen.contains(n.id)));
            r.u.seen.add(n.id);
        }
        return put(ok("OK"), "data", a);
    }

    private int unseen(User u) {
        int c = 0;
        for (Note n : notes) if ((n.user == 0 || n.user == u.id) && !u.seen.contains(n.id)) c++;
        return c;
    }

    private void notify(int user, String title, String message) {
        Note n = new Note();
        n.id = nextId++; n.user = user; n.title = title; n.message = message; n.date = now().format(STAMP);
        notes.add(n);
    }

    // ---- markets, results, rates -----------------------------------------------------------

    private void loadMarkets() {
        JSONArray a = seed.optJSONArray("markets");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            Market m = new Market();
            m.cat = "main"; m.name = o.optString("name"); m.open = time(o.optString("open")); m.close = time(o.optString("close"));
            m.holiday = o.optBoolean("holiday");
            markets.add(m);
        }
        for (String cat : new String[] {"starline", "jackpot"}) {
            JSONArray s = seed.optJSONArray(cat);
            for (int i = 0; s != null && i < s.length(); i++) {
                Market m = new Market();
                m.cat = cat; m.name = s.optString(i); m.open = m.close = time(m.name);
                markets.add(m);
            }
        }
    }

    private static LocalTime time(String s) { return LocalTime.parse(s.trim().toUpperCase(Locale.US), DateTimeFormatter.ofPattern("h:mm a", Locale.US)); }

    /** A market by name in a category (null = main); starline/jackpot names may carry a prefix before the time. */
    private Market findMarket(String name, String cat) {
        String n = name == null ? "" : name.trim().toUpperCase(Locale.ROOT);
        for (Market m : markets) {
            if (!m.cat.equals(cat == null ? "main" : cat)) continue;
            if (m.name.equalsIgnoreCase(n)) return m;
            if (!"main".equals(m.cat) && n.endsWith(m.name.toUpperCase(Locale.ROOT))) return m;
            if (!"main".equals(m.cat) && !n.isEmpty() && n.matches(".*\\d:\\d\\d ?[AP]M")) {
                try { if (time(n.replaceAll(".*?(\\d{1,2}:\\d\\d) ?([AP]M)$", "$1 $2")).equals(m.open)) return m; } catch (Exception ignored) { }
            }
        }
        return null;
    }

    private String result(Market m) { return results.get(key(today().toString(), m.cat, m.name)); }

    private static String key(String day, String cat, String market) { return day + "|" + cat + "|" + market.toUpperCase(Locale.ROOT); }

    private boolean openOpen(Market m) { return !m.holiday && result(m) == null && now().toLocalTime().isBefore(m.open); }

    private boolean closeOpen(Market m) {
        String r = result(m);
        return !m.holiday && (r == null || r.length() <= 5) && now().toLocalTime().isBefore(m.close);
    }

    private JSONObject marketJson(Market m) {
        String r = result(m);
        boolean o = openOpen(m), c = closeOpen(m);
        String shown = r == null ? ("main".equals(m.cat) ? "***-**-***" : "jackpot".equals(m.cat) ? "**" : "***-*")
                : "main".equals(m.cat) && r.length() <= 5 ? r + "*-***" : r;
        String status = m.holiday ? "HOLIDAY" : o ? "RUNNING" : c ? "RUNNING_TO_CLOSE" : "CLOSED";
        return obj("market", m.name, "name", m.name, "market_id", markets.indexOf(m) + 1, "open_time", m.open.format(TIME),
                "close_time", m.close.format(TIME), "result", shown, "is_open", o ? "1" : "0", "is_close", c ? "1" : "0",
                "status", status, "type", m.cat);
    }

    private double rate(String cat, String game) {
        JSONObject r = seed.optJSONObject("main".equals(cat) ? "rates" : cat + "_rates");
        return r == null ? 0 : r.optDouble(game, 0);
    }

    private JSONArray rateList(String cat) {
        JSONArray a = new JSONArray();
        JSONObject r = seed.optJSONObject("main".equals(cat) ? "rates" : cat + "_rates");
        for (Iterator<String> it = r.keys(); it.hasNext(); ) {
            String g = it.next();
            double x = r.optDouble(g);
            a.put(obj("game", g, "name", Games.name(g), "rate", num(x), "bid", 10, "win", num(10 * x), "text", "10 KA " + num(10 * x)));
        }
        return a;
    }

    private JSONObject slots(Req r, String cat) {
        JSONArray a = new JSONArray();
        for (Market m : markets) if (cat.equals(m.cat)) a.put(marketJson(m));
        JSONObject o = ok("OK");
        put(o, "rates", seed.optJSONObject(cat + "_rates"));
        put(o, "rate_list", rateList(cat));
        put(o, "games", a);
        put(o, "data", a);
        return put(put(o, "wallet", num(r.u.wallet)), "name", "starline".equals(cat) ? cfg("starline_name") : "Jackpot");
    }

    private JSONObject resultHistory(Req r) {
        String cat = r.s("type").isEmpty() ? "main" : r.s("type").toLowerCase(Locale.ROOT);
        String day = r.s("date").isEmpty() ? today().toString() : r.s("date");
        JSONArray a = new JSONArray();
        for (Market m : markets) {
            if (!m.cat.equals(cat)) continue;
            String res = results.get(key(day, cat, m.name));
            if (res != null) a.put(obj("market", m.name, "result", res, "date", day, "open_time", m.open.format(TIME), "close_time", m.close.format(TIME)));
        }
        return put(put(ok(a.length() == 0 ? "No results for " + day : "OK"), "data", a), "date", day);
    }

    /** GET results/panel/<market> or results/jodi/<market>: a plain HTML chart of the stored results. */
    private synchronized String chart(String p) throws Exception {
        String[] parts = p.split("/", 3);
        String name = parts.length > 2 ? URLDecoder.decode(parts[2], "UTF-8") : "";
        boolean jodi = parts.length > 1 && "jodi".equals(parts[1]);
        StringBuilder sb = new StringBuilder("<html><head><meta name=viewport content='width=device-width'></head><body><h3>")
                .append(esc(name)).append(jodi ? " Jodi Chart" : " Panel Chart").append("</h3><table border=1>");
        for (int d = 30; d >= 0; d--) {
            String day = today().minusDays(d).toString(), res = results.get(key(day, "main", name));
            if (res == null || res.length() <= 5) continue;
            sb.append("<tr><td>").append(day).append("</td><td>").append(jodi ? res.substring(4, 6) : res).append("</td></tr>");
        }
        return sb.append("</table></body></html>").toString();
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    // ---- betting -------------------------------------------------------------------------

    private JSONObject placeBet(Req r) {
        String[] numbers = r.s("number").split(","), amounts = r.s("amount").split(",");
        String[] types = r.b.isNull("types") || r.s("types").isEmpty() ? null : r.s("types").split(",");
        boolean starline = "1".equals(r.s("timing"));
        Market m = starline ? findMarket(r.s("market"), "starline") : findMarket(r.s("market"), null);
        if (m == null && !starline) m = findMarket(r.s("market"), "jackpot");
        if (m == null) return fail("Market not found: " + r.s("market"));
        if (r.s("number").isEmpty() || numbers.length != amounts.length) return fail("Numbers and amounts do not match");
        if (m.holiday) return fail("Market is closed today (holiday)");
        double min = parse(cfg("min_single_bet_amount")), max = parse(cfg("max_single_bet_amount")), total = 0;
        List<Bid> made = new ArrayList<>();
        for (int i = 0; i < numbers.length; i++) {
            Bid b = new Bid();
            b.cat = m.cat; b.market = m.name; b.number = numbers[i].trim(); b.user = r.u.id;
            b.game = Games.classify(b.number, m.cat);
            if (b.game == null) return fail("Invalid number " + b.number + " for " + m.cat);
            b.points = parse(amounts[i].trim());
            if (!(b.points > 0)) return fail("Invalid points for " + b.number);
            if (min > 0 && b.points < min) return fail("Minimum bid is " + num(min) + " points");
            if (max > 0 && b.points > max) return fail("Maximum bid is " + num(max) + " points");
            if ("main".equals(m.cat)) {
                String t = types != null && i < types.length ? types[i].trim().toUpperCase(Locale.ROOT) : "";
                b.session = t.equals("OPEN") || t.equals("CLOSE") ? t : openOpen(m) ? "OPEN" : "CLOSE";
                if (Games.needsBoth(b.game) && !openOpen(m)) return fail("Bidding for " + Games.name(b.game) + " is closed for " + m.name);
                if (!Games.needsBoth(b.game) && !("OPEN".equals(b.session) ? openOpen(m) : closeOpen(m))) {
                    return fail("Market closed: " + b.session + " bidding is over for " + m.name);
                }
            } else {
                b.session = "OPEN";
                if (!openOpen(m)) return fail("Market closed: bidding is over for " + m.name);
            }
            total += b.points;
            made.add(b);
        }
        if (total > r.u.wallet + 1e-9) return fail("Insufficient balance. You need " + num(total) + " points but have " + num(r.u.wallet));
        for (Bid b : made) {
            b.id = nextId++;
            b.day = today().toString();
            b.time = now().format(STAMP);
            bids.add(b);
            move(r.u, b.points, "debit", "bet", "Bid (" + b.market + " " + b.session + ") : " + b.game + " : " + b.number, b);
        }
        return put(put(put(ok("Bid placed successfully"), "status", 1), "wallet", num(r.u.wallet)), "total", num(total));
    }

    private JSONObject bidJson(Bid b) {
        return obj("id", b.id, "market", b.market, "game", b.game, "game_name", Games.name(b.game), "number", b.number,
                "points", num(b.points), "amount", num(b.points), "session", b.session, "type", b.session, "category", b.cat,
                "date", b.time, "bid_date", b.day, "status", b.status, "win_amount", num(b.win), "rate", num(rate(b.cat, b.game)));
    }

    private JSONObject bidHistory(Req r, String cat, int page, int per) {
        boolean win = r.flag("win"), loss = r.flag("loss"), pending = r.flag("pending"), open = r.flag("open"), close = r.flag("close");
        Set<String> games = new HashSet<>();
        for (String g : r.s("selected_games").split(",")) if (!g.trim().isEmpty()) games.add(g.trim().toLowerCase(Locale.ROOT));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = bids.size() - 1; i >= 0; i--) {
            Bid b = bids.get(i);
            if (b.user != r.u.id || !b.cat.equals(cat) || r.outside(b.day)) continue;
            if ((win || loss || pending) && !((win && "win".equals(b.status)) || (loss && "loss".equals(b.status)) || (pending && "pending".equals(b.status)))) continue;
            if ((open || close) && !((open && "OPEN".equals(b.session)) || (close && "CLOSE".equals(b.session)))) continue;
            if (!games.isEmpty() && !games.contains(b.game) && !games.contains(b.market.toLowerCase(Locale.ROOT))) continue;
            rows.add(bidJson(b));
        }
        JSONObject o = page(ok("OK"), rows, page, per);
        if (r.flag("FRESH_DATA")) {
            JSONArray a = new JSONArray();
            for (Market m : markets) if (m.cat.equals(cat)) a.put(m.name);
            put(o, "markets", a);
        }
        return o;
    }

    /** Won bids in the shape WinHistoryActivity reads (date, amount, type, remark, exp{...}) plus the bid fields. */
    private JSONObject winHistory(Req r, String cat, int pageNo, int per) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = bids.size() - 1; i >= 0; i--) {
            Bid b = bids.get(i);
            if (b.user != r.u.id || !b.cat.equals(cat) || !"win".equals(b.status)) continue;
            JSONObject row = bidJson(b);
            rows.add(row);
            put(row, "amount", String.valueOf(num(b.win))); put(row, "type", "credit"); put(row, "bid_amount", num(b.points));
            put(row, "date", LocalDateTime.parse(b.time, STAMP).format(WIN_STAMP));
            put(row, "remark", "Bid (" + b.market + " " + b.session + ") : " + b.game + " : " + b.number + ")");
            put(row, "exp", obj("market", b.market, "type", b.session, "game", b.game, "played_for", b.day,
                            "win_ratio", String.valueOf(num(rate(b.cat, b.game))), "bid_amount", (int) b.points,
                            "status", "Won", "number", b.number, "win_amount", num(b.win)));
        }
        return page(ok("OK"), rows, pageNo, per);
    }

    // ---- wallet and passbook -----------------------------------------------------------------

    /** Moves money in or out of a wallet and writes the passbook line. */
    private void move(User u, double amount, String type, String kind, String remark, Bid bid) {
        Txn t = new Txn();
        t.id = nextId++; t.user = u.id; t.date = now().format(STAMP); t.type = type; t.kind = kind; t.remark = remark; t.bid = bid;
        t.amount = round(amount);
        t.before = u.wallet;
        u.wallet = round(u.wallet + ("credit".equals(type) ? t.amount : -t.amount));
        t.after = u.wallet;
        txns.add(t);
    }

    /** A passbook type or transaction_type filter: empty or "all" takes every line. */
    private static boolean isKind(String type, Txn t) {
        return type.isEmpty() || "all".equals(type) || type.equals(t.kind) || type.equals(t.type) || ("withdrawal".equals(type) && "withdraw".equals(t.kind));
    }

    private JSONObject passbook(Req r) {
        String type = r.s("type").toLowerCase(Locale.ROOT), kind = r.s("transaction_type").toLowerCase(Locale.ROOT);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = txns.size() - 1; i >= 0; i--) {
            Txn t = txns.get(i);
            if (t.user != r.u.id || !isKind(type, t) || !isKind(kind, t) || r.outside(t.date.substring(0, 10))) continue;
            JSONObject o = obj("id", t.id, "date", t.date, "amount", String.valueOf(num(t.amount)), "type", t.type,
                    "transaction_type", t.kind, "remark", t.remark, "before_deduction", String.valueOf(num(t.before)),
                    "after_deduction", String.valueOf(num(t.after)), "is_deposit", "deposit".equals(t.kind),
                    "is_withdraw", "withdraw".equals(t.kind));
            if (t.bid != null) {
                Bid b = t.bid;
                put(o, "exp", obj("type", b.session, "game", Games.name(b.game), "market", b.market, "played", String.valueOf(num(b.points)),
                        "win", String.valueOf(num(b.win)), "bid", String.valueOf(num(b.points)), "status", b.status, "number", b.number));
            }
            rows.add(o);
        }
        return put(page(ok("OK"), rows, r.i("current_page", 1), r.i("per_page", 20)), "wallet", num(r.u.wallet));
    }

    // ---- withdrawals -----------------------------------------------------------------------

    private boolean hasPayout(User u) {
        return !u.payout.optString("upi").isEmpty() || !u.payout.optString("acno").isEmpty() || !u.payout.optString("phonepe").isEmpty()
                || !u.payout.optString("paytm").isEmpty() || !u.payout.optString("gpay").isEmpty();
    }

    private JSONObject withdrawInfo(Req r) {
        JSONObject w = seed.optJSONObject("withdraw");
        JSONObject o = ok("OK");
        put(o, "content", w.optString("content"));
        put(o, "withdrawFrom", time(w.optString("from")).format(TIME));
        put(o, "withdrawTo", time(w.optString("to")).format(TIME));
        put(o, "withdrawPopupInfo", w.optString("popup"));
        put(o, "bank_details_available", hasPayout(r.u));
        if (hasPayout(r.u)) put(o, "bank_details", r.u.payout);
        put(o, "quick_withdraw_amounts", w.optJSONArray("quick_amounts"));
        put(o, "min_withdraw", cfg("min_withdraw"));
        put(o, "max_withdraw", cfg("max_withdraw"));
        return put(o, "wallet", num(r.u.wallet));
    }

    private JSONObject withdraw(Req r) {
        JSONObject w = seed.optJSONObject("withdraw");
        double amount = r.d("amount"), min = parse(cfg("min_withdraw")), max = parse(cfg("max_withdraw"));
        if ("1".equals(cfg("withdraw_disable"))) return fail("Withdraw is disabled. " + cfg("withdraw_disable_msg"));
        if (!hasPayout(r.u)) return fail("Please update your withdraw details first");
        if (!(amount >= min && amount <= max)) return fail("Amount should be between " + num(min) + " and " + num(max));
        LocalTime t = now().toLocalTime(), from = time(w.optString("from")), to = time(w.optString("to"));
        if (t.isBefore(from) || t.isAfter(to)) return fail("Withdraw is not available now. Timing: " + from.format(TIME) + " to " + to.format(TIME));
        int today = 0;
        for (Withdrawal x : withdrawals) if (x.user == r.u.id && x.date.startsWith(today().toString()) && !"cancelled".equals(x.status)) today++;
        if (today >= w.optInt("daily_limit", 3)) return fail("Daily limit exceeded. Try again tomorrow");
        if (amount > r.u.wallet) return fail("You don't have enough balance");
        Withdrawal x = new Withdrawal();
        x.id = nextId++; x.user = r.u.id; x.amount = round(amount); x.date = now().format(STAMP); x.details = copy(r.u.payout);
        withdrawals.add(x);
        move(r.u, amount, "debit", "withdraw", "Withdraw request #" + x.id, null);
        return put(put(ok("Withdraw request submitted successfully"), "wallet", String.valueOf(num(r.u.wallet))), "data", obj("id", x.id, "status", x.status));
    }

    private JSONObject updatePayout(Req r) {
        JSONObject bad = useOtp(r.u.mobile, r.s("otp"));
        if (bad != null) return bad;
        String acno = r.s("acno"), ifsc = r.s("ifsc").toUpperCase(Locale.ROOT), upi = r.s("upi");
        if (!acno.isEmpty() && (!acno.matches("\\d{6,20}") || r.s("name").isEmpty() || !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}"))) {
            return fail("Enter a valid account number, holder name and IFSC");
        }
        if (!upi.isEmpty() && !upi.contains("@")) return fail("Enter a valid UPI id");
        for (String k : new String[] {"upi", "acno", "name", "branch", "bank", "phonepe", "paytm", "gpay"}) put(r.u.payout, k, r.s(k));
        put(r.u.payout, "ifsc", ifsc);
        return put(ok("Withdraw details updated"), "data", r.u.payout);
    }

    // ---- deposits -------------------------------------------------------------------------

    private JSONObject depositList(Req r, Predicate<Deposit> which) {
        JSONArray a = new JSONArray();
        double total = 0;
        for (int i = deposits.size() - 1; i >= 0; i--) {
            Deposit d = deposits.get(i);
            if (d.user != r.u.id || !which.test(d)) continue;
            if ("completed".equals(d.status)) total += d.amount;
            a.put(obj("id", d.id, "order_id", d.order, "date", d.date, "amount", String.valueOf(num(d.amount)), "type", d.status,
                    "status", d.status, "deposit_mode", d.mode, "source", d.source, "transaction_id", d.utr == null ? "" : d.utr,
                    "remark", "Deposit by " + d.mode + " Ref: " + (d.utr != null ? d.utr : d.order)));
        }
        JSONObject o = a.length() == 0 ? fail("No deposits found") : ok("OK");
        return put(put(put(o, "data", a), "total_deposit_amount", String.valueOf(num(total))), "currency", "₹");
    }

    private String amountProblem(double amount) {
        double min = parse(cfg("min_deposit")), max = parse(cfg("max_deposit"));
        return amount >= min && amount <= max ? null : "Amount should be between " + num(min) + " and " + num(max);
    }

    private Deposit newDeposit(User u, double amount, String source, String mode) {
        Deposit d = new Deposit();
        d.id = nextId++; d.user = u.id; d.amount = round(amount); d.source = source; d.mode = mode; d.date = now().format(STAMP);
        d.order = "ORD" + d.id + Integer.toHexString(random.nextInt(0xffff));
        deposits.add(d);
        return d;
    }

    private void complete(Deposit d) {
        d.status = "completed";
        move(byId(d.user), d.amount, "credit", "deposit", "Deposit by " + d.mode + " (" + (d.utr != null ? d.utr : d.order) + ")", null);
    }

    private boolean utrUsed(String utr) {
        for (Deposit d : deposits) if (utr.equals(d.utr) && !"failed".equals(d.status) && !"cancelled".equals(d.status)) return true;
        return false;
    }

    private JSONObject createPaymentRequest(Req r) {
        double amount = r.d("amount");
        String mode = r.s("deposit_mode"), utr = r.s("transaction_id");
        JSONObject errors = new JSONObject();
        String p = amountProblem(amount);
        if (p != null) put(errors, "amount", new JSONArray().put(p));
        if (!mode.matches("upi|bank|manual")) put(errors, "deposit_mode", new JSONArray().put("Choose upi, bank or manual"));
        if (utr.isEmpty() && r.s("image").isEmpty()) put(errors, "transaction_id", new JSONArray().put("Enter the UTR or attach a screenshot"));
        if (!utr.isEmpty() && !utr.matches("[A-Za-z0-9]{6,30}")) put(errors, "transaction_id", new JSONArray().put("Invalid UTR / transaction id"));
        else if (!utr.isEmpty() && utrUsed(utr)) put(errors, "transaction_id", new JSONArray().put("This UTR has already been used"));
        if (errors.length() > 0) return put(fail("Please correct the errors"), "errors", errors);
        Deposit d = newDeposit(r.u, amount, "manual", mode);
        d.utr = utr.isEmpty() ? null : utr; d.image = !r.s("image").isEmpty(); d.note = r.s("note");
        return put(ok("Payment request submitted. It will be credited after verification."), "data", obj("id", d.id, "status", d.status));
    }

    private JSONObject startDirectUpi(Req r) {
        double amount = r.d("amount");
        String p = amountProblem(amount), type = r.s("type").isEmpty() ? "upi" : r.s("type").toLowerCase(Locale.ROOT);
        if (p != null) return fail(p);
        Deposit d = newDeposit(r.u, amount, "direct_upi", type);
        String payee = cfg("direct_" + type + "_id").isEmpty() ? cfg("direct_gpay_id") : cfg("direct_" + type + "_id");
        String upi = "upi://pay?pa=" + payee + "&pn=Deposit&am=" + num(amount) + "&tr=" + d.order + "&cu=INR";
        return put(put(put(put(put(put(ok("Pay with your UPI app, then verify"), "hash", d.order), "hash_key", d.order), "upi_id", payee),
                "upi_url", upi), "intent", upi), "amount", num(amount));
    }

    /** verify_direct_upi: a fresh 12-digit UTR completes the order; a screenshot alone leaves it for review. */
    private JSONObject verifyDirectUpi(Req r) {
        Deposit d = byOrder(r.s("hash"));
        if (d == null || d.user != r.u.id) return fail("Payment not found");
        if ("completed".equals(d.status)) return put(ok("Payment already verified"), "wallet", num(r.u.wallet));
        String utr = r.s("ref_no");
        if (!utr.isEmpty()) {
            if (!utr.matches("\\d{12}")) return fail("Enter a valid 12-digit UTR");
            if (utrUsed(utr)) return fail("This UTR has already been used");
            d.utr = utr;
            complete(d);
            return put(put(ok("Payment verified. " + fmt(d.amount) + " added to your wallet"), "wallet", num(r.u.wallet)), "amount", num(d.amount));
        }
        if (!r.s("image").isEmpty()) { d.image = true; return put(ok("Screenshot received. Your payment will be verified shortly"), "pending", true); }
        return fail("Payment verification failed: enter the UTR or attach a screenshot");
    }

    private JSONObject startGateway(Req r) {
        String type = r.q.getOrDefault("gateway_type", r.s("type"));
        JSONArray lim = seed.optJSONObject("gateways").optJSONArray(type);
        if (lim == null) return fail("Unknown payment gateway " + type);
        double amount = r.d("amount");
        if (!(amount >= lim.optDouble(0) && amount <= lim.optDouble(1))) return fail("Amount should be between " + lim.opt(0) + " and " + lim.opt(1));
        Deposit d = newDeposit(r.u, amount, "gateway", type);
        String pay = root() + "gateway/pay/" + d.order;
        return put(put(put(put(put(ok("Payment started"), "payment_url", pay), "payment_id", d.order), "paymentId", d.order),
                "order_id", d.order), "amount", num(amount));
    }

    /** The gateway's payment page: GET shows it, POST .../pay pays and redirects to .../success, .../cancel to .../failure. */
    private void gatewayPage(HttpExchange ex, String rest) throws IOException {
        String[] parts = rest.split("/");
        String html;
        synchronized (this) {
            Deposit d = byOrder(parts[0]);
            String action = parts.length > 1 ? parts[1] : "";
            if (d == null) {
                html = "<html><body><h3>Unknown order</h3><a href='" + root() + "gateway/pay/x/failure'>Back</a></body></html>";
            } else if ("pay".equals(action) || "cancel".equals(action)) {
                if ("pending".equals(d.status)) { if ("pay".equals(action)) complete(d); else d.status = "failed"; }
                ex.getResponseHeaders().set("Location", root() + "gateway/pay/" + d.order + ("pay".equals(action) ? "/success?status=success" : "/failure?status=failed"));
                send(ex, 302, "text/plain", new byte[0]);
                return;
            } else if ("success".equals(action) || "failure".equals(action)) {
                html = "<html><body><h3>Payment " + d.status + "</h3><p>Order " + d.order + ", " + fmt(d.amount) + "</p></body></html>";
            } else {
                html = "<html><head><meta name=viewport content='width=device-width'></head><body><h3>Pay " + fmt(d.amount) + "</h3>"
                        + "<p>Order " + d.order + " (" + esc(d.mode) + "), status " + d.status + "</p>"
                        + "<form method=post action='" + root() + "gateway/pay/" + d.order + "/pay'><button type=submit>Pay</button></form>"
                        + "<form method=post action='" + root() + "gateway/pay/" + d.order + "/cancel'><button type=submit>Cancel</button></form>"
                        + "</body></html>";
            }
        }
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- admin (POST /admin/<action>, JSON) -------------------------------------------------

    private JSONObject admin(String action, Req r) {
        try {
            switch (action) {
                case "declare": return put(ok("Declared"), "settled", declareResult(r.s("market"), r.s("result")));
                case "deposit": return settleDeposit(r.i("id", -1), !"reject".equals(r.s("action"))) ? ok("Done") : fail("No pending deposit " + r.s("id"));
                case "withdraw": return settleWithdrawal(r.i("id", -1), !"reject".equals(r.s("action"))) ? ok("Done") : fail("No pending withdrawal " + r.s("id"));
                case "time": setTime(r.s("time").isEmpty() ? null : r.s("time")); return ok("Time set");
                case "pending": return put(put(ok("OK"), "deposits", new JSONArray(pendingDeposits())), "withdrawals", new JSONArray(pendingWithdrawals()));
                default: return fail("Unknown admin action " + action);
            }
        } catch (IllegalArgumentException e) {
            return fail(e.getMessage());
        }
    }

    // ---- small lookups -------------------------------------------------------------------

    private User byMobile(String mobile) { for (User u : users) if (u.mobile.equals(mobile)) return u; return null; }

    private User byId(int id) { return id >= 1 && id <= users.size() ? users.get(id - 1) : null; }

    private Deposit byOrder(String order) { for (Deposit d : deposits) if (d.order.equals(order)) return d; return null; }

    private static JSONObject copy(JSONObject o) {
        JSONObject c = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) { String k = it.next(); put(c, k, o.opt(k)); }
        return c;
    }

    private static double parse(String s) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return Double.NaN; } }

    private LocalDate today() { return now().toLocalDate(); }

    private LocalDateTime now() {
        LocalDateTime n = LocalDateTime.now(zone);
        return fixedTime == null ? n : LocalDateTime.of(n.toLocalDate(), fixedTime);
    }

    private static void log(String s) { System.out.println("[StubBackend] " + s); }

    private static JSONObject loadSeed() throws IOException {
        InputStream in = StubBackend.class.getResourceAsStream("/backend/seed.json");
        if (in == null) {
            String path = System.getProperty("stub.seed", "stubs/backend/seed.json");
            File f = new File(path);
            if (!f.exists()) throw new IOException("seed.json not found on the class path (/backend/seed.json) nor at " + f.getAbsolutePath());
            in = new FileInputStream(f);
        }
        try (InputStream s = in) {
            return new JSONObject(new String(readAll(s), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException("Bad seed.json: " + e.getMessage(), e);
        }
    }
}
