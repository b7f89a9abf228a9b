/*
 * Posts consent requests to the consent service with the inherited executePost; each method pairs
 * the consent context with its own URI resource. Results reach the caller only through the
 * callback, and saving yields no body, hence Void.
 */
package com.belremex.sdk.android.consent;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.domain.consent.ConsentDocumentRequest;
import com.belremex.sdk.android.domain.consent.ConsentDocumentResponse;
import com.belremex.sdk.android.domain.consent.SaveConsentRequest;
import com.belremex.sdk.android.services.R;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;

/**
 * The consent documents (terms of use, privacy policy) and the user's consent to them.
 */
public class ConsentClientService extends CCCAPIAuthClientService {

    /**
     * The environment goes to the base class; the methods below read env to build their URLs.
     */
    public ConsentClientService(ENV env) {
        super(env);
    }

    public void requestLatestLibrary(ConsentDocumentRequest request, BaseCCCAPIRequestCallback<ConsentDocumentResponse> callback) {
        executePost(request, env.getURL(R.string.deployed_app_context_consent, R.string.uri_consent_document), callback);
    }

    public void saveConsent(SaveConsentRequest request, BaseCCCAPIRequestCallback<Void> callback) {
        executePost(request, env.getURL(R.string.deployed_app_context_consent, R.string.uri_consent_save), callback);
    }
}
