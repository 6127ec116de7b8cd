/*
 * Shows document types in a RecyclerView list that can be narrowed by a name search. Two lists
 * work together: filteredItems keeps every type ever added, while items holds what is on screen
 * and what positions refer to. addItem appends to both lists, and filter rebuilds items from
 * filteredItems, so filtering with an empty string always brings the full list back. Row taps go
 * to the OnItemClickListener with the tapped row's adapter position.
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
import com.dalvetix.esignpdf.webapi.models.response.v2.documenttype.DocumentType;

import java.util.ArrayList;
import java.util.List;

public class DocumentTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;

    public List<DocumentType> items;
    /**
     * The full set of added types. filter only reads from it and never changes it.
     */
    public List<DocumentType> filteredItems;

    public OnItemClickListener listener;


    public DocumentTypeAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        items = new ArrayList<>();
        filteredItems = new ArrayList<>();
        listener = onItemClickListener;
    }

    /**
     * The position indexes the visible list, so after a filter it matches the row the user sees,
     * not the order in which items were added.
     */
    public DocumentType getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    public void addItems(List<DocumentType> items) {
        for (DocumentType item : items) {
            addItem(item);
        }
    }

    /**
     * Matching is a case-insensitive substring test on the name, so "card" matches "Card Copy". An
     * empty string restores every added type in the order it was added. The whole list is redrawn
     * because rows can vanish or return at any position.
     */
    public void filter(String text) {
        text = text.toLowerCase();
        items.clear();
        if (text.length() == 0) {
            items.addAll(filteredItems);
        } else {
            for (DocumentType item : filteredItems) {
                if (item.getName().toLowerCase().contains(text)) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The new row always lands last in items, so its inserted position is the size minus one.
     * While a filter is active, the item is shown even if its name does not match.
     */
    public void addItem(DocumentType item) {
        items.add(item);
        filteredItems.add(item);
        notifyItemInserted(items.size() - 1);
    }


    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, LayoutInflater.from(parent.getContext()));
    }

    @NonNull
    public final RecyclerView.ViewHolder inflateViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.component_document_type, parent, false);
        return new DocumentTypeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DocumentType item = items.get(position);
        DocumentTypeViewHolder viewHolder = (DocumentTypeViewHolder) holder;
        // A null entry shows the not-available text in place of a name.
        if (item != null) {
            viewHolder.nameView.setText(item.getName());
        } else {
            viewHolder.nameView.setText(context.getResources().getString(R.string.title_not_available));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class DocumentTypeViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public AppCompatTextView nameView;

        public DocumentTypeViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_dt_item_main);
            nameView = itemView.findViewById(R.id.tv_dt_item_document_type_name);
            rootLayout.setOnClickListener(v -> onItemClicked(v));

        }

        private void onItemClicked(View view) {
            listener.onItemClick(view, getAdapterPosition());
        }
    }
}
