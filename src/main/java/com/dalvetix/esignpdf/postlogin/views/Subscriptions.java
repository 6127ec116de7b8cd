/*
 * Reads fromScreen and paymentType from the intent and builds the toolbar and a shared
 * ProgressDialog. It then pages two plan fragments, each given those two values as arguments. When
 * the voucher dialog's activate button reports back through onVoucherActivate, redemption goes to
 * CommonSubscriptions.redeemVoucher with this activity and its progress dialog. Back and the up
 * arrow both finish the activity.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.ProgressDialog;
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
import com.google.android.material.tabs.TabLayout;

/**
 * Plan list screen in two tabs, Aadhaar based and eSign based plans. Each tab loads its own list
 * when it is resumed, so only the current tab is resumed. The tabs open the voucher dialog in this
 * activity's fragment manager, and the code comes back here through onVoucherActivate.
 */
@SuppressWarnings("deprecation")
public class Subscriptions extends AppCompatActivity implements VoucherDialogHelper.VoucherListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Owned by this activity and lent to redeemVoucher, so the voucher flow shows its progress on
     * this screen.
     */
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

            // Built before the pager is set up, so it exists by the time a tab can open the
            // voucher dialog.
            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);

            tabLayout = findViewById(R.id.tl_subscriptions);
            viewPager = findViewById(R.id.vp_subscriptions);

            // With this behavior, the page next to the current one is still created and started
            // but is held below RESUMED until it is selected.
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
                    // Each new fragment gets its own Bundle with the values read in onCreate. If
                    // the intent lacked them, null is stored.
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
            // This is called after setAdapter, so the tab labels come from getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            // A failure leaves the activity open with whatever had been set up before it.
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
        // Only the activate button's id starts redemption, and other ids are ignored. The code
        // arrives trimmed and may be empty; no check is made on it here.
        if (viewId == R.id.btn_fdvv_vc_activate) {
            CommonSubscriptions.redeemVoucher(this, progressDialog, voucherCode);
        }
    }
}
