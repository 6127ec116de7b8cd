/*
 * Shows a list of DSC application records in a RecyclerView, one row per DscDetail, and passes
 * taps on a row's options icon to the supplied listener with that row's position. onBindViewHolder
 * fills the text views from the item. It hides the validity block when a date is empty, and it
 * picks the status badge background and the options icon's visibility from the status text. The
 * add, addAll, remove and clear methods change the backing list and send one insert or remove
 * notification per item, while changes made straight to the public items list send none.
 */
package com.dalvetix.esignpdf.webapi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.webapi.models.response.v2.getdscdetails.DscDetail;

import java.util.ArrayList;
import java.util.List;

public class DscListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to look up strings and drawables while rows are bound.
     */
    public Context context;
    /**
     * Starts empty and belongs to the adapter; the row count and every position refer to this
     * list.
     */
    public List<DscDetail> items;
    /**
     * Receives the tapped options icon and the row's adapter position at the time of the tap.
     */
    public OnItemClickListener listener;

    public DscListAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the parent's context so the row picks up its theme; viewType is ignored because
        // every row uses the same layout.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflateViewHolder(parent, inflater);
    }

    @NonNull
    public final RecyclerView.ViewHolder inflateViewHolder(ViewGroup parent, LayoutInflater inflater) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params are resolved against it.
        View view = inflater.inflate(R.layout.component_manage_dsc, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DscDetail item = items.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        // Each text field follows one pattern: null leaves the view untouched, so a recycled row
        // keeps its last item's text; empty shows the not-available string; otherwise the value is
        // shown. Here both parts must be non-empty, e.g. details "Class 3" and type "Signing" give
        // "Class 3 (Signing)".
        if (item.getCertificateDetails() != null && item.getTypeDescription() != null) {
            if (!item.getCertificateDetails().equalsIgnoreCase("") && !item.getTypeDescription().equalsIgnoreCase("")) {
                ViewHolder.getDetails(viewHolder).setText(item.getCertificateDetails() + " (" + item.getTypeDescription() + ")");
            } else {
                ViewHolder.getDetails(viewHolder).setText(context.getResources().getString(R.string.title_not_available));
            }
        }

        // Shown with a fixed English label, e.g. an ID of 1234 becomes "Application ID: 1234".
        if (item.getApplicationId() != null) {
            if (!item.getApplicationId().equalsIgnoreCase("")) {
                ViewHolder.getApplicationId(viewHolder).setText("Application ID: " + item.getApplicationId());
            } else {
                ViewHolder.getApplicationId(viewHolder).setText(context.getResources().getString(R.string.title_not_available));
            }
        }

        if (item.getRequestedDate() != null) {
            if (!item.getRequestedDate().equalsIgnoreCase("")) {
                ViewHolder.getRequestDate(viewHolder).setText("Requested Date: " + item.getRequestedDate());
            } else {
                ViewHolder.getRequestDate(viewHolder).setText(context.getResources().getString(R.string.title_not_available));
            }
        }

        // A recycled row may have hidden its validity: it shows again unless a date below is empty.
        ViewHolder.getValidityLayout(viewHolder).setVisibility(View.VISIBLE);
        // Either date being empty hides the whole validity block, though the not-available text is
        // still written into the hidden view; a null date leaves the block visible with whatever
        // text it last held.
        if (item.getValidFrom() != null) {
            if (!item.getValidFrom().equalsIgnoreCase("")) {
                ViewHolder.getValidFrom(viewHolder).setText(item.getValidFrom());
            } else {
                ViewHolder.getValidityLayout(viewHolder).setVisibility(View.GONE);
                ViewHolder.getValidFrom(viewHolder).setText(context.getResources().getString(R.string.title_not_available));
            }
        }

        if (item.getValidUpto() != null) {
            if (!item.getValidUpto().equalsIgnoreCase("")) {
                ViewHolder.getValidTo(viewHolder).setText(item.getValidUpto());
            } else {
                ViewHolder.getValidityLayout(viewHolder).setVisibility(View.GONE);
                ViewHolder.getValidTo(viewHolder).setText(context.getResources().getString(R.string.title_not_available));
            }
        }

        // With a null status nothing below runs, so the badge text, background, options visibility
        // and click handler all stay as the recycled row last had them.
        if (item.getStatus() != null) {
            ViewHolder.getStatus(viewHolder).setText(item.getStatus());
            // Options start visible so a row reused from a hidden state shows them again. Matching
            // ignores case but is otherwise exact, so a status outside every list keeps the icon
            // visible and the previous item's badge background.
            ViewHolder.getOptions(viewHolder).setVisibility(View.VISIBLE);

            if (item.getStatus().equalsIgnoreCase("Pending") || item.getStatus().equalsIgnoreCase("Reissue - Pending")) {
                // Pending rows hide options only when the global flag is set. Otherwise the icon
                // stays visible.
                if (eMudhraeSign.hidePendingDscOptions) {
                    ViewHolder.getOptions(viewHolder).setVisibility(View.INVISIBLE);
                }
                ViewHolder.getStatus(viewHolder).setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_recommended, null));

            } else if (item.getStatus().equalsIgnoreCase("Approved") || item.getStatus().equalsIgnoreCase("Downloaded") ||
                    item.getStatus().equalsIgnoreCase("Reissue - Downloaded") || item.getStatus().equalsIgnoreCase("Reissue - Approved") ||
                    item.getStatus().equalsIgnoreCase("Approved by CA") ||
                    item.getStatus().equalsIgnoreCase("Approved (CCA Root 2022)") || item.getStatus().equalsIgnoreCase("Approved (CCA Root 2014)")) {
                ViewHolder.getOptions(viewHolder).setVisibility(View.VISIBLE);
                ViewHolder.getStatus(viewHolder).setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_status_success, null));

            } else if (item.getStatus().equalsIgnoreCase("Rejected") || item.getStatus().equalsIgnoreCase("Reissued")
                    || item.getStatus().equalsIgnoreCase("Approved (Reissued)") || item.getStatus().equalsIgnoreCase("Expired") ||
                    item.getStatus().equalsIgnoreCase("Cancelled by user")) {
                ViewHolder.getStatus(viewHolder).setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_status_failed, null));
                // INVISIBLE, unlike GONE, keeps the icon's space in the row's layout.
                ViewHolder.getOptions(viewHolder).setVisibility(View.INVISIBLE);

            } else if (item.getStatus().equalsIgnoreCase("Revoked")) {
                ViewHolder.getOptions(viewHolder).setVisibility(View.INVISIBLE);
                ViewHolder.getStatus(viewHolder).setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_status_failed, null));

            }

            // The click listener is attached only when the status is non-null, and it reports the
            // holder's current adapter position at click time.
            ViewHolder.getOptions(viewHolder).setOnClickListener(view -> {
                // NO_POSITION comes back when the holder is no longer tied to an item, for example
                // while it is being removed; such taps are dropped.
                int currentPosition = viewHolder.getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION) {
                    handleItemClick(currentPosition, view);
                }
            });
        }
    }

    private void handleItemClick(int pos, View view) {
        listener.onItemClick(view, pos);
    }

    @Override
    public int getItemCount() {
        // Returns zero if the public items field has been set to null.
        return items == null ? 0 : items.size();
    }

    public void add(DscDetail item) {
        items.add(item);
        // The new item is the last entry, so it is reported at size minus one, e.g. a third item
        // at position 2.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Appends in order with one insert notification per item rather than a single range notice; a
     * null list throws when iterated.
     */
    public void addAll(List<DscDetail> items) {
        for (DscDetail item : items) {
            add(item);
        }
    }

    public void clear() {
        // Removes from the front one item at a time, each with its own remove notification, until
        // the count reaches zero.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public final void remove(DscDetail item) {
        // Found by equals, so only the first match is removed; an item not in the list is ignored
        // and sends no notification.
        int position = items.indexOf(item);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public DscDetail getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return items.get(position);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Finds the row's views once when the holder is created, so binding does no view lookups; the
     * static getters only return those fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView detailsView, applicationIdView, requestDateView, validFromView, validToView, statusView;
        public AppCompatImageView optionsView;
        public LinearLayoutCompat validityLayout;

        public ViewHolder(View view) {
            super(view);
            detailsView = view.findViewById(R.id.tv_md_item_certificate_details);
            applicationIdView = view.findViewById(R.id.tv_md_item_application_id);
            requestDateView = view.findViewById(R.id.tv_md_item_req_date);
            validFromView = view.findViewById(R.id.tv_md_item_valid_from);
            validToView = view.findViewById(R.id.tv_md_item_valid_to);
            statusView = view.findViewById(R.id.tv_md_item_status);
            optionsView = view.findViewById(R.id.iv_md_item_options);
            validityLayout = view.findViewById(R.id.ll_md_item_validity);
        }

        public static AppCompatTextView getDetails(ViewHolder viewHolder) {
            return viewHolder.detailsView;
        }

        public static AppCompatTextView getApplicationId(ViewHolder viewHolder) {
            return viewHolder.applicationIdView;
        }

        public static AppCompatTextView getRequestDate(ViewHolder viewHolder) {
            return viewHolder.requestDateView;
        }

        public static AppCompatTextView getValidFrom(ViewHolder viewHolder) {
            return viewHolder.validFromView;
        }

        public static LinearLayoutCompat getValidityLayout(ViewHolder viewHolder) {
            return viewHolder.validityLayout;
        }

        public static AppCompatTextView getValidTo(ViewHolder viewHolder) {
            return viewHolder.validToView;
        }

        public static AppCompatTextView getStatus(ViewHolder viewHolder) {
            return viewHolder.statusView;
        }

        public static AppCompatImageView getOptions(ViewHolder viewHolder) {
            return viewHolder.optionsView;
        }
    }
}
