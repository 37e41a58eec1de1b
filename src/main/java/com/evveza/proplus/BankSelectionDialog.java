/*
 * Shows a full-screen dialog that lists a fixed set of banks, narrows the list as the user types,
 * and reports the tapped bank to a caller-supplied listener. The bank list is built once in the
 * constructor, before any view exists. onCreate then inflates the layout, looks up the views,
 * attaches the adapter and finally the search watcher; the watcher calls into the adapter, so it
 * must come last. Picking a row calls the listener, if one was given, and then dismisses the
 * dialog. The close button only dismisses, so the listener is called only from the row-pick
 * callback.
 */
package com.evveza.proplus;

import app.common.Bank;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listener and the bank list for its whole lifetime; the three view-related fields stay
 * null until onCreate runs, so the setup helpers must not be called before that.
 */
public class BankSelectionDialog extends Dialog {

    /**
     * Receives the bank the user tapped; it runs just before the dialog is dismissed.
     */
    public interface OnBankSelectedListener { void onBankSelected(Bank bank); }

    public final Context context;
    public final OnBankSelectedListener listener;
    /**
     * Assigned in setupRecyclerView; the search watcher reads it, so it must exist before any text
     * change can arrive.
     */
    public BankAdapter adapter;
    public EditText searchEditText;
    public RecyclerView banksRecyclerView;
    /**
     * Master list handed to the adapter; the field is filled once in the constructor and never
     * reassigned.
     */
    public final List<Bank> banks;

    public BankSelectionDialog(Context context, OnBankSelectedListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.banks = loadBanks();
    }

    /**
     * Returns a fresh list of 39 entries on each call. Each entry passes two display strings, a
     * drawable resource and a four-letter uppercase code to Bank. Adding a bank means adding a
     * line here and a matching drawable.
     */
    private List<Bank> loadBanks() {
        List<Bank> p = new ArrayList<>();
        p.add(new Bank("State Bank of India", "SBI", R.drawable.sbin_logo, "SBIN"));
        p.add(new Bank("Punjab National Bank", "PNB", R.drawable.punb_logo, "PUNB"));
        p.add(new Bank("Bank of Baroda", "BOB", R.drawable.barb_logo, "BARB"));
        p.add(new Bank("Canara Bank", "CANARA", R.drawable.cnrb_logo, "CNRB"));
        p.add(new Bank("Union Bank of India", "UNION", R.drawable.ubin_logo, "UBIN"));
        p.add(new Bank("Bank of India", "BOI", R.drawable.bkid_logo, "BKID"));
        p.add(new Bank("Indian Bank", "INDIAN", R.drawable.idib_logo, "IDIB"));
        p.add(new Bank("Central Bank of India", "CENTRAL", R.drawable.cbin_logo, "CBIN"));
        p.add(new Bank("Indian Overseas Bank", "IOB", R.drawable.ioba_logo, "IOBA"));
        p.add(new Bank("UCO Bank", "UCO", R.drawable.ucba_logo, "UCBA"));
        p.add(new Bank("Bank of Maharashtra", "BOM", R.drawable.mahb_logo, "MAHB"));
        p.add(new Bank("Punjab & Sind Bank", "PSB", R.drawable.psib_logo, "PSIB"));
        p.add(new Bank("IDBI Bank", "IDBI", R.drawable.ibkl_logo, "IBKL"));
        p.add(new Bank("HDFC Bank", "HDFC", R.drawable.hdfc_logo, "HDFC"));
        p.add(new Bank("ICICI Bank Limited", "ICICI", R.drawable.icic_logo, "ICIC"));
        p.add(new Bank("Axis Bank", "AXIS", R.drawable.utib_logo, "UTIB"));
        p.add(new Bank("Kotak Mahindra Bank Limited", "KOTAK", R.drawable.kkbk_logo, "KKBK"));
        p.add(new Bank("Yes Bank", "YES", R.drawable.yesb_logo, "YESB"));
        p.add(new Bank("IndusInd Bank", "INDUS", R.drawable.indb_logo, "INDB"));
        p.add(new Bank("Federal Bank", "FEDERAL", R.drawable.fdrl_logo, "FDRL"));
        p.add(new Bank("South Indian Bank", "SIB", R.drawable.sibl_logo, "SIBL"));
        p.add(new Bank("Karnataka Bank Limited", "KARNATAKA", R.drawable.karb_logo, "KARB"));
        p.add(new Bank("City Union Bank", "CUB", R.drawable.ciub_logo, "CIUB"));
        p.add(new Bank("Tamilnad Mercantile Bank Limited", "TMB", R.drawable.tmbl_logo, "TMBL"));
        p.add(new Bank("DCB Bank Limited", "DCB", R.drawable.dcbl_logo, "DCBL"));
        p.add(new Bank("RBL Bank Limited", "RBL", R.drawable.ratn_logo, "RATN"));
        p.add(new Bank("Bandhan Bank", "BANDHAN", R.drawable.bdbl_logo, "BDBL"));
        p.add(new Bank("IDFC First Bank Limited", "IDFC", R.drawable.idfb_logo, "IDFB"));
        p.add(new Bank("Jammu and Kashmir Bank", "J&K", R.drawable.jaka_logo, "JAKA"));
        p.add(new Bank("Karur Vysya Bank", "KVB", R.drawable.kvbl_logo, "KVBL"));
        p.add(new Bank("The Nainital Bank Limited", "NAINITAL", R.drawable.ntbl_logo, "NTBL"));
        p.add(new Bank("CSB Bank Limited", "CSB", R.drawable.csbk_logo, "CSBK"));
        p.add(new Bank("Dhanalakshmi Bank", "DHANALAKSHMI", R.drawable.dlxb_logo, "DLXB"));
        p.add(new Bank("Standard Chartered Bank", "SCB", R.drawable.scbl_logo, "SCBL"));
        p.add(new Bank("AU Small Finance Bank Limited", "AU", R.drawable.aubl_logo, "AUBL"));
        p.add(new Bank("Ujjivan Small Finance Bank Ltd", "UJJIVAN", R.drawable.ujvn_logo, "UJVN"));
        p.add(new Bank("Airtel Payments Bank", "AIRTEL", R.drawable.airp_logo, "AIRP"));
        p.add(new Bank("Jio Payments Bank", "JIO", R.drawable.jiop_logo, "JIOP"));
        p.add(new Bank("Paytm Payments Bank", "PAYTM", R.drawable.pytm_logo, "PYTM"));
        return p;
    }

