/*
 * Sending side of a screenshare: ScreenshareModule binds it to a call with a sink, then starts,
 * stops and unbinds it, and checks isStarted.
 */
package net.midanex.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

public interface ScreenshareProducer {
	
	@WorkerThread
	void onBind(@NonNull Call call, @NonNull Sink.Screenshare sink);
	
	@WorkerThread
	void onStart();
	
	@WorkerThread
	void onStop();
	
	@WorkerThread
	void onUnbind();
	
	boolean isStarted();
	
}
