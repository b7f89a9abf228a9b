/*
 * Keeps a loading screen up while the Universal SDK is initializing or connecting, and finishes it
 * once the status moves on, a call report arrives or configuration fails. Event handlers are
 * registered in onStart and unregistered in onStop. They redraw the title, message and spinner
 * from one of three sources: a live ACD request (queue position), an agent request (estimated
 * wait), or nothing, which gives a bare spinner. A consent dialog is shown while the
 * configuration's consent is pending during initialization. When the user leaves by finishing the
 * screen, the SDK is stopped, unless the screen finished itself through finishAndIgnoreRtcc or the
 * device is locked.
 */
package com.lanmezo.universal.ui;

import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmezo.universal.R;
import com.lanmezo.universal.Universal;
import com.lanmezo.universal.consent.Consent;
import com.lanmezo.universal.consent.ConsentRequestEvent;
import com.lanmezo.universal.event.UniversalAgentRequestEvent;
import com.lanmezo.universal.event.UniversalCallReportEvent;
import com.lanmezo.universal.event.UniversalConfigurationErrorEvent;
import com.lanmezo.universal.event.UniversalStatusEvent;
import com.lanmezo.universal.internal.service.UniversalService;
import com.lanmezo.universal.model.AgentRequest;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.util.Trace;
import com.lanmezo.universal.util.Util;

import net.midanex.sdk.AcdModule;
import net.midanex.sdk.Event;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.acd.AcdQueueEvent;
import net.midanex.sdk.event.acd.AcdReadyEvent;

import java.util.List;

public class UniversalLoadingActivity extends AppCompatActivity {

    private TextView title;
    private TextView message;
    private View progress;
    private KeyguardManager keyguardManager;
    /**
     * Built in onCreate only after the early exits. The updateUi* methods start or stop it, so
     * they must never run before it exists.
     */
    private IndeterminateDrawable indeterminateDrawable;
    /**
     * Set whenever the screen finishes itself, so that onStop knows not to stop the SDK.
     */
    private boolean finishAndIgnoreRtcc;
    /**
     * At most one dialog is kept; showConsentDialog dismisses any previous one before creating a
     * new one.
     */
    @Nullable
    private AlertDialog consentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Trace.d("UniversalLoadingActivity.onCreate() UniversalSdk is " + Universal.status());
        // Stops a tap outside the window from finishing the screen, which would otherwise run the
        // stop-the-SDK path in onStop.
        setFinishOnTouchOutside(false);

