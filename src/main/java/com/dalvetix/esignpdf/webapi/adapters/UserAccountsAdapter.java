/*
 * Displays a list of user accounts, handed in through the constructor, as RecyclerView rows
 * showing a username, an account-type label and an organisation name. The list is kept by
 * reference, and no method here adds to it or removes from it. Tapping a row's main layout reports
 * the row's current adapter position to the listener, and getAccount maps that position back to
 * the account.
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
import com.dalvetix.esignpdf.webapi.models.response.v2.verifyotp.UserAccounts;

import java.util.List;

public class UserAccountsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as given. If it is null, getItemCount reports 0.
     */
    private List<UserAccounts> accounts;

    private OnAccountClickListener listener;

    private Context context;

    public UserAccountsAdapter(Context context, List<UserAccounts> accounts, OnAccountClickListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // There is only one view type, so viewType is not used.
        viewHolder = createAccountViewHolder(parent, inflater);
        return viewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder createAccountViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.component_user_accounts, parent, false);
        return new AccountViewHolder(v1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final UserAccounts item = accounts.get(position);
        final AccountViewHolder viewHolder = (AccountViewHolder) holder;

        // An empty username shows "not available"; any other value is trimmed first. A null
        // username throws here.
        viewHolder.getUsernameView().setText(item.getUsername().equals("") ? context.getResources().getText(R.string.title_not_available) : item.getUsername().trim());

        // The holder is recycled, and a missing or unrecognised type sets no text below, so the
        // field is cleared first.
        viewHolder.getAccountTypeView().setText("");
        if (item.getAccountType() != null && !item.getAccountType().equalsIgnoreCase("")) {
            // Codes map to labels as follows: 1, 2 and 6 are Individual; 3 and 4 are Organization;
            // 5 is Bank; 7 is Foreign Organization. Any other code, such as "8", leaves the field
            // empty.
            if (item.getAccountType().equalsIgnoreCase("1") || item.getAccountType().equalsIgnoreCase("2") || item.getAccountType().equalsIgnoreCase("6"))
                viewHolder.getAccountTypeView().setText(String.format(context.getResources().getString(R.string.title_kyc_acc_type_with_value), "Individual"));
            else if (item.getAccountType().equalsIgnoreCase("3") || item.getAccountType().equalsIgnoreCase("4"))
                viewHolder.getAccountTypeView().setText(String.format(context.getResources().getString(R.string.title_kyc_acc_type_with_value), "Organization"));
            else if (item.getAccountType().equalsIgnoreCase("5"))
                viewHolder.getAccountTypeView().setText(String.format(context.getResources().getString(R.string.title_kyc_acc_type_with_value), "Bank"));
            else if (item.getAccountType().equalsIgnoreCase("7"))
                viewHolder.getAccountTypeView().setText(String.format(context.getResources().getString(R.string.title_kyc_acc_type_with_value), "Foreign Organization"));
        }

        // An empty organisation name shows the personal label inside the org-name format. Any
        // other name is trimmed first.
        viewHolder.getOrgNameView().setText(String.format(context.getResources().getString(R.string.title_org_name_with_value),
                item.getOrgName().equals("") ? context.getResources().getText(R.string.title_personal) : item.getOrgName().trim()));
    }

    @Override
    public int getItemCount() {
        return accounts == null ? 0 : accounts.size();
    }

    public UserAccounts getAccount(int position) {
        return accounts.get(position);
    }

    public interface OnAccountClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds the views of one account row. The click on the main layout is wired once, when the
     * holder is created.
     */
    class AccountViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;
        private AppCompatTextView usernameText;
        private AppCompatTextView accountTypeText;
        private AppCompatTextView orgNameText;

        AccountViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.rl_ua_item_main);
            usernameText = itemView.findViewById(R.id.tv_ua_item_username);
            accountTypeText = itemView.findViewById(R.id.tv_ua_item_account_type);
            orgNameText = itemView.findViewById(R.id.tv_ua_item_org_name);

            layout.setOnClickListener(this::onClick);
        }

        AppCompatTextView getUsernameView() {
            return usernameText;
        }

        AppCompatTextView getAccountTypeView() {
            return accountTypeText;
        }

        AppCompatTextView getOrgNameView() {
            return orgNameText;
        }

        private void onClick(View v) {
            // getAdapterPosition is read at tap time, so the index is the row's current place. It
            // can be NO_POSITION (-1) while the row is being removed.
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
