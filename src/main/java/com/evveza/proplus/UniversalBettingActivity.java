/*
 * Builds a bid form for one panel, turns each entry into bid numbers through the static Rules
 * helpers, keeps the resulting bids in one list and sends them to the server in a single call. The
 * panel comes from fixedPanel() or the "panel_type" extra, and panels that ownScreen lists are
 * forwarded with the intent's extras before any layout is set. The entries list is shared by
 * reference with EntryAdapter, so each change to it is followed by notifyDataSetChanged and
 * updateTotals. Submission runs submitBids, the confirm dialog, performFinalSubmission and
 * placeBet, then BetResponse, which posts the answer to onBetResponse or onBetError on the main
 * thread.
 */
package com.evveza.proplus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.common.DialogClickHandler;
import app.common.MarketRouter;

/**
 * One betting screen for any PanelType.Panel (extras "panel_type" and "market_name", plus
 * PanelListActivity's game_type, is_open, is_close, open_time and close_time). The user enters a
 * number (and a second one for sangams), picks the game's option where it has one, and points;
 * "Add" turns the entry into bids by the panel's rule (see {@link Rules}); "Submit" confirms and
 * places them all with one ApiService.placeBet call. The per-game screens are subclasses that fix
 * {@link #fixedPanel()}; panels that have their own screen (the BOX and bulk screens) are handed
 * to it.
 */
public class UniversalBettingActivity extends AppCompatActivity {

    /**
     * Used by onBetError's log line.
     */
    private static final String TAG = "UniversalBetting";

    /**
     * Set once in onCreate, from fixedPanel() or the "panel_type" extra; every Rules call and
     * both-halves check reads it afterwards.
     */
    protected PanelType.Panel panel;
    String marketName;
    /**
     * From MarketRouter.getGameType; "starline" and "jackpot" hide the OPEN/CLOSE choice, and the
     * value is also passed to the market check and the timing lookup at submission.
     */
    String gameType;
    /**
     * isOpen and isClose are compared only as the strings "0" and "1"; "0" with "1" means the open
     * half is over, which locks status to CLOSE and restricts both-halves panels. A missing extra
     * is null and matches neither.
     */
    String isOpen;
    String isClose;
    /**
     * openTime and closeTime are only handed to RestrictedPanelDialog.
     */
    String openTime;
    String closeTime;
    /** OPEN or CLOSE for the games that settle on one half. */
    String selectedStatus = "OPEN";
    /** The game's own choice (odd/even, full/half, SP/DP/TP...), null when the game has none. */
    String selectedOption;

    /**
     * Bids added but not yet sent, in the order added. newEntryAdapter hands this same list to the
     * adapter, and performFinalSubmission joins it in this order, so the three comma lists line up
     * index by index.
     */
    final List<BetEntry> entries = new ArrayList<>();

    TextView headerMarketName;
    TextView hintText;
    Button statusButton;
    Button optionButton;
    EditText numberInput;
    EditText secondNumberInput;
    EditText pointsInput;
    Button addButton;
    Button submitButton;
    TextView bidCountText;
    TextView totalAmountText;
    RecyclerView bidList;
    EntryAdapter entryAdapter;
    /**
     * Created in onCreate only after the unknown-panel and forward exits, so both stay null on
     * those paths; onDestroy checks for that.
     */
    LoadingHelper loadingHelper;
    SuccessHelper successHelper;

    /** The panel a per-game screen always shows; null here, where the "panel_type" extra decides. */
    protected PanelType.Panel fixedPanel() {
        return null;
    }

    /** The DialogClickHandler selector that names this screen's class (any unlisted value: this class). */
    protected int dialogSelector() {
        return -1;
    }

    /** The bid list's adapter; a screen may give its own. */
    protected EntryAdapter newEntryAdapter() {
        // Passes the live entries list, not a copy, so the adapter and the activity always see the
        // same bids.
        return new EntryAdapter(this, entries);
    }

    /** Numbers the user picked on the screen itself (a box grid), used by Add before the typed entry. */
    protected List<String> pickedNumbers() {
        // Null or an empty list makes addBids parse the typed fields through Rules.numbers
        // instead.
        return null;
    }

    /** Called after Add has turned the picked numbers into bids. */
    protected void onPickedNumbersAdded() {
    }

