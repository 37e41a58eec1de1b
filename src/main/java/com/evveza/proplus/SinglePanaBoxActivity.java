/*
 * Lets the user enter points on three-digit numbers split into ten groups, then confirm them and
 * submit them in one bet request. setupDigitGrid builds allItemsList once with every group's
 * numbers. The grid only ever shows the selected group, through the same BidItem objects, so
 * points typed into a row land directly in the master list. Each accepted edit recomputes the
 * totals and the submit button state. Submission runs through a confirmation dialog, per-amount
 * validation and a session check before ApiService.placeBet receives comma-joined numbers, amounts
 * and bet types, and ApiBetCallback reports the outcome. The isChangingGroup flag is raised while
 * rows are rebound and cleared 100 ms later, which keeps text watchers from writing values during
 * group switches and preview deletions.
 */
package com.evveza.proplus;

import android.content.DialogInterface;
import androidx.core.content.ContextCompat;
import app.common.DateFormatHelper;
import app.common.GameTypeHelper;
import androidx.annotation.NonNull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The nested adapters, ResetGroupChangeTask and ApiBetCallback reach this class's private state
 * through the static accessor methods near the end of the class.
 */
public class SinglePanaBoxActivity extends AppCompatActivity {

    // ===== INPUTS =====
    private List<BidItem> digitInputList = new ArrayList<>();

    // RecyclerViews
    private RecyclerView groupHeadersRecycler, digitGridRecycler;

    // Adapters
    private DigitInputAdapter digitAdapter;
    /**
     * Drives the horizontal strip of ten group buttons. On every bind it re-reads selectedGroup to
     * decide which button is highlighted.
     */
    private GroupHeaderAdapter groupHeaderAdapter;
    // Buttons
    private Button dateButton, statusButton, submitButton;


    // Header
    private TextView headerMarketName, headerWallet;
    /**
     * Comes from the launching intent's market_name extra and may be null. The header then shows a
     * fixed fallback name, but this field stays null and is passed on as is to market validation
     * and to the request.
     */
    private String marketName;
    /**
     * Shown in square brackets after the market name in the header. updatePanelName replaces it
     * and redraws the header.
     */
    private String panelName = "Single Pana Box"; // Default panel name

    // Footer
    private TextView bidCountText, totalAmountText;

    // Data
    private String selectedStatus = "OPEN";
    /**
     * Holds one item per group digit 0-9, each created with header=true and zero points. They feed
     * the group strip only and never receive points.
     */
    private List<BidItem> groupHeaderList = new ArrayList<>(); // Group headers 0-9
    /**
     * Built in group order 0 through 9 with twelve numbers each, so it holds 120 items. Totals,
     * bid count, preview and submission all read points from here and nowhere else.
     */
    private List<BidItem> allItemsList = new ArrayList<>(); // All single pana numbers with points

    /**
     * Sum of positive points over allItemsList. It is recomputed from scratch on every change,
     * never adjusted by a difference, and a value of 0 blocks the confirmation dialog.
     */
    private int totalPoints = 0;
    /**
     * showGroupItems sets it, showGroupHeaders resets it to -1, and GroupHeaderAdapter compares it
     * with each header digit when binding.
     */
    private int selectedGroup = -1; // Currently selected group (-1 = none, 0-9 = group number)
    /**
     * The reset is posted 100 ms after it is raised. The row rebinds that notifyDataSetChanged
     * triggers run on a later layout pass, not inside that call, so they still see the flag set.
     */
    private boolean isChangingGroup = false; // Flag to prevent TextWatcher interference during group changes

    // Loading and Success helpers
    private LoadingHelper loadingHelper;
    /**
     * Both helpers are created at the end of onCreate and released in onDestroy. ApiBetCallback
     * reaches them through getLoadingHelper and getSuccessHelper.
     */
    private SuccessHelper successHelper;

