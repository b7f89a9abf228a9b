package com.belremex.sdk.android.servicesquickvaluation;

import android.app.cccis.com.servicesquickvaluation.R;
import android.os.Build;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.belremex.sdk.android.domain.quickvaluation.QuickValAssignmentRequest;
import com.belremex.sdk.android.domain.quickvaluation.StateItem;
import com.belremex.sdk.android.domain.salvor.OptionSubmitValueSalvor;
import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.belremex.sdk.android.domain.salvor.SubmitOptionResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.CCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;

import java.util.List;

/**
 * MsoAssignmentClient client
 * This Client enables the MOBILE SDK to communicate with the QuickValuation API.
 */
public class MsoAssignmentClient extends CCCAPIAuthClientService {

    /**
     * These fields are per instance, so each client keeps the URLs of its own environment.
     */
    protected String URL_GET_ASSIGNMENTS;
    protected String URL_SUBMIT_OPTIONS;
    protected String URL_GET_STATES;
    protected String URL_GET_SHOPS_BY_STATE;

    public MsoAssignmentClient(ENV env) {
        super(env);
        // These are built from the ENV host, so they follow whatever environment is passed in;
        // the submit URL follows it only with the setting quickval_api_on_env_host.
        URL_GET_ASSIGNMENTS = env.getURLNoVersion(R.string.deployed_app_context_quickval, R.string.uri_get_assignments);
        URL_SUBMIT_OPTIONS = QuickValApiHosts.resolve(env, getSubmitOptionsUrl(env));
        URL_GET_STATES = env.getURLNoVersion(R.string.deployed_app_context_quickval, R.string.uri_get_states);
        URL_GET_SHOPS_BY_STATE = env.getURLNoVersion(R.string.deployed_app_context_quickval, R.string.uri_shops_by_state);
    }

    /**
     * get States
     * @param cb
     */
    public void getStates(BaseCCCAPIRequestCallback<List<StateItem>> cb) {

        //get the auth header
        withAuthHeader();

        super.executeGet(this.URL_GET_STATES, cb);
    }

    /**
     * get Shops By State
     * @param state
     * @param cb
     */
    public void getShopsByState(String state, BaseCCCAPIRequestCallback<List<DRPLocationItem>> cb) {

        //get the auth header
        withAuthHeader();

        // The state value is appended as-is, with no encoding. A null state becomes the text
        // "null".
        super.executeGet(this.URL_GET_SHOPS_BY_STATE + "/" + state , cb);
    }

    /**
     * get assignments
     * @param cb
     * @throws Exception
     */
    public void getAssignments(BaseCCCAPIRequestCallback<List<SalvageAssignment>> cb) throws Exception {
        //get the auth header
        withAuthHeader();

        String content = "";

        executePost(content, URL_GET_ASSIGNMENTS, cb);
    }

    /**
     * get assignments with Request Object
     * @param request
     * @param cb
     * @throws Exception
     */
    public void getAssignments(QuickValAssignmentRequest request, BaseCCCAPIRequestCallback<List<SalvageAssignment>> cb) throws Exception {
        //get the auth header
        withAuthHeader();

        executePost(request, URL_GET_ASSIGNMENTS, cb);
    }

    /**
     * Submit Options File to the server.
     * @param optionSubmitValueSalvor
     * @throws Exception
     */
    public void submitOptions(OptionSubmitValueSalvor optionSubmitValueSalvor, CCCAPIRequestCallback<SubmitOptionResponse> cb) throws Exception {
        withAuthHeader();
        // These headers stay on the shared client after this call.
        asyncHttpClient.addHeader(context.getString(com.belremex.sdk.android.auth.R.string.platform_name), context.getString(com.belremex.sdk.android.auth.R.string.sdk_platform));
        asyncHttpClient.addHeader(context.getString(com.belremex.sdk.android.auth.R.string.platform_version), Build.VERSION.SDK_INT + "");
        asyncHttpClient.addHeader(context.getString(com.belremex.sdk.android.auth.R.string.device_make), Build.PRODUCT);
        asyncHttpClient.addHeader(context.getString(com.belremex.sdk.android.auth.R.string.device_model), Build.MODEL);
        asyncHttpClient.addHeader(context.getString(com.belremex.sdk.android.auth.R.string.device_manufacturer), Build.MANUFACTURER);
        super.executePost(optionSubmitValueSalvor, URL_SUBMIT_OPTIONS , cb);
    }

    /**
     * Returns the appropriate URL to get assignment lists.
     * @param env
     * @return String URL
     */
    @Deprecated
    protected String getUrlGetAssignments(ENV env) {
        // An unknown environment name returns "". A null name throws NullPointerException.
        switch (env.getENV_NAME()) {
            case "PROD":
                return "https://api.vendorhub.example/quickval/v2/drp/assignments";
            case("INT"):
                return "https://apiint.aws.vendorhub.example/quickval/v2/drp/assignments";
            case ("QA"):
                return "https://apiqa.aws.vendorhub.example/quickval/v2/drp/assignments";
            case ("CT"):
                return "https://apict.vendorhub.example/quickval/v2/drp/assignments";
            default: {

            }

        }
        return "" ;
    }

    /**
     * Get the correct URL to submit options file to the server.
     * @param env
     * @return  string submit options url.
     */
    private String getSubmitOptionsUrl(ENV env) {
        // The submit URL comes from a fixed table, not from the ENV host. Any name not listed
        // gives "".
        switch(env.getENV_NAME()) {
            case "PROD":
                return "https://api.vendorhub.example/quickval/v2/drp/saveoptions";
            case("INT"):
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