    /**
     * Must run after setContentView; before that these lookups find nothing, and the setup steps
     * that follow would throw on the null views.
     */
    private void findViews() {
        searchEditText = findViewById(R.id.search_edit_text);
        banksRecyclerView = findViewById(R.id.banks_recycler_view);
    }

    /**
     * The adapter gets its own lambda rather than the outer listener. The listener is called only
     * when non-null, and dismiss() runs in both cases, so a dialog built with a null listener
     * still closes on a tap.
     */
    private void setupRecyclerView() {
        adapter = new BankAdapter(banks, bank -> {
            if (listener != null) listener.onBankSelected(bank);
            dismiss();
        });
        // A vertical linear layout; without a layout manager, RecyclerView lays out no items at
        // all.
        banksRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        banksRecyclerView.setAdapter(adapter);
    }

    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
            // Re-filters on every edit with the whole current text rather than just the changed
            // range; the other two TextWatcher callbacks are required by the interface but do
            // nothing.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.filter(s.toString()); // no String.trim()
            }
        });
    }

    /**
     * Target of the close button's method reference; the View argument is ignored.
     */
    private void closeDialog(View v) { dismiss(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the title so the dialog's default title area shows nothing above the custom
        // layout.
        setTitle(null);
        setContentView(R.layout.dialog_bank_selection);
        Window w = getWindow();
        // Window styling is skipped if getWindow returns null. Otherwise the window fills the
        // screen, FLAG_FULLSCREEN hides the status bar, and the transparent background keeps the
        // default dialog frame from showing around the layout.
        if (w != null) {
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            w.setBackgroundDrawableResource(android.R.color.transparent);
            w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Order matters: views first, then the adapter, then the watcher that calls
        // adapter.filter.
        findViews();
        setupRecyclerView();
        setupSearch();
        // Relies on the layout having a close_button view; if it is missing, findViewById returns
        // null and this line throws.
        findViewById(R.id.close_button).setOnClickListener(this::closeDialog);
    }
}
