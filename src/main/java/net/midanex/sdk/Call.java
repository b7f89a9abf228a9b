/*
 * Models one call as a state machine driven by native status codes. The constructors build the
 * per-call modules, sinks and frame fetcher, then post the first CREATING StatusEvent. created()
 * receives the native id, and updateStatus() maps native codes to a public Status, posting a
 * StatusEvent on each change. The actions accept, deny and hangup check Rtcc and call status
 * through Preconditions, then send Control codes through Native, which by default forwards to Jni.
 * Reaching ENDED freezes the end time and traffic, and end() tears everything down and resets the
 * CallModule; Parameters keeps call options in a Bundle, with defaults applied on read.
 */
package net.midanex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.format.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.midanex.sdk.event.call.SipEvent;
import net.midanex.sdk.event.call.StatusEvent;
import net.midanex.sdk.internal.Constants;
import net.midanex.sdk.internal.Preconditions;
import net.midanex.sdk.internal.RtccExceptions;
import net.midanex.sdk.internal.util.Utils;
import net.midanex.sdk.util.Logger;

@SuppressWarnings( {"unused", "WeakerAccess"} )
public class Call {

	// Id held until the native layer assigns one in created(); hangup() checks for it to decide
	// whether STOP can be sent now or must wait.
	public static final int UNDEFINED_ID = -1;

	private final Logger log = Logger.CALL;

	int id = UNDEFINED_ID;

	// Set by the constructors, then replaced by the native tag in created().
	@NonNull
	String key;
	@NonNull
	Status status = Status.CREATING;
	@NonNull
	Type type = Type.UNKNOWN;
	@Nullable
	String sipId;
	// The outbound constructor and _accept() store a new Parameters filled from the argument, so
	// later setter calls on the caller's object are not seen here.
	@NonNull
	Parameters parameters = new Parameters();

	// Stays UNKNOWN until an ACTIVE code of 0x7131 or 0x7132 arrives.
	@NonNull
	private RemoteType remoteType = RemoteType.UNKNOWN;
	@Nullable
	private Participant participant;
	// Null until the call reaches ENDED.
	@Nullable
	private EndReason endReason;

	// Null while the call runs; set once at ENDED, after which traffic() returns this frozen
	// value.
	@Nullable
	private Traffic traffic;
	// Snapshot of the app's byte counters, taken when the Call object is built; later Traffic
	// values are measured against it.
	@NonNull
	private Traffic referenceTraffic = new Traffic();
	
	// Zero means the call never became ACTIVE, and activeDuration() then returns 0.
	private long activeTimestamp = 0;

	// Set by deny() and hangup(). created() uses it to stop a call that was hung up before it had
	// an id, and end code 0x7141 uses it to choose LOCAL over UNEXPECTED.
	private boolean hasRequestedHangup;
	// Non-null only while a receiver is registered: it is set when the call turns ACTIVE and
	// cleared in end().
	private BroadcastReceiver connectivityReceiver;

	@NonNull
	final CallModule callModule;
	@NonNull
	private final Rtcc rtcc;
	@NonNull
	final AudioModule audioModule;
	@NonNull
	final VideoModule videoModule;
	@NonNull
	final ScreenshareModule screenshareModule;
	@NonNull
	final ConferenceModule conferenceModule;
	@NonNull
	final Sink.Video videoSink;
	@NonNull
	final Sink.Screenshare screenshareSink;
	@NonNull
	final FrameFetcher frameFetcher;
	@NonNull
	final Native nativeInterface;

	// Use this constructor ONLY for testing from outside the SDK package.
	@VisibleForTesting
	Call( @NonNull final Rtcc rtcc,
		  @NonNull final CallModule callModule,
		  @NonNull final AudioModule audioModule,
		  @NonNull final VideoModule videoModule,
		  @NonNull final ScreenshareModule screenshareModule,
		  @NonNull final ConferenceModule conferenceModule,
		  @NonNull final Sink.Video videoSink,
		  @NonNull final Sink.Screenshare screenshareSink,
		  @NonNull final FrameFetcher frameFetcher,
		  @NonNull final Native nativeInterface
	) {
		// Takes every collaborator from the caller so tests can pass substitutes; unlike the other
		// constructors, it posts no StatusEvent.
		this.rtcc = rtcc;
		this.callModule = callModule;
		this.audioModule = audioModule;
		this.videoModule = videoModule;
		this.screenshareModule = screenshareModule;
		this.conferenceModule = conferenceModule;
		this.videoSink = videoSink;
		this.screenshareSink = screenshareSink;
		this.frameFetcher = frameFetcher;
		this.nativeInterface = nativeInterface;
	}


