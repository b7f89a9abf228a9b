/*
 * Shows the repair estimate summary: two string resources choose which buttons and status views
 * are visible, and if an estimate is stored under AppState.ESTIMATE_KEY it is loaded as a
 * TcorResponse whose date and total cost fill the layout. onCreateView reads the visibility flags
 * first, then sets visibility, then gets the DataService and calls setupEstimate only when the key
 * exists, discarding any exception from that step.
 */
package com.belremex.qebase.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.domain.legacy.TcorResponse;
import com.belremex.sdk.android.services.data.DataService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SummaryEstimate extends Fragment {

    private TextView mEstimateSubStatus;
    private TextView mEstimateStatus;
    private LinearLayout mContainerLL;
    private LinearLayout mEstimateFigureLL;
    private Button mShareEstimateButton;
    private Button mViewEstimateButton;
    private View mMarginView;

    /**
     * Uses the default locale: abbreviated month name followed by a two-digit day.
     */
    private SimpleDateFormat format = new SimpleDateFormat("MMM dd");
    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
    /**
     * The same object as numberFormat, cast, so the pattern applied in onCreateView also changes
     * numberFormat.
     */
    DecimalFormat formatter= (DecimalFormat) numberFormat;

    private ObjectMapper mapper = new ObjectMapper();
    private DataService dataService;

    /**
     * Both flags start false, so any configured value other than "yes" or "no" leaves the buttons
     * visible.
     */
    private boolean hasToHideViewEstimate = false;
    private boolean hasToHideShareEstimate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Pattern gives a dollar sign, grouping and two decimals; e.g. 1234.5 formats as
        // "$1,234.50", but 0.5 as "$.50" because no integer digit is required.
        formatter.applyPattern("$###,###.00");

        View view = inflater.inflate(R.layout.fragment_summary_estimate, container, false);

        getViewEstimateVisiblityStatus();
        getShareEstimateVisiblityStatus();

        mContainerLL = (LinearLayout) view.findViewById(R.id.estimate_container_ll);
        mViewEstimateButton = (Button) view.findViewById(R.id.summary_view_estimate_button);
        mShareEstimateButton = (Button) view.findViewById(R.id.summary_share_estimate_button);
        mEstimateStatus = (TextView) view.findViewById(R.id.summary_cost_of_repair_status_text);
        mEstimateStatus.setText(getString(R.string.estimate_status_message));
        mEstimateFigureLL = (LinearLayout) view.findViewById(R.id.estimate_figure_ll);
        mEstimateSubStatus = (TextView) view.findViewById(R.id.summary_cost_of_repair_sub_text);
        mMarginView = (View) view.findViewById(R.id.marginView);
        // Hides share early, guarded against the button being absent from the layout.
        if(hasToHideShareEstimate){
            if(mShareEstimateButton!=null) {
                mShareEstimateButton.setVisibility(View.GONE);
            }
        }

        // With view estimate hidden, both buttons and the figures are hidden and only the status
        // text and margin show, regardless of the share flag.
        if(hasToHideViewEstimate) {
            mShareEstimateButton.setVisibility(View.GONE);
            mMarginView.setVisibility(View.VISIBLE);
            mViewEstimateButton.setVisibility(View.GONE);
            mEstimateStatus.setVisibility(View.VISIBLE);
            mEstimateFigureLL.setVisibility(View.GONE);
            mEstimateSubStatus.setVisibility(View.GONE);
        } else {
            mViewEstimateButton.setVisibility(View.VISIBLE);
            if(hasToHideShareEstimate)
            {
                mShareEstimateButton.setVisibility(View.GONE);
            } else {
                mShareEstimateButton.setVisibility(View.VISIBLE);
            }
            mMarginView.setVisibility(View.GONE);
            mEstimateStatus.setVisibility(View.GONE);
            mEstimateFigureLL.setVisibility(View.VISIBLE);
            mEstimateSubStatus.setVisibility(View.VISIBLE);
        }

        try {
            dataService = DataService.getInstance(view.getContext());
        } catch (Exception e) {
            // A missing data service is reported through MessageHelper.
            MessageHelper.showPopupErrorAndThrow(getActivity(), e);
        }

        // Any exception from the lookup or setupEstimate is swallowed, so the view is still
        // returned, just without estimate data.
        try {
            if (dataService.getPersistenceService().exists(AppState.ESTIMATE_KEY)) {
                setupEstimate(dataService, view);
            }
        } catch (Exception e) {

        }

       return  view;

    }

    /**
     * Only "yes" or "no", compared case-insensitively, change the flag.
     */
    private void getViewEstimateVisiblityStatus() {
        String strShowViewEstimateConfig = getString(R.string.show_view_estimate);
        if (strShowViewEstimateConfig.equalsIgnoreCase("yes")) {
            hasToHideViewEstimate = false;
        } else if (strShowViewEstimateConfig.equalsIgnoreCase("no")) {
            hasToHideViewEstimate = true;
        }
    }

    private void getShareEstimateVisiblityStatus() {
        String strShowShareEstimateConfig = getString(R.string.show_share_estimate);
        if (strShowShareEstimateConfig.equalsIgnoreCase("yes")) {
            hasToHideShareEstimate = false;
        } else if (strShowShareEstimateConfig.equalsIgnoreCase("no")) {
            hasToHideShareEstimate = true;
        }
    }

    public void setupEstimate(DataService dataService, View view) {

        TcorResponse tcorResponse = null;
        try {
            tcorResponse = dataService.getPersistenceService().find(AppState.ESTIMATE_KEY, TcorResponse.class);

            } catch (Exception e) {
                e.printStackTrace();
            }


        TextView date = (TextView) view.findViewById(R.id.summary_estimate_title);

        String strShowViewEstimateConfig = getString(R.string.show_view_estimate);
        long lEstimateDate = tcorResponse.getEstimateDate();
        // A zero estimate date is treated as unset and the current time is shown instead.
        if (lEstimateDate == 0L) {
            lEstimateDate = System.currentTimeMillis();
        }
        // The view-estimate setting also picks the label after the date: a string resource when
        // enabled, otherwise the fixed text "Photos Submitted".
        if (strShowViewEstimateConfig.equalsIgnoreCase("yes")) {
            date.setText(format.format(new Date(lEstimateDate)) + " | " + view.getContext().getString(R.string.estimate_available));
        } else {
            date.setText(format.format(new Date(lEstimateDate)) + " | Photos Submitted");
        }

        TextView testimateValue = (TextView) view.findViewById(R.id.summary_cost_of_repair_value);
        // Below 1 the format switches to "$0.00" so 0.5 shows "$0.50" instead of "$.50"; the field
        // is replaced, so later calls on this fragment keep this format.
        if (tcorResponse.getTotalCostOfRepair() < 1) {
            numberFormat = new DecimalFormat("$0.00");
        }
        testimateValue.setText(numberFormat.format(tcorResponse.getTotalCostOfRepair()));

    }


}
