/*
 * Edits the user's roster through a Native bridge: add and remove take one or more uids, and clear
 * empties the roster. Each call first throws on null, empty or wholly unusable uid input. It then
 * returns false unless the client is CONNECTED and the user REGISTERED, and otherwise returns the
 * bridge's own result.
 */
package net.midanex.sdk;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Size;

import java.util.Arrays;

import net.midanex.sdk.internal.Preconditions;
import net.midanex.sdk.internal.RtccExceptions;
import net.midanex.sdk.internal.util.Utils;
import net.midanex.sdk.util.Logger;

public class RosterModule {

	private static final Logger log = Logger.ROSTER;

	/**
	 * Public seam over the JNI roster calls; JNI is the production instance.
	 */
	public interface Native {

		Native JNI = new Native() {

			@Override
			public boolean add(final String[] uids) {
				return Jni.nRosterAdd(uids);
			}

			@Override
			public boolean remove(final String[] uids) {
				return Jni.nRosterRemove(uids);
			}

			@Override
			public boolean clear() {
				return Jni.nRosterClear();
			}

		};

		boolean add(String[] uids);

		boolean remove(String[] uids);

		boolean clear();

	}

	@NonNull
	private final Rtcc rtcc;
	private final Native nativeRosterModule;

	RosterModule(@NonNull final Rtcc rtcc, final Native nativeRosterModule) {
		this.rtcc = rtcc;
		this.nativeRosterModule = nativeRosterModule;
	}

	@NonNull
	public Rtcc rtcc() {
		return rtcc;
	}

	@CheckResult
	public boolean add(@Size(min = 1) String... uids) {
		if (log.d) log.d("add(uids=%s)", Arrays.toString(uids));

		// A missing or zero-length argument throws a null-pointer style exception. An argument
		// whose uids all fail consolidation throws an illegal-argument exception instead.
		if (Utils.isVarargsNullOrEmpty(uids)) {
			throw RtccExceptions.newNullPointerException("[uids] must not be null nor empty");
		}

		String[] consolidatedUids = Utils.consolidateUidInput(uids, log);

		if (consolidatedUids == null || consolidatedUids.length == 0) {
			throw RtccExceptions.newIllegalArgumentException("[uids] must contain at least one valid uid");
		}

		// The status checks come after validation, so bad input throws even while disconnected. A
		// failed status check only logs and returns false.
		if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
			return false;
		}

		if (!Preconditions.enforceUserStatus(log, rtcc.user(), User.Status.REGISTERED)) {
			return false;
		}

		return nativeRosterModule.add(consolidatedUids);
	}

	@CheckResult
	public boolean remove(@Size(min = 1) String... uids) {
		if (log.d) log.d("remove(uids=%s)", Arrays.toString(uids));

		// Same validation and check order as add, ending in the bridge's remove.
		if (Utils.isVarargsNullOrEmpty(uids)) {
			throw RtccExceptions.newNullPointerException("[uids] must not be null nor empty");
		}

		String[] consolidatedUids = Utils.consolidateUidInput(uids, log);

		if (consolidatedUids == null || consolidatedUids.length == 0) {
			throw RtccExceptions.newIllegalArgumentException("[uids] must contain at least one valid uid");
		}

		if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
			return false;
		}

		if (!Preconditions.enforceUserStatus(log, rtcc.user(), User.Status.REGISTERED)) {
			return false;
		}

		return nativeRosterModule.remove(consolidatedUids);
	}

	@CheckResult
	public boolean clear() {
		log.d("clear()");

		// With no input to validate, only the two status checks guard the bridge call.
		if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
			return false;
		}

		if (!Preconditions.enforceUserStatus(log, rtcc.user(), User.Status.REGISTERED)) {
			return false;
		}

		return nativeRosterModule.clear();
	}

}
