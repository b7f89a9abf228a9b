package net.midanex.sdk.event.call;

import android.support.annotation.NonNull;

import net.midanex.sdk.Call;

/**
 * Sent when a {@link Call.Status} has changed.
 */
public final class StatusEvent extends CallEvent {

    /**
     * The Status.
     */
    @NonNull
    private final Call.Status status;

    /**
     * Instantiates a new Status event.
     *
     * @param call   the call
     * @param status the status
     */
    public StatusEvent(Call call, @NonNull Call.Status status) {
        // A null call would make toString throw, since it calls call.id().
        super(call);
        this.status = status;
    }

    /**
     * Get the Status.
     *
     * @return the status
     */
    @NonNull
    public Call.Status status() {
        return status;
    }

    @Override
    public String toString() {
        return "StatusEvent{" +
                "call=" + call.id() +
                ", status=" + status +
                '}';
    }

}
