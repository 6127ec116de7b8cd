/*
 * Lists documents the user has signed, with an optional loading row at the end for paging.
 * showLoadingFooter appends a blank transaction and sets showLoader. While that flag holds,
 * getItemViewType makes the last row view type 1, and onCreateViewHolder inflates a progress bar
 * for it. removeLastItem clears the flag and drops that placeholder, and clearItems resets the
 * flag before emptying the list. Ordinary rows show the document id, a reformatted request date
 * and a coloured status badge, and their options icon reports the row position to the listener.
 */
package com.dalvetix.esignpdf.webapi.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.webapi.models.response.v2.signedbyme.SignedByMeTransaction;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class SignedByMeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public OnItemClickListener listener;
    public List<SignedByMeTransaction> items;
    /**
     * True while the last list entry is the loading placeholder instead of a transaction.
     */
    public boolean showLoader = false;

    public SignedByMeAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    public void addItems(List<SignedByMeTransaction> signedByMeTransactions) {
        for (SignedByMeTransaction transaction : signedByMeTransactions) {
            addItem(transaction);
        }
    }

    /**
     * The placeholder is a freshly constructed SignedByMeTransaction, and removeLastItem expects
     * its document id to be null before dropping it.
     */
    public void showLoadingFooter() {
        showLoader = true;
        addItem(new SignedByMeTransaction());
    }

    /**
     * Clears the flag first, so no entry is treated as the footer while rows are removed. Each
     * removal is notified at position 0.
     */
    public void clearItems() {
        showLoader = false;
        while (getItemCount() > 0) {
            removeItem(getItem(0));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType produces only types 0 and 1, so one of the two cases below always
        // assigns the holder.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                holder = createItemViewHolder(parent, inflater);
                break;
            case 1:
                View view = inflater.inflate(R.layout.component_progress_bar, parent, false);
                holder = new SignedByMeAdapter.LoadingViewHolder(view);
                break;
        }
        return holder;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The item is read for both view types, but the loading row has no case below, so nothing
        // is bound to it.
        SignedByMeTransaction item = items.get(position);

        switch (getItemViewType(position)) {
            case 0:
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                itemViewHolder.getTxnIdView().setText(item.getDocumentId());

                // Dates arrive as 24-hour yyyy-MM-dd HH:mm:ss and are shown as day, abbreviated
                // month and year, then two spaces and 12-hour time with an AM/PM marker. A null or
                // empty date shows Not Available, and an unparseable one is shown as received.
                DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DateFormat targetFormat = new SimpleDateFormat("dd-MMM-yyyy  hh:mm:ss aa");
                Date date = null;

                try {
                    if (item.getTransactionDate() != null && !item.getTransactionDate().equalsIgnoreCase("")) {
                        date =  originalFormat.parse(item.getTransactionDate());
                        Objects.requireNonNull(date);
                        itemViewHolder.getRequestDateView().setText(String.format(context.getResources().getString(R.string.title_request_date), targetFormat.format(date)));
                    } else {
                        itemViewHolder.getRequestDateView().setText(String.format(context.getResources().getString(R.string.title_request_date), "Not Available"));
                    }
                } catch (ParseException e) {
                    itemViewHolder.getRequestDateView().setText(String.format(context.getResources().getString(R.string.title_request_date),item.getTransactionDate()));
                }

                // A recycled row may have been a failed one: its options icon shows again.
                itemViewHolder.getOptionsView().setVisibility(View.VISIBLE);
                // Status must be non-null. The codes are 2 pending, 1 signed and 0 failed, and
                // each sets its own label and badge background. Any other code changes neither the
                // label nor the background here.
                if (item.getTransactionStatus().equalsIgnoreCase("2")) {
                    itemViewHolder.getStatusView().setText(context.getResources().getString(R.string.title_pending));
                    Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_recommended,null);
                    itemViewHolder.getStatusView().setBackgroundDrawable(drawable);
                } else if (item.getTransactionStatus().equalsIgnoreCase("1")) {
                    itemViewHolder.getStatusView().setText(context.getResources().getString(R.string.title_signed));
                    Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_status_success,null);
                    itemViewHolder.getStatusView().setBackgroundDrawable(drawable);
                } else if (item.getTransactionStatus().equalsIgnoreCase("0")) {
                    itemViewHolder.getStatusView().setText(context.getResources().getString(R.string.title_failed));
                    Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_status_failed,null);
                    itemViewHolder.getStatusView().setBackgroundDrawable(drawable);
                    itemViewHolder.getOptionsView().setVisibility(View.INVISIBLE);
                }

                // The lambda captures the bind-time position, which the listener receives on
                // click.
                itemViewHolder.getOptionsView().setOnClickListener(v -> onItemClick(position, v)
                );
                break;
        }
    }

    private void onItemClick(int position, View view) {
        listener.onItemClick(view, position);
    }

    @NonNull
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.component_signed_by_me, parent, false);
        return new SignedByMeAdapter.ItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 10 entries and showLoader set, position 9 is the loading row. Once
        // showLoader is cleared, the same entry binds as an ordinary row.
        return (position == items.size() - 1 && showLoader) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    public void addItem(SignedByMeTransaction item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Removes the first entry equal to the given one and notifies that position; an absent item
     * changes nothing.
     */
    public final void removeItem(SignedByMeTransaction item) {
        int position = items.indexOf(item);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * The list must be non-empty, because the last entry is fetched before any check. showLoader
     * is cleared in every case, whether or not the row is removed.
     */
    public void removeLastItem() {
        showLoader = false;
        int position = items.size() - 1;
        SignedByMeTransaction item = getItem(position);

        // The last row is dropped only while the list is longer than eMudhraeSign.minListSize,
        // and only when it is the footer's placeholder (a transaction without an id).
        if(eMudhraeSign.minListSize<items.size())
            if (item.getDocumentId() == null) {
                items.remove(position);
                notifyItemRemoved(position);
            }
    }

    public SignedByMeTransaction getItem(int p) {
        return items.get(p);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds the id, request date and status text views, plus the options icon, of one signed
     * document row.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder  {
        public AppCompatTextView txnIdView;
        public AppCompatTextView requestDateView;
        public AppCompatTextView statusView;
        public AppCompatImageView optionsView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            txnIdView = itemView.findViewById(R.id.tv_sbm_item_txn_id);
            requestDateView = itemView.findViewById(R.id.tv_sbm_item_txn_req_date);
            statusView = itemView.findViewById(R.id.tv_sbm_item_txn_status);
            optionsView = itemView.findViewById(R.id.iv_sbm_item_options);
        }

        private AppCompatTextView getTxnIdView() {
            return txnIdView;
        }

        private AppCompatTextView getRequestDateView() {
            return requestDateView;
        }

        private AppCompatTextView getStatusView() {
            return statusView;
        }

        private AppCompatImageView getOptionsView() {
            return optionsView;
        }
    }

    /**
     * Needs no view lookups, because the progress bar row is never bound.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