    /** The callback for one placeBet call; subclasses give the one their dispatcher names. */
    protected BetResponse newBetResponse() {
        // Called once per submission, so each placeBet call gets a fresh callback bound to this
        // activity.
        return new BetResponse(this);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The context passed in is replaced by LocaleHelper.setLocale's result before the activity
        // attaches to it.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A subclass's fixed panel wins; the extra is read only when fixedPanel() returns null.
        panel = fixedPanel();
        if (panel == null) {
            try {
                // valueOf throws NullPointerException for a missing extra and
                // IllegalArgumentException for an unknown name; both land in the catch, which
                // closes the screen before any view exists.
                panel = PanelType.Panel.valueOf(intent.getStringExtra("panel_type"));
            } catch (Exception e) {
                Toast.makeText(this, "Unknown game", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        // Forwarding happens before setContentView, so no layout is inflated here; finish() ends
        // this screen once the other one is started.
        Class<?> ownScreen = ownScreen(panel);
        if (ownScreen != null) {
            // The BOX and bulk games have their own screens: hand the same extras over.
            Intent forward = new Intent(this, ownScreen);
            // getExtras() is null for an intent without extras, so the copy is skipped then.
            if (intent.getExtras() != null) forward.putExtras(intent.getExtras());
            startActivity(forward);
            finish();
            return;
        }
        setContentView(R.layout.activity_universal_betting);
        WalletBalanceHelper.refreshHeaderWallet(this);

        marketName = intent.getStringExtra("market_name");
        // A missing name becomes "" so the header and the later market check never see null;
        // surrounding spaces are dropped, e.g. " Main " becomes "Main".
        marketName = marketName == null ? "" : marketName.trim();
        gameType = MarketRouter.getGameType(intent);
        isOpen = intent.getStringExtra("is_open");
        isClose = intent.getStringExtra("is_close");
        openTime = intent.getStringExtra("open_time");
        closeTime = intent.getStringExtra("close_time");

        initViews();
        loadingHelper = new LoadingHelper(this);
        successHelper = new SuccessHelper(this);

        // Checked after the views and helpers exist; this::finish is handed to the dialog as its
        // callback. addBids repeats the same check.
        if (isPanelRestricted()) {
            new RestrictedPanelDialog(this, panel.title, openTime, closeTime, this::finish).show();
        }
    }

    /** The present screen that already plays this panel, or null. */
    static Class<?> ownScreen(PanelType.Panel panel) {
        // None of these panels has a case in Rules.numbers, whose default throws for them, so they
        // must be sent to their own class here.
        switch (panel) {
            case SINGLE_DIGIT_BOX: return SingleDigitBoxActivity.class;
            case SINGLE_ANK_BULK: return SingleDigitBulkActivity.class;
            case JODI_DIGIT: return JodiDigitActivity.class;
            case JODI_DIGIT_BOX: return JodiDigitBoxActivity.class;
            case SINGLE_PANA_BOX: return SinglePanaBoxActivity.class;
            case TRIPLE_PANA_BOX: return TriplePanaBoxActivity.class;
            default: return null;
        }
    }

    /** Jodi and sangam games are closed once the open result is out (open locked, close running). */
    boolean isPanelRestricted() {
        // Example: a jodi panel with isOpen "0" and isClose "1" is restricted, while the same
        // flags on a one-half panel only lock status to CLOSE in initViews.
        return panel.isBothHalves() && "0".equals(isOpen) && "1".equals(isClose);
    }

    private void initViews() {
        headerMarketName = findViewById(R.id.header_market_name);
        hintText = findViewById(R.id.game_hint_text);
        statusButton = findViewById(R.id.status_button);
        optionButton = findViewById(R.id.option_button);
        numberInput = findViewById(R.id.number_input);
        secondNumberInput = findViewById(R.id.second_number_input);
        pointsInput = findViewById(R.id.points_input);
        addButton = findViewById(R.id.add_bid_button);
        submitButton = findViewById(R.id.submit_button);
        bidCountText = findViewById(R.id.bid_count_text);
        totalAmountText = findViewById(R.id.total_amount_text);
        bidList = findViewById(R.id.bid_list_recycler);

        headerMarketName.setText(marketName + " [" + panel.title + "]");
        headerMarketName.setSelected(true);
        hintText.setText(Rules.hint(panel));
        numberInput.setHint(Rules.firstHint(panel));
        // The second field is kept only for the six sangam panels needsSecond lists; for the rest
        // it is GONE and addBids reads its empty text.
        if (Rules.needsSecond(panel)) {
            secondNumberInput.setHint(Rules.secondHint(panel));
        } else {
            secondNumberInput.setVisibility(View.GONE);
        }
        // A panel with options starts on the first choice, e.g. SP_DP_TP on "SP", so
        // selectedOption is not null for it; panels without options leave it null.
        if (Rules.options(panel) == null) {
            optionButton.setVisibility(View.GONE);
            if (Rules.needsFirst(panel)) {
                numberInput.setVisibility(View.VISIBLE);
            }
        } else {
            selectedOption = Rules.options(panel)[0];
            optionButton.setText(selectedOption);
            optionButton.setOnClickListener(v -> showOptions(Rules.options(panel), false));
        }
        // Runs after the option branch, so ODD_EVEN and RED_BRACKET, which have options but take
        // no typed number, end with the field hidden.
        if (!Rules.needsFirst(panel)) {
            numberInput.setVisibility(View.GONE);
        }

        // The OPEN/CLOSE choice: only for one-half games of the main market.
        boolean oneHalfMarket = !"starline".equals(gameType) && !"jackpot".equals(gameType);
        // Both-halves panels send CLOSE and starline/jackpot one-half panels send OPEN, with the
        // button hidden in both cases; e.g. a starline single-digit bid goes out as OPEN, a
        // main-market jodi as CLOSE.
        if (!oneHalfMarket || panel.isBothHalves()) {
            statusButton.setVisibility(View.GONE);
            selectedStatus = panel.isBothHalves() ? "CLOSE" : "OPEN";
        } else if ("0".equals(isOpen) && "1".equals(isClose)) {
            // The open half is over: only close bids, the choice locked.
            selectedStatus = "CLOSE";
            statusButton.setEnabled(false);
            statusButton.setAlpha(0.5f);
        }
        // The listener is set even when the button is hidden or disabled; showOptions checks
        // isEnabled before opening the list.
        statusButton.setText(selectedStatus);
        statusButton.setOnClickListener(v -> showOptions(new String[]{"OPEN", "CLOSE"}, true));

        entryAdapter = newEntryAdapter();
        bidList.setLayoutManager(new LinearLayoutManager(this));
        bidList.setAdapter(entryAdapter);

        findViewById(R.id.header_back).setOnClickListener(v -> finish());
        addButton.setOnClickListener(v -> addBids());
        submitButton.setOnClickListener(v -> submitBids());
        updateTotals();
    }

    /**
     * Records which button opened the last list, so the returned choice lands in selectedStatus or
     * selectedOption.
     */
    private boolean choosingStatus;

    private void showOptions(String[] options, boolean status) {
        // A disabled status button means the open half is over; this keeps the locked CLOSE from
        // being changed.
        if (status && !statusButton.isEnabled()) return;
        choosingStatus = status;
        new AlertDialog.Builder(this)
                .setTitle(status ? getString(R.string.select_status) : panel.title)
                .setItems(options, new DialogClickHandler(this, options, dialogSelector()))
                .show();
    }

    /** DialogClickHandler's entry for the status and option lists of every betting screen. */
    public static void onOptionSelected(UniversalBettingActivity activity, String[] options, DialogInterface dialog, int which) {
        // which indexes the array the dialog was built from, e.g. which 1 of {"OPEN", "CLOSE"}
        // picks CLOSE.
        activity.optionSelected(options[which]);
    }

    private void optionSelected(String option) {
        if (choosingStatus) {
            selectedStatus = option;
            statusButton.setText(option);
        } else {
            selectedOption = option;
            optionButton.setText(option);
        }
    }

    /** Turns the entry into bids by the panel's rule; a wrong entry is refused with its reason. */
    void addBids() {
        // Checked on each Add as well as at start, so no bid of a restricted panel enters the
        // list.
        if (isPanelRestricted()) {
            Toast.makeText(this, panel.title + " is closed for this market now", Toast.LENGTH_LONG).show();
            return;
        }
        String first = numberInput.getText().toString().trim();
        String second = secondNumberInput.getText().toString().trim();
        String pointsText = pointsInput.getText().toString().trim();
        // Numbers picked on the screen take precedence: when a subclass returns any, the typed
        // fields are neither parsed nor checked.
        List<String> numbers = pickedNumbers();
        boolean picked = numbers != null && !numbers.isEmpty();
        try {
            // Rules.numbers reports every refusal as an IllegalArgumentException whose message is
            // the text shown; e.g. "12" for SINGLE_ANK gives "Please enter a digit (0-9)".
            if (!picked) numbers = Rules.numbers(panel, first, second, selectedOption);
        } catch (IllegalArgumentException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        int points;
        try {
            // Blank, non-numeric or out-of-int-range text throws NumberFormatException and becomes
            // 0, which the next check refuses along with negatives.
            points = Integer.parseInt(pointsText);
        } catch (NumberFormatException e) {
            points = 0;
        }
        if (points <= 0) {
            Toast.makeText(this, "Please enter points", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each number becomes its own bid with the same points, e.g. a jodi family of 8 numbers at
        // 10 points adds 8 bids and 80 to the total.
        for (String n : numbers) {
            entries.add(new BetEntry(n, points, typeFor(n)));
        }
        // Points stay in their field for the next entry; only the number fields are emptied.
        numberInput.setText("");
        secondNumberInput.setText("");
        // The hook runs only when picked numbers were the source of this Add.
        if (picked) onPickedNumbersAdded();
        entryAdapter.notifyDataSetChanged();
        updateTotals();
    }

    /** The session a bid is sent for: jodis (also from All In One) and sangams need both halves. */
    private String typeFor(String number) {
        // In ALL_IN_ONE a two-digit entry goes out as CLOSE whatever the status button shows; one-
        // and three-digit entries follow selectedStatus. The type is fixed at Add time, so a later
        // status change does not alter bids already listed.
        if (panel == PanelType.Panel.ALL_IN_ONE && number.length() == 2) return "CLOSE";
        return selectedStatus;
    }

    int totalPoints() {
        // Summed from the list on each call rather than kept as a running total, so removals and
        // clears need no bookkeeping.
        int total = 0;
        for (BetEntry e : entries) total += e.points;
        return total;
    }

    void updateTotals() {
        bidCountText.setText(String.valueOf(entries.size()));
        totalAmountText.setText(String.valueOf(totalPoints()));
    }

    void removeEntry(int position) {
        // getAdapterPosition returns -1 for a row that is no longer bound; any out-of-range
        // position is ignored.
        if (position < 0 || position >= entries.size()) return;
        entries.remove(position);
        entryAdapter.notifyDataSetChanged();
        updateTotals();
    }

    void submitBids() {
        if (entries.isEmpty()) {
            Toast.makeText(this, "Please add at least one bid", Toast.LENGTH_SHORT).show();
            return;
        }
        // performFinalSubmission is passed as the dialog's callback; nothing is checked or sent
        // before it runs.
        BidConfirmDialog.show(this, marketName, entries.size(), totalPoints(), this::performFinalSubmission);
    }

    void performFinalSubmission() {
        for (BetEntry e : entries) {
            // Every bid's points are checked before anything is sent; the first one
            // BetAmountValidator refuses stops the whole submission and leaves the list as it is.
            BetAmountValidator.ValidationResult validation = BetAmountValidator.validateAmount(this, e.points);
            if (!validation.valid) {
                new BetAmountAlertDialog(this, "Invalid Bet Amount", validation.message, () -> {}).show();
                return;
            }
        }
        String sessionToken = AuthManager.getInstance(this).getSessionToken();
        if (sessionToken == null || sessionToken.isEmpty()) {
            Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!MarketRouter.isValidMarket(marketName, gameType)) {
            Toast.makeText(this, "Invalid market name. Please contact admin.", Toast.LENGTH_LONG).show();
            return;
        }
        StringBuilder numbers = new StringBuilder();
        StringBuilder amounts = new StringBuilder();
        StringBuilder types = new StringBuilder();
        // Builds three parallel comma lists in entry order; e.g. bids (12, 10, OPEN) and (345, 20,
        // CLOSE) give "12,345", "10,20" and "OPEN,CLOSE". Sangam numbers carry a hyphen, not a
        // comma, so the lists stay aligned.
        for (int i = 0; i < entries.size(); i++) {
            BetEntry e = entries.get(i);
            if (i > 0) {
                numbers.append(",");
                amounts.append(",");
                types.append(",");
            }
            numbers.append(e.number);
            amounts.append(e.points);
            types.append(e.type);
        }
        // Slot 0 is the timing; slot 1 acts only as a switch: when it is null no types are sent,
        // otherwise the per-bid types built above are sent, not slot 1 itself.
        String[] timingAndTypes = MarketRouter.resolveTimingAndTypes(gameType, selectedStatus);
        String timing = timingAndTypes[0];
        String typesToSend = timingAndTypes[1] != null ? types.toString() : null;
        MarketRouter.logSubmission(gameType, marketName, timing, typesToSend);

        loadingHelper.showWithMessage("Submitting Bid...", true);
        // The button stays disabled until onBetResponse or onBetError runs, so Submit cannot start
        // a second call while this one is pending.
        submitButton.setEnabled(false);
        submitButton.setText("Submitting...");
        // Returns before the answer; the result comes back through the callback from
        // newBetResponse.
        ApiService.getInstance(this).placeBet(numbers.toString(), amounts.toString(), marketName,
                sessionToken, typesToSend, timing, newBetResponse());
    }

    /** The server's answer, on the main thread. */
    void onBetResponse(JSONObject response) {
        loadingHelper.dismiss();
        // A bid counts as placed only when there is no "error" key and "success" is true; a
        // missing "success" reads as false.
        if (!response.has("error") && response.optBoolean("success", false)) {
            // The list is cleared only here, so a failed call keeps every bid for another try.
            entries.clear();
            entryAdapter.notifyDataSetChanged();
            updateTotals();
            submitButton.setEnabled(true);
            submitButton.setText("Submit");
            successHelper.showSuccess(response.optString("message", "Bids submitted successfully!"));
        } else {
            // An "error" key wins over "message"; e.g. {"success":false,"message":"Closed"} shows
            // "Error: Closed".
            String message = response.has("error")
                    ? response.optString("error", "Unknown error occurred")
                    : response.optString("message", "Bid failed");
            onBetError(message);
        }
    }

    /**
     * Reached both from BetResponse.onError and from a refused answer in onBetResponse, so it
     * restores the Submit button either way.
     */
    void onBetError(String message) {
        Log.e(TAG, "Bet failed: " + message);
        loadingHelper.dismiss();
        Toast.makeText(this, "Error: " + message, Toast.LENGTH_LONG).show();
        submitButton.setEnabled(true);
        submitButton.setAlpha(1.0f);
        submitButton.setText("Submit");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helpers are null when onCreate left early for an unknown or forwarded panel.
        if (loadingHelper != null) loadingHelper.release();
        if (successHelper != null) successHelper.release();
    }

    /**
     * placeBet's callback. The answer reaches the screen through {@link #dispatch(Object, boolean)}
     * (on the main thread); the per-game subclasses dispatch through the dispatcher that names
     * them (CallbackRunner, ActivityCallbackTask, TargetDispatchTask or DispatchRunnable).
     */
    public static class BetResponse implements ApiService.ApiCallback {
        /**
         * The screen the answer is delivered to, fixed at construction.
         */
        public final UniversalBettingActivity activity;

        public BetResponse(UniversalBettingActivity activity) {
            this.activity = activity;
        }

        /** The Runnable that delivers payload (a JSONObject on success, a String on error). */
        protected Runnable dispatch(Object payload, boolean success) {
            // Wraps the payload in a Runnable for runOnUiThread; the cast follows the flag, so
            // success must carry a JSONObject and failure a String. Subclasses may return a
            // different Runnable here.
            return success ? () -> handleResponse(this, (JSONObject) payload)
                    : () -> handleError(this, (String) payload);
        }

        @Override
        public void onSuccess(JSONObject response) {
            // runOnUiThread runs the Runnable at once on the main thread and posts it otherwise,
            // so the activity's views are only touched there.
            activity.runOnUiThread(dispatch(response, true));
        }

        @Override
        public void onError(String message) {
            activity.runOnUiThread(dispatch(message, false));
        }

        /**
         * Both the server's acceptance and its refusal pass through here; onBetResponse tells them
         * apart.
         */
        public static void handleResponse(BetResponse callback, JSONObject response) {
            callback.activity.onBetResponse(response);
        }

        public static void handleError(BetResponse callback, String message) {
            callback.activity.onBetError(message);
        }

        /**
         * Same as handleResponse.
         */
        public static void handleSuccess(BetResponse callback, JSONObject response) {
            handleResponse(callback, response);
        }
    }

    /** One bid: the number sent, its points and its session (OPEN/CLOSE). */
    public static class BetEntry {
        /**
         * A single digit, jodi or pana, or two parts joined by "-" for sangams, exactly as sent to
         * the server.
         */
        public final String number;
        public final int points;
        public final String type;

        public BetEntry(String number, int points, String type) {
            this.number = number;
            this.points = points;
            this.type = type;
        }
    }

    /** The bids added so far; tapping a row's delete icon removes it. */
    public static class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.EntryViewHolder> {
        public final UniversalBettingActivity activity;
        /**
         * For this class's adapter this is the activity's entries list itself, so removals there
         * show here after notifyDataSetChanged.
         */
        public final List<BetEntry> items;

        public EntryAdapter(UniversalBettingActivity activity, List<BetEntry> items) {
            this.activity = activity;
            this.items = items;
        }

        @NonNull
        @Override
        public EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bet_entry, parent, false);
            return new EntryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EntryViewHolder holder, int position) {
            BetEntry entry = items.get(position);
            holder.number.setText(entry.number);
            holder.points.setText(String.valueOf(entry.points));
            holder.type.setText(entry.type);
            // A new listener per bind, holding the holder rather than the position, so a delete
            // reads the row's position at tap time.
            holder.delete.setOnClickListener(new DispatchClickListener(0, this, holder));
        }

        /** DispatchClickListener's entry: the row's delete icon. */
        public static void onItemClick(EntryAdapter adapter, EntryViewHolder holder, View v) {
            // The position is read at tap time, so after earlier deletions shift the rows the
            // right bid is still removed.
            adapter.activity.removeEntry(holder.getAdapterPosition());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class EntryViewHolder extends RecyclerView.ViewHolder {
            public final TextView number;
            public final TextView points;
            public final TextView type;
            public final ImageView delete;

            public EntryViewHolder(@NonNull View itemView) {
                super(itemView);
                number = itemView.findViewById(R.id.entry_number);
                points = itemView.findViewById(R.id.entry_points);
                type = itemView.findViewById(R.id.entry_type);
                delete = itemView.findViewById(R.id.entry_delete_button);
            }
        }
    }

    /**
     * What each panel turns its entry into (games.md): anks, jodis, panas (SP/DP/TP, written in
     * ascending order with 0 counted highest) and sangams written OPEN-CLOSE.
     */
    public static final class Rules {
        private Rules() {}

        /**
         * Digit sum modulo 10, e.g. "378" gives 18 and so 8; relies on ASCII digits, which
         * isDigits ensures for typed input.
         */
        public static int ank(String pana) {
            int sum = 0;
            for (char c : pana.toCharArray()) sum += c - '0';
            return sum % 10;
        }

        /**
         * Pairs each digit with the one five away: 0 with 5, 1 with 6, 2 with 7, 3 with 8, 4 with
         * 9; applying it twice gives the digit back.
         */
        public static int cut(int digit) {
            return (digit + 5) % 10;
        }

        private static int weight(char d) {
            return d == '0' ? 10 : d - '0';
        }

        /** The three digits in pana order (ascending, 0 highest). */
        public static String canonical(String digits) {
            // e.g. "307" sorts to "037" and becomes "370"; "550" stays "550". Only zeros move, so
            // the result holds the same digits as the input.
            char[] c = digits.toCharArray();
            java.util.Arrays.sort(c);
            // Move zeros to the end: 0 counts as the highest digit.
            StringBuilder nonZero = new StringBuilder();
            StringBuilder zeros = new StringBuilder();
            for (char ch : c) {
                if (ch == '0') zeros.append(ch); else nonZero.append(ch);
            }
            return nonZero.append(zeros).toString();
        }

        /** "SP", "DP" or "TP". */
        public static String kind(String pana) {
            // Compares every pair of places, so digit order does not matter: "121" and "112" are
            // both DP.
            char a = pana.charAt(0), b = pana.charAt(1), c = pana.charAt(2);
            if (a == b && b == c) return "TP";
            if (a == b || b == c || a == c) return "DP";
            return "SP";
        }

        /** Every pana of the given kind (120 SP, 90 DP, 10 TP), in pana order. */
        public static List<String> panas(String kind) {
            List<String> out = new ArrayList<>();
            // Loops a <= b <= c over 1..10 with 10 written as 0, which yields each set of three
            // digits once, already in pana order: 220 panas in all, split by kind.
            for (int a = 1; a <= 10; a++) {
                for (int b = a; b <= 10; b++) {
                    for (int c = b; c <= 10; c++) {
                        String p = "" + (a % 10) + (b % 10) + (c % 10);
                        if (kind.equals(kind(p))) out.add(p);
                    }
                }
            }
            return out;
        }

        private static List<String> panasWithAnk(String kind, int ank) {
            List<String> out = new ArrayList<>();
            // Filters the full kind list by digit sum, e.g. TP with ank 1 gives only "777" (7+7+7
            // = 21).
            for (String p : panas(kind)) if (ank(p) == ank) out.add(p);
            return out;
        }

        /** The panas made by replacing any of the pana's digits with its cut. */
        public static List<String> panaFamily(String pana) {
            Set<String> out = new LinkedHashSet<>();
            // Each bit of mask 0..7 decides whether that place takes its cut; e.g. "123" gives
            // 123, 236, 137, 367, 128, 268, 178 and 678. Results are put in pana order and
            // duplicates dropped, so "550" yields only 550, 500, 000 and 555.
            for (int mask = 0; mask < 8; mask++) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 3; i++) {
                    int d = pana.charAt(i) - '0';
                    sb.append(((mask >> i) & 1) == 1 ? cut(d) : d);
                }
                out.add(canonical(sb.toString()));
            }
            return new ArrayList<>(out);
        }

        /** A jodi and its family: the digit or its cut in each place, both ways round. */
        public static List<String> jodiFamily(String jodi) {
            // e.g. "12" gives 12, 17, 62, 67, then reversed 21, 26, 71, 76; "55" collapses to 55,
            // 50, 05 and 00.
            int x = jodi.charAt(0) - '0', y = jodi.charAt(1) - '0';
            int[] xs = {x, cut(x)};
            int[] ys = {y, cut(y)};
            Set<String> out = new LinkedHashSet<>();
            for (int a : xs) for (int b : ys) out.add("" + a + b);
            for (int b : ys) for (int a : xs) out.add("" + b + a);
            return new ArrayList<>(out);
        }

        private static boolean isDigits(String s, int len) {
            // Without the UNICODE_CHARACTER_CLASS flag, \d matches only ASCII 0-9, so the c - '0'
            // arithmetic elsewhere stays in range; null fails.
            return s != null && s.length() == len && s.matches("\\d+");
        }

        private static String requireAnk(String s) {
            if (!isDigits(s, 1)) throw new IllegalArgumentException("Please enter a digit (0-9)");
            return s;
        }

        private static String requireJodi(String s) {
            if (!isDigits(s, 2)) throw new IllegalArgumentException("Please enter a jodi (00-99)");
            return s;
        }

        /** A three-digit pana in pana order; kind, when given, must match. */
        private static String requirePana(String s, String kind) {
            // Put in pana order before the kind check, so "321" is accepted as SP and the bid
            // carries "123".
            if (!isDigits(s, 3)) throw new IllegalArgumentException("Please enter a pana (3 digits)");
            String p = canonical(s);
            if (kind != null && !kind.equals(kind(p))) {
                // e.g. "112" for SINGLE_PANA gives "112 is not a Single Pana".
                throw new IllegalArgumentException(p + " is not a " + kindName(kind));
            }
            return p;
        }

        private static String kindName(String kind) {
            // Any kind other than SP or DP is named Triple Pana.
            switch (kind) {
                case "SP": return "Single Pana";
                case "DP": return "Double Pana";
                default: return "Triple Pana";
            }
        }

        /** The motor digits: 4 to 9 different digits. */
        private static String requireMotor(String s) {
            // e.g. "1231" passes the length test but fails the repeat test, since indexOf finds
            // its last '1' first at index 0.
            if (s == null || !s.matches("\\d{4,9}")) {
                throw new IllegalArgumentException("Please enter 4 to 9 digits");
            }
            for (int i = 0; i < s.length(); i++) {
                if (s.indexOf(s.charAt(i)) != i) throw new IllegalArgumentException("Digits must not repeat");
            }
            return s;
        }

        private static boolean madeOnlyOf(String pana, String digits) {
            // Repeats inside the pana are allowed, which DP_MOTOR needs: motor "1234" accepts
            // "112".
            for (char c : pana.toCharArray()) if (digits.indexOf(c) < 0) return false;
            return true;
        }

        private static boolean containsBoth(String pana, char a, char b) {
            // With equal digits the pana must hold that digit at least twice, e.g. "11" matches
            // "112" but not "123".
            if (a != b) return pana.indexOf(a) >= 0 && pana.indexOf(b) >= 0;
            int n = 0;
            for (char c : pana.toCharArray()) if (c == a) n++;
            return n >= 2;
        }

        private static List<String> pairs(List<String> open, List<String> close) {
            List<String> out = new ArrayList<>();
            // Open-major cross product written open-close; e.g. FULL_SANGAM_FAMILY with two 8-pana
            // families gives 64 bids.
            for (String o : open) for (String c : close) out.add(o + "-" + c);
            return out;
        }

        private static List<String> one(String s) {
            List<String> out = new ArrayList<>();
            out.add(s);
            return out;
        }

        /** The choices the option button offers, null for games without one. */
        public static String[] options(PanelType.Panel panel) {
            // The first entry is the starting choice in initViews; numbers() matches these strings
            // by equals or contains, so they must stay in step with it.
            switch (panel) {
                case ODD_EVEN: return new String[]{"ODD", "EVEN"};
                case RED_BRACKET: return new String[]{"FULL", "HALF"};
                case DIGIT_BASE_JODI: return new String[]{"LEFT", "RIGHT"};
                case SP_DP_TP: return new String[]{"SP", "DP", "TP", "SP+DP+TP"};
                case CHOICE_PANA_SP_DP: return new String[]{"LEFT", "MIDDLE", "RIGHT", "LEFT+MIDDLE", "LEFT+RIGHT", "MIDDLE+RIGHT"};
                default: return null;
            }
        }

        static boolean needsFirst(PanelType.Panel panel) {
            // ODD_EVEN and RED_BRACKET build their numbers from the option alone.
            return panel != PanelType.Panel.ODD_EVEN && panel != PanelType.Panel.RED_BRACKET;
        }

        static boolean needsSecond(PanelType.Panel panel) {
            switch (panel) {
                // Exactly the panels whose numbers() case reads second.
                case FULL_SANGAM: case HALF_SANGAM_OPEN: case HALF_SANGAM_CLOSE:
                case HALF_SANGAM_FAMILY_A: case HALF_SANGAM_FAMILY_B: case FULL_SANGAM_FAMILY:
                    return true;
                default:
                    return false;
            }
        }

        static String firstHint(PanelType.Panel panel) {
            switch (panel) {
                case SINGLE_ANK: case DIGIT_BASE_JODI: case SINGLE_PANA_BULK: case DOUBLE_PANA_BULK: case SP_DP_TP:
                    return "Digit";
                case JODI_BULK: case FAMILY_JODI: return "Jodi";
                case TWO_DIGIT_PANEL: return "Two digits";
                case SP_MOTOR: case DP_MOTOR: return "Motor digits";
                case CHOICE_PANA_SP_DP: return "Chosen digits";
                case HALF_SANGAM_OPEN: case HALF_SANGAM_FAMILY_A: return "Open digit";
                case HALF_SANGAM_CLOSE: case HALF_SANGAM_FAMILY_B: case FULL_SANGAM: case FULL_SANGAM_FAMILY:
                    return "Open pana";
                case ALL_IN_ONE: return "Digit, jodi or pana";
                case DOUBLE_PANA_BOX: return "Digit or pana";
                default: return "Pana";
            }
        }

        static String secondHint(PanelType.Panel panel) {
            // Digit for the two panels that end on a close digit; the other sangams take a close
            // pana.
            return panel == PanelType.Panel.HALF_SANGAM_CLOSE || panel == PanelType.Panel.HALF_SANGAM_FAMILY_B
                    ? "Close digit" : "Close pana";
        }

        static String hint(PanelType.Panel panel) {
            switch (panel) {
                case ODD_EVEN: return "All odd or all even digits";
                case RED_BRACKET: return "Full or half red jodis";
                case FAMILY_JODI: return "The jodi and its family";
                case DIGIT_BASE_JODI: return "The ten jodis starting (LEFT) or ending (RIGHT) with the digit";
                case SINGLE_PANA_BULK: return "Every Single Pana of the digit";
                case DOUBLE_PANA_BULK: return "Every Double Pana of the digit";
                case DOUBLE_PANA_BOX: return "A Double Pana, or every Double Pana of a digit";
                case SP_DP_TP: return "Every pana of the chosen kinds with the digit";
                case CHOICE_PANA_SP_DP: return "SP and DP with the chosen digits in the chosen places";
                case SP_MOTOR: return "Every Single Pana made of the digits";
                case DP_MOTOR: return "Every Double Pana made of the digits";
                case TWO_DIGIT_PANEL: return "Every SP and DP holding both digits";
                case PANEL_FAMILY_GROUP: return "The pana and its family";
                case HALF_SANGAM_FAMILY_A: return "Open digit with the close pana's family";
                case HALF_SANGAM_FAMILY_B: return "The open pana's family with the close digit";
                case FULL_SANGAM_FAMILY: return "Both panas' families";
                // Panels without their own hint show their title.
                default: return panel.title;
            }
        }

        /**
         * The numbers one entry becomes. Throws IllegalArgumentException, with the reason to
         * show, for an entry the game does not take.
         */
        public static List<String> numbers(PanelType.Panel panel, String first, String second, String option) {
            switch (panel) {
                case SINGLE_ANK:
                    return one(requireAnk(first));
                case ODD_EVEN: {
                    List<String> out = new ArrayList<>();
                    // Anything but "ODD", null included, gives the even digits 0, 2, 4, 6, 8.
                    for (int d = "ODD".equals(option) ? 1 : 0; d <= 9; d += 2) out.add(String.valueOf(d));
                    return out;
                }
                case RED_BRACKET: {
                    List<String> out = new ArrayList<>();
                    for (int d = 0; d <= 9; d++) {
                        // FULL gives 00, 11 … 99; HALF pairs each digit with its cut, giving 05,
                        // 16, 27, 38, 49, 50, 61, 72, 83, 94 after sorting. Any option other than
                        // HALF counts as FULL.
                        out.add("HALF".equals(option) ? "" + d + cut(d) : "" + d + d);
                    }
                    if ("HALF".equals(option)) java.util.Collections.sort(out);
                    return out;
                }
                case JODI_BULK:
                    return one(requireJodi(first));
                case FAMILY_JODI:
                    return jodiFamily(requireJodi(first));
                case DIGIT_BASE_JODI: {
                    String d = requireAnk(first);
                    List<String> out = new ArrayList<>();
                    // d is a String, so i + d concatenates: digit 3 gives 30…39 for LEFT and 03…93
                    // for RIGHT; anything but RIGHT counts as LEFT.
                    for (int i = 0; i <= 9; i++) out.add("RIGHT".equals(option) ? i + d : d + i);
                    return out;
                }
                case SINGLE_PANA:
                    return one(requirePana(first, "SP"));
                case DOUBLE_PANA:
                    return one(requirePana(first, "DP"));
                case TRIPLE_PANA:
                    return one(requirePana(first, "TP"));
                case SINGLE_PANA_BULK:
                    return panasWithAnk("SP", Integer.parseInt(requireAnk(first)));
                case DOUBLE_PANA_BULK:
                    return panasWithAnk("DP", Integer.parseInt(requireAnk(first)));
                case DOUBLE_PANA_BOX:
                    // One digit expands to every DP with that ank; anything else must be a DP
                    // pana, so "5" expands and "155" stays a single bid.
                    if (isDigits(first, 1)) return panasWithAnk("DP", Integer.parseInt(first));
                    return one(requirePana(first, "DP"));
                case SP_DP_TP: {
                    int ank = Integer.parseInt(requireAnk(first));
                    // contains picks the kinds, so "SP+DP+TP" gives all three lists in SP, DP, TP
                    // order; null counts as all three.
                    String choice = option == null ? "SP+DP+TP" : option;
                    List<String> out = new ArrayList<>();
                    for (String kind : new String[]{"SP", "DP", "TP"}) {
                        if (choice.contains(kind)) out.addAll(panasWithAnk(kind, ank));
                    }
                    return out;
                }
                case CHOICE_PANA_SP_DP: {
                    String places = option == null ? "LEFT" : option;
                    List<Integer> positions = new ArrayList<>();
                    if (places.contains("LEFT")) positions.add(0);
                    if (places.contains("MIDDLE")) positions.add(1);
                    if (places.contains("RIGHT")) positions.add(2);
                    // The typed length must equal the number of chosen places: "LEFT+RIGHT" needs
                    // two digits, and "19" matches the SPs and DPs whose first digit is 1 and last
                    // is 9.
                    if (first == null || !first.matches("\\d+") || first.length() != positions.size()) {
                        throw new IllegalArgumentException("Please enter " + positions.size() + " digit(s) for " + places);
                    }
                    List<String> out = new ArrayList<>();
                    for (String kind : new String[]{"SP", "DP"}) {
                        for (String p : panas(kind)) {
                            boolean match = true;
                            for (int i = 0; i < positions.size(); i++) {
                                if (p.charAt(positions.get(i)) != first.charAt(i)) match = false;
                            }
                            if (match) out.add(p);
                        }
                    }
                    // e.g. LEFT "0" matches nothing, since 0 only ever ends a pana in pana order.
                    if (out.isEmpty()) throw new IllegalArgumentException("No pana has those digits there");
                    return out;
                }
                case SP_MOTOR: {
                    String digits = requireMotor(first);
                    List<String> out = new ArrayList<>();
                    // e.g. motor "1234" gives 123, 124, 134 and 234.
                    for (String p : panas("SP")) if (madeOnlyOf(p, digits)) out.add(p);
                    return out;
                }
                case DP_MOTOR: {
                    String digits = requireMotor(first);
                    List<String> out = new ArrayList<>();
                    for (String p : panas("DP")) if (madeOnlyOf(p, digits)) out.add(p);
                    return out;
                }
                case TWO_DIGIT_PANEL: {
                    String ds = requireJodi(first);
                    List<String> out = new ArrayList<>();
                    for (String kind : new String[]{"SP", "DP"}) {
                        // TP is left out, so "11" yields DPs such as 112 but never 111.
                        for (String p : panas(kind)) if (containsBoth(p, ds.charAt(0), ds.charAt(1))) out.add(p);
                    }
                    return out;
                }
                case PANEL_FAMILY_GROUP:
                    // Any kind of pana is taken; its family of up to 8 becomes separate bids.
                    return panaFamily(requirePana(first, null));
                case HALF_SANGAM_OPEN:
                    // Written open digit first, then the close pana in pana order, e.g. "3" and
                    // "321" give "3-123".
                    return one(requireAnk(first) + "-" + requirePana(second, null));
                case HALF_SANGAM_CLOSE:
                    return one(requirePana(first, null) + "-" + requireAnk(second));
                case FULL_SANGAM:
                    return one(requirePana(first, null) + "-" + requirePana(second, null));
                case HALF_SANGAM_FAMILY_A:
                    return pairs(one(requireAnk(first)), panaFamily(requirePana(second, null)));
                case HALF_SANGAM_FAMILY_B:
                    return pairs(panaFamily(requirePana(first, null)), one(requireAnk(second)));
                case FULL_SANGAM_FAMILY:
                    return pairs(panaFamily(requirePana(first, null)), panaFamily(requirePana(second, null)));
                case ALL_IN_ONE:
                    // One or two digits are sent as typed, with no reordering; three digits are
                    // put in pana order, any kind accepted.
                    if (isDigits(first, 1) || isDigits(first, 2)) return one(first);
                    if (isDigits(first, 3)) return one(requirePana(first, null));
                    throw new IllegalArgumentException("Please enter a digit, jodi or pana");
                default:
                    // Reached by every panel without a case above, including those ownScreen
                    // forwards.
                    throw new IllegalArgumentException(panel.title + " has its own screen");
            }
        }
    }
}
