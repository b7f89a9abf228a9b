/*
 * Base class for SDK loggers, holding one level threshold in a static field shared by every
 * instance, the level checks built on it, and abstract v/d/i/w/e methods plus flush. The level
 * constants 2 to 7 have the same values as android.util.Log's priorities.
 */
package com.belremex.sdk.android.common.logging;

import android.support.annotation.NonNull;

public abstract class SDKLogger {
	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
    public static final int ASSERT = 7;

    /**
     * Static, so setLogLevel through any path changes the threshold for every logger at once; it
     * starts at DEBUG.
     */
    protected static int logLevel = DEBUG;

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int logLevel) {
        SDKLogger.logLevel = logLevel;
    }

    /**
     * Each isX check is true when the threshold is at or below that level; with the threshold at
     * INFO (4), isDebug is false because 4 <= 3 fails, while isWarn is true.
     */
    public boolean isVerbose() {
        return isLoggingEnabled() && getLogLevel() <= VERBOSE;
    }

    public boolean isDebug() {
        return isLoggingEnabled() && getLogLevel() <= DEBUG;
    }

    public boolean isInfo() {
        return isLoggingEnabled() && getLogLevel() <= INFO;
    }

    public boolean isWarn() {
        return isLoggingEnabled() && getLogLevel() <= WARN;
    }

    public boolean isError() {
        return isLoggingEnabled() && getLogLevel() <= ERROR;
    }

    public boolean isAssert() {
        return isLoggingEnabled() && getLogLevel() <= ASSERT;
    }

    /**
     * Any threshold of 0 or below, such as setLogLevel(0), makes every isX check return false.
     */
    public boolean isLoggingEnabled() {
        return getLogLevel() > 0;
    }

    public abstract void v(String section, @NonNull String message);

	public abstract void v(String section, String message, Throwable t);

	public abstract void d(String section, @NonNull String message);

	public abstract void d(String section, String message, Throwable t);

	public abstract void i(String section, @NonNull String message);

	public abstract void i(String section, String message, Throwable t);

	public abstract void w(String section, @NonNull String message);

	public abstract void w(String section, String message, Throwable t);

	public abstract void e(String section, @NonNull String message);

	public abstract void e(String section, String message, Throwable t);

    public abstract void flush();
}
