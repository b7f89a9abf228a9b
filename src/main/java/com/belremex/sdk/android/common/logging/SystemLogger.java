/*
 * Logger that writes every call to standard output as "section: message", using the same format
 * for all levels. The shown methods do not consult the level checks from SDKLogger, and the
 * Throwable argument is not included in the output.
 */
package com.belremex.sdk.android.common.logging;

import android.support.annotation.NonNull;

public class SystemLogger extends SDKLogger {

	public SystemLogger() {
		
	}
	
	@Override
	public void v(String section, @NonNull String message) {
		// For example, v("NET", "ok") prints "NET: ok"; a null message prints "NET: null", because
		// String.format renders null as the text "null".
		System.out.println(String.format("%s: %s",section,message));
	}

	@Override
	public void v(String section, String message, Throwable t) {
		System.out.println(String.format("%s: %s",section,message));
	}

	@Override
	public void d(String section, @NonNull String message) {
		System.out.println(String.format("%s: %s",section,message));
	}

	@Override
	public void d(String section, String message, Throwable t) {
		System.out.println(String.format("%s: %s",section,message));
	}

	@Override
	public void i(String section, @NonNull String message) {
		System.out.println(String.format("%s: %s",section,message));
	}

	@Override
	public void i(String section, String message, Throwable t) {
		System.out.println(String.format("%s: %s",section,message));
	}

	@Override
	public void w(String section, @NonNull String message) {
		System.out.println(String.format("%s: %s",section,message));
	}

	@Override
	public void w(String section, String message, Throwable t) {
		System.out.println(String.format("%s: %s",section,message));
	}

	@Override
	public void e(String section, @NonNull String message) {
		System.out.println(String.format("%s: %s",section,message));
	}

	@Override
	public void e(String section, String message, Throwable t) {
		System.out.println(String.format("%s: %s",section,message));
	}

    /**
     * Nothing is buffered in this class, so there is nothing to flush.
     */
    @Override
    public void flush() {

    }

}