    /**
     * The base context is wrapped by LocaleHelper before the activity uses it, so this screen's
     * resources and strings resolve through the context that helper returns.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    /**
     * The order of these calls matters. initViews must run first because the later steps use the
     * views it looks up, and setupDigitGrid fills allItemsList before updateTotals sums it. The
     * loading and success helpers are created last, so none of the earlier steps may use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_pana_box);

        WalletBalanceHelper.refreshHeaderWallet(this);
        initViews();
        setupDigitGrid();
        setupClickListeners();
        updateTotals();
        
        // Initialize loading and success helpers
        loadingHelper = new LoadingHelper(this);
        successHelper = new SuccessHelper(this);
    }

    /**
     * The null checks cover an onCreate that threw before the helpers were constructed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clean up helpers
        if (loadingHelper != null) {
            loadingHelper.release();
        }
        if (successHelper != null) {
            successHelper.release();
        }
    }

    // ===============================
    private void initViews() {
        // Header
        headerMarketName = findViewById(R.id.header_market_name);
        headerWallet = findViewById(R.id.header_wallet);

        // Date
        dateButton = findViewById(R.id.date_button);

        // Status
        statusButton = findViewById(R.id.status_button);

        // RecyclerViews
        groupHeadersRecycler = findViewById(R.id.group_headers_recycler);
        digitGridRecycler = findViewById(R.id.digit_grid_recycler);

        // Footer
        bidCountText = findViewById(R.id.bid_count_text);
        totalAmountText = findViewById(R.id.total_amount_text);
        submitButton = findViewById(R.id.submit_button);
        
        // Initialize submit button state
        submitButton.setEnabled(false);
        // Submit starts disabled and half-transparent. updateBidList enables it once the positive
        // points add up to more than zero.
        submitButton.setAlpha(0.5f);

        // Intent se market name nikalo
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent.
        marketName = intent.getStringExtra("market_name");

        if (marketName != null) {
            headerMarketName.setText(marketName + " [" + panelName + "]");
        } else {
            headerMarketName.setText("SRIDEVI [" + panelName + "]");
        }
        // setSelected(true) is what lets a TextView with marquee ellipsizing scroll its text.
        headerMarketName.setSelected(true);

        // Date set karo
        LocalDate today = LocalDate.now();
        // Shows today's local date through the shared formatter. The date is display only and is
        // not passed to placeBet.
        dateButton.setText(today.format(DateFormatHelper.dateFormatter()));

        // Status button control based on game type and market state
        String gameType = GameTypeHelper.getGameType(intent);
        
        // For starline and jackpot the whole parent row of the status button is hidden, or the
        // button alone when it has no parent. selectedStatus keeps its default "OPEN" and is still
        // passed to GameTypeHelper at submission.
        if ("starline".equals(gameType) || "jackpot".equals(gameType)) {
            // Starline and Jackpot games don't have status button - hide it
            View parent = statusButton != null ? (View) statusButton.getParent() : null;
            if (parent != null) {
                parent.setVisibility(View.GONE);
            } else if (statusButton != null) {
                statusButton.setVisibility(View.GONE);
            }
        } else if (gameType == null || "main".equals(gameType)) {
            // Main bazar: if open closed (is_open="0") and only close is open (is_close="1"), lock to CLOSE
            String isOpen = intent.getStringExtra("is_open");
            String isClose = intent.getStringExtra("is_close");
            // With is_open="0" and is_close="1" the status is forced to CLOSE and the button is
            // disabled, so showStatusDialog returns early. Any other combination, including absent
            // extras, leaves the default OPEN selectable.
            if ("0".equals(isOpen) && "1".equals(isClose)) {
                selectedStatus = "CLOSE";
                statusButton.setText("CLOSE");
                statusButton.setEnabled(false);
                statusButton.setAlpha(0.5f);
            }
        }
    }


    // ===============================

    private void setupDigitGrid() {
        // The header list and the master list are built before the adapters are attached, and
        // group 0 is shown last because showGroupItems looks its rows up in the filled
        // allItemsList. Any exception here is only printed, and onCreate carries on.
        try {
            // Initialize group headers list (0-9)
            groupHeaderList.clear();
            for (int i = 0; i <= 9; i++) {
                // Header items store their group digit as the number string, which the click
                // handlers and the header binding turn back into an int with Integer.parseInt.
                groupHeaderList.add(new BidItem(String.valueOf(i), 0, true));
            }

            // Initialize all items list with single pana numbers and points
            allItemsList.clear();
            for (int groupVal = 0; groupVal <= 9; groupVal++) {
                for (String number : getGroupNumbers(groupVal)) {
                    // Every number starts at zero points, so a fresh screen shows empty inputs and
                    // a zero total.
                    allItemsList.add(new BidItem(number, 0, false));
                }
            }

            // Setup GroupHeaderAdapter for horizontal scrolling
            groupHeaderAdapter = new GroupHeaderAdapter(this, groupHeaderList);
            // Both the strip and the grid are bound to list objects that this activity keeps and
            // mutates in place, so refreshing them only needs notifyDataSetChanged, never a new
            // adapter.
            groupHeadersRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            groupHeadersRecycler.setAdapter(groupHeaderAdapter);

            // Setup DigitInputAdapter for grid
            digitAdapter = new DigitInputAdapter(this, digitInputList);
            // Two columns of number-and-input rows. Switching groups clears and refills
            // digitInputList, the same list object this adapter holds.
            digitGridRecycler.setLayoutManager(new GridLayoutManager(this, 2));
            digitGridRecycler.setAdapter(digitAdapter);

            // Load group 0 items initially
            showGroupItems(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the grid and sets the selection to -1, so no header is highlighted. Entered points
     * stay in allItemsList and reappear when a group is shown again.
     */
    private void showGroupHeaders() {
        // Clear current input list and reset selected group
        digitInputList.clear();
        selectedGroup = -1;
        digitAdapter.notifyDataSetChanged();
        groupHeaderAdapter.notifyDataSetChanged();
    }

    /**
     * Fixed lookup of the twelve numbers in each group 0-9. Any other value returns an empty
     * array, which makes showGroupItems show an empty grid.
     */
    private String[] getGroupNumbers(int group) {
        switch(group) {
            case 0: return new String[]{"127", "136", "145", "190", "235", "280", "370", "389", "460", "479", "569", "578"};
            case 1: return new String[]{"128", "137", "146", "236", "245", "290", "380", "470", "489", "560", "579", "678"};
            case 2: return new String[]{"129", "138", "147", "156", "237", "246", "345", "390", "480", "570", "589", "679"};
            case 3: return new String[]{"120", "139", "148", "157", "238", "247", "256", "346", "490", "580", "670", "689"};
            case 4: return new String[]{"130", "149", "158", "167", "239", "248", "257", "347", "356", "590", "680", "789"};
            case 5: return new String[]{"140", "159", "168", "230", "249", "258", "267", "348", "357", "456", "690", "780"};
            case 6: return new String[]{"123", "150", "169", "178", "240", "259", "268", "349", "358", "367", "457", "790"};
            case 7: return new String[]{"124", "160", "278", "179", "250", "269", "340", "359", "368", "458", "467", "890"};
            case 8: return new String[]{"125", "134", "170", "189", "260", "279", "350", "369", "468", "378", "459", "567"};
            case 9: return new String[]{"126", "135", "180", "234", "270", "289", "360", "379", "450", "469", "478", "568"};
            default: return new String[]{};
        }
    }

