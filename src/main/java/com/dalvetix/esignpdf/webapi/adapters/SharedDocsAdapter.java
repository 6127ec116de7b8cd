/*
 * Paged RecyclerView adapter for documents the user has shared, one row per SharedDocument. While
 * loading is true, the last item is a placeholder added by addProgressItem and drawn as a progress
 * bar (view type 1); every other row is a document row (type 0). removeProgressItem must run
 * before addAll appends a page, because it only removes the placeholder while that is the last
 * row. The options icon on each document row reports the row's position to the listener.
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
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.webapi.models.response.v2.shareddocs.SharedDocument;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SharedDocsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<SharedDocument> items;
    /**
     * Set by addProgressItem and cleared by clear and removeProgressItem; getItemViewType reads it
     * to decide whether the last row is a progress bar.
     */
    public boolean loading = false;
    public OnItemClickListener listener;

    public SharedDocsAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.listener = listener;

    }

    public void addAll(List<SharedDocument> items) {
        for (SharedDocument item : items) {
            addItem(item);
        }
    }

    public void addProgressItem() {
        loading = true;
        // loading is set before the add, so the row inserted here is bound as type 1.
        addItem(new SharedDocument());
    }

    public void clear() {
        // Reset first, so that rows left during the removals are not treated as a progress bar.
        loading = false;
        while (getItemCount() > 0) {
            removeItem(getItem(0));
        }
    }

    @NonNull
    public final RecyclerView.ViewHolder createSharedDocViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.component_shared_docs, parent, false);
        return new SharedDocViewHolder(v1);
    }

    public final void removeItem(SharedDocument item) {
        // indexOf uses equals, so the first matching index is removed; an item not in the list is
        // ignored.
        int itemIndex = items.indexOf(item);
        if (itemIndex > -1) {
            items.remove(itemIndex);
            notifyItemRemoved(itemIndex);
        }
    }

    /**
     * This removes the last row when it is the placeholder (a document without an id). With
     * minListSize or fewer rows, only the flag is cleared and the last row stays in the list.
     */
    public void removeProgressItem() {
        loading = false;
        // For example, if minListSize were 10, a list of 11 rows has its last row checked, while a
        // list of 10 is left as it is.
        if (eMudhraeSign.minListSize < items.size()) {
            int position = items.size() - 1;
            SharedDocument item = getItem(position);
            // A null document id is what marks the last row as the placeholder; a real document in
            // that spot is kept.
            if (item.getDocumentId() == null) {
                items.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        SharedDocument document = items.get(position);
        // Type 1 rows fall through to default and bind nothing, since the progress layout needs no
        // data.
        switch (getItemViewType(position)) {
            case 0:
                final SharedDocViewHolder docHolder = (SharedDocViewHolder) holder;
                docHolder.docNameView.setText(document.getFileName());
                docHolder.sharedToView.setText(String.format(context.getResources().getString(R.string.title_shared_to_with_value), document.getEmailId()));

                // The input pattern is 24-hour with seconds; the output uses a short month name,
                // two spaces, and a 12-hour clock with an AM/PM marker.
                DateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DateFormat outputDateFormat = new SimpleDateFormat("dd-MMM-yyyy  hh:mm:ss aa");
                try {
                    // getCreatedDate() must be non-null; only ParseException is caught below.
                    docHolder.dateTimeView.setText(String.format(context.getResources().getString(R.string.title_date_time_with_value), outputDateFormat.format(Objects.requireNonNull(inputDateFormat.parse(document.getCreatedDate())))));
                } catch (ParseException e) {
                    // When the text does not match the input pattern, the raw date string is shown
                    // unformatted.
                    docHolder.dateTimeView.setText(String.format(context.getResources().getString(R.string.title_date_time_with_value), document.getCreatedDate()));
                }

                // Captures the position from this bind; it is not re-read when the icon is tapped.
                docHolder.optionsView.setOnClickListener(view -> onItemClicked(position, view));
                break;
            default:
                break;
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                viewHolder = createSharedDocViewHolder(parent, inflater);
                break;
            case 1:
                // The progress row uses a holder with no fields, because nothing is bound into it.
                View v1 = inflater.inflate(R.layout.component_progress_bar, parent, false);
                viewHolder = new ProgressViewHolder(v1);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    private void onItemClicked(int position, View view){
        listener.onItemClick(view, position);
    }

    public void addItem(SharedDocument item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public SharedDocument getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    // While loading, the last row is the progress bar (type 1)
    @Override
    public int getItemViewType(int position) {
        // For example, with 5 items and loading true, position 4 is type 1 and positions 0 to 3
        // are type 0; an empty list matches no position.
        if (position == items.size() - 1 && loading) return 1;
        return 0;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class SharedDocViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView docNameView;
        public AppCompatTextView sharedToView;
        public AppCompatTextView dateTimeView;
        public AppCompatImageView optionsView;


        public SharedDocViewHolder(View view) {
            super(view);
            docNameView = view.findViewById(R.id.tv_sd_item_doc_name);
            sharedToView = view.findViewById(R.id.tv_sd_item_shared_to);
            dateTimeView = view.findViewById(R.id.tv_sd_item_date_time);
            optionsView = view.findViewById(R.id.iv_sd_item_options);
        }
    }


}
