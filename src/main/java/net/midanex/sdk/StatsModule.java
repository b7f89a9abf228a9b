/*
 * Answers latency, platform-name, per-call statistics and dump queries by passing each one to the
 * Native implementation given to the constructor. Native.JNI routes most of them to Jni functions,
 * but it takes call statistics from the Call itself.
 */
package net.midanex.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.nio.ByteBuffer;

/** Gives access to network and call statistics. */
public class StatsModule {
    @NonNull private final Rtcc rtcc;
    /**
     * Every query method reads from this object only, so passing a different Native changes where
     * all the statistics come from.
     */
    @NonNull private final Native nativeInterface;

    public StatsModule(@NonNull Rtcc rtcc, @NonNull Native nativeInterface) {
        this.rtcc = rtcc;
        this.nativeInterface = nativeInterface;
    }

    @NonNull
    public Rtcc rtcc() {
        return rtcc;
    }

    public int networkLatency() {
        return nativeInterface.networkLatency();
    }

    @Nullable
    public String realTimePlatformName() {
        return nativeInterface.realTimePlatformName();
    }

    /** Retrieves the statistics of the given call. */
    @NonNull
    public Call.Stats stats(@NonNull Call call) {
        return nativeInterface.callStats(call);
    }

    /**
     * Returns the buffer from the Native implementation unchanged.
     */
    public ByteBuffer dump() {
        return nativeInterface.dump();
    }

    public Call.StatsHistory dumpHistory()
    {
        return nativeInterface.dumpHistory();
    }

    public interface Native {
        Native JNI = new Native() {
            public int networkLatency() {
                // Divides the native value by 1000 with long integer division before narrowing to
                // int, so 2500 becomes 2.
                return (int) (Jni.nGetNetworkLatency() / 1000L);
            }

            public String realTimePlatformName() {
                return Jni.nGetRealtimePlatformName();
            }

            @NonNull
            public Call.Stats callStats(@NonNull Call call) {
                // Does not reach Jni: it returns the call's own stats, so it needs a non-null
                // call.
                return call.stats();
            }

            public ByteBuffer dump() {
                return Jni.nDumpStats();
            }

            public Call.StatsHistory dumpHistory() {
                return Jni.nDumpStatsHistory();
            }
        };

        int networkLatency();
        String realTimePlatformName();
        @NonNull
        Call.Stats callStats(@NonNull Call call);
        ByteBuffer dump();
        Call.StatsHistory dumpHistory();
    }
}