	// INBOUND CONSTRUCTOR
	Call( @NonNull final Rtcc rtcc,
		  @NonNull final CallModule callModule,
		  @NonNull final Native nativeInterface,
		  final int id,
		  @NonNull final String key
	) {
		// Inbound calls get their id and key up front, and their Parameters stay at defaults until
		// accept() replaces them.
		this.rtcc = rtcc;
		this.callModule = callModule;

		this.nativeInterface = nativeInterface;

		this.key = key;
		this.id = id;
		this.type = Type.CALL_INBOUND;

		// The sinks and frame fetcher are built before the modules, because VideoModule and
		// ScreenshareModule take the frame fetcher in their constructors.
		videoSink = new Sink.Video(rtcc, this);
		screenshareSink = new Sink.Screenshare(rtcc, this);
		frameFetcher = new FrameFetcher(this);

		videoModule = new VideoModule(rtcc, this, frameFetcher);
		screenshareModule = new ScreenshareModule(rtcc, this, ScreenshareModule.Native.JNI,frameFetcher);
		audioModule = new AudioModule(rtcc, this, AudioModule.Native.JNI);
		conferenceModule = new ConferenceModule(rtcc, this, ConferenceModule.Native.JNI);

		// Now the Call is completely initialized and can be exposed to the app
		this.rtcc.bus.post(new StatusEvent(this, status));
	}

	// OUTBOUND CONSTRUCTOR
	Call( @NonNull final Rtcc rtcc,
		  @NonNull final CallModule callModule,
		  @NonNull final Native nativeInterface,
		  @NonNull final String key,
		  @NonNull final Type type,
		  @Nullable final Parameters parameters
	) {
		this.rtcc = rtcc;
		this.callModule = callModule;

		this.nativeInterface = nativeInterface;

		this.key = key;
		// A null argument gives an all-default Parameters.
		this.parameters = new Parameters(parameters);
		this.type = type;

		videoSink = new Sink.Video(rtcc, this);
		screenshareSink = new Sink.Screenshare(rtcc, this);
		frameFetcher = new FrameFetcher(this);

		videoModule = new VideoModule(rtcc, this, frameFetcher);
		screenshareModule = new ScreenshareModule(rtcc, this, ScreenshareModule.Native.JNI,frameFetcher);
		audioModule = new AudioModule(rtcc, this, AudioModule.Native.JNI);
		conferenceModule = new ConferenceModule(rtcc, this, ConferenceModule.Native.JNI);

		// Now the Call is completely initialized and can be exposed to the app
		this.rtcc.bus.post(new StatusEvent(this, status));
	}

	// ------ INTERNAL ------

	void created( final int id, final int bIsSIP, final String tag) {
		// Goes on only while the call is CREATING, as checked by Preconditions, so a later
		// callback cannot reassign the id or start the call again.
		if( !Preconditions.enforceCallStatus(log, this, Status.CREATING) )
			return;

		// From here on, the native id and tag replace UNDEFINED_ID and the key given at
		// construction.
		this.id = id;
		this.key = tag;

		// A conference attendee call flagged with 0xffff is handled as a plain outbound call
		if( type == Type.CONFERENCE_ATTENDEE && bIsSIP == 0xffff) {
			type = Type.CALL_OUTBOUND;
		}

		// Runs after the type conversion above, so an attendee call turned into CALL_OUTBOUND also
		// gets a remote participant.
		if( !isConference() ) {
			// Only non-conference calls get their remote participant here
			participant = Participant.createRemote(rtcc, this, tag);
		}

		// A hangup() made while the id was still UNDEFINED_ID only set the flag. The STOP is sent
		// now that an id exists, and the call is not started.
		if( hasRequestedHangup ) {
			log.d("Call created, but hangup was requested before");
			nativeInterface.control(Control.STOP, id);
			return;
		}

		// INBOUND call is not started automatically
		if( type == Type.CALL_OUTBOUND || type == Type.CONFERENCE_ATTENDEE || type == Type.CONFERENCE_HOST ) {
			// Outbound and both conference types start at once; CALL_INBOUND waits for accept(),
			// which calls startInternal() while the call is RINGING.
			startInternal();
		}
	}

	// ------ PUBLIC props ------

	@NonNull
	public Rtcc rtcc() {
		return rtcc;
	}

	public int id() {
		return id;
	}

	@Nullable
	public String key() {
		return key;
	}

	@NonNull
	public Type type() {
		return type;
	}

	@NonNull
	public Status status() {
		return status;
	}

