/*
 * Controls recording of a single call and tracks its state from native callbacks. Commands only
 * send a request after ensureReady and a status check pass: start goes through the Native bridge,
 * while pause, resume, stop and bookmark go out as call controls. None of the commands changes
 * status itself; status moves only in handle, when the native layer reports a change, and each
 * change is posted as a RecordingEvent. After teardown every command is refused.
 */
package net.midanex.sdk;

import android.support.annotation.NonNull;

import net.midanex.sdk.event.call.RecordingEvent;
import net.midanex.sdk.internal.Preconditions;
import net.midanex.sdk.internal.RtccExceptions;
import net.midanex.sdk.util.Logger;

public class RecordingModule {
	
	private static final Logger log = Logger.RECORDING;
	
	/**
	 * Each mode carries the integer that is handed to the native start call.
	 */
	public enum Mode {
		
		AUDIO_ONLY(5),
		AUDIO_AND_VIDEO(7);
		
		private final int value;
		
		Mode(final int value) {
			this.value = value;
		}
		
	}
	
	interface Native {
		
		Native JNI = new Native() {
			@Override
			public void start(@NonNull final String url, @NonNull final Mode mode) {
				Jni.nStartRecording(url, mode.value);
			}
		};
		
		void start(@NonNull String url, @NonNull Mode mode);
		
	}
	
	private enum Status {
		UNDEFINED,
		RECORDING,
		PAUSED,
		STOPPED,
	}
	
	@NonNull
	private final Rtcc rtcc;
	@NonNull
	private final Call call;
	@NonNull
	private final Native nativeInterface;
	
	/**
	 * Starts as UNDEFINED, so start is the only accepted command until a native event arrives.
	 * Once STOPPED, start is refused because it requires UNDEFINED.
	 */
	private Status status = Status.UNDEFINED;
	private boolean isTeardown;
	
	RecordingModule(@NonNull final Rtcc rtcc, @NonNull final Call call, @NonNull final Native nativeInterface) {
		this.rtcc = rtcc;
		this.call = call;
		this.nativeInterface = nativeInterface;
	}
	
	@NonNull
	public Rtcc rtcc() {
		return rtcc;
	}
	
	public void start(final String url) {
		start(url, Mode.AUDIO_AND_VIDEO);
	}
	
	public void start(final String url, final Mode mode) {
		if (log.d) log.d("start(%s, %s)", url, mode);
		
		if (url == null) {
			throw RtccExceptions.newNullPointerException("Recording [url] must not be null");
		}
		
		// A null url throws before any readiness check, but a wrong status or readiness failure
		// only logs and skips the request.
		if (ensureReady() && ensureStatus(Status.UNDEFINED)) {
			nativeInterface.start(url, mode);
		}
	}
	
	public boolean isStarted() {
		return status == Status.RECORDING || status == Status.PAUSED;
	}
	
	public void pause() {
		log.d("pause()");
		
		if (ensureReady() && ensureStatus(Status.RECORDING)) {
			call.nativeInterface.control(Call.Control.PAUSERECORD, call.id);
		}
	}
	
	public boolean isPaused() {
		return status == Status.PAUSED;
	}
	
	public void resume() {
		log.d("resume()");
		
		if (ensureReady() && ensureStatus(Status.PAUSED)) {
			call.nativeInterface.control(Call.Control.RESUMERECORD, call.id);
		}
	}
	
	public void stop() {
		log.d("stop()");
		
		if (ensureReady() && ensureStatus(Status.RECORDING, Status.PAUSED)) {
			call.nativeInterface.control(Call.Control.STOPRECORD, call.id);
		}
	}
	
	public boolean isStopped() {
		return status == Status.STOPPED;
	}
	
	public void bookmark() {
		log.d("bookmark()");
		
		if (ensureReady() && ensureStatus(Status.RECORDING)) {
			call.nativeInterface.control(Call.Control.BOOKMARK, call.id);
		}
	}
	
	/**
	 * Checks run in this order and stop at the first failure: not torn down, client CONNECTED,
	 * call ACTIVE, then conference admin. A failing check logs and yields false, so the command is
	 * skipped without an error.
	 */
	private boolean ensureReady() {
		return ensureNotTeardown() &&
				Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED) &&
				Preconditions.enforceCallStatus(log, call, Call.Status.ACTIVE) &&
				Preconditions.enforceConferenceAdmin(log, call.conference());
	}
	
	public boolean isRecording() {
		return status == Status.RECORDING;
	}
	
	// Native recording event codes: started, paused, stopped
	void handle(final int recordingEvent) {
		// The event flag is true only for the first code; the other two both post false. Any other
		// code changes nothing and posts nothing.
		switch (recordingEvent) {
			case 29088:
				status = Status.RECORDING;
				rtcc.bus.post(new RecordingEvent(call, true));
				break;
			case 29089:
				status = Status.PAUSED;
				rtcc.bus.post(new RecordingEvent(call, false));
				break;
			case 29104:
				status = Status.STOPPED;
				rtcc.bus.post(new RecordingEvent(call, false));
				break;
		}
	}
	
	/**
	 * Resetting status makes isStarted, isRecording, isPaused and isStopped all report false,
	 * while the flag keeps every command blocked.
	 */
	void teardown() {
		isTeardown = true;
		status = Status.UNDEFINED;
	}
	
	private boolean ensureStatus(final Status target) {
		if (status != target) {
			log.i("The [recording] must be [%s] but is [%s]", target, status);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Used by stop, which accepts either a recording or a paused session.
	 */
	private boolean ensureStatus(final Status targetA, final Status targetB) {
		if ((status != targetA) && (status != targetB)) {
			log.i("The [recording] must be [%s] or [%s] but is [%s]", targetA, targetB, status);
			return false;
		}
		
		return true;
	}
	
	private boolean ensureNotTeardown() {
		if (isTeardown) {
			log.i("RecordingModule must not be [teardown]");
			return false;
		}
		
		return true;
	}
	
}
