package com.lanmezo.universal.logs;

/**
 * A guest-ready or agent call request the agent denied (or let time out).
 */
public class DeniedCallLog extends ActivityLog {

    public enum Kind {
        GUEST_READY, AGENT_CALL_REQUEST
    }

    /**
     * Stored as JSON by field name, so renaming a field drops it from entries already saved.
     */
    private final Kind kind;
    private final String url;

    DeniedCallLog(long timestamp, Kind kind, String url) {
        super(timestamp);
        this.kind = kind;
        this.url = url;
    }

    public Kind kind() {
        return kind;
    }

    public String url() {
        return url;
    }
}
