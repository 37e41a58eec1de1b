/*
 * Shows one market's games as a two-column grid of cards and opens the matching game screen when a
 * card is tapped. onCreate reads the market name, the is_open and is_close flags, the open and
 * close times and the game type from the launching intent. It asks buildItems for a list filtered
 * by game type and by AppConfig switches, then hands that list and those extras to
 * PanelCardAdapter. The adapter binds each card's title and asset icon; on a tap it either shows a
 * RestrictedPanelDialog for jodi and sangam games while is_open is "0" and is_close is "1", or
 * starts the game's activity with the same six extras. A bottom bar links to the bids, funds,
 * passbook, home and chart screens.
 */
package com.evveza.proplus;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import app.common.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PanelListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView headerMarketName;
    private TextView headerWallet;
    private ImageView headerBack;
    private PanelCardAdapter adapter;
    /**
     * The four market-state extras are kept as raw strings exactly as getStringExtra returned
     * them, and may be null when an extra is absent; nothing here parses them, and the adapter
     * only compares is_open and is_close with the literals "0" and "1".
     */
    private String isOpen;
    private String isClose;
    private String openTime;
    private String closeTime;
    /**
     * Picks the list that buildItems builds: "starline" and "jackpot" select fixed subsets, and
     * any other value, null included, gives the full list. The adapter later maps null to "main"
     * before forwarding it.
     */
    private String gameType;

    /**
     * One card's data: the label shown on the card and the asset file name loadIcon opens. The
     * label is also the key that openGame and isRestrictedGame match on by exact string, so
     * renaming a label means changing those string lists too.
     */
    public static class PanelItem {
        public final String name;
        public final String iconName;

        public PanelItem(String name, String iconName, int number) {
            this.name = name;
            this.iconName = iconName;
        }
    }

    /**
     * allNames, allIcons and gameKeys are parallel arrays of 31 entries each, where index i in all
     * three describes the same game. Keep them the same length and order: inserting into only one
     * shifts the icon and config key of every later game. The starline and jackpot branches look a
     * label up in allNames to find its index; the default branch walks the arrays directly.
     */
    private List<PanelItem> buildItems(String gameType) {
        // Fetched once and passed to every enable check below.
        AppConfig config = AppConfig.getInstance(this);
        // Display labels, in the order the full list shows them.
        String[] allNames = {
                "Single Digit BOX",
                "Jodi Digit BOX",
                "Single Pana BOX",
                "Double Pana BOX",
                "Triple Pana BOX",
                "All In One",
                "Single Ank",
                "Single Ank Bulk",
                "ODD EVEN",
                "Red Bracket",
                "Jodi Digit",
                "Jodi Bulk",
                "Family Jodi (Group)",
                "Digit Base Jodi",
                "Single Pana",
                "Single Pana Bulk",
                "Double Pana",
                "Double Pana Bulk",
                "Triple Pana",
                "Panel Family Group",
                "SP-DP-TP",
                "Choice Pana SP-DP",
                "SP Motor",
                "DP Motor",
                "Two Digit Panel (CP Panel)",
                "Full Sangam",
                "Half Sangam - Open",
                "Half Sangam - Close",
                "Half Sangam Family A",
                "Half Sangam Family B",
                "Full Sangam Family"
        };
        // Asset file names opened by loadIcon; several games share one file, e.g. indices 25 to 29
        // all use the same icon.
        String[] allIcons = {
                "signle_digit.png",
                "ic_jodidigits.png",
                "single_pana.png",
                "double_pana.png",
                "ic_triplepana.png",
                "double_pana.png",
                "signle_digit.png",
                "signle_digit.png",
                "ic_oddeven.png",
                "ic_spmotor.png",
                "ic_jodidigits.png",
                "ic_jodidigits.png",
                "ic_panel_group.png",
                "ic_jodidigits.png",
                "single_pana.png",
                "single_pana.png",
                "double_pana.png",
                "double_pana.png",
                "ic_triplepana.png",
                "ic_panel_group.png",
                "ic_spdptp.png",
                "ic_panel_group.png",
                "ic_spmotor.png",
                "ic_dpmotor.png",
                "double_pana.png",
                "ic_dpmotor.png",
                "ic_dpmotor.png",
                "ic_dpmotor.png",
                "ic_dpmotor.png",
                "ic_dpmotor.png",
                "ic_oddeven.png"
        };
        // Config keys for checkGameEnabled. Each must equal one of its case labels, or the game
        // falls to the default branch and is always shown.
        String[] gameKeys = {
                "single_digit_box",
                "jodi_digit_box",
                "single_pana_box",
                "double_pana_box",
                "triple_pana_box",
                "all_in_one",
                "single",
                "single_bulk",
                "odd_even",
                "red_bracket",
                "jodi",
                "jodi_bulk",
                "group_jodi",
                "digit_based_jodi",
                "single_pana",
                "single_pana_bulk",
                "double_pana",
                "double_pana_bulk",
                "triple_pana",
                "panel_group",
                "spdptp",
                "choice_pana",
                "sp_motor",
                "dp_motor",
                "two_digit",
                "full_sangam",
                "half_sangam_open",
                "half_sangam_close",
                "half_sangam_family_a",
                "half_sangam_family_b",
                "full_sangam_family"
        };

        // Filled in step, so names.get(i) and icons.get(i) always describe the same card.
        List<String> names = new ArrayList<>();
        List<String> icons = new ArrayList<>();
        // The literal goes first in equals, so a null gameType skips both special branches and
        // gets the full list instead of throwing.
        if ("starline".equals(gameType)) {
            // The order of this array, not allNames, sets the starline display order. It leaves
            // out every jodi and sangam game as well as All In One and Jodi Digit BOX.
            String[] starlineNames = {
                    "Single Digit BOX",
                    "Single Pana BOX",
                    "Double Pana BOX",
                    "Triple Pana BOX",
                    "Single Ank",
                    "Single Ank Bulk",
                    "ODD EVEN",
                    "Single Pana",
                    "Single Pana Bulk",
                    "Double Pana",
                    "Double Pana Bulk",
                    "Triple Pana",
                    "Panel Family Group",
                    "SP-DP-TP",
                    "Choice Pana SP-DP",
                    "SP Motor",
                    "DP Motor",
                    "Two Digit Panel (CP Panel)"
            };
            for (int i = 0; i < starlineNames.length; i++) {
                String target = starlineNames[i];
                // Linear search recovers the label's index j so its icon and config key can be
                // taken from the parallel arrays. Example: "ODD EVEN" matches j = 8, giving key
                // odd_even and icon ic_oddeven.png. A label not found in allNames is skipped with
                // no error.
                for (int j = 0; j < allNames.length; j++) {
                    if (target.equals(allNames[j])) {
                        if (isGameEnabled(config, gameKeys[j])) {
                            names.add(target);
                            icons.add(allIcons[j]);
                        }
                        // Stops at the first match whether or not the game is enabled; labels in
                        // allNames are unique, so no later match exists.
                        break;
                    }
                }
            }
        } else if ("jackpot".equals(gameType)) {
            // The jackpot list holds only these five jodi-family games, shown in this order.
            String[] jackpotNames = {
                    "Red Bracket",
                    "Jodi Digit",
                    "Jodi Bulk",
                    "Family Jodi (Group)",
                    "Digit Base Jodi"
            };
            for (int i = 0; i < jackpotNames.length; i++) {
                String target = jackpotNames[i];
                for (int j = 0; j < allNames.length; j++) {
                    if (target.equals(allNames[j])) {
                        if (isGameEnabled(config, gameKeys[j])) {
                            names.add(target);
                            icons.add(allIcons[j]);
                        }
                        break;
                    }
                }
            }
        } else {
            // Full list: every game in allNames order, minus those the config switches off.
            for (int i = 0; i < allNames.length; i++) {
                if (isGameEnabled(config, gameKeys[i])) {
                    names.add(allNames[i]);
                    icons.add(allIcons[i]);
                }
            }
        }

        // Wraps the filtered pairs; the third argument is the 1-based position, e.g. the third
        // enabled game gets 3.
        List<PanelItem> items = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            items.add(new PanelItem(names.get(i), icons.get(i), i + 1));
        }
        return items;
    }

    /**
     * Delegates straight to checkGameEnabled.
     */
    private static Boolean isGameEnabled(AppConfig config, String gameKey) {
        return checkGameEnabled(config, gameKey);
    }

    // An empty config value counts as enabled.
    private static Boolean checkGameEnabled(AppConfig config, String gameKey) {
        // Maps the key to its AppConfig getter. Switching on a String compares with equals, so
        // keys are case-sensitive.
        String val;
        switch (gameKey) {
            case "single_digit_box":    val = config.getSingleDigitBox(); break;
            case "jodi_digit_box":      val = config.getJodiDigitBox(); break;
            case "single_pana_box":     val = config.getSinglePanaBox(); break;
            case "double_pana_box":     val = config.getDoublePanaBox(); break;
            case "triple_pana_box":     val = config.getTriplePanaBox(); break;
            case "all_in_one":          val = config.getAllInOne(); break;
            case "odd_even":            val = config.getOddEven(); break;
            case "red_bracket":         val = config.getRedBracket(); break;
            case "single_pana":         val = config.getSinglePana(); break;
            case "single_pana_bulk":    val = config.getSinglePanaBulk(); break;
            case "double_pana":         val = config.getDoublePana(); break;
            case "double_pana_bulk":    val = config.getDoublePanaBulk(); break;
            case "triple_pana":         val = config.getTriplePana(); break;
            case "group_jodi":          val = config.getGroupJodi(); break;
            case "panel_group":         val = config.getPanelGroup(); break;
            case "digit_based_jodi":    val = config.getDigitBasedJodi(); break;
            case "single":              val = config.getSingle(); break;
            case "jodi":                val = config.getJodi(); break;
            case "spdptp":              val = config.getSpdptp(); break;
            case "choice_pana":         val = config.getChoicePana(); break;
            case "sp_motor":            val = config.getSpMotor(); break;
            case "dp_motor":            val = config.getDpMotor(); break;
            case "two_digit":           val = config.getTwoDigit(); break;
            case "single_bulk":         val = config.getSingleBulk(); break;
            case "jodi_bulk":           val = config.getJodiBulk(); break;
            case "full_sangam":         val = config.getFullSangam(); break;
            case "half_sangam_open":    val = config.getHalfSangamOpen(); break;
            case "half_sangam_close":   val = config.getHalfSangamClose(); break;
            case "half_sangam_family_a": val = config.getHalfSangamFamilyA(); break;
            case "half_sangam_family_b": val = config.getHalfSangamFamilyB(); break;
            case "full_sangam_family":   val = config.getFullSangamFamily(); break;
            // An unmatched key gets "", which the rule below treats as enabled.
            default:                    val = ""; break;
        }
        // Only "" and exactly "1" enable a game. Examples: "1" gives true, "" gives true, while
        // "0", "true" and " 1" all give false.
        return val.isEmpty() || "1".equals(val);
    }

    /**
     * Back arrow handler: finish removes this screen and returns to whatever launched it.
     */
    private void closeScreen(View view) {
        finish();
    }

    /**
     * REORDER_TO_FRONT brings an existing MyBidsActivity in this task to the front instead of
     * creating a second one. This screen stays in the stack below it. The funds, passbook and
     * chart handlers use the same pattern.
     */
    private void openMyBids(View view) {
        Intent intent = new Intent(this, MyBidsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void openFunds(View view) {
        Intent intent = new Intent(this, FundsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void openPassbook(View view) {
        Intent intent = new Intent(this, PassbookActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Unlike the other tabs, home also finishes this screen, so pressing back from home does not
     * return here.
     */
    private void openHome(View view) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    private void openChartScreen(View view) {
        Intent intent = new Intent(this, MarketChartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Each lookup is null-checked, so a layout without one of these views just leaves that tab
     * without a listener instead of crashing.
     */
    private void setupBottomNavigation() {
        View navMyBid = findViewById(R.id.nav_my_bid);
        View navFund = findViewById(R.id.nav_fund);
        View navPassbook = findViewById(R.id.nav_passbook);
        View navHome = findViewById(R.id.nav_home);
        View navChart = findViewById(R.id.nav_chart);
        if (navMyBid != null) navMyBid.setOnClickListener(v -> openMyBids(v));
        if (navFund != null) navFund.setOnClickListener(v -> openFunds(v));
        if (navPassbook != null) navPassbook.setOnClickListener(v -> openPassbook(v));
        if (navHome != null) navHome.setOnClickListener(v -> openHome(v));
        if (navChart != null) navChart.setOnClickListener(v -> openChartScreen(v));
    }

    /**
     * The base context is wrapped by LocaleHelper before any resources are resolved, so the
     * strings and layouts loaded in onCreate come from that context.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel_list);
        // Called after setContentView, so the header views it may touch already exist.
        WalletBalanceHelper.refreshHeaderWallet(this);
        recyclerView = findViewById(R.id.panel_list_recycler);
        headerMarketName = findViewById(R.id.header_market_name);
        headerWallet = findViewById(R.id.header_wallet);
        headerBack = findViewById(R.id.header_back);
        // headerBack must exist in activity_panel_list; unlike the bottom bar views it is used
        // without a null check.
        headerBack.setOnClickListener(v -> closeScreen(v));
        // The adapter later reads the market name back from this view rather than from the intent.
        headerMarketName.setText(getIntent().getStringExtra("market_name"));
        // Selecting the TextView is what lets marquee ellipsizing scroll a long name, if the
        // layout enables it.
        headerMarketName.setSelected(true);
        // The extras are read once here and given to the adapter, which keeps its own final
        // copies. Later changes to these fields do not reach it.
        isOpen = getIntent().getStringExtra("is_open");
        isClose = getIntent().getStringExtra("is_close");
        openTime = getIntent().getStringExtra("open_time");
        closeTime = getIntent().getStringExtra("close_time");
        gameType = getIntent().getStringExtra("game_type");

        // Two columns; the item decoration below assumes exactly this span count through position
        // % 2.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // 2dp converted to pixels for this screen's density, e.g. 6px at density 3.0.
        final int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // Guard so a second pass through this code on the same RecyclerView does not stack another
        // decoration and double the gaps.
        if (recyclerView.getItemDecorationCount() == 0) {
            // Even spacing between the two grid columns; no top gap on the first row.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    // NO_POSITION occurs for views being removed; returning early leaves the
                    // offsets RecyclerView passed in unchanged.
                    int position = parent.getChildAdapterPosition(view);
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    int column = position % 2;
                    // Splits the spacing so outer edges get a full gap and the middle gap sums to
                    // one. With spacing 6: column 0 gets left 6 and right 3, column 1 gets left 3
                    // and right 6, so the two cards are 3 + 3 = 6 apart.
                    outRect.left = spacing - column * spacing / 2;
                    outRect.right = (column + 1) * spacing / 2;
                    // Positions 0 and 1 make up the first row, so only they get no top gap; every
                    // later card is spaced from the row above.
                    outRect.top = position < 2 ? 0 : spacing;
                    outRect.bottom = 0;
                }
            });
        }

        // buildItems runs only here, so the list reflects the config as it stood when this screen
        // was created.
        adapter = new PanelCardAdapter(this, buildItems(gameType), headerMarketName.getText().toString(), isOpen, isClose, openTime, closeTime, gameType);
        recyclerView.setAdapter(adapter);
        setupBottomNavigation();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds PanelItem cards and turns taps into game screens. It holds a copy of the market state
     * so each launch forwards the same values.
     */
    public static class PanelCardAdapter extends RecyclerView.Adapter<PanelCardAdapter.PanelCardViewHolder> {
        public final Context context;
        public final List<PanelItem> items;
        public final String marketName;
        public final String isOpen;
        public final String isClose;
        public final String openTime;
        public final String closeTime;
        public final String gameType;

        public PanelCardAdapter(Context context, List<PanelItem> items, String marketName, String isOpen, String isClose, String openTime, String closeTime, String gameType) {
            this.context = context;
            // A null list becomes an empty list, so getItemCount returns 0 and the grid is empty
            // instead of throwing.
            this.items = items == null ? Arrays.asList() : items;
            this.marketName = marketName;
            this.isOpen = isOpen;
            this.isClose = isClose;
            this.openTime = openTime;
            this.closeTime = closeTime;
            // A missing game type is forwarded to game screens as "main"; buildItems had already
            // treated null the same way as "main".
            this.gameType = gameType == null ? "main" : gameType;
        }

        /**
         * True only when is_open is exactly "0" and is_close exactly "1"; if either is null or any
         * other value, nothing is restricted.
         */
        private boolean isOpenOnly() { return "0".equals(isOpen) && "1".equals(isClose); }
        // Games that show the info dialog instead of opening while is_open is "0" and is_close is "1".
        private boolean isRestrictedGame(String name) {
            if (!isOpenOnly()) return false;
            // Must match the buildItems labels character for character. Example: in the "0"/"1"
            // state, tapping "Jodi Digit" shows the dialog, while "Single Ank" is not listed and
            // opens normally.
            String[] restricted = {
                "Jodi Digit BOX", "Red Bracket", "Jodi Digit", "Jodi Bulk",
                "Family Jodi (Group)", "Digit Base Jodi", "Full Sangam",
                "Half Sangam - Open", "Half Sangam - Close", "Half Sangam Family A", "Half Sangam Family B", "Full Sangam Family"
            };
            for (String r : restricted) {
                if (r.equals(name)) return true;
            }
            return false;
        }

        @NonNull
        @Override
        public PanelCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A fresh card view is inflated only when RecyclerView has no recycled holder to
            // reuse.
            View view = ViewUtils.inflate(parent, R.layout.item_panel_card, parent, false);
            return new PanelCardViewHolder(view);
        }

        /**
         * The restriction check runs before any launch, so a restricted game never reaches its
         * activity. Otherwise the exact label picks the activity. Each branch puts the same six
         * extras (market_name, game_type, is_open, is_close, open_time, close_time), and the
         * receiving screens read them under these keys.
         */
        private void openGame(PanelItem item, View view) {
            if (isRestrictedGame(item.name)) {
                showInfoDialog(item.name);
                return;
            }
            // Adding a game means a new branch here plus matching entries in all three buildItems
            // arrays and a case in checkGameEnabled.
            if (item.name.equals("Single Ank")) {
                Intent intent = new Intent(context, SingleAnkActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Single Ank Bulk")) {
                Intent intent = new Intent(context, SingleDigitBulkActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Jodi Digit")) {
                Intent intent = new Intent(context, JodiDigitActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Jodi Bulk")) {
                Intent intent = new Intent(context, JodiBulkActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Family Jodi (Group)")) {
                Intent intent = new Intent(context, GroupJodiActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Panel Family Group")) {
                Intent intent = new Intent(context, PanelGroupActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Digit Base Jodi")) {
                Intent intent = new Intent(context, DigitBaseJodiActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Single Pana Bulk")) {
                Intent intent = new Intent(context, SinglePanaBulkActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Double Pana Bulk")) {
                Intent intent = new Intent(context, DoublePanaBulkActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("SP-DP-TP")) {
                Intent intent = new Intent(context, SpDpTpActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Choice Pana SP-DP")) {
                Intent intent = new Intent(context, ChoicePanaSpDpTpActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("SP Motor")) {
                Intent intent = new Intent(context, SpMotorActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("DP Motor")) {
                Intent intent = new Intent(context, DpMotorActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Single Pana")) {
                Intent intent = new Intent(context, SinglePanaActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Double Pana")) {
                Intent intent = new Intent(context, DoublePanaActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Triple Pana")) {
                Intent intent = new Intent(context, TriplePanaActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Single Digit BOX")) {
                Intent intent = new Intent(context, SingleDigitBoxActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Jodi Digit BOX")) {
                Intent intent = new Intent(context, JodiDigitBoxActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Triple Pana BOX")) {
                Intent intent = new Intent(context, TriplePanaBoxActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Single Pana BOX")) {
                Intent intent = new Intent(context, SinglePanaBoxActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Double Pana BOX")) {
                Intent intent = new Intent(context, DoublePanaBoxActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("All In One")) {
                Intent intent = new Intent(context, AllInOneActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("ODD EVEN")) {
                Intent intent = new Intent(context, OddEvenActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Red Bracket")) {
                Intent intent = new Intent(context, RedBracketActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Two Digit Panel (CP Panel)")) {
                Intent intent = new Intent(context, TwoDigitPanelActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Full Sangam")) {
                Intent intent = new Intent(context, FullSangamActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Half Sangam - Open")) {
                Intent intent = new Intent(context, HalfSangamOpenActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Half Sangam - Close")) {
                Intent intent = new Intent(context, HalfSangamCloseActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Full Sangam Family")) {
                Intent intent = new Intent(context, FullSangamFamilyActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Half Sangam Family A")) {
                Intent intent = new Intent(context, HalfSangamFamilyAActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else if (item.name.equals("Half Sangam Family B")) {
                Intent intent = new Intent(context, HalfSangamFamilyBActivity.class);
                intent.putExtra("market_name", marketName);
                intent.putExtra("game_type", gameType);
                intent.putExtra("is_open", isOpen);
                intent.putExtra("is_close", isClose);
                intent.putExtra("open_time", openTime);
                intent.putExtra("close_time", closeTime);
                context.startActivity(intent);
            } else {
                // Every label that buildItems can produce has a branch above, so this toast shows
                // only for a name outside those lists.
                Toast.makeText(context, item.name, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull PanelCardViewHolder holder, int position) {
            // The position indexes the adapter's fixed item list directly.
            PanelItem item = items.get(position);
            holder.title.setText(item.name);
            holder.title.setSelected(true);
            // The icon is decoded from assets on each bind, with no cache between binds.
            loadIcon(holder.icon, item.iconName);
            // The listener is set again on every bind, so a recycled holder never keeps the
            // previous card's item.
            holder.itemView.setOnClickListener(v -> openGame(item, v));
            // post queues the call on the view's message queue, so it runs after the current
            // layout pass when the card's width has been set.
            holder.itemView.post(() -> measureItemView(holder));
        }

        /**
         * Static entry point that forwards to openGame with the given adapter.
         */
        static void onItemClick(PanelCardAdapter adapter, PanelItem item, View view) {
            adapter.openGame(item, view);
        }

        /**
         * Static entry point that forwards to measureItemView.
         */
        static void measureHolder(PanelCardViewHolder holder) {
            measureItemView(holder);
        }

        /**
         * Reads the bound card's laid-out width and layout params after the post in
         * onBindViewHolder.
         */
        private static void measureItemView(PanelCardViewHolder holder) {
            int width = holder.itemView.getWidth();
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        }

        /**
         * Opens the named file from the app's assets. Any IOException, such as a missing file,
         * leaves bitmap null, and the stream is closed in finally whether or not decoding worked.
         * BitmapFactory.decodeStream also returns null for data it cannot decode, so both failures
         * end in the same placeholder.
         */
        private void loadIcon(ImageView perform, String fileName) {
            InputStream inputStream = null;
            Bitmap bitmap = null;
            try {
                inputStream = context.getAssets().open(fileName);
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException ignored) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            if (bitmap != null) {
                perform.setImageBitmap(bitmap);
                // The transparent background clears the grey a recycled holder may still carry
                // from an earlier failed icon.
                perform.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            } else {
                // Placeholder for a missing or undecodable icon: a platform gallery drawable on an
                // opaque light-grey background.
                perform.setImageResource(android.R.drawable.ic_menu_gallery);
                perform.setBackgroundColor(0xFFE0E0E0);
            }
        }

        /**
         * The dialog gets the tapped game's label and the market's open and close times; the
         * listener it receives takes no action on OK.
         */
        private void showInfoDialog(String gameName) {
            RestrictedPanelDialog.OkClickListener listener = new RestrictedPanelDialog.OkClickListener() {
                @Override
                public void onOkClicked() {
                }
            };
            new RestrictedPanelDialog(context, gameName, openTime, closeTime, listener).show();
        }

        @Override
        public int getItemCount() {
            // Matches the list given to the constructor, or 0 when that list was null.
            return items.size();
        }

        /**
         * Looks up the icon and title views once per inflated card, so binds reuse them instead of
         * searching the view tree again.
         */
        public static class PanelCardViewHolder extends RecyclerView.ViewHolder {
            public final ImageView icon;
            public final TextView title;

            public PanelCardViewHolder(@NonNull View view) {
                super(view);
                icon = view.findViewById(R.id.panel_icon);
                title = view.findViewById(R.id.panel_title);
            }
        }
    }
}
