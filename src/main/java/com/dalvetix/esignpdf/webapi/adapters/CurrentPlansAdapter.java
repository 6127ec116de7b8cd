/*
 * Shows the user's current subscription plans as cards with a description, signing type and
 * validity dates. Items are appended through addItem or addItems, and each insertion is notified
 * on its own. clearItems empties the list by repeatedly removing the first entry. On bind, each
 * text field falls back to the not-available string when the plan's value is empty.
 */
package com.dalvetix.esignpdf.webapi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.webapi.models.response.v4.currentplans.CurrentPlanItem;

import java.util.ArrayList;
import java.util.List;

public class CurrentPlansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<CurrentPlanItem> items;

    public CurrentPlansAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Removes from the head one item at a time, so each removal fires notifyItemRemoved at index
     * 0; 3 plans mean three removals at position 0. removeItem finds the first equal entry, which
     * is index 0 here.
     */
    public void clearItems() {
        while (getItemCount() > 0) {
            removeItem(getItem(0));
        }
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
        CurrentPlanItem item = items.get(position);
        CurrentPlansAdapter.PlanViewHolder planViewHolder = (PlanViewHolder) holder;

        // The description, subscription type and both dates must be non-null, because
        // equalsIgnoreCase is called on each. An empty string selects the not-available text.
        if (!item.getDescription().equalsIgnoreCase("")) {
            planViewHolder.getDescriptionView().setText(item.getDescription());
        } else {
            planViewHolder.getDescriptionView().setText(context.getResources().getString(R.string.title_not_available));
        }

        // Maps the subscription type code to a label: 1 eSign, 2 Aadhaar, 3 DSC, 6 all three. Any
        // other non-empty code sets no text in this method.
        if (!item.getSubscriptionType().equalsIgnoreCase("")) {
            if (item.getSubscriptionType().equalsIgnoreCase("1")) {
                planViewHolder.getSubscriptionTypeView().setText("Subscription Type: eSign based Signing");
            } else if (item.getSubscriptionType().equalsIgnoreCase("2")) {
                planViewHolder.getSubscriptionTypeView().setText("Subscription Type: Aadhaar based Signing");
            } else if (item.getSubscriptionType().equalsIgnoreCase("3")) {
                planViewHolder.getSubscriptionTypeView().setText("Subscription Type: DSC based Signing");
            } else if (item.getSubscriptionType().equalsIgnoreCase("6")) {
                planViewHolder.getSubscriptionTypeView().setText("Subscription Type: eSign + Aadhaar + DSC Signing");
            }
        } else {
            planViewHolder.getSubscriptionTypeView().setText(context.getResources().getString(R.string.title_not_available));
        }

        // Both validity dates are shown exactly as received, with no parsing or reformatting.
        if (!item.getValidFrom().equalsIgnoreCase("")) {
            planViewHolder.getValidFromView().setText(item.getValidFrom());
        } else {
            planViewHolder.getValidFromView().setText(context.getResources().getString(R.string.title_not_available));
        }

        if (!item.getValidTill().equalsIgnoreCase("")) {
            planViewHolder.getValidToView().setText(item.getValidTill());
        } else {
            planViewHolder.getValidToView().setText(context.getResources().getString(R.string.title_not_available));
        }
    }

    @NonNull
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.component_current_plans, parent, false);
        return new CurrentPlansAdapter.PlanViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    public void addItems(List<CurrentPlanItem> currentPlanItems) {
        for (CurrentPlanItem transaction : currentPlanItems) {
            addItem(transaction);
        }
    }

    /**
     * Appends and notifies only the new last position, so existing rows are not rebound.
     */
    public void addItem(CurrentPlanItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Looks the item up with indexOf, so the first element equal to it is removed. An item not in
     * the list is ignored and nothing is notified.
     */
    public final void removeItem(CurrentPlanItem item) {
        int position = items.indexOf(item);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public CurrentPlanItem getItem(int p) {
        return items.get(p);
    }

    /**
     * Holds the four text views of one component_current_plans card.
     */
    public class PlanViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView descriptionView, subscriptionTypeView, validFromView, validToView;

        public PlanViewHolder(View itemView) {
            super(itemView);
            descriptionView = itemView.findViewById(R.id.tv_sd_cp_description);
            subscriptionTypeView = itemView.findViewById(R.id.tv_sd_cp_subscription_type);
            validFromView = itemView.findViewById(R.id.tv_sd_cp_valid_from);
            validToView = itemView.findViewById(R.id.tv_sd_cp_valid_to);
        }

        private AppCompatTextView getDescriptionView() {
            return descriptionView;
        }

        private AppCompatTextView getSubscriptionTypeView() {
            return subscriptionTypeView;
        }

        private AppCompatTextView getValidFromView() {
            return validFromView;
        }

        private AppCompatTextView getValidToView() {
            return validToView;
        }
    }
}
