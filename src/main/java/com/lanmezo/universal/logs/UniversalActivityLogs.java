/*
 * Keeps an in-memory, sorted copy of activity log entries backed by an ActivityLogRepository, and
 * posts an event on the SDK bus after each add, remove, update or clear. Every public method first
 * calls initRepository, which builds the repository and loads its entries on first use. get hands
 * out a copy, so callers cannot change the shared list.
 */
package com.lanmezo.universal.logs;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.EventBus;

public class UniversalActivityLogs {

    private final List<ActivityLog> logs = new ArrayList<>();
    @NonNull
    private final Context context;
    private final EventBus bus;
    private ActivityLogRepository repository;

    public UniversalActivityLogs(@NonNull Context context) {
        this.context = context;
        this.bus = Rtcc.instance().bus();
    }

    /**
     * The null check means the repository is built and loaded only once. Loaded entries replace
     * anything held in memory and are sorted by ActivityLog's natural order.
     */
    private synchronized void initRepository() {
        if (repository != null) {
            return;
        }

        repository = new ActivityLogRepository(context);

        List<ActivityLog> results = repository.get();
        this.logs.clear();
        this.logs.addAll(results);

        Collections.sort(logs);
    }

    public List<ActivityLog> get() {
        initRepository();
        return new ArrayList<>(logs);
    }

    public void add(@NonNull ActivityLog log) {
        initRepository();

        logs.add(log);
        repository.add(log);
        Collections.sort(logs);

        bus.post(new UniversalActivityLogsEvent(log, UniversalActivityLogsEvent.Type.ADDED));
    }

    public void remove(@NonNull ActivityLog log) {
        initRepository();

        logs.remove(log);
        repository.remove(log);

        bus.post(new UniversalActivityLogsEvent(log, UniversalActivityLogsEvent.Type.REMOVED));
    }

    public void update(@NonNull ActivityLog log) {
        initRepository();

        repository.add(log);

        // Loops over a copy so removing from logs does not disturb the iteration. Only the first
        // entry with the same timestamp is dropped, and if none matches the log is simply added.
        for (ActivityLog value : new ArrayList<>(logs))
            if (value.timestamp() == log.timestamp()) {
                logs.remove(value);
                break;
            }

        logs.add(log);
        Collections.sort(logs);

        bus.post(new UniversalActivityLogsEvent(log, UniversalActivityLogsEvent.Type.UPDATED));
    }

    public void clear() {
        initRepository();

        logs.clear();
        repository.invalidate();
        bus.post(new UniversalActivityLogsClearEvent());
    }
}
