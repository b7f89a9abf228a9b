/*
 * Manages screen sharing on one call in both directions, together with a pointer channel. Native
 * callbacks drive updateSendingStatus and updateReceivingStatus, which flip atomic flags, start or
 * stop the bound producer, consumer and frame fetcher, and post a ScreenshareEvent. The public
 * start and stop only ask the call to begin or end sharing. Producer, consumer and pointer
 * receiver are held by weak reference, so the caller must keep them reachable, and one attached
 * mid-share is brought up to the current state. After teardown, start, stop, sendPointer,
 * attaching and the native callbacks all return early.
 */
package net.midanex.sdk;

import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import net.midanex.sdk.event.call.ScreenshareEvent;
import net.midanex.sdk.internal.Preconditions;
import net.midanex.sdk.util.Logger;

public class ScreenshareModule {
	
	@SuppressWarnings("unused")
	public enum Profile {
		
		QVGA(320, 240),
		VGA(640, 480),
		HD_720(1280, 720),
		HD_1080(1920, 1080),
		;
		
		public final int high;
		public final int low;
		
		Profile(final int high, final int low) {
			this.high = high;
			this.low = low;
		}
		
		@NonNull
		public Profile next() {
			Profile[] values = Profile.values();
			
			// Wraps around the declaration order: HD_1080.next() gives (3 + 1) % 4 = 0, which is
			// QVGA.
			return values[(ordinal() + 1) % values.length];
		}
		
		@NonNull
		public Profile previous() {
			Profile[] values = Profile.values();
			
			// Adding values.length keeps the index non-negative: QVGA.previous() gives (4 + 0 - 1)
			// % 4 = 3, which is HD_1080.
			return values[(values.length + ordinal() - 1) % values.length];
		}
		
	}
	
	private static final Logger log = Logger.SCREEN_SHARE;
	
	/**
	 * Receives pointer positions through handlePointer.
	 */
	public interface PointerReceiver {
		
		@WorkerThread
		void onPointer(
				@FloatRange(from = -1, to = 1) final float x,
				@FloatRange(from = -1, to = 1) final float y,
				@IntRange(from = 0, to = 0xf) final int flags);
		
	}
	
	interface Native {
		
		Native JNI = new Native() {
			@Override public void sendPointer(final float x, final float y, final int flags) {
				Jni.nSendSharePointer(x, y, flags);
			}
		};
		
		void sendPointer(float x, float y, int flags);
		
	}
	
	@NonNull
	private final Rtcc rtcc;
	@NonNull
	private final Call call;
	@NonNull
	private final Native nativeInterface;
	@NonNull
	private final FrameFetcher frameFetcher;
	
	/**
	 * These flags hold the last state reported by the native layer; the public start and stop
	 * never set them.
	 */
	@NonNull
	private final AtomicBoolean isSending = new AtomicBoolean(false);
	@NonNull
	private final AtomicBoolean isReceiving = new AtomicBoolean(false);
	@NonNull
	private WeakReference<ScreenshareProducer> producerReference = new WeakReference<>(null);
	@NonNull
	private WeakReference<ScreenshareConsumer> consumerReference = new WeakReference<>(null);
	@NonNull
	private WeakReference<PointerReceiver> pointerReceiverReference = new WeakReference<>(null);
	
	private boolean isTeardown;
	
	ScreenshareModule(
			@NonNull final Rtcc rtcc,
			@NonNull final Call call,
			@NonNull final Native nativeInterface,
			@NonNull final FrameFetcher frameFetcher
	) {
		this.rtcc = rtcc;
		this.call = call;
		this.nativeInterface = nativeInterface;
		this.frameFetcher = frameFetcher;
	}
	
	@NonNull
	public Rtcc rtcc() {
		return rtcc;
	}
	
