/*
 * Feeds a RecyclerView with payment-history rows and, while another page is loading, a progress
 * footer as the last row. Callers append rows with addAll or addItem, and each append notifies the
 * view of one insertion. addProgress appends an empty placeholder item and sets a flag so that
 * getItemViewType reports the last position as footer type 1. removeProgress clears the flag and
 * drops that last element, so the two calls pair up around each page load. Binding fills each text
 * view from the item, shows a "not available" or "NA" string for blank or zero values, and passes
 * taps on the options icon to the listener with the row position.
 */
package com.dalvetix.esignpdf.webapi.adapters;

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
import com.dalvetix.esignpdf.webapi.models.response.paymennthistory.PaymentHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, empty at construction. Only addItem, removeProgress and removeItem change it,
     * and each of them notifies the adapter so that view positions stay in step with list indexes.
     */
    private List<PaymentHistoryItem> items;

    /**
     * True only between addProgress and removeProgress or clear. While it is true, the last list
     * element is the placeholder and is shown as a progress row.
     */
    private boolean showProgress = false;

    /**
     * Receives taps on each row's options icon, together with the position captured when the row
     * was bound.
     */
    private OnItemClickListener listener;

    /**
     * Used only to resolve strings and drawables while binding.
     */
    private Context context;

    public PaymentHistoryAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        items = new ArrayList<>();
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType comes from getItemViewType: 0 is a payment row and 1 is the progress footer.
        switch (viewType) {
            case 0:
                viewHolder = createItemViewHolder(parent, inflater);
                break;
            case 1:
                // The footer inflates a progress bar layout and has no data to bind.
                View v2 = inflater.inflate(R.layout.component_progress_bar, parent, false);
                viewHolder = new ProgressViewHolder(v2);
                break;
        }
        return viewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.component_payment_history, parent, false);
        return new PaymentHistoryViewHolder(v1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final PaymentHistoryItem item = items.get(position);
        // Only type 0 is bound; the footer holder has no fields to fill.
        switch (getItemViewType(position)) {
            case 0:
                final PaymentHistoryViewHolder viewHolder = (PaymentHistoryViewHolder) holder;

                // Each field follows the same pattern: an empty string shows the "not available"
                // text. equalsIgnoreCase("") matches only the empty string, so a whitespace-only
                // value is shown as is, and a null getter result throws here.
                if (!item.getDescription().equalsIgnoreCase("")) {
                    viewHolder.getProductNameView().setText(item.getDescription());
                } else {
                    viewHolder.getProductNameView().setText(context.getResources().getString(R.string.title_not_available));
                }

                // Price has three outcomes. Empty shows "not available", the literal "Rs. 0.0"
                // (any case) shows the NA string, and anything else is shown verbatim, so "Rs.
                // 499.0" displays unchanged.
                if (!item.getPrice().equalsIgnoreCase("")) {
                    if (item.getPrice().equalsIgnoreCase("Rs. 0.0"))
                        viewHolder.getPriceView().setText(context.getResources().getString(R.string.title_na));
                    else
                        viewHolder.getPriceView().setText(item.getPrice());
                } else {
                    viewHolder.getPriceView().setText(context.getResources().getString(R.string.title_not_available));
                }

                // A transaction id of "0" is shown as NA rather than as an id, matching the
                // zero-price case above.
                if (!item.getPaymentTxnID().equalsIgnoreCase("")) {
                    if (item.getPaymentTxnID().equalsIgnoreCase("0"))
                        viewHolder.getPaymentIdView().setText(context.getResources().getString(R.string.title_na));
                    else
                        viewHolder.getPaymentIdView().setText(item.getPaymentTxnID());
                } else {
                    viewHolder.getPaymentIdView().setText(context.getResources().getString(R.string.title_not_available));
                }

                if (!item.getPaymentDate().equalsIgnoreCase("")) {
                    viewHolder.getPaymentDateView().setText(item.getPaymentDate());
                } else {
                    viewHolder.getPaymentDateView().setText(context.getResources().getString(R.string.title_not_available));
                }

                if (!item.getValidity().equalsIgnoreCase("")) {
                    viewHolder.getValidityView().setText(item.getValidity());
                } else {
                    viewHolder.getValidityView().setText(context.getResources().getString(R.string.title_not_available));
                }

                // Status codes "0", "1" and "2" map to the initiated, success and failed labels,
                // each with its own background. Any other code, such as "3", falls to the default
                // branch.
                if (!item.getPaymentStatus().equalsIgnoreCase("")) {
                    switch (item.getPaymentStatus()) {
                        case "0":
                            viewHolder.getStatusView().setText(context.getResources().getString(R.string.title_initiated));
                            viewHolder.getStatusView().setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_recommended, null));
                            break;
                        case "1":
                            viewHolder.getStatusView().setText(context.getResources().getString(R.string.title_success));
                            viewHolder.getStatusView().setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_status_success, null));
                            break;
                        case "2":
                            viewHolder.getStatusView().setText(context.getResources().getString(R.string.title_failed));
                            viewHolder.getStatusView().setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_status_failed, null));
                            break;
                        default:
                            viewHolder.getStatusView().setText(context.getResources().getString(R.string.title_not_available));
                            // Holders are recycled, so an earlier bind may have left a coloured
                            // status background. This restores the one captured when the holder
                            // was created.
                            viewHolder.getStatusView().setBackgroundDrawable(viewHolder.defaultStatusBackground);
                            break;
                    }
                } else {
                    viewHolder.getStatusView().setText(context.getResources().getString(R.string.title_not_available));
                    viewHolder.getStatusView().setBackgroundDrawable(viewHolder.defaultStatusBackground);
                }

                // A new listener is set on every bind, so a recycled holder reports the position
                // of the row it now shows, not the row it showed before.
                viewHolder.getOptionsImageView().setOnClickListener(view -> onItemClick(position, view));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is the loading footer while more items are being fetched.
        if (position != items.size() - 1)
            return 0;

        // Only the final position can be the footer, and only while showProgress is set. For
        // example, with 11 elements and the flag on, position 10 is type 1 and positions 0 to 9
        // are type 0.
        return showProgress ? 1 : 0;
    }

    public PaymentHistoryItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Items are added one at a time, so the view gets one insertion notification per item instead
     * of one range notification.
     */
    public void addAll(List<PaymentHistoryItem> itemsList) {
        for (PaymentHistoryItem item : itemsList) {
            addItem(item);
        }
    }

    public void addItem(PaymentHistoryItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * The placeholder is a real list element, so getItemCount includes the footer row and getItem
     * on the last position returns an empty item.
     */
    public void addProgress() {
        showProgress = true;
        addItem(new PaymentHistoryItem());
    }

    public void removeProgress() {
        showProgress = false;
        // The last element is removed only when the shared static page-start counter is below the
        // list size. For example, with a counter of 10 and 11 elements, index 10 is removed and
        // its removal is notified.
        if (eMudhraeSign.paymentHistoryPageStart < items.size()) {
            int pos = items.size() - 1;
            PaymentHistoryItem item = getItem(pos);
            if (item != null) {
                items.remove(pos);
                notifyItemRemoved(pos);
            }
        }
    }

    private void onItemClick(int position, View view) {
        listener.onItemClick(view, position);
    }

    /**
     * The footer flag is cleared first. Rows are then removed from the front one by one, each with
     * its own removal notification, until getItemCount reaches 0.
     */
    public void clear() {
        showProgress = false;
        while (getItemCount() > 0) {
            removeItem(getItem(0));
        }
    }

    /**
     * The index comes from indexOf, so the lookup depends on the item's equals. If the item is not
     * found, nothing changes and nothing is notified.
     */
    private void removeItem(PaymentHistoryItem item) {
        int pos = items.indexOf(item);
        if (pos > -1) {
            items.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds the views of one payment row. They are looked up once in the constructor and reused on
     * every bind.
     */
    class PaymentHistoryViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView productNameText;
        private AppCompatTextView priceText;
        private AppCompatTextView paymentIdText;
        private AppCompatTextView paymentDateText;
        private AppCompatTextView validityText;
        private AppCompatTextView statusText;
        private AppCompatImageView optionsImage;
        /**
         * The status view's background as inflated. It is used to reset a recycled view when the
         * status is unknown or empty.
         */
        private Drawable defaultStatusBackground;

        PaymentHistoryViewHolder(View itemView) {
            super(itemView);

            productNameText = itemView.findViewById(R.id.tv_sd_item_product_name);
            priceText = itemView.findViewById(R.id.tv_sd_item_price);
            paymentIdText = itemView.findViewById(R.id.tv_sd_item_payment_id);
            paymentDateText = itemView.findViewById(R.id.tv_sd_item_payment_date);
            validityText = itemView.findViewById(R.id.tv_sd_item_validity);
            statusText = itemView.findViewById(R.id.tv_sd_item_payment_status);
            // Read before any bind can replace the status background.
            defaultStatusBackground = statusText.getBackground();
            optionsImage = itemView.findViewById(R.id.iv_sd_item_options);
        }

        AppCompatTextView getProductNameView() {
            return productNameText;
        }

        AppCompatTextView getPriceView() {
            return priceText;
        }

        AppCompatTextView getPaymentIdView() {
            return paymentIdText;
        }

        AppCompatTextView getPaymentDateView() {
            return paymentDateText;
        }

        AppCompatTextView getValidityView() {
            return validityText;
        }

        AppCompatTextView getStatusView() {
            return statusText;
        }

        AppCompatImageView getOptionsImageView() {
            return optionsImage;
        }
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }
}
