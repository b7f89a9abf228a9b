/*
 * Keeps a process-wide registry of ENV objects keyed by their ID. getInstance builds the single
 * instance under a lock. Its init then loads every listed environment array and picks SHARED_ENV
 * by the default-environment string. The map is static, so later add calls extend the same
 * registry. SHARED_ENV can be replaced with setSHARED_ENV or resetCurrentEnv.
 */
package com.belremex.sdk.android.services.rest.context;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.support.annotation.StringRes;

import com.belremex.sdk.android.services.R;

import java.util.HashMap;
import java.util.Map;

public class ENVFactory {

    private final Context            context;
    private static ENVFactory        instance;
    private static final Object      lock = new Object();
    /**
     * Static and shared by the whole process. Adding an environment whose ID already exists
     * replaces the earlier entry.
     */
    private static final Map<String, ENV> envs = new HashMap<String, ENV>();

    public ENV SHARED_ENV;
    private String SDK_VERSION;

    private ENVFactory(Context context) {
        this.context = context;
    }

    private void init() {
        SDK_VERSION = context.getString(
                R.string.sdk_version);

        /**
         * Add endpoints to the ENV Factory. This factory stores all of the endpoints
         * and maps them to their IDs.
         */
        add(context , R.array.env_mcep_qa);
        add(context , R.array.env_mcep_ct);
        add(context , R.array.env_mcep_prod);
        add(context , R.array.env_pa_dev);
        add(context , R.array.env_pa_int);
        add(context , R.array.env_pa_qa);
        add(context , R.array.env_pa_ct);
        add(context , R.array.env_pa_prod);
        add(context , R.array.env_prcapi_dev);
        add(context , R.array.env_prcapi_int);
        add(context , R.array.env_prcapi_qa);
        add(context , R.array.env_prcapi_ct);
        add(context , R.array.env_prcapi_prod);
        add(context , R.array.env_cccapi_dev);
        add(context , R.array.env_cccapi_int);
        add(context , R.array.env_cccapi_qa);
        add(context , R.array.env_cccapi_ct);
        add(context , R.array.env_cccapi_prod);

        // The default string must match an ID exactly, such as "QA@app". If no registered
        // environment has that ID, SHARED_ENV stays null.
        SHARED_ENV = envs.get(context.getString(R.string.service_app_environment_default));
    }

    /**
     * Public, so callers can register further environments after init has run. The ENV is returned
     * for immediate use.
     */
    public ENV add(Context context, @ArrayRes int envResId) {
        ENV env = new ENV(context , envResId);
        add(env);
        return env;
    }

    private void add(ENV environment) {
        envs.put(environment.getID(), environment);
    }

    /**
     * Only the context from the first call is kept, and later contexts are ignored. init runs
     * inside the lock, so other callers wait until the map is filled.
     */
    public static ENVFactory getInstance(Context context) {
        synchronized(lock) {
            if (instance == null) {
                instance = new ENVFactory(context);
                instance.init();
            }
            return instance;
        }
    }

    /**
     * Both resources are resolved to strings and joined the same way ENV builds its ID. Returns
     * null when no such environment was registered.
     */
    public ENV getENV(@StringRes int envResId, @StringRes int appResId) {
        String id = ENV.asID(context.getString(envResId), context.getString(appResId));
        return this.envs.get(id);
    }

    public String getSDK_VERSION() {
        return SDK_VERSION;
    }

    public ENV getSHARED_ENV() {
        return SHARED_ENV;
    }

    public void setSHARED_ENV(ENV SHARED_ENV) {
        this.SHARED_ENV = SHARED_ENV;
    }

    /**
     * Returns false and leaves SHARED_ENV unchanged when the ID is unknown.
     */
    public boolean resetCurrentEnv(String currentEnvId){
        ENV env = envs.get(currentEnvId);
        if(env != null){
            SHARED_ENV = env;
            return true;
        }else{
            return false;
        }
    }
}
