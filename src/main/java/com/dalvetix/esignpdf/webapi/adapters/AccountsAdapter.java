/*
 * RecyclerView adapter that shows the accounts a user can switch to, one row per SwitchUserAccount
 * in the accounts list. Each row shows the upper-cased name, an icon chosen from the account type
 * code, an organisation label, and a "Primary Account" tag when the row's KYC id matches the
 * decrypted primary id stored in preferences. Items are added and removed one at a time, with a
 * matching notifyItem call for each. A tap on a row is passed to the listener with the adapter
 * position.
 */
package com.dalvetix.esignpdf.webapi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.webapi.models.response.v4.switchuseraccounts.SwitchUserAccount;

import java.util.ArrayList;
import java.util.List;

public class AccountsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Position n in the RecyclerView is accounts.get(n); change this list only through addItem and
     * removeItem so that notifications stay in step.
     */
    public List<SwitchUserAccount> accounts;
    public OnAccountClickListener listener;

    public AccountsAdapter(Context context, OnAccountClickListener listener) {
        this.context = context;
        this.accounts = new ArrayList<>();
        this.listener = listener;
    }

    public void clear() {
        // indexOf of the first item is always 0 here, so each pass removes row 0 and fires its own
        // notifyItemRemoved(0) until the list is empty.
        while (getItemCount() > 0) {
            removeItem(getItem(0));
        }
    }

    @NonNull
    public final RecyclerView.ViewHolder createAccountViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.component_account_details, parent, false);
        return new AccountViewHolder(v);
    }

    public final void removeItem(SwitchUserAccount item) {
        // indexOf uses equals, so with duplicate equal items the first match is removed; an item
        // not in the list is ignored.
        int itemIndex = accounts.indexOf(item);
        if (itemIndex > -1) {
            accounts.remove(itemIndex);
            notifyItemRemoved(itemIndex);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        SwitchUserAccount item = accounts.get(position);
        AccountViewHolder holder = (AccountViewHolder) viewHolder;

        // The name must be non-null; an empty name shows the not-available string instead.
        if (!item.getName().equalsIgnoreCase("")) {
            holder.nameView.setText(item.getName().toUpperCase());
        } else {
            holder.nameView.setText(context.getResources().getString(R.string.title_not_available));
        }

        // Cleared first because holders are recycled; a type code that matches no branch would
        // otherwise keep the previous row's icon.
        holder.accountTypeView.setImageDrawable(null);
        if (item.getAccountType() != null && !item.getAccountType().equalsIgnoreCase("")) {

            // Codes 1, 2, 6, 8 and 9 get the individual icon, and 3, 4, 5 and 7 get the
            // organisation icon, compared case-insensitively; for example "7" ends at
            // ic_profile_org, while any other code leaves the icon empty.
            if (item.getAccountType().equalsIgnoreCase("1") || item.getAccountType().equalsIgnoreCase("2") || item.getAccountType().equalsIgnoreCase("6") || item.getAccountType().equalsIgnoreCase("8") || item.getAccountType().equalsIgnoreCase("9")) {
                holder.accountTypeView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_profile_individual, null));
            } else if (item.getAccountType().equalsIgnoreCase("3") || item.getAccountType().equalsIgnoreCase("4")) {
                holder.accountTypeView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_profile_org, null));
            } else if (item.getAccountType().equalsIgnoreCase("5")) {
                holder.accountTypeView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_profile_org, null));
            } else if (item.getAccountType().equalsIgnoreCase("7")) {
                holder.accountTypeView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_profile_org, null));
            }

        }

        // The stored primary id is read and decrypted on every bind; both the primary tag and the
        // org label are written only when this lookup returns non-null.
        if (PrefsHelper.getString(context, "__PRIMARYKYCID__", "") != null) {
            if (!PrefsHelper.getString(context, "__PRIMARYKYCID__", "").equalsIgnoreCase("")) {
                // getKycId() must be non-null; it is compared case-insensitively with the id
                // decrypted by EsignUtils.decryptWithKeystore under the package name.
                if (item.getKycId().equalsIgnoreCase(EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__PRIMARYKYCID__", "")))) {
                    holder.primaryView.setText("Primary Account");
                    holder.primaryView.setVisibility(View.VISIBLE);
                } else {
                    holder.primaryView.setText("");
                    holder.primaryView.setVisibility(View.GONE);
                }

            } else {
                holder.primaryView.setText("");
                holder.primaryView.setVisibility(View.GONE);
            }

            // getOrgName() must be non-null; an empty organisation name is shown as "Individual".
            if (item.getOrgName().equalsIgnoreCase("")) {
                holder.orgNameView.setText("Individual");
            } else {
                holder.orgNameView.setText(item.getOrgName());
            }
        }

    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return createAccountViewHolder(parent, inflater);
    }

    public void addItem(SwitchUserAccount item) {
        accounts.add(item);
        // Notifies only the new last index; for example, adding to a list of 3 notifies position
        // 3.
        notifyItemInserted(accounts.size() - 1);
    }

    public void addAll(List<SwitchUserAccount> items) {
        for (SwitchUserAccount item : items) {
            addItem(item);
        }
    }

    public SwitchUserAccount getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public int getItemCount() {
        // Guards against the public accounts field being set to null, which would otherwise make
        // clear and RecyclerView size checks throw.
        return (accounts == null) ? 0 : accounts.size();
    }

    public interface OnAccountClickListener {
        void onItemClick(View view, int position);
    }


    public class AccountViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mainLayout;
        public RelativeLayout detailsLayout;
        public AppCompatTextView nameView;
        public AppCompatTextView orgNameView;
        public AppCompatTextView primaryView;
        public AppCompatImageView accountTypeView;

        public AccountViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.rl_ad_item_main);
            detailsLayout = view.findViewById(R.id.rl_ad_item_details);
            nameView = view.findViewById(R.id.tv_ad_item_name);
            orgNameView = view.findViewById(R.id.tv_ad_item_org_name);
            primaryView = view.findViewById(R.id.tv_ad_item_is_primary);
            accountTypeView = view.findViewById(R.id.tv_ad_item_account_type);
            // The listener is attached once per holder, on the main layout only, so the position
            // is read when the row is clicked rather than fixed at bind time.
            mainLayout.setOnClickListener(view1 -> onClick(view1));
        }

        private void onClick(View view) {
            // getAdapterPosition() returns NO_POSITION (-1) if the row is being removed when
            // tapped; the listener receives that value unchanged.
            listener.onItemClick(view, getAdapterPosition());
        }

    }

}
