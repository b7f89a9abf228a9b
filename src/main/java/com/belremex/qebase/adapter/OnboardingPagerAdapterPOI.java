/*
 * Builds each page on demand by inflating one layout and filling its title and text from two
 * string arrays at the page's index. The pages are attached to and removed from the pager's
 * container directly, and each page view serves as its own key object.
 */
package com.belremex.qebase.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belremex.qebase.R;

/**
 * The two pages of the point-of-impact onboarding: what the point of impact is, and how to pick
 * and later change it.
 */
public class OnboardingPagerAdapterPOI extends PagerAdapter {

    private final Context context;

    public OnboardingPagerAdapterPOI(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflates without attaching, because the next lines fill the page and addView attaches it
        // exactly once.
        View page = LayoutInflater.from(context).inflate(R.layout.view_onboarding_poi_page, container, false);
        ((TextView) page.findViewById(R.id.onboarding_poi_title)).setText(context.getResources().getStringArray(R.array.onboarding_poi_titles)[position]);
        ((TextView) page.findViewById(R.id.onboarding_poi_text)).setText(context.getResources().getStringArray(R.array.onboarding_poi_texts)[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This holds because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public int getCount() {
        // Fixed at two, so both string arrays need at least two entries: page 1 reads index 1 of
        // each.
        return 2;
    }
}
