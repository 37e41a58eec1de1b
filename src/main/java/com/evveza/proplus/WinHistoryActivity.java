/*
 * Shows the signed-in user's winning bids one server page at a time, with summary totals, a filter
 * dialog that works on the loaded page, and numbered page navigation. onCreate finds the views,
 * reads the session from SharedPreferences or the launching intent, and requests the first page.
 * parseWinHistoryResponse then replaces both record lists, recomputes the totals and rebuilds the
 * page buttons. The adapter holds winHistoryList itself, so filtering, resetting and loading all
 * change that list in place and then notify the adapter, while allWinHistory keeps the page's
 * unfiltered records as the filter source. Page changes go through loadPage, which the isLoading
 * flag and the server's page count guard.
 */
package com.evveza.proplus;

import androidx.core.content.ContextCompat;
import app.common.ViewUtils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields that click listeners, the dialog, the adapter and the ApiService
 * callbacks all read and write, so changing when a field is set can affect several paths at once.
 */
public class WinHistoryActivity extends AppCompatActivity {

    private RecyclerView winRecycler;
    private TextView totalWinsText, totalWinningsText, totalAmountText;
    private TextView winRateText, winStreakText, bestWinText, winCountText;
    private LinearLayout filterButton;
    private ImageView backButton;
    private LinearLayout emptyStateContainer;
    /**
     * Same instance the adapter receives in setupWinHistoryData; it must be changed with clear and
     * addAll rather than reassigned, or the adapter would keep drawing the old list.
     */
    private List<WinRecord> winHistoryList;
    /**
     * Unfiltered records of the current server page only; applyFilters reads from it, resetFilters
     * copies it back into winHistoryList, and each parsed response replaces its contents.
     */
    private List<WinRecord> allWinHistory; // Store all data for filtering
    private WinHistoryAdapter winHistoryAdapter;
    private ApiService apiService;
    /**
     * Created in onCreate before any load can ask it to show, and released in onDestroy.
     */
    private LoadingHelper loadingHelper;
    
    // Session data
    private String sessionToken;
    /**
     * Zero counts as no user in both getSessionData and loadWinHistoryFromAPI.
     */
    private int userId;
    
    // Date filter variables
    private Calendar fromDate;
    /**
     * Start as now minus 30 days and now; they drive only the on-device filter and are not part of
     * the server request, which sends just token, user, page and page size.
     */
    private Calendar toDate;
    /**
     * Display format for the dialog labels and logs; record dates from the server are parsed with
     * the separate dash patterns in parseDateFromString.
     */
    private SimpleDateFormat dateFormat;
    
    // Filter dialog views
    private Dialog filterDialog;
    /**
     * Rebound every time showFilterDialog builds a new Dialog and null until the first one, which
     * is why the date picker and resetFilters test them before use.
     */
    private LinearLayout dialogFromDateContainer, dialogToDateContainer;
    private TextView dialogFromDateText, dialogToDateText;
    private Spinner dialogGameTypeSpinner, dialogAmountSpinner;
    private Button dialogApplyFilterButton, dialogResetFilterButton;
    private ImageView closeDialogButton;
    
    // Filter values
    private String selectedGameType = "All";
    /**
     * Hold the exact spinner strings; "All" switches that filter off, and matchesAmountRange
     * compares against the same literal range strings, so an edited spinner entry has to be
     * matched there too.
     */
    private String selectedAmountRange = "All";
    
    // Pagination variables
    private int currentPage = 1;
    /**
     * Sent with every request; how many pages exist comes back from the server as total_pages.
     */
    private final static int PAGE_SIZE = 50; // Fixed page size for WinHistoryActivity (50 items per page)
    /**
     * Set only by loadPage and cleared by its callbacks and at the end of parseWinHistoryResponse;
     * loadPage refuses new requests while it is true.
     */
    private boolean isLoading = false;
    private boolean hasMoreData = true;
    // Pagination UI elements
    private android.widget.LinearLayout paginationContainer;
    private android.widget.LinearLayout btnPrev, btnNext;
    private android.widget.LinearLayout pageNumbersContainer;
    
    // Page number configuration
    private int maxVisiblePages = 5; // Maximum number of page numbers to show
    /**
     * Zero until the first response arrives, and loadPage rejects any page above it, so Next and
     * page taps do nothing before data has loaded.
     */
    private int totalPages = 0;
    /**
     * Copied from each response's total_count.
     */
    private int totalCount = 0;

    @Override
    public void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the context LocaleHelper.setLocale
        // returns, because it becomes the base before onCreate runs.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WinHistoryActivity", "=== onCreate() started ===");
        
        setContentView(R.layout.activity_win_history);
        Log.d("WinHistoryActivity", "Layout set successfully");
        
        // Initialize loading helper
        loadingHelper = new LoadingHelper(this);
        
