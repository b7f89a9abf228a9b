/*
 * Checks three things about ENVFactory's shared ENV. It starts with the id named by the default
 * environment string resource. It builds service URLs from the claims server's host and port plus
 * two string resources. It switches environments only for an id it recognises, leaving the current
 * one in place otherwise.
 */
package com.belremex.sdk.android.services.rest.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belremex.sdk.android.services.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ENVFactoryTest {

    @Test
    public void sharedEnvBuildsServiceUrlsAndSwitches() {
        Context context = RuntimeEnvironment.getApplication();
        ENVFactory factory = ENVFactory.getInstance(context);
        ENV env = factory.getSHARED_ENV();
        assertEquals(context.getString(R.string.service_app_environment_default), env.getID());

        String host = "http://" + context.getString(R.string.claims_server_host) + ":"
                + context.getString(R.string.claims_server_port);
        // any two strings serve as the app id and the resource path
        String app = context.getString(R.string.sdk_version);
        String path = context.getString(R.string.claims_server_port);
        // The versioned form joins host, "/", app, "/v1" and then the path with no separator. With
        // app "a" and path "p", that traces to host + "/a/v1p".
        assertEquals(host + "/" + app + "/v1" + path,
                env.getURL(R.string.sdk_version, R.string.claims_server_port));
        // The unversioned form drops "/v1": host + "/a" + "p".
        assertEquals(host + "/" + app + path,
                env.getURLNoVersion(R.string.sdk_version, R.string.claims_server_port));

        // An unknown id returns false, and the next line checks the shared environment is the same
        // one as before.
        assertFalse(factory.resetCurrentEnv("NOPE@MCEP"));
        assertEquals(env, factory.getSHARED_ENV());
        // An id built by ENV.asID from PROD and CCCAPI is accepted, and the shared environment is
        // replaced by one whose APP_NAME is CCCAPI.
        assertTrue(factory.resetCurrentEnv(ENV.asID("PROD", "CCCAPI")));
        assertEquals("CCCAPI", factory.getSHARED_ENV().getAPP_NAME());
    }
}