        // A launch from the recents list is finished at once, flagged so that the SDK keeps
        // running.
        if (Util.isLaunchedFromRecents(this)) {
            finishAndIgnoreRtcc();
            return;
        }
        if (finishIfUniversalIsNotLoading()) {
            return;
        }
        // The layout and views are set up only once the early exits have passed.
        setContentView(R.layout.universal_activity_loading);
        indeterminateDrawable = new IndeterminateDrawable.Builder(this)
                .color(ContextCompat.getColor(this, R.color.universal_colorLoadingProgress))
                .build();
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        title = (TextView) findViewById(R.id.universal_loading_title);
        message = (TextView) findViewById(R.id.universal_loading_message);
        progress = findViewById(R.id.universal_loading_progress);
        // The animated drawable is attached only when the progress view is an ImageView; any other
        // view type is just shown or hidden.
        if (progress instanceof ImageView) {
            ((ImageView) progress).setImageDrawable(indeterminateDrawable);
        }
        updateUi();
    }

    @SuppressWarnings("all")
    private boolean finishIfUniversalIsNotLoading() {
        switch (Universal.status()) {
            case IDLE:
            case ACTIVE:
                finishAndIgnoreRtcc();
                return true;
            case INITIALIZING:
            case CONNECTING:
                return false;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration happens before the status check, so it is in place even if the screen then
        // finishes; onStop always undoes it.
        Universal.register(this);
        if (finishIfUniversalIsNotLoading()) {
            return;
        }
        updateUi();
        // Checked on every start, so a consent that is still pending is shown again whenever the
        // screen returns to the foreground.
        checkForConsent();
    }

    @SuppressWarnings("all")
    @Override
    protected void onStop() {
        // Events are unregistered first, so no handler redraws or re-finishes the screen while it
        // is stopping.
        Universal.unregister(this);
        super.onStop();
        // Only a finish started by the user cancels loading. Self-finishes and configuration
        // changes such as rotation skip this block.
        if (!finishAndIgnoreRtcc && !isChangingConfigurations() && isFinishing()) {
            dismissConsentDialog();
            switch (Universal.status()) {
                case INITIALIZING:
                case CONNECTING:
                    // While the device is locked, the SDK is left running so the user can unlock
                    // and continue; otherwise loading is cancelled.
                    if (keyguardManager.inKeyguardRestrictedInputMode()) {
                        Trace.d("Keyguard is active, wait for user action");
                    } else {
                        Universal.stop();
                    }
                    break;
                case IDLE:
                case ACTIVE:
                    break;
            }
        }
    }

    @Event
    public void onStatusEvent(UniversalStatusEvent event) {
        switch (event.status()) {
            case ACTIVE:
                finishAndIgnoreRtcc();
                break;
            case IDLE:
                AgentRequest agentRequest = UniversalService.getAgentRequest();
                if (agentRequest != null && !agentRequest.isPending()) {
                    break;
                }
                finishAndIgnoreRtcc();
                break;
            case INITIALIZING:
            case CONNECTING:
                break;
        }
    }

    @Event
    public void onUniversalConsentRequestEvent(ConsentRequestEvent event) {
        showConsentDialog(event.consent());
    }

    /**
     * A dialog is shown only when a configuration exists, its consent is pending and the status is
     * INITIALIZING. In every other case any open dialog is closed.
     */
    private void checkForConsent() {
        Configuration configuration = UniversalService.getConfiguration();
        if (configuration == null) {
            dismissConsentDialog();
            return;
        }
        Consent consent = configuration.consent();
        if (consent != null && consent.isPending() && Universal.is(Universal.Status.INITIALIZING)) {
            showConsentDialog(consent);
        } else {
            dismissConsentDialog();
        }
    }

    /**
     * The dialog cannot be cancelled, so only its buttons close it. The positive and negative
     * buttons forward to consent.accept() and consent.refuse().
     */
    private void showConsentDialog(final Consent consent) {
        dismissConsentDialog();
        consentDialog = new AlertDialog.Builder(this)
                .setIcon(Util.getUniversalDrawableIcon(this))
                .setTitle(consent.title())
                .setMessage(consent.message())
                .setPositiveButton(consent.positiveButton(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        consent.accept();
                    }
                })
                .setNegativeButton(consent.negativeButton(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        consent.refuse();
                    }
                })
                .setNeutralButton(consent.termsLabel(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /* Does nothing here */
                        /* The real handler is overridden below */
                    }
                })
                .setCancelable(false)
                .create();
        consentDialog.show();
        // getButton only returns a button after show(), which is why the override comes after that
        // call.
        final Button termsButton = consentDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (termsButton != null) {
            termsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    @Nullable
                    final String termsUrl = consent.termsUrl();
                    @Nullable
                    final Uri termsUri = termsUrl != null ? Uri.parse(termsUrl) : null;
                    if (termsUri != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, termsUri);
                        // The browser intent is started only if some activity can handle the URI.
                        // A null URL, or one nothing can open, makes the tap do nothing.
                        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (resolveInfos.size() > 0) {
                            startActivityForResult(intent, 0);
                        }
                    }
                }
            });
        }
    }

    private void dismissConsentDialog() {
        if (consentDialog != null) {
            consentDialog.dismiss();
            consentDialog = null;
        }
    }

    @Event
    public void onAcdQueueEvent(AcdQueueEvent event) {
        updateUiAsIndexedAcd(event.request());
    }

    @Event
    public void onAcdReadyEvent(AcdReadyEvent event) {
        updateUiAsIndexedAcd(event.request());
    }

    @Event
    public void onUniversalAgentRequestEvent(UniversalAgentRequestEvent event) {
        updateUiAsEstimatedAcd(event.request());
    }

    /**
     * A live ACD request from Rtcc takes precedence over the service's agent request; with
     * neither, only the spinner is shown.
     */
    private void updateUi() {
        AcdModule.Request acdRequest = Rtcc.instance().acd().get();
        if (acdRequest != null) {
            updateUiAsIndexedAcd(acdRequest);
            return;
        }
        AgentRequest agentRequest = UniversalService.getAgentRequest();
        if (agentRequest != null) {
            updateUiAsEstimatedAcd(agentRequest);
            return;
        }
        updateUiAsUndefined();
    }

    private void updateUiAsUndefined() {
        // beginDelayedTransition animates the visibility and text changes made below.
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.universal_loading_root));

        /* Progress */
        indeterminateDrawable.start();
        setVisibility(progress, View.VISIBLE);

        /* Title */
        setText(title, null);
        setVisibility(title, View.GONE);

        /* Message */
        setText(message, null);
        setVisibility(message, View.GONE);
    }

    /**
     * A cancelled request hides the title and message but leaves the spinner running. A ready
     * request shows the ready text. Otherwise the queue text is formatted with index then length,
     * for example 3 and 10.
     */
    private void updateUiAsIndexedAcd(@NonNull AcdModule.Request request) {
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.universal_loading_root));

        /* Progress */
        indeterminateDrawable.start();
        setVisibility(progress, View.VISIBLE);

        /* Title + Message */
        boolean isStarting = !request.isCancelled();
        setText(title, R.string.universal_acd_title);
        setVisibility(title, isStarting ? View.VISIBLE : View.GONE);
        setText(message, isStarting
                ? request.isReady()
                ? safeGetString(R.string.universal_acd_message_ready)
                : safeGetString(R.string.universal_acd_message_queue, request.index(), request.length())
                : null);
        setVisibility(message, isStarting ? View.VISIBLE : View.GONE);
    }

    /**
     * Waiting statuses show the estimate through formatElapsedTime, which takes seconds, so 125
     * becomes "02:05". Closed or unavailable statuses stop the spinner and clear the message. The
     * title and message views are always made visible, even when the message is empty.
     */
    private void updateUiAsEstimatedAcd(@NonNull AgentRequest request) {
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.universal_loading_root));

        setText(title, R.string.universal_acd_title);
        switch (request.status()) {
            case ATTENDEE_REQUEST:
            case WAITING_TIME:
                setText(message, safeGetString(R.string.universal_acd_message_estimated_wait_time, DateUtils.formatElapsedTime(request.estimatedTime())));
                indeterminateDrawable.start();
                setVisibility(progress, View.VISIBLE);
                break;
            case AGENT_UNAVAILABLE:
            case SERVICE_CLOSED:
            case SERVICE_UNAVAILABLE:
                indeterminateDrawable.stop();
                setVisibility(progress, View.GONE);
                setText(message, null);
                break;
            default:
                setText(message, null);
                indeterminateDrawable.start();
                setVisibility(progress, View.VISIBLE);
                break;
        }
        setVisibility(title, View.VISIBLE);
        setVisibility(message, View.VISIBLE);
    }

    @Event
    public void onCallReportEvent(UniversalCallReportEvent event) {
        finishAndIgnoreRtcc();
    }

    @Event
    public void onUniversalConfigurationErrorEvent(UniversalConfigurationErrorEvent event) {
        finishAndIgnoreRtcc();
    }

    /**
     * The flag is set before finish(), so onStop sees it and leaves the SDK running.
     */
    private void finishAndIgnoreRtcc() {
        finishAndIgnoreRtcc = true;
        dismissConsentDialog();
        finish();
    }

    @Override
    public void finish() {
        // Several events can finish the screen, so super.finish() runs only once. The fade
        // transition is applied on every call.
        if (!isFinishing()) {
            super.finish();
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * A failed lookup or format passes null, which clears the text. A null view is ignored.
     */
    private void setText(@Nullable TextView textView, @StringRes final int textId, Object... args) {
        setText(textView, safeGetString(textId, args));
    }

    private void setText(@Nullable TextView textView, @StringRes final int textId) {
        setText(textView, safeGetString(textId));
    }

    private static void setText(@Nullable TextView textView, final CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Returns null instead of throwing when the resource is missing, so a missing string leaves
     * the view empty.
     */
    private CharSequence safeGetString(final int textId) {
        CharSequence s;
        try {
            s = getText(textId);
        } catch (Exception ignore) {
            s = null;
        }
        return s;
    }

    /**
     * Also turns formatting errors with bad arguments into null.
     */
    private String safeGetString(final int textId, Object... args) {
        String s;
        try {
            s = getString(textId, args);
        } catch (Exception ignore) {
            s = null;
        }
        return s;
    }

    /**
     * Ignores a null view, for layouts that lack one of the expected ids.
     */
    private static void setVisibility(@Nullable View view, final int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
