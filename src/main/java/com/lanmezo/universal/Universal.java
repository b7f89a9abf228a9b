/*
 * Static entry point that owns one shared set of SDK components (settings, analytics, agent, media
 * and activity logs) and passes other calls on. init must run before any component accessor,
 * because those accessors read the singleton that only init creates. Listener registration goes
 * straight to the shared Rtcc event bus. Session start, resume, stop and status queries go to
 * UniversalService. resume only proceeds while the status is ACTIVE, and stop is ignored while the
 * status is IDLE.
 */
package com.lanmezo.universal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.lanmezo.universal.agent.UniversalAgent;
import com.lanmezo.universal.internal.analytics.UniversalAnalytics;
import com.lanmezo.universal.internal.service.UniversalService;
import com.lanmezo.universal.internal.util.UniversalSettings;
import com.lanmezo.universal.logs.UniversalActivityLogs;
import com.lanmezo.universal.media.UniversalMedia;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.util.Trace;
import com.lanmezo.universal.util.Util;

import net.midanex.sdk.Rtcc;

public final class Universal {

    /**
     * Created in the static initializer on the main looper, so it works before init and anything
     * posted to it runs on the UI thread.
     */
    private static final Handler UI_HANDLER;

    //<editor-fold desc="Init and instance">
    static {
        Log.i("Universal", String.format("Version:%s, Code:%d, Date:%s, Git:#%s, Type:%s", "3.11.0", 3110000, "2018-08-20 08:18:45 UTC", "0c4a208", "release"));
        UI_HANDLER = new Handler(Looper.getMainLooper());
    }

    /**
     * Singleton instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static Universal instance;

    /**
     * Constructs Universal resources.
     *
     * @param context Context
     */
    public static void init(@NonNull Context context) {
        // Rtcc must be initialised before the singleton is built, because the UniversalAgent
        // constructor registers itself with Rtcc.instance().bus(). This call runs on every init,
        // even when the instance already exists.
        Rtcc.init(context);

        // Only the first successful call creates the instance; later calls with a different
        // context keep the components built from the first one.
        if (null == instance) {
            synchronized (Universal.class) {
                if (null == instance) {
                    instance = new Universal(context);
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Lifecycle">

    private final Context context;
    private final UniversalSettings settings;
    private final UniversalAnalytics analytics;
    private final UniversalAgent agent;
    private final UniversalMedia media;
    private final UniversalActivityLogs logs;

    private Universal(@NonNull Context context) {
        // Only the application context is kept, so the static singleton does not hold on to an
        // Activity. Each component receives this same context.
        this.context = context.getApplicationContext();
        settings = new UniversalSettings(this.context);
        analytics = new UniversalAnalytics(this.context);
        agent = new UniversalAgent(this.context);
        media = new UniversalMedia(this.context);
        logs = new UniversalActivityLogs(this.context);
    }
    //</editor-fold>

    //<editor-fold desc="Bus">

    public static void register(@NonNull Object listener) {
        Trace.i(String.format("Universal.register(%s)", listener));
        Util.checkNotNull(listener, "listener");
        // The listener's @Event methods then receive events from the shared Rtcc bus, the same bus
        // UniversalAgent listens on.
        Rtcc.instance().bus().register(listener);
    }

    public static void unregister(@NonNull Object listener) {
        Trace.i(String.format("Universal.unregister(%s)", listener));
        Util.checkNotNull(listener, "listener");
        Rtcc.instance().bus().unregister(listener);
    }
    //</editor-fold>

    //<editor-fold desc="Service">

    public static void start(@NonNull Configuration configuration) {
        Trace.i(String.format("Universal.start(configuration=%s)", configuration.describe()));
        Util.checkNotNull(configuration, "configuration");
        UniversalService.start(configuration);
    }

    public static void start(@NonNull Intent intent) {
        Trace.i(String.format("Universal.start(intent=%s)", intent));
        Util.checkNotNull(intent, "intent");
        // The intent's data URI, as a string, becomes the address handed to the service; an intent
        // with no data fails the next check.
        final String dataString = intent.getDataString();
        Util.checkNotNull(dataString, "getDataString()");
        UniversalService.start(dataString);
    }

    public static void start(@NonNull Uri uri) {
        Trace.i(String.format("Universal.start(uri=%s)", uri));
        Util.checkNotNull(uri, "uri");
        // The Intent, Uri and String overloads all reduce their input to a string and end in
        // UniversalService.start.
        UniversalService.start(uri.toString());
    }

    public static void start(@NonNull String string) {
        Trace.i(String.format("Universal.start(url=%s)", string));
        Util.checkNotNull(string, "url");
        UniversalService.start(string);
    }

    public static void resume() {
        Trace.i("Universal.resume()");
        // If the status is CONNECTING, for example, this logs "Universal SDK must be [ACTIVE] but
        // is [CONNECTING]" and the resume is skipped.
        if (!checkUniversalStatus(Status.ACTIVE)) {
            return;
        }

        UniversalService.resume();
    }

    public static void stop() {
        Trace.i("Universal.stop()");
        // Any status other than IDLE (INITIALIZING, CONNECTING or ACTIVE) reaches the service.
        if (is(Status.IDLE)) {
            Trace.w("SDK must not be IDLE!");
            return;
        }
        UniversalService.stop();
    }
    //</editor-fold>

    //<editor-fold desc="Status">

    public enum Status {
        IDLE, INITIALIZING, CONNECTING, ACTIVE
    }

    public enum Error {
        NETWORK_UNAVAILABLE, NETWORK_ERROR, BAD_CREDENTIALS, UNKNOWN
    }

    @NonNull
    public static Status status() {
        return UniversalService.status();
    }

    public static boolean is(Status status) {
        // Reads the live status from the service on each call, so is(Status.ACTIVE) returns false
        // while still CONNECTING.
        return UniversalService.status() == status;
    }

    private static boolean checkUniversalStatus(@NonNull Status status) {
        if (!is(status)) {
            Trace.w(String.format("Universal SDK must be [%s] but is [%s]", status.name(), UniversalService.status().name()));
            return false;
        }
        return true;
    }
    //</editor-fold>

    //<editor-fold desc="Main effectors">

    public static Context context() {
        // These accessors read the singleton field, which is set only by init.
        return instance.context;
    }

    public static UniversalAgent agent() {
        return instance.agent;
    }

    public static UniversalMedia media() {
        return instance.media;
    }

    public static UniversalAnalytics analytics() {
        return instance.analytics;
    }

    public static UniversalSettings settings() {
        return instance.settings;
    }

    public static UniversalActivityLogs logs() {
        return instance.logs;
    }

    public static Handler uiHandler() {
        return UI_HANDLER;
    }
    //</editor-fold>
}
