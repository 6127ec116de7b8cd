/*
 * Feeds a ViewPager2 banner slider: each page inflates one image view and Glide loads that
 * banner's image into it. While a page near the end is bound, the adapter posts a task on the
 * pager that appends the list to itself, so the slider can keep scrolling forward. Image clicks go
 * to the supplied listener with the bound position. The list is held by reference, so the doubling
 * also grows the list the caller passed in.
 */
package com.dalvetix.esignpdf.webapi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.webapi.models.response.v4.getappbannersresp.AppBanner;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {

    // duplicates the banner list so the slider keeps scrolling
    public Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run doubles the count: 5 banners become 10, then 20, and so on.
            banners.addAll(banners);
            notifyDataSetChanged();
        }
    };

    public Context context;
    public int layoutType;
    public ViewPager2 viewPager;
    public List<AppBanner> banners;
    public OnItemClickListener listener;

    public BannerAdapter(Context context, List<AppBanner> banners, int layoutType, ViewPager2 viewPager, OnItemClickListener listener) {
        this.context = context;
        this.banners = banners;
        this.layoutType = layoutType;
        this.viewPager = viewPager;
        this.listener = listener;
    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BannerViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.component_dashboard_slider,
                        parent,
                        false
                )
        );
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {

        // Layout type 1 skips both Glide's disk cache and its memory cache, so the image is
        // fetched again on each bind. Any other type caches every disk variant of the banner URL.
        if (layoutType == 1) {
            Glide.with(context).load(banners.get(position).getSortOrder())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.getImageView());
        } else {
            Glide.with(context).load(banners.get(position).getBannerUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.getImageView());
        }


        // Fires when the second-to-last page is bound. With 5 banners that is position 3; the list
        // then holds 10 and the next trigger is position 8. With one banner the target is -1, so
        // the list never grows. The change is posted instead of made here because RecyclerView
        // throws if notifyDataSetChanged runs while it is binding or computing a layout.
        if (position  == banners.size() - 2) {
            viewPager.post(loadMoreRunnable);
        }

        holder.getImageView().setOnClickListener(v -> onBannerClick(position, v));
        // The click reports the position captured at bind time to the listener given to the
        // constructor.
        holder.getImageView().setOnClickListener(v -> onItemClick(position, v));
    }

    private void onItemClick(int position, View view) {
        listener.onItemClick(view, position);
    }

    private void onBannerClick(int position, View v) {
        if (banners.get(position).getIsBannerRedirectable().equalsIgnoreCase("1")) {
            if (!banners.get(position).getBannerRedirectType().equalsIgnoreCase("0")) {
                // the redirect type is checked, but no action is taken
                banners.get(position).getBannerRedirectType().equalsIgnoreCase("1");
            }
        }
    }

    public AppBanner getItem(int p) {
        return banners.get(p);
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds the single slider image view found in the inflated component_dashboard_slider layout.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView imageView;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_dashboard_item_slider);
        }

        AppCompatImageView getImageView() {
            return imageView;
        }
    }
}
