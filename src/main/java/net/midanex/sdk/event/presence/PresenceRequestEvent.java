package net.midanex.sdk.event.presence;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.midanex.sdk.event.Event;

/**
 * <p>
 *     This event is sent when a request has been made for the presence properties of one or more users and a result has
 *     been received. The values of the result can be accessed using the
 *     method {@link PresenceRequestEvent#get(String, int)}. This method allows a fallback result in case the UID
 *     is not found in the request result.
 * </p>
 *
 * <p>
 *     The {@link PresenceRequestEvent#isRoster()} method can be used to determine whether the result of the request is
 *     the roster.
 * </p>
 */
public final class PresenceRequestEvent extends Event {

    /**
     * The requested values.
     */
    @NonNull
    private final Map<String, Integer> values;

    /**
     * Whether this presence request applies to the roster.
     */
    private final boolean isRoster;

    /**
     * Copies the entries into a new HashMap, so later changes to the caller's map do not reach
     * this event. Iteration order is that of HashMap, not of the source.
     */
    public PresenceRequestEvent(@NonNull final Map<String, Integer> values, final boolean isRoster) {
        this.values = new HashMap<>();
        this.values.putAll(values);
        this.isRoster = isRoster;
    }

    /**
     * Returns the {@link Map} of values related to this event.
     *
     * @return The values related to this event.
     */
    @NonNull
    public Map<String, Integer> values() {
        // Returns the internal map itself, not a copy, so changes made through it are seen by get
        // and contains.
        return values;
    }

    /**
     * Determines if this presence request applied to the roster.
     *
     * @return True if this request applied to the roster, false otherwise.
     */
    public boolean isRoster() {
        return isRoster;
    }

    /**
     * Determines if the contained values contain the given UID.
     *
     * @param uid The UID to check presence.
     * @return True if the map contains a value for this UID, false otherwise.
     */
    public final boolean contains(final String uid) {
        // A key stored with a null value still counts as contained here.
        return values.containsKey(uid);
    }

    /**
     * Returns the value in the map of values related to this event, or a fallback if it doesn't contain a value.
     *
     * @param uid      The UID to get value from.
     * @param fallback The fallback value.
     * @return The value or the fallback.
     */
    public final int get(final String uid, final int fallback) {
        // Checks the key first so that a missing UID returns the fallback. For example, with
        // {a→3}, get("a", -1) is 3 and get("b", -1) is -1.
        return values.containsKey(uid) ?
            values.get(uid) :
            fallback;
    }

    @Override
    public String toString() {
        return "PresenceRequestEvent{" +
            "values=" + mapToString() +
            ", isRoster=" + isRoster +
            '}';
    }

    /**
     * Builds the same shape as Map.toString but joins each pair with an arrow, for example {a→3,
     * b→0}. The capacity of 16 characters per entry is only a hint to the builder.
     */
    private String mapToString() {
        final Set<Map.Entry<String, Integer>> set = values.entrySet();
        final StringBuilder sb = new StringBuilder(set.size() * 16);
        sb.append("{");

        boolean first = true;
        for (final Map.Entry<String, Integer> entry : set) {
            // The first entry has no leading separator, and every later entry is preceded by ", ".
            // An empty map yields {}.
            if (first) {
                first = false;
            } else {
                sb.append(", ");
            }

            sb.append(entry.getKey()).append('\u2192').append(entry.getValue());
        }

        return sb.append("}").toString();
    }

}
