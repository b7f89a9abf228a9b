/*
 * Implements the async HTTP client's LogInterface by forwarding each message to an SDKLogger.
 * Every level method first asks shouldLog, which needs this adaptor's own switch on and the level
 * at or above the SDK logger's current level. wtf messages go to the logger's error output. The
 * level is held statically in SDKLogger, so reading or setting it here reads or sets the level for
 * all SDK logging.
 */
package com.belremex.sdk.android.services.ext;

import com.belremex.sdk.android.common.logging.SDKLogger;
import com.loopj.android.http.LogInterface;

/**
 * Sends the HTTP client's log to the SDK logger, at the SDK logger's level.
 */
public class AsyncHttpClientLogAdaptor implements LogInterface {

    private final SDKLogger logger;
    /**
     * Kept per adaptor and on by default; turning it off silences the HTTP client's messages
     * without changing the SDK level.
     */
    private boolean loggingEnabled = true;

    public AsyncHttpClientLogAdaptor(SDKLogger logger) {
        this.logger = logger;
    }

    @Override
    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    @Override
    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    @Override
    public int getLoggingLevel() {
        return SDKLogger.getLogLevel();
    }

    @Override
    public void setLoggingLevel(int loggingLevel) {
        // Changes the shared SDKLogger level, not a level kept by this adaptor.
        SDKLogger.setLogLevel(loggingLevel);
    }

    @Override
    public boolean shouldLog(int logLevel) {
        // For example, with the SDK level at WARN, d and i calls are dropped while w, e and wtf
        // calls pass.
        return loggingEnabled && logLevel >= SDKLogger.getLogLevel();
    }

    @Override
    public void v(String tag, String msg) {
        if (shouldLog(VERBOSE)) logger.v(tag, msg);
    }

    @Override
    public void v(String tag, String msg, Throwable t) {
        if (shouldLog(VERBOSE)) logger.v(tag, msg, t);
    }

    @Override
    public void d(String tag, String msg) {
        if (shouldLog(DEBUG)) logger.d(tag, msg);
    }

    @Override
    public void d(String tag, String msg, Throwable t) {
        if (shouldLog(DEBUG)) logger.d(tag, msg, t);
    }

    @Override
    public void i(String tag, String msg) {
        if (shouldLog(INFO)) logger.i(tag, msg);
    }

    @Override
    public void i(String tag, String msg, Throwable t) {
        if (shouldLog(INFO)) logger.i(tag, msg, t);
    }

    @Override
    public void w(String tag, String msg) {
        if (shouldLog(WARN)) logger.w(tag, msg);
    }

    @Override
    public void w(String tag, String msg, Throwable t) {
        if (shouldLog(WARN)) logger.w(tag, msg, t);
    }

    @Override
    public void e(String tag, String msg) {
        if (shouldLog(ERROR)) logger.e(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable t) {
        if (shouldLog(ERROR)) logger.e(tag, msg, t);
    }

    @Override
    public void wtf(String tag, String msg) {
        // Logged through logger.e, so these messages appear at error level in the SDK log.
        if (shouldLog(WTF)) logger.e(tag, msg);
    }

    @Override
    public void wtf(String tag, String msg, Throwable t) {
        if (shouldLog(WTF)) logger.e(tag, msg, t);
    }
}
