/*
 * Loads the claim's DRP assignment once when the screen is created, fills a spinner with its
 * locations and shows the address of the one selected. The submit button sends the selected
 * location's id as the DRP_LOCATION option of that assignment. The assignment field is set only in
 * the load callback and is read by both the spinner listener and submitOption. Both index its
 * locations list by spinner position, and those positions line up because the adapter is built
 * from that same list. A successful submission disables the button and reports RESULT_OK to the
 * caller; a failure, whether thrown or returned, is shown as an error popup.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.belremex.sdk.android.domain.quickvaluation.DrpAssignmentResponse;
import com.belremex.sdk.android.domain.salvor.OptionSubmitValueSalvor;
import com.belremex.sdk.android.domain.salvor.SubmitOptionResponse;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.servicesquickvaluation.DrpAssignmentClient;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.adapter.DrpLocationAdapter;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * The direct repair program: the locations of the claim's DRP assignment; the one chosen is
 * submitted as the assignment's DRP_LOCATION option.
 */
public class DrpLocationActivity extends LogSupportActivity {

    /**
     * Option code sent with the chosen location's id when submitting.
     */
    public static final String OPTION_DRP_LOCATION = "DRP_LOCATION";

    private DrpAssignmentClient client;
    private DrpAssignmentResponse assignment;
    private Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drp_location);
        setTitle(R.string.qv_drp_locations);
        client = new DrpAssignmentClient(ENVFactory.getInstance(this).getSHARED_ENV());
        spinner = findViewById(R.id.qv_drp_location_spinner);
        // Registered before any adapter exists; the spinner reports a selection only after the
        // load callback sets an adapter, and by then assignment is set.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DRPLocationItem location = assignment.getLocations().get(position);
                ((TextView) findViewById(R.id.qv_drp_location_address)).setText(location.getAddress());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.qv_submit_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOption();
            }
        });

        try {
            client.getAssignments(new BaseCCCAPIRequestCallback<DrpAssignmentResponse>() {
                @Override
                public TypeReference<DrpAssignmentResponse> getSuccessTypeReference() {
                    return new TypeReference<DrpAssignmentResponse>() {
                    };
                }

                @Override
                public void onSuccess(DrpAssignmentResponse result) {
                    assignment = result;
                    spinner.setAdapter(new DrpLocationAdapter(DrpLocationActivity.this,
                            android.R.layout.simple_spinner_item, assignment.getLocations()));
                    // With an empty location list there is nothing to submit, so the button stays
                    // disabled; any location at all enables it.
                    findViewById(R.id.qv_submit_options).setEnabled(!assignment.getLocations().isEmpty());
                }

                @Override
                public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
                    MessageHelper.showPopupError(DrpLocationActivity.this, result, t);
                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the request, rather than reported to onFailure,
            // has no REST error response, hence the null.
            MessageHelper.showPopupError(this, null, e);
        }
    }

    private void submitOption() {
        OptionSubmitValueSalvor option = new OptionSubmitValueSalvor();
        option.setAssignmentId(assignment.getAssignmentId());
        option.setOptionCode(OPTION_DRP_LOCATION);
        // The option value is the id of the location at the spinner's current position, not its
        // name or address.
        option.setOptionValue(assignment.getLocations().get(spinner.getSelectedItemPosition()).getId());
        try {
            client.submitOptions(option, new BaseCCCAPIRequestCallback<SubmitOptionResponse>() {
                @Override
                public TypeReference<SubmitOptionResponse> getSuccessTypeReference() {
                    return new TypeReference<SubmitOptionResponse>() {
                    };
                }

                @Override
                public void onSuccess(SubmitOptionResponse result) {
                    ((TextView) findViewById(R.id.qv_options_result)).setText(
                            getString(R.string.qv_options_done, result.getMessage(), result.getConfirmationNumber()));
                    // Disabled after success so this screen does not send the option a second
                    // time; setResult makes RESULT_OK the result the launching activity receives
                    // when this one finishes.
                    findViewById(R.id.qv_submit_options).setEnabled(false);
                    setResult(RESULT_OK);
                }

                @Override
                public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
                    MessageHelper.showPopupError(DrpLocationActivity.this, result, t);
                }
            });
        } catch (Exception e) {
            MessageHelper.showPopupError(this, null, e);
        }
    }
}
