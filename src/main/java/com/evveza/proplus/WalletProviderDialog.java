/*
 * Shows a fixed list of wallet providers in a dialog and reports the one the user taps. The dialog
 * builds its list in the constructor, and onCreate hands that list and selectProvider to
 * ProviderAdapter. Each bound row gets a DispatchClickListener with opcode 17, whose click reaches
 * ProviderViewHolder.handleClick. That method calls the adapter's callback, which is
 * selectProvider, so the outer listener hears of the choice and the dialog closes.
 */
package com.evveza.proplus;

import androidx.annotation.NonNull;
import app.common.ViewUtils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for selecting a wallet provider
 */
public class WalletProviderDialog extends Dialog {

    public final Context context;
    public final OnProviderSelectedListener callback;
    /**
     * Filled once by populateProviders in the constructor, so it is ready before onCreate passes
     * it to the adapter; rows appear in insertion order, nine in all, with "Other" last.
     */
    public ArrayList<WalletProvider> providers;

    public interface OnProviderSelectedListener {
        void onProviderSelected(WalletProvider provider);
    }

    public static class WalletProvider {
        public final String name;
        public final int iconRes;
        /**
         * Short lowercase identifier for the provider, separate from the display name.
         */
        public final String key;

        public WalletProvider(String name, int iconRes, String key) {
            this.name = name;
            this.iconRes = iconRes;
            this.key = key;
        }

        public String getName() { return name; }
        public int getIconRes() { return iconRes; }
        public String getKey() { return key; }
    }

    public WalletProviderDialog(@NonNull Context context, OnProviderSelectedListener callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        populateProviders();
    }

    private void populateProviders() {
        providers = new ArrayList<>();
        providers.add(new WalletProvider("Paytm Wallet", R.drawable.ic_paytm, "paytm"));
        providers.add(new WalletProvider("PhonePe Wallet", R.drawable.ic_phonepe, "phonepe"));
        providers.add(new WalletProvider("Google Pay", R.drawable.ic_googlepay, "gpay"));
        providers.add(new WalletProvider("Amazon Pay", R.drawable.ic_wallet, "amazonpay"));
        providers.add(new WalletProvider("MobiKwik", R.drawable.ic_wallet, "mobikwik"));
        providers.add(new WalletProvider("Freecharge", R.drawable.ic_wallet, "freecharge"));
        providers.add(new WalletProvider("JioMoney", R.drawable.ic_wallet, "jiomoney"));
        providers.add(new WalletProvider("Airtel Money", R.drawable.ic_airtel, "airtelmoney"));
        providers.add(new WalletProvider("Other", R.drawable.ic_wallet, "other"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wallet_provider_selection);

        RecyclerView recyclerView = findViewById(R.id.wallet_provider_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets selectProvider rather than the caller's listener, so a row tap both
        // reports the provider and dismisses the dialog.
        recyclerView.setAdapter(new ProviderAdapter(providers, this::selectProvider));
    }

    private void selectProvider(WalletProvider provider) {
        if (callback != null) {
            callback.onProviderSelected(provider);
        }
        // Dismisses even when no callback was given, so a selection closes the dialog whether or
        // not a listener was passed in.
        dismiss();
    }

    /**
     * Adapter for the provider list.
     */
    public class ProviderAdapter extends RecyclerView.Adapter<ProviderAdapter.ProviderViewHolder> {

        /**
         * Same list instance as the dialog's providers field, passed in rather than copied.
         */
        public final List<WalletProvider> providers;
        /**
         * Inside this adapter and its holders, the name callback means this field, which shadows
         * the dialog's own callback field.
         */
        public final OnProviderSelectedListener callback;

        public ProviderAdapter(List<WalletProvider> providers, OnProviderSelectedListener callback) {
            this.providers = providers;
            this.callback = callback;
        }

        @NonNull
        @Override
        public ProviderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = ViewUtils.inflate(parent, R.layout.item_wallet_provider, parent, false);
            return new ProviderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ProviderViewHolder holder, int position) {
            holder.bind(providers.get(position));
        }

        @Override
        public int getItemCount() {
            return providers.size();
        }

        /**
         * View holder for each provider row.
         */
        public class ProviderViewHolder extends RecyclerView.ViewHolder {
            public final ImageView icon;
            public final TextView nameView;

            public ProviderViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.wallet_provider_icon);
                nameView = itemView.findViewById(R.id.wallet_provider_name);
            }

            public static void onItemClick(ProviderViewHolder holder, WalletProvider provider, View view) {
                holder.handleClick(provider, view);
            }

            public void bind(WalletProvider provider) {
                icon.setImageResource(provider.getIconRes());
                nameView.setText(provider.getName());

                // Set on every bind because a recycled holder shows a different provider; the
                // listener carries this holder and the current provider to onItemClick.
                itemView.setOnClickListener(new DispatchClickListener(17, this, provider));
            }

            private void handleClick(WalletProvider provider, View view) {
                // Resolves to ProviderAdapter.callback; given the wiring in onCreate, this runs
                // selectProvider for the tapped provider.
                if (callback != null) {
                    callback.onProviderSelected(provider);
                }
            }
        }
    }

}
