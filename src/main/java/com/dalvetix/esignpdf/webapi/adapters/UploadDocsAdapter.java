/*
 * Lists the documents to be uploaded, one row per DocumentEntry. Each row shows the document name,
 * a document type label, and either a select-files icon or the chosen file name. Entries are
 * appended through addItem or addItems, and getDocuments hands back the adapter's own list.
 * Changes made through that list only show once the caller notifies the adapter. Taps on a row's
 * actions area reach the OnItemClickListener with the row's adapter position.
 */
package com.dalvetix.esignpdf.webapi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.webapi.models.response.v5.documentlist.DocumentEntry;

import java.util.ArrayList;
import java.util.List;

public class UploadDocsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<DocumentEntry> documents;

    public final Context context;

    public OnItemClickListener listener;


    public UploadDocsAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        documents = new ArrayList<>();
        listener = onItemClickListener;
    }


    /**
     * Returns the backing list itself, not a copy, so edits to its entries change what later binds
     * display.
     */
    public List<DocumentEntry> getDocuments() {
        return documents;
    }

    @Override
    public int getItemCount() {
        return (documents == null) ? 0 : documents.size();
    }

    /**
     * Appends the entries in order, with one insert notification per entry.
     */
    public void addItems(List<DocumentEntry> documents) {
        for (DocumentEntry document : documents) {
            addItem(document);
        }
    }

    /**
     * The new entry is always last, so its inserted index is the size minus one.
     */
    public void addItem(DocumentEntry document) {
        documents.add(document);
        notifyItemInserted(documents.size() - 1);
    }


    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, LayoutInflater.from(parent.getContext()));
    }

    @NonNull
    public final RecyclerView.ViewHolder inflateViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.component_upload_docs_item, parent, false);
        return new UploadDocsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DocumentEntry document = documents.get(position);
        UploadDocsViewHolder viewHolder = (UploadDocsViewHolder) holder;

        // An empty document name shows the not-available text instead.
        if (!document.getDocumentName().equalsIgnoreCase("")) {
            viewHolder.nameView.setText(document.getDocumentName());
        } else {
            viewHolder.nameView.setText(context.getResources().getString(R.string.title_not_available));
        }

        // With no selected type, the label comes from the required flag: "1" shows Required and
        // any other non-empty value shows Not Required. An empty flag clears docTypeView's text.
        if (document.getSelectedDocType() == null) {
            if (!document.getIsDocumentTypeRequired().equalsIgnoreCase(""))
                if (document.getIsDocumentTypeRequired().equalsIgnoreCase("1"))
                    viewHolder.docTypeView.setText("Required");
                else
                    viewHolder.docTypeView.setText("Not Required");
            else
                viewHolder.docTypeView.setText("");
        } else {
            // A non-empty selected type is shown as it is. An empty one falls back to the required
            // flag, and here any flag other than "1", empty included, shows Not Required rather
            // than clearing the text. For example, a selected type of "" with flag "1" shows
            // Required.
            if (!document.getSelectedDocType().equalsIgnoreCase(""))
                viewHolder.docTypeView.setText(document.getSelectedDocType());
            else if (document.getIsDocumentTypeRequired().equalsIgnoreCase("1"))
                viewHolder.docTypeView.setText("Required");
            else
                viewHolder.docTypeView.setText("Not Required");

        }

        // A null or empty file name shows the select-files icon and hides the name. Otherwise the
        // icon is GONE and the file name is shown, so a row never shows both.
        if (document.getFileName() == null || document.getFileName().equalsIgnoreCase("")) {
            viewHolder.selectFilesImage.setVisibility(View.VISIBLE);
            viewHolder.fileNameView.setVisibility(View.GONE);
        } else {
            viewHolder.selectFilesImage.setVisibility(View.GONE);
            viewHolder.fileNameView.setVisibility(View.VISIBLE);
            viewHolder.fileNameView.setText(document.getFileName());
        }

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class UploadDocsViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout actionsLayout;

        public AppCompatTextView nameView;
        public AppCompatTextView docTypeView;
        public AppCompatImageView selectFilesImage;
        public AppCompatTextView fileNameView;

        public UploadDocsViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_ud_item_name);
            docTypeView = itemView.findViewById(R.id.tv_ud_item_doc_type);
            actionsLayout = itemView.findViewById(R.id.fl_ud_item_actions);
            selectFilesImage = itemView.findViewById(R.id.iv_ud_select_files);
            fileNameView = itemView.findViewById(R.id.tv_ud_item_file_name);

            // The whole actions area is the click target, and the position is read at tap time, so
            // it follows any inserts made since binding.
            actionsLayout.setOnClickListener(v -> onActionClick(v));

        }

        private void onActionClick(View view) {
            listener.onItemClick(view, getAdapterPosition());
        }

    }
}
