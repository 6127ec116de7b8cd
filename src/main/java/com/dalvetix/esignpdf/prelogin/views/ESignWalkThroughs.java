/*
 * Shows a three-page introduction in a ViewPager, with a row of dots marking the current page and
 * a Continue button that reads "next" until the last page. Skip, or Continue on the last page,
 * records "__ISFIRSTTIMELAUNCH__" as "1" and opens OnboardUsingMobileNo. The layouts array sets
 * the page count, the number of dots and the last-page test. Each dot colour array must therefore
 * have an entry for every page index.
 */
package com.dalvetix.esignpdf.prelogin.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;

import java.util.Objects;

public class ESignWalkThroughs extends AppCompatActivity {

    public ViewPager viewPager;
    public LinearLayoutCompat dotsLayout;
    public Button btnSkip, btnContinue;
    public int[] layouts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_esign_walk_throughs);
        try {
            viewPager = findViewById(R.id.view_pager_esign_wt);
            dotsLayout = findViewById(R.id.ll_esign_wt_dots);
            btnSkip = findViewById(R.id.btn_esign_wt_skip);
            btnContinue = findViewById(R.id.btn_esign_wt_continue);

            // Page order here is display order, and adding a layout adds a page, a dot and a later
            // "start" label position.
            layouts = new int[]{
                    R.layout.component_welcome_screen_one,
                    R.layout.component_welcome_screen_two,
                    R.layout.component_welcome_screen_three
            };

            // The page-change listener is added only below and does not fire for the starting
            // page, so the first page's dots are drawn here directly.
            updateDots(0);
            WalkThroughPagerAdapter walkThroughAdapter = new WalkThroughPagerAdapter();
            viewPager.setAdapter(walkThroughAdapter);
            viewPager.addOnPageChangeListener(pageChangeListener);

            btnSkip.setOnClickListener(this::onSkipClicked);

            btnContinue.setOnClickListener(this::onContinueClicked);
        } catch (Exception e) {
            EsignUtils.showToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Rebuilds the whole dot row on each call. It adds one bullet per page, all in the inactive
     * colour for the current page index, then recolours the current dot with the active colour at
     * that index. For example, page 1 draws three dots in dotsInactive[1] and turns the second one
     * to dotsActive[1].
     */
    public final void updateDots(int currentPage) {
        AppCompatTextView[] dotListView = new AppCompatTextView[layouts.length];
        int[] dotsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] dotsInactive = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();
        for (int i = 0; i < dotListView.length; i++) {
            dotListView[i] = new AppCompatTextView(this);
            dotListView[i].setText(Html.fromHtml("&#8226;"));
            dotListView[i].setTextSize(30);
            dotListView[i].setTextColor(dotsInactive[currentPage]);
            dotsLayout.addView(dotListView[i]);
        }

        if (dotListView.length > 0) {
            dotListView[currentPage].setTextColor(dotsActive[currentPage]);
        }
    }

    public final void finishWalkThrough() {
        // This flag is written before leaving, on both the skip and the finish paths.
        PrefsHelper.putString(ESignWalkThroughs.this, "__ISFIRSTTIMELAUNCH__", "1");
        Intent intent = new Intent(ESignWalkThroughs.this, OnboardUsingMobileNo.class);
        startActivity(intent);
        finish();
    }

    // View pager change listener
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            // Only the last index gets the "start" label, and swiping back sets "next" again.
            if (position == layouts.length - 1) {
                btnContinue.setText(getString(R.string.title_start));
            } else {
                btnContinue.setText(getString(R.string.title_next));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public final int getNextPosition() {
        return viewPager.getCurrentItem() + 1;
    }

    private void onSkipClicked(View view) {
        finishWalkThrough();
    }

    private void onContinueClicked(View view) {
        // Example: on the third page the current item is 2, so the next position is 3, which
        // equals layouts.length and finishes the walkthrough instead of paging.
        int position = getNextPosition();
        if (position < layouts.length) {
            viewPager.setCurrentItem(position);
        } else {
            finishWalkThrough();
        }
    }

    /**
     * Each page view is inflated fresh and returned as its own key, so isViewFromObject is an
     * identity check and destroyItem removes that same view.
     */
    public class WalkThroughPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
            return view == obj;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(layoutInflater);
            // Inflated with attachToRoot false and then added explicitly, so the returned object
            // is the page view and not the container.
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }
}
