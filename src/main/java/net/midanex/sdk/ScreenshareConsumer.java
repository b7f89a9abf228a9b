/*
 * Receiving side of a screenshare: ScreenshareModule binds it to a call, then starts it, feeds it
 * frames, stops it, unbinds it and checks isStarted.
 */
package net.midanex.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

public interface ScreenshareConsumer {
	
	@WorkerThread
	void onBind(@NonNull Call call);
	
	@WorkerThread
	void onStart();
	
	@WorkerThread
	void onFrame(@NonNull Frame frame);
	
	@WorkerThread
	void onStop();
	
	@WorkerThread
	void onUnbind();
	
	boolean isStarted();
	
}
