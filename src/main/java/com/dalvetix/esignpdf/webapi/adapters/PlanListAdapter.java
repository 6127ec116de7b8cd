/*
 * Shows purchasable plans in a RecyclerView that uses a single row layout. Callers fill it with
 * addAll or addPlan and empty it with clear, and each change notifies the view one item at a time.
 * Binding turns each PlanDetails into a description, a validity, a transaction count, a price, an
 * optional struck-through original price with the saving, and a recommended badge. Each row's
 * continue button reports its current adapter position to the listener, and getPlan maps that
 * position back to the plan.
 */
package com.dalvetix.esignpdf.webapi.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.webapi.models.response.planlist.PlanDetails;

import java.util.ArrayList;
import java.util.List;

public class PlanListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Empty at construction. Only addPlan and removePlan change it, and each notifies the adapter.
     */
    private List<PlanDetails> plans;

    private OnPlanClickListener listener;

    private Context context;

    public PlanListAdapter(Context context, OnPlanClickListener listener) {
        this.context = context;
        plans = new ArrayList<>();
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // There is only one view type, so viewType is not used.
        viewHolder = createPlanViewHolder(parent, inflater);
        return viewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder createPlanViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.component_plan_item, parent, false);
        return new PlanViewHolder(v1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final PlanDetails item = plans.get(position);
        final PlanViewHolder viewHolder = (PlanViewHolder) holder;

        // A blank description, duration or transaction count shows "not available". Non-empty
        // duration and count values are inserted into formatted resource strings.
        if (!item.getDescription().equalsIgnoreCase(""))
            viewHolder.getDescriptionView().setText(item.getDescription());
        else
            viewHolder.getDescriptionView().setText(context.getResources().getString(R.string.title_not_available));

        if (!item.getDuration().equalsIgnoreCase(""))
            viewHolder.getValidityView().setText(String.format(context.getString(R.string.title_validity_with_colon), item.getDuration()));
        else
            viewHolder.getValidityView().setText(context.getResources().getString(R.string.title_not_available));

        if (!item.getTransactionCount().equalsIgnoreCase(""))
            viewHolder.getTransactionsView().setText(String.format(context.getString(R.string.title_transactions_with_colon), item.getTransactionCount()));
        else
            viewHolder.getTransactionsView().setText(context.getResources().getString(R.string.title_not_available));

        // A final price of "0" shows the free label and skips the price span. The test compares
        // strings, so a value such as "0.0" does not match and is parsed and shown as a price.
        if (item.getFinalPrice().equalsIgnoreCase("0")) {
            viewHolder.getPriceView().setText(context.getResources().getString(R.string.title_free));
        } else {
            // Emptiness is tested on getPrice, but the amount shown is getFinalPrice, parsed with
            // Double.parseDouble. A non-numeric final price throws NumberFormatException.
            if (!item.getPrice().equalsIgnoreCase("")) {
                SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
                priceBuilder.append("Price: ");
                priceBuilder.append(EsignUtils.formatPriceSpan(context, Double.parseDouble(item.getFinalPrice()), R.color.colorPrimary));
                viewHolder.getPriceView().setText(priceBuilder, TextView.BufferType.SPANNABLE);
            } else
                viewHolder.getPriceView().setText(context.getResources().getString(R.string.title_not_available));
        }

        // Any discount other than the string "0" shows the original price struck through in red
        // and the saving in green. For example, price "500", final "400" and discount "100" show
        // "Price: " with 400, then 500 struck through, then "You Save: " with 100.
        if (!item.getDiscount().equalsIgnoreCase("0")) {
            SpannableStringBuilder originalPriceBuilder = new SpannableStringBuilder();
            originalPriceBuilder.append(EsignUtils.formatPriceSpan(context, Double.parseDouble(item.getPrice()), android.R.color.holo_red_light));
            viewHolder.getOriginalPriceView().setText(originalPriceBuilder, TextView.BufferType.SPANNABLE);
            // OR-ing adds the strike-through flag and keeps the view's existing paint flags.
            viewHolder.getOriginalPriceView().setPaintFlags(viewHolder.getOriginalPriceView().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            SpannableStringBuilder discountBuilder = new SpannableStringBuilder();
            discountBuilder.append("You Save: ");
            discountBuilder.append(EsignUtils.formatPriceSpan(context, Double.parseDouble(item.getDiscount()), android.R.color.holo_green_light));
            viewHolder.getDiscountView().setText(discountBuilder, TextView.BufferType.SPANNABLE);
            viewHolder.getDiscountView().setVisibility(View.VISIBLE);
        } else {
            // With no discount, both the original-price view and the saving view are hidden.
            viewHolder.getOriginalPriceView().setVisibility(View.GONE);
            viewHolder.getDiscountView().setVisibility(View.GONE);
        }

        // Only "1" (any case) shows the recommended badge. Any other value, including empty, hides
        // it.
        if (item.getIsRecommended().equalsIgnoreCase("1"))
            viewHolder.getRecommendedView().setVisibility(View.VISIBLE);
        else
            viewHolder.getRecommendedView().setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return plans == null ? 0 : plans.size();
    }

    public PlanDetails getPlan(int position) {
        return plans.get(position);
    }

    public void addAll(List<PlanDetails> planDetail) {
        for (PlanDetails item : planDetail) {
            addPlan(item);
        }
    }

    public void addPlan(PlanDetails plan) {
        plans.add(plan);
        notifyItemInserted(plans.size() - 1);
    }

    /**
     * Removes plans from the front until the list is empty, with one removal notification each.
     */
    public void clear() {
        while (getItemCount() > 0) {
            removePlan(getPlan(0));
        }
    }

    private void removePlan(PlanDetails plan) {
        // The index comes from indexOf, so the lookup depends on PlanDetails' equals. If the plan
        // is not found, nothing is removed.
        int pos = plans.indexOf(plan);
        if (pos > -1) {
            plans.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public interface OnPlanClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Caches a plan row's views and wires the continue button once, when the holder is created,
     * not on every bind.
     */
    class PlanViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;
        private AppCompatTextView descriptionText;
        private AppCompatTextView validityText;
        private AppCompatTextView transactionsText;
        private AppCompatTextView priceText;
        private AppCompatTextView originalPriceText;
        private AppCompatTextView discountText;
        private AppCompatTextView recommendedText;
        private Button continueButton;

        PlanViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.rl_pl_item_main);
            descriptionText = itemView.findViewById(R.id.tv_pl_item_plan_desc);
            validityText = itemView.findViewById(R.id.tv_pl_item_plan_validity);
            transactionsText = itemView.findViewById(R.id.tv_pl_item_plan_transactions);
            priceText = itemView.findViewById(R.id.tv_pl_item_plan_price);
            originalPriceText = itemView.findViewById(R.id.tv_pl_item_plan_original_price);
            discountText = itemView.findViewById(R.id.tv_pl_item_discount);
            recommendedText = itemView.findViewById(R.id.tv_pl_item_plan_recommended);
            continueButton = itemView.findViewById(R.id.btn_pl_item_continue);

            continueButton.setOnClickListener(this::onContinueClick);
        }

        AppCompatTextView getDescriptionView() {
            return descriptionText;
        }

        AppCompatTextView getValidityView() {
            return validityText;
        }

        AppCompatTextView getTransactionsView() {
            return transactionsText;
        }

        AppCompatTextView getPriceView() {
            return priceText;
        }

        AppCompatTextView getOriginalPriceView() {
            return originalPriceText;
        }

        AppCompatTextView getDiscountView() {
            return discountText;
        }

        AppCompatTextView getRecommendedView() {
            return recommendedText;
        }

        private void onContinueClick(View v) {
            // getAdapterPosition is read at tap time, so the index is the row's current place.
            // RecyclerView returns NO_POSITION (-1) while the row is being removed.
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
