/*
 * Builds and refreshes a horizontal bar of call buttons for either the local side or the remote
 * side of a call. `build` stores the configuration and remote state, then turns the configured
 * ordinal string into `CallButtonImageView` children, adding a share-stop button when needed.
 * `update` must run after `build`, since it returns early without a configuration. It reads the
 * live `Call` and the stored `RemoteState` and sets each child's enabled and activated flags;
 * enabling or disabling a child animates it in or out of the bar. Clicks on children go to the
 * bar, which forwards the button type and side to the single `Listener`.
 */
package com.lanmezo.universal.internal.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.lanmezo.universal.R;
import com.lanmezo.universal.internal.model.RemoteState;
import com.lanmezo.universal.internal.util.Ui;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.model.Input;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

import net.midanex.sdk.AudioModule;
import net.midanex.sdk.Call;
import net.midanex.sdk.RecordingModule;
import net.midanex.sdk.ScreenshareModule;
import net.midanex.sdk.VideoModule;
import net.midanex.sdk.VideoProducer;

public class CallButtonBar extends LinearLayout implements View.OnClickListener {
    /**
     * Shared with `hide` and `show`: the bar speeds up as it fades out and slows down as it fades
     * in.
     */
    public static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator(1.5F);
    public static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator(1.5F);
    private TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String localLabel;
    private String remoteLabel;
    private boolean isRemote;
    @Nullable
    private Listener listener;
    @Nullable
    private Configuration configuration;
    @Nullable
    private RemoteState remoteState;

    public CallButtonBar(Context context) {
        super(context);
        init();
    }

    public CallButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CallButtonBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by all three constructors, so the label paint and both label strings exist before
     * `build` or `dispatchDraw` run.
     */
    private void init() {
        // The layout editor never calls `build`, so a fixed sample row is inflated there. The
        // ordinals join to "0,3,1,4,2,6,5,17", which `inflate` parses back through
        // `Type.valuesOf`.
        if (isInEditMode()) {
            inflate(TextUtils.join(CallButtonImageView.Type.SEPARATOR, new Integer[]{
                    CallButtonImageView.Type.MICRO.ordinal(),
                    CallButtonImageView.Type.AUDIO_SOURCE.ordinal(),
                    CallButtonImageView.Type.VIDEO.ordinal(),
                    CallButtonImageView.Type.VIDEO_PAUSE_RESUME.ordinal(),
                    CallButtonImageView.Type.VIDEO_SOURCE.ordinal(),
                    CallButtonImageView.Type.FLASH.ordinal(),
                    CallButtonImageView.Type.SHARE_MEDIA.ordinal(),
                    CallButtonImageView.Type.HANGUP.ordinal()
            }));
        }

        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // The label size is converted from dp, so the text keeps the same physical size on every
        // screen density.
        labelPaint.setTextSize(Ui.dp2px(14F, getResources()));
        localLabel = getContext().getString(R.string.universal_call_local_bar_label);
        remoteLabel = getContext().getString(R.string.universal_call_remote_bar_label);
    }

    /**
     * Must be called before `update`, which does nothing while `configuration` is null. `inflate`
     * appends children and doesn't remove existing ones.
     */
    public void build(@NonNull Configuration configuration, boolean isRemote) {
        this.configuration = configuration;
        // The remote state is captured once here and reused by every later `update`.
        this.remoteState = configuration.remoteStateOrDefault();
        this.isRemote = isRemote;

        // Only the remote bar clears the will-not-draw flag; `dispatchDraw` draws a label for each
        // side.
        setWillNotDraw(!isRemote);
        inflate(isRemote ? configuration.buttonsRemote() : configuration.buttons());
    }

    private void inflate(String types) {
        Context context = getContext();

        EnumSet<CallButtonImageView.Type> shareTypes = EnumSet.of(
                CallButtonImageView.Type.SHARE_MEDIA,
                CallButtonImageView.Type.SHARE_PHOTO,
                CallButtonImageView.Type.SHARE_PICTURE,
                CallButtonImageView.Type.SCREENCAST,
                CallButtonImageView.Type.SNAPSHOT);
        // The `LinkedHashSet` drops duplicate types and keeps the first position of each. For
        // example, "5,0,5" gives SHARE_MEDIA then MICRO.
        LinkedHashSet<CallButtonImageView.Type> set = new LinkedHashSet<>(Arrays.asList(CallButtonImageView.Type.valuesOf(types)));
        Iterator<CallButtonImageView.Type> iterator = set.iterator();
        CallButtonImageView.Type type;
        CallButtonImageView view;
        boolean needShareStop = false;
        while (iterator.hasNext()) {
            type = iterator.next();
            // Unparsable or unknown entries come back from `valuesOf` as null and are skipped
            // here.
            if (type == null) continue;
            // A stop button is added once, before the first share button, unless explicitly configured
            if (!needShareStop && shareTypes.contains(type) && !set.contains(CallButtonImageView.Type.SHARE_STOP)) {
                needShareStop = true;
                addView(CallButtonImageView.Type.SHARE_STOP.inflate(context, this));
            }
            // `Type.inflate` may return null, for example VIDEO_SOURCE on a local bar with fewer
            // than two cameras, and then nothing is added.
            if ((view = type.inflate(context, this)) != null) addView(view);
        }
    }

