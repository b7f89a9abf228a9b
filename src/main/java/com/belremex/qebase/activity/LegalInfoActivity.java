/*
 * Picks the page from the extra and sets its title. It then either shows the support text at once
 * or asks the consent service for the latest document in the current document language. Every path
 * ends in showText, which hides the progress view and turns web addresses, phone numbers and
 * e-mail addresses into links. The document callback passes showText the fetched text, or the
 * fallback string on null bytes or failure.
 */
package com.belremex.qebase.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.consent.QeConsentDocumentDownloadCallback;
import com.belremex.qebase.consent.QeConsentHelper;
import com.belremex.sdk.android.rest.RESTErrorResponse;

import java.nio.charset.Charset;

/**
 * The legal page FooterFragment opens (extra "intent_for_legal_activity"): 1 the terms of use and
 * 2 the privacy policy, both the latest documents of the consent service, 3 the support page. When
 * a document cannot be fetched, its web address is shown instead.
 */
public class LegalInfoActivity extends AppCompatActivity {
    public static final String EXTRA_LEGAL_PAGE = "intent_for_legal_activity";
    public static final int PAGE_TERMS = 1;
    public static final int PAGE_PRIVACY = 2;
    public static final int PAGE_SUPPORT = 3;

    private TextView text;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_info);
        TextView title = (TextView) findViewById(R.id.legal_info_title);
        text = (TextView) findViewById(R.id.legal_info_text);
        progress = findViewById(R.id.legal_info_progress);

        // A missing or unknown value falls to the terms page in the else branch.
        int page = getIntent().getIntExtra(EXTRA_LEGAL_PAGE, PAGE_TERMS);
        if (page == PAGE_PRIVACY) {
            title.setText(R.string.summary_privacy_title);
            // Asynchronous: the progress view stays until the callback calls showText.
            QeConsentHelper.getService(this).getLatestPpDocument(QeConsentHelper.getDocumentLanguage(),
                    new DocumentCallback(getString(R.string.privacy)));
        } else if (page == PAGE_SUPPORT) {
            title.setText(R.string.summary_support_title);
            // The support text and the support string are joined by a blank line and shown without
            // any request.
            showText(getString(R.string.summary_support_text) + "\n\n" + getString(R.string.support));
        } else {
            title.setText(R.string.summary_terms_title);
            QeConsentHelper.getService(this).getLatestTouDocument(QeConsentHelper.getDocumentLanguage(),
                    new DocumentCallback(getString(R.string.terms)));
        }
    }

    private void showText(final String content) {
        // Posted to the UI thread, so the callbacks may call it from whatever thread delivers
        // them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
                text.setText(content);
                // Lets the reader open the fallback string directly when it holds a web address,
                // phone number or e-mail address.
                Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
            }
        });
    }

    private class DocumentCallback implements QeConsentDocumentDownloadCallback {
        /**
         * Shown alone when the document comes back null, and after the error message on failure.
         */
        private final String fallbackUrl;

        DocumentCallback(String fallbackUrl) {
            this.fallbackUrl = fallbackUrl;
        }

        @Override
        public void onSuccess(byte[] result) {
            // QeConsentClientService turns the document text into bytes with the default charset
            showText(result == null ? fallbackUrl : new String(result, Charset.defaultCharset()));
        }

        @Override
        public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
            showText(getString(R.string.unable_to_complete_request) + "\n\n" + fallbackUrl);
        }
    }
}
