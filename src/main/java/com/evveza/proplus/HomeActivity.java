/*
 * Runs the app's main screen after login. It first checks login and MPIN state, then builds the
 * header, the drawer, the bottom bar, the banner slider, the market results list, the news
 * marquee, the bell icon and the shortcut buttons. Most screen data is read from the shared
 * AppConfig singleton. Network requests go through ApiService, and separate callback classes reach
 * back into this activity through the static accessors at the end of the class to redraw the
 * wallet, slider, bell and game buttons. onCreate fixes the setup order, onResume re-syncs the
 * screen on every return, and onPause and onDestroy stop the repeating animations and the slide
 * loop.
 */
package com.evveza.proplus;

import app.common.ErrorReporter;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.common.SessionRefresher;
import app.common.ViewUtils;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    // Auto-slide interval in milliseconds (3 seconds)
    private static final int IMAGE_AUTO_SLIDE_INTERVAL_MS = 3000;
    private static final String TAG = "HomeActivity";
    /**
     * These two form the banner auto-slide loop. The runnable re-posts itself after every step, so
     * the loop runs until stopImageAutoSlide removes the pending run. Both are created in
     * setupImageSlider and stay null when the slider view is missing, which is why the start and
     * stop methods check them before use.
     */
    private Handler imageAutoSlideHandler; private Runnable imageAutoSlideRunnable;

    private View menuButton;
    private LinearLayout menuIconContainer;
    private View menuLine1, menuLine2, menuLine3;
    /**
     * This field holds the view with id btn_telegram, and setClickListeners sends its taps to
     * handleTelegramClick. The names are used as they stand, so match views by id rather than by
     * field name when changing the layout.
     */
    private CardView whatsappButton;
    private CardView refreshButton;
    private CardView walletAmountCard;
    private TextView walletAmountText;
    private ImageButton goToTopButton;

    // Dynamic Bell Notifications UI
    private FrameLayout bellNotificationsContainer;
    private ImageView bellNotificationsButton;
    /**
     * Guards startBellIconAnimation so repeated show calls do not stack new animators on the bell.
     * Only stopBellIconAnimation sets it back to false, and it does so after cancelling both
     * animators.
     */
    private boolean isBellAnimationRunning = false;
    /**
     * Holds the running bell animators so stopBellIconAnimation can cancel them. Both are null
     * whenever no bell animation runs, and each start creates new instances.
     */
    private android.animation.ObjectAnimator bellIconAnimator;
    private android.animation.ObjectAnimator bellRotateAnimator;

    /**
     * These three are set in onCreate only after the MPIN gate. When onCreate returns early for
     * the lock screen they stay null, so any code reachable on that path must not assume them.
     */
    private ApiService apiService;
    /**
     * Opens the "user_session" preferences file. loadUserData reads the cached name, mobile and
     * admin flag from it, and loadWalletData reads the session token from it, while most other
     * methods take the token from AuthManager instead.
     */
    private SharedPreferences sharedPreferences;
    private AppConfig appConfig;
    
    // App Bar and Scroll
    private NestedScrollView mainContentScroll;
    /**
     * Expanded with animation by handleGoToTopClick and without animation by resetScrollBehavior,
     * so a collapsed header comes back whenever the page returns to the top.
     */
    private AppBarLayout appBarLayout;
    
    // Blinking Views
    private TextView newsMarqueeText;
    private ImageView newsControlIcon;
    private TextView withdrawalText;
    private View livePulseDot;
    /** The live dot's endless pulse, started in onCreate and cancelled in onDestroy. */
    private ObjectAnimator[] pulseAnimators;
    /**
     * Holds the endless rotation on the refresh button while refreshAllHomeData runs. Each start
     * replaces it with a new animator, and stopRefreshAnimation cancels it and sets it to null.
     */
    private ObjectAnimator refreshAnimator;
    
    // Market Results
    private RecyclerView marketResultsRecycler;
    /**
     * Every later market update goes to this adapter. It is set in setupMarketResultsRecycler,
     * which replaces the placeholder adapter that initializeViews attaches first.
     * displayMarketResults recreates it if it is still null.
     */
    private MarketResultsAdapter marketAdapter;
    
    // Image Slider
    private RecyclerView imageSliderRecycler;
    /**
     * Built in setupImageSlider, which replaces the placeholder adapter attached by
     * initializeViews. All later banner data and URL reads go through this instance.
     */
    private ImageSliderAdapter imageSliderAdapter;
    /**
     * Holds one ImageView per banner. A child's index equals its banner position, and
     * updateDotsAppearance depends on that when it marks the active dot.
     */
    private LinearLayout dotsIndicator;
    /**
     * Index of the banner that the dots mark as active. The auto-slide step, updateDotsIndicator
     * and createDotsIndicator all write it; createDotsIndicator resets it to 0.
     */
    private int currentImagePosition = 0;
    private LinearLayout shimmerLoading;
    /**
     * Normalized banner URLs from the last load that had images. They are compared with the next
     * list to decide whether Glide preloads must use fresh cache keys. The field is null until the
     * first such load, so that load always counts as changed.
     */
    private String[] lastImageUrlsCache;
    
    // Navigation
    private DrawerLayout drawerLayout;
    /**
     * Also found with id nav_view in onBackPressed, which looks it up again instead of reading
     * this field.
     */
    private NavigationView navigationView;
    
    // New Button Section
    private LinearLayout btnDeposit, btnWithdrawal, btnAdminWhatsapp, btnTelegram, btnLiveChat, btnRawData;
    
    // Main UI Elements
    private View btnMainStarline, btnMainJackpot, mainStarlineJackpotContainer;
    
    // Click counter for Live Chat button to open Raw Data
    private int liveChatClickCount = 0;
    /**
     * Time of the last counted Live Chat tap. It starts at 0, so the first tap always finds a gap
     * larger than CLICK_RESET_TIMEOUT_MS and counting starts from zero.
     */
    private long lastLiveChatClickTime = 0;
    /**
     * The number of Live Chat taps, each within CLICK_RESET_TIMEOUT_MS of the previous one, that
     * opens RawDataActivity instead of showing the coming-soon toast.
     */
    private static final int LIVE_CHAT_CLICKS_REQUIRED = 5;
    private static final long CLICK_RESET_TIMEOUT_MS = 3000; // Reset counter after 3 seconds of no clicks
    
    // Loading overlay
    private LoadingHelper loadingHelper;

    // Prevent duplicate simultaneous dialogs
    private boolean launchDialogShown = false;

    /**
     * Wraps the base context with LocaleHelper before any resource is read. Strings loaded in
     * onCreate and later then resolve in the language that LocaleHelper selects, not only in the
     * system default.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    /**
     * While the drawer is open, Back only closes it. Otherwise the default handling runs, and
     * finishAffinity then finishes this activity together with the activities below it in the same
     * task. Back from this screen therefore leaves the app rather than showing earlier screens.
     */
    @Override
    public void onBackPressed() {
        // If drawer is open → close it instead of exiting
        if (drawerLayout != null) {
            View drawerView = findViewById(R.id.nav_view);
            if (drawerView != null && drawerLayout.isDrawerOpen(drawerView)) {
                drawerLayout.closeDrawers();
                return;
            }
        }
        super.onBackPressed();
        finishAffinity();
    }

    /**
     * The order below matters. The MPIN gate runs before any field is set. The service,
     * preferences and config singletons come before the loaders that use them. initializeViews
     * must find the views before setupMarketResultsRecycler, setupImageSlider,
     * setupNavigationDrawer and setClickListeners touch them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        
        // Check if MPIN is enabled and should be shown first
        AuthManager authManager = AuthManager.getInstance(this);
        // A logged-in user with MPIN enabled who has not unlocked it in this session goes to
        // MpinLockActivity first. Calling finish() inside onCreate makes the system skip onStart
        // and onResume and go straight to onDestroy. Every field below therefore stays unset on
        // this path, and onDestroy copes with that through its null checks.
        if (authManager.isLoggedIn() && authManager.isMpinEnabled()) {
            // Check if MPIN has been verified in this session using AppConfig
            AppConfig appConfig = AppConfig.getInstance(this);
            boolean mpinVerifiedInSession = appConfig.isMpinUnlocked();
            if (!mpinVerifiedInSession) {
                // MPIN is enabled, show MPIN lock screen first
                Intent mpinIntent = new Intent(this, MpinLockActivity.class);
                // CLEAR_TOP removes any activities above an existing MpinLockActivity in the task,
                // so the lock screen is reused if one is already open.
                mpinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mpinIntent);
                finish();
                return; // Don't initialize rest of HomeActivity
            }
        }
        
        apiService = ApiService.getInstance(this);
        sharedPreferences = getSharedPreferences("user_session", MODE_PRIVATE);
        appConfig = AppConfig.getInstance(this);
        loadingHelper = new LoadingHelper(this);
        // This runs before any view is found, so a redirect to login here still lets the remaining
        // setup calls below run on this activity.
        checkLoginState();
        loadUserData();
        // Starts the config request and, inside loadAppConfig, the home2 request. Their replies
        // later drive updateHome2UI through the callback classes.
        loadAppConfig();
        initializeViews();
        setupMarketResultsRecycler();
        setupImageSlider();
        // Fills the slider from whatever banner data AppConfig already holds, so stored banners
        // can show before the network replies arrive.
        loadImageSliderData();
        // Waits 1000 ms before filling the market list again from AppConfig. By then layout has
        // given the recycler a real width for the measure pass in displayMarketResults.
        forceDisplayMarketResults(); // Force display market results
        setupNavigationDrawer();
        setClickListeners();
    }
    
    /**
     * Sends the user to LoginActivity in a fresh task when there is no login or the session is no
     * longer valid. NEW_TASK with CLEAR_TASK removes every activity of the current task first, so
     * Back cannot come back here. Returning here only leaves this method, so onCreate still goes
     * on with the rest of its setup after the redirect has started.
     */
    private void checkLoginState() {
        com.evveza.proplus.AuthManager authManager = com.evveza.proplus.AuthManager.getInstance(this);
        
        // Only check if user is logged in
        if (!authManager.isLoggedIn() || !authManager.isSessionValid()) {
            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
    }
    
    /**
     * Reads the cached profile from the user_session preferences, with empty strings and false as
     * defaults. When a name is stored and the drawer header exists, it writes the name and mobile
     * into the header's text1 and text2 views. It then starts the wallet request through
     * loadWalletData in every case.
     */
    private void loadUserData() {
        String savedUserName = sharedPreferences.getString("user_name", "");
        String savedMobileNumber = sharedPreferences.getString("user_mobile", "");
        boolean savedIsAdmin = sharedPreferences.getBoolean("is_admin", false);
        
        Log.d(TAG, "Loading user data - Name: " + savedUserName + ", Mobile: " + savedMobileNumber + ", Admin: " + savedIsAdmin);
        
        // Update profile header in navigation drawer
        if (!savedUserName.isEmpty()) {
            if (navigationView != null) {
                View headerView = navigationView.getHeaderView(0);
                if (headerView != null) {
                    TextView userName = headerView.findViewById(android.R.id.text1);
                    TextView mobileNumber = headerView.findViewById(android.R.id.text2);
                    if (userName != null) userName.setText(savedUserName);
                    if (mobileNumber != null) mobileNumber.setText(savedMobileNumber);
                }
            }
        }
        
        // Load wallet amount immediately
        loadWalletData();
    }
    
    /**
     * Looks up every view the screen uses and puts each in its starting state. The lists get
     * placeholder adapters, the Starline and Jackpot entries start hidden and disabled until
     * updateGameVisibility finds their switches set, and the marquees start by selecting their
     * TextViews. It also wires the bottom bar, fills the wallet text and schedules the first bell
     * check 500 ms later.
     */
    private void initializeViews() {
        menuButton = findViewById(R.id.menu_button);
        menuIconContainer = findViewById(R.id.menu_icon_container);
        menuLine1 = findViewById(R.id.menu_line_1);
        menuLine2 = findViewById(R.id.menu_line_2);
        menuLine3 = findViewById(R.id.menu_line_3);
        // The field named whatsappButton gets the btn_telegram view, and its tap opens the
        // Telegram link. btnTelegram further down gets the whatsapp_button view, and its tap opens
        // the WhatsApp group.
        whatsappButton = findViewById(R.id.btn_telegram);
        refreshButton = findViewById(R.id.refresh_button);
        walletAmountCard = findViewById(R.id.wallet_amount_card);
        walletAmountText = findViewById(R.id.wallet_amount_text);
        newsMarqueeText = findViewById(R.id.news_marquee_text);
        newsControlIcon = findViewById(R.id.news_control_icon);
        livePulseDot = findViewById(R.id.live_pulse_dot);
        
        // Enable marquee animation for app name
        TextView appNameText = findViewById(R.id.app_name_text);
        // A TextView with marquee ellipsizing scrolls only while it is selected. That is why
        // setSelected(true) is called here and again for the news and withdrawal texts.
        if (appNameText != null) appNameText.setSelected(true);

        // Dynamic Bell Notifications UI
        bellNotificationsContainer = findViewById(R.id.bell_notifications_container);
        bellNotificationsButton = findViewById(R.id.bell_notifications_button);
        
        // The logs below record the bell views' state at lookup time. Width and height read 0 here
        // because no layout pass has run yet during onCreate.
        Log.d(TAG, "[BellNotifications] Views initialized - Container: " + (bellNotificationsContainer != null) + ", Button: " + (bellNotificationsButton != null));
        if (bellNotificationsButton != null) {
            Log.d(TAG, "[BellNotifications] ImageView details:");
            Log.d(TAG, "  - Visibility: " + getVisibilityString(bellNotificationsButton.getVisibility()));
            Log.d(TAG, "  - Width: " + bellNotificationsButton.getWidth() + ", Height: " + bellNotificationsButton.getHeight());
            Log.d(TAG, "  - Drawable: " + (bellNotificationsButton.getDrawable() != null ? "EXISTS" : "NULL"));
            if (bellNotificationsButton.getDrawable() != null) {
                Log.d(TAG, "  - Drawable bounds: " + bellNotificationsButton.getDrawable().getBounds());
                Log.d(TAG, "  - Drawable intrinsic width: " + bellNotificationsButton.getDrawable().getIntrinsicWidth() + ", height: " + bellNotificationsButton.getDrawable().getIntrinsicHeight());
            }
            Log.d(TAG, "  - ImageResource: " + bellNotificationsButton.getDrawable());
            Log.d(TAG, "  - Tint: " + bellNotificationsButton.getImageTintList());
        } else {
            Log.e(TAG, "[BellNotifications] ERROR: bellNotificationsButton is NULL!");
        }
        if (bellNotificationsContainer != null) {
            Log.d(TAG, "[BellNotifications] Container details:");
            Log.d(TAG, "  - Visibility: " + getVisibilityString(bellNotificationsContainer.getVisibility()));
            Log.d(TAG, "  - Child count: " + bellNotificationsContainer.getChildCount());
            for (int i = 0; i < bellNotificationsContainer.getChildCount(); i++) {
                View child = bellNotificationsContainer.getChildAt(i);
                Log.d(TAG, "  - Child " + i + ": " + child.getClass().getSimpleName() + ", Visibility: " + getVisibilityString(child.getVisibility()));
                if (child instanceof ImageView) {
                    Log.d(TAG, "    - ImageView drawable: " + (((ImageView)child).getDrawable() != null ? "EXISTS" : "NULL"));
                }
            }
        }
        
        // Initialize Market Results RecyclerView
        marketResultsRecycler = findViewById(R.id.market_results_recycler);
        if (marketResultsRecycler != null) {
            marketResultsRecycler.setLayoutManager(new LinearLayoutManager(this));
            // Gives the list an empty adapter from the start so it never lacks one.
            // setupMarketResultsRecycler later replaces both this layout manager and this adapter.
            marketResultsRecycler.setAdapter(new MarketResultsAdapter(new JSONArray()));
        }
        
        // Initialize Markets RecyclerView
        RecyclerView marketsRecyclerView = findViewById(R.id.markets_recycler_view);
        if (marketsRecyclerView != null) {
            marketsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            marketsRecyclerView.setAdapter(new MarketResultsAdapter(new JSONArray()));
        }
        
        // Initialize Image Slider RecyclerView
        imageSliderRecycler = findViewById(R.id.image_slider_recycler);
        if (imageSliderRecycler != null) {
            // A horizontal layout manager and placeholder adapter. setupImageSlider replaces both
            // and keeps its own adapter in the imageSliderAdapter field.
            imageSliderRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            imageSliderRecycler.setAdapter(new ImageSliderAdapter(this));
        }
        
        // Initialize Shimmer Loading
        shimmerLoading = findViewById(R.id.shimmer_loading);
        
        // Initialize Dots Indicator
        dotsIndicator = findViewById(R.id.dots_indicator);
        
        // Initialize Scroll and App Bar
        mainContentScroll = findViewById(R.id.main_content_scroll);
        appBarLayout = findViewById(R.id.app_bar_layout);
        goToTopButton = findViewById(R.id.go_to_top_button);
        
        // Initialize New Button Section
        btnDeposit = findViewById(R.id.btn_deposit);
        btnWithdrawal = findViewById(R.id.btn_withdrawal);
        btnAdminWhatsapp = findViewById(R.id.btn_admin_whatsapp);
        // The field named btnTelegram gets the whatsapp_button view, and setClickListeners sends
        // its taps to handleWhatsAppClick, which opens the WhatsApp group link.
        btnTelegram = findViewById(R.id.whatsapp_button);
        btnLiveChat = findViewById(R.id.btn_live_chat);
        btnRawData = findViewById(R.id.btn_raw_data);
        
        // Initialize Main UI Elements
        btnMainStarline = findViewById(R.id.btn_main_starline);
        btnMainJackpot = findViewById(R.id.btn_main_jackpot);
        mainStarlineJackpotContainer = findViewById(R.id.main_starline_jackpot_container);
        withdrawalText = findViewById(R.id.withdrawal_text);
        
        // Initialize game buttons as hidden/disabled by default (will be enabled when API loads successfully)
        // This ensures they're not clickable when game enable is not "1"
        if (btnMainStarline != null) {
            // GONE also removes the button from layout, and setEnabled(false) keeps it from acting
            // on taps even if something makes it visible before the switches are read.
            btnMainStarline.setVisibility(View.GONE);
            btnMainStarline.setEnabled(false);
            Log.d(TAG, "Starline button initialized as GONE and DISABLED");
        }
        if (btnMainJackpot != null) {
            btnMainJackpot.setVisibility(View.GONE);
            btnMainJackpot.setEnabled(false);
            Log.d(TAG, "Jackpot button initialized as GONE and DISABLED");
        }
        if (mainStarlineJackpotContainer != null) {
            mainStarlineJackpotContainer.setVisibility(View.GONE);
            Log.d(TAG, "Starline/Jackpot container initialized as GONE");
        }
        
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        // Must run after setContentView. The bottom bar views are found inside this call, and four
        // of them get listeners without a null check.
        setupBottomNavigation();

        // Initialize Wallet Amount
        try {
            // Shows the stored wallet value at once, then asks the server for a fresh one. The
            // completion is wrapped in runOnUiThread so the redraw happens on the main thread
            // whatever thread runs it. Any exception is swallowed so that wallet problems cannot
            // stop the rest of the screen setup.
            WalletBalanceHelper.setWalletText(walletAmountText, this);
            WalletBalanceHelper.refreshWalletFromServer(this,
                    () -> runOnUiThread(() -> WalletBalanceHelper.setWalletText(walletAmountText, this)));
        } catch (Exception ignored) {}
        // Then overwrites the label synchronously with the wallet value AppConfig already holds,
        // formatted by WalletBalanceHelper.formatRupees.
        loadWalletAmount();
        
        // Setup news marquee and start pulse animation for live pulse dot
        setupNewsMarquee();
        
        // Withdrawal text should move like running banner (text scrolling)
        if (withdrawalText != null) {
            // Starts the withdrawal text's marquee the same way: selection is what makes a marquee
            // TextView scroll.
            withdrawalText.setSelected(true); // Enable marquee scrolling
        }
        
        // Check for dynamic bell notifications (lazy initialization)
        Log.d(TAG, "[BellNotifications] Scheduling checkBellNotifications() in onCreate with 500ms delay");
        // new Handler() here binds to the main thread's looper because onCreate runs on it. The
        // 500 ms delay gives the first layout time to finish before the bell views are checked and
        // possibly shown.
        new Handler().postDelayed(() -> {
            Log.d(TAG, "[BellNotifications] onCreate delayed checkBellNotifications() executing");
            checkBellNotifications();
        }, 500);
    }

    /**
     * Wires every clickable element. It must run after initializeViews, because most listeners are
     * set without null checks and a view missing from the layout would throw here. It ends by
     * installing the scroll listeners that show and hide the go-to-top button.
     */
    private void setClickListeners() {
        
        // Menu button click for drawer
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMenuClick();
            }
        });
        
        // Telegram button click
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTelegramClick();
            }
        });
        
        // Refresh button click for complete home data refresh
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRefreshClick();
            }
        });
        
        // Bell Notifications Button
        if (bellNotificationsButton != null) {
            // Marks notifications as seen before the list opens. REORDER_TO_FRONT brings an
            // already open BellNotificationsActivity to the top instead of stacking a second one.
            bellNotificationsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markBellNotificationsAsSeen();
                    Intent intent = new Intent(HomeActivity.this, BellNotificationsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            });
        }
        
        // Wallet amount card click
        walletAmountCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleWalletClick();
            }
        });
        
        // News control icon click
        newsControlIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNewsControl();
            }
        });
        
        // New Button Section Click Listeners
        btnDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDepositClick();
            }
        });
        
        btnWithdrawal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleWithdrawalClick();
            }
        });
        
        btnAdminWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show admin selection dialog
                showAdminSelectionDialog();
            }
        });
        
        btnTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btnTelegram now uses WhatsApp group link
                handleWhatsAppClick();
            }
        });
        
        btnLiveChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLiveChatClick();
            }
        });
        
        // Main Starline button click listener
        btnMainStarline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if Starline is enabled before allowing navigation
                if (!"1".equals(appConfig.getStarlineEnable())) {
                    Log.w(TAG, "⚠ Starline button clicked but Starline is disabled");
                    Toast.makeText(HomeActivity.this, getString(R.string.starline_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    Intent intent = new Intent(HomeActivity.this, MainStarlineActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "Error opening MainStarlineActivity", e);
                }
            }
        });
        
        // Main Jackpot (Delhi) button click listener
        btnMainJackpot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if Jackpot is enabled before allowing navigation
                if (!"1".equals(appConfig.getDelhiEnable())) {
                    Log.w(TAG, "⚠ Jackpot button clicked but Jackpot is disabled");
                    Toast.makeText(HomeActivity.this, getString(R.string.jackpot_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    Intent intent = new Intent(HomeActivity.this, MainJackpotActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "Error opening MainJackpotActivity", e);
                }
            }
        });
        
        // Raw Data button click listener
        btnRawData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRawDataClick();
            }
        });
        
        // Go to top button click listener
        goToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleGoToTopClick();
            }
        });
        
        // Setup scroll listener to show/hide go to top button
        setupGoToTopButtonVisibility();
    }
    
    /**
     * Starts the news marquee and fills it from AppConfig. It then starts two effects on the same
     * live dot: the scale-and-fade pulse, and the frame animation set as its background. Both keep
     * running together.
     */
    private void setupNewsMarquee() {
        // Enable continuous scrolling marquee
        newsMarqueeText.setSelected(true);
        loadLatestNews();
        // Ensure live pulse dot shows immediately on app start
        startSimplePulse();
        // Start animated drawable version
        startAnimatedDrawable();
    }
    

    /**
     * Plays the hamburger-to-X animation before opening the drawer. onDrawerOpened runs the same
     * target values again, which leaves the X unchanged, and onDrawerClosed reverses it, so the
     * icon follows the drawer however it is opened or closed.
     */
    private void handleMenuClick() {
        animateMenuButton();
        if (drawerLayout != null) drawerLayout.openDrawer(Gravity.START);
    }
    
    /**
     * The tap gets a short press animation on the card, and then refreshAllHomeData reloads every
     * section of the screen.
     */
    private void handleRefreshClick() {
        Log.d(TAG, "=== REFRESH BUTTON CLICKED - REFRESHING ALL DATA ===");
        animateButtonClick(refreshButton);
        refreshAllHomeData();
    }
    
    private void handleWalletClick() {
    }
    
    /**
     * Fades the icon to half opacity for 100 ms and back, then re-reads the marquee text from
     * AppConfig. No network request is made, so the text only changes if AppConfig was updated
     * since the last read.
     */
    private void handleNewsControl() {
        newsControlIcon.animate()
                .alpha(0.5f)
                .setDuration(100)
                .withEndAction(() -> {
                    newsControlIcon.animate()
                            .alpha(1.0f)
                            .setDuration(100)
                            .start();
                })
                .start();
        loadLatestNews();
    }
    
    // New Button Section Methods
    private void handleDepositClick() {
        animateButtonClick(btnDeposit);
        // The slide-in-left and slide-out-right transitions replace the default animation for this
        // one change of screen.
        startActivity(new Intent(HomeActivity.this, DepositActivity.class));
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    
    /**
     * Any withdraw_disable value other than "0" blocks the screen, including an empty string. Only
     * null or "0" lets WithdrawalActivity open. For example, "1" shows the dialog with the
     * configured message, while "0" proceeds. If appConfig itself is null, the check is skipped
     * and the screen opens.
     */
    private void handleWithdrawalClick() {
        animateButtonClick(btnWithdrawal);
        // Check if withdrawal is disabled
        if (appConfig != null) {
            String withdrawDisable = appConfig.getWithdrawDisable();
            if (withdrawDisable != null && !withdrawDisable.equals("0")) {
                // Withdrawal is disabled, show dialog
                String disableMsg = appConfig.getWithdrawDisableMsg();
                showWithdrawalDisabledDialog(disableMsg);
                return;
            }
        }
        // Withdrawal is enabled, proceed with opening activity
        startActivity(new Intent(HomeActivity.this, WithdrawalActivity.class));
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    
    /**
     * Builds an appcompat dialog from the dialog_withdrawal_disabled layout, showing the given
     * message or a fixed English fallback when it is null or empty. The OK view only dismisses it.
     * Because the dialog is cancelable, Back and a tap outside close it too.
     */
    private void showWithdrawalDisabledDialog(String disableMsg) {
        // Use themed dialog
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_withdrawal_disabled, null);
        
        TextView alertTitle = dialogView.findViewById(R.id.alert_title);
        TextView alertMessage = dialogView.findViewById(R.id.alert_message);
        TextView btnOk = dialogView.findViewById(R.id.btn_ok);
        
        // Set message from API
        if (disableMsg == null || disableMsg.isEmpty()) {
            disableMsg = "Withdrawal is currently disabled. Please try again later.";
        }
        alertMessage.setText(disableMsg);
        
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(true);
        
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        
        // The dialog is created before this listener is set so the lambda can capture it as a
        // final local. Dismissing it is the only action the button takes.
        btnOk.setOnClickListener(v -> dialog.dismiss());
        
        dialog.show();
    }
    
    /**
     * Opens a WhatsApp chat with the admin number through a wa.me link that carries a prefilled
     * message with the user's mobile number. The link goes out as an ACTION_VIEW intent, so
     * whichever app handles the URL opens it. With no such app, startActivity throws and the catch
     * shows the toast.
     */
    private void handleAdminWhatsappClick() {
        animateButtonClick(btnAdminWhatsapp);
        try {
            // Get WhatsApp number from config
            String adminNumber = appConfig.getWhatsappNumber();
            
            if (adminNumber == null || adminNumber.isEmpty()) {
                Toast.makeText(this, "Admin WhatsApp number not available", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Keep digits only and add 91 country code to 10-digit numbers
            String cleanNumber = adminNumber.replaceAll("[^0-9]", "");
            // Only a 10-digit number gets the country code, whatever its first digits; other
            // lengths pass through as plain digits. Example: "98765 43210" gives "919876543210",
            // and "+91 98765-43210" gives "919876543210" unchanged.
            if (cleanNumber.length() == 10) {
                // If it's a 10-digit number, add country code
                cleanNumber = "91" + cleanNumber;
            }
            
            // Get mobile number from AuthManager (logged-in user)
            com.evveza.proplus.AuthManager authManager = com.evveza.proplus.AuthManager.getInstance(this);
            // The user's mobile number comes from AuthManager here, not from the user_session
            // preferences read in loadUserData.
            String mobileNumber = authManager.getMobileNumber();
            
            if (mobileNumber == null || mobileNumber.isEmpty()) {
                mobileNumber = "Not Available";
            }
            
            // Format message with user details
            String message = "👋 *Hi Admin, I need assistance with my account.*\n\n" +
                           "━━━━━━━━━━━━━━━━━━━━\n\n" +
                           "👤 *User Details:*\n" +
                           "• Mobile: " + mobileNumber + "\n\n" +
                           "━━━━━━━━━━━━━━━━━━━━\n\n" +
                           "Please assist me with my query.\n" +
                           "Thank you!";
            
            // Open WhatsApp chat with the prepared message
            String whatsappUrl = "https://wa.me/" + cleanNumber + "?text=" + 
                               Uri.encode(message);
            Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
            whatsappIntent.setData(Uri.parse(whatsappUrl));
            startActivity(whatsappIntent);
            
        } catch (Exception e) {
            Log.e(TAG, "Error opening Admin WhatsApp", e);
            Toast.makeText(this, "Unable to open WhatsApp", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * The same flow as handleAdminWhatsappClick, but for the owner number and with a different
     * greeting. It plays no press animation, and within this class only the second row of the
     * admin selection dialog calls it.
     */
    private void handleOwnerWhatsappClick() {
        try {
            // Get Owner WhatsApp number from config
            String ownerNumber = appConfig.getOwnerWhatsappNumber();
            
            if (ownerNumber == null || ownerNumber.isEmpty()) {
                Toast.makeText(this, "Owner WhatsApp number not available", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Keep digits only and add 91 country code to 10-digit numbers
            String cleanNumber = ownerNumber.replaceAll("[^0-9]", "");
            // The same country-code rule as the admin link: "98765 43210" becomes "919876543210",
            // while 11 or 12 digits stay as they are with only non-digits removed.
            if (cleanNumber.length() == 10) {
                // If it's a 10-digit number, add country code
                cleanNumber = "91" + cleanNumber;
            }
            
            // Get mobile number from AuthManager (logged-in user)
            com.evveza.proplus.AuthManager authManager = com.evveza.proplus.AuthManager.getInstance(this);
            String mobileNumber = authManager.getMobileNumber();
            
            if (mobileNumber == null || mobileNumber.isEmpty()) {
                mobileNumber = "Not Available";
            }
            
            // Format message with user details
            String message = "👋 *Hello Owner, I have a query regarding the platform.*\n\n" +
                           "━━━━━━━━━━━━━━━━━━━━\n\n" +
                           "👤 *User Details:*\n" +
                           "• Mobile: " + mobileNumber + "\n\n" +
                           "━━━━━━━━━━━━━━━━━━━━\n\n" +
                           "Please assist me with my query.\n" +
                           "Thank you!";
            
            // Open WhatsApp chat with the prepared message
            String whatsappUrl = "https://wa.me/" + cleanNumber + "?text=" + 
                               Uri.encode(message);
            Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
            whatsappIntent.setData(Uri.parse(whatsappUrl));
            startActivity(whatsappIntent);
            
        } catch (Exception e) {
            Log.e(TAG, "Error opening Owner WhatsApp", e);
            Toast.makeText(this, "Unable to open WhatsApp", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Opens the configured Telegram group link as given, without checking its form. A null or
     * empty link stops with a toast. If no app can view the URI, startActivity throws and the
     * catch logs it and shows a toast.
     */
    private void handleTelegramClick() {
        animateButtonClick(btnTelegram);
        try {
            // Get Telegram group link from config
            String telegramGroup = appConfig.getTelegramGroup();
            
            if (telegramGroup == null || telegramGroup.isEmpty()) {
                Toast.makeText(this, "Telegram group not available", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Open Telegram group link
            Intent telegramIntent = new Intent(Intent.ACTION_VIEW);
            telegramIntent.setData(Uri.parse(telegramGroup));
            startActivity(telegramIntent);
            
        } catch (Exception e) {
            Log.e(TAG, "Error opening Telegram", e);
            Toast.makeText(this, "Unable to open Telegram", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Counts taps that are each at most 3000 ms after the previous one. For example, taps at 0, 1,
     * 2, 3 and 4 seconds open RawDataActivity on the fifth tap and show the coming-soon toast on
     * the first four. A gap of 3.5 s resets the count, so that tap counts as the first again.
     * Exactly 3000 ms still counts, because the test is strictly greater.
     */
    private void handleLiveChatClick() {
        animateButtonClick(btnLiveChat);
        
        // Track click count and time
        long currentTime = System.currentTimeMillis();
        
        // Reset counter if too much time has passed since last click
        if (currentTime - lastLiveChatClickTime > CLICK_RESET_TIMEOUT_MS) {
            liveChatClickCount = 0;
        }
        
        // Increment click count
        liveChatClickCount++;
        lastLiveChatClickTime = currentTime;
        
        // Check if 5 clicks reached
        if (liveChatClickCount >= LIVE_CHAT_CLICKS_REQUIRED) {
            // Reset counter
            liveChatClickCount = 0;
            // Clearing the time as well means the next tap finds a large gap and starts a fresh
            // count.
            lastLiveChatClickTime = 0;
            
            // Open Raw Data activity
            try {
                Intent rawDataIntent = new Intent(this, RawDataActivity.class);
                startActivity(rawDataIntent);
                Log.d(TAG, "Raw Data Activity opened via live chat button (5 clicks)");
            } catch (Exception e) {
                Log.e(TAG, "Error opening Raw Data Activity via live chat button", e);
                Toast.makeText(this, "Unable to open Raw Data", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Show toast for normal click
            Toast.makeText(this, getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * A direct route to RawDataActivity, with no tap counting. A failure to start it is logged and
     * shown as a toast.
     */
    private void handleRawDataClick() {
        animateButtonClick(btnRawData);
        try {
            Intent rawDataIntent = new Intent(this, RawDataActivity.class);
            startActivity(rawDataIntent);
        } catch (Exception e) {
            Log.e(TAG, "Error opening Raw Data Activity", e);
            Toast.makeText(this, "Unable to open Raw Data", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Shows two rows, one per configured number, each with its label resource and the number
     * formatted for display. Each label is the first TextView that is a direct child of its row,
     * so the row layouts must keep it there. Tapping a row dismisses the dialog and then opens the
     * matching WhatsApp chat. With no number configured, the row shows only its label, and the
     * chat handler reports the missing number.
     */
    private void showAdminSelectionDialog() {
        animateButtonClick(btnAdminWhatsapp);
        try {
            // Inflate dialog
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.dialog_admin_selection, null);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            builder.setCancelable(true);
            
            AlertDialog dialog = builder.create();
            
            // Transparent window background
            if (dialog.getWindow() != null) {
                // A transparent window background lets the inflated layout's own shape and corners
                // show without the default dialog frame behind them.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            
            // Get button containers
            LinearLayout btnAdmin1 = dialogView.findViewById(R.id.btn_admin1);
            LinearLayout btnAdmin2 = dialogView.findViewById(R.id.btn_admin2);
            
            // Get TextViews for numbers
            TextView admin1Text = null;
            TextView admin2Text = null;
            
            if (btnAdmin1 != null) {
                for (int i = 0; i < btnAdmin1.getChildCount(); i++) {
                    View child = btnAdmin1.getChildAt(i);
                    if (child instanceof TextView) {
                        admin1Text = (TextView) child;
                        break;
                    }
                }
            }
            
            if (btnAdmin2 != null) {
                for (int i = 0; i < btnAdmin2.getChildCount(); i++) {
                    View child = btnAdmin2.getChildAt(i);
                    if (child instanceof TextView) {
                        admin2Text = (TextView) child;
                        break;
                    }
                }
            }
            
            // Get admin numbers from config
            String admin1Number = appConfig.getWhatsappNumber();
            String admin2Number = appConfig.getOwnerWhatsappNumber();
            
            // Set numbers to TextViews with labels
            if (admin1Text != null) {
                String text1 = getString(R.string.admin1);
                if (admin1Number != null && !admin1Number.isEmpty()) {
                    // Format number for display (add + and remove spaces if needed)
                    String displayNumber = admin1Number.replaceAll("[^0-9]", "");
                    // Display rule: 10 digits get "+91 " and 12 digits starting with 91 get "+".
                    // Example: "98765 43210" shows as "+91 9876543210", and "919876543210" as
                    // "+919876543210". The link builder adds 91 to the same 10-digit numbers.
                    if (displayNumber.length() == 10) {
                        displayNumber = "+91 " + displayNumber;
                    } else if (displayNumber.startsWith("91") && displayNumber.length() == 12) {
                        displayNumber = "+" + displayNumber;
                    }
                    text1 += "\n" + displayNumber;
                }
                admin1Text.setText(text1);
            }
            
            if (admin2Text != null) {
                String text2 = getString(R.string.admin2);
                if (admin2Number != null && !admin2Number.isEmpty()) {
                    // Format number for display
                    String displayNumber = admin2Number.replaceAll("[^0-9]", "");
                    if (displayNumber.length() == 10) {
                        displayNumber = "+91 " + displayNumber;
                    } else if (displayNumber.startsWith("91") && displayNumber.length() == 12) {
                        displayNumber = "+" + displayNumber;
                    }
                    text2 += "\n" + displayNumber;
                }
                admin2Text.setText(text2);
            }
            
            // Set click listeners
            if (btnAdmin1 != null) {
                btnAdmin1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the chat intent starts, so returning to this
                        // screen shows no leftover dialog.
                        dialog.dismiss();
                        handleAdminWhatsappClick();
                    }
                });
            }
            
            if (btnAdmin2 != null) {
                btnAdmin2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        handleOwnerWhatsappClick();
                    }
                });
            }
            
            dialog.show();
        } catch (Exception e) {
            Log.e(TAG, "Error showing admin selection dialog", e);
            Toast.makeText(this, "Unable to show admin selection", Toast.LENGTH_SHORT).show();
        }
    }
    
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Shares a long plain-text promotional message through the system chooser, with the configured
     * share link trimmed and placed in it. A missing or blank link stops with a toast before
     * anything is built. If reading the app name resource throws, a fixed name is used. Any other
     * failure shows the unable_to_share_app toast.
     */
    private void shareApp() {
        try {
            // Get share link from AppConfig
            String shareUrl = "";
            if (appConfig != null) {
                shareUrl = appConfig.getShareLink();
            }
            
            // If share link is not available, show error message
            if (shareUrl == null || shareUrl.trim().isEmpty()) {
                Log.w(TAG, "Share link not available in config");
                showToast("Share link is not configured. Please contact support.");
                return;
            }
            
            String appName;
            try {
                appName = getString(R.string.app_name);
            } catch (Exception e) {
                Log.w(TAG, "Could not get app name from resources", e);
                appName = "ACME MATKA";
            }
            
            // Clean the URL (trim whitespace)
            String cleanUrl = shareUrl.trim();
            
            // Create share intent with simple text message
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            
            // Create simple mobile-friendly message for WhatsApp, SMS, Facebook, etc.
            // Includes hashtags for social media visibility
            String shareMessage = 
                "🎯 *" + appName + " - Best Satta Matka App*\n\n" +
                "🔥 *Why Choose " + appName + "?*\n" +
                "✅ Fast & Secure Transactions\n" +
                "✅ 24/7 Customer Support\n" +
                "✅ Multiple Payment Options\n" +
                "✅ Instant Withdrawals\n" +
                "✅ Real-time Results\n" +
                "✅ Best Winning Rates\n" +
                "✅ Easy to Use Interface\n" +
                "✅ Multiple Markets Available\n\n" +
                "🎮 *Available Games:*\n" +
                "• Main Matka Games\n" +
                "• Starline Games\n" +
                "• Jackpot Games\n" +
                "• Delhi Games\n\n" +
                "🎲 *Betting Panels Available:*\n" +
                "📊 *BOX Panels:*\n" +
                "• Single Digit BOX\n" +
                "• Jodi Digit BOX\n" +
                "• Single Pana BOX\n" +
                "• Double Pana BOX\n" +
                "• Triple Pana BOX\n" +
                "• All In One\n\n" +
                "🔢 *Single & Ank Panels:*\n" +
                "• Single Ank\n" +
                "• Single Ank Bulk\n" +
                "• ODD EVEN\n" +
                "• Red Bracket\n\n" +
                "🔗 *Jodi Panels:*\n" +
                "• Jodi Digit\n" +
                "• Jodi Bulk\n" +
                "• Family Jodi (Group)\n" +
                "• Digit Base Jodi\n\n" +
                "📈 *Pana Panels:*\n" +
                "• Single Pana\n" +
                "• Single Pana Bulk\n" +
                "• Double Pana\n" +
                "• Double Pana Bulk\n" +
                "• Triple Pana\n" +
                "• Panel Family Group\n" +
                "• SP-DP-TP\n" +
                "• Choice Pana SP-DP\n\n" +
                "🏍️ *Motor Panels:*\n" +
                "• SP Motor\n" +
                "• DP Motor\n" +
                "• Two Digit Panel (CP Panel)\n\n" +
                "🎯 *Sangam Panels:*\n" +
                "• Full Sangam\n" +
                "• Half Sangam - Open\n" +
                "• Half Sangam - Close\n" +
                "• Half Sangam Family A\n" +
                "• Half Sangam Family B\n" +
                "• Full Sangam Family\n\n" +
                "💎 *Key Features:*\n" +
                "• 27+ Betting Panels\n" +
                "• Multiple Game Types\n" +
                "• Live Results\n" +
                "• Chart & History\n" +
                "• Wallet Management\n" +
                "• Referral Rewards\n" +
                "• Transaction History\n" +
                "• Secure Payments\n\n" +
                "📱 *Download Now:*\n" +
                cleanUrl + "\n\n" +
                "🎲 *Play Smart, Win Big!* 🚀\n" +
                "Join thousands of winners today!\n" +
                "Experience the best Matka gaming platform.\n\n" +
                "#AcmePlay5 #SattaMatka #MatkaApp #MatkaGame #Satta";
            
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " - Best Satta Matka App");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            
            // createChooser shows the app picker every time instead of using a remembered default,
            // and the given title heads that picker.
            startActivity(Intent.createChooser(shareIntent, "Share ACME MATKA"));
            
            Log.d(TAG, "Share app called with URL: " + shareUrl);
        } catch (Exception e) {
            Log.e(TAG, "Error sharing app", e);
            showToast(getString(R.string.unable_to_share_app));
        }
    }
    
    /**
     * Returning true from the item listener tells NavigationView to show the item as selected. The
     * drawer closes right after the chosen action has started.
     */
    private void setupNavigationDrawer() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                handleNavigationItemSelected(item);
                drawerLayout.closeDrawers();
                return true;
            }
        });
        
        // Setup profile header in navigation drawer
        setupProfileHeader();
        setupDrawerListener();
    }
    
    /**
     * Only open and close matter: opening turns the menu icon into an X, and closing turns it
     * back. The slide and state callbacks are left empty.
     */
    private void setupDrawerListener() {
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }
            
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Animate menu button to X when drawer opens
                animateMenuButtonToX();
            }
            
            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Animate menu button back to hamburger when drawer closes
                resetMenuButton();
            }
            
            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }
    
    /**
     * Fills the drawer header from AuthManager each time it runs. onResume and refreshAllHomeData
     * call it again, so changes made on other screens show on return. Each call also starts a new
     * referral request and sets a new copy listener, replacing the previous one.
     */
    private void setupProfileHeader() {
        View headerView = navigationView.getHeaderView(0);
        ImageView profileImage = headerView.findViewById(R.id.nav_profile_image);
        TextView userName = headerView.findViewById(R.id.nav_user_name);
        TextView mobileNumber = headerView.findViewById(R.id.nav_mobile_number);
        TextView referralCode = headerView.findViewById(R.id.nav_referral_code);
        
        // Set user data if logged in
        com.evveza.proplus.AuthManager authManager = com.evveza.proplus.AuthManager.getInstance(this);
        if (authManager.isLoggedIn()) {
            // Get mobile number
            String mobile = authManager.getMobileNumber();
            
            // Get user name: Priority - AuthManager userName > "User"
            String name = authManager.getUserName();
            
            if (name != null && !name.isEmpty()) {
                userName.setText(name);
                // Selecting the name TextView starts its marquee, so a long name scrolls instead
                // of being cut off.
                userName.setSelected(true);
            } else {
                // Fallback to string resource
                userName.setText(getString(R.string.user));
                userName.setSelected(true);
            }
            
            // Set mobile number (always show)
            if (mobile != null && !mobile.isEmpty()) {
                // Formats the number as "+91 ", the first five characters, a space, and the rest.
                // For example, "9876543210" shows as "+91 98765 43210".
                mobileNumber.setText("+91 " + mobile.substring(0, 5) + " " + mobile.substring(5));
            } else {
                mobileNumber.setText(getString(R.string.mobile_not_available));
            }
            
            // Load referral code from API
            loadReferralCode(referralCode);
            
            // Setup referral code copy functionality
            if (referralCode != null) {
                referralCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String codeText = referralCode.getText().toString();
                        // The copy reads the label's current text. A tap while the request is
                        // still running passes the loading placeholder, which copyReferralCode
                        // refuses.
                        copyReferralCode(codeText);
                    }
                });
            }
        } else {
            // Fallback for non-logged in users
            userName.setText(getString(R.string.guest_user));
            userName.setSelected(true);
            mobileNumber.setText(getString(R.string.not_logged_in));
            if (referralCode != null) {
                referralCode.setText(getString(R.string.not_available));
            }
        }
    }
    
    /**
     * Shows a loading text and asks the server for the referral code. ReferralCodeCallback
     * receives both the activity and the view and fills the view in. Without a login or a session
     * token, the view shows not_available and no request is sent.
     */
    private void loadReferralCode(TextView referralCodeView) {
        if (referralCodeView == null) {
            return;
        }
        
        AuthManager authManager = AuthManager.getInstance(this);
        String sessionToken = null;
        
        if (authManager.isLoggedIn()) {
            sessionToken = authManager.getSessionToken();
        }
        
        if (sessionToken == null || sessionToken.isEmpty()) {
            referralCodeView.setText(getString(R.string.not_available));
            return;
        }
        
        referralCodeView.setText(getString(R.string.loading_text));
        
        apiService.getReferral(sessionToken, new ReferralCodeCallback(this, referralCodeView));
    }
    
    private void copyReferralCode(String code) {
        try {
            // Copies only a real code. Null, empty text, and the not_available and loading_text
            // placeholders are refused with a toast. The placeholders are compared in the current
            // locale's wording because both come from resources.
            if (code != null && !code.isEmpty() && !code.equals(getString(R.string.not_available)) && !code.equals(getString(R.string.loading_text))) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Referral Code", code);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, getString(R.string.referral_code_copied, code), Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Referral code copied to clipboard: " + code);
            } else {
                Toast.makeText(this, getString(R.string.referral_code_not_available), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error copying referral code", e);
            Toast.makeText(this, getString(R.string.failed_to_copy_referral), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Maps drawer item ids to screens. Most targets use REORDER_TO_FRONT, which moves an existing
     * instance of that activity to the top instead of creating a second one. nav_home does nothing
     * because the listener closes the drawer anyway, while share and logout run without leaving
     * this screen.
     */
    private void handleNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        
        if (id == R.id.nav_home) {
            // Already on home, just close drawer
        } else if (id == R.id.nav_my_bid) {
            Intent intent = new Intent(HomeActivity.this, MyBidsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // Smooth transition
            startActivity(intent);
        } else if (id == R.id.nav_gate_rate) {
            Intent intent = new Intent(HomeActivity.this, RateDataActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // Smooth transition
            startActivity(intent);
        } else if (id == R.id.nav_chart) {
            Intent intent = new Intent(HomeActivity.this, MarketChartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // Smooth transition
            startActivity(intent);
        } else if (id == R.id.nav_funds) {
            Intent intent = new Intent(HomeActivity.this, FundsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // Smooth transition
            startActivity(intent);
        } else if (id == R.id.nav_passbook) {
            Intent intent = new Intent(HomeActivity.this, PassbookActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // Smooth transition
            startActivity(intent);
        } else if (id == R.id.nav_mpin) {
            Intent intent = new Intent(HomeActivity.this, MPinActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // Smooth transition
            startActivity(intent);
        } else if (id == R.id.nav_refer_earn) {
            Intent intent = new Intent(HomeActivity.this, ReferEarnActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // Smooth transition
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            shareApp();
        } else if (id == R.id.nav_bell_notifications) {
            Intent intent = new Intent(HomeActivity.this, BellNotificationsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_how_to_play) {
            Intent intent = new Intent(HomeActivity.this, HowToPlayActivity.class);
            // How To Play video URL comes from app config
            String videoUrl = appConfig.getHowToPlayVideoLink();
            
            // Fallback: if dynamic field not found, try withdraw_video_link
            if (videoUrl == null || videoUrl.trim().isEmpty()) {
                videoUrl = appConfig.getWithdrawVideoLink();
                Log.d(TAG, "Using withdraw_video_link as fallback for How To Play");
            }
            
            if (videoUrl != null && !videoUrl.trim().isEmpty()) {
                intent.putExtra("videoUrl", videoUrl);
                Log.d(TAG, "Passing How To Play video URL: " + videoUrl);
            } else {
                Log.w(TAG, "How To Play video URL not available in config");
            }
            startActivity(intent);
        } else if (id == R.id.nav_bug_report) {
            // Starts a new BugReportActivity each time, without the reorder flag the other drawer
            // targets use.
            startActivity(new Intent(this, BugReportActivity.class));
        } else if (id == R.id.nav_game_rules) {
            Intent intent = new Intent(HomeActivity.this, GameRulesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_privacy_policy) {
            Intent intent = new Intent(HomeActivity.this, PrivacyPolicyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_terms_conditions) {
            Intent intent = new Intent(HomeActivity.this, TermsAndConditionsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            handleLogout();
        }
    }
    
    private void handleLogout() {
        // runOnUiThread runs LogoutDialogRunnable at once when called on the main thread, which is
        // the case for this drawer tap.
        runOnUiThread(new LogoutDialogRunnable(this));
    }
    
    /**
     * Wires the bottom bar. The four views used without checks must exist in the layout, or a
     * NullPointerException stops setup; only navChart is optional. Passbook finishes this activity
     * after starting its screen, unlike the other targets, which leave home underneath them.
     */
    private void setupBottomNavigation() {
        // Initialize bottom navigation buttons
        View navMyBid = findViewById(R.id.nav_my_bid);
        View navFund = findViewById(R.id.nav_fund);
        View navPassbook = findViewById(R.id.nav_passbook);
        View navHome = findViewById(R.id.nav_home);
        View navChart = findViewById(R.id.nav_chart);
        
        // Set click listeners for bottom navigation
        navMyBid.setOnClickListener(v -> {
            Intent intent = new Intent(HomeActivity.this, MyBidsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // Smooth transition
            startActivity(intent);
        });
        
        navFund.setOnClickListener(v -> {
            Intent intent = new Intent(HomeActivity.this, FundsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // Smooth transition
            startActivity(intent);
        });
        
        navPassbook.setOnClickListener(v -> {
            Intent intent = new Intent(HomeActivity.this, PassbookActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // Smooth transition
            startActivity(intent);
            finish();
        });
        
        navHome.setOnClickListener(v -> {
            // Already on home, scroll content back to top
            if (mainContentScroll != null) {
                // smoothScrollBy with the negated current offsets scrolls to (0, 0). At scrollY
                // 900, for example, it scrolls by (0, -900).
                mainContentScroll.smoothScrollBy(0 - mainContentScroll.getScrollX(), 0 - mainContentScroll.getScrollY());
            }
        });
        
        if (navChart != null) {
            navChart.setOnClickListener(v -> {
            Intent intent = new Intent(HomeActivity.this, MarketChartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // Smooth transition
            startActivity(intent);
        });
        }
    }

    /**
     * These helpers each open one betting panel for the same fixed market name. The panel string
     * must match a PanelType.Panel constant name exactly.
     */
    private void launchAllInOneBetting() {
        launchBettingForPanel("ALL_IN_ONE", "KALYAN");
    }

    private void launchBettingForPanel(String panelType, String marketName) {
        try {
            // valueOf throws IllegalArgumentException for a name that is not a PanelType.Panel
            // constant. That case is logged and shown as a toast instead of crashing.
            BettingLauncher.launchPanel(this, PanelType.Panel.valueOf(panelType), marketName);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Invalid panel type: " + panelType, e);
            Toast.makeText(this, "Invalid betting panel type", Toast.LENGTH_SHORT).show();
        }
    }

    private void launchJodiDigitBetting() {
        launchBettingForPanel("JODI_DIGIT_BOX", "KALYAN");
    }

    private void launchSingleDigitBetting() {
        launchBettingForPanel("SINGLE_DIGIT_BOX", "KALYAN");
    }

    private void launchSinglePanaBetting() {
        launchBettingForPanel("SINGLE_PANA_BOX", "KALYAN");
    }

    // Returns the first value that is neither null nor blank
    private String safeFirstNonEmpty(String... values) {
        if (values == null) {
            return null;
        }
        // The match is returned as given, not trimmed. For example, ("", "  ", " a ") returns " a
        // ". All-blank input or no arguments returns null.
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) {
                return value;
            }
        }
        return null;
    }
    
    // Start the running text pulse animation
    private void startSimplePulse() {
        // Three animators run side by side, each for 1000 ms and repeating forever. Mid-cycle the
        // dot grows to 1.5x and fades to 0.3 alpha, then returns. They are kept in pulseAnimators
        // because nothing else stops them, and onDestroy cancels them.
        if (livePulseDot != null) {
            // Create scale and alpha animations
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(livePulseDot, "scaleX", 1.0f, 1.5f, 1.0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(livePulseDot, "scaleY", 1.0f, 1.5f, 1.0f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(livePulseDot, "alpha", 1.0f, 0.3f, 1.0f);
            
            int duration = 1000; // 1 second per pulse
            scaleX.setDuration(duration);
            scaleY.setDuration(duration);
            alpha.setDuration(duration);
            
            // Set to infinite loop
            scaleX.setRepeatCount(ObjectAnimator.INFINITE);
            scaleY.setRepeatCount(ObjectAnimator.INFINITE);
            alpha.setRepeatCount(ObjectAnimator.INFINITE);
            
            // Start all animations
            scaleX.start();
            scaleY.start();
            alpha.start();
            pulseAnimators = new ObjectAnimator[]{scaleX, scaleY, alpha};
            
            Log.d(TAG, "Live pulse animation started");
        } else {
            Log.e(TAG, "livePulseDot is null - cannot start pulse animation");
        }
    }
    
    // Start the animated drawable version
    private void startAnimatedDrawable() {
        // Replaces the dot's background with the live_dot_animated resource and starts it when
        // that resource inflates to an AnimationDrawable. Any other drawable type is set but not
        // started. This runs on the same view as the pulse from startSimplePulse.
        if (livePulseDot != null) {
            try {
                livePulseDot.setBackgroundResource(R.drawable.live_dot_animated);
                Drawable background = livePulseDot.getBackground();
                if (background instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) background;
                    animationDrawable.start();
                    Log.d(TAG, "Animated drawable started");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error starting animated drawable", e);
            }
        }
    }

    // Animate the three lines into an X (from menu to cross)
    private void animateMenuButtonToX() {
        if (menuLine1 != null && menuLine2 != null && menuLine3 != null) {
            // Animate line1 to become top part of X
            menuLine1.animate()
                .rotation(45f)
                .translationY(dp(6))
                .setDuration(300)
                .start();

            // Hide middle line
            menuLine2.animate()
                .alpha(0f)
                .scaleX(0f)
                .setDuration(200)
                .start();

            // Animate line3 to become bottom part of X
            menuLine3.animate()
                .rotation(-45f)
                .translationY(-dp(6))
                .scaleX(1.67f) // Make it wider to form X shape
                .setDuration(300)
                .start();
        }
    }
    
    // Animate the X back to three lines (X to menu)
    private void resetMenuButton() {
        // Returns every property changed by the X animation to its neutral value, using the same
        // durations. An X can therefore be reversed from any point, even in the middle of its
        // animation.
        if (menuLine1 != null && menuLine2 != null && menuLine3 != null) {
            // Reset all lines to original state
            menuLine1.animate()
                .rotation(0f)
                .translationY(0f)
                .setDuration(300)
                .start();

            menuLine2.animate()
                .alpha(1f)
                .scaleX(1f)
                .setDuration(200)
                .start();

            menuLine3.animate()
                .rotation(0f)
                .translationY(0f)
                .scaleX(1f)
                .setDuration(300)
                .start();
        }
    }
    
    // Animate the three lines into an X (same as drawer open animation)
    private void animateMenuButton() {
        // Sets the same targets as animateMenuButtonToX. handleMenuClick calls it on tap, and the
        // drawer-open callback then applies the same values again, which leaves the X as it is.
        if (menuLine1 != null && menuLine2 != null && menuLine3 != null) {
            // Same animation as drawer open - create X from hamburger
            menuLine1.animate()
                .rotation(45f)
                .translationY(dp(6))
                .setDuration(300)
                .start();
            menuLine2.animate()
                .alpha(0f)
                .scaleX(0f)
                .setDuration(200)
                .start();
            menuLine3.animate()
                .rotation(-45f)
                .translationY(-dp(6))
                .scaleX(1.67f) // Make it wider to form X shape
                .setDuration(300)
                .start();
        }
    }

    private float dp(int px) {
        // Scales by the display density. With density 2.75, for example, dp(6) gives 16.5 pixels.
        return getResources().getDisplayMetrics().density * px;
    }
    
    // Market Results Methods
    private void setupMarketResultsRecycler() {
        // Replaces the placeholder layout manager and adapter from initializeViews with the real
        // ones, turns off predictive item animations, and adds spacing, debug logging and a first
        // fill from AppConfig. A failure anywhere is logged and leaves the list as far as it got.
        try {
            Log.d(TAG, "Setting up market results RecyclerView");
            if (marketResultsRecycler != null) {
                // Create custom layout manager for smooth scrolling
                LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
                    @Override
                    public boolean supportsPredictiveItemAnimations() {
                        return false; // Disable for smoother scrolling
                    }
                };
                marketResultsRecycler.setLayoutManager(layoutManager);
                Log.d(TAG, "RecyclerView layout manager set");
                
                marketAdapter = new MarketResultsAdapter(new JSONArray());
                marketResultsRecycler.setAdapter(marketAdapter);
                Log.d(TAG, "Market adapter set on RecyclerView");
                
                // Ensure recycler is visible and properly configured
                marketResultsRecycler.setVisibility(View.VISIBLE);
                
                // Scrolling configuration
                marketResultsRecycler.setHasFixedSize(true);
                // With nested scrolling on, a drag inside the list can be passed to the enclosing
                // scrolling parent.
                marketResultsRecycler.setNestedScrollingEnabled(true);
                marketResultsRecycler.setClickable(true);
                marketResultsRecycler.setFocusable(false);
                marketResultsRecycler.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                
                // Re-apply current padding
                marketResultsRecycler.setPadding(
                    marketResultsRecycler.getPaddingLeft(),
                    marketResultsRecycler.getPaddingTop(),
                    marketResultsRecycler.getPaddingRight(),
                    marketResultsRecycler.getPaddingBottom()
                );
                
                // Add item decoration for better visual spacing
                marketResultsRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // The offsets are raw pixels: 32 above the first item and 8 below the
                        // last. A list with one item gets both.
                        int position = parent.getChildAdapterPosition(view);
                        int totalItems = state.getItemCount();
                        
                        // Add extra top padding to first item
                        if (position == 0) {
                            outRect.top = 32; // 32px extra top padding for first item
                        }
                        
                        // Add extra bottom padding to last item
                        if (position == totalItems - 1) {
                            outRect.bottom = 8; // 8px extra bottom padding for last item
                        }
                    }
                });
                
                // Log scrolling for debugging
                marketResultsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Log scrolling for debugging
                        if (dy > 0) {
                            Log.d(TAG, "Market list scrolling down - dx: " + dx + ", dy: " + dy);
                        } else if (dy < 0) {
                            Log.d(TAG, "Market list scrolling up - dx: " + dx + ", dy: " + dy);
                        }
                        
                        // Log current scroll position for debugging
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (layoutManager != null) {
                            int firstVisible = layoutManager.findFirstVisibleItemPosition();
                            int lastVisible = layoutManager.findLastVisibleItemPosition();
                            Log.d(TAG, "Visible items after scroll: " + firstVisible + " to " + lastVisible);
                        }
                    }
                    
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        String stateString = (newState == RecyclerView.SCROLL_STATE_IDLE) ? "IDLE" : 
                                           (newState == RecyclerView.SCROLL_STATE_DRAGGING) ? "DRAGGING" : 
                                           "SETTLING";
                        Log.d(TAG, "Market list scroll state changed to: " + stateString);
                    }
                });
                
                // Add touch event listener for debugging
                marketResultsRecycler.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returns false so the RecyclerView still receives every touch; this
                        // listener only logs.
                        String action = (event.getAction() == MotionEvent.ACTION_DOWN) ? "DOWN" :
                                       (event.getAction() == MotionEvent.ACTION_UP) ? "UP" :
                                       (event.getAction() == MotionEvent.ACTION_MOVE) ? "MOVE" : "OTHER";
                        Log.d(TAG, "Market RecyclerView touch event: " + action + " at (" + event.getX() + ", " + event.getY() + ")");
                        return false; // Don't consume the event, let RecyclerView handle it
                    }
                });
                
                // Force RecyclerView to update its layout
                marketResultsRecycler.post(() -> {
                    // Force layout update
                    marketResultsRecycler.invalidate();
                    marketResultsRecycler.requestLayout();
                });
                
                Log.d(TAG, "RecyclerView visibility set to VISIBLE");
                Log.d(TAG, "RecyclerView width: " + marketResultsRecycler.getWidth() + ", height: " + marketResultsRecycler.getHeight() + ", visibility: " + marketResultsRecycler.getVisibility());
                
                // Try to display market results immediately
                displayMarketResults();
                
                // Ensure visibility and layout once views are ready
                ensureRecyclerViewVisibility();
                
                Log.d(TAG, "Market results RecyclerView setup completed");
            } else {
                Log.e(TAG, "marketResultsRecycler is null!");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error setting up market results RecyclerView", e);
        }
    }
    
    // Setup Image Slider
    private void setupImageSlider() {
        // Builds the horizontal banner list and attaches PagerSnapHelper so each swipe settles on
        // one whole page. Every scroll updates the dots. The auto-slide runnable is prepared here
        // but not started.
        try {
            Log.d(TAG, "Setting up image slider");
            if (imageSliderRecycler != null) {
                // Setup horizontal linear layout manager
                LinearLayoutManager sliderLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                imageSliderRecycler.setLayoutManager(sliderLayoutManager);
                
                // Setup adapter
                imageSliderAdapter = new ImageSliderAdapter(this);
                imageSliderRecycler.setAdapter(imageSliderAdapter);
                imageSliderRecycler.setHasFixedSize(true);
                imageSliderRecycler.setNestedScrollingEnabled(false);
                imageSliderRecycler.setClipToPadding(false);
                
                // Setup PagerSnapHelper for smooth scrolling
                PagerSnapHelper snapHelper = new PagerSnapHelper();
                snapHelper.attachToRecyclerView(imageSliderRecycler);
                
                // Setup scroll listener to update dots indicator
                imageSliderRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        updateDotsIndicator();
                    }
                });

                // Setup auto-slide handler
                imageAutoSlideHandler = new Handler();
                imageAutoSlideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any early return still reaches the finally block. The loop therefore
                            // keeps re-posting itself every 3000 ms even while the list is empty,
                            // and only stopImageAutoSlide ends it.
                            if (imageSliderRecycler == null || imageSliderAdapter == null) return;
                            int itemCount = imageSliderAdapter.getItemCount();
                            if (itemCount == 0) return;
                            RecyclerView.LayoutManager lm = imageSliderRecycler.getLayoutManager();
                            if (!(lm instanceof LinearLayoutManager)) return;
                            LinearLayoutManager llm = (LinearLayoutManager) lm;
                            int current = llm.findFirstCompletelyVisibleItemPosition();
                            if (current == RecyclerView.NO_POSITION) {
                                current = llm.findFirstVisibleItemPosition();
                            }
                            // Steps one page forward and wraps at the end. With 4 banners at
                            // position 3, next is (3+1)%4 = 0. If no item is visible at all,
                            // current is NO_POSITION, which is -1, and next becomes 0.
                            int next = (current + 1) % itemCount;
                            imageSliderRecycler.smoothScrollToPosition(next);
                            // The position is stored as soon as the scroll starts, so the active
                            // dot moves with the timer rather than when the scroll lands.
                            currentImagePosition = next;
                            updateDotsAppearance();
                        } finally {
                            if (imageAutoSlideHandler != null) {
                                imageAutoSlideHandler.postDelayed(this, IMAGE_AUTO_SLIDE_INTERVAL_MS);
                            }
                        }
                    }
                };

                Log.d(TAG, "Image slider setup completed");
            } else {
                Log.e(TAG, "imageSliderRecycler is null!");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error setting up image slider", e);
        }
    }
    
    // Load Image Slider Data
    private void loadImageSliderData() {
        // Fills the banners for the first time from the images AppConfig already holds. With
        // images, it updates the adapter, builds the dots, shows the list, loads the first image
        // behind the shimmer and preloads the rest. Without images, it only hides the shimmer.
        // Auto-slide is not started here; onResume, which follows onCreate, starts it once the
        // adapter holds more than one item.
        try {
            Log.d(TAG, "=== [Banner] Starting loadImageSliderData() ===");
            if (imageSliderAdapter != null) {
                Log.d(TAG, "[Banner] imageSliderAdapter is available");
                
                // Load images from AppConfig
                JSONArray images = appConfig.getImages();
                Log.d(TAG, "[Banner] Images from AppConfig: " + (images != null ? images.length() + " items" : "null"));
                
                if (images != null && images.length() > 0) {
                    Log.d(TAG, "[Banner] Loaded " + images.length() + " images from API");
                    imageSliderAdapter.updateImageData(images);
                    createDotsIndicator(images.length());
                    // Hide loader and show slider when API has data
                    if (shimmerLoading != null) shimmerLoading.setVisibility(View.GONE);
                    if (imageSliderRecycler != null) imageSliderRecycler.setVisibility(View.VISIBLE);
                    // Preload images via Glide; bust the cache only if URLs changed
                    String[] urls = normalizeImageUrls(imageSliderAdapter.getAllImageUrls());
                    boolean changed = haveImageUrlsChanged(urls, lastImageUrlsCache);
                    Log.d(TAG, "[Glide] (initial) imagesUpdated=" + changed + ", count=" + urls.length);
                    // Called right after the shimmer was hidden above. It shows the shimmer again
                    // and hides it once the first image loads or fails, on API 28 and up.
                    showSliderProgressWhileFirstImageLoads(urls);
                    preloadImagesWithGlide(urls, changed);
                    lastImageUrlsCache = urls;
                } else {
                    // No data available - hide shimmer
                    Log.w(TAG, "[Banner] No images available from API");
                    Log.w(TAG, "[Banner] images is " + (images != null ? "empty (length=0)" : "null"));
                    if (shimmerLoading != null) {
                        shimmerLoading.setVisibility(View.GONE);
                        Log.d(TAG, "[Banner] Shimmer loading hidden (no images)");
                    } else {
                        Log.w(TAG, "[Banner] shimmerLoading view is null");
                    }
                }
            } else {
                Log.e(TAG, "[Banner] imageSliderAdapter is null - cannot load data");
            }
            Log.d(TAG, "=== [Banner] loadImageSliderData() completed ===");
        } catch (Exception e) {
            Log.e(TAG, "[Banner] Error loading image slider data from API", e);
            e.printStackTrace();
        }
    }
    
    /**
     * Normalize a list of image urls to absolute URLs using ApiService host root if needed.
     */
    private String[] normalizeImageUrls(String[] urls) {
        // With R as the host root, "/banners/a.jpg" and "banners/a.jpg" both become R +
        // "/banners/a.jpg". Anything starting with "http", https included, is kept after trimming.
        // A null entry becomes "" so positions still line up with the adapter, and the Glide
        // loaders skip empty strings.
        Log.d(TAG, "[Banner] normalizeImageUrls() called with " + (urls != null ? urls.length : "null") + " URLs");
        if (urls == null) {
            Log.w(TAG, "[Banner] normalizeImageUrls: urls is null, returning empty array");
            return new String[0];
        }
        String baseUrl = ApiService.getHostRoot() + "/";
        Log.d(TAG, "[Banner] Base URL for normalization: " + baseUrl);
        String[] normalized = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];
            if (url == null) {
                Log.w(TAG, "[Banner] URL[" + i + "] is null, setting to empty");
                normalized[i] = "";
                continue;
            }
            String trimmed = url.trim();
            if (!trimmed.startsWith("http")) {
                if (trimmed.startsWith("/")) {
                    trimmed = baseUrl + trimmed.substring(1);
                    Log.d(TAG, "[Banner] URL[" + i + "] normalized (had /): " + url + " -> " + trimmed);
                } else {
                    trimmed = baseUrl + trimmed;
                    Log.d(TAG, "[Banner] URL[" + i + "] normalized (no /): " + url + " -> " + trimmed);
                }
            } else {
                Log.d(TAG, "[Banner] URL[" + i + "] already absolute: " + trimmed);
            }
            normalized[i] = trimmed;
        }
        Log.d(TAG, "[Banner] normalizeImageUrls() completed, returning " + normalized.length + " URLs");
        return normalized;
    }

    private boolean haveImageUrlsChanged(String[] newUrls, String[] oldUrls) {
        // Returns true when the lists differ in length or at any index, with null entries treated
        // as "". An empty or null new list counts as changed only if the old list had entries.
        // With no old list, any non-empty new list is changed. For example, old [a, b] and new [a,
        // c] return true, while new [a, b] returns false. An exception also returns true.
        try {
            if (newUrls == null || newUrls.length == 0) {
                return oldUrls != null && oldUrls.length > 0;
            }
            if (oldUrls == null) return true;
            if (newUrls.length != oldUrls.length) return true;
            for (int i = 0; i < newUrls.length; i++) {
                String current = newUrls[i] == null ? "" : newUrls[i];
                String previous = oldUrls[i] == null ? "" : oldUrls[i];
                if (!current.equals(previous)) return true;
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "[Glide] Error comparing image url arrays", e);
            return true;
        }
    }
    
    /**
     * Warms Glide's caches for every non-empty URL. After a change, every request gets an
     * ObjectKey signature built from one shared timestamp and that URL's hash code, so its cache
     * key differs from all earlier loads. Without a change, the default keys let cached copies be
     * reused. The whole method is skipped below API 28.
     */
    private void preloadImagesWithGlide(String[] urls, boolean bustCache) {
        // Skip Glide image preloading on Android versions below 9 (API 28)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Log.d(TAG, "[Glide] Skipping image preload - Android version below 9 (API " + Build.VERSION.SDK_INT + ")");
            return;
        }
        
        if (urls == null || urls.length == 0) return;
        try {
            // -1 is only a filler. The version is read only when bustCache is true.
            long version = bustCache ? System.currentTimeMillis() : -1L;
            for (String url : urls) {
                if (url == null || url.isEmpty()) continue;
                RequestBuilder<Drawable> req = Glide.with(this)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(false)
                        .dontAnimate();
                if (bustCache) {
                    req = req.signature(new ObjectKey(version + "|" + url.hashCode()));
                }
                req.preload();
            }
            Log.d(TAG, "[Glide] Preload completed. forceRefresh=" + bustCache + ", items=" + urls.length);
        } catch (Exception e) {
            Log.e(TAG, "[Glide] Error during image preload", e);
        }
    }

    /**
     * Keeps the shimmer up while Glide fetches the first banner and hides it on both success and
     * failure. Returning false from the listener lets Glide finish its normal handling. Below API
     * 28, or when the first URL is empty, it hides the shimmer at once. For a null or empty array
     * it returns without touching it.
     */
    private void showSliderProgressWhileFirstImageLoads(String[] urls) {
        // Skip Glide image loading on Android versions below 9 (API 28)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Log.d(TAG, "[Glide] Skipping first slider image load - Android version below 9 (API " + Build.VERSION.SDK_INT + ")");
            // Hide shimmer immediately if Glide is skipped
            if (shimmerLoading != null) shimmerLoading.setVisibility(View.GONE);
            return;
        }
        
        try {
            if (urls == null || urls.length == 0) return;
            // Show shimmer
            if (shimmerLoading != null) shimmerLoading.setVisibility(View.VISIBLE);
            String first = urls[0];
            if (first == null || first.isEmpty()) {
                // Nothing to load; hide shimmer
                if (shimmerLoading != null) shimmerLoading.setVisibility(View.GONE);
                return;
            }
            RequestBuilder<Drawable> req = Glide.with(this)
                    .load(first)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .dontAnimate();
            req.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    Log.e(TAG, "[Glide] First slider image load failed", e);
                    // Hide shimmer on failure
                    if (shimmerLoading != null) shimmerLoading.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Hide shimmer when first image is ready
                    if (shimmerLoading != null) shimmerLoading.setVisibility(View.GONE);
                    return false;
                }
            }).preload();
        } catch (Exception e) {
            Log.e(TAG, "[Glide] Error showing slider progress for first image", e);
            if (shimmerLoading != null) shimmerLoading.setVisibility(View.GONE);
        }
    }
    
    /**
     * Prefers a fully visible item and falls back to a partly visible one during a swipe. The dots
     * are redrawn only when that position changes, so the many scroll callbacks per swipe do
     * little work.
     */
    private void updateDotsIndicator() {
        try {
            if (dotsIndicator == null || imageSliderRecycler == null) return;
            
            RecyclerView.LayoutManager layoutManager = imageSliderRecycler.getLayoutManager();
            if (!(layoutManager instanceof LinearLayoutManager)) return;
            
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            
            if (firstVisiblePosition == RecyclerView.NO_POSITION) {
                firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            }
            
            if (firstVisiblePosition != RecyclerView.NO_POSITION && firstVisiblePosition != currentImagePosition) {
                currentImagePosition = firstVisiblePosition;
                updateDotsAppearance();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error updating dots indicator", e);
        }
    }
    
    /**
     * Rebuilds the dots from scratch. With one banner or none, the row is hidden. Each dot stores
     * its index as its tag and scrolls the slider there when tapped. Margins are 4 raw pixels on
     * each side, and the active dot resets to index 0.
     */
    private void createDotsIndicator(int count) {
        try {
            if (dotsIndicator == null) return;
            
            dotsIndicator.removeAllViews();
            
            if (count <= 1) {
                dotsIndicator.setVisibility(View.GONE);
                return;
            }
            
            for (int i = 0; i < count; i++) {
                ImageView dot = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.setMargins(4, 0, 4, 0);
                dot.setLayoutParams(params);
                
                // Set initial dot state
                if (i == 0) {
                    dot.setImageResource(R.drawable.dot_active);
                } else {
                    dot.setImageResource(R.drawable.dot_inactive);
                }
                
                // Add click listener to dot
                dot.setTag(i);
                dot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        if (imageSliderRecycler != null) {
                            imageSliderRecycler.smoothScrollToPosition(position);
                        }
                    }
                });
                
                dotsIndicator.addView(dot);
            }
            
            dotsIndicator.setVisibility(View.VISIBLE);
            currentImagePosition = 0;
        } catch (Exception e) {
            Log.e(TAG, "Error creating dots indicator", e);
        }
    }

    // Auto-slide controls
    private void startImageAutoSlide() {
        // Needs the handler, the runnable and more than one banner. Any pending run is removed
        // first so only one loop stays alive, since onResume and updateImageSlider can both call
        // this. The first step comes 3000 ms after the call.
        try {
            if (imageAutoSlideHandler != null && imageAutoSlideRunnable != null
                    && imageSliderAdapter != null && imageSliderAdapter.getItemCount() > 1) {
                imageAutoSlideHandler.removeCallbacks(imageAutoSlideRunnable);
                imageAutoSlideHandler.postDelayed(imageAutoSlideRunnable, IMAGE_AUTO_SLIDE_INTERVAL_MS);
            }
        } catch (Exception ignored) {}
    }

    private void stopImageAutoSlide() {
        try {
            // Removing the pending run is enough to stop the loop, because the runnable re-posts
            // itself only while it runs.
            if (imageAutoSlideHandler != null && imageAutoSlideRunnable != null) {
                imageAutoSlideHandler.removeCallbacks(imageAutoSlideRunnable);
            }
        } catch (Exception ignored) {}
    }
    
    private void updateDotsAppearance() {
        try {
            // Marks the dot at currentImagePosition as active and every other dot as inactive. A
            // position beyond the last dot leaves all of them inactive.
            if (dotsIndicator == null) return;
            
            int childCount = dotsIndicator.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = dotsIndicator.getChildAt(i);
                if (child instanceof ImageView) {
                    ImageView dot = (ImageView) child;
                    if (i == currentImagePosition) {
                        dot.setImageResource(R.drawable.dot_active);
                    } else {
                        dot.setImageResource(R.drawable.dot_inactive);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error updating dots appearance", e);
        }
    }
    
    
    /**
     * Two sources drive the button: the page scroll position and the market list position. Each
     * listener looks only at its own view, so the latest scroll event decides. For example, after
     * the page has scrolled past 200 px, scrolling the list back to its first item hides the
     * button.
     */
    private void setupGoToTopButtonVisibility() {
        try {
            // Initially hide the go to top button
            if (goToTopButton != null) {
                goToTopButton.setVisibility(View.GONE);
            }
            
            // Setup scroll listener for main content scroll
            if (mainContentScroll != null) {
                mainContentScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        updateGoToTopButtonVisibility(scrollY);
                    }
                });
            }
            
            // Also listen to market results RecyclerView scroll
            if (marketResultsRecycler != null) {
                marketResultsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        
                        // Show/hide button based on market results scroll position
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (layoutManager != null) {
                            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                            View firstChild = layoutManager.findViewByPosition(firstVisiblePosition);
                            
                            // The list counts as not at the top when its first visible item is
                            // past index 0, or when item 0 is partly scrolled above the list's top
                            // edge.
                            if (firstVisiblePosition > 0 || (firstChild != null && firstChild.getTop() < 0)) {
                                // If we're not at the top of market results, show go to top button
                                if (goToTopButton != null && goToTopButton.getVisibility() != View.VISIBLE) {
                                    goToTopButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // If we're at the top, hide the button
                                if (goToTopButton != null && goToTopButton.getVisibility() != View.GONE) {
                                    goToTopButton.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error setting up go to top button visibility", e);
        }
    }
    
    private void updateGoToTopButtonVisibility(int scrollY) {
        try {
            if (goToTopButton != null) {
                // The threshold is raw pixels. The button shows above 200 and hides at 200 or
                // less, and the current visibility is checked first so unchanged states are not
                // set again on every scroll.
                if (scrollY > 200) {
                    // Show button when scrolled down more than 200px
                    if (goToTopButton.getVisibility() != View.VISIBLE) {
                        goToTopButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide button when near the top
                    if (goToTopButton.getVisibility() != View.GONE) {
                        goToTopButton.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error updating go to top button visibility", e);
        }
    }
    
    /**
     * Expands the app bar with animation, scrolls the page to (0, 0), re-applies the bottom bar
     * behavior, and posts ScrollToTopRunnable to move the market list to its first item. When the
     * list is missing or empty, the button is hidden instead. Errors go to ErrorReporter rather
     * than only the log.
     */
    private void handleGoToTopClick() {
        animateButtonClick(goToTopButton);
        try {
            // First, expand the app bar layout if it's collapsed
            if (appBarLayout != null) {
                appBarLayout.setExpanded(true, true);
            }
            
            // Scroll to top of main content
            if (mainContentScroll != null) {
                mainContentScroll.smoothScrollBy(0 - mainContentScroll.getScrollX(), 0 - mainContentScroll.getScrollY());
            }
            
            // Also reset the bottom navigation scroll behavior
            View bottomNavigation = findViewById(R.id.bottom_navigation);
            if (bottomNavigation != null) {
                SmoothBottomNavigationBehavior.applyTo(bottomNavigation);
            }
            
            // Scroll market results to first item
            if (marketResultsRecycler != null && marketAdapter != null && marketAdapter.getItemCount() > 0) {
                marketResultsRecycler.post(new ScrollToTopRunnable(this));
            } else {
                // Hide the button if market results are not available
                if (goToTopButton != null) {
                    goToTopButton.setVisibility(View.GONE);
                }
            }
            
        } catch (Exception e) {
            ErrorReporter.report(this, "Error in Go to Top", e);
        }
    }
    
    /**
     * Pushes AppConfig's market results into the adapter, creating the adapter first if setup left
     * it null, and empties the list when there are none. The posted block measures the list at its
     * current width with unbounded height, then requests a new layout pass. The logging loop reads
     * up to five entries with getString, which throws for a missing key; each entry's failure is
     * caught on its own.
     */
    private void displayMarketResults() {
        try {
            Log.d(TAG, "=== DISPLAY MARKET RESULTS START ===");
            
            if (marketResultsRecycler == null) {
                Log.e(TAG, "marketResultsRecycler is NULL - cannot display market results");
                return;
            }
            
            if (marketAdapter == null) {
                Log.e(TAG, "marketAdapter is NULL - creating new adapter");
                marketAdapter = new MarketResultsAdapter(new JSONArray());
                marketResultsRecycler.setAdapter(marketAdapter);
            }
            
            JSONArray marketResults = appConfig.getMarketResults();
            Log.d(TAG, "displayMarketResults called - marketResults length: " + (marketResults != null ? marketResults.length() : "null"));
            
            if (marketResults != null && marketResults.length() > 0) {
                Log.d(TAG, "Displaying " + marketResults.length() + " market results");
                Log.d(TAG, "Updating market adapter with new data");
                
                // Update the adapter with new data
                marketAdapter.updateData(marketResults);
                
                // Force RecyclerView to refresh and become visible
                Log.d(TAG, "Forcing RecyclerView refresh");
                marketResultsRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Force RecyclerView to be visible
                            marketResultsRecycler.setVisibility(View.VISIBLE);
                            
                            // Re-apply current padding
                            marketResultsRecycler.setPadding(
                                marketResultsRecycler.getPaddingLeft(),
                                marketResultsRecycler.getPaddingTop(),
                                marketResultsRecycler.getPaddingRight(),
                                marketResultsRecycler.getPaddingBottom()
                            );
                            
                            // Force layout update
                            marketResultsRecycler.measure(
                                View.MeasureSpec.makeMeasureSpec(marketResultsRecycler.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                            );
                            marketResultsRecycler.invalidate();
                            marketResultsRecycler.requestLayout();
                            
                            Log.d(TAG, "RecyclerView refreshed - Dimensions: " + marketResultsRecycler.getWidth() + "x" + marketResultsRecycler.getHeight() + 
                                  ", Visibility: " + marketResultsRecycler.getVisibility() + 
                                  ", Adapter count: " + marketAdapter.getItemCount());
                        } catch (Exception e) {
                            Log.e(TAG, "Error in RecyclerView refresh", e);
                        }
                    }
                });
                
                // Log first few market results for debugging
                for (int i = 0; i < Math.min(5, marketResults.length()); i++) {
                    try {
                        JSONObject resObj = marketResults.getJSONObject(i);
                        String marketName = resObj.getString("market");
                        String openTime = resObj.getString("open_time");
                        String closeTime = resObj.getString("close_time");
                        String result = resObj.getString("result");
                        String isOpen = resObj.getString("is_open");
                        String isClose = resObj.getString("is_close");
                        Log.d(TAG, "Market " + i + ": " + marketName + " | Open: " + openTime + " | Close: " + closeTime + " | Result: " + result + " | Is Open: " + isOpen + " | Is Close: " + isClose);
                    } catch (Exception e) {
                        Log.e(TAG, "Error logging market " + i, e);
                    }
                }
            } else {
                Log.d(TAG, "No market results to display - marketResults is null or empty");
                if (marketAdapter != null) {
                    marketAdapter.updateData(new JSONArray());
                }
            }
            
            Log.d(TAG, "=== DISPLAY MARKET RESULTS END ===");
        } catch (Exception e) {
            Log.e(TAG, "Error displaying market results", e);
        }
    }
    
    /**
     * Forces the list visible with a minimum height of 200 raw pixels. On the next frame it
     * measures the list with no size limits and requests layout again; the measured values are
     * only logged.
     */
    private void ensureRecyclerViewVisibility() {
        try {
            if (marketResultsRecycler != null) {
                // Force visibility
                marketResultsRecycler.setVisibility(View.VISIBLE);
                
                // Ensure it has proper dimensions
                marketResultsRecycler.setMinimumHeight(200);
                
                // Force layout update
                marketResultsRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Force measure
                            marketResultsRecycler.measure(
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                            );
                            
                            // Force layout
                            marketResultsRecycler.invalidate();
                            marketResultsRecycler.requestLayout();
                            
                            Log.d(TAG, "RecyclerView visibility ensured - Width: " + marketResultsRecycler.getWidth() + 
                                  ", Height: " + marketResultsRecycler.getHeight() + 
                                  ", Visibility: " + marketResultsRecycler.getVisibility());
                        } catch (Exception e) {
                            Log.e(TAG, "Error in RecyclerView visibility post", e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "Error ensuring RecyclerView visibility", e);
        }
    }
    
    /**
     * Runs displayMarketResults once more 1000 ms after onCreate and calls bringToFront so the
     * list draws above its siblings. If the list view is missing, postDelayed throws and the outer
     * catch logs it.
     */
    private void forceDisplayMarketResults() {
        try {
            Log.d(TAG, "=== FORCE DISPLAY MARKET RESULTS ===");
            
            // Wait a bit for all views to be initialized
            marketResultsRecycler.postDelayed(() -> {
                try {
                    displayMarketResults();
                    
                    // Force RecyclerView to be visible
                    if (marketResultsRecycler != null) {
                        marketResultsRecycler.setVisibility(View.VISIBLE);
                        marketResultsRecycler.bringToFront();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error in force display market results", e);
                }
            }, 1000);
        } catch (Exception e) {
            Log.e(TAG, "Error in forceDisplayMarketResults", e);
        }
    }
    
    /**
     * Spins the refresh button, then runs the numbered reloads in order on the main thread.
     * Several steps only start requests or re-read AppConfig, and the spin stops as soon as the
     * last step returns. An exception in any step skips the rest, stops the spin and shows the
     * refresh_failed toast.
     */
    private void refreshAllHomeData() {
        try {
            Log.d(TAG, "Starting complete home data refresh...");
            
            // Show loading animation on refresh button
            startRefreshAnimation();
            
            // Refresh all data on UI thread
            runOnUiThread(() -> {
                try {
                    // 1. Refresh app config and market results
                    loadAppConfig();
                    
                    // 2. Refresh home2 data
                    loadHome2Data();
                    
                    // 3. Refresh wallet amount
                    loadWalletAmount();
                    
                    // 4. Refresh news/marquee text
                    loadLatestNews();
                    
                    // 5. Refresh market results if available
                    displayMarketResults();
                    
                    // 6. Refresh profile header
                    setupProfileHeader();
                    
                    // 7. Reset scroll behavior after refresh
                    resetScrollBehavior();
                    
                    Log.d(TAG, "Complete home data refresh completed successfully");
                    
                    // Stop loading animation
                    stopRefreshAnimation();
                    
                } catch (Exception e) {
                    Log.e(TAG, "Error during complete home data refresh", e);
                    stopRefreshAnimation();
                    Toast.makeText(HomeActivity.this, getString(R.string.refresh_failed), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error starting refresh process", e);
            stopRefreshAnimation();
        }
    }
    
    /**
     * Snaps the app bar open and the page to the top without animation. On the next frame it moves
     * the market list to item 0 and requests layout, and it re-applies the bottom bar behavior.
     * onResume calls this too, so the home page reopens at the top after every return.
     */
    private void resetScrollBehavior() {
        try {
            Log.d(TAG, "Resetting scroll behavior after refresh");
            
            // Reset app bar layout to expanded state
            if (appBarLayout != null) {
                appBarLayout.setExpanded(true, false);
            }
            
            // Reset main content scroll to top
            if (mainContentScroll != null) {
                mainContentScroll.scrollTo(0, 0);
            }
            
            // Reset market results scroll to first item
            if (marketResultsRecycler != null && marketAdapter != null && marketAdapter.getItemCount() > 0) {
                marketResultsRecycler.post(() -> {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) marketResultsRecycler.getLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.scrollToPositionWithOffset(0, 0);
                    }
                });
            }
            
            // Force RecyclerView to refresh and update dimensions
            if (marketResultsRecycler != null) {
                marketResultsRecycler.post(() -> {
                    // Force layout update
                    marketResultsRecycler.invalidate();
                    marketResultsRecycler.requestLayout();
                });
            }
            
            // Reset bottom navigation scroll behavior
            View bottomNavigation = findViewById(R.id.bottom_navigation);
            if (bottomNavigation != null) {
                SmoothBottomNavigationBehavior.applyTo(bottomNavigation);
            }
            
            Log.d(TAG, "Scroll behavior reset completed");
        } catch (Exception e) {
            Log.e(TAG, "Error resetting scroll behavior", e);
        }
    }

    /**
     * Runs two endless animators on the bell: a 1500 ms eased bob up 8 pixels and back, and a 2000
     * ms linear swing between -5° and 5°. REVERSE makes every other repeat play backward. The
     * running flag turns repeat calls into no-ops, and stopBellIconAnimation is still called first
     * to cancel any leftovers.
     */
    private void startBellIconAnimation() {
        if (bellNotificationsButton == null) {
            Log.w(TAG, "[BellNotifications] Cannot start animation - button is null");
            return;
        }
        if (isBellAnimationRunning) {
            Log.d(TAG, "[BellNotifications] Animation already running, skipping restart");
            return;
        }
        Log.d(TAG, "[BellNotifications] Starting bell icon animation");
        stopBellIconAnimation();

        // 1. Translation Y: moves up and down
        bellIconAnimator = ObjectAnimator.ofFloat(bellNotificationsButton, "translationY", 0f, -8f, 0f);
        bellIconAnimator.setDuration(1500);
        bellIconAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        bellIconAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        // Using AccelerateDecelerate for natural movement
        bellIconAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        bellIconAnimator.start();

        // 2. Rotation: Shakes side to side
        bellRotateAnimator = ObjectAnimator.ofFloat(bellNotificationsButton, "rotation", -5f, 5f, -5f);
        bellRotateAnimator.setDuration(2000);
        bellRotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        bellRotateAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        // Linear for constant rhythmic shaking
        bellRotateAnimator.setInterpolator(new LinearInterpolator());
        bellRotateAnimator.start();
        
        isBellAnimationRunning = true;
    }

    /**
     * Cancelling an ObjectAnimator leaves the view at its last animated value, so translation and
     * rotation are set back to 0 afterwards. Every reference is null-checked, so this can run
     * before the views exist, as onDestroy does after an early MPIN return.
     */
    private void stopBellIconAnimation() {
        if (bellIconAnimator != null) {
            bellIconAnimator.cancel();
            bellIconAnimator = null;
        }
        if (bellRotateAnimator != null) {
            bellRotateAnimator.cancel();
            bellRotateAnimator = null;
        }
        if (bellNotificationsButton != null) {
            bellNotificationsButton.clearAnimation();
            bellNotificationsButton.setTranslationY(0f);
            bellNotificationsButton.setRotation(0f);
        }
        isBellAnimationRunning = false;
    }

    /**
     * Creates a new 1000 ms full-turn animator that restarts from 0° each cycle and stores it for
     * stopRefreshAnimation. runOnUiThread keeps the animator on the main thread.
     */
    private void startRefreshAnimation() {
        if (refreshButton != null) {
            runOnUiThread(() -> {
                // Create rotation animation
                refreshAnimator = ObjectAnimator.ofFloat(refreshButton, "rotation", 0f, 360f);
                refreshAnimator.setDuration(1000); // 1 second for one full rotation
                refreshAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                refreshAnimator.setRepeatMode(ObjectAnimator.RESTART);
                refreshAnimator.start();
            });
        }
    }
    
    /**
     * Cancels and forgets the animator, then sets the rotation back to 0, because cancel leaves
     * the button at whatever angle it had reached.
     */
    private void stopRefreshAnimation() {
        if (refreshButton != null) {
            runOnUiThread(() -> {
                if (refreshAnimator != null) {
                    refreshAnimator.cancel();
                    refreshAnimator = null;
                }
                // Reset rotation to 0
                refreshButton.setRotation(0f);
            });
        }
    }
    
    /**
     * Opens the WhatsApp group link from AppConfig, with two fallbacks chosen by exceptions. If
     * reading or opening the link throws, it opens a wa.me chat with "91" placed before the
     * configured number as stored, without removing non-digits; for example, "9876543210" gives
     * wa.me/919876543210. If that also throws, it opens WhatsApp Web. An empty link or number ends
     * with a toast instead.
     */
    private void handleWhatsAppClick() {
        try {
            // Use WhatsApp group link from AppConfig
            String whatsappGroupLink = appConfig.getWhatsappGroup();
            
            if (whatsappGroupLink.isEmpty()) {
                Toast.makeText(this, getString(R.string.whatsapp_group_not_available), Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Open WhatsApp group link
            Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
            whatsappIntent.setData(Uri.parse(whatsappGroupLink));
            startActivity(whatsappIntent);
            
        } catch (Exception e) {
            // Fallback to WhatsApp number if group link fails
            try {
                String whatsappNumber = appConfig.getWhatsappNumber();
                if (whatsappNumber.isEmpty()) {
                    Toast.makeText(this, getString(R.string.whatsapp_not_available), Toast.LENGTH_SHORT).show();
                    return;
                }
                
                Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
                whatsappIntent.setData(Uri.parse("https://wa.me/91" + whatsappNumber));
                startActivity(whatsappIntent);
                
            } catch (Exception fallbackError) {
                // Final fallback - WhatsApp web
                Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
                whatsappIntent.setData(Uri.parse("https://web.whatsapp.com/"));
                startActivity(whatsappIntent);
            }
        }
    }
    
    /**
     * Requests the app config with the stored settings hash, sending null when none is stored, and
     * AppConfigCallback handles the reply. The log shows only the hash's last four characters.
     * Every call also starts loadHome2Data, whatever happens to the config request.
     */
    private void loadAppConfig() {
        try {
            // Read the stored settings hash before the API call
            String hash = appConfig.getSettingHash();
            // If hash is empty or null, send null (first time)
            if (hash == null || hash.isEmpty()) {
                hash = null;
            }
            Log.d(TAG, "Using hash for get_config: " + (hash == null ? "null (first time)" : "****" + hash.substring(Math.max(0, hash.length() - 4))));
            apiService.getConfig(1, hash, new AppConfigCallback(this));
            
            // Always load home2 data
            loadHome2Data();
        } catch (Exception e) {
            Log.e(TAG, "Error in loadAppConfig", e);
        }
    }

    
    /**
     * Starts the home2 request only when the user is logged in and AuthManager has a session
     * token; otherwise it returns without any message. The loading overlay shows before the call,
     * and HomeBannerCallback receives the reply. An exception before or during the call dismisses
     * the overlay so it does not stay on screen.
     */
    private void loadHome2Data() {
        try {
            Log.d(TAG, "Starting loadHome2Data()");
            
            // Check if user is logged in
            AuthManager authManager = AuthManager.getInstance(this);
            if (!authManager.isLoggedIn()) {
                Log.d(TAG, "User not logged in, skipping home2 data load");
                return;
            }
            
            // Get session token from AuthManager (not SharedPreferences)
            String sessionToken = authManager.getSessionToken();
            Log.d(TAG, "Session token from AuthManager: " + (sessionToken != null ? "present" : "null"));
            
            if (sessionToken == null || sessionToken.isEmpty()) {
                Log.d(TAG, "Session token not available, skipping home2 data load");
                return;
            }

            Log.d(TAG, "Calling getHome2Data API from HomeActivity");
            // Show "data is loading on home screen" message
            loadingHelper.showWithMessage(getString(R.string.loading_home_data), true);
            apiService.getHome2Data(sessionToken, "", "", new HomeBannerCallback(this));

        } catch (Exception e) {
            Log.e(TAG, "Error in loadHome2Data", e);
            if (loadingHelper != null) {
                loadingHelper.dismiss(); // Ensure loader is dismissed
            }
        }
    }

    /**
     * Reads the session token from the user_session preferences, not from AuthManager, and skips
     * the request when it is empty. The user id fetched here is only logged. HomeDataCallback
     * handles the reply.
     */
    private void loadWalletData() {
        String sessionToken = sharedPreferences.getString("session_token", "");
        if (sessionToken.isEmpty()) {
            Log.e(TAG, "No session token found");
            return;
        }
        
        // Get user ID from AuthManager
        String userId = com.evveza.proplus.AuthManager.getInstance(this).getUserId();
        Log.d(TAG, "Loading wallet for user " + userId);
        
        // Load wallet balance using home API. Its second field is the M-PIN, not the user id: an
        // empty value lets getHome send the stored M-PIN.
        apiService.getHome(sessionToken, "", 0, 0.0, new HomeDataCallback(this));
    }
    
    /**
     * Shows the wallet value AppConfig already holds, formatted by
     * WalletBalanceHelper.formatRupees. It falls back to ₹0 if reading or formatting throws.
     */
    private void loadWalletAmount() {
        if (walletAmountText == null) return;
        try {
            String walletFromConfig = AppConfig.getInstance(this).getWallet();
            walletAmountText.setText(WalletBalanceHelper.formatRupees(walletFromConfig));
        } catch (Exception e) {
            walletAmountText.setText("₹0");
        }
    }
    
    /**
     * Fills the marquee from AppConfig's home screen text, with a fixed offline message when that
     * is null or empty. No request is made, so the text is only as fresh as the last config
     * update.
     */
    private void loadLatestNews() {
        // Get home screen text from config API or use fallback
        String homeText = appConfig.getHomeScreenText();
        if (homeText == null || homeText.isEmpty()) {
            homeText = "📡 Data will load automatically when online";
        }
        newsMarqueeText.setText(homeText);
    }
    
    /**
     * Update UI with all home2 data (wallet, markets, banners, news)
     */
    private void updateHome2UI() {
        // The steps run in a fixed order: wallet, markets, news, banners, game buttons, then the
        // launch popup. The popup therefore opens over a screen that already shows the new data.
        // An exception in any step skips the rest, the popup included. invokeUpdateHome2UI makes
        // this reachable from the callback classes.
        try {
            Log.d(TAG, "=== [Banner/Popup] Starting updateHome2UI() ===");
            
            // Update wallet amount
            updateWalletDisplay();
            
            // Update markets/games display
            displayMarketResults();
            
            // Update news/marquee
            loadLatestNews();
            
            // Update images for slider
            Log.d(TAG, "[Banner/Popup] Calling updateImageSlider() for banner images");
            updateImageSlider();
            
            // Update game panels visibility
            updateGameVisibility();
            
            Log.d(TAG, "[Banner/Popup] Home2 UI updated successfully");
            
            // Show launch popup if msgs present
            Log.d(TAG, "[Banner/Popup] Calling showLaunchDialogIfNeeded() for popup");
            showLaunchDialogIfNeeded();
            
            Log.d(TAG, "=== [Banner/Popup] updateHome2UI() completed ===");
        } catch (Exception e) {
            Log.e(TAG, "[Banner/Popup] Error updating home2 UI", e);
            e.printStackTrace();
        }
    }
    
    /**
     * Update wallet display with formatted amount
     */
    private void updateWalletDisplay() {
        // Cuts the string at its first dot instead of rounding, so "1250.75" shows as "₹1250".
        // Null or empty shows ₹0. Unlike the double overload below, a zero or negative string is
        // shown as written, for example "-3.5" as "₹-3".
        try {
            String walletAmount = appConfig.getWallet();
            
            if (walletAmount != null && !walletAmount.isEmpty()) {
                // Display amount without decimal part if any
                if (walletAmountText != null) {
                    String formattedWallet = walletAmount;
                    // Strip the decimal part for UI display
                    if (formattedWallet.contains(".")) {
                        formattedWallet = formattedWallet.substring(0, formattedWallet.indexOf("."));
                    }
                    walletAmountText.setText("₹" + formattedWallet);
                    Log.d(TAG, "Wallet updated: ₹" + formattedWallet);
                }
            } else {
                // Default to 0 for new users
                if (walletAmountText != null) {
                    walletAmountText.setText("₹0");
                    Log.d(TAG, "Wallet set to default: ₹0");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error updating wallet display", e);
            if (walletAmountText != null) {
                walletAmountText.setText("₹0");
            }
        }
    }
    
    /**
     * Update image slider with new images from API
     */
    private void updateImageSlider() {
        // Works like loadImageSliderData, but handles the empty case the other way. With no
        // images, it shows the shimmer, hides the slider and stops auto-slide. With images, it
        // also starts auto-slide after preloading. The first three raw and normalized URLs are
        // logged.
        try {
            Log.d(TAG, "=== [Banner] Starting updateImageSlider() ===");
            if (imageSliderAdapter != null) {
                Log.d(TAG, "[Banner] imageSliderAdapter is available");
                JSONArray imagesData = appConfig.getImages();
                Log.d(TAG, "[Banner] Images data from AppConfig: " + (imagesData != null ? imagesData.length() + " items" : "null"));
                
                if (imagesData != null && imagesData.length() > 0) {
                    Log.d(TAG, "[Banner] Found " + imagesData.length() + " images to display");
                    // Log first few images for debugging
                    for (int i = 0; i < Math.min(imagesData.length(), 3); i++) {
                        try {
                            JSONObject imageObj = imagesData.getJSONObject(i);
                            String imageUrl = imageObj.optString("image", "");
                            Log.d(TAG, "[Banner] Image[" + i + "] URL: " + (imageUrl.isEmpty() ? "empty" : imageUrl));
                        } catch (Exception e) {
                            Log.e(TAG, "[Banner] Error reading image[" + i + "]", e);
                        }
                    }
                    
                    imageSliderAdapter.updateImageData(imagesData);
                    createDotsIndicator(imagesData.length());
                    // Hide loader and show slider when API has data
                    if (shimmerLoading != null) shimmerLoading.setVisibility(View.GONE);
                    if (imageSliderRecycler != null) imageSliderRecycler.setVisibility(View.VISIBLE);
                    
                    // Get raw URLs from adapter and normalize them
                    String[] rawUrls = imageSliderAdapter.getAllImageUrls();
                    Log.d(TAG, "[Banner] Raw URLs from adapter: " + (rawUrls != null ? rawUrls.length + " URLs" : "null"));
                    if (rawUrls != null && rawUrls.length > 0) {
                        for (int i = 0; i < Math.min(rawUrls.length, 3); i++) {
                            Log.d(TAG, "[Banner] Raw URL[" + i + "]: " + rawUrls[i]);
                        }
                    }
                    
                    String[] urls = normalizeImageUrls(rawUrls);
                    Log.d(TAG, "[Banner] Normalized URLs: " + (urls != null ? urls.length + " URLs" : "null"));
                    if (urls != null && urls.length > 0) {
                        for (int i = 0; i < Math.min(urls.length, 3); i++) {
                            Log.d(TAG, "[Banner] Normalized URL[" + i + "]: " + urls[i]);
                        }
                    }
                    
                    boolean changed = haveImageUrlsChanged(urls, lastImageUrlsCache);
                    Log.d(TAG, "[Banner] Images changed: " + changed + ", Total count: " + urls.length);
                    showSliderProgressWhileFirstImageLoads(urls);
                    preloadImagesWithGlide(urls, changed);
                    lastImageUrlsCache = urls;
                    
                    // Start auto-slide when data is available
                    startImageAutoSlide();
                } else {
                    // No data - show shimmer
                    Log.w(TAG, "[Banner] No images data available, showing shimmer loading");
                    Log.w(TAG, "[Banner] imagesData is " + (imagesData != null ? "empty (length=0)" : "null"));
                    if (shimmerLoading != null) {
                        shimmerLoading.setVisibility(View.VISIBLE);
                        Log.d(TAG, "[Banner] Shimmer loading shown");
                    } else {
                        Log.w(TAG, "[Banner] shimmerLoading view is null");
                    }
                    if (imageSliderRecycler != null) {
                        imageSliderRecycler.setVisibility(View.GONE);
                        Log.d(TAG, "[Banner] Image slider RecyclerView hidden");
                    } else {
                        Log.w(TAG, "[Banner] imageSliderRecycler is null");
                    }
                    stopImageAutoSlide();
                }
            } else {
                Log.e(TAG, "[Banner] imageSliderAdapter is null - cannot update slider");
            }
            Log.d(TAG, "=== [Banner] updateImageSlider() completed ===");
        } catch (Exception e) {
            Log.e(TAG, "[Banner] Error updating image slider", e);
            e.printStackTrace();
        }
    }
    
    /**
     * Show the launch dialog (msgs/popups) from AppConfig if it should be shown,
     * limited per message ID and per day.
     */
    private void showLaunchDialogIfNeeded() {
        // The popup id comes from the first key present among id, message_id, popup_id and msg_id.
        // Once an earlier key is present, later keys are not tried, and a non-numeric value gives
        // -1, which means no popup. With a stored highest id H: an id below H never shows, an id
        // above H shows and restarts the daily count, and an id equal to H shows up to three times
        // per calendar day.
        try {
            // Prevent duplicate simultaneous dialogs
            if (launchDialogShown) {
                Log.d(TAG, "[LaunchDialog] Dialog already showing, skipping duplicate call");
                return;
            }

            JSONObject msgs = appConfig.getMessages();
            if (msgs == null) {
                Log.d(TAG, "[LaunchDialog] No messages found, skipping");
                return;
            }

            // Get current message ID from API response
            int currentMessageId = -1;
            // Try common ID field names (priority order)
            if (msgs.has("id")) {
                currentMessageId = msgs.optInt("id", -1);
            } else if (msgs.has("message_id")) {
                currentMessageId = msgs.optInt("message_id", -1);
            } else if (msgs.has("popup_id")) {
                currentMessageId = msgs.optInt("popup_id", -1);
            } else if (msgs.has("msg_id")) {
                currentMessageId = msgs.optInt("msg_id", -1);
            }

            if (currentMessageId == -1) {
                Log.d(TAG, "[LaunchDialog] No valid message ID found in msgs object, skipping");
                Log.d(TAG, "[LaunchDialog] Available keys in msgs: " + msgs.toString());
                return;
            }

            Log.d(TAG, "[LaunchDialog] Current message ID from API: " + currentMessageId);

            // Check SharedPreferences for saved values
            SharedPreferences prefs = getSharedPreferences("launch_dialog_prefs", Context.MODE_PRIVATE);
            int highestSeenMessageId = prefs.getInt("highest_message_id", 0);
            String lastShownDate = prefs.getString("last_shown_date", "");
            int lastShownMessageId = prefs.getInt("last_shown_message_id", -1);
            int todayShowCount = prefs.getInt("show_count_today", 0);

            // Get current date
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Dates are compared as yyyy-MM-dd strings in the device's time zone, so the daily
            // limit starts over at local midnight.
            String currentDate = dateFormat.format(new Date());

            Log.d(TAG, "[LaunchDialog] Highest seen ID: " + highestSeenMessageId + 
                  ", Last shown date: " + lastShownDate + 
                  ", Current date: " + currentDate + 
                  ", Show count today: " + todayShowCount);

            // Logic to determine if dialog should be shown
            boolean shouldShowDialog = false;

            // For example, with H = 7, a stored date of today, last shown id 7 and count 2, the
            // dialog shows and the count becomes 3. On the next call, 3 is not below 3, so the
            // popup is skipped until the date changes. An id of 8 then shows with the count reset,
            // and 1 is saved.
            if (currentMessageId >= highestSeenMessageId) {
                // Current ID is higher than or equal to highest seen
                if (currentMessageId > highestSeenMessageId) {
                    // New higher ID - always show
                    Log.d(TAG, "[LaunchDialog] New higher ID detected, will show (resetting count)");
                    shouldShowDialog = true;
                    todayShowCount = 0; // Reset count for new ID
                } else if (currentMessageId == highestSeenMessageId) {
                    // Same ID - check date and count
                    if (currentDate.equals(lastShownDate) && lastShownMessageId == currentMessageId) {
                        // Same date and same ID - check show count
                        if (todayShowCount < 3) {
                            Log.d(TAG, "[LaunchDialog] Same ID, same day, show count: " + todayShowCount + " < 3, will show");
                            shouldShowDialog = true;
                        } else {
                            Log.d(TAG, "[LaunchDialog] Same ID already shown 3 times today, skipping");
                            shouldShowDialog = false;
                        }
                    } else {
                        // Different date or different last shown ID - show
                        Log.d(TAG, "[LaunchDialog] Same ID but new day or different ID, will show (resetting count)");
                        shouldShowDialog = true;
                        todayShowCount = 0; // Reset count for new day
                    }
                }
            } else {
                // Current ID is lower than highest seen - don't show
                Log.d(TAG, "[LaunchDialog] Current ID (" + currentMessageId + 
                      ") is lower than highest seen (" + highestSeenMessageId + "), skipping");
                shouldShowDialog = false;
            }

            if (!shouldShowDialog) {
                return; // Don't show dialog
            }

            Log.d(TAG, "[LaunchDialog] Attempting to show launch dialog");

            // Create and show dialog
            Dialog dialog = new Dialog(this);
            // A window feature must be requested before setContentView, so removing the title
            // comes first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_home_popup);
            dialog.setCancelable(true);

            Window window = dialog.getWindow();
            if (window != null) {
                // Get screen height
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                
                // Set width to match_parent and height to wrap_content
                window.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // Make window background transparent to show the CardView's rounded corners
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
                
                Log.d(TAG, "[LaunchDialog] Dialog using wrap_content height (max screen: " + screenHeight + "px)");
            }

            ShapeableImageView img = dialog.findViewById(R.id.img_message);
            ProgressBar progress = dialog.findViewById(R.id.progress);
            TextView tvMessage = dialog.findViewById(R.id.tv_message);
            // The button with id btn_dont_show only dismisses the dialog. The show count was
            // already saved when the dialog opened, whichever way it closes.
            MaterialButton btnOk = dialog.findViewById(R.id.btn_dont_show);
            Log.d(TAG, "[LaunchDialog] UI components initialized - img: " + (img != null ? "OK" : "NULL") + 
                  ", progress: " + (progress != null ? "OK" : "NULL") + 
                  ", tvMessage: " + (tvMessage != null ? "OK" : "NULL"));

            String text = msgs.optString("text_msg", null);
            String imageUrl = msgs.optString("image_msg", null);

            // Log raw API values for debugging
            Log.d(TAG, "[LaunchDialog] === POPUP IMAGE LOADING START ===");
            Log.d(TAG, "[LaunchDialog] Raw message from API: " + (text != null && !text.trim().isEmpty() ? "present (" + text.length() + " chars)" : "empty/null"));
            Log.d(TAG, "[LaunchDialog] Raw imageUrl from API: " + (imageUrl != null && !imageUrl.trim().isEmpty() ? imageUrl : "empty/null"));

            // If popup image_msg is missing, gracefully fall back to first home slider image
            if (imageUrl == null || imageUrl.trim().isEmpty()) {
                // Only images[0] is tried. A blank image field there leaves the popup without an
                // image, and the placeholder is set further down.
                try {
                    JSONArray home2Images = appConfig.getImages();
                    if (home2Images != null && home2Images.length() > 0) {
                        JSONObject firstImg = home2Images.getJSONObject(0);
                        String fallback = firstImg.optString("image", "");
                        if (fallback != null && !fallback.trim().isEmpty()) {
                            imageUrl = fallback;
                            Log.d(TAG, "[LaunchDialog] Using fallback image from images[0]: " + imageUrl);
                        } else {
                            Log.d(TAG, "[LaunchDialog] Fallback images[0].image is empty");
                        }
                    } else {
                        Log.d(TAG, "[LaunchDialog] No images available in AppConfig for fallback");
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "[LaunchDialog] Error while fetching fallback image from AppConfig", ex);
                }
            }

            // Normalize relative URL to absolute using host root
            if (imageUrl != null && !imageUrl.trim().isEmpty()) {
                // The same rule as normalizeImageUrls, applied without trimming: "/p.png" and
                // "p.png" both become the host root followed by "/p.png".
                if (!imageUrl.startsWith("http")) {
                    String hostRoot = ApiService.getHostRoot() + "/";
                    if (imageUrl.startsWith("/")) {
                        imageUrl = hostRoot + imageUrl.substring(1);
                    } else {
                        imageUrl = hostRoot + imageUrl;
                    }
                    Log.d(TAG, "[LaunchDialog] Normalized imageUrl: " + imageUrl);
                }
            }

            boolean hasText = text != null && !text.trim().isEmpty();

            if (tvMessage != null) {
                tvMessage.setText(hasText ? text : "");
                // Hide/show text based on availability (FrameLayout wraps the TextView)
                View textContainer = (View) tvMessage.getParent();
                if (textContainer != null) {
                    textContainer.setVisibility(hasText ? View.VISIBLE : View.GONE);
                    Log.d(TAG, "[LaunchDialog] Text container visibility: " + (hasText ? "VISIBLE" : "GONE"));
                }
            }

            // Load image using ImageLoaderHelper
            if (img != null && imageUrl != null && !imageUrl.trim().isEmpty()) {
                try {
                    Log.d(TAG, "[LaunchDialog] Starting image load with ImageLoaderHelper");
                    Log.d(TAG, "[LaunchDialog] Final imageUrl to load: " + imageUrl);
                    Log.d(TAG, "[LaunchDialog] ImageView: " + (img != null ? "OK" : "NULL"));
                    Log.d(TAG, "[LaunchDialog] ProgressBar: " + (progress != null ? "OK" : "NULL"));
                    
                    // Use ImageLoaderHelper for consistent image loading across the app
                    ImageLoaderHelper.loadImage(this, imageUrl, img, progress);
                    
                    Log.d(TAG, "[LaunchDialog] ImageLoaderHelper.loadImage() called successfully");
                } catch (Exception e) {
                    Log.e(TAG, "[LaunchDialog] Exception during image load", e);
                    Log.e(TAG, "[LaunchDialog] Exception message: " + e.getMessage());
                    e.printStackTrace();
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                        Log.d(TAG, "[LaunchDialog] Progress bar hidden due to error");
                    }
                    // Set placeholder on error
                    img.setImageResource(android.R.drawable.ic_menu_report_image);
                    Log.d(TAG, "[LaunchDialog] Placeholder image set due to error");
                }
            } else if (img != null) {
                Log.w(TAG, "[LaunchDialog] No image URL provided, setting placeholder.");
                Log.w(TAG, "[LaunchDialog] img null: " + (img == null) + ", imageUrl null/empty: " + (imageUrl == null || imageUrl.trim().isEmpty()));
                img.setImageResource(android.R.drawable.ic_menu_report_image);
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                    Log.d(TAG, "[LaunchDialog] Progress bar hidden (no URL)");
                }
            } else {
                Log.e(TAG, "[LaunchDialog] ImageView is NULL! Cannot load image.");
            }
            
            Log.d(TAG, "[LaunchDialog] === POPUP IMAGE LOADING END ===");

            if (btnOk != null) {
                btnOk.setOnClickListener(v -> {
                    dialog.dismiss();
                    launchDialogShown = false; // Reset flag when dialog is dismissed
                    Log.d(TAG, "[LaunchDialog] Dialog dismissed, flag reset");
                });
            }

            // Reset flag when dialog is dismissed (fallback)
            dialog.setOnDismissListener(d -> {
                launchDialogShown = false;
                Log.d(TAG, "[LaunchDialog] Dialog dismissed (onDismiss), flag reset");
            });

            // The flag is set before show() so that a second call while this dialog is open
            // returns early. The OK button and the dismiss listener both clear it.
            launchDialogShown = true; // Set flag before showing
            dialog.show();
            Log.d(TAG, "[LaunchDialog] Dialog shown, flag set to true");

            // Update saved values
            int newShowCount = todayShowCount + 1;
            SharedPreferences.Editor editor = prefs.edit();
            
            // Update highest message ID if current is higher
            if (currentMessageId >= highestSeenMessageId) {
                editor.putInt("highest_message_id", currentMessageId);
                Log.d(TAG, "[LaunchDialog] Updated highest_message_id to: " + currentMessageId);
            }
            
            // Save current message ID, date, and show count
            editor.putInt("last_shown_message_id", currentMessageId);
            editor.putString("last_shown_date", currentDate);
            editor.putInt("show_count_today", newShowCount);
            editor.apply();

            Log.d(TAG, "[LaunchDialog] Saved message ID: " + currentMessageId + 
                  ", Date: " + currentDate + 
                  ", Show count: " + newShowCount);
        } catch (Exception e) {
            Log.e(TAG, "Error showing launch dialog", e);
        }
    }


    // Animation methods

    private void animateButtonClick(View button) {
        // Scale down animation
        button.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(100)
                .withEndAction(() -> {
                    // Scale back up
                    button.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(100)
                            .start();
                })
                .start();
    }
    
    /**
     * Runs after onCreate and on every return to the screen. It re-reads the header, redraws and
     * refreshes the wallet, re-checks the bell, restarts the banner loop that onPause stopped, and
     * jumps back to the top. It then re-applies the game switches, refreshes the session when a
     * token exists, and re-attaches the bottom bar behavior after the next layout pass.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupProfileHeader();
        // Refresh wallet from AppConfig when returning to this screen
        try {
            WalletBalanceHelper.setWalletText(walletAmountText, this);
            WalletBalanceHelper.refreshWalletFromServer(this,
                    () -> runOnUiThread(() -> WalletBalanceHelper.setWalletText(walletAmountText, this)));
        } catch (Exception e) {
            // Ignore
        }
        // Re-check bell notifications when returning from Bell Notifications Activity
        Log.d(TAG, "[BellNotifications] onResume() called, checking bell notifications");
        checkBellNotifications();
        // Start auto-slide when returning
        startImageAutoSlide();
        // Reset scroll behavior when landing on home page
        resetScrollBehavior();
        // Update game visibility when returning to HomeActivity
        updateGameVisibility();
        // Refresh session when user returns to home
        AuthManager authManager = AuthManager.getInstance(this);
        if (authManager.isLoggedIn()) {
            String sessionToken = authManager.getSessionToken();
            if (sessionToken != null && !sessionToken.isEmpty()) {
                // A new SessionRefresher is created on every resume for the current token.
                new SessionRefresher(this).refreshSession(sessionToken);
            }
        }
        
        // Reapply bottom navigation hide/show behavior
        View bottomNavigation = findViewById(R.id.bottom_navigation);
        if (bottomNavigation != null) {
            // Post so the view is laid out first
            bottomNavigation.post(() -> {
                // Reapply the behavior to ensure it works after navigation
                View navView = findViewById(R.id.bottom_navigation);
                if (navView != null) {
                    SmoothBottomNavigationBehavior.applyTo(navView);
                }
            });
        }
    }
    
    /**
     * Schedules another bell check 300 ms after the screen becomes visible. With the calls in
     * onCreate and onResume, a fresh launch checks the bell three times, and each check starts its
     * own request.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Check bell notifications on activity start (with small delay to ensure views are ready)
        Log.d(TAG, "[BellNotifications] onStart() called, scheduling checkBellNotifications() with 300ms delay");
        new Handler().postDelayed(() -> {
            Log.d(TAG, "[BellNotifications] onStart delayed checkBellNotifications() executing");
            checkBellNotifications();
        }, 300);
    }
    
    @Override
    public void onPause() {
        // Stops the slide loop and the bell animation while the screen is not in front. onResume
        // restarts the loop and checks the bell again.
        super.onPause();
        // Stop auto-slide when activity is paused
        stopImageAutoSlide();
        // Stop bell icon animation when activity is paused
        stopBellIconAnimation();
    }
    
    /**
     * Also reached straight from onCreate when the MPIN gate finished the activity early, so every
     * field touched here is null-checked. Cancelling the pulse animators ends their endless
     * repeat, and the loading overlay helper is released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop bell icon animation when activity is destroyed
        stopBellIconAnimation();
        if (pulseAnimators != null) {
            for (ObjectAnimator animator : pulseAnimators) animator.cancel();
        }
        if (loadingHelper != null) {
            loadingHelper.release();
        }
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        // When this instance is reused for a new intent, setIntent makes later getIntent calls
        // return the new one instead of the intent that first started the activity.
        super.onNewIntent(intent);
        // Only update the intent; the UI refreshes in onResume()
        setIntent(intent);
    }
    
    /**
     * Positive amounts go to ViewUtils.formatInto with the %.0f pattern and a ₹ prefix. Zero and
     * negative amounts show ₹0. invokeUpdateWalletDisplay makes this reachable from the callback
     * classes.
     */
    private void updateWalletDisplay(double walletAmount) {
        if (walletAmountText == null) return;
        if (walletAmount > 0) {
            ViewUtils.formatInto("%.0f", new Object[]{walletAmount}, "₹", walletAmountText);
        } else {
            walletAmountText.setText("₹0");
        }
    }
    
    /**
     * Update game visibility based on os_controller switches from home2 API
     * Rule: If switch is "1", show the game button; if "0" or other value, hide it
     */
    private void updateGameVisibility() {
        // Only the exact string "1" enables an entry. "0", null, " 1" and "true" all hide and
        // disable the button. The container shows when at least one entry is enabled, so with both
        // off no empty row remains. A missing button leaves its flag false, which also counts
        // toward hiding the container.
        try {
            Log.d(TAG, "=== UPDATING GAME VISIBILITY ===");
            
            String starlineEnable = appConfig.getStarlineEnable();
            String delhiEnable = appConfig.getDelhiEnable();

            Log.d(TAG, "starline_enable: " + starlineEnable);
            Log.d(TAG, "delhi_enable: " + delhiEnable);

            // Update Starline button visibility
            boolean isStarlineEnabled = false;
            if (btnMainStarline != null) {
                // Show button only if starline_enable is 1
                isStarlineEnabled = "1".equals(starlineEnable);
                btnMainStarline.setVisibility(isStarlineEnabled ? View.VISIBLE : View.GONE);
                
                // Also disable the button if switch is not 1 (even if gone, ensure it's disabled)
                btnMainStarline.setEnabled(isStarlineEnabled);

                Log.d(TAG, "Starline button - visibility: " + 
                      (isStarlineEnabled ? "VISIBLE" : "GONE") + 
                      ", enabled: " + isStarlineEnabled);
            } else {
                Log.w(TAG, "btnMainStarline is null, cannot update visibility");
            }

            // Update Jackpot (Delhi) button visibility
            boolean isJackpotEnabled = false;
            if (btnMainJackpot != null) {
                // Show button only if delhi_enable is 1
                isJackpotEnabled = "1".equals(delhiEnable);
                btnMainJackpot.setVisibility(isJackpotEnabled ? View.VISIBLE : View.GONE);
                
                // Also disable the button if switch is not 1 (even if gone, ensure it's disabled)
                btnMainJackpot.setEnabled(isJackpotEnabled);

                Log.d(TAG, "Jackpot (Delhi) button - visibility: " + 
                      (isJackpotEnabled ? "VISIBLE" : "GONE") + 
                      ", enabled: " + isJackpotEnabled);
            } else {
                Log.w(TAG, "btnMainJackpot is null, cannot update visibility");
            }
            
            // Show container if either starline or jackpot is visible
            if (mainStarlineJackpotContainer != null) {
                boolean isContainerVisible = isStarlineEnabled || isJackpotEnabled;
                mainStarlineJackpotContainer.setVisibility(isContainerVisible ? View.VISIBLE : View.GONE);
                Log.d(TAG, "Starline/Jackpot container - visibility: " + 
                      (isContainerVisible ? "VISIBLE" : "GONE"));
            } else {
                Log.w(TAG, "mainStarlineJackpotContainer is null, cannot update visibility");
            }

            Log.d(TAG, "=== GAME VISIBILITY UPDATE COMPLETE ===");

        } catch (Exception e) {
            Log.e(TAG, "Error updating game visibility", e);
            e.printStackTrace();
        }
    }
    
    // ==================== DYNAMIC BELL NOTIFICATIONS ====================
    
    /**
     * Lazy initialization and check bell notifications
     */
    private void checkBellNotifications() {
        // Finds the bell views again if they are still null. Without the views or an ApiService it
        // does nothing. Without a session token it hides the icon and sends no request. Otherwise
        // BellNotificationCallback handles the reply.
        Log.d(TAG, "[BellNotifications] Starting checkBellNotifications()");
        
        // Lazy initialization if views are null
        if (bellNotificationsContainer == null) {
            bellNotificationsContainer = findViewById(R.id.bell_notifications_container);
            Log.d(TAG, "[BellNotifications] Re-initialized bellNotificationsContainer: " + (bellNotificationsContainer != null));
        }
        if (bellNotificationsButton == null) {
            bellNotificationsButton = findViewById(R.id.bell_notifications_button);
            Log.d(TAG, "[BellNotifications] Re-initialized bellNotificationsButton: " + (bellNotificationsButton != null));
        }
        
        if (bellNotificationsContainer == null || bellNotificationsButton == null || apiService == null) {
            Log.w(TAG, "[BellNotifications] Views not initialized - Container: " + (bellNotificationsContainer != null) + ", Button: " + (bellNotificationsButton != null) + ", ApiService: " + (apiService != null));
            return;
        }
        
        // Get session token from AuthManager (same pattern as loadHome2Data)
        AuthManager authManager = AuthManager.getInstance(this);
        String sessionToken = authManager.getSessionToken();
        
        if (sessionToken == null || sessionToken.isEmpty()) {
            Log.w(TAG, "[BellNotifications] Session token is null or empty, hiding notification");
            hideBellNotification();
            return;
        }
        
        Log.d(TAG, "[BellNotifications] Making API call to get bell notifications");
        apiService.getBellNotifications(sessionToken, new BellNotificationCallback(this));
    }
    
    /**
     * Show bell notification icon
     */
    private void showBellNotification() {
        // Does nothing when the container is already visible, so the reload and layout work below
        // run only when the bell goes from hidden to shown. It reloads ic_bell at full alpha,
        // makes the icon visible, and lifts the icon and its container above their siblings. After
        // the next layout pass it sets the drawable bounds and forces a redraw, setting the
        // drawable again if it is still missing.
        Log.d(TAG, "[BellNotifications] showBellNotification() called");
        if (bellNotificationsContainer != null) {
            int beforeVisibility = bellNotificationsContainer.getVisibility();
            if (beforeVisibility == View.VISIBLE) {
                Log.d(TAG, "[BellNotifications] Container already visible, skipping");
                return;
            }
            bellNotificationsContainer.setVisibility(View.VISIBLE);
            
            // Also explicitly ensure bellNotificationsButton is visible
            if (bellNotificationsButton != null) {
                Log.d(TAG, "[BellNotifications] Bell icon ImageView state BEFORE show:");
                Log.d(TAG, "[BellNotifications]   Visibility: " + getVisibilityString(bellNotificationsButton.getVisibility()));
                Log.d(TAG, "[BellNotifications]   Drawable exists: " + (bellNotificationsButton.getDrawable() != null));
                
                // Force set drawable to resource - reload drawable to ensure it exists
                try {
                    Log.d(TAG, "[BellNotifications]   Force setting drawable resource R.drawable.ic_bell");
                    // Reload drawable from resources
                    Drawable bellDrawable = getResources().getDrawable(R.drawable.ic_bell, getTheme());
                    if (bellDrawable != null) {
                        // Ensure drawable doesn't have any tint issues
                        bellDrawable = bellDrawable.mutate();
                        
                        // Color comes from the drawable itself; only ensure full alpha
                        bellDrawable.setAlpha(255);
                        
                        // Set drawable
                        bellNotificationsButton.setImageDrawable(bellDrawable);
                        Log.d(TAG, "[BellNotifications]   Drawable set with alpha 255 (color already in XML)");
                    } else {
                        // Fallback: use setImageResource
                        bellNotificationsButton.setImageResource(R.drawable.ic_bell);
                        Log.d(TAG, "[BellNotifications]   Using setImageResource as fallback");
                    }
                    
                    Log.d(TAG, "[BellNotifications]   Drawable after setting: " + (bellNotificationsButton.getDrawable() != null ? "EXISTS" : "NULL"));
                    
                    // Ensure drawable bounds are set
                    if (bellNotificationsButton.getDrawable() != null) {
                        Drawable drawable = bellNotificationsButton.getDrawable();
                        int width = bellNotificationsButton.getWidth();
                        int height = bellNotificationsButton.getHeight();
                        
                        // Bounds use the view's size once it has been laid out, and the drawable's
                        // intrinsic size otherwise. If neither is positive, the bounds are left
                        // unchanged.
                        if (width > 0 && height > 0) {
                            drawable.setBounds(0, 0, width, height);
                            Log.d(TAG, "[BellNotifications]   Drawable bounds set to: " + drawable.getBounds());
                        } else {
                            // Use drawable's intrinsic size if view size is 0
                            int intrinsicWidth = drawable.getIntrinsicWidth();
                            int intrinsicHeight = drawable.getIntrinsicHeight();
                            if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                                Log.d(TAG, "[BellNotifications]   Drawable bounds set to intrinsic: " + drawable.getBounds());
                            }
                        }
                        
                        Log.d(TAG, "[BellNotifications]   Drawable intrinsic size: " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "[BellNotifications]   Exception setting drawable: " + e.getMessage(), e);
                    // Final fallback
                    try {
                        bellNotificationsButton.setImageResource(R.drawable.ic_bell);
                    } catch (Exception e2) {
                        Log.e(TAG, "[BellNotifications]   Fallback also failed: " + e2.getMessage(), e2);
                    }
                }
                
                bellNotificationsButton.setVisibility(View.VISIBLE);
                Log.d(TAG, "[BellNotifications]   ImageView visibility set to VISIBLE");
                
                // Ensure ImageView is on top
                bellNotificationsButton.bringToFront();
                Log.d(TAG, "[BellNotifications]   ImageView brought to front");
                
                // Force layout if needed
                bellNotificationsButton.invalidate();
                bellNotificationsButton.requestLayout();
                Log.d(TAG, "[BellNotifications]   ImageView invalidated and layout requested");
            } else {
                Log.e(TAG, "[BellNotifications] ERROR: bellNotificationsButton is NULL in showBellNotification()!");
            }
            
            // Ensure bell icon is on top and visible (bring to front to avoid overlap)
            bellNotificationsContainer.bringToFront();
            // Ensure container is on top in CoordinatorLayout
            ViewGroup parent = (ViewGroup) bellNotificationsContainer.getParent();
            if (parent != null && parent instanceof CoordinatorLayout) {
                // bringChildToFront moves the container to the end of the parent's child list, so
                // it is drawn last, above the scrolling content.
                parent.bringChildToFront(bellNotificationsContainer);
                Log.d(TAG, "[BellNotifications] Container brought to front in CoordinatorLayout");
            }
            
            // Force layout update to ensure image source is set and properly loaded
            bellNotificationsContainer.post(() -> {
                if (bellNotificationsContainer != null) {
                    bellNotificationsContainer.requestLayout();
                    bellNotificationsContainer.invalidate();
                    
                    // Double-check image source again after layout
                    if (bellNotificationsButton != null) {
                        Log.d(TAG, "[BellNotifications] Bell icon ImageView state AFTER layout:");
                        Log.d(TAG, "[BellNotifications]   Visibility: " + getVisibilityString(bellNotificationsButton.getVisibility()));
                        Log.d(TAG, "[BellNotifications]   Width: " + bellNotificationsButton.getWidth() + ", Height: " + bellNotificationsButton.getHeight());
                        
                        Drawable drawable = bellNotificationsButton.getDrawable();
                        Log.d(TAG, "[BellNotifications]   Drawable: " + (drawable != null ? "EXISTS" : "NULL"));
                        
                        if (drawable != null) {
                            // Ensure bounds are set correctly
                            int width = bellNotificationsButton.getWidth();
                            int height = bellNotificationsButton.getHeight();
                            if (width > 0 && height > 0) {
                                drawable.setBounds(0, 0, width, height);
                                Log.d(TAG, "[BellNotifications]   Drawable bounds set to view size: " + drawable.getBounds());
                            } else {
                                // Use intrinsic size if view size is 0
                                int intrinsicWidth = drawable.getIntrinsicWidth();
                                int intrinsicHeight = drawable.getIntrinsicHeight();
                                if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                                    drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                                    Log.d(TAG, "[BellNotifications]   Drawable bounds set to intrinsic: " + drawable.getBounds());
                                }
                            }
                            
                            Log.d(TAG, "[BellNotifications]   Drawable bounds: " + drawable.getBounds());
                            Log.d(TAG, "[BellNotifications]   Drawable intrinsic size: " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight());
                            Log.d(TAG, "[BellNotifications]   Drawable opacity: " + drawable.getOpacity());
                            
                            // Force redraw with new bounds
                            drawable.setAlpha(255); // Ensure fully opaque
                            bellNotificationsButton.invalidate();
                            bellNotificationsButton.postInvalidate();
                            bellNotificationsButton.requestLayout();
                            
                            // Force parent container to refresh too
                            if (bellNotificationsContainer != null) {
                                bellNotificationsContainer.invalidate();
                                bellNotificationsContainer.postInvalidate();
                            }
                            Log.d(TAG, "[BellNotifications]   Forced complete redraw of ImageView and container");
                        } else {
                            Log.e(TAG, "[BellNotifications]   ERROR: Drawable is still NULL after layout! Force setting again...");
                            // Force set drawable if it's still null
                            try {
                                Drawable bellDrawable = getResources().getDrawable(R.drawable.ic_bell, getTheme());
                                if (bellDrawable != null) {
                                    bellDrawable = bellDrawable.mutate();
                                    // Ensure full opacity
                                    bellDrawable.setAlpha(255);
                                    bellNotificationsButton.setImageDrawable(bellDrawable);
                                    bellNotificationsButton.invalidate();
                                    bellNotificationsButton.postInvalidate();
                                    Log.d(TAG, "[BellNotifications]   Drawable set again with alpha 255, new state: " + (bellNotificationsButton.getDrawable() != null ? "EXISTS" : "NULL"));
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "[BellNotifications]   Exception: " + e.getMessage(), e);
                            }
                        }
                    } else {
                        Log.e(TAG, "[BellNotifications]   ERROR: bellNotificationsButton is NULL after layout!");
                    }
                }
            });
            
            Log.d(TAG, "[BellNotifications] Container visibility changed from " + 
                  (beforeVisibility == View.VISIBLE ? "VISIBLE" : (beforeVisibility == View.GONE ? "GONE" : "INVISIBLE")) + 
                  " to VISIBLE, brought to front");
        } else {
            Log.w(TAG, "[BellNotifications] Container is null, cannot show");
        }
    }
    
    /**
     * Helper method to get visibility string for logging
     */
    private String getVisibilityString(int visibility) {
        // Turns a visibility code into a name for the logs. An unknown code keeps its number, for
        // example UNKNOWN(5).
        switch (visibility) {
            case View.VISIBLE: return "VISIBLE";
            case View.INVISIBLE: return "INVISIBLE";
            case View.GONE: return "GONE";
            default: return "UNKNOWN(" + visibility + ")";
        }
    }
    
    /**
     * Hide bell notification icon
     */
    private void hideBellNotification() {
        // Sets the container to GONE even when it is already hidden. A running bell animation is
        // not stopped here; stopBellIconAnimation does that separately.
        Log.d(TAG, "[BellNotifications] hideBellNotification() called");
        if (bellNotificationsContainer != null) {
            int beforeVisibility = bellNotificationsContainer.getVisibility();
            bellNotificationsContainer.setVisibility(View.GONE);
            Log.d(TAG, "[BellNotifications] Container visibility changed from " + 
                  (beforeVisibility == View.VISIBLE ? "VISIBLE" : (beforeVisibility == View.GONE ? "GONE" : "INVISIBLE")) + 
                  " to GONE");
        } else {
            Log.w(TAG, "[BellNotifications] Container is null, cannot hide");
        }
    }
    
    /**
     * Mark all bell notifications as seen
     */
    private void markBellNotificationsAsSeen() {
        // Sends the same bell request as checkBellNotifications, but MarkBellSeenCallback handles
        // the reply. No request is made without a session token.
        AuthManager authManager = AuthManager.getInstance(this);
        String sessionToken = authManager.getSessionToken();
        
        if (sessionToken == null || sessionToken.isEmpty()) {
            return;
        }
        
        apiService.getBellNotifications(sessionToken, new MarkBellSeenCallback(this));
    }

    // Static accessors for the callback and runnable classes of this screen.
    static void invokeHideBellNotification(HomeActivity a) { a.hideBellNotification(); }
    /**
     * Each accessor forwards straight to the private member or field of the given activity, with
     * no checks of its own, so a null argument throws NullPointerException.
     */
    static void invokeShowBellNotification(HomeActivity a) { a.showBellNotification(); }
    static void invokeStartBellIconAnimation(HomeActivity a) { a.startBellIconAnimation(); }
    static void invokeStopBellIconAnimation(HomeActivity a) { a.stopBellIconAnimation(); }
    static void invokeLoadLatestNews(HomeActivity a) { a.loadLatestNews(); }
    static void invokeUpdateGameVisibility(HomeActivity a) { a.updateGameVisibility(); }
    static void invokeUpdateHome2UI(HomeActivity a) { a.updateHome2UI(); }
    static void invokeUpdateWalletDisplay(HomeActivity a, double walletAmount) { a.updateWalletDisplay(walletAmount); }
    static void invokeShowToast(HomeActivity a, String message) { a.showToast(message); }
    /**
     * These getters return null when onCreate stopped at the MPIN gate, because loadingHelper and
     * appConfig are set only after that point.
     */
    static LoadingHelper getLoadingHelper(HomeActivity a) { return a.loadingHelper; }
    static AppConfig getAppConfig(HomeActivity a) { return a.appConfig; }
    static ImageButton getGoToTopButton(HomeActivity a) { return a.goToTopButton; }
    static RecyclerView getMarketResultsRecycler(HomeActivity a) { return a.marketResultsRecycler; }
}
