/*
 * Supplies a two-page onboarding pager. Page 0 is inflated from a layout and every other position
 * gets an IconExplanationView. Each page view is added to the container and returned as its own
 * key.
 */
package com.belremex.sdk.android.uiquickvaluation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.view.IconExplanationView;

public class OnboardingPagerAdapter extends PagerAdapter {

    private Context context;

    public OnboardingPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Works because instantiateItem returns the page view itself as the key object.
        return view == (View) object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view;

        // With getCount fixed at 2, only position 1 reaches the else branch.
        if (position == 0) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.view_onboarding_consumer_p1, container, false);
        } else {
            view = new IconExplanationView(context);
        }

        container.addView(view);

        return view;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