	// Maps a native code to a public Status. For example, 0x7132 sets remoteType to DRIVER, stamps
	// the active time, sends network info and registers the receiver, then posts ACTIVE if status
	// was not already ACTIVE.
	void updateStatus( final int cStatus ) {
		if( log.d )
			log.d("updateStatus(status=%s)", Constants.CallStatus.valueOf(cStatus) );

		// Stays null for codes that change no public state, such as 0x7130, which skips the
		// posting step at the end.
		Status status = null;

		switch( cStatus) {
			case 0x7120:
				status = Status.RINGING;
				break;
			case 0x7150:
				status = Status.PROCEEDING;
				break;
			case 0x7130:
				// TODO check if this is useful information
				log.d("Waiting for secondary ACTIVE callback");
				break;
			case 0x7131:
			case 0x7132:
				// Both codes lead to ACTIVE and differ only in the remoteType they record.
				if( cStatus == 0x7131 )
					remoteType = RemoteType.WEBRTC;
				if( cStatus == 0x7132 )
					remoteType = RemoteType.DRIVER;
				status = Status.ACTIVE;
				// Stamped on every ACTIVE code received, so a repeated ACTIVE code restarts
				// activeDuration().
				activeTimestamp = System.currentTimeMillis();
				// Network info goes to native before the receiver is registered;
				// registerConnectivityReceiver() drops any earlier receiver, so a repeated ACTIVE
				// code does not leave two registered.
				updateNetworkInfo();
				registerConnectivityReceiver();
				break;
			case 0x7140:
			case 0x7141:
			case 0x7142:
				status = Status.ENDED;

				// By default the reason is UNEXPECTED:
				switch( cStatus) {
					// ENDED CALL REASONS
					case 0x7140:
						endReason = EndReason.REMOTE;
						break;
					case 0x7141:
						// Counts as LOCAL only after deny() or hangup() set the flag; otherwise it
						// is UNEXPECTED.
						endReason = hasRequestedHangup ? EndReason.LOCAL : EndReason.UNEXPECTED;
						break;
					case 0x7142:
						endReason = EndReason.DEAD_PARTY;
						break;
					default:
						endReason = EndReason.UNEXPECTED;
				}
				
				// Fixing the end time stops duration() and activeDuration() from growing after
				// ENDED.
				endTimestamp = System.currentTimeMillis();
				
				// Create a static traffic object with the total traffic spent since the call creation.
				// This will be returned after the call has ended.
				traffic = new Traffic(referenceTraffic);

				// Log the call summary to see important stats from this call.
				log.i( toString() );

				// Teardown runs before ENDED is posted below, so handlers of that event find the
				// participant null and the modules already torn down.
				end();
				break;
			default:
				// Unknown codes are logged and return here, leaving status untouched and posting
				// nothing.
				log.i("updateStatus(status=%s) Unknown status", cStatus);
				return;
		}

		// If we have a new public status, post it to the event bus
		if( status != null && status != this.status ) {
			// Status is assigned before posting, so handlers that call status() see the new value.
			this.status = status;
			rtcc.bus.post(new StatusEvent(this, status));
		}

	}

	// ------ CONNECTIVITY ------

	private void registerConnectivityReceiver() {
		// Unregisters any previous receiver first, so the call holds at most one registration.
		if( connectivityReceiver != null )
			rtcc.context().unregisterReceiver(connectivityReceiver);
		connectivityReceiver = new BroadcastReceiver() {
			// Taken when the receiver object is built, from the network that is active at
			// registration time.
			private int lastType = getCurrentType();

			@SuppressWarnings("ConstantConditions")
			private int getCurrentType() {
				final ConnectivityManager connectivityManager = (ConnectivityManager)rtcc.context().getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				// -1 stands for no active network.
				return networkInfo != null ? networkInfo.getType() : -1;
			}

			@Override
			public void onReceive(final Context context, final Intent intent) {
				final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				// Broadcasts with no active network, or one that is neither connected nor
				// connecting, are ignored, so lastType keeps the last connected type.
				if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
					log.d(networkInfo.toString());

					final int type = networkInfo.getType();
					lastType = type;
				}
			}
		};
		// Registers with the Rtcc context, the same context that end() later unregisters from.
		rtcc.context().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	private void updateNetworkInfo() {
		// Reads the network type and carrier from the device and hands both to native; this runs
		// each time an ACTIVE code arrives.
		final String networkType = Utils.networkType(rtcc.context()).value;
		final String networkCarrier = Utils.networkCarrier(rtcc.context());
		// Log at info level to see these per call.
		log.i("updateNetworkInfo(type:%s, carrier:%s)", networkType, networkCarrier);
		nativeInterface.setNetworkInfo(networkType, networkCarrier);
	}

	// ------ DURATION ------

	private final long startTimestamp = System.currentTimeMillis();
	// Zero until ENDED. startTimestamp is set by field initialization when the Call object is
	// built, before any native status arrives.
	private long endTimestamp = 0;
	
