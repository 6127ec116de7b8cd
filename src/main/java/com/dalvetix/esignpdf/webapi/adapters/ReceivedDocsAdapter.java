/*
 * Lists received documents in a RecyclerView, with a progress footer at the end while another page
 * loads. addAll and addDoc append documents. addProgress appends an empty ReceivedDocument and
 * flags the last position as footer type 1, and removeProgress drops it again. Each data row shows
 * the file name, a received-from line filled from getDocName, and the creation time, converted
 * from the server pattern to a display pattern when it parses. Taps on a row's options icon reach
 * the listener with the position captured at bind time.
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
import com.dalvetix.esignpdf.webapi.models.response.v2.receiveddocs.ReceivedDocument;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ReceivedDocsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list. It includes the placeholder document while showProgress is true.
     */
    private List<ReceivedDocument> docs;

    /**
     * While this is set, getItemViewType reports the last position as the footer type.
     */
    private boolean showProgress = false;

    private OnDocClickListener listener;

    private Context context;

    public ReceivedDocsAdapter(Context context, OnDocClickListener listener) {
        this.context = context;
        this.listener = listener;
        docs = new ArrayList<>();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ReceivedDocument item = docs.get(position);
        // Only type 0 is bound; the footer holder has nothing to fill.
        switch (getItemViewType(position)) {
            case 0:
                final DocViewHolder viewHolder = (DocViewHolder) holder;
                viewHolder.getNameView().setText(String.format(context.getResources().getString(R.string.title_document_name_with_value), item.getFileName()));
                viewHolder.getReceivedFromView().setText(String.format(context.getResources().getString(R.string.title_received_from_with_value), item.getDocName()));

                // Both formatters are created on each bind, so no formatter state is shared
                // between rows. They use the device's default locale and time zone, so month names
                // in the display pattern follow the locale.
                DateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DateFormat appDateFormat = new SimpleDateFormat("dd-MMM-yyyy  hh:mm:ss aa");

                try {
                    viewHolder.getDateTimeView().setText(String.format(context.getResources().getString(R.string.title_date_time_with_value), appDateFormat.format(Objects.requireNonNull(serverDateFormat.parse(item.getCreatedDate())))));
                } catch (ParseException e) {
                    // If the server string does not match the expected pattern, it is shown
                    // unchanged inside the same label.
                    viewHolder.getDateTimeView().setText(String.format(context.getResources().getString(R.string.title_date_time_with_value), item.getCreatedDate()));
                }

                viewHolder.getOptionsImageView().setOnClickListener(view -> onItemClick(position, view));
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // 0 is a document row and 1 is the progress footer, as returned by getItemViewType.
        switch (viewType) {
            case 0:
                viewHolder = createDocViewHolder(parent, inflater);
                break;
            case 1:
                View v2 = inflater.inflate(R.layout.component_progress_bar, parent, false);
                viewHolder = new ProgressViewHolder(v2);
                break;
        }
        return viewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder createDocViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.component_received_docs, parent, false);
        return new DocViewHolder(v1);
    }

    @Override
    public int getItemCount() {
        return docs == null ? 0 : docs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is the loading footer while more documents are being fetched.
        if (position != docs.size() - 1)
            return 0;

        // For example, with 21 elements and the flag on, only position 20 is type 1.
        return showProgress ? 1 : 0;
    }

    public ReceivedDocument getDoc(int position) {
        return docs.get(position);
    }

    public void addAll(List<ReceivedDocument> docsList) {
        for (ReceivedDocument doc : docsList) {
            addDoc(doc);
        }
    }

    public void addDoc(ReceivedDocument doc) {
        docs.add(doc);
        notifyItemInserted(docs.size() - 1);
    }

    public void addProgress() {
        showProgress = true;
        // The placeholder has no document id, which is how removeProgress recognises it.
        addDoc(new ReceivedDocument());
    }

    /**
     * Removes the last element when it is the placeholder (a document without an id), only when
     * eMudhraeSign.receivedDocsPageStart is below the document count.
     */
    public void removeProgress() {
        showProgress = false;
        if (eMudhraeSign.receivedDocsPageStart < docs.size()) {
            int pos = docs.size() - 1;
            ReceivedDocument doc = getDoc(pos);
            // A document that has an id stays in place even when it is last, so only a placeholder
            // is removed.
            if (doc.getDocumentId() == null) {
                docs.remove(pos);
                notifyItemRemoved(pos);
            }
        }
    }

    private void onItemClick(int position, View view) {
        listener.onItemClick(view, position);
    }

    public void clear() {
        // The footer flag is cleared before the drain, and each removal from the front is notified
        // separately.
        showProgress = false;
        while (getItemCount() > 0) {
            removeDoc(getDoc(0));
        }
    }

    private void removeDoc(ReceivedDocument doc) {
        // The index comes from indexOf, so the lookup depends on ReceivedDocument's equals. If the
        // document is not found, nothing changes.
        int pos = docs.indexOf(doc);
        if (pos > -1) {
            docs.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public interface OnDocClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds the views of one document row, looked up once when the holder is created.
     */
    class DocViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView nameText;
        private AppCompatTextView receivedFromText;
        private AppCompatTextView dateTimeText;
        private AppCompatImageView optionsImage;

        DocViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_rd_item_doc_name);
            receivedFromText = itemView.findViewById(R.id.tv_rd_item_received_from);
            dateTimeText = itemView.findViewById(R.id.tv_rd_item_date_time);
            optionsImage = itemView.findViewById(R.id.iv_rd_item_options);
        }

        AppCompatTextView getNameView() {
            return nameText;
        }

        AppCompatTextView getReceivedFromView() {
            return receivedFromText;
        }

        AppCompatTextView getDateTimeView() {
            return dateTimeText;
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
