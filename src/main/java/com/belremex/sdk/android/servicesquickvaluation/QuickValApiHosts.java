package com.belremex.sdk.android.servicesquickvaluation;

import android.app.cccis.com.servicesquickvaluation.R;

import com.belremex.sdk.android.services.rest.context.ENV;

/**
 * The quick-valuation API hosts are fixed per environment name; with the setting
 * quickval_api_on_env_host (qv_settings.xml) they are replaced by the environment's own host, the
 * path kept.
 */
final class QuickValApiHosts {

    private QuickValApiHosts() {
    }

    static String resolve(ENV env, String url) {
        // An empty URL is returned unchanged, as is any URL when the setting is off.
        if (url.isEmpty() || !env.getContext().getResources().getBoolean(R.bool.quickval_api_on_env_host)) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return env.getFULLHOSTURL() + url.substring(path);
    }
}