    /**
     * Rebinding a recycled row calls setText, and any watcher still attached at that moment would
     * write the new text into the previously shown entry.
     * isChangingGroup makes it return early until the rebind is over.
     */
    private void showGroupItems(int group) {
        try {
            // Set flag to prevent TextWatcher interference
            isChangingGroup = true;
            
            // Clear keyboard before modifying data
            hideKeyboard();
            
            // Clear digit input list
            digitInputList.clear();
            
            // Get numbers for this group and add them to list
            String[] groupNumbers = getGroupNumbers(group);

            
            // Rows reuse the BidItem objects from allItemsList rather than copies. A watcher's
            // setPoints therefore updates the master list directly, and points entered earlier
            // show again when the group is revisited.
            for (String number : groupNumbers) {
                BidItem existingItem = findItemByNumber(number);
                if (existingItem != null) {
                    // Use existing item with its points
                    digitInputList.add(existingItem);
                } else {
                    // Fallback - shouldn't happen

                    digitInputList.add(new BidItem(number, 0, false));
                }
            }
            
            // Update selected group
            selectedGroup = group;
            
            // Update adapters
            if (digitAdapter != null) {
                // The null checks matter during setupDigitGrid only in ordering terms: both
                // adapters are already assigned before showGroupItems(0) runs there.
                digitAdapter.notifyDataSetChanged();
            }
            if (groupHeaderAdapter != null) {
                groupHeaderAdapter.notifyDataSetChanged();
            }
            
            // Reset flag after adapter update is complete (with small delay)
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    isChangingGroup = false;
                }
            }, 100);
            
        } catch (Exception e) {
            e.printStackTrace();
            isChangingGroup = false; // Reset flag on error
        }
    }

    /**
     * Linear scan over the 120 master items. It returns the first item whose number matches, or
     * null if none does.
     */
    private BidItem findItemByNumber(String number) {
        for (BidItem item : allItemsList) {
            if (item.getNumber().equals(number)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Counts master items whose points are above zero; zero and negative entries are left out.
     * Example: 10 on 127 and 5 on 236 give a count of 2.
     */
    private int getBidCount() {
        // Count unique single pana numbers that have bids (points > 0)
        int count = 0;
        for (BidItem item : allItemsList) {
            if (item.getPoints() > 0) {
                count++;
            }
        }
        return count;
    }

    // ===============================
    // BID ITEM MODEL
    // ===============================

    public static class BidItem {
        public final String number; // group digit for header items, pana number for input items
        /**
         * This field is mutable and shared. The same instance sits in allItemsList, in
         * digitInputList while its group is shown and in a preview list, so setPoints through any
         * one reference is seen by all of them.
         */
        public int points;
        public final boolean header; // true for group headers, false for input items

        // Constructor for input items
        public BidItem(String number, int points) {
            this.number = number;
            this.points = points;
            this.header = false;
        }

        // Constructor with explicit header flag
        public BidItem(String number, int points, boolean isHeader) {
            this.number = number;
            this.points = points;
            this.header = isHeader;
        }

        public String getNumber() {
            return number;
        }

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public boolean isHeader() {
            return header;
        }
    }

    // ===============================
    // GROUP HEADER ADAPTER (FOR HORIZONTAL SCROLLING)
    // ===============================

    public static class GroupHeaderAdapter extends RecyclerView.Adapter<GroupHeaderAdapter.GroupHeaderViewHolder> {
        public final Context context;
        public final List<BidItem> items;
        /**
         * Set only when the context is this activity. Header clicks do nothing while it is null.
         */
        public SinglePanaBoxActivity activity; // Reference to parent activity

        public GroupHeaderAdapter(Context context, List<BidItem> items) {
            this.context = context;
            this.items = items;
            if (context instanceof SinglePanaBoxActivity) {
                this.activity = (SinglePanaBoxActivity) context;
            }
        }

        @NonNull
        @Override
        public GroupHeaderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_group_header, parent, false);
            return new GroupHeaderViewHolder(view);
        }

        /**
         * The click listener is set again on every bind, so a recycled button always acts on the
         * item it currently shows.
         */
        @Override
        public void onBindViewHolder(@NonNull GroupHeaderViewHolder holder, int position) {
            BidItem item = items.get(position);
            holder.button.setText(item.getNumber());

            // Highlight selected group
            Button button = holder.button;
            // Example: after showGroupItems(3), only header "3" matches and gets the primary
            // background with white text. With selectedGroup at -1 no header matches.
            if (activity != null && activity.selectedGroup == Integer.parseInt(item.getNumber())) {
                // Selected group - highlight with primary color
                button.setBackgroundResource(R.drawable.button_primary);
                button.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
            } else {
                // Unselected group - normal background
                button.setBackgroundResource(R.drawable.button_round_unselected);
                button.setTextColor(ContextCompat.getColor(activity, R.color.black));
                // Only the unselected branch resets elevation to 0.
                button.setElevation(0);
            }

            holder.button.setOnClickListener(v -> {
                onGroupHeaderClick(item, v);
            });
        }

        /**
         * A header click always loads that group, even when it is already selected, so this strip
         * never returns the selection to -1.
         */
        private void onGroupHeaderClick(BidItem item, View view) {
            if (activity == null) return;

            // Always show the selected group's items (don't toggle)
            int groupNumber = Integer.parseInt(item.getNumber());
            activity.showGroupItems(groupNumber);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class GroupHeaderViewHolder extends RecyclerView.ViewHolder {
            public final Button button;

            public GroupHeaderViewHolder(@NonNull View itemView) {
                super(itemView);
                button = itemView.findViewById(R.id.group_button);
            }
        }
    }

    // ===============================
    // DIGIT INPUT ADAPTER
    // ===============================

    public static class DigitInputAdapter extends RecyclerView.Adapter<DigitInputAdapter.DigitInputViewHolder> {
        public final Context context;
        public final List<BidItem> items;
        /**
         * Set only for this activity as context. Header-type row clicks return early while it is
         * null.
         */
        public SinglePanaBoxActivity activity; // Reference to parent activity

        public DigitInputAdapter(Context context, List<BidItem> items) {
            this.context = context;
            this.items = items;
            if (context instanceof SinglePanaBoxActivity) {
                this.activity = (SinglePanaBoxActivity) context;
            }
        }

        @NonNull
        @Override
        public DigitInputViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_single_pana_input, parent, false);
            return new DigitInputViewHolder(view);
        }

        /**
         * Two kinds of row share one layout. Header-type items hide the points input and act as
         * group toggles, while regular items show an input bound to the item's points.
         */
        @Override
        public void onBindViewHolder(@NonNull DigitInputViewHolder holder, int position) {
            BidItem item = items.get(position);

            // Set number text
            holder.digitText.setText(item.getNumber());

            // Each branch sets background, text color, size and padding, because a recycled view
            // may last have been styled by the other branch.
            if (item.isHeader()) {
                // This is a group header item
                holder.pointsInput.setVisibility(View.GONE);

                // Style header with different background
                holder.digitText.setBackgroundResource(R.drawable.button_round_primary);
                holder.digitText.setTextColor(ContextCompat.getColor(activity, R.color.black));
                holder.digitText.setTextSize(14);
                holder.digitText.setPadding(16, 12, 16, 12);

                // Add click listener to show group items
                holder.itemView.setOnClickListener(v -> {
                    onDigitClick(item, v);
                });

            } else {
                // This is a regular input item
                holder.pointsInput.setVisibility(View.VISIBLE);

                // Reset styling for regular items
                holder.digitText.setBackgroundResource(R.drawable.circle_white_bg);
                holder.digitText.setTextColor(ContextCompat.getColor(activity, R.color.yellow_500));
                holder.digitText.setTextSize(12);
                holder.digitText.setPadding(8, 8, 8, 8);

                // Remove existing TextWatcher to prevent conflicts
                if (holder.pointsInput.getTag() != null) {
                    // The watcher added on this holder's previous bind is kept in the EditText's
                    // tag. It must be removed before setText below, or it would copy this row's
                    // value into the item the recycled row showed before. Zero points are shown as
                    // an empty field.
                    holder.pointsInput.removeTextChangedListener((android.text.TextWatcher) holder.pointsInput.getTag());
                }

                // Set current points value
                holder.pointsInput.setText(item.getPoints() > 0 ? String.valueOf(item.getPoints()) : "");

                // Add TextWatcher with error handling
                android.text.TextWatcher textWatcher = new android.text.TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(android.text.Editable s) {
                        // Check if we're currently changing groups - if so, ignore this change
                        if (activity != null && isGroupChanging(activity)) {
                            // While a group switch or preview deletion is in progress the change
                            // is ignored, so the item keeps the points it already had.
                            return;
                        }
                        
                        try {
                            // Example: typing "25" sets 25 on the bound item. The loop below then
                            // writes the same value to the first master item with that number.
                            int points = s.toString().isEmpty() ? 0 : Integer.parseInt(s.toString());
                            item.setPoints(points);
                            
                            // Update corresponding item in allItemsList
                            for (BidItem listItem : getAllItemsList(activity)) {
                                if (listItem.getNumber().equals(item.getNumber())) {
                                    listItem.setPoints(points);
                                    break;
                                }
                            }
                            
                            // Update totals
                            if (activity != null) {
                                // Each accepted keystroke recomputes totals and toggles the submit
                                // button through updateBidList.
                                activity.onPointsChanged();
                            }
                        } catch (NumberFormatException e) {
                            // Handle invalid input gracefully
                            item.setPoints(0);
                            if (activity != null) {
                                activity.onPointsChanged();
                            }
                        }
                    }
                };
                
                holder.pointsInput.addTextChangedListener(textWatcher);
                // The tag lets the next bind of this holder find and detach this exact watcher.
                holder.pointsInput.setTag(textWatcher); // Store for removal later
                
                // Remove click listener for input items to allow normal input handling
                holder.itemView.setOnClickListener(null);
            }
        }

        /**
         * Works as a toggle. Clicking the header-type row of the group already shown clears the
         * grid through showGroupHeaders, and any other digit loads that group.
         */
        private void onDigitClick(BidItem item, View view) {
            if (activity == null) return;

            int digitValue = Integer.parseInt(item.getNumber());

            // Toggle behavior: if already selected, show headers. Otherwise, show items.
            if (getSelectedGroup(activity) == digitValue) {
                // Already selected - show headers
                activity.showGroupHeaders();
            } else {
                // Not selected - show selected group's items
                activity.showGroupItems(digitValue);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class DigitInputViewHolder extends RecyclerView.ViewHolder {
            public final TextView digitText;
            public final EditText pointsInput;

            public DigitInputViewHolder(@NonNull View itemView) {
                super(itemView);
                digitText = itemView.findViewById(R.id.digit_text);
                pointsInput = itemView.findViewById(R.id.points_input);
            }
        }
    }

    /**
     * Each button delegates to a small handler method near the end of the class. The back button
     * just calls onBackPressed.
     */
    private void setupClickListeners() {
        // Back button
        findViewById(R.id.header_back).setOnClickListener(this::onBackClicked);

        // Status button
        statusButton.setOnClickListener(this::showStatusDialogClicked);

        // Submit button
        submitButton.setOnClickListener(this::submitBidsClicked);
    }


    /**
     * Uses the window token of the focused view. When nothing has focus it passes a null token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = getCurrentFocus();
            imm.hideSoftInputFromWindow(view != null ? view.getWindowToken() : null, 0);
        }
    }

    /**
     * Returns at once when initViews disabled the button for the CLOSE lock. The tapped index maps
     * straight into options, so picking item 1 sets selectedStatus to "CLOSE".
     */
    private void showStatusDialog() {
        // Don't allow status changes if disabled
        if (!statusButton.isEnabled()) {
            return;
        }
        
        String[] options = {"OPEN", "CLOSE"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_status));
        builder.setItems(options, (dialog, which) -> invokeOnStatusSelected(this, options, dialog, which));
        builder.show();
    }

    /**
     * Preview rows are the master BidItem objects with positive points, in master-list order, not
     * copies. The list holding them is new, so a deletion removes the row from this dialog only,
     * while PreviewAdapter zeroes the shared item.
     */
    private void showPreviewDialog() {
        // Build preview list from allItemsList (local data)
        List<BidItem> previewList = new ArrayList<>();
        for (BidItem item : allItemsList) {
            if (item.getPoints() > 0) {
                previewList.add(item);
            }
        }

        // Inflate preview dialog layout
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preview_list, null);
        RecyclerView previewRecycler = dialogView.findViewById(R.id.preview_recycler);
        TextView bidCountView = dialogView.findViewById(R.id.preview_bid_count);
        TextView totalView = dialogView.findViewById(R.id.preview_total_amount);
        ImageView backButton = dialogView.findViewById(R.id.preview_back_button);
        Button cancelButton = dialogView.findViewById(R.id.preview_cancel_button);
        Button confirmButton = dialogView.findViewById(R.id.preview_confirm_button);

        // Setup preview adapter
        PreviewAdapter previewAdapter = new PreviewAdapter(this, previewList, bidCountView, totalView);
        previewRecycler.setLayoutManager(new LinearLayoutManager(this));
        previewRecycler.setAdapter(previewAdapter);

        // Update totals
        updatePreviewTotals(bidCountView, totalView, previewList);

        // Create dialog with fullscreen style
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        
        // Make dialog fullscreen
        dialog.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The fullscreen flag, the MATCH_PARENT size on both axes and the transparent background
        // are set on the dialog window after create and before show, so the inflated layout fills
        // the screen without the default dialog frame.
        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Back button - close dialog
        backButton.setOnClickListener(v -> {
            // Back and cancel only dismiss the dialog. Points deleted inside it stay deleted
            // because they were already zeroed in allItemsList.
            dialog.dismiss();
        });

        // Cancel button - close dialog without clearing
        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // Confirm button - add bids to bid list and update totals
        confirmButton.setOnClickListener(v -> confirmPreview(dialog, v));


        dialog.show();
    }

    /**
     * Counts and sums only the positive entries of the given list. Example: points 10, 0 and 20
     * give a count of 2 and a total of 30.
     */
    private void updatePreviewTotals(TextView bidCountView, TextView totalView, List<BidItem> bids) {
        int totalBids = 0;
        int totalAmount = 0;
        for (BidItem bid : bids) {
            if (bid.getPoints() > 0) {
                totalBids++;
                totalAmount += bid.getPoints();
            }
        }
        bidCountView.setText(String.valueOf(totalBids));
        totalView.setText("\u20b9" + totalAmount);
    }


    // ===============================
    // CONFIRMATION DIALOG
    // ===============================

    private void showConfirmationDialog() {
        // Amount validation
        if (totalPoints == 0) {
            Toast.makeText(this, "Please enter points for at least one single pana number", Toast.LENGTH_SHORT).show();
            return;
        }

        // Show dialog via BidConfirmDialog helper
        int bidCount = getBidCount();
        // The dialog receives the number of items with positive points and the current total.
        // performFinalSubmission runs only through the callback passed here.
        BidConfirmDialog.show(
                this,
                marketName,
                bidCount,
                totalPoints,
                () -> performFinalSubmission() // submit callback
        );
    }

    /**
     * Entry point of the submit button. The keyboard is hidden before the confirmation dialog
     * opens.
     */
    private void submitBids() {
        hideKeyboard(); // Hide keyboard when submit clicked
        showConfirmationDialog();
    }

    /**
     * Validates each positive entry, checks the session token, shows loading, builds the
     * comma-joined request fields and hands them to placeBet, whose outcome arrives at
     * ApiBetCallback. The early returns before the loading view appears leave the submit button
     * untouched. The market-name failure and the catch block undo the loading state.
     */
    private void performFinalSubmission() {
        try {
            Log.d("SinglePanaBox", "=== STARTING BET SUBMISSION ===");
            
            // Build request arrays from allItemsList
            List<BidItem> validBids = new ArrayList<>();

            for (BidItem item : allItemsList) {
                if (item.getPoints() > 0) {
                    BetAmountValidator.ValidationResult validationResult =
                            BetAmountValidator.validateAmount(this, item.getPoints());
                    // Checking stops at the first positive amount that BetAmountValidator rejects
                    // and shows its message. Nothing is sent, even if every other amount is valid.
                    if (!validationResult.valid) {
                        new BetAmountAlertDialog(this, "Invalid Bet Amount", validationResult.message,
                                () -> { /* No action needed */ }).show();
                        return;
                    }
                    validBids.add(item);
                }
            }

            if (validBids.isEmpty()) {
                Log.e("SinglePanaBox", "No bids to submit - validBids is empty");
                Toast.makeText(this, "No bids to submit", Toast.LENGTH_SHORT).show();
                return;
            }
            
            Log.d("SinglePanaBox", "Valid bids count: " + validBids.size());

            // Log each bid for debugging
            for (int i = 0; i < validBids.size(); i++) {
                BidItem bid = validBids.get(i);
                Log.d("SinglePanaBox", "Valid Bid " + i + ": SinglePanaNumber=" + bid.getNumber() + ", Points=" + bid.getPoints());
            }

            // Get session token
            SharedPreferences prefs = getSharedPreferences("user_session", MODE_PRIVATE);
            // An absent token reads as the empty string and is rejected below, just as null is.
            String sessionToken = prefs.getString("session_token", "");
            
            Log.d("SinglePanaBox", "Session token length: " + (sessionToken != null ? sessionToken.length() : 0));
            Log.d("SinglePanaBox", "Session token preview: " + (sessionToken != null ? "<redacted>" : "null"));

            if (sessionToken == null || sessionToken.isEmpty()) {
                Log.e("SinglePanaBox", "Session token is empty or null");
                Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Step 1: Show loading
            loadingHelper.showWithMessage("Submitting Bid...", true);
            
            // Step 2: Update message
            loadingHelper.updateMessageIfShowing("Please wait...");
            
            // Disable submit button and show loading
            submitButton.setEnabled(false);
            // The button stays disabled with this label until ApiBetCallback restores it on a
            // failed outcome.
            submitButton.setText("Submitting...");
            
            Log.d("SinglePanaBox", "UI updated - submit button disabled and loading shown");

            // Prepare data for API
            StringBuilder panelNumbersBuilder = new StringBuilder();
            StringBuilder amountsBuilder = new StringBuilder();
            
            // Numbers and amounts are joined in the same index order, so position i of each string
            // belongs to the same bid. Example: 127 with 10 and 236 with 5 give "127,236" and
            // "10,5".
            for (int i = 0; i < validBids.size(); i++) {
                BidItem bid = validBids.get(i);
                if (i > 0) {
                    panelNumbersBuilder.append(",");
                    amountsBuilder.append(",");
                }
                panelNumbersBuilder.append(bid.getNumber());
                amountsBuilder.append(bid.getPoints());
            }

            String panelNumbers = panelNumbersBuilder.toString();
            String amounts = amountsBuilder.toString();
            String marketName = this.marketName;

            Log.d("SinglePanaBox", "Prepared data - Numbers: '" + panelNumbers + "', Amounts: '" + amounts + "'");

            // Get timing and betTypes based on game type
            Intent intent = getIntent();
            String gameType = GameTypeHelper.getGameType(intent);

            // Determine session and betType for all bids
            StringBuilder betTypesBuilder = new StringBuilder();
            // One selectedStatus entry per bid, for example "OPEN,OPEN" for two bids.
            for (int i = 0; i < validBids.size(); i++) {
                if (i > 0) {
                    betTypesBuilder.append(",");
                }
                betTypesBuilder.append(selectedStatus);
            }

            // Use shared helper for timing/betTypes
            String[] timingAndBetTypes = GameTypeHelper.getTimingAndBetTypes(gameType, selectedStatus);
            // The helper returns timing at index 0 and a bet type value at index 1. Starline keeps
            // the helper's single value. Any other game with a non-null value sends the per-bid
            // list built above instead, and a null value stays null.
            String timing = timingAndBetTypes[0];
            String betTypes = timingAndBetTypes[1];

            // For starline games, use uniform betType
            if ("starline".equals(gameType) && betTypes != null) {
                // Keep uniform betType for all bids
            } else if (betTypes != null) {
                // Use comma-separated betTypes for each bid
                betTypes = betTypesBuilder.toString();
            }

            // Log for debugging
            Log.d("SinglePanaBox", "Market name: " + marketName);
            Log.d("SinglePanaBox", "Game type: " + gameType);
            Log.d("SinglePanaBox", "Timing: " + (timing != null ? timing : "null"));
            Log.d("SinglePanaBox", "Types: " + (betTypes != null ? betTypes : "null"));

            // Validate market name
            if (!GameTypeHelper.isValidMarketName(marketName, gameType)) {
                // Returns without calling the API. The loading view is dismissed and the submit
                // button restored here.
                Toast.makeText(this, "Invalid market name. Please contact admin.", Toast.LENGTH_LONG).show();
                loadingHelper.dismiss();
                submitButton.setEnabled(true);
                submitButton.setAlpha(1.0f);
                submitButton.setText("Submit");
                return;
            }

            // Call ApiService
            Log.d("SinglePanaBox", "=== CALLING API SERVICE ===");
            Log.d("SinglePanaBox", "API Request Details:");
            Log.d("SinglePanaBox", "- Numbers: '" + panelNumbers + "'");
            Log.d("SinglePanaBox", "- Amounts: '" + amounts + "'");
            Log.d("SinglePanaBox", "- Market: '" + marketName + "'");
            Log.d("SinglePanaBox", "- Session: '<redacted>'");
            Log.d("SinglePanaBox", "- Types: '" + (betTypes != null ? betTypes : "null") + "'");
            Log.d("SinglePanaBox", "- Timing: '" + (timing != null ? timing : "null") + "'");
            
            // Debug logging of the bet parameters
            GameTypeHelper.logBetParams(gameType, marketName, timing, betTypes);

            // A new ApiBetCallback bound to this activity receives the result. It dismisses the
            // loading view on every outcome and restores the submit button on all outcomes except
            // success.
            ApiService.getInstance(this).placeBet(
                    panelNumbers,
                    amounts,
                    marketName,
                    sessionToken,
                    betTypes,  // OPEN/CLOSE per bid
                    timing,
                    new ApiBetCallback(this)
            );

            Log.d("SinglePanaBox", "API call initiated - waiting for response");

        } catch (Exception e) {
            // Restores loading and the submit button whether the failure happened before or after
            // they were changed.
            Log.e("SinglePanaBox", "Exception in performFinalSubmission: " + e.getMessage(), e);
            loadingHelper.dismiss();
            Toast.makeText(this, "Error submitting bids", Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
            submitButton.setText("Submit");
        }
    }

    /**
     * Sums the positive points and refreshes the footer through updateTotals, then enables Submit
     * only for a positive total. Example: entries of 10 and 5 give 15 and enable it, and clearing
     * both gives 0 and disables it.
     */
    private void updateBidList() {
        // Update bid list whenever points change
        // Recalculate totals from allItemsList
        totalPoints = 0;
        for (BidItem item : allItemsList) {
            if (item.getPoints() > 0) {
                totalPoints += item.getPoints();
            }
        }
        updateTotals();

        // Enable/disable submit button based on total points
        if (totalPoints > 0) {
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
        } else {
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.5f);
        }
    }

    /**
     * Sums positive points into totalPoints and writes the bid count and the plain total to the
     * footer. Unlike updateBidList it leaves the submit button as it is.
     */
    private void updateTotals() {
        // Recalculate totals from allItemsList
        totalPoints = 0;
        for (BidItem item : allItemsList) {
            if (item.getPoints() > 0) {
                totalPoints += item.getPoints();
            }
        }
        
        // Update bid count and total amount
        int bidCount = getBidCount();
        bidCountText.setText(String.valueOf(bidCount));
        totalAmountText.setText(String.valueOf(totalPoints));
    }

    public void onPointsInputChanged() {
        // This method is called when points are changed in the input
        // Just update the totals, don't refresh the adapter
        totalPoints = 0;
        for (BidItem item : allItemsList) {
            if (item.getPoints() > 0) {
                totalPoints += item.getPoints();
            }
        }
        updateTotals();
    }

    public void onPointsChanged() {
        // This method is called when points are changed in the input
        // Update totals and the submit button state
        updateBidList();
    }

    /**
     * Rebuilds the header the same way initViews does. It must only be called after initViews has
     * looked up headerMarketName.
     */
    public void updatePanelName(String newPanelName) {
        this.panelName = newPanelName;
        // Update the header title immediately
        if (marketName != null) {
            headerMarketName.setText(marketName + " [" + panelName + "]");
        } else {
            headerMarketName.setText("SRIDEVI [" + panelName + "]");
        }
        headerMarketName.setSelected(true);
    }

    // PreviewAdapter class
    public static class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {
        public final Context context;
        public final List<BidItem> bids;
        public final TextView bidCountView;
        public final TextView totalView;
        /**
         * Set only when the context is this activity. removeBid uses it to reach the master list,
         * the grid adapters and the preview totals.
         */
        public SinglePanaBoxActivity activity;

        public PreviewAdapter(Context context, List<BidItem> bids, TextView bidCountView, TextView totalView) {
            this.context = context;
            this.bids = bids;
            this.bidCountView = bidCountView;
            this.totalView = totalView;
            if (context instanceof SinglePanaBoxActivity) {
                this.activity = (SinglePanaBoxActivity) context;
            }
        }

        @NonNull
        @Override
        public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_preview_bid, parent, false);
            return new PreviewViewHolder(view);
        }

        /**
         * The delete listener reads the holder's adapter position when clicked rather than the
         * position it was bound at, so it still targets the right row after earlier rows are
         * removed.
         */
        @Override
        public void onBindViewHolder(@NonNull PreviewViewHolder holder, int position) {
            BidItem bid = bids.get(position);

            holder.numberText.setText(bid.getNumber());
            holder.pointsText.setText(String.valueOf(bid.getPoints()));

            // Delete button - remove bid and update totals
            holder.deleteButton.setOnClickListener(v -> removeBid(holder, v));
        }

        @Override
        public int getItemCount() {
            return bids.size();
        }

        /**
         * Example: deleting position 1 of rows 127, 236 and 345 sets 236 to zero in the master
         * list, drops it from the dialog list, shifts 345 up, then refreshes the footer, the grid
         * and the preview totals.
         */
        private void removeBid(PreviewViewHolder holder, View view) {
            int position = holder.getAdapterPosition();
            // NO_POSITION is returned for a row that is no longer in the adapter, for example one
            // whose removal is still animating.
            if (position == RecyclerView.NO_POSITION) return;

            // Get bid to remove
            BidItem bidToRemove = bids.get(position);

            // Remove from allItemsList
            List<BidItem> allItems = getAllItemsList(activity);
            for (BidItem item : allItems) {
                if (item.getNumber().equals(bidToRemove.getNumber())) {
                    item.setPoints(0);
                    break;
                }
            }

            // Remove from preview list
            bids.remove(position);
            notifyItemRemoved(position);
            // The rows after the removed one move up by one index and are rebound.
            notifyItemRangeChanged(position, bids.size());

            // Set flag to prevent TextWatcher interference
            setGroupChanging(activity, true);

            // Update totals in activity
            activity.updateTotals();
            // Notify adapters to refresh
            if (getDigitAdapter(activity) != null) {
                // Rebinding the grid puts the zeroed points back into any visible input. The flag
                // raised just before makes those watchers ignore that setText, and
                // ResetGroupChangeTask clears it 100 ms later.
                getDigitAdapter(activity).notifyDataSetChanged();
            }
            if (getGroupHeaderAdapter(activity) != null) {
                getGroupHeaderAdapter(activity).notifyDataSetChanged();
            }

            // Update preview dialog totals
            activity.updatePreviewTotals(bidCountView, totalView, bids);

            // Reset flag after a small delay
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new ResetGroupChangeTask(this), 100);

        }

        public static class PreviewViewHolder extends RecyclerView.ViewHolder {
            public final TextView numberText, pointsText;
            public final ImageView deleteButton;

            public PreviewViewHolder(@NonNull View itemView) {
                super(itemView);
                numberText = itemView.findViewById(R.id.preview_number);
                pointsText = itemView.findViewById(R.id.preview_points);
                deleteButton = itemView.findViewById(R.id.preview_delete_button);
            }
        }
    }

    
    // Reference to allItemsList for PreviewAdapter (static access)
    private static List<BidItem> getAllItemsList(SinglePanaBoxActivity activity) {
        // Returns the live master list, not a copy, and callers change its items in place.
        return activity.allItemsList;
    }
    
    // Reference to digitAdapter for PreviewAdapter (static access)
    private static DigitInputAdapter getDigitAdapter(SinglePanaBoxActivity activity) {
        return activity.digitAdapter;
    }
    
    // Reference to groupHeaderAdapter for PreviewAdapter (static access)
    private static GroupHeaderAdapter getGroupHeaderAdapter(SinglePanaBoxActivity activity) {
        return activity.groupHeaderAdapter;
    }

    // ===============================
    // HELPER METHODS FOR INNER CLASSES
    // ===============================
    
    // Method to get selected group (accessible by inner classes)
    public static int getSelectedGroup(SinglePanaBoxActivity activity) {
        return activity.selectedGroup;
    }
    
    // Method to get group changing flag (accessible by inner classes)
    public static boolean isGroupChanging(SinglePanaBoxActivity activity) {
        return activity.isChangingGroup;
    }
    
    // Method to set group changing flag (accessible by inner classes)
    public static void setGroupChanging(SinglePanaBoxActivity activity, boolean changing) {
        // Written from adapter callbacks and from a main-looper Handler post, which all run on the
        // main thread.
        activity.isChangingGroup = changing;
    }
    
    // Getter methods for accessing private fields from inner classes
    public static Button getSubmitButton(SinglePanaBoxActivity activity) {
        // ApiBetCallback uses this to restore the button after a failed submission.
        return activity.submitButton;
    }
    
    public static LoadingHelper getLoadingHelper(SinglePanaBoxActivity activity) {
        return activity.loadingHelper;
    }
    
    public static SuccessHelper getSuccessHelper(SinglePanaBoxActivity activity) {
        return activity.successHelper;
    }
    
    // Click handlers
    private void onBackClicked(View v) { onBackPressed(); }
    private void showStatusDialogClicked(View v) { showStatusDialog(); }
    private void submitBidsClicked(View v) { submitBids(); }
    /**
     * Only closes the preview, refreshes the footer and resets the button label. The points
     * already live in allItemsList, so nothing is copied here.
     */
    private void confirmPreview(android.app.AlertDialog dialog, View v) { dialog.dismiss(); updateTotals(); submitButton.setText("Submit"); Toast.makeText(this, "Bids added to list! Total: " + totalPoints + " points", Toast.LENGTH_SHORT).show(); }

    /**
     * The dialog passes which as the tapped index into options, 0 for OPEN and 1 for CLOSE.
     */
    private void onStatusSelected(String[] options, DialogInterface dialog, int which) {
            selectedStatus = options[which];
            statusButton.setText(selectedStatus);
        }

    /**
     * Static bridge called from the item lambda built in showStatusDialog.
     */
    public static void invokeOnStatusSelected(SinglePanaBoxActivity activity, String[] options, DialogInterface dialog, int which) {
        activity.onStatusSelected(options, dialog, which);
    }
}
