/*
 * Lists DSC requests in a RecyclerView, one card per request showing product name, partner name
 * and request time. The adapter works on the very list passed to its constructor, so addItem,
 * removeItem and clear change that same list object. Each of these tells the RecyclerView about
 * every single change. Tapping a card passes the card view and its adapter position to the
 * OnItemClickListener.
 */
package com.dalvetix.esignpdf.webapi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.webapi.models.response.v7.partnerinitiatedapplicantresp.DscRequestItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DscRequestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<DscRequestItem> items;
    public Context context;
    public OnItemClickListener listener;

    public DscRequestsAdapter(Context context, List<DscRequestItem> items, OnItemClickListener onItemClickListener) {
        this.context = context;
        // The reference is stored as given, with no copy. If it is null, getItemCount reports
        // zero, but addItem needs a non-null list.
        this.items = items;
        listener = onItemClickListener;
    }

    public DscRequestItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    /**
     * Items are added one at a time, so each one gets its own insert notification at the end.
     */
    public void addItems(List<DscRequestItem> items) {
        for (DscRequestItem item : items) {
            addItem(item);
        }
    }

    /**
     * Appends at the end, so the inserted index is the new size minus one.
     */
    public void addItem(DscRequestItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Removes from the front one entry at a time. Each removal is announced at position 0, so the
     * RecyclerView sees single row removals instead of a full reload.
     */
    public void clear() {
        while (getItemCount() > 0) {
            DscRequestItem item = getItem(0);
            removeItem(item);
        }
    }

    /**
     * Finds the item with equals, so when duplicates exist only the first equal entry is removed.
     * An item that is not in the list is ignored.
     */
    public final void removeItem(DscRequestItem item) {
        int position = items.indexOf(item);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }


    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, LayoutInflater.from(parent.getContext()));
    }

    @NonNull
    public final RecyclerView.ViewHolder inflateViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.component_dsc_requests_item, parent, false);
        return new DscRequestViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DscRequestItem item = items.get(position);
        DscRequestViewHolder viewHolder = (DscRequestViewHolder) holder;


        // The product name is shown bare, while the partner and date values below get one leading
        // space. Any null field shows the not-available text.
        if (item.getProductName() != null) {
            viewHolder.productNameView.setText(String.format("%s", item.getProductName()));
        } else {
            viewHolder.productNameView.setText(R.string.title_not_available);
        }

        if (item.getPartnerName() != null) {
            viewHolder.partnerNameView.setText(String.format(" %s", item.getPartnerName()));
        } else {
            viewHolder.partnerNameView.setText(R.string.title_not_available);
        }

        // Request dates in "yyyy-MM-dd HH:mm:ss" form are reformatted to day, short US English
        // month name, year and 24-hour time. Text that fails to parse is shown raw, still with the
        // leading space.
        if (item.getRequestDate() != null) {
            DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
            try {
                Date dateTime = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss").parse(item.getRequestDate());
                if (dateTime != null) {
                    viewHolder.dateTimeView.setText(String.format(" %s", formatter.format(dateTime)));
                }
            } catch (ParseException exp) {
                viewHolder.dateTimeView.setText(String.format(" %s", item.getRequestDate()));
            }

        } else {
            viewHolder.dateTimeView.setText(R.string.title_not_available);
        }


    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class DscRequestViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView partnerNameView;
        public AppCompatTextView productNameView;
        public AppCompatTextView dateTimeView;
        public CardView cardView;

        public DscRequestViewHolder(View itemView) {
            super(itemView);

            partnerNameView = itemView.findViewById(R.id.tv_rv_dsc_req_partner_name);
            productNameView = itemView.findViewById(R.id.tv_rv_dsc_req_product_name);
            dateTimeView = itemView.findViewById(R.id.tv_rv_dsc_req_date_time);

            cardView = itemView.findViewById(R.id.cd_rv_dsc_req);

            // The position is read when the card is tapped, so it reflects any inserts or removals
            // made since the row was bound.
            cardView.setOnClickListener(v -> onCardClick(v));
        }

        private void onCardClick(View view) {
            listener.onItemClick(view, getAdapterPosition());

        }
    }
}
