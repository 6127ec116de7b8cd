/*
 * Lists country calling codes with a live search. Two lists are kept: filteredItems holds every
 * code added, and items holds the rows shown, which filter rebuilds from filteredItems on each
 * query. Row clicks report the adapter position to the listener. That position indexes the shown
 * list, so getItem resolves it against the current filter result.
 */
package com.dalvetix.esignpdf.webapi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.webapi.models.response.v4.getcountryisdcode.CountryIsdCode;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public OnItemClickListener listener;
    /**
     * items is the displayed subset; filteredItems is the full set and is only ever added to.
     */
    public List<CountryIsdCode> items, filteredItems;

    public CountryCodeAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.filteredItems = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * The query must be non-null. It is lowercased and matched as a substring of the lowercased
     * country name or of the raw ISD code, so "ind" matches India by name and "91" matches by
     * code. An empty query restores every entry. The shown list is emptied and refilled before one
     * full refresh.
     */
    public void filter(String newText) {
        newText = newText.toLowerCase();
        items.clear();
        if (newText.length() == 0) {
            items.addAll(filteredItems);
        } else {
            for (CountryIsdCode country : filteredItems) {
                if (country.getCountryName().toLowerCase().contains(newText) || country.getIsdCode().contains(newText)) {
                    items.add(country);
                }
            }
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        holder = createItemViewHolder(parent, inflater);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CountryIsdCode item = items.get(position);
        CountryCodeAdapter.CountryCodeViewHolder countryCodeViewHolder = (CountryCodeViewHolder) holder;

        // A null entry still gets a row, with the not-available text in both fields.
        if(item != null) {
            countryCodeViewHolder.getCountryNameView().setText(item.getCountryName() + " (" + item.getCountryCode() + ")");
            // The plus sign is prefixed here, so a code held as 91 is shown as +91.
            countryCodeViewHolder.getIsdCodeView().setText("+" + item.getIsdCode());
        } else {
            countryCodeViewHolder.getCountryNameView().setText(context.getResources().getString(R.string.title_not_available));
            countryCodeViewHolder.getIsdCodeView().setText(context.getResources().getString(R.string.title_not_available));
        }
    }

    @NonNull
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.component_country_isd_codes, parent, false);
        return new CountryCodeAdapter.CountryCodeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    public void addItems(List<CountryIsdCode> countryCodes) {
        for (CountryIsdCode transaction : countryCodes) {
            addItem(transaction);
        }
    }

    /**
     * Adds to both lists so that a later empty filter still restores the item, and notifies only
     * the inserted row of the shown list.
     */
    public void addItem(CountryIsdCode item) {
        items.add(item);
        filteredItems.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public CountryIsdCode getItem(int p) {
        return items.get(p);
    }

    public class CountryCodeViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public AppCompatTextView countryNameView, isdCodeView;

        public CountryCodeViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rl_cic_item_main);
            countryNameView = itemView.findViewById(R.id.tv_cic_item_country_name);
            isdCodeView = itemView.findViewById(R.id.tv_cic_item_isd_code);

            root.setOnClickListener(this::onRootClick);
        }

        private void onRootClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or before layout, and the listener receives that value unchanged.
            listener.onItemClick(v, getAdapterPosition());
        }

        private AppCompatTextView getCountryNameView() {
            return countryNameView;
        }

        private AppCompatTextView getIsdCodeView() {
            return isdCodeView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