    public boolean isRemote() {
        return isRemote;
    }

    /**
     * Hiding is done through `CallButtonImageView.setEnabled`, which collapses a disabled button
     * out of the bar. This method therefore decides which buttons are visible as well as their
     * activated state.
     */
    public void update(@Nullable Call call) {
        if (call == null || call.status() != Call.Status.ACTIVE || configuration == null)
            return;

        AudioModule audio = call.audio();
        VideoModule video = call.video();
        VideoProducer producer = video.producer();
        boolean isUvc = producer instanceof UvcProducer;
        boolean isCameraView = producer instanceof MyVideoProducerCameraView;
        MyVideoProducerCameraView cameraView = isCameraView ? (MyVideoProducerCameraView) producer : null;
        ScreenshareModule screenshare = call.screenshare();
        RecordingModule recording = call.conference().recording();

        boolean isGroup = call.isConference();
        boolean isLocalCameraEnabled = video.isSending();
        boolean isLocalRecording = recording.isRecording();
        boolean isLocalSharingPlayer = screenshare.isSending();
        boolean isRemoteSharingPlayer = screenshare.isReceiving();
        boolean isRemoteCameraEnabled = video.isReceiving();

        // Each check against `MyVideoProducerPlayerView` below uses this flag. While it is true,
        // the local VIDEO button is disabled and the local side counts as sharing.
        final boolean hasVideoProducer = producer instanceof MyVideoProducerPlayerView;

        // Without a remote state, every remote flag below is false.
        final boolean hasRemoteState = remoteState != null;
        final boolean isRemoteMicrophoneMuted = hasRemoteState && remoteState.isMuted();
        final boolean isRemoteCameraEnabled_ = hasRemoteState && remoteState.isCameraEnabled();
        final boolean isRemoteCameraPaused = hasRemoteState && remoteState.isCameraPaused();
        final boolean isRemoteFlashAvailable = hasRemoteState && remoteState.isFlashAvailable();
        final boolean isRemotePlayerEnabled = hasRemoteState && remoteState.isPlayerEnabled();
        final boolean isRemoteSharePlayerPaused = hasRemoteState && remoteState.isPlayerPaused();
        final boolean isRemoteFlashEnabled = hasRemoteState && remoteState.isFlashEnabled();

        final boolean isLocalScreenshareActive = isLocalSharingPlayer || (isLocalCameraEnabled && hasVideoProducer);
        // A remote share counts as active either through the screenshare module or while remote
        // video is received with the remote player enabled. For example, if receiving is true and
        // `isPlayerEnabled` is true, SHARE_MEDIA, SHARE_PHOTO, SHARE_PICTURE, SNAPSHOT and
        // SCREENCAST are disabled on both bars.
        final boolean isRemoteScreenshareActive = isRemoteSharingPlayer || (isRemoteCameraEnabled && isRemotePlayerEnabled);
        final boolean isScreenShareActive = isLocalScreenshareActive || isRemoteScreenshareActive;
        final boolean isLocalOrRemoteCameraEnabled = isLocalCameraEnabled || isRemoteCameraEnabled || isLocalSharingPlayer || isRemoteSharingPlayer;

        CallButtonImageView button;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (!(view instanceof CallButtonImageView))
                continue;

            button = (CallButtonImageView) view;

            switch (button.getType()) {
                case HANGUP:
                    button.setEnabled(true);
                    break;
                case MESSAGES:
                    button.setEnabled(true);
                    break;
                case MICRO:
                    button.setActivated(isRemote ? !isRemoteMicrophoneMuted : !audio.isRecorderMuted());
                    button.setEnabled(true);
                    break;
                case VIDEO:
                    button.setActivated(isRemote ? isRemoteCameraEnabled_ : isLocalCameraEnabled);
                    button.setEnabled(isRemote || !hasVideoProducer);
                    break;
                case GEOLOCATION:
                    button.setEnabled(true);
                    break;
                case VIDEO_SOURCE:
                    button.setEnabled(isRemote ? isRemoteCameraEnabled_ : (isLocalCameraEnabled && isCameraView));
                    break;
                case VIDEO_PAUSE_RESUME:
                    if (isRemote) {
                        button.setActivated(isRemoteCameraPaused);
                        button.setEnabled(isRemoteCameraEnabled_);
                    } else {
                        final boolean unpausable = isCameraView || isUvc;
                        // The producer counts as paused only when the type check against
                        // `MyVideoProducer` passes.
                        final boolean paused = unpausable && producer instanceof MyVideoProducer && ((MyVideoProducer) producer).isPaused();
                        button.setActivated(paused);
                        button.setEnabled(unpausable && isLocalCameraEnabled);
                    }
                    break;
                case FLASH:
                    if (isRemote) {
                        button.setActivated(isRemoteFlashEnabled);
                        button.setEnabled(isRemoteFlashAvailable && !isRemoteCameraPaused);
                    } else {
                        // `cameraView` is null unless `isCameraView` is true. `flashAvailable` is
                        // false in that case, so the `&&` on the next line never calls
                        // `cameraView.isPaused()` on null.
                        boolean flashAvailable = isCameraView && cameraView.isFlashAvailable();
                        button.setEnabled(flashAvailable && !cameraView.isPaused());
                        button.setActivated(isCameraView && cameraView.isFlashEnabled());
                    }
                    break;
                case SHARE_STOP:
                    button.setActivated(true);
                    if (isRemote)
                        button.setEnabled(isRemoteScreenshareActive);
                    else
                        button.setEnabled(isLocalScreenshareActive);
                    break;
                case SHARE_MEDIA:
                    button.setEnabled(!isScreenShareActive);
                    if (isRemote)
                        button.setActivated(isRemoteSharingPlayer);
                    else
                        button.setActivated(isLocalSharingPlayer);
                    break;
                case SHARE_PHOTO:
                    button.setEnabled(!isScreenShareActive);
                    break;
                case SHARE_PICTURE:
                    button.setEnabled(!isScreenShareActive);
                    break;
                case RECORDING_PAUSE_RESUME:
                    button.setActivated(isGroup && isLocalRecording);
                    // The button is enabled only for a conference whose recording has started and
                    // not stopped.
                    button.setEnabled((isGroup && !recording.isStopped()) && recording.isStarted());
                    break;
                case AUDIO_SOURCE:
                    // Image level 0 shows the headset state and 1 shows every other route.
                    button.setImageLevel(audio.route() == AudioModule.AudioRoute.HEADSET ? 0 : 1);
                    button.setEnabled(!isRemote);
                    break;
                case ERASE:
                    // The button is enabled while either side shares through the player, or while
                    // the local `MyVideoProducer` is paused.
                    final boolean erasable = isLocalSharingPlayer || isRemoteSharingPlayer || (producer instanceof MyVideoProducer && ((MyVideoProducer) producer).isPaused());
                    // A HOST can also erase when the remote camera is enabled but paused, or when
                    // the remote player is enabled but paused.
                    final boolean hostIsRemoteSnapshotScreenSharing = (configuration.role() == Input.Role.HOST && ((isRemoteCameraEnabled_ && isRemoteCameraPaused) || (isRemotePlayerEnabled && isRemoteSharePlayerPaused)));
                    button.setEnabled(erasable || hostIsRemoteSnapshotScreenSharing);
                    break;
                case SNAPSHOT:
                    button.setEnabled(!isScreenShareActive);
                    break;
                case SAVE_MEDIA:
                    button.setEnabled(isLocalOrRemoteCameraEnabled);
                    break;
                case SCREENCAST:
                    button.setEnabled(!isScreenShareActive);
                    break;
                default:
                    button.setEnabled(true);
                    break;
            }
        }
    }

    public void setOnCallButtonClickListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view instanceof CallButtonImageView && listener != null) {
            // Each child gets this bar as its click listener in `Type.inflate`. The side comes
            // from the bar, so one `Listener` can serve both bars.
            listener.onCallButtonClick(((CallButtonImageView) view).getType(), isRemote);
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // The bar doesn't scroll, so a child shows its pressed state at once instead of after the
        // tap delay.
        return false;
    }

    public void show() {
        // `ViewPropertyAnimator` keeps its listener across animations. Clearing it stops the
        // listener set by `hide` from making the bar GONE when this fade-in ends.
        animate().setListener(null).alpha(1F).setInterpolator(DECELERATE_INTERPOLATOR).start();
        // The bar becomes visible at once and fades from its current alpha to opaque.
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        animate().alpha(0F).setInterpolator(ACCELERATE_INTERPOLATOR).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The bar is removed from layout only after it has faded out fully.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The width is halved in integer arithmetic before it becomes a float, so an odd width
        // rounds down to the pixel.
        final float centerX = canvas.getWidth() / 2;
        final float textHeight = labelPaint.descent() - labelPaint.ascent();
        if (isRemote) {
            if (!TextUtils.isEmpty(remoteLabel)) {
                // The baseline is one text height below the bottom edge, so the remote label sits
                // under the bar.
                canvas.drawText(remoteLabel, centerX, canvas.getHeight() + textHeight, labelPaint);
            }
        } else if (!TextUtils.isEmpty(localLabel)) {
            // A baseline at 0 places the local label above the bar's top edge.
            canvas.drawText(localLabel, centerX, 0F, labelPaint);
        }
    }

    public interface Listener {
        void onCallButtonClick(@NonNull CallButtonImageView.Type type, boolean isRemote);
    }

}
