/*
 * Reads the account list, mobile number and ISD code from the intent extras, shows the list at
 * once with the shimmer stopped, and builds a header with the number partly masked. A tap on an
 * account stores its name and KYC id, each encrypted, and with a network marks the user logged in
 * and replaces this screen with Home. Back always starts OnboardUsingMobileNo again instead of
 * returning to the previous screen.
 */
package com.dalvetix.esignpdf.prelogin.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.postlogin.views.Home;
import com.dalvetix.esignpdf.webapi.adapters.UserAccountsAdapter;
import com.dalvetix.esignpdf.webapi.models.response.v2.verifyotp.UserAccounts;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

/**
 * Lists the accounts passed in the intent, stores the chosen account's name and KYC id, and goes on
 * to Home with it.
 */
public class SelectAccount extends AppCompatActivity {

    /**
     * Replaced by the "selectAccounts" extra when extras exist; that extra may be absent, which
     * leaves the field null.
     */
    public ArrayList<UserAccounts> accounts = new ArrayList<>();

    /**
     * Both come from intent extras and are used only to build the masked header text.
     */
    public String mobileNumber, isdCode;

    public UserAccountsAdapter accountAdapter;

    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_account);
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // With no extras, mobileNumber stays null and the masking below throws, which the
                // catch turns into the exception toast.
                accounts = bundle.getParcelableArrayList("selectAccounts");
                mobileNumber = bundle.getString("mobileNumber");
                isdCode = bundle.getString("isdCode");
            }

            //Initialize toolbar
            Toolbar toolbar = findViewById(R.id.toolbar_select_account);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                TextView toolbarTitle = findViewById(R.id.tv_toolbar_title);
                toolbarTitle.setText(getResources().getString(R.string.title_select_account));
            }

            progressDialog = new ProgressDialog(SelectAccount.this, R.style.dalveTixProgressDialogStyle);
            ShimmerFrameLayout shimmerFrameLayout = findViewById(R.id.shimmer_select_account);
            AppCompatTextView tvSelectAccountSubHeader = findViewById(R.id.tv_select_account_sub_header);
            RecyclerView rvAccounts = findViewById(R.id.rv_select_account);
            rvAccounts.setHasFixedSize(true);
            rvAccounts.setLayoutManager(new LinearLayoutManager(SelectAccount.this, LinearLayoutManager.VERTICAL, false));
            rvAccounts.setItemAnimator(new DefaultItemAnimator());
            // The name and KYC id are stored before the network check, so they are saved even when
            // the offline toast follows. The progress dialog is dismissed right after it is shown
            // because no request runs here.
            rvAccounts.setAdapter(accountAdapter = new UserAccountsAdapter(SelectAccount.this, accounts, (view, position) -> {
                // item click
                PrefsHelper.putString(SelectAccount.this, "__NAME__", EsignUtils.encryptWithKeystore(getPackageName(), accountAdapter.getAccount(position).getName()));
                PrefsHelper.putString(SelectAccount.this, "__CURRENTKYCID__", EsignUtils.encryptWithKeystore(getPackageName(), accountAdapter.getAccount(position).getKycId()));

                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.component_progress_dialog);
                    progressDialog.setCancelable(false);
                    // Signed in with the chosen account, as an existing user after the OTP.
                    PrefsHelper.putString(SelectAccount.this, "__ISUSERLOGGEDIN__", "1");
                    progressDialog.dismiss();
                    startActivity(new Intent(SelectAccount.this, Home.class));
                    finish();
                } else {
                    EsignUtils.showToast(SelectAccount.this, getResources().getString(R.string.msg_connect_to_internet));
                }
            }));
            // The shimmer is stopped straight away because the accounts are already in hand from
            // the intent.
            shimmerFrameLayout.stopShimmer();
            shimmerFrameLayout.setVisibility(View.GONE);
            rvAccounts.setVisibility(View.VISIBLE);

            // Example: "9876543210" gives "XXXXXX3210", then a space at index 6 gives "XXXXXX
            // 3210", shown as "+91-XXXXXX 3210". A number shorter than six characters throws and
            // ends in the exception toast.
            String maskedMobileNo = mobileNumber.replace(mobileNumber.substring(0, 6), "XXXXXX");
            StringBuilder builder = new StringBuilder(maskedMobileNo);
            builder.insert(6, " ");
            String selectAccountMessage = String.format(getResources().getString(R.string.title_multiple_account_msg), "+" + isdCode + "-" + builder);
            tvSelectAccountSubHeader.setText(selectAccountMessage);
            tvSelectAccountSubHeader.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            EsignUtils.showToast(SelectAccount.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@androidx.annotation.NonNull MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, then the menu item still reaches the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Reopening OnboardUsingMobileNo runs its onCreate again, which clears session data before
        // the user starts over.
        Intent i = new Intent(SelectAccount.this, OnboardUsingMobileNo.class);
        startActivity(i);
        finish();
    }
}
