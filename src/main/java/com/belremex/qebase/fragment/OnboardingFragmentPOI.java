package com.belremex.qebase.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.adapter.OnboardingPagerAdapterPOI;
import com.belremex.sdk.android.common.fragment.ViewPagerPageIndicator;

/**
 * Onboarding dialog fragment.
 * Contains ViewPager that has two pages with POI option retake explanation
 */
public class OnboardingFragmentPOI extends DialogFragment implements ViewPagerPageIndicator.IndicatorListener {

    private View view;
    private ViewPager viewPager;
    private TextView nextButton;
    private Button proceedButton;
    /**
     * Set by newInstance; after fragment recreation it is taken from the host activity when that
     * activity is a listener.
     */
    OnProceedListener onProceedListener;

    private ViewPagerPageIndicator viewPagerPageIndicator;
    private OnboardingPagerAdapterPOI onboardingPagerAdapterPOI;


    /**
     * Required Constructor for dialogFragment
     */
    public OnboardingFragmentPOI() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onboardingPagerAdapterPOI = new OnboardingPagerAdapterPOI(getContext());
        if (onProceedListener == null && getActivity() instanceof OnProceedListener) {
            onProceedListener = (OnProceedListener) getActivity();
        }
    }

    @Override
    public void onLastItemSelected() {

    }

    @Override
    public void onLastItemDeselected() {

    }

    // OnProceedListener to obtain action at time proceed is pressed
    public interface OnProceedListener {
        void onProceed();
    }

    /**
     * Creates the instance for Onboarding POI options regarding how to retake a photo
     *
     * @return the new fragment
     */
    public static OnboardingFragmentPOI newInstance(OnProceedListener proceedListener) {
        Bundle args = new Bundle();

        OnboardingFragmentPOI fragment = new OnboardingFragmentPOI();
        fragment.setArguments(args);
        fragment.onProceedListener = proceedListener;

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the view already inflated in onCreateDialog, which runs before this method. This
        // keeps the dialog's own layout from being replaced.
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The size is set here, not in onCreateDialog, because the window attributes only hold
        // once the dialog is showing. This stretches the dialog to full screen.
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog builder adds this view itself.
        view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_onboarding_poi, null);

        //get the ViewPager
        viewPager = view.findViewById(R.id.onboarding_view_pager);
        viewPager.setAdapter(onboardingPagerAdapterPOI);
        viewPager.addOnPageChangeListener(new OnboardingPageListener());

        // The first argument is 2 because the pager has exactly two pages, and showButtonForPage
        // handles only positions 0 and 1.
        viewPagerPageIndicator = ViewPagerPageIndicator.newInstance(2, 12, 10);
        nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextButtonClick(view);
            }
        });
        proceedButton = this.view.findViewById(R.id.proceed_button);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onProceedListener.onProceed();
            }
        });

        // The indicator is added as a child fragment, replacing one restored after recreation. The
        // container must exist in this inflated view before the commit runs.
        getChildFragmentManager().beginTransaction().replace(R.id.viewpage_indicator_container, viewPagerPageIndicator).commit();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.ThemeOverlay_AppCompat_Dialog);
        builder.setView(view);
        return builder.create();
    }


    /**
     * Handles the next button click
     */
    public void onNextButtonClick(View view) {
        // Page 1 is the last page, so "Next" always jumps straight there.
        viewPager.setCurrentItem(1, true);

    }

    /**
     * Show the button depending on which page is showing.
     * Show the "Next" button on the first page and the proceed button on the last page
     */
    public void showButtonForPage(int position) {
        // Any position other than 0 or 1 leaves both buttons unchanged.
        if(position == 0) {
            nextButton.setVisibility(View.VISIBLE);
            proceedButton.setVisibility(View.GONE);
        }else if (position == 1) {
            nextButton.setVisibility(View.GONE);
            proceedButton.setVisibility(View.VISIBLE);
        }
    }

    //Listener for View Pager
    private class OnboardingPageListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            viewPagerPageIndicator.setSelected(position);
            showButtonForPage(position);
        }
    }
}
