/*
 * Builds runtime exceptions whose stack traces hide internal frames: each factory creates the
 * exception, passes it through hideInternal, then returns it unthrown for the caller to throw.
 */
package net.midanex.sdk.internal;

import android.support.annotation.NonNull;

public final class RtccExceptions {

    public static NullPointerException newNullPointerException(final String message) {
        final NullPointerException e = new NullPointerException(message);
        hideInternal(e);
        return e;
    }

    public static IllegalArgumentException newIllegalArgumentException(final String message) {
        final IllegalArgumentException e = new IllegalArgumentException(message);
        hideInternal(e);
        return e;
    }

    public static IllegalStateException newIllegalStateException(final String message) {
        final IllegalStateException e = new IllegalStateException(message);
        hideInternal(e);
        return e;
    }

    public static RuntimeException newRuntimeException(final String message) {
        final RuntimeException e = new RuntimeException(message);
        hideInternal(e);
        return e;
    }

    public static RuntimeException newRuntimeException(final Throwable throwable) {
        final RuntimeException e = new RuntimeException(throwable);
        hideInternal(e);
        return e;
    }

    // Masks stack frames belonging to internal library classes.
    private static void hideInternal(@NonNull final RuntimeException e) {
        // getStackTrace returns a copy, so edits to this array take effect only once setStackTrace
        // writes it back below.
        final StackTraceElement[] stackTrace = e.getStackTrace();
        if (stackTrace == null) {
            return;
        }

        for (int i = 0; i < stackTrace.length; i++) {
            // contains matches the package text anywhere in the class name, so subpackages and
            // nested classes are masked too.
            if (stackTrace[i].getClassName().contains("net.midanex.sdk.internal")) {
                // Frames are replaced in place, so the trace length stays the same; a null file
                // name and a negative line number mean no source information.
                stackTrace[i] = new StackTraceElement("****", "****", null, -1);
            }
        }

        e.setStackTrace(stackTrace);
    }

}
