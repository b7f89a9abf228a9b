/*
 * One chat per call is held in the static current field. from() swaps it when the call changes,
 * registering the new instance on the Rtcc bus and unregistering the old one. Sent and received
 * messages go into a synchronized list, and in-band data counts as chat only when it starts with
 * KEY. An ENDED status for the same call unregisters the instance and clears current, so the next
 * from() starts an empty history.
 */
package com.lanmezo.universal.internal.messaging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmezo.universal.internal.report.CaseReportClient;
import com.lanmezo.universal.internal.service.UniversalService;
import com.lanmezo.universal.model.Configuration;

import net.midanex.sdk.Call;
import net.midanex.sdk.Event;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.StatusEvent;
import net.midanex.sdk.event.datachannel.DataChannelInBandEvent;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chat of the current call over the data channel: history, unsent draft, sending, and receiving
 * (each received message is posted as a {@link UniversalMessageReceivedEvent}). A chat message is
 * sent in band as "message;" followed by its text. The chat lives until the call ends.
 */
public class Messaging {
    /**
     * With this prefix, "message;hello" carries the text "hello". In-band data without it is
     * ignored by the receiver.
     */
    static final String KEY = "message;";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @Nullable
    private static Messaging current;

    @NonNull
    private final Rtcc rtcc;
    @Nullable
    private final Call call;
    /**
     * Synchronized so that adds from send() and from the bus handler do not race. Iterating still
     * needs the list's own lock, as get() takes it.
     */
    private final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
    @Nullable
    private String pending;

    private Messaging(@NonNull Rtcc rtcc, @Nullable Call call) {
        this.rtcc = rtcc;
        this.call = call;
    }

    /** The chat of this call, started on first use. */
    @NonNull
    public static synchronized Messaging from(@NonNull Rtcc rtcc, @Nullable Call call) {
        // Calls are compared by identity. A different Call object, or null after a non-null call,
        // starts a fresh chat and drops the old history.
        if (current == null || current.call != call) {
            // Unregistered first so the old chat no longer receives in-band data or status events.
            if (current != null) current.rtcc.bus().unregister(current);
            current = new Messaging(rtcc, call);
            rtcc.bus().register(current);
        }
        return current;
    }

    @NonNull
    public List<Message> get() {
        synchronized (messages) {
            // Copied under the list's lock, since iterating a synchronized list without it can
            // fail while adds happen. Callers get a snapshot they may change.
            return new ArrayList<>(messages);
        }
    }

    @NonNull
    public Message.Outgoing send(@NonNull String text) {
        final Message.Outgoing message = new Message.Outgoing(text);
        messages.add(message);
        // The message is already in the history whatever sendInBand returns.
        rtcc.dataChannel().sendInBand(KEY + text);
        // Reported only when the service has a configuration. Otherwise the message is only stored
        // and sent.
        final Configuration configuration = UniversalService.getConfiguration();
        if (configuration != null) {
            CaseReportClient.onMessageSent(configuration, message);
        }
        return message;
    }

    /**
     * Draft text, kept until this chat ends with its call. Null clears it, and nothing here sends
     * it.
     */
    public void setPending(@Nullable String pending) {
        this.pending = pending;
    }

    @Nullable
    public String getPendingMessage() {
        return pending;
    }

    @Event
    public void onDataChannelInBandEvent(DataChannelInBandEvent event) {
        final byte[] payload = event.payload();
        // A null payload is ignored. Other payloads are decoded as UTF-8 and dropped unless they
        // start with KEY.
        if (payload == null) return;
        final String text = new String(payload, UTF_8);
        if (!text.startsWith(KEY)) return;
        final Message.Incoming message = new Message.Incoming(text.substring(KEY.length()));
        messages.add(message);
        rtcc.bus().post(new UniversalMessageReceivedEvent(message));
    }

    @Event
    public void onStatusEvent(StatusEvent event) {
        // Only the end of this chat's own call counts. The lock is the same one from() holds, so
        // current cannot be swapped in between, and it is cleared only if it is still this
        // instance.
        if (event.status() == Call.Status.ENDED && event.call() == call) {
            synchronized (Messaging.class) {
                rtcc.bus().unregister(this);
                if (current == this) current = null;
            }
        }
    }
}
