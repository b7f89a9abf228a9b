package com.belremex.sdk.android.servicesquickvaluation;

import android.os.Build;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.auth.R;
import com.belremex.sdk.android.domain.quickvaluation.DrpAssignmentResponse;
import com.belremex.sdk.android.domain.salvor.OptionSubmitValueSalvor;
import com.belremex.sdk.android.domain.salvor.SubmitOptionResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.CCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;

/**
 * DrpAssignmentClient client
 * This Client enables the MOBILE SDK to communicate with the QuickValuation API.
 */
public class DrpAssignmentClient extends CCCAPIAuthClientService {
    /**
     * These fields are per instance, so each client keeps the URLs of its own environment.
     */
    protected String URL_GET_ASSIGNMENTS;
    protected String URL_SUBMIT_OPTIONS;

    public DrpAssignmentClient(ENV env) {
        super(env);
        URL_GET_ASSIGNMENTS = QuickValApiHosts.resolve(env, getUrlGetAssignments(env));
        URL_SUBMIT_OPTIONS = QuickValApiHosts.resolve(env, getSubmitOptionsUrl(env));
    }

    /**
     * get assignments
     *
     * @param cb
     * @throws Exception
     */
    public void getAssignments(BaseCCCAPIRequestCallback<DrpAssignmentResponse> cb) throws Exception {
        //get the auth header
        withAuthHeader();

        // Sends an empty body. Only the auth header tells the server which assignments to return.
        String content = "";

        executePost(content, URL_GET_ASSIGNMENTS, cb);
    }

    /**
     * Submit Options File to the server.
     *
     * @param optionSubmitValueSalvor
     * @throws Exception
     */
    public void submitOptions(OptionSubmitValueSalvor optionSubmitValueSalvor, CCCAPIRequestCallback<SubmitOptionResponse> cb) throws Exception {
        withAuthHeader();
        // Platform and device headers are added to the shared client, so they also go out on later
        // requests from it.
        asyncHttpClient.addHeader(context.getString(R.string.platform_name), context.getString(R.string.sdk_platform));
        asyncHttpClient.addHeader(context.getString(R.string.platform_version), Build.VERSION.SDK_INT + "");
        asyncHttpClient.addHeader(context.getString(R.string.device_make), Build.PRODUCT);
        asyncHttpClient.addHeader(context.getString(R.string.device_model), Build.MODEL);
        asyncHttpClient.addHeader(context.getString(R.string.device_manufacturer), Build.MANUFACTURER);
        super.executePost(optionSubmitValueSalvor, URL_SUBMIT_OPTIONS, cb);
    }

    /**
     * Returns the appropriate URL to get assignment lists.
     *
     * @param env
     * @return
     */
    protected String getUrlGetAssignments(ENV env) {
        // Matching is exact and case-sensitive. A null ENV_NAME throws NullPointerException.
        switch (env.getENV_NAME()) {
            case "PROD":
                return "https://api.vendorhub.example/quickval/v2/drp/assignments";
            case ("INT"):
                return "https://apiint.aws.vendorhub.example/quickval/v2/drp/assignments";
            case ("QA"):
                return "https://apiqa.aws.vendorhub.example/quickval/v2/drp/assignments";
            case ("CT"):
                return "https://apict.vendorhub.example/quickval/v2/drp/assignments";
            default: {
            }
        }
        // Any other environment name gets an empty URL.
        return "";

    }

    /**
     * Returns the URL to submit the options file to, for the environment.
     *
     * @param env
     * @return
     */
    private String getSubmitOptionsUrl(ENV env) {
        switch (env.getENV_NAME()) {
            case "PROD":
                return "https://api.vendorhub.example/quickval/v2/drp/saveoptions";
            case ("INT"):
                return "https://apiint.aws.vendorhub.example/quickval/v2/drp/saveoptions";
            case ("QA"):
                return "https://apiqa.aws.vendorhub.example/quickval/v2/drp/saveoptions";
            case ("CT"):
                return "https://apict.vendorhub.example/quickval/v2/drp/saveoptions";
            default: {
            }
        }
        return "";
    }
}
