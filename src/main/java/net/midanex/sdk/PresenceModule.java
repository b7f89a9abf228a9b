/*
 * Lets the app publish its own presence mask and ask for the presence of chosen uids or of the
 * whole roster, and turns native callbacks back into bus events. Public calls validate their input
 * first, then require the client to be CONNECTED and the user REGISTERED before handing off to the
 * Native bridge. The boolean they return is the bridge's own answer, or false when a status check
 * fails. Results come back through handlePresence, which either posts a single update at once or
 * gathers a numbered batch into a map and posts it whole.
 */
package net.midanex.sdk;

import android.support.annotation.CheckResult;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Size;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.midanex.sdk.event.presence.PresenceRequestEvent;
import net.midanex.sdk.event.presence.PresenceUpdateEvent;
import net.midanex.sdk.event.presence.RosterEvent;
import net.midanex.sdk.internal.Preconditions;
import net.midanex.sdk.internal.RtccExceptions;
import net.midanex.sdk.internal.util.Utils;
import net.midanex.sdk.util.Logger;

public class PresenceModule {

	private static final Logger log = Logger.PRESENCE;
	
	/**
	 * Seam over the JNI presence calls: JNI is the production instance, and the constructor
	 * accepts any other implementation.
	 */
	interface Native {
		
		Native JNI = new Native() {
			@Override
			public boolean set(@IntRange(from = 0, to = 0xff) int mask) {
				return Jni.nPresenceSet(mask);
			}
			
			@Override
			public boolean request(String[] uids) {
				return Jni.nPresenceGet(uids);
			}
			
			@Override
			public boolean requestAll() {
				return Jni.nPresenceGetRoster();
			}
		};
		
		boolean set(@IntRange(from = 0, to = 0xff) int mask);
		
		boolean request(String[] uids);
		
		boolean requestAll();
		
	}
	
	@NonNull
	private final Rtcc rtcc;
	@NonNull
	private final Native nativePresenceModule;
	
	/**
	 * One batch accumulator per source, so a roster batch and a bulk-request batch that arrive
	 * interleaved do not mix. Both are only touched inside the synchronized handlers.
	 */
	@NonNull
	private final Map<String, Integer> pendingBulk = new HashMap<>();
	@NonNull
	private final Map<String, Integer> pendingRoster = new HashMap<>();
	
	PresenceModule(
			@NonNull final Rtcc rtcc,
			@NonNull final Native nativePresenceModule
	) {
		this.rtcc = rtcc;
		this.nativePresenceModule = nativePresenceModule;
	}
	
	@NonNull
	public Rtcc rtcc() {
		return rtcc;
	}

	synchronized void handlePresence(
			final int index,
			@IntRange(from = 0, to = 0xff) final int mask,
			final int total,
			@NonNull final String uid,
			final boolean isRoster
	) {
		// A positive total marks one entry of a numbered batch; otherwise the callback is a lone
		// presence change and is posted at once. With total 3, entries with index 0 and 1 are only
		// stored, and index 2 posts all three. A uid repeated within a batch overwrites its
		// earlier mask.
		if (total > 0) {
			Map<String, Integer> pending = isRoster ? pendingRoster : pendingBulk;
			
			pending.put(uid, mask);
			
			if (index == total - 1) {
				rtcc.bus.post(new PresenceRequestEvent(pending, isRoster));
				
				// Cleared after posting so the next batch starts empty.
				pending.clear();
			}
		} else {
			rtcc.bus.post(new PresenceUpdateEvent(uid, mask));
		}
	}
	
	synchronized void handleRoster(final int index, final int total) {
		rtcc.bus.post(new RosterEvent(index, total));
	}
	
	@CheckResult
	public boolean set(@IntRange(from = 0, to = 0xff) final int mask) {
		if (log.d) log.d("set(%d)", mask);
		
		// Out-of-range input throws rather than returning false: 255 passes, while 256 or -1
		// throws.
		if ((mask > 0xff) || (mask < 0)) {
			throw RtccExceptions.newIllegalArgumentException(
					String.format(Locale.US, "[value] must be in range [0 - 255] but is [%d]", mask)
			);
		}
		
		if (Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)
				&& Preconditions.enforceUserStatus(log, rtcc.user(), User.Status.REGISTERED)) {
			return nativePresenceModule.set(mask);
		} else {
			return false;
		}
	}
	
	@CheckResult
	public boolean request(@Size(min = 1) final String... uids) {
		if (log.d) log.d("request(%s)", Arrays.toString(uids));
		
		if (Utils.isVarargsNullOrEmpty(uids)) {
			throw RtccExceptions.newNullPointerException("[uids] must not be null nor empty");
		}
		
		final String[] consolidatedUids = Utils.consolidateUidInput(uids, log);
		
		// Consolidation can leave no usable uid even when the input was non-empty, and that case
		// throws instead of returning false.
		if ((consolidatedUids == null) || (consolidatedUids.length == 0)) {
			throw RtccExceptions.newIllegalArgumentException("[uids] must contain at least one valid uid");
		}
		
		// Status is checked only after the input is validated, so bad uids throw even while
		// disconnected.
		if (Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)
				&& Preconditions.enforceUserStatus(log, rtcc.user(), User.Status.REGISTERED)) {
			return nativePresenceModule.request(consolidatedUids);
		} else {
			return false;
		}
	}
	
	@CheckResult
	public boolean requestAll() {
		log.d("requestAll()");
		
		if (Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)
				&& Preconditions.enforceUserStatus(log, rtcc.user(), User.Status.REGISTERED)) {
			return nativePresenceModule.requestAll();
		} else {
			return false;
		}
	}
	
}