	// Measured from construction, not from ACTIVE, and uses the current clock while the call runs.
	// Example: built at 1 000 ms and ended at 61 000 ms gives 60 000 ms.
	public long duration() {
		return (endTimestamp == 0 ? System.currentTimeMillis() : endTimestamp) - startTimestamp;
	}

	// Zero if the call never became ACTIVE. Example: active at 10 000 ms and still running at 25
	// 000 ms gives 15 000 ms.
	public long activeDuration() {
		return activeTimestamp == 0 ? 0 : (endTimestamp == 0 ? System.currentTimeMillis() : endTimestamp) - activeTimestamp;
	}

	// ------ SIP ------

	@Nullable
	public String sipId() {
		return sipId;
	}

	// Stores the value, then posts a SipEvent on every call, even when the value is unchanged.
	void updateSipId(final String sipId) {
		this.sipId = sipId;
		rtcc.bus.post( new SipEvent(this, this.sipId));
	}

	// ------ REMOTE TYPE ------

	@NonNull
	public RemoteType remoteType() {
		return remoteType;
	}

	// ------ END REASON ------
	@Nullable
	public EndReason endReason() {
		return endReason;
	}

	// ------ PARTICIPANT ------

	@Nullable
	public Participant participant() {
		return participant;
	}
	
	// ------ MISC ------
	
	public boolean isConference() {
		return type == Type.CONFERENCE_HOST || type == Type.CONFERENCE_ATTENDEE;
	}

	// ------ ACTIONS ------

	public void accept() {
		if( log.d )
			log.d("accept()");

		// Uses all-default Parameters, so video() is true and startInternal() sends START.
		_accept(new Parameters());
	}

	public void accept(final Parameters parameters) {
		if( log.d )
			log.d("accept(parameters=%s)", parameters );

		// Unlike the no-argument form, a null argument throws instead of falling back to defaults.
		if (parameters == null) {
			throw RtccExceptions.newNullPointerException("[parameters] must not be null");
		}

		_accept(parameters);
	}

	private void _accept( @NonNull final Parameters parameters ) {
		// Both checks must pass, Rtcc CONNECTED and call RINGING; otherwise the method returns
		// before touching the parameters.
		if( !Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED) )
			return;
		if( !Preconditions.enforceCallStatus(log, this, Status.RINGING) )
			return;

		// Replaced before startInternal(), because that method reads video() from them.
		this.parameters = new Parameters(parameters);

