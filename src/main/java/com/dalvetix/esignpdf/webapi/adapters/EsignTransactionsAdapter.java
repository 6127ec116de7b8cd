/*
 * Shows e-sign transactions in a paged RecyclerView, with a progress row at the bottom while the
 * next page loads. addProgressItem appends an empty placeholder and sets loading, which makes
 * getItemViewType return type 1 for the last position. removeProgressItem clears the flag and
 * drops the placeholder, and clear empties the list and resets the flag. Type 0 rows show the ASP
 * name, transaction id, formatted date and a status badge. Only pending transactions show an
 * options icon, and tapping it reaches the OnItemClickListener.
 */
package com.dalvetix.esignpdf.webapi.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.dalvetix.esignpdf.webapi.models.response.esigntransaction.ESignTransactionItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EsignTransactionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set only while a progress placeholder is expected at the end of items. getItemViewType reads
     * it for every row.
     */
    public boolean loading = false;
    public Context context;
    public OnItemClickListener listener;
    public List<ESignTransactionItem> items;

    public EsignTransactionsAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        listener = onItemClickListener;
        items = new ArrayList<>();
    }

    public ESignTransactionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    /**
     * Appends each item at the end in turn. If a progress placeholder is still present, the new
     * rows go after it.
     */
    public void addItems(List<ESignTransactionItem> items) {
        for (ESignTransactionItem item : items) {
            addItem(item);
        }
    }

    public void addItem(ESignTransactionItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * loading is reset first, so no remaining row is treated as the progress footer while rows are
     * removed from the front one at a time.
     */
    public void clear() {
        loading = false;
        while (getItemCount() > 0) {
            ESignTransactionItem item = getItem(0);
            removeItem(item);
        }
    }

    /**
     * Removes the first entry that equals the item. Items not in the list are ignored.
     */
    public final void removeItem(ESignTransactionItem item) {
        int position = items.indexOf(item);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * The placeholder is a blank item that getItemViewType turns into the footer, because it is
     * last and loading is true. Call removeProgressItem before adding the next page, otherwise the
     * new rows land after the placeholder and the last real row is drawn as the footer.
     */
    public void addProgressItem() {
        loading = true;
        addItem(new ESignTransactionItem());
    }

    public void removeProgressItem() {
        loading = false;
        // The last entry is removed only when the list holds more than eMudhraeSign.pageSize
        // entries. For example, with pageSize 10, eleven entries (ten rows plus the placeholder)
        // lose the last one, and ten or fewer remove nothing. Only the placeholder (no id) goes.
        if (eMudhraeSign.pageSize < items.size()) {
            int position = items.size() - 1;
            if (getItem(position).getId() == null) {
                items.remove(position);
                notifyItemRemoved(position);
            }
        }
    }


    // While loading, the last position shows the progress footer.
    @Override
    public int getItemViewType(int position) {
        // For example, with four items and loading set, position 3 is type 1 and positions 0 to 2
        // are type 0. With loading cleared, every position is type 0.
        return (position == items.size() - 1 && loading) ? 1 : 0;
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // getItemViewType only ever returns 0 or 1, so these two cases cover every row this
        // adapter produces.
        switch (viewType) {
            case 0:
                viewHolder = inflateTransactionHolder(parent, inflater);
                break;
            case 1:
                // The progress row has no fields to fill; onBindViewHolder skips binding for it.
                View itemView = inflater.inflate(R.layout.component_progress_bar, parent, false);
                viewHolder = new ProgressViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @NonNull
    public final RecyclerView.ViewHolder inflateTransactionHolder(ViewGroup parent, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.component_esign_transactions, parent, false);
        return new TransactionViewHolder(itemView);
    }


    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ESignTransactionItem item = items.get(position);

        // Only transaction rows are bound, because the footer placeholder has no data to show.
        if (getItemViewType(position) == 0) {
            TransactionViewHolder viewHolder = (TransactionViewHolder) holder;
            viewHolder.aspNameView.setText(String.format(context.getResources().getString(R.string.title_asp_name_with_value), item.getAspName()));
            viewHolder.txnIdView.setText(String.format(context.getResources().getString(R.string.title_txn_id), item.getId()));

            // Both formats use the default locale. Input in "yyyy-MM-dd HH:mm:ss" form is shown as
            // day, short month name and year, then two spaces, then 12-hour time with an AM/PM
            // marker. On a ParseException the raw string is shown instead.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy  hh:mm:ss aa");
            try {
                viewHolder.txnDateView.setText(outputFormat.format(Objects.requireNonNull(df.parse(item.getTransactionDate()))));
            } catch (ParseException exp) {
                viewHolder.txnDateView.setText(item.getTransactionDate());
            }

            // Status is compared as text: "2" means pending and "1" means signed. Any other value,
            // including an empty string, is shown as failed.
            if (item.getTransactionStatus().equalsIgnoreCase("2")) {
                viewHolder.txnStatusView.setText(context.getResources().getString(R.string.title_pending));
                viewHolder.txnStatusView
                        .setBackgroundDrawable(ResourcesCompat
                                .getDrawable(context.getResources(),
                                        R.drawable.item_bg_recommended, null));

                // Only pending rows show the options icon. The other statuses use INVISIBLE, which
                // keeps the icon's space in the layout so rows stay aligned.
                viewHolder.optionsView.setVisibility(View.VISIBLE);
            } else if (item.getTransactionStatus().equalsIgnoreCase("1")) {
                viewHolder.txnStatusView.setText(context.getResources().getString(R.string.title_signed));
                viewHolder.txnStatusView
                        .setBackgroundDrawable(ResourcesCompat
                                .getDrawable(context.getResources(),
                                        R.drawable.item_bg_status_success, null));

                viewHolder.optionsView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.txnStatusView.setText(context.getResources().getString(R.string.title_failed));
                viewHolder.txnStatusView
                        .setBackgroundDrawable(ResourcesCompat
                                .getDrawable(context.getResources(),
                                        R.drawable.item_bg_status_failed, null));

                viewHolder.optionsView.setVisibility(View.INVISIBLE);
            }

            // The click reports the row's current adapter position at the time of the click.
            viewHolder.optionsView.setOnClickListener(v -> {
                int currentPosition = viewHolder.getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION) {
                    onItemClicked(currentPosition, v);
                }
            });
        }

    }


    private void onItemClicked(int position, View view) {
        listener.onItemClick(view, position);
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);

        }
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView aspNameView;
        public AppCompatTextView txnIdView;
        public AppCompatTextView txnDateView;
        public AppCompatTextView txnStatusView;
        public AppCompatImageView optionsView;

        public TransactionViewHolder(View itemView) {
            super(itemView);

            aspNameView = itemView.findViewById(R.id.tv_eth_item_asp_name);
            txnIdView = itemView.findViewById(R.id.tv_eth_item_txn_id);
            txnDateView = itemView.findViewById(R.id.tv_eth_item_txn_date);
            txnStatusView = itemView.findViewById(R.id.tv_eth_item_txn_status);
            optionsView = itemView.findViewById(R.id.iv_eth_item_options);

        }

    }
}
