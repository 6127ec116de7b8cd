package com.dalvetix.esignpdf.postlogin.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.VoucherRedeemRequest;
import com.dalvetix.esignpdf.webapi.models.response.VoucherPlanDetails;
import com.google.android.material.tabs.TabLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Plan list screen in two tabs, Aadhaar based and eSign based plans. Each tab loads its own list
 * when it is resumed, so only the current tab is resumed. The tabs open the voucher dialog in this
 * activity's fragment manager, and the code comes back here through onVoucherActivate.
 */
@SuppressWarnings("deprecation")
public class Subscriptions extends AppCompatActivity implements VoucherDialogHelper.VoucherListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ProgressDialog progressDialog;
    /**
     * Passed on to both tabs as their "fromScreen" and "paymentType" arguments. They stay null
     * when the activity is started without them.
     */
    public String fromScreen, paymentType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);

        try {
            if (getIntent().getExtras() != null) {
                fromScreen = getIntent().getStringExtra("fromScreen");
                paymentType = getIntent().getStringExtra("paymentType");
            }

            Toolbar toolbar = findViewById(R.id.toolbar_subscriptions);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                ((AppCompatTextView) findViewById(R.id.tv_toolbar_title)).setText(getResources().getString(R.string.title_subscribe_for_plans));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);

            tabLayout = findViewById(R.id.tl_subscriptions);
            viewPager = findViewById(R.id.vp_subscriptions);

            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                @NonNull
                @Override
                public Fragment getItem(int position) {
                    Fragment fragment;
                    if (position == 0) {
                        fragment = new AadhaarSubscriptionsFragment();
                    } else {
                        fragment = new EsignBasedSubscriptionFragment();
                    }
                    Bundle arguments = new Bundle();
                    arguments.putString("fromScreen", fromScreen);
                    arguments.putString("paymentType", paymentType);
                    fragment.setArguments(arguments);
                    return fragment;
                }

                @Override
                public int getCount() {
                    return 2;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    if (position == 0) {
                        return getResources().getString(R.string.title_aadhaar_based_plans);
                    }
                    return getResources().getString(R.string.title_esign_based_plans);
                }
            });
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onVoucherActivate(int viewId, String voucherCode) {
        if (viewId == R.id.btn_fdvv_vc_activate) {
            try {
                if (voucherCode.equalsIgnoreCase("")) {
                    EsignUtils.showDarkToast(this, "Please enter valid Voucher Code.");
                } else {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);
                        progressDialog.setCancelable(false);
                        activateVoucher(voucherCode);
                    } else {
                        EsignUtils.showAlertDialog(Subscriptions.this, getResources().getString(R.string.msg_connect_to_internet));
                    }
                }
            } catch (Exception e) {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
            }
        }
    }

    /**
     * The caller must already have shown progressDialog. Every path dismisses it. A redeemed
     * voucher closes the plan list.
     */
    public final void activateVoucher(String voucherCode) {
        try {
            final VoucherRedeemRequest voucherRedeemRequest = new VoucherRedeemRequest(
                    EsignUtils.version1Text,
                    EsignUtils.timestampIso(),
                    EsignUtils.generateTransactionId(),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")),
                    voucherCode.replace("-", ""),
                    EsignUtils.getLocalIpAddress(true),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")),
                    ""
            );

            ApiClient.createAuthenticatedGsonService(
                    EsignUtils.toJson(voucherRedeemRequest),
                    PrefsHelper.getString(this, "__APIURL__", "")
            ).create(ESignApi.class)
                    .activateVoucherCode(voucherRedeemRequest)
                    .enqueue(new Callback<VoucherPlanDetails>() {
                        @Override
                        public void onResponse(@NonNull Call<VoucherPlanDetails> call, @NonNull Response<VoucherPlanDetails> response) {
                            try {
                                progressDialog.dismiss();
                                if (response.body() != null) {
                                    if (response.body().getIsValidUser().equalsIgnoreCase("1")) {
                                        if (response.body().getStatus().equalsIgnoreCase("1")) {
                                            EsignUtils.showDarkToast(Subscriptions.this, "Voucher Code activated successfully.");
                                            finish();
                                        } else {
                                            EsignUtils.showDarkToast(Subscriptions.this, response.body().getErrorMessage());
                                        }
                                    } else {
                                        EsignUtils.showDarkToast(Subscriptions.this, getResources().getString(R.string.title_device_revoked));
                                        PrefsHelper.putString(Subscriptions.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intentHome = new Intent(Subscriptions.this, OnboardUsingMobileNo.class);
                                        intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                                Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intentHome);
                                        finish();
                                    }
                                } else {
                                    EsignUtils.showDarkToast(Subscriptions.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                EsignUtils.showDarkToast(Subscriptions.this, getResources().getString(R.string.msg_exception));
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<VoucherPlanDetails> call, @NonNull Throwable t) {
                            try {
                                progressDialog.dismiss();
                                if (t instanceof NoConnectivityException) {
                                    EsignUtils.showDarkToast(Subscriptions.this, getResources().getString(R.string.msg_no_internet));
                                } else {
                                    EsignUtils.showDarkToast(Subscriptions.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                EsignUtils.showDarkToast(Subscriptions.this, getResources().getString(R.string.msg_exception));
                            }
                        }
                    });
        } catch (Exception e) {
            progressDialog.dismiss();
            EsignUtils.showDarkToast(Subscriptions.this, getResources().getString(R.string.msg_exception));
        }
    }
}