        // The order matters: initializeViews creates dateFormat and apiService and reads the
        // session, which setupWinHistoryData needs for its logging and its first request, and
        // setClickListeners needs the views it found.
        initializeViews();
        Log.d("WinHistoryActivity", "Views initialized");
        setupWinHistoryData();
        Log.d("WinHistoryActivity", "Win history data setup completed");
        setClickListeners();
        Log.d("WinHistoryActivity", "Click listeners set");
        setupBottomNavigation();
        Log.d("WinHistoryActivity", "Bottom navigation setup completed");
        Log.d("WinHistoryActivity", "=== onCreate() completed ===");
    }

    private void initializeViews() {
        Log.d("WinHistoryActivity", "=== initializeViews() started ===");
        
        // Header views
        backButton = findViewById(R.id.back_button);
        Log.d("WinHistoryActivity", "Back button initialized: " + (backButton != null ? "SUCCESS" : "FAILED"));
        
        // Summary views
        totalWinsText = findViewById(R.id.total_wins_text);
        totalWinningsText = findViewById(R.id.total_winnings_text);
        totalAmountText = findViewById(R.id.total_amount_text);
        winRateText = findViewById(R.id.win_rate_text);
        winStreakText = findViewById(R.id.win_streak_text);
        bestWinText = findViewById(R.id.best_win_text);
        winCountText = findViewById(R.id.win_count_text);
        
        // RecyclerView
        winRecycler = findViewById(R.id.win_recycler);
        Log.d("WinHistoryActivity", "RecyclerView initialized: " + (winRecycler != null ? "SUCCESS" : "FAILED"));
        
        // Empty state views
        emptyStateContainer = findViewById(R.id.empty_state_container);
        Log.d("WinHistoryActivity", "Empty state container initialized: " + (emptyStateContainer != null ? "SUCCESS" : "FAILED"));
        
        // Filter button
        filterButton = findViewById(R.id.filter_button);
        Log.d("WinHistoryActivity", "Filter button initialized: " + (filterButton != null ? "SUCCESS" : "FAILED"));
        
        // Pagination UI elements
        paginationContainer = findViewById(R.id.pagination_container);
        btnPrev = findViewById(R.id.btn_prev);
        btnNext = findViewById(R.id.btn_next);
        pageNumbersContainer = findViewById(R.id.page_numbers_container);
        Log.d("WinHistoryActivity", "Pagination UI elements initialized");
        
        // Initialize date format
        dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        Log.d("WinHistoryActivity", "Date format initialized: " + dateFormat.toPattern());
        
        // Initialize API service
        apiService = ApiService.getInstance(this);
        Log.d("WinHistoryActivity", "API service initialized: " + (apiService != null ? "SUCCESS" : "FAILED"));
        
        // Get session data
        getSessionData();
        
        // When getSessionData finds no usable session it starts the login screen and calls
        // finish(), but control still returns here and onCreate keeps going; loadWinHistoryFromAPI
        // repeats the session check and stops before any request.
        Log.d("WinHistoryActivity", "=== initializeViews() completed ===");
    }

    private void setupWinHistoryData() {
        Log.d("WinHistoryActivity", "=== setupWinHistoryData() started ===");
        // Both lists are created before the adapter because the adapter keeps a reference to this
        // exact winHistoryList.
        winHistoryList = new ArrayList<>();
        allWinHistory = new ArrayList<>();
        Log.d("WinHistoryActivity", "Win history lists initialized");
        
        // Setup RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        winRecycler.setLayoutManager(layoutManager);
        Log.d("WinHistoryActivity", "RecyclerView layout manager set");
        
        // Create and set adapter
        winHistoryAdapter = new WinHistoryAdapter(winHistoryList);
        winRecycler.setAdapter(winHistoryAdapter);
        Log.d("WinHistoryActivity", "RecyclerView adapter set");
        
        // Initialize date filter
        toDate = Calendar.getInstance();
        fromDate = Calendar.getInstance();
        // Calendar.add with DAY_OF_MONTH carries into earlier months and years, so day 10 of a
        // month minus 30 lands 20 days before the previous month's last day, the 11th after a
        // 31-day month. The time of day stays that of now, which applyFilters clears when
        // comparing.
        fromDate.add(Calendar.DAY_OF_MONTH, -30); // Default to 30 days ago
        Log.d("WinHistoryActivity", "Default date range set - From: " + dateFormat.format(fromDate.getTime()) + ", To: " + dateFormat.format(toDate.getTime()));
        
        // Load data from API
        loadWinHistoryFromAPI();
        
        // The request above is asynchronous, so the lists are still empty here and fill only when
        // its callback parses the response.
        Log.d("WinHistoryActivity", "Pagination setup completed");
        Log.d("WinHistoryActivity", "=== setupWinHistoryData() completed ===");
    }

    private void setClickListeners() {
        Log.d("WinHistoryActivity", "=== setClickListeners() started ===");
        
        // Back button click listener
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("WinHistoryActivity", "Back button clicked - navigating to HomeActivity");
                // Navigate to HomeActivity instead of just finishing
                Intent intent = new Intent(WinHistoryActivity.this, HomeActivity.class);
                // REORDER_TO_FRONT brings an existing HomeActivity in this task forward instead of
                // stacking a new one, and finish() removes this screen so Back from Home does not
                // return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });
        Log.d("WinHistoryActivity", "Back button click listener set");
        
        // Filter button click listener
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("WinHistoryActivity", "Filter button clicked - showing filter dialog");
                showFilterDialog();
            }
        });
        Log.d("WinHistoryActivity", "Filter button click listener set");
        
        // Setup pagination button listeners
        if (btnPrev != null) {
            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("WinHistoryActivity", "Previous button clicked - current page: " + currentPage);
                    // Also bounded inside loadPage, which additionally rejects taps while a page
                    // request is pending.
                    if (currentPage > 1) {
                        loadPage(currentPage - 1);
                    }
                }
            });
        }
        
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("WinHistoryActivity", "Next button clicked - current page: " + currentPage);
                    // Compares with the server's page count; before the first response totalPages
                    // is 0, so this tap does nothing.
                    if (currentPage < totalPages) {
                        loadPage(currentPage + 1);
                    }
                }
            });
        }
        Log.d("WinHistoryActivity", "Pagination button click listeners set");
        
        Log.d("WinHistoryActivity", "=== setClickListeners() completed ===");
    }

    
    
    /**
     * Opens a calendar picker seeded from fromDate or toDate and, on confirm, replaces that field
     * with a new Calendar and updates the dialog label; nothing is re-filtered until Apply is
     * pressed.
     */
    private void showDatePicker(boolean isFromDate) {
        Log.d("WinHistoryActivity", "=== showDatePicker() started - isFromDate: " + isFromDate + " ===");
        
        // Use the saved selected date, not current date
        Calendar currentDate = null;
        if (isFromDate) {
            if (fromDate != null) {
                // Read from a copy; the field itself is replaced rather than changed when a date
                // is picked.
                currentDate = (Calendar) fromDate.clone();
            }
        } else {
            if (toDate != null) {
                currentDate = (Calendar) toDate.clone();
            }
        }
        
        // fromDate and toDate are set in setupWinHistoryData, so today's date is only a fallback.
        if (currentDate == null) {
            currentDate = Calendar.getInstance();
            Log.d("WinHistoryActivity", "Current date was null, using today's date: " + dateFormat.format(currentDate.getTime()));
        }
        
        Log.d("WinHistoryActivity", "Using date: " + dateFormat.format(currentDate.getTime()) + " for " + (isFromDate ? "FROM" : "TO") + " date picker");
        
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar selectedDate = Calendar.getInstance();
                        // Months are zero-based in both DatePicker and Calendar, so they pass
                        // through unchanged; the time of day stays that of now, which applyFilters
                        // clears when comparing.
                        selectedDate.set(year, month, dayOfMonth);
                        
                        Log.d("WinHistoryActivity", "Date selected: " + dateFormat.format(selectedDate.getTime()) + " for " + (isFromDate ? "FROM" : "TO") + " date");
                        
                        // Nothing checks this end against the other; if from ends up after to,
                        // applyFilters finds no dated record in range while undated ones still
                        // pass.
                        if (isFromDate) {
                            fromDate = selectedDate;
                            if (dialogFromDateText != null) {
                                dialogFromDateText.setText(dateFormat.format(selectedDate.getTime()));
                                dialogFromDateText.setTextColor(ContextCompat.getColor(WinHistoryActivity.this, android.R.color.black));
                                Log.d("WinHistoryActivity", "FROM date updated in UI: " + dateFormat.format(fromDate.getTime()));
                            }
                        } else {
                            toDate = selectedDate;
                            if (dialogToDateText != null) {
                                dialogToDateText.setText(dateFormat.format(selectedDate.getTime()));
                                dialogToDateText.setTextColor(ContextCompat.getColor(WinHistoryActivity.this, android.R.color.black));
                                Log.d("WinHistoryActivity", "TO date updated in UI: " + dateFormat.format(toDate.getTime()));
                            }
                        }
                    }
                },
                currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH)
        );
        
        // No need for date restrictions - allow any date selection
        
        datePickerDialog.show();
        Log.d("WinHistoryActivity", "Date picker dialog displayed");
        Log.d("WinHistoryActivity", "=== showDatePicker() completed ===");
    }
    
    /**
     * Builds a fresh Dialog on each open, rebinding every dialog field, refilling both spinners
     * and restoring date labels from fromDate and toDate. Spinner listeners write selectedGameType
     * and selectedAmountRange as soon as the user picks, but filtering runs only on Apply, which
     * also closes the dialog.
     */
    private void showFilterDialog() {
        Log.d("WinHistoryActivity", "=== showFilterDialog() started ===");
        
        // Create dialog using dialog_filter_win_history layout
        filterDialog = new Dialog(this);
        filterDialog.setTitle(null);
        filterDialog.setContentView(R.layout.dialog_filter_win_history);
        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        filterDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Log.d("WinHistoryActivity", "Filter dialog created and configured");
        
        // Set dialog width to 95% of screen width
        WindowManager.LayoutParams layoutParams = filterDialog.getWindow().getAttributes();
        // Width in pixels from the display: a 1080 px wide screen gives (int)(1080 * 0.95) = 1026
        // px; height is left as the layout decides.
        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        filterDialog.getWindow().setAttributes(layoutParams);
        Log.d("WinHistoryActivity", "Dialog width set to 95% of screen width");
        
        // Initialize dialog views
        dialogFromDateContainer = filterDialog.findViewById(R.id.dialog_from_date_container);
        dialogToDateContainer = filterDialog.findViewById(R.id.dialog_to_date_container);
        dialogFromDateText = filterDialog.findViewById(R.id.dialog_from_date_text);
        dialogToDateText = filterDialog.findViewById(R.id.dialog_to_date_text);
        dialogGameTypeSpinner = filterDialog.findViewById(R.id.dialog_game_type_spinner);
        dialogAmountSpinner = filterDialog.findViewById(R.id.dialog_amount_spinner);
        dialogApplyFilterButton = filterDialog.findViewById(R.id.dialog_apply_filter_button);
        dialogResetFilterButton = filterDialog.findViewById(R.id.dialog_reset_filter_button);
        closeDialogButton = filterDialog.findViewById(R.id.close_dialog_button);
        Log.d("WinHistoryActivity", "Dialog views initialized");
        
        // Setup game type spinner
        String[] gameTypes = {"All", "Single Digit", "Jodi", "Single Panna", "Double Pana", "Triple Pana", "Half Sangam", "Full Sangam"};
        // These labels must equal what mapGameName returns, because applyFilters compares them
        // with WinRecord.gameType; the mixed spellings "Panna" and "Pana" match the ones used
        // there.
        ArrayAdapter<String> gameTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, gameTypes);
        gameTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dialogGameTypeSpinner.setAdapter(gameTypeAdapter);
        Log.d("WinHistoryActivity", "Game type spinner configured with 8 options");
        
        // Setup amount range spinner
        String[] amountRanges = {"All", "₹0-₹500", "₹500-₹1000", "₹1000-₹2000", "₹2000+"};
        // Each entry after "All" must be a case in matchesAmountRange; any other string falls to
        // its default and matches every record.
        ArrayAdapter<String> amountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, amountRanges);
        amountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dialogAmountSpinner.setAdapter(amountAdapter);
        Log.d("WinHistoryActivity", "Amount range spinner configured with 5 options");
        
        // Set current date values
        if (fromDate != null) {
            dialogFromDateText.setText(dateFormat.format(fromDate.getTime()));
        }
        if (toDate != null) {
            dialogToDateText.setText(dateFormat.format(toDate.getTime()));
        }
        
        // Set text colors to black for dialog
        dialogFromDateText.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        dialogToDateText.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        
        Log.d("WinHistoryActivity", "Date values set - From: " + (fromDate != null ? dateFormat.format(fromDate.getTime()) : "null") + ", To: " + (toDate != null ? dateFormat.format(toDate.getTime()) : "null"));
        
        // Setup click listeners
        dialogFromDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("WinHistoryActivity", "From date container clicked");
                showDatePicker(true);
            }
        });
        
        dialogToDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("WinHistoryActivity", "To date container clicked");
                showDatePicker(false);
            }
        });
        
        dialogApplyFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("WinHistoryActivity", "Apply filter button clicked");
                applyFilters();
                // applyFilters runs first so it reads the dialog's selections before dismiss;
                // Reset leaves the dialog open so the cleared values stay visible.
                filterDialog.dismiss();
            }
        });
        
        dialogResetFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("WinHistoryActivity", "Reset filter button clicked");
                resetFilters();
            }
        });
        
        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("WinHistoryActivity", "Close dialog button clicked");
                filterDialog.dismiss();
            }
        });
        
        // Setup spinner selection listeners
        dialogGameTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same local array the adapter was built from, so the order
                // in gameTypes and in the spinner agree.
                selectedGameType = gameTypes[position];
                // Ensure spinner text is black after selection
                if (view != null) {
                    // The cast holds because simple_spinner_item inflates a TextView as the row's
                    // root view.
                    TextView tv = (TextView) view;
                    tv.setTextColor(ContextCompat.getColor(WinHistoryActivity.this, android.R.color.black));
                }
                Log.d("WinHistoryActivity", "Game type selected: " + selectedGameType);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to "All" so a spinner with no selection switches the game filter off.
                selectedGameType = "All";
                Log.d("WinHistoryActivity", "No game type selected, defaulting to All");
            }
        });
        
        dialogAmountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedAmountRange = amountRanges[position];
                // Ensure spinner text is black after selection
                if (view != null) {
                    TextView tv = (TextView) view;
                    tv.setTextColor(ContextCompat.getColor(WinHistoryActivity.this, android.R.color.black));
                }
                Log.d("WinHistoryActivity", "Amount range selected: " + selectedAmountRange);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedAmountRange = "All";
                Log.d("WinHistoryActivity", "No amount range selected, defaulting to All");
            }
        });
        
        filterDialog.show();
        Log.d("WinHistoryActivity", "Filter dialog displayed");
        Log.d("WinHistoryActivity", "=== showFilterDialog() completed ===");
    }
    
    /**
     * Rebuilds winHistoryList from allWinHistory, keeping a record only when game type, amount
     * range and date range all match. The summary figures stay as computed over the whole page;
     * only the count label, the empty state and a toast reflect the filtered size.
     */
    private void applyFilters() {
        Log.d("WinHistoryActivity", "=== applyFilters() started ===");
        Log.d("WinHistoryActivity", "Applying filters - GameType: " + selectedGameType + ", AmountRange: " + selectedAmountRange);
        Log.d("WinHistoryActivity", "Date range - From: " + (fromDate != null ? dateFormat.format(fromDate.getTime()) : "null") + ", To: " + (toDate != null ? dateFormat.format(toDate.getTime()) : "null"));
        Log.d("WinHistoryActivity", "Total wins before filtering: " + allWinHistory.size());
        
        // Filter data based on selected filters
        List<WinRecord> filteredData = new ArrayList<>();
        
        // Only records of the currently loaded server page are considered; other pages are not
        // fetched for filtering.
        for (WinRecord win : allWinHistory) {
            
            boolean matchesGameType = true;
            boolean matchesAmountRange = true;
            boolean matchesDateRange = true;
            
            // Filter by game type
            if (!selectedGameType.equals("All")) {
                // Check both exact match and partial match for game types
                if (!win.gameType.equals(selectedGameType)) {
                    // Try partial matching for game types
                    String winGameType = win.gameType.toLowerCase().trim();
                    String selectedGameTypeLower = selectedGameType.toLowerCase().trim();
                    
                    // Tried after an exact miss: first ignoring case, then also ignoring spaces,
                    // so a selected "Single Digit" matches a record labelled "single digit" or
                    // "singledigit". Records built from the remark fallback keep the server's raw
                    // text, and this looser match is what lets them through.
                    if (!winGameType.equals(selectedGameTypeLower) && 
                        !winGameType.replace(" ", "").equals(selectedGameTypeLower.replace(" ", ""))) {
                        matchesGameType = false;
                    }
                }
            }
            
            // Filter by amount range
            if (!selectedAmountRange.equals("All")) {
                // winAmount here is the "₹"-prefixed whole number built in parseWinData.
                matchesAmountRange = matchesAmountRange(win.winAmount, selectedAmountRange);
            }
            
            // Log amount range matching result
            String winAmount = win.winAmount;
            String winDate = win.date;
            Log.d("WinHistoryActivity", "Win amount: " + winAmount + ", matches amount range: " + matchesAmountRange);
            
            // Filter by date range
            try {
                // parseDateFromString returns null for unparseable text, which skips the check
                // below and leaves matchesDateRange true, so undated records pass the date filter.
                Calendar winDate_parsed = parseDateFromString(winDate);
                if (winDate_parsed != null && fromDate != null && toDate != null) {
                    // Compare only the date part (year, month, day) with normalized ranges
                    Calendar fromDateNormalized = (Calendar) fromDate.clone();
                    // From is floored to midnight, to is raised to the last millisecond of its day
                    // and the record date is floored too, so both end days are included. For a
                    // range of day D to day D+4, a record on D+4 in the evening floors to D+4 at
                    // midnight, which is not after D+4 at 23:59:59.999, so it is kept.
                    fromDateNormalized.set(Calendar.HOUR_OF_DAY, 0);
                    fromDateNormalized.set(Calendar.MINUTE, 0);
                    fromDateNormalized.set(Calendar.SECOND, 0);
                    fromDateNormalized.set(Calendar.MILLISECOND, 0);
                    
                    Calendar toDateNormalized = (Calendar) toDate.clone();
                    toDateNormalized.set(Calendar.HOUR_OF_DAY, 23);
                    toDateNormalized.set(Calendar.MINUTE, 59);
                    toDateNormalized.set(Calendar.SECOND, 59);
                    toDateNormalized.set(Calendar.MILLISECOND, 999);
                    
                    Calendar winDateNormalized = (Calendar) winDate_parsed.clone();
                    winDateNormalized.set(Calendar.HOUR_OF_DAY, 0);
                    winDateNormalized.set(Calendar.MINUTE, 0);
                    winDateNormalized.set(Calendar.SECOND, 0);
                    winDateNormalized.set(Calendar.MILLISECOND, 0);
                    
                    // Check if win date is within the normalized range
                    matchesDateRange = !winDateNormalized.before(fromDateNormalized) && 
                                     !winDateNormalized.after(toDateNormalized);
                    
                }
            } catch (Exception e) {
                // Any failure in the date step counts as a match rather than dropping the record.
                Log.e("WinHistoryActivity", "Error parsing date: " + winDate, e);
                // If date parsing fails, include the win by default
                matchesDateRange = true;
            }
            
            StringBuilder sb = new StringBuilder();
            sb.append("Win: ");
            sb.append(win.gameType); sb.append(" - "); sb.append(winDate);
            sb.append(" | GameType match: ");
            sb.append(matchesGameType);
            sb.append(", Amount match: ");
            sb.append(matchesAmountRange);
            sb.append(", Date match: ");
            sb.append(matchesDateRange);
            Log.d("WinHistoryActivity", sb.toString());
            
            // Each test starts true, so a switched-off filter excludes nothing and a record is
            // added only when all three hold.
            if (matchesGameType && matchesAmountRange && matchesDateRange) {
                filteredData.add(win);
                Log.d("WinHistoryActivity", "Win added to filtered list");
            }
        }
        
        Log.d("WinHistoryActivity", "Filtering completed - " + filteredData.size() + " wins match criteria");
        
        // Update the win history list
        winHistoryList.clear();
        // Changed in place because the adapter holds this list.
        winHistoryList.addAll(filteredData);
        winHistoryAdapter.notifyDataSetChanged();
        Log.d("WinHistoryActivity", "RecyclerView updated with filtered data");
        
        // Update the win count text
        winCountText.setText(filteredData.size() + " wins");
        Log.d("WinHistoryActivity", "Win count text updated: " + filteredData.size() + " wins");
        
        // Update empty state visibility
        updateEmptyStateVisibility();
        
        // Show filtered results count
        showToast("Filter applied: " + filteredData.size() + " wins found");
        
        Log.d("WinHistoryActivity", "=== applyFilters() completed ===");
    }
    
    /**
     * Takes the text before the first whitespace and tries each day-month-year dash pattern in
     * turn, returning the first that parses. Null, empty or unmatched input gives null. A date and
     * time separated by a space keeps only the date token, while a time-only value fails every
     * pattern.
     */
    private Calendar parseDateFromString(String dateString) {
        try {
            if (dateString == null || dateString.isEmpty()) {
                return null;
            }
            
            // Try different date formats including DD-MM-YYYY format
            String[] dateFormats = {
                "dd-MM-yyyy",
                "d-MM-yyyy", 
                "dd-M-yyyy",
                "d-M-yyyy"
            };
            
            String trimmedDate = dateString.trim();
            // Split by space and take only the first part (date part)
            String[] parts = trimmedDate.split("\\s+");
            // For input that is all whitespace, trimming leaves an empty string, split returns one
            // empty element and every pattern then fails, so the method returns null.
            String datePart = parts[0]; // Take only the date part, ignore time
            
            for (String format : dateFormats) {
                try {
                    // A new formatter per attempt; parse(String) reads from the start and ignores
                    // anything after the date it recognised, and the default lenient mode rolls an
                    // out-of-range day into the next month instead of failing.
                    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
                    Date date = sdf.parse(datePart);
                    
                    // Convert Date to Calendar
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    return calendar;
                } catch (ParseException e) {
                    // Try next format
                    continue;
                }
            }
            
            // Reached only when all four patterns threw ParseException.
            Log.w("WinHistoryActivity", "Could not parse date: " + dateString);
            return null;
        } catch (Exception e) {
            Log.e("WinHistoryActivity", "Error parsing date string: " + dateString, e);
            return null;
        }
    }
    
    /**
     * Removes the rupee sign and commas, truncates toward zero and tests the whole number against
     * the named bucket: "₹1,500" gives 1500, which falls in "₹1000-₹2000" because 1000 < 1500 ≤
     * 2000. Each bucket includes its upper bound and excludes its lower one, except the first,
     * which starts at 0, so 500 lands in "₹0-₹500". Unknown range names and unparseable amounts
     * return true, keeping the record.
     */
    private boolean matchesAmountRange(String winAmount, String amountRange) {
        try {
            // Extract numeric value from amount string (handle both ₹ symbol and plain numbers)
            String cleanAmount = winAmount.replace("₹", "").replace(",", "");
            int amount = (int) Double.parseDouble(cleanAmount);
            Log.d("WinHistoryActivity", "Checking amount " + amount + " against range: " + amountRange);
            
            // The cases repeat the spinner strings from showFilterDialog character for character.
            switch (amountRange) {
                case "₹0-₹500":
                    boolean matches = amount >= 0 && amount <= 500;
                    return matches;
                case "₹500-₹1000":
                    boolean matches2 = amount > 500 && amount <= 1000;
                    return matches2;
                case "₹1000-₹2000":
                    boolean matches3 = amount > 1000 && amount <= 2000;
                    return matches3;
                case "₹2000+":
                    boolean matches4 = amount > 2000;
                    return matches4;
                default:
                    return true;
            }
        } catch (Exception e) {
            Log.e("WinHistoryActivity", "Error parsing amount: " + winAmount, e);
            return true; // If parsing fails, include the win
        }
    }
    
    /**
     * Puts back the whole loaded page, the "All" selections and the default 30-day range, and
     * refreshes whichever dialog widgets exist; the dialog stays open.
     */
    private void resetFilters() {
        Log.d("WinHistoryActivity", "=== resetFilters() started ===");
        
        // Reset win list to show all data
        winHistoryList.clear();
        winHistoryList.addAll(allWinHistory);
        winHistoryAdapter.notifyDataSetChanged();
        Log.d("WinHistoryActivity", "Win list reset to show all " + allWinHistory.size() + " wins");
        
        // Reset filter selections
        selectedGameType = "All";
        selectedAmountRange = "All";
        Log.d("WinHistoryActivity", "Filter selections reset to All");
        
        // Set spinners to "All"
        if (dialogGameTypeSpinner != null) {
            // Position 0 works because "All" is the first entry of both spinner arrays.
            dialogGameTypeSpinner.setSelection(0); // First item is "All"
            Log.d("WinHistoryActivity", "Game type spinner reset to position 0");
        }
        if (dialogAmountSpinner != null) {
            dialogAmountSpinner.setSelection(0); // First item is "All"
            Log.d("WinHistoryActivity", "Amount range spinner reset to position 0");
        }
        
        // Reset date range to last 30 days
        toDate = Calendar.getInstance();
        fromDate = Calendar.getInstance();
        // Same default as setupWinHistoryData, measured again from the moment Reset is pressed.
        fromDate.add(Calendar.DAY_OF_MONTH, -30);
        Log.d("WinHistoryActivity", "Date range reset - From: " + dateFormat.format(fromDate.getTime()) + ", To: " + dateFormat.format(toDate.getTime()));
        
        // Update dialog date texts with proper colors
        if (dialogFromDateText != null) {
            dialogFromDateText.setText(dateFormat.format(fromDate.getTime()));
            dialogFromDateText.setTextColor(ContextCompat.getColor(this, android.R.color.black));
            Log.d("WinHistoryActivity", "From date text updated in dialog");
        }
        if (dialogToDateText != null) {
            dialogToDateText.setText(dateFormat.format(toDate.getTime()));
            dialogToDateText.setTextColor(ContextCompat.getColor(this, android.R.color.black));
            Log.d("WinHistoryActivity", "To date text updated in dialog");
        }
        
        // Update the win count text
        winCountText.setText(winHistoryList.size() + " wins");
        Log.d("WinHistoryActivity", "Win count text updated: " + winHistoryList.size() + " wins");
        
        // Update empty state visibility
        updateEmptyStateVisibility();
        
        // Show reset message
        showToast("Filters reset");
        
        Log.d("WinHistoryActivity", "=== resetFilters() completed ===");
    }
    
    /**
     * Row data for one win; every field is final except expanded, which the view holder flips on
     * the object itself so the state lasts as long as the object stays in the list.
     */
    public static class WinRecord {
        public final String gameType;
        /**
         * Shown on the card as "Number: " followed by this value.
         */
        public final String bidNumber;
        public final String bidAmount;
        public final String date;
        public final int iconResId;
        /**
         * Rebinding a recycled row reads this to restore the open or closed state.
         */
        public boolean expanded;
        
        // Fields for expandable details
        public final String market;
        public final String type;
        public final String playedFor;
        public final String winRatio;
        public final String bidAmountDetailed;
        public final String winAmount;
        
        public WinRecord(String gameType, String bidNumber, String bidAmount, String date, 
                        int iconResId, String statusColor, String market, String type, 
                        String playedFor, String winRatio, String bidAmountDetailed, 
                        String winAmount, String statusText, boolean expanded) {
            this.gameType = gameType;
            this.bidNumber = bidNumber;
            this.bidAmount = bidAmount;
            this.date = date;
            this.iconResId = iconResId;
            this.expanded = expanded;
            
            // Fields for expandable details
            this.market = market;
            this.type = type;
            this.playedFor = playedFor;
            this.winRatio = winRatio;
            this.bidAmountDetailed = bidAmountDetailed;
            this.winAmount = winAmount;
        }
    }
    
    /**
     * Draws whatever list it was built with; items is final, so callers change that list in place
     * and call notifyDataSetChanged rather than supplying a new list.
     */
    public static class WinHistoryAdapter extends RecyclerView.Adapter<WinHistoryAdapter.WinViewHolder> {
        
        public final List<WinRecord> items;
        
        public WinHistoryAdapter(List<WinRecord> items) {
            this.items = items;
        }
        
        @Override
        public WinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.d("WinHistoryActivity", "=== WinHistoryAdapter.onCreateViewHolder() called ===");
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_win_history, parent, false);
            Log.d("WinHistoryActivity", "Win history item view inflated successfully");
            return new WinViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(WinViewHolder holder, int position) {
            Log.d("WinHistoryActivity", "=== WinHistoryAdapter.onBindViewHolder() called for position: " + position + " ===");
            // position comes from RecyclerView and lies within items.size() at the time of
            // binding.
            WinRecord item = items.get(position);
            Log.d("WinHistoryActivity", "Binding win: " + item.gameType + " - " + item.bidNumber);
            holder.bind(item);
            Log.d("WinHistoryActivity", "Win bound successfully to view holder");
        }
        
        @Override
        public int getItemCount() {
            Log.d("WinHistoryActivity", "=== WinHistoryAdapter.getItemCount() called - returning: " + items.size() + " ===");
            return items.size();
        }
        
        /**
         * Looks up every view of the item layout once per inflated row, so binding only sets
         * values.
         */
        public static class WinViewHolder extends RecyclerView.ViewHolder {
            
            public final ImageView winIcon, expandArrow;
            public final TextView gameTypeText, bidNumberText, winningAmountText, dateTimeText;
            public final LinearLayout expandedDetails;
            public final TextView marketText, typeText, playedForText, winRatioText, bidAmountDetailedText, winAmountText;
            
            public WinViewHolder(View itemView) {
                super(itemView);
                winIcon = itemView.findViewById(R.id.win_icon);
                gameTypeText = itemView.findViewById(R.id.win_game_type);
                bidNumberText = itemView.findViewById(R.id.win_bid_number);
                winningAmountText = itemView.findViewById(R.id.win_winning_amount);
                dateTimeText = itemView.findViewById(R.id.win_date_time);
                
                // Expandable elements
                expandArrow = itemView.findViewById(R.id.expand_arrow);
                expandedDetails = itemView.findViewById(R.id.expanded_details);
                marketText = itemView.findViewById(R.id.win_market);
                typeText = itemView.findViewById(R.id.win_type);
                playedForText = itemView.findViewById(R.id.win_played_for);
                winRatioText = itemView.findViewById(R.id.win_win_ratio);
                bidAmountDetailedText = itemView.findViewById(R.id.win_bid_amount_detailed);
                winAmountText = itemView.findViewById(R.id.win_amount_detailed);
            }
            
            /**
             * Fills the summary row, then the detail texts when market is set, then applies the
             * expanded state. Because holders are reused, both expanded branches set visibility
             * and rotation explicitly; skipping either would let a recycled row keep the previous
             * record's look. Records from parseWinData carry a non-null market, so their details
             * are filled.
             */
            public void bind(WinRecord item) {
                Log.d("WinHistoryActivity", "=== WinHistoryViewHolder.bind() called ===");
                Log.d("WinHistoryActivity", "Binding win data - GameType: " + item.gameType + ", Number: " + item.bidNumber);
                
                winIcon.setImageResource(item.iconResId);
                gameTypeText.setText(item.gameType);
                bidNumberText.setText("Number: " + item.bidNumber);
                winningAmountText.setText(item.winAmount);
                dateTimeText.setText(item.date);
                Log.d("WinHistoryActivity", "Basic win data set in UI");
                
                // Set green color for winning amount
                winningAmountText.setTextColor(ContextCompat.getColor(winningAmountText.getContext(), android.R.color.holo_green_dark));
                
                // Populate expanded details
                if (item.market != null) {
                    marketText.setText(item.market);
                    typeText.setText(item.type);
                    playedForText.setText(item.playedFor);
                    winRatioText.setText(item.winRatio);
                    bidAmountDetailedText.setText(item.bidAmountDetailed);
                    winAmountText.setText(item.winAmount);
                    Log.d("WinHistoryActivity", "Expanded details set - Market: " + item.market + ", Type: " + item.type);
                } else {
                    Log.d("WinHistoryActivity", "No expanded details available for this win");
                }
                
                // Set expanded state
                if (item.expanded) {
                    // The arrow turns 180 degrees when open and back to 0 when closed, matching
                    // toggleExpanded.
                    expandedDetails.setVisibility(View.VISIBLE);
                    expandArrow.setRotation(180f);
                    Log.d("WinHistoryActivity", "Win expanded state set to VISIBLE");
                } else {
                    expandedDetails.setVisibility(View.GONE);
                    expandArrow.setRotation(0f);
                    Log.d("WinHistoryActivity", "Win expanded state set to GONE");
                }
                
                
                // Handle expand/collapse
                expandArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is replaced on every bind and captures the record bound
                        // now, so a recycled holder toggles its new record and not the old one.
                        toggleExpanded(item);
                    }
                });
                
                Log.d("WinHistoryActivity", "=== WinHistoryViewHolder.bind() completed ===");
            }
            
            /** Static entry point of the expand click, as DispatchClickListener names it. */
            public static void handleExpandClick(WinViewHolder holder, WinRecord item, View v) {
                holder.toggleExpanded(item);
            }

            /**
             * Flips the flag on the record and updates this holder's views directly without
             * notifying the adapter; the next bind reads the same flag, so the choice survives
             * scrolling away and back.
             */
            private void toggleExpanded(WinRecord item) {
                Log.d("WinHistoryActivity", "Expand arrow clicked - current state: " + item.expanded);
                
                item.expanded = !item.expanded;
                
                if (item.expanded) {
                    expandedDetails.setVisibility(View.VISIBLE);
                    expandArrow.setRotation(180f);
                    Log.d("WinHistoryActivity", "Win expanded to show details");
                } else {
                    expandedDetails.setVisibility(View.GONE);
                    expandArrow.setRotation(0f);
                    Log.d("WinHistoryActivity", "Win collapsed to hide details");
                }
                
            }
        }
    }

    
    
    /**
     * Turns a server game key into one of the labels the filter spinner uses: lowercases and
     * trims, checks the known keys, then falls back to keyword pairs, so " DOUBLE_PANA_BULK"
     * becomes "double_pana_bulk" and then "Double Pana". Keyword checks run double, triple, single
     * in that order. Null or unmatched names give "Unknown", which no game type entry other than
     * "All" lets through.
     */
    private String mapGameName(String gameName) {
        if (gameName == null) return "Unknown";
        
        String trimmedName = gameName.toLowerCase().trim();
        
        // Map game names to display names
        switch (trimmedName) {
            case "jodi":
            case "jodi_digit":
                return "Jodi";
            case "single_digit":
            case "single":
            case "single_ank":
                return "Single Digit";
            case "single_pana":
            case "single_pana_bulk":
            case "panna":
                return "Single Panna";
            case "double_pana":
            case "double_pana_bulk":
                return "Double Pana";
            case "triple_pana":
                return "Triple Pana";
            case "half_sangam":
                return "Half Sangam";
            case "full_sangam":
                return "Full Sangam";
            default:
                // If it contains certain keywords, map accordingly
                if (trimmedName.contains("double") && trimmedName.contains("pana")) {
                    return "Double Pana";
                } else if (trimmedName.contains("triple") && trimmedName.contains("pana")) {
                    return "Triple Pana";
                } else if (trimmedName.contains("single") && trimmedName.contains("pana")) {
                    return "Single Panna";
                } else if (trimmedName.contains("half") && trimmedName.contains("sangam")) {
                    return "Half Sangam";
                } else if (trimmedName.contains("full") && trimmedName.contains("sangam")) {
                    return "Full Sangam";
                }
                return "Unknown";
        }
    }

    /**
     * Totals bid and win amounts over allWinHistory, the whole loaded page, so applying a filter
     * does not change these figures. A parse failure stops work on that record at that point: a
     * bad win amount still leaves its bid amount added, and the record still counts in totalWins.
     */
    private void updateSummaryData() {
        Log.d("WinHistoryActivity", "=== updateSummaryData() started ===");
        
        // Calculate summary data from the win list
        int totalWins = allWinHistory.size();
        Log.d("WinHistoryActivity", "Calculating summary for " + totalWins + " wins");
        double totalAmount = 0;
        double totalWinnings = 0;
        int maxWinStreak = 0;
        int currentWinStreak = 0;
        double bestWin = 0;
        
        for (WinRecord win : allWinHistory) {
            try {
                // Parse bid amount (remove ₹ symbol and parse)
                String bidAmountStr = win.bidAmount.replace("₹", "").replace(",", "").trim();
                double bidAmount = Double.parseDouble(bidAmountStr);
                totalAmount += bidAmount;
                
                // Parse winning amount
                String winningAmountStr = win.winAmount.replace("₹", "").replace(",", "").trim();
                double winningAmount = Double.parseDouble(winningAmountStr);
                totalWinnings += winningAmount;
                
                // Track win streak (all are wins in this history)
                currentWinStreak++;
                maxWinStreak = Math.max(maxWinStreak, currentWinStreak);
                
                // Track best win
                bestWin = Math.max(bestWin, winningAmount);
                
                Log.d("WinHistoryActivity", "Win processed - Bid: " + bidAmount + ", Win: " + winningAmount);
            } catch (Exception e) {
                Log.e("WinHistoryActivity", "Error calculating summary for win: " + win.bidAmount, e);
            }
        }
        
        // All displayed items are wins
        int winRate = 100;
        
        // Update UI elements
        totalWinsText.setText(String.valueOf(totalWins));
        ViewUtils.setFormattedText("%.0f", new Object[]{totalWinnings}, "₹", totalWinningsText);
        ViewUtils.setFormattedText("%.0f", new Object[]{totalAmount}, "₹", totalAmountText);
        
        // Fixed at 100 because each listed record is a win.
        winRateText.setText(winRate + "%");
        winStreakText.setText(String.valueOf(maxWinStreak));
        ViewUtils.setFormattedText("%.0f", new Object[]{bestWin}, "₹", bestWinText);
        
        // Update the win count text
        winCountText.setText(winHistoryList.size() + " wins");
        
        Log.d("WinHistoryActivity", "UI updated - Total: " + totalWins + ", Amount: " + totalAmount + ", Winnings: " + totalWinnings);
        Log.d("WinHistoryActivity", "=== updateSummaryData() completed ===");
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        Log.d("WinHistoryActivity", "=== onBackPressed() called ===");
        Log.d("WinHistoryActivity", "Navigating back to HomeActivity");
        // Navigate to HomeActivity instead of just finishing
        Intent intent = new Intent(WinHistoryActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
        Log.d("WinHistoryActivity", "Activity finished");
    }

    // ================= SESSION MANAGEMENT =================
    
    /**
     * Get session data from SharedPreferences
     */
    private void getSessionData() {
        // Both the token and user_id are read as strings from this private preference file.
        SharedPreferences prefs = getSharedPreferences("user_session", MODE_PRIVATE);
        sessionToken = prefs.getString("session_token", "");
        
        try {
            // The stored user ID is used when present, otherwise a default
            String userIdStr = prefs.getString("user_id", "");
            if (!userIdStr.isEmpty()) {
                // A non-numeric stored id makes parseInt throw, and a user_id saved as another
                // type makes getString throw ClassCastException; both reach the catch, which falls
                // back to 1.
                userId = Integer.parseInt(userIdStr);
                Log.d("WinHistoryActivity", "Using stored user ID: " + userId);
            } else {
                userId = 1;
                Log.d("WinHistoryActivity", "No user ID found, using default: " + userId);
            }
        } catch (Exception e) {
            Log.e("WinHistoryActivity", "Error getting user ID", e);
            userId = 1; // Default fallback
        }
        
        // An empty stored token or a stored user id of 0 leads to the intent extras. An extra
        // with no user_id sets userId to 0.
        if (sessionToken.isEmpty() || userId == 0) {
            // Try to get from intent extras as fallback
            sessionToken = getIntent().getStringExtra("session_token");
            // getStringExtra returns null when the extra is absent, so the empty string keeps the
            // isEmpty checks below from throwing.
            if (sessionToken == null) {
                sessionToken = "";
            }
            userId = getIntent().getIntExtra("user_id", 0);
        }
        
        // Debug session data
        Log.d("WinHistoryActivity", "=== SESSION DEBUG ===");
        // Only the length and whether the token is empty are logged, not its value.
        Log.d("WinHistoryActivity", "Session Token Length: " + sessionToken.length() + ", Token: " + (sessionToken.isEmpty() ? "empty" : "[hidden]"));
        StringBuilder sb = new StringBuilder();
        sb.append("User ID: "); sb.append(userId); sb.append(" (type: ");
        sb.append(userId > 0 ? "valid" : "invalid"); sb.append(")");
        Log.d("WinHistoryActivity", sb.toString());
        Log.d("WinHistoryActivity", "Session validation: " + ((!sessionToken.isEmpty() && userId > 0) ? "PASS" : "FAIL"));
        Log.d("WinHistoryActivity", "===================");
        
        // Checked again after the intent fallback, which may still have produced an empty token or
        // a zero id.
        if (sessionToken.isEmpty() || userId == 0) {
            Log.e("WinHistoryActivity", "Session validation failed! Token length: " + sessionToken.length() + ", UserID: " + userId);
            
            showToast("Session expired. Please login again.");
            
            // Navigate to login activity to force re-authentication
            try {
                Intent intent = new Intent(WinHistoryActivity.this, LoginActivity.class);
                // CLEAR_TOP with NEW_TASK reuses a LoginActivity already on its task's stack and
                // removes the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                Log.e("WinHistoryActivity", "Error navigating to login, trying HomeActivity", e);
                // Fallback to HomeActivity
                try {
                    Intent homeIntent = new Intent(WinHistoryActivity.this, HomeActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(homeIntent);
                } catch (Exception e2) {
                    Log.e("WinHistoryActivity", "Error navigating to home", e2);
                }
            }
            
            // finish() only schedules closing; execution returns to initializeViews, so everything
            // after this call in onCreate still runs.
            finish();
            return;
        }
    }
    
    // ================= PAGINATION METHODS =================
    
    /**
     * Load win history from API
     */
    private void loadWinHistoryFromAPI() {
        // Check if session data is available
        if (sessionToken == null || sessionToken.isEmpty() || userId == 0) {
            // Checked here again because getSessionData's failure path does not stop onCreate;
            // returning means no request and no loading dialog.
            Log.e("WinHistoryActivity", "Cannot load win history: Session data missing");
            showToast("Session expired. Please login again.");
            return;
        }
        
        // Requests currentPage as it stands, 1 on first open; unlike loadPage this path leaves
        // isLoading false while the request is pending.
        Log.d("WinHistoryActivity", "Loading win history from API - Page: " + currentPage);
        
        // Show loading indicator
        loadingHelper.showWithMessage("Loading Win History...", true);
        
        // Call API with pagination parameters
        apiService.getWinBetHistory(sessionToken, userId, currentPage, PAGE_SIZE, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d("WinHistoryActivity", "Win history API success");
                try {
                    // Parsing updates lists, totals and page buttons; the loader is dismissed on
                    // both the success and the exception path so it does not stay up after a bad
                    // response.
                    parseWinHistoryResponse(response);
                    
                    // Hide loading indicator
                    if (loadingHelper != null) {
                        loadingHelper.dismiss();
                    }
                } catch (Exception e) {
                    Log.e("WinHistoryActivity", "Error parsing win history response", e);
                    showToast("Error loading win history data");
                    
                    // Hide loading indicator
                    if (loadingHelper != null) {
                        loadingHelper.dismiss();
                    }
                }
            }
            
            @Override
            public void onError(String error) {
                Log.e("WinHistoryActivity", "Win history API error: " + error);
                // The server's error text is shown to the user as-is after the prefix.
                showToast("Failed to load win history: " + error);
                
                // Hide loading indicator
                if (loadingHelper != null) {
                    loadingHelper.dismiss();
                }
            }
        });
    }
    
    /**
     * Parse win history API response
     */
    private void parseWinHistoryResponse(JSONObject response) throws JSONException {
        // Reads the three pagination counters with getInt first, so a response missing any of them
        // throws before the lists are touched, and the caller shows an error toast. Records come
        // from "data" as either an array or an object whose values are records; one that fails
        // parsing is logged and skipped. Both lists then get this page's records, and summary,
        // page buttons and empty state are refreshed in that order.
        Log.d("WinHistoryActivity", "Parsing win history response");
        
        // Extract pagination details
        totalCount = response.getInt("total_count");
        totalPages = response.getInt("total_pages");
        // Taken from the response, so the page shown is what the server says it returned even if
        // it differs from the page asked for.
        currentPage = response.getInt("current_page");
        
        Log.d("WinHistoryActivity", "Total count: " + totalCount + ", Total pages: " + totalPages + ", Current page: " + currentPage);
        
        // Parse win data
        List<WinRecord> winRecords = new ArrayList<>();
        
        try {
            // Data may be a JSONArray or a JSONObject keyed per record
            Object dataObj = response.opt("data");
            
            // opt yields null when "data" is missing, and any non-array value goes to the else
            // branch, where getJSONObject throws for anything that is not an object; that
            // exception is rethrown to the caller.
            if (dataObj instanceof JSONArray) {
                JSONArray dataArray = (JSONArray) dataObj;
                Log.d("WinHistoryActivity", "Found " + dataArray.length() + " win records (JSONArray format)");
                
                for (int i = 0; i < dataArray.length(); i++) {
                    try {
                        JSONObject winData = dataArray.getJSONObject(i);
                        WinRecord winRecord = parseWinData(winData);
                        if (winRecord != null) {
                            winRecords.add(winRecord);
                            Log.d("WinHistoryActivity", "Parsed win: " + winRecord.gameType + " - " + winRecord.bidNumber);
                        }
                    } catch (Exception e) {
                        Log.e("WinHistoryActivity", "Error parsing win at index " + i, e);
                    }
                }
            } else {
                Log.d("WinHistoryActivity", "Data is not JSONArray, trying JSONObject format");
                JSONObject dataObject = response.getJSONObject("data");
                Log.d("WinHistoryActivity", "Found JSONObject with " + dataObject.length() + " win records");
                
                // Record order follows the object's key order, which in Android's org.json is the
                // order the keys appeared in the response.
                Iterator<String> keys = dataObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        JSONObject winData = dataObject.getJSONObject(key);
                        WinRecord winRecord = parseWinData(winData);
                        if (winRecord != null) {
                            winRecords.add(winRecord);
                            Log.d("WinHistoryActivity", "Parsed win: " + winRecord.gameType + " - " + winRecord.bidNumber);
                        }
                    } catch (Exception e) {
                        Log.e("WinHistoryActivity", "Error parsing win with key " + key, e);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("WinHistoryActivity", "Error parsing data object", e);
            throw e;
        }
        
        // Update data
        allWinHistory.clear();
        // The filtered view is dropped on each load: both lists get every record of the new page,
        // while the selected filter values stay in their fields.
        winHistoryList.clear();
        
        allWinHistory.addAll(winRecords);
        winHistoryList.addAll(winRecords);
        
        // Update UI
        if (winHistoryAdapter != null) {
            // Null-checked because the adapter is created in setupWinHistoryData, after the lists
            // but before the first request.
            winHistoryAdapter.notifyDataSetChanged();
        }
        
        // Update summary
        updateSummaryData();
        
        // Update pagination UI
        updatePaginationUI();
        
        // Check if we have more data
        hasMoreData = currentPage < totalPages;
        // Cleared here as well as in loadPage's callbacks, so the guard lifts after any parsed
        // response.
        isLoading = false;
        
        // Update empty state visibility
        updateEmptyStateVisibility();
        
        Log.d("WinHistoryActivity", "Successfully loaded " + winRecords.size() + " wins for page " + currentPage);
    }
    
    /**
     * Parse individual win data from API response
     */
    private WinRecord parseWinData(JSONObject winData) throws JSONException {
        // Builds one WinRecord from an entry or returns null. date, amount, type and remark must
        // be present, or getString throws and the catch returns null so the caller skips the
        // entry; the top-level amount and type are read only for that check. Details come from the
        // "exp" object when present and non-null, otherwise from splitting the remark. Every
        // exception ends in the null return, so nothing escapes despite the throws clause.
        String remark = ""; // Declare at method level for exception handling
        try {
            // Required fields; parsing fails if any is missing
            String date = winData.getString("date");
            winData.getString("amount");
            winData.getString("type");
            // Kept in the outer variable so the catch can log which entry failed.
            remark = winData.getString("remark");
            
            Log.d("WinHistoryActivity", "Parsing win: " + remark);
            
            // Try to extract expanded details from 'exp' field if available
            String market = "Unknown", gameName = "Unknown", status = "Won", number = "0";
            String type = "Unknown";
            double winAmount = 0;
            int bidAmount = 0;
            String winRatio = "0", playedFor = "Unknown";
            
            // A JSON null "exp" is treated like a missing one and sends parsing to the remark
            // path.
            if (winData.has("exp") && !winData.isNull("exp")) {
                try {
                    // Throws when exp is not an object, for example a string, which the inner
                    // catch absorbs, leaving all defaults.
                    JSONObject exp = winData.getJSONObject("exp");
                    
                    // Extract detailed information from exp object
                    market = exp.optString("market", "Unknown");
                    type = exp.optString("type", "Unknown");
                    String gameType = exp.optString("game", "unknown");
                    playedFor = exp.optString("played_for", "Unknown");
                    winRatio = exp.optString("win_ratio", "0");
                    // optInt coerces: a bid_amount of 10.7 becomes 10 and the numeric string "25"
                    // becomes 25; anything else gives 0.
                    bidAmount = exp.optInt("bid_amount", 0);
                    status = exp.optString("status", "Won");
                    number = exp.optString("number", "0");
                    // A missing or non-numeric win_amount becomes 0 and shows as "₹0".
                    winAmount = exp.optDouble("win_amount", 0);
                    
                    // Map game names
                    gameName = mapGameName(gameType);
                    
                    
                    Log.d("WinHistoryActivity", "Expanded data - Market: " + market + ", Game: " + gameType + ", GameType: " + gameName + ", Status: " + status + ", Number: " + number + ", Amount: " + bidAmount + ", Win: " + winAmount);
                } catch (Exception e) {
                    Log.w("WinHistoryActivity", "Error parsing exp data, using defaults: " + e.getMessage());
                    // Keep the values parsed so far, defaults for the rest
                }
            } else {
                // No exp field available, parse from remark as fallback
                Log.d("WinHistoryActivity", "No exp data found, parsing from remark: " + remark);
                
                // Expected form: "Bid (<market> ...) : <game type> : <number>"
                if (remark.contains(":")) {
                    // Example: "Bid (Alpha Beta Open) : single digit : 7)" splits on ":" into the
                    // bracketed market part, the game text and the number. The market words "Alpha
                    // Beta Open" keep their first two as "Alpha Beta"; two words keep only the
                    // first, and one gives "UNKNOWN". Splitting on single spaces means a double
                    // space adds an empty word to that count. The game text is trimmed but not
                    // passed through mapGameName, so it keeps the server's own wording.
                    String[] parts = remark.split(":");
                    Log.d("WinHistoryActivity", "Remark split into " + parts.length + " parts");
                    
                    // With fewer than three parts every default is kept.
                    if (parts.length >= 3) {
                        // Extract market - first part after "Bid ("
                        String marketPart = parts[0].replace("Bid (", "").trim();
                        String[] marketWords = marketPart.split(" ");
                        String parsedMarket;
                        if (marketWords.length >= 3) {
                            parsedMarket = marketWords[0] + " " + marketWords[1];
                        } else if (marketWords.length >= 2) {
                            parsedMarket = marketWords[0];
                        } else {
                            parsedMarket = "UNKNOWN";
                        }
                        
                        market = parsedMarket;
                        
                        // Extract game type - second part
                        gameName = parts[1].trim();
                        
                        // Number - third part, may have ")" characters; only logged
                        String parsedNumber = parts[2].replace(")", "").trim();
                        
                        Log.d("WinHistoryActivity", "Parsed - Market: " + parsedMarket + ", GameType: " + gameName + ", Number: " + parsedNumber);
                    }
                }
            }
            
            // Convert winAmount to string format with rupee symbol
            String winAmountFormatted = String.format("₹%.0f", winAmount);
            // The win amount is formatted with %.0f, which rounds half up, so 1234.5 shows as
            // "₹1235", while the bid is already an int; matchesAmountRange and updateSummaryData
            // later strip the "₹" and parse these strings back. The same bid string fills both bid
            // fields below.
            String bidAmountStr = "₹" + bidAmount;
            
            // Create WinRecord with parsed details
            WinRecord winRecord = new WinRecord(
                gameName,  // Use game type as the main identifier
                number,    // Bid number from parsed data
                bidAmountStr,
                date,      // Use actual date from API
                R.drawable.ic_trophy,
                "#4CAF50", // Green color for wins
                market,               // Market
                type,                 // Type
                playedFor,           // Played For
                winRatio,            // Win Ratio
                bidAmountStr,        // Detailed Bid Amount
                winAmountFormatted,  // Win Amount
                status,              // Status
                false                // Expanded state
            );
            
            return winRecord;
            
        } catch (Exception e) {
            Log.e("WinHistoryActivity", "Error parsing individual win data for remark: " + remark, e);
            Log.e("WinHistoryActivity", "Exception details: " + e.getClass().getSimpleName() + " - " + e.getMessage());
            return null;
        }
    }
    
    /**
     * Load specific page
     */
    private void loadPage(int page) {
        // Rejects a request while another loadPage call is pending or when the page lies outside 1
        // to totalPages; before any response totalPages is 0, so every page is refused.
        if (isLoading || page < 1 || page > totalPages) {
            Log.d("WinHistoryActivity", "Cannot load page " + page + " - isLoading: " + isLoading + ", totalPages: " + totalPages);
            return;
        }
        
        // Set before the request so the callback messages name the requested page; a successful
        // parse then overwrites it with the server's current_page, and on error it keeps the
        // requested value.
        currentPage = page;
        Log.d("WinHistoryActivity", "Loading page: " + currentPage);
        
        isLoading = true;
        
        // Show loading indicator
        loadingHelper.showWithMessage("Loading Win History...", true);
        
        // Make API call to get specific page
        apiService.getWinBetHistory(sessionToken, userId, currentPage, PAGE_SIZE, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d("WinHistoryActivity", "Load page " + currentPage + " API success");
                try {
                    parseWinHistoryResponse(response);
                    isLoading = false;
                    
                    // Hide loading indicator
                    if (loadingHelper != null) {
                        loadingHelper.dismiss();
                    }
                } catch (Exception e) {
                    Log.e("WinHistoryActivity", "Error parsing page " + currentPage + " response", e);
                    showToast("Error loading page " + currentPage + " data");
                    isLoading = false;
                    
                    // Hide loading indicator
                    if (loadingHelper != null) {
                        loadingHelper.dismiss();
                    }
                }
            }
            
            @Override
            public void onError(String error) {
                Log.e("WinHistoryActivity", "Load page " + currentPage + " API error: " + error);
                showToast("Failed to load page " + currentPage + ": " + error);
                // Cleared on error so the next tap can request again.
                isLoading = false;
                
                // Hide loading indicator
                if (loadingHelper != null) {
                    loadingHelper.dismiss();
                }
            }
        });
    }
    
    /**
     * Update pagination UI
     */
    private void updatePaginationUI() {
        Log.d("WinHistoryActivity", "=== updatePaginationUI() started ===");
        
        // If any pagination view is missing, none of them is updated.
        if (paginationContainer == null || btnPrev == null || btnNext == null || pageNumbersContainer == null) {
            Log.w("WinHistoryActivity", "Pagination UI elements are null");
            return;
        }
        
        // One page or none needs no controls; the container is hidden and the buttons are left as
        // they were.
        if (totalPages <= 1) {
            paginationContainer.setVisibility(View.GONE);
            Log.d("WinHistoryActivity", "Pagination hidden - only " + totalPages + " page(s)");
            return;
        }
        
        paginationContainer.setVisibility(View.VISIBLE);
        
        // Update Previous button
        btnPrev.setEnabled(currentPage > 1);
        // Dimmed to half opacity at the first page; a disabled view does not deliver clicks, and
        // the listener checks the bound as well.
        btnPrev.setAlpha(currentPage > 1 ? 1.0f : 0.5f);
        
        // Update Next button
        btnNext.setEnabled(currentPage < totalPages);
        // Same treatment at the last page.
        btnNext.setAlpha(currentPage < totalPages ? 1.0f : 0.5f);
        
        // Clear existing page numbers
        pageNumbersContainer.removeAllViews();
        
        // Create page numbers with ellipsis
        addPageNumbersWithEllipsis();
        
        Log.d("WinHistoryActivity", "Pagination UI updated - Current: " + currentPage + ", Total: " + totalPages);
        Log.d("WinHistoryActivity", "=== updatePaginationUI() completed ===");
    }
    
    /**
     * Up to 7 pages all numbers are shown. Beyond that there are three windows: near the start
     * (current at most 4) pages 1 to 5, a gap, then the last; near the end (current at least total
     * minus 3) page 1, a gap, then the last five; otherwise 1, a gap, current minus one to plus
     * one, a gap, and the last. With 20 pages, current 4 gives 1-5 … 20, current 10 gives 1 … 9 10
     * 11 … 20, and current 18 gives 1 … 16-20.
     */
    private void addPageNumbersWithEllipsis() {
        // If total pages is small, show all pages
        if (totalPages <= 7) {
            for (int i = 1; i <= totalPages; i++) {
                TextView pageButton = createPageButton(i);
                pageNumbersContainer.addView(pageButton);
            }
            return;
        }
        
        // Show first few pages
        if (currentPage <= 4) {
            // Show pages 1-5, ..., last page
            for (int i = 1; i <= 5; i++) {
                TextView pageButton = createPageButton(i);
                pageNumbersContainer.addView(pageButton);
            }
            addEllipsis();
            TextView lastPageButton = createPageButton(totalPages);
            pageNumbersContainer.addView(lastPageButton);
        }
        // Show last few pages
        else if (currentPage >= totalPages - 3) {
            // Show first page, ..., last 5 pages
            TextView firstPageButton = createPageButton(1);
            pageNumbersContainer.addView(firstPageButton);
            addEllipsis();
            // totalPages is at least 8 here, so the run starts at page 4 or later and does not
            // repeat page 1.
            for (int i = totalPages - 4; i <= totalPages; i++) {
                TextView pageButton = createPageButton(i);
                pageNumbersContainer.addView(pageButton);
            }
        }
        // Show middle pages
        else {
            // Show first page, ..., current-1, current, current+1, ..., last page
            TextView firstPageButton = createPageButton(1);
            pageNumbersContainer.addView(firstPageButton);
            addEllipsis();
            // Here current is between 5 and totalPages minus 4, so the three pages stay clear of
            // both page 1 and the last page and none is added twice.
            for (int i = currentPage - 1; i <= currentPage + 1; i++) {
                TextView pageButton = createPageButton(i);
                pageNumbersContainer.addView(pageButton);
            }
            addEllipsis();
            TextView lastPageButton = createPageButton(totalPages);
            pageNumbersContainer.addView(lastPageButton);
        }
    }
    
    private void addEllipsis() {
        TextView ellipsis = new TextView(this);
        ellipsis.setText("...");
        ellipsis.setTextSize(14);
        // Padding and margins set in code are raw pixels, not dp, so these cells look smaller on
        // denser screens; the same holds for the page buttons.
        ellipsis.setTextColor(getResources().getColor(android.R.color.darker_gray));
        ellipsis.setPadding(8, 12, 8, 12);
        ellipsis.setGravity(android.view.Gravity.CENTER);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(4, 0, 4, 0);
        ellipsis.setLayoutParams(layoutParams);
        
        pageNumbersContainer.addView(ellipsis);
    }
    
    /**
     * Creates one number cell; both branches use the same background, and the current page differs
     * only by white text and the selected state. Every cell, including the current one, gets a
     * click listener.
     */
    private TextView createPageButton(final int pageNumber) {
        TextView pageButton = new TextView(this);
        pageButton.setText(String.valueOf(pageNumber));
        pageButton.setTextSize(14);
        pageButton.setPadding(16, 12, 16, 12);
        pageButton.setGravity(android.view.Gravity.CENTER);
        
        // Set layout params for the page button
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(4, 0, 4, 0);
        pageButton.setLayoutParams(layoutParams);
        
        // Set selected state based on current page
        if (pageNumber == currentPage) {
            pageButton.setBackgroundResource(R.drawable.pagination_page_button_background);
            pageButton.setTextColor(getResources().getColor(android.R.color.white));
            pageButton.setSelected(true);
        } else {
            pageButton.setBackgroundResource(R.drawable.pagination_page_button_background);
            pageButton.setTextColor(getResources().getColor(android.R.color.black));
            pageButton.setSelected(false);
        }
        
        pageButton.setClickable(true);
        pageButton.setFocusable(true);
        
        pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("WinHistoryActivity", "Page " + pageNumber + " button clicked");
                // Tapping the page already shown passes the bounds check in loadPage and requests
                // it again.
                loadPage(pageNumber);
            }
        });
        
        return pageButton;
    }
    
    /**
     * Update empty state visibility
     */
    private void updateEmptyStateVisibility() {
        if (emptyStateContainer == null) {
            Log.w("WinHistoryActivity", "Empty state container is null, cannot update visibility");
            return;
        }
        
        // The list checked is the filtered one, so a filter that removes every record shows the
        // empty state while the page still has data.
        if (winHistoryList == null || winHistoryList.isEmpty()) {
            // Show empty state
            emptyStateContainer.setVisibility(View.VISIBLE);
            winRecycler.setVisibility(View.GONE);
            Log.d("WinHistoryActivity", "Showing empty state, hiding RecyclerView");
        } else {
            // Hide empty state and show RecyclerView
            emptyStateContainer.setVisibility(View.GONE);
            winRecycler.setVisibility(View.VISIBLE);
            Log.d("WinHistoryActivity", "Showing RecyclerView, hiding empty state");
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingHelper != null) {
            loadingHelper.release();
        }
    }
    
    /**
     * Each bar item opens its screen with REORDER_TO_FRONT and finishes this one, except the chart
     * item, which leaves this screen on the back stack; items missing from the layout are skipped.
     */
    private void setupBottomNavigation() {
        Log.d("WinHistoryActivity", "=== setupBottomNavigation() started ===");
        
        // Find navigation views
        View navMyBid = findViewById(R.id.nav_my_bid);
        View navFund = findViewById(R.id.nav_fund);
        View navPassbook = findViewById(R.id.nav_passbook);
        View navHome = findViewById(R.id.nav_home);
        View navChart = findViewById(R.id.nav_chart);
        Log.d("WinHistoryActivity", "Bottom navigation views found");
        
        // Set up click listeners
        if (navMyBid != null) {
            // Inside these lambdas this is the activity, so the intent is built from its context.
            navMyBid.setOnClickListener(v -> {
                Intent intent = new Intent(this, MyBidsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            });
        }
        
        if (navFund != null) {
            navFund.setOnClickListener(v -> {
                Intent intent = new Intent(this, FundsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            });
        }
        
        if (navPassbook != null) {
            navPassbook.setOnClickListener(v -> {
                Intent intent = new Intent(this, PassbookActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            });
        }
        
        if (navHome != null) {
            navHome.setOnClickListener(v -> {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            });
        }
        
        if (navChart != null) {
            navChart.setOnClickListener(v -> {
                Intent intent = new Intent(this, MarketChartActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            });
        }
        
        Log.d("WinHistoryActivity", "=== setupBottomNavigation() completed ===");
    }
}