		startInternal();
	}

	public void deny() {
		log.d("deny()");

		// Allowed while the network is lost as well as when connected, but only for a RINGING
		// call.
		if( !Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED, Rtcc.Status.NETWORK_LOST) )
			return;
		if( !Preconditions.enforceCallStatus(log, this, Status.RINGING) )
			return;

		// Makes a later 0x7141 end code count as LOCAL.
		hasRequestedHangup = true;

		nativeInterface.control(Control.STOP, id);
	}

	public void hangup() {
		log.d("hangup()");

		if( !Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED, Rtcc.Status.NETWORK_LOST) )
			return;
		// Every status except ENDED is accepted.
		if( !Preconditions.enforceCallStatus(log, this, Status.CREATING, Status.PROCEEDING, Status.RINGING, Status.ACTIVE) )
			return;

		hasRequestedHangup = true;

		if( id == UNDEFINED_ID ) {
			// Call is not yet created, so the id has to be undefined. After the created event we will
			// request the stop.
			log.d("Call not yet created, requesting hangup on next status");
		}
		else {
			nativeInterface.control(Control.STOP, id);
		}
	}

	// Sends START when parameters.video() is true and STARTNOVIDEO otherwise, using the id as it
	// stands at the moment of the call.
	private void startInternal() {
		if ( parameters.video() ) {
			nativeInterface.control(Control.START, id);
		} else {
			nativeInterface.control(Control.STARTNOVIDEO, id);
		}
	}

	// ------ PARAMETERS ------

	@NonNull
	public Parameters parameters() {
		return parameters;
	}

	// ------ MODULES ------

	@NonNull
	public VideoModule video() {
		return videoModule;
	}

	@NonNull
	public ScreenshareModule screenshare() {
		return screenshareModule;
	}

	@NonNull
	public AudioModule audio() {
		return audioModule;
	}

	@NonNull
	public ConferenceModule conference() {
		return conferenceModule;
	}

	// ------ STATS ------

	/**
	 * Fetches the current call statistics from the native layer.
	 */
	@NonNull
	public Stats stats() {
		// The timestamp is set here; native then fills the other fields of the same object in
		// place.
		final Stats stats = new Stats();
		stats.timestamp = System.currentTimeMillis();
		nativeInterface.getStats(stats);
		return stats;
	}

	// ------ TEARDOWN ------

	void end() {
		// Tears down in this order: participant, receiver, modules, then sinks and frame fetcher,
		// and finally CallModule.reset(). Participant and receiver are nulled, so a second end()
		// skips them.
		if( participant != null ) {
			participant.teardown();
			participant = null;
		}

		// TODO check if this event ALWAYS fires before the ENDED
		//  or that the modules do not have status dependent events that might try to resume the call
		if( connectivityReceiver != null ) {
			rtcc.context().unregisterReceiver(this.connectivityReceiver);
			connectivityReceiver = null;
		}

		conferenceModule.teardown();
		videoModule.teardown();
		screenshareModule.teardown();
		audioModule.teardown();

		videoSink.teardown();
		screenshareSink.teardown();
		frameFetcher.teardown();

		callModule.reset();
	}

	// ------ TRAFFIC ------

	/**
	 * Returns the network traffic of the whole application (not of this call only) since this
	 * Call was created, in bytes. After the call has ended, the traffic measured at its end is
	 * returned.
	 */
	public Traffic traffic() {
		// While the call runs, each call measures afresh against the reference snapshot; after
		// ENDED, the stored frozen object is returned.
		return traffic == null ? new Traffic(referenceTraffic) : traffic;
	}

	// ------ QUALITY INDICATOR ------
	// Gives a rating about the local and the remote quality; only available while the call is ACTIVE.
	@Nullable
	public QualityIndicator qualityIndicator() {
		// Returns null without asking native unless the call is ACTIVE.
		if( !Preconditions.enforceCallStatus(log, this, Status.ACTIVE) )
			return null;

		return nativeInterface.qualityIndicator();
	}

	@Override
	public String toString() {
		// Reads live counters and the clock through traffic() and the duration methods. Durations
		// are shown in whole seconds, so 75 000 ms prints as 01:15.
		return "Call{" +
				"id=" + id +
				", key='" + key + '\'' +
				", status=" + status +
				", type=" + type +
				", sipId='" + sipId + '\'' +
				", remoteType=" + remoteType +
				", endReason=" + endReason +
				", traffic=" + traffic() +
				", duration=" + DateUtils.formatElapsedTime(duration() / 1000) +
				", activeDuration=" + DateUtils.formatElapsedTime(activeDuration() / 1000) +
				'}';
	}

	// --- INNER CLASSES & INTERFACES ---

	public enum Status {
		CREATING,
		RINGING,
		PROCEEDING,
		ACTIVE,
		ENDED
	}

	public enum Type {
		/**
		 * UNKNOWN is only the field default; both non-test constructors replace it.
		 */
		UNKNOWN,
		CALL_OUTBOUND,
		CALL_INBOUND,
		CONFERENCE_HOST,
		CONFERENCE_ATTENDEE
	}

	/**
	 * The type of the remote party the call is connected with.
	 */
	public enum RemoteType {
		UNKNOWN,
		WEBRTC,
		DRIVER
	}

	/**
	 * Call end reasons roughly resemble that as what was received on the native layer,
	 * only have been 'normalized' to be more readable.
	 */
	public enum EndReason {
		/** The call was hung up locally */
		LOCAL,
		/** The other party hung up */
		REMOTE,
		/**
		 * Set for end code 0x7142.
		 */
		DEAD_PARTY,
		/** The call ended without a known reason */
		UNEXPECTED
	}

	// Each constant carries the int that Native.JNI passes to Jni.nSendCallControl. The record
	// codes are a base plus an offset, so STOPRECORD is 0x4E00 + 0x3B = 0x4E3B.
	enum Control {
		START(0x4100),
		STARTNOVIDEO(0x41F0),
		STOP(0x4200),
		STARTVIDEO(0x4300),
		STOPVIDEO(0x4400),
		JOIN(0x4500),
		SWITCH(0x4600),
		PROFILESD(0x4700),
		PROFILEMD(0x4800),
		PROFILEHD(0x4900),
		LOCKPROFILE(0x4980),
		UNLOCKPROFILE(0x4990),
		HOLD(0x4A00),
		RESUME(0x4B00),
		STARTSHARE(0x4C00),
		STOPSHARE(0x4D00),
		STOPRECORD(0x4E00 + 0x3B),
		PAUSERECORD(0x4E00 + 0x3C),
		RESUMERECORD(0x4E00 + 0x3D),
		BOOKMARK(0x4E00 + 0x3E);

		/**
		 * Readable by Native.JNI because both are nested in Call.
		 */
		private final int value;

		Control(final int value) {
			this.value = value;
		}
	}

	// Boundary between Call and native code: the production constructors use JNI, and the test
	// constructor accepts a substitute.
	interface Native {

		/**
		 * Each method forwards to a single Jni call.
		 */
		Native JNI = new Native() {
			@Override
			public void control(@NonNull final Call.Control control, final int id) {
				Jni.nSendCallControl(control.value, id);
			}
			@Override
			public void getStats(@NonNull final Call.Stats stats) {
				// Native fills the passed Stats in place and returns nothing.
				Jni.nGetCallStats(stats);
			}
			@Override
			public void setNetworkInfo(@NonNull final String type, final String carrier) {
				Jni.nSetNetworkInfo(type, carrier);
			}
			@Nullable
			@Override
			public QualityIndicator qualityIndicator() {
				return Jni.nGetCallQualityIndicator();
			}
		};

		void control(@NonNull Call.Control control, int id);
		void getStats(@NonNull Call.Stats stats);
		void setNetworkInfo(@NonNull String type, String carrier);
		@Nullable QualityIndicator qualityIndicator();
	}

	// --- TRAFFIC ---

	/**
	 * Refer to the Call.traffic() method documentation.
	 */
	public static class Traffic {
		/**
		 * Byte counts for the app's uid: absolute counters in a reference snapshot, differences in
		 * a measured instance.
		 */
		public final long rx;
		public final long tx;

		/**
		 * Captures the current total traffic of the application as a reference value.
		 */
		public Traffic() {
			// The counters are per uid, so they include all of the app's traffic.
			int uid = android.os.Process.myUid();
			rx = TrafficStats.getUidRxBytes(uid);
			tx = TrafficStats.getUidTxBytes(uid);
		}

		/**
		 * Call this method to check the traffic spent for this call. It subtracts the input object
		 * which should be an earlier instance of the same object, to indicate a reference object.
		 *
		 * @param reference The traffic before this call was created.
		 */
		public Traffic(@NonNull final Traffic reference) {
			int uid = android.os.Process.myUid();
			// Example: reference rx 5 000 and current counter 12 000 give rx 7 000.
			rx = TrafficStats.getUidRxBytes(uid) - reference.rx;
			tx = TrafficStats.getUidTxBytes(uid) - reference.tx;
		}

		@Override
		public String toString() {
			return "Traffic{" +
					"rx=" + bytes2size(rx) +
					", tx=" + bytes2size(tx) +
					'}';
		}

		/**
		 * Picks the unit from the base-1024 logarithm. For 1 536 bytes, log10(1536)/log10(1024) ≈
		 * 1.06 truncates to 1, and 1536/1024 = 1.5 prints as "1.5 KB".
		 */
		public static String bytes2size(final long size) {
			String[] units = new String[]{"B", "KB", "MB", "GB", "TB", "PB", "EB"};
			// Keeps zero and negative sizes away from log10, which has no finite result for them.
			if(size <= 0) return "0";
			final int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
			DecimalFormat format = new DecimalFormat("#,##0.#");
			return format.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
		}

	}

	/**
	 * Encapsulates statistical values of a running call.
	 */
	public static class Stats {
		/** The timestamp of creation */
		public long timestamp;
		public long videoIpThroughputOut;
		public long videoIpThroughputIn;
		/** The video grab frame rate */
		public float videoGrabRate;
		/** Sent frame rate */
		public float videoRateOut;
		/** Received frame rate */
		public float videoRateIn;
		/** Width of received video */
		public int videoWidthIn;
		/** Height of received video */
		public int videoHeightIn;
		/** Width of encoded video */
		public int videoWidthOut;
		/** Height of encoded video */
		public int videoHeightOut;
		public long videoPacketLossIn;
		public long audioPacketMissed;
		public long audioPacketLossIn;
		/** An indication of the received video jitter */
		public int videoJitterIn;
		/** The CPU usage */
		public int cpu;
	}

	// Option set backed by a Bundle: each getter returns its default when the key is absent, and
	// each setter returns this for chaining.
	public static class Parameters {

		/**
		 * Falls back to getFirstAvailable() when CameraSource.BACK is null.
		 */
		public static final VideoModule.CameraSource DEFAULT_CAMERA_SOURCE = VideoModule.CameraSource.BACK != null ?
																			 VideoModule.CameraSource.BACK :
																			 VideoModule.CameraSource
																					 .getFirstAvailable();
		public static final VideoModule.Profile       DEFAULT_VIDEO_PROFILE     = VideoModule.Profile.VGA;
		public static final ScreenshareModule.Profile DEFAULT_SHARE_PROFILE     = ScreenshareModule.Profile.HD_1080;
		public static final String                    DEFAULT_CAMERA_EFFECT     = "none";
		public static final float                     DEFAULT_CAMERA_ZOOM       = 0;
		public static final boolean                   DEFAULT_CAMERA_FLASH      = false;
		public static final boolean                   DEFAULT_CAMERA_AUTOFOCUS  = true;
		public static final boolean                   DEFAULT_CAMERA_STABILIZATION = true;
		public static final int                       DEFAULT_VIDEO_FRAMERATE   = 30;
		public static final boolean                   DEFAULT_VIDEO             = true;
		public static final boolean                   DEFAULT_AUDIO             = true;
		/**
		 * Equal to UID_TYPE_INTERNAL; both are 0.
		 */
		public static final int                       DEFAULT_UID_TYPE          = 0;

		public static final int UID_TYPE_INTERNAL = 0;
		public static final int UID_TYPE_EXTERNAL = 1;

		/**
		 * Keys in the backing Bundle; each getter and setter pair shares one key.
		 */
		private static String KEY_CAMERA_AUTOFOCUS = "camera.autofocus";
		private static String KEY_CAMERA_EFFECT      = "camera.effect";
		private static String KEY_CAMERA_FLASH       = "camera.flash";
		private static String KEY_CAMERA_SOURCE      = "camera.source";
		private static String KEY_CAMERA_STABILIZATION = "camera.stabilization";
		private static String KEY_CAMERA_ZOOM      = "camera.zoom";
		private static String KEY_SHARE_PROFILE    = "share.profile";
		private static String KEY_VIDEO_FRAMERATE  = "video.framerate";
		private static String KEY_VIDEO_PROFILE    = "video.profile";
		private static String KEY_UID_TYPE    		= "uid.type";
		private static String KEY_VIDEO             = "video";
		private static String KEY_AUDIO             = "audio";

		/**
		 * Holds only values that were set; defaults are applied on read, so a copy keeps missing
		 * keys missing.
		 */
		private final Bundle data = new Bundle();


		public Parameters() {}

		/**
		 * A null argument leaves the new set empty, so every getter returns its default.
		 */
		public Parameters( @Nullable final Parameters parameters ) {
			if(parameters != null) {
				this.data.putAll(parameters.data);
			}
		}

		// ---

		@NonNull
		public Bundle extras() {
			// Created and stored on first access, so calling extras() on an empty Parameters adds
			// an "extras" entry. Callers write into the returned Bundle directly.
			Bundle extras = data.getBundle("extras");
			if(extras == null) {
				extras = new Bundle();
				data.putBundle("extras", extras);
			}
			return extras;
		}

		public int uidType() {
			return data.getInt(KEY_UID_TYPE, DEFAULT_UID_TYPE);
		}

		public Parameters uidType(final int uidType) {
			data.putInt(KEY_UID_TYPE, uidType);
			return this;
		}

		public boolean video() {
			return data.getBoolean(KEY_VIDEO, DEFAULT_VIDEO);
		}

		public Parameters video(final boolean enabled) {
			data.putBoolean(KEY_VIDEO, enabled);
			return this;
		}

		public boolean audio() {
			return data.getBoolean(KEY_AUDIO, DEFAULT_AUDIO);
		}

		public Parameters audio(final boolean enabled) {
			data.putBoolean(KEY_AUDIO, enabled);
			return this;
		}

		public Parameters cameraSource(VideoModule.CameraSource source) {
			data.putParcelable(KEY_CAMERA_SOURCE, source);
			return this;
		}

		public VideoModule.CameraSource cameraSource() {
			// An absent key reads as null and yields DEFAULT_CAMERA_SOURCE.
			VideoModule.CameraSource source = data.getParcelable(KEY_CAMERA_SOURCE);
			return source == null ? DEFAULT_CAMERA_SOURCE : source;
		}

		public Parameters videoProfile( VideoModule.Profile profile ) {
			data.putSerializable(KEY_VIDEO_PROFILE, profile);
			return this;
		}

		public VideoModule.Profile videoProfile() {
			// Read with get() and a cast; an absent key gives null and so the default profile.
			VideoModule.Profile profile = (VideoModule.Profile)data.get(KEY_VIDEO_PROFILE);
			return profile == null ? DEFAULT_VIDEO_PROFILE : profile;
		}

		public Parameters videoFramerate( int framerate ) {
			data.putInt(KEY_VIDEO_FRAMERATE, framerate);
			return this;
		}

		public int videoFramerate() {
			return data.getInt(KEY_VIDEO_FRAMERATE, DEFAULT_VIDEO_FRAMERATE);
		}

		public Parameters cameraFlash(boolean enabled) {
			data.putBoolean(KEY_CAMERA_FLASH, enabled);
			return this;
		}

		public boolean cameraFlash() {
			return data.getBoolean(KEY_CAMERA_FLASH, DEFAULT_CAMERA_FLASH);
		}

		public Parameters cameraAutofocus(boolean enabled) {
			data.putBoolean(KEY_CAMERA_AUTOFOCUS, enabled);
			return this;
		}

		public boolean cameraAutofocus() {
			return data.getBoolean(KEY_CAMERA_AUTOFOCUS, DEFAULT_CAMERA_AUTOFOCUS);
		}

		public Parameters cameraStabilization(boolean enabled) {
			data.putBoolean(KEY_CAMERA_STABILIZATION, enabled);
			return this;
		}

		public boolean cameraStabilization() {
			return data.getBoolean(KEY_CAMERA_STABILIZATION, DEFAULT_CAMERA_STABILIZATION);
		}

		public Parameters cameraEffect(String effect) {
			data.putString(KEY_CAMERA_EFFECT, effect);
			return this;
		}

		public String cameraEffect() {
			return data.getString(KEY_CAMERA_EFFECT, DEFAULT_CAMERA_EFFECT);
		}

		public Parameters cameraZoom(float zoom) {
			data.putFloat(KEY_CAMERA_ZOOM, zoom);
			return this;
		}

		public float cameraZoom() {
			return data.getFloat(KEY_CAMERA_ZOOM, DEFAULT_CAMERA_ZOOM);
		}

		/**
		 * The screenshare capture profile. Defaults to HD_1080.
		 */
		public Parameters shareProfile( ScreenshareModule.Profile profile ) {
			data.putSerializable(KEY_SHARE_PROFILE, profile);
			return this;
		}

		public ScreenshareModule.Profile shareProfile() {
			// An absent key gives null and so DEFAULT_SHARE_PROFILE.
			ScreenshareModule.Profile profile = (ScreenshareModule.Profile)data.get(KEY_SHARE_PROFILE);
			return profile == null ? DEFAULT_SHARE_PROFILE : profile;
		}

		// ---

		@Override
		public String toString() {
			return data.toString();
		}
	}

	@Keep
	public static class StatsHistory {
		/**
		 * 100 is only the starting capacity; the list grows beyond it.
		 */
		final List<Entry> entries = new ArrayList<>(100);

		@NonNull
		public List<Entry> entries() {
			// Returns the live list rather than a copy, so callers see later additions.
			return entries;
		}

		/**
		 * Each helper wraps its values in a typed entry and appends it through add(), keeping
		 * arrival order.
		 */
		void addNqi(int timestamp, int localAudio, int localVideo, int remoteAudio, int remoteVideo) {
			add(new Nqi(timestamp, localAudio, localVideo, remoteAudio, remoteVideo));
		}

		void addFps(int timestamp, int gfps, int sfps, int rfps) {
			add(new Fps(timestamp, gfps, sfps, rfps));
		}

		public void add(final Entry entry) {
			entries.add(entry);
		}

		/**
		 * Base class carrying the timestamp shared by Nqi and Fps entries.
		 */
		public static abstract class Entry {
			public final int timestamp;
			Entry(int timestamp) {
				this.timestamp = timestamp;
			}
		}

		/**
		 * One sample of local and remote audio and video ratings.
		 */
		public static class Nqi extends Entry {
			public final int localAudio;
			public final int localVideo;
			public final int remoteAudio;
			public final int remoteVideo;

			public Nqi(int timestamp, int localAudio, int localVideo, int remoteAudio, int remoteVideo) {
				super(timestamp);
				this.localAudio = localAudio;
				this.localVideo = localVideo;
				this.remoteAudio = remoteAudio;
				this.remoteVideo = remoteVideo;
			}
		}
		/**
		 * One sample of three frame rates, stored as passed.
		 */
		public static class Fps extends Entry {
			public final int gfps;
			public final int sfps;
			public final int rfps;

			public Fps(int timestamp, int gfps, int sfps, int rfps) {
				super(timestamp);
				this.gfps = gfps;
				this.sfps = sfps;
				this.rfps = rfps;
			}
		}
	}

	/**
	 * Quality ratings of the local and the remote side, in the range 0-10.
	 */
	public static class QualityIndicator {
		/** Local quality */
		@IntRange(from = 0, to = 10)
		public final int local;
		/** Remote quality */
		@IntRange(from = 0, to = 10)
		public final int remote;

		/**
		 * Private constructor; instances come only from create().
		 */
		private QualityIndicator(final int local, final int remote) {
			this.local = local;
			this.remote = remote;
		}

		/**
		 * Stores the values as given; the 0-10 range is annotated but not checked here.
		 */
		public static QualityIndicator create(int local, int remote) {
			return new QualityIndicator(local, remote);
		}
	}

}
