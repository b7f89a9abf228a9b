/*
 * Builds a footer with terms, privacy and support text links, and on each tap opens either an
 * in-app legal screen or the device browser. onCreateView inflates the layout and wires each link
 * to its handler. Each handler reads the same string resource flag at click time, so that one
 * resource switches all three links together. Underline styling is driven separately by a boolean
 * resource.
 */
package com.belremex.qebase.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.activity.LegalInfoActivity;

/**
 * This is the fragment that contains the terms and legal.
 */
public class FooterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_footer, container, false);

        // The terms and privacy views are kept in locals because the underline step below reuses
        // them; the support link needs no reference after wiring.
        TextView termsLink = view.findViewById(R.id.termsTextView);
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termsLink();
            }
        });

        TextView privacyLink = view.findViewById(R.id.privacyTextView);
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacyLink();
            }
        });

        view.findViewById(R.id.supportTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                securityLink();
            }
        });

        // Bitwise OR adds the underline flag while keeping any paint flags already set on the
        // view; the support link is never underlined.
        boolean linksShouldBeUnderlined = getResources().getBoolean(R.bool.terms_pp_underline);
        if (linksShouldBeUnderlined) {
            // Underline the terms and privacy links
            termsLink.setPaintFlags(termsLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            privacyLink.setPaintFlags(privacyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        return view;
    }

    public void termsLink() {
        String showAsActivity = getString(R.string.terms_privacy_support_as_activity);
        // The flag is lower-cased and trimmed before comparing, so " TRUE " also selects the
        // in-app screen; any other value, including an empty string, falls back to the browser.
        if (showAsActivity.toLowerCase().trim().equals("true")) {
            Intent intent = new Intent(getActivity(), LegalInfoActivity.class);
            // The extra tells LegalInfoActivity which link was tapped: 1 here, 2 from privacyLink
            // and 3 from securityLink.
            intent.putExtra("intent_for_legal_activity", 1);
            startActivity(intent);
        } else {
            // Calls getActivity(), so the fragment must be attached when this runs.
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.terms)));
            startActivity(browser);
        }
    }

    public void privacyLink() {
        String showAsActivity = getString(R.string.terms_privacy_support_as_activity);
        if (showAsActivity.toLowerCase().trim().equals("true")) {
            Intent intent = new Intent(getActivity(), LegalInfoActivity.class);
            intent.putExtra("intent_for_legal_activity", 2);
            startActivity(intent);
        } else {
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.privacy)));
            startActivity(browser);
        }
    }

    /**
     * Same switch as termsLink, but uses extra value 3 and the R.string.support URL.
     */
    public void securityLink() {
        String showAsActivity = getString(R.string.terms_privacy_support_as_activity);
        if (showAsActivity.toLowerCase().trim().equals("true")) {
            Intent intent = new Intent(getActivity(), LegalInfoActivity.class);
            intent.putExtra("intent_for_legal_activity", 3);
            startActivity(intent);
        } else {
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.support)));
            startActivity(browser);
        }
    }
}