	/**
	 * compareAndSet passes only when the flag actually flips. With isSending false, a call with
	 * true succeeds; a second true finds the flag already set and returns with no callbacks and no
	 * event, so duplicate notifications are dropped.
	 */
	synchronized void updateSendingStatus(final boolean newIsSending) {
		if (isTeardown) return;
		
		// SANITY
		if (!isSending.compareAndSet(!newIsSending, newIsSending)) {
			return;
		}
		
		// PRODUCER
		ScreenshareProducer screenshareProducer = producerReference.get();
		if (screenshareProducer != null) {
			if (newIsSending) {
				screenshareProducer.onStart();
			} else {
				screenshareProducer.onStop();
			}
		}
		
		// EVENT
		rtcc.bus.post(new ScreenshareEvent(call, isSending.get(), isReceiving.get()));
	}
	
	synchronized void updateReceivingStatus(final boolean newIsReceiving) {
		if (isTeardown) return;
		
		// SANITY
		if (!isReceiving.compareAndSet(!newIsReceiving, newIsReceiving)) {
			return;
		}
		
		// FRAME FETCHER
		if (newIsReceiving) {
			frameFetcher.startShare();
		} else {
			frameFetcher.stopShare();
		}
		
		// CONSUMER
		ScreenshareConsumer screenshareConsumer = consumerReference.get();
		if (screenshareConsumer != null) {
			if (newIsReceiving) {
				screenshareConsumer.onStart();
			} else {
				screenshareConsumer.onStop();
				call.frameFetcher.screenshareFrameCache.teardown();
			}
		}
		
		// EVENT
		rtcc.bus.post(new ScreenshareEvent(call, isSending.get(), isReceiving.get()));
	}
	
	public void start() {
		log.d("start()");
		
		// SANITY
		if (!ensureNotTeardown()) return;
		if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) return;
		if (!Preconditions.enforceCallStatus(log, call, Call.Status.ACTIVE)) return;
		
		// These checks only log. The start control is sent regardless, and the flags change later
		// when the native layer reports back.
		if (isReceiving.get()) {
			log.i("Call must not be [receiving] screenshare");
		}
		if (isSending.get()) {
			log.i("Call is already [sending] screenshare");
		}
		
