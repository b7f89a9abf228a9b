/*
 * Holds one backend environment read from a string-array resource and builds request URLs from it.
 * The constructor reads eight entries by position, then derives a base host URL and an ID of the
 * form envName@appName. getURL and getURLNoVersion join that host URL with an app context string
 * and a resource path string. Only the insurance company code and the proxy settings can change
 * after construction.
 */
package com.belremex.sdk.android.services.rest.context;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.support.annotation.StringRes;

import com.belremex.sdk.android.services.R;

public class ENV {

    private final Context context;

    private final String
            APP_NAME,
            ENV_NAME,
            PROTOCOL,
            HOST,
            PORT,
            VERSION_CONTEXT,
            CONTEXT_PATTERN;
    private String INSURANCE_COMPANY_CODE;
    private final String
            ID,
            FULLHOSTURL;

    /**
     * Static, so one value is shared by every ENV instance; nothing in this class sets it.
     */
    public static String claimreferenceid = null;
    public static String lastName = null;

    public String getURL(@StringRes int APPID, @StringRes int RSRC) {
        return FULLHOSTURL +
                CONTEXT_PATTERN.replace("{app}", context.getString(APPID)) +
                context.getString(RSRC);
    }


    public String getURLNoVersion(@StringRes int APPID, @StringRes int RSRC) {
        return FULLHOSTURL +
                '/' +
                context.getString(APPID) +
                context.getString(RSRC);
    }

    public ENV(Context context,
               @ArrayRes int envResId) {
        this.context = context;

        // Fails early if the default environment resource is missing
        context.getString(R.string.service_app_environment_default);

        //Load environment
        String[] ENV = context.getResources().getStringArray(envResId);


        // The entries are positional: name, environment, protocol, host, port, version, context
        // pattern, company code. An array with fewer than eight items throws
        // ArrayIndexOutOfBoundsException.
        APP_NAME = ENV[0];
        ENV_NAME = ENV[1];
        PROTOCOL = ENV[2];
        HOST = ENV[3];
        PORT = ENV[4];
        VERSION_CONTEXT = ENV[5];
        // {version} is substituted once here, so getURL only has to replace {app}.
        CONTEXT_PATTERN = ENV[6].replace("{version}", VERSION_CONTEXT);
        INSURANCE_COMPANY_CODE = ENV[7];
        ID = asID(ENV_NAME, APP_NAME);
        FULLHOSTURL = PROTOCOL + "://" + HOST + (PORT != null && PORT.trim().length() > 0 ? ":" + PORT : "");
    }


    /**
     * ENVFactory uses this string as its map key, and its default-environment lookup depends on
     * this same format. For example, "QA" and "app" give "QA@app".
     */
    public static String asID(String envName, String appName) {
        return envName + "@" + appName;
    }

    public Context getContext() {
        return context;
    }

    public String getAPP_NAME() {
        return APP_NAME;
    }

    public String getENV_NAME() {
        return ENV_NAME;
    }

    public String getPROTOCOL() {
        return PROTOCOL;
    }

    public String getHOST() {
        return HOST;
    }

    public String getPORT() {
        return PORT;
    }

    public String getVERSION_CONTEXT() {
        return VERSION_CONTEXT;
    }

    public String getINSURANCE_COMPANY_CODE() {
        return INSURANCE_COMPANY_CODE;
    }

    public void setINSURANCE_COMPANY_CODE(String insurance_company_code) {
        this.INSURANCE_COMPANY_CODE = insurance_company_code;
    }

    public String getFULLHOSTURL() {
        return FULLHOSTURL;
    }

    public String getID() {
        return this.ID;
    }

    private String proxyHost;

    private int proxyPort;

    private String proxyUsername;

    private String proxyPassword;

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public void setProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    @Override
    public String toString() {
        return "ENV{" +
                "APP_NAME='" + APP_NAME + '\'' +
                ", ENV_NAME='" + ENV_NAME + '\'' +
                ", PROTOCOL='" + PROTOCOL + '\'' +
                ", HOST='" + HOST + '\'' +
                ", PORT='" + PORT + '\'' +
                ", VERSION_CONTEXT='" + VERSION_CONTEXT + '\'' +
                ", INSURANCE_COMPANY_CODE='" + INSURANCE_COMPANY_CODE + '\'' +
                ", CONTEXT_PATTERN='" + CONTEXT_PATTERN + '\'' +
                ", FULLHOSTURL='" + FULLHOSTURL + '\'' +
                ", ID='" + ID + '\'' +
                ", proxyHost='" + proxyHost + '\'' +
                ", proxyPort=" + proxyPort +
                ", proxyUsername='" + proxyUsername + '\'' +
                ", proxyPassword='" + proxyPassword + '\'' +
                '}';
    }
}
