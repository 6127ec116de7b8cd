/*
 * Lists the accounts the user can switch between and marks the one currently in use. Each bind
 * shows the name in upper case, an account type label, the organisation name or a personal label,
 * and an action badge. The current account is found by decrypting the KYC id stored in preferences
 * and comparing it with the row's KYC id. Taps on the action badge report the row position to the
 * listener, and clearItems empties the list one head removal at a time.
 */
package com.dalvetix.esignpdf.webapi.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.webapi.models.response.v4.switchuseraccounts.SwitchUserAccount;

import java.util.ArrayList;
import java.util.List;

public class SwitchAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public OnItemClickListener listener;
    public List<SwitchUserAccount> items;

    public SwitchAccountAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    public void addItems(List<SwitchUserAccount> accounts) {
        for (SwitchUserAccount account : accounts) {
            addItem(account);
        }
    }

    /**
     * Each pass removes index 0 through removeItem, which notifies that removal; 4 accounts mean
     * four notifyItemRemoved calls at position 0.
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
        SwitchUserAccount item = items.get(position);
        SwitchAccountAdapter.AccountViewHolder accountViewHolder = (SwitchAccountAdapter.AccountViewHolder) holder;

        // Name, organisation name and KYC id are dereferenced without null checks, so they must be
        // non-null. An empty name shows the not-available text.
        if (!item.getName().equalsIgnoreCase("")) {
            accountViewHolder.nameView.setText(item.getName().toUpperCase());
        } else {
            accountViewHolder.nameView.setText(context.getResources().getString(R.string.title_not_available));
        }

        // Account type codes: 1, 2, 6, 8 and 9 are Individual; 3 and 4 are Organization; 5 is
        // Bank; 7 is Foreign Organization. A null, empty or other code leaves the text blank.
        accountViewHolder.accountTypeView.setText("");
        if (item.getAccountType() != null && !item.getAccountType().equalsIgnoreCase("")) {
            if (item.getAccountType().equalsIgnoreCase("1") ||
                    item.getAccountType().equalsIgnoreCase("2") ||
                    item.getAccountType().equalsIgnoreCase("6") ||
                    item.getAccountType().equalsIgnoreCase("8") ||
                    item.getAccountType().equalsIgnoreCase("9")) {
                accountViewHolder.accountTypeView.setText(String.format(context.getResources().getString(R.string.title_kyc_acc_type_with_value),"Individual"));
            } else if (item.getAccountType().equalsIgnoreCase("3") ||
                    item.getAccountType().equalsIgnoreCase("4")) {
                accountViewHolder.accountTypeView.setText(String.format(context.getResources().getString(R.string.title_kyc_acc_type_with_value),"Organization"));
            } else if (item.getAccountType().equalsIgnoreCase("5")) {
                accountViewHolder.accountTypeView.setText(String.format(context.getResources().getString(R.string.title_kyc_acc_type_with_value),"Bank"));
            } else if (item.getAccountType().equalsIgnoreCase("7")) {
                accountViewHolder.accountTypeView.setText(String.format(context.getResources().getString(R.string.title_kyc_acc_type_with_value),"Foreign Organization"));
            }
        }

        // An empty organisation name shows the personal label; any other name is trimmed before
        // formatting. A name made only of spaces is not empty, so it formats as an empty trimmed
        // string.
        accountViewHolder.orgNameView.setText(String.format(context.getResources().getString(R.string.title_org_name_with_value),item.getOrgName().equals("") ?
                context.getResources().getText(R.string.title_personal) :
                item.getOrgName().trim()));

        // Read from preferences and decrypted on every bind, so a change to the stored current KYC
        // id shows the next time each row is rebound.
        String currentKycId = EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__CURRENTKYCID__", ""));

        // KYC ids are compared ignoring case. A match gets white text labelled Current Account on
        // the item_bg_status_success background. Any other row gets a Use Account label in the
        // primary colour on the item_button_border_full_orange background.
        if(item.getKycId().equalsIgnoreCase(currentKycId)) {
            accountViewHolder.actionView.setText("Current Account");
            accountViewHolder.actionView.setTextColor(context.getResources().getColor(android.R.color.white));
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_bg_status_success,null);
            accountViewHolder.actionView.setBackgroundDrawable(drawable);
        } else {
            accountViewHolder.actionView.setText("Use Account");
            accountViewHolder.actionView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.item_button_border_full_orange,null);
            accountViewHolder.actionView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Inflates component_switch_user_account; the holder's constructor attaches its click listener
     * once, not on every bind.
     */
    @NonNull
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.component_switch_user_account, parent, false);
        return new SwitchAccountAdapter.AccountViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    public void addItem(SwitchUserAccount item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Removes the first element equal to the given account and notifies that position; an account
     * not in the list is ignored.
     */
    public final void removeItem(SwitchUserAccount item) {
        int position = items.indexOf(item);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public SwitchUserAccount getItem(int p) {
        return items.get(p);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Caches the row's card and text views; only the action view gets a click listener.
     */
    public class AccountViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public AppCompatTextView nameView, accountTypeView, orgNameView, actionView;

        public AccountViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv_sua_main);
            nameView = itemView.findViewById(R.id.tv_sua_item_name);
            accountTypeView = itemView.findViewById(R.id.tv_ua_item_account_type);
            orgNameView = itemView.findViewById(R.id.tv_ua_item_org_name);
            actionView = itemView.findViewById(R.id.tv_ua_item_action);

            actionView.setOnClickListener(this::onActionClick);
        }

        private void onActionClick(View v) {
            // Reports getAdapterPosition, the row's current position, which can be NO_POSITION
            // (-1) during removal; passing that to getItem would throw.
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
