/*
 * Sets up the toolbar and a two-page tab pager on the activity's fragment manager. The adapter
 * creates the fragments, and the tab layout takes its labels from getPageTitle. Neither fragment
 * receives arguments; each loads its own data. Back and the up arrow both just finish the
 * activity.
 */
package com.dalvetix.esignpdf.postlogin.views;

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
 * Subscription details of the account in two tabs: the current plans and the payment history.
 * Both fragments load only while setUserVisibleHint marks them visible, so they are paged with a
 * FragmentPagerAdapter that still gives that hint. The current plans tab comes first, because it
 * binds its views only when it is visible at creation.
 */
@SuppressWarnings("deprecation")
public class SubscriptionDetails extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_details);

        try {
            Toolbar toolbar = findViewById(R.id.toolbar_subscription_details);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                ((AppCompatTextView) findViewById(R.id.tv_toolbar_title)).setText(getResources().getString(R.string.title_subscription_details));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            tabLayout = findViewById(R.id.tl_subscription_details);
            viewPager = findViewById(R.id.vp_subscription_details);

            // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
            // for that position. A created page is then reused instead of being rebuilt.
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
                @NonNull
                @Override
                public Fragment getItem(int position) {
                    // Every position other than 0 gives the payment history, so getCount has to
                    // stay in step with this branch.
                    if (position == 0) {
                        return new CurrentActivePlansFragment();
                    }
                    return new PaymentHistoryFragment();
                }

                @Override
                public int getCount() {
                    // Two pages. Raising this without adding branches to getItem would repeat the
                    // history tab.
                    return 2;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    // Labels follow the same position order as getItem, so each tab names the
                    // fragment under it.
                    if (position == 0) {
                        return getResources().getString(R.string.title_current_plans);
                    }
                    return getResources().getString(R.string.title_payment_history);
                }
            });
            // This is called after setAdapter, so the tabs are built from the adapter's page
            // titles.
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
}