		call.nativeInterface.control(Call.Control.STARTSHARE, call.id);
	}
	
	public void stop() {
		log.d("stop()");
		
		// SANITY
		if (!ensureNotTeardown()) return;
		if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) return;
		if (!Preconditions.enforceCallStatus(log, call, Call.Status.ACTIVE)) return;
		
		if (!isSending.get()) {
			log.i("Call must be [sending] screenshare");
		}
		
		call.nativeInterface.control(Call.Control.STOPSHARE, call.id);
	}
	
	public boolean isReceiving() {
		return isReceiving.get();
	}
	
	public boolean isSending() {
		return isSending.get();
	}
	
	public void producer(final @Nullable ScreenshareProducer screenshareProducer) {
		if (log.d) log.d("producer(%s)", String.valueOf(screenshareProducer));
		
		// SANITY
		if (!ensureNotTeardown()) return;
		// Passing the producer that is already bound does nothing, which avoids unbinding and
		// rebinding the same instance. Passing null just releases the current producer.
		if (producerReference.get() == screenshareProducer) return;
		
		// TEARDOWN
		teardownProducer();
		
		if (screenshareProducer == null) {
			return;
		}
		
		// BIND
		screenshareProducer.onBind(call, call.screenshareSink);
		
		// START
		if (isSending.get()) {
			screenshareProducer.onStart();
		}
		
		// REFERENCE
		producerReference = new WeakReference<>(screenshareProducer);
	}
	
	public @Nullable ScreenshareProducer producer() {
		return producerReference.get();
	}
	
	public void releaseProducer() {
		log.d("releaseProducer()");
		
		teardownProducer();
	}
	
	public void consumer(final @Nullable ScreenshareConsumer screenshareConsumer) {
		if (log.d) log.d("consumer(%s)", String.valueOf(screenshareConsumer));
		
		// SANITY
		if (!ensureNotTeardown()) return;
		if (consumerReference.get() == screenshareConsumer) return;
		
		// TEARDOWN
		teardownConsumer();
		
		if (screenshareConsumer == null) {
			return;
		}
		
		// BIND
		screenshareConsumer.onBind(call);
		
		// START
		if (isReceiving.get()) {
			// A consumer attached mid-share is started and then given the cached last frame, so it
			// has something to show before the next frame arrives.
			screenshareConsumer.onStart();
			
			// LAST
			Frame lastFrame = call.frameFetcher.screenshareFrameCache.lastFrame();
			if (lastFrame != null) {
				screenshareConsumer.onFrame(lastFrame);
			}
		}
		
		// REFERENCE
		consumerReference = new WeakReference<>(screenshareConsumer);
	}
	
	public @Nullable ScreenshareConsumer consumer() {
		return consumerReference.get();
	}
	
	public void releaseConsumer() {
		log.d("releaseConsumer()");
		
		teardownConsumer();
	}
	
	/**
	 * Not blocked by teardown, but handlePointer ignores the receiver once the module is torn
	 * down.
	 */
	public void pointerReceiver(final PointerReceiver receiver) {
		log.d("pointerReceiver(%s)", String.valueOf(receiver));
		
		pointerReceiverReference = new WeakReference<>(receiver);
	}
	
	public PointerReceiver pointerReceiver() {
		return pointerReceiverReference.get();
	}
	
	public void releasePointerReceiver() {
		log.d("releasePointerReceiver()");
		
		pointerReceiverReference.clear();
	}
	
	void handlePointer(final float x, final float y, final int flags) {
		if (isTeardown) return;
		
		PointerReceiver pointerReceiver = pointerReceiverReference.get();
		if (pointerReceiver != null) {
			pointerReceiver.onPointer(x, y, flags);
		}
	}
	
	public void sendPointer(
			@FloatRange(from = -1, to = 1) final float x,
			@FloatRange(from = -1, to = 1) final float y,
			@IntRange(from = 0, to = 0xf) final int flags) {
		if (log.d) log.d("sendPointer(x=%f, y=%f, flag=%d)", x, y, flags);
		
		// SANITY
		if (!ensureNotTeardown()) return;
		if (!Preconditions.enforceRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) return;
		if (!Preconditions.enforceCallStatus(log, call, Call.Status.ACTIVE)) return;
		
		// PRECONDITIONS
		if ((x != -1) && ((x > 1) || (x < 0))) {
			log.e("[x] must be in the range [-1 | 0 -> 1] but was " + x);
			return;
		}
		if ((y != -1) && ((y > 1) || (y < 0))) {
			log.e("[y] must be in the range [-1 | 0 -> 1] but was " + y);
			return;
		}
		if ((flags > 0xf) || (flags < 0)) {
			log.e("[flag] must be in the range [0 -> 15] but was " + flags);
			return;
		}
		
		// SEND
		nativeInterface.sendPointer(x, y, flags);
	}
	
	private boolean ensureNotTeardown() {
		if (isTeardown) {
			log.i("ScreenshareModule must not be [teardown]");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Setting the flag first makes later status updates and commands return early. The consumer is
	 * then shut down before the producer.
	 */
	void teardown() {
		isTeardown = true;
		
		// CONSUMER
		teardownConsumer();
		
		// PRODUCER
		teardownProducer();
	}
	
	private void teardownConsumer() {
		// CONSUMER
		ScreenshareConsumer screenshareConsumer = consumerReference.get();
		if (screenshareConsumer != null) {
			// onStop is sent only to a consumer that reports itself started, so a consumer bound
			// while nothing was received gets onUnbind alone.
			if (screenshareConsumer.isStarted()) {
				screenshareConsumer.onStop();
			}
			screenshareConsumer.onUnbind();
			
			consumerReference.clear();
		}
	}
	
	private void teardownProducer() {
		// PRODUCER
		ScreenshareProducer screenshareProducer = producerReference.get();
		if (screenshareProducer != null) {
			if (screenshareProducer.isStarted()) {
				screenshareProducer.onStop();
			}
			screenshareProducer.onUnbind();
			
			producerReference.clear();
		}
	}
	
}
