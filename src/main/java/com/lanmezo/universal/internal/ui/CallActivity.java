/*
 * Runs the in-call screen. It binds the call's video and screenshare modules to this screen's
 * views and keeps bars, visibilities and view order in step with the call. onCreate reads the
 * current call and configuration, configures every view and calls attachMedia, which restores what
 * is shared from the call's parameter extras. The @Event handlers, the button clicks, the activity
 * results and the player callbacks all change the call or those extras and then call refresh.
 * onDestroy releases only those producers and consumers that still point at this screen's views.
 */
package com.lanmezo.universal.internal.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lanmezo.universal.R;
import com.lanmezo.universal.Universal;
import com.lanmezo.universal.event.UniversalCallReportEvent;
import com.lanmezo.universal.internal.location.LocationDialog;
import com.lanmezo.universal.internal.location.LocationService;
import com.lanmezo.universal.internal.messaging.Messaging;
import com.lanmezo.universal.internal.messaging.MessagesDialogFragment;
import com.lanmezo.universal.internal.model.DataChannelAction;
import com.lanmezo.universal.internal.model.RemoteState;
import com.lanmezo.universal.internal.report.CaseReportClient;
import com.lanmezo.universal.internal.service.UniversalService;
import com.lanmezo.universal.internal.util.CallParameters;
import com.lanmezo.universal.internal.util.SystemUiHelper;
import com.lanmezo.universal.internal.util.Ui;
import com.lanmezo.universal.internal.util.Util;
import com.lanmezo.universal.internal.view.CallButtonBar;
import com.lanmezo.universal.internal.view.CallButtonImageView;
import com.lanmezo.universal.internal.view.MyScreenshareConsumerView;
import com.lanmezo.universal.internal.view.MyScreenshareProducerImageView;
import com.lanmezo.universal.internal.view.MyScreenshareProducerWebView;
import com.lanmezo.universal.internal.view.MyVideoConsumerThumbnailContainer;
import com.lanmezo.universal.internal.view.MyVideoConsumerView;
import com.lanmezo.universal.internal.view.MyVideoProducer;
import com.lanmezo.universal.internal.view.MyVideoProducerCameraView;
import com.lanmezo.universal.internal.view.MyVideoProducerPlayerView;
import com.lanmezo.universal.internal.view.MyVideoProducerWrapper;
import com.lanmezo.universal.internal.view.SystemBarConfig;
import com.lanmezo.universal.internal.view.VideoPlayerBar;
import com.lanmezo.universal.media.Metadata;
import com.lanmezo.universal.media.SaveMediaTask;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.model.Input;
import com.lanmezo.universal.util.Trace;

import net.midanex.sdk.Call;
import net.midanex.sdk.DataChannelModule;
import net.midanex.sdk.Event;
import net.midanex.sdk.Participant;
import net.midanex.sdk.RecordingModule;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.ScreenshareModule;
import net.midanex.sdk.VideoModule;
import net.midanex.sdk.VideoProducer;
import net.midanex.sdk.event.call.ParticipantsEvent;
import net.midanex.sdk.event.call.RecordingEvent;
import net.midanex.sdk.event.call.ScreenshareEvent;
import net.midanex.sdk.event.call.StatusEvent;
import net.midanex.sdk.event.call.VideoEvent;
import net.midanex.sdk.event.datachannel.DataChannelInBandEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * The call screen, opened when the call goes ACTIVE: remote video (or conference thumbnails), the
 * local producer (camera, USB camera or shared video), the screenshare views, the local call
 * buttons and, for the host, the remote ones. What is shared is kept in the call's extras, so the
 * screen finds it again when it is recreated.
 */
public class CallActivity extends AppCompatActivity implements CallButtonBar.Listener,
        ShareDialog.OnShareDialogListener,
        OverlayPermissionDialog.OnRequestOverlayPermissionListener,
        LocationDialog.OnLocationDialogListener,
        MyVideoProducerPlayerView.OnPlayerCallback {

    /** What the screenshare producer of the call is. */
    public enum ScreenshareProducerMode {
        /** The device screen (ScreenCastOverlay). */
        SCREEN,
        /** A picture (MyScreenshareProducerImageView). */
        PICTURE,
        /** A web page (MyScreenshareProducerWebView). */
        WEB
    }

    /**
     * Keys in the call's parameter extras. SCREENSHARE_MODE holds a ScreenshareProducerMode and is
     * absent when nothing is screenshared. SCREENSHARE_URI holds the shared picture, and VIDEO_URI
     * is present only while the player is the video producer.
     */
    public static final String SCREENSHARE_MODE = "SCREENSHARE_MODE";
    public static final String SCREENSHARE_URI = "SCREENSHARE_URI";
    public static final String VIDEO_URI = "VIDEO_URI";
    /**
     * Key in this activity's saved instance state only, not in the call extras.
     */
    private static final String PHOTO_URI = "PHOTO_URI";

    /**
     * Request codes that let onActivityResult and onRequestPermissionsResult tell apart which flow
     * returned.
     */
    static final int REQUEST_PHOTO = 1;
    static final int REQUEST_PICTURE = 2;
    static final int REQUEST_VIDEO = 3;
    static final int REQUEST_SCREENCAST = 4;
    static final int REQUEST_OVERLAY_PERMISSION = 5;
    static final int REQUEST_LOCATION_PERMISSIONS = 6;

    /**
     * Decodes data channel payloads into text messages.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Rtcc rtcc = Rtcc.instance();
    private Call call;
    private Configuration configuration;
    private RemoteState remoteState;
    private DataChannelModule dc;
    private SystemUiHelper systemUiHelper;

    private FrameLayout container;
    private MyVideoConsumerView consumerView;
    private MyVideoConsumerThumbnailContainer thumbnails;
    private MyVideoProducerWrapper producerWrapper;
    private MyVideoProducerCameraView cameraView;
    private MyVideoProducerPlayerView playerView;
    private MyScreenshareConsumerView screenshareConsumerView;
    private MyScreenshareProducerImageView imageView;
    private MyScreenshareProducerWebView webView;
    private CallButtonBar localBar;
    private CallButtonBar remoteBar;
    @Nullable
    private Uri photoUri;

    /**
     * NEW_TASK lets a non-activity context start the screen. SINGLE_TOP and REORDER_TO_FRONT bring
     * an existing instance forward instead of stacking a second one.
     */
    public static Intent startIntent(Context context) {
        return new Intent(context, CallActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The call is read from the Rtcc singleton and not from the intent, so any recreation
        // finds the same call.
        call = rtcc.call().get();
        configuration = UniversalService.getConfiguration();
        // Nothing to show without a running call, e.g. when reopened from the recents list.
        if (call == null || call.status() == Call.Status.ENDED || configuration == null) {
            // Returning here leaves the view fields null, which is why onDestroy and refresh check
            // consumerView for null.
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // Needed if the activity was recreated while the camera app was taking a photo, so
            // that REQUEST_PHOTO can still find the file.
            photoUri = savedInstanceState.getParcelable(PHOTO_URI);
        }
        if (Universal.settings().secureScreen().get()) {
            // FLAG_SECURE keeps the call out of screenshots and out of non-secure displays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        Ui.setKeepScreenOn(getWindow(), true);
        setContentView(R.layout.universal_activity_call);

        container = (FrameLayout) findViewById(R.id.universal_call_container);
        consumerView = (MyVideoConsumerView) findViewById(R.id.universal_call_video_consumer);
        thumbnails = (MyVideoConsumerThumbnailContainer) findViewById(R.id.universal_call_video_consumer_thumbnails);
        producerWrapper = (MyVideoProducerWrapper) findViewById(R.id.universal_call_video_producer);
        cameraView = (MyVideoProducerCameraView) findViewById(R.id.universal_video_producer_camera);
        playerView = (MyVideoProducerPlayerView) findViewById(R.id.universal_video_producer_player);
        screenshareConsumerView = (MyScreenshareConsumerView) findViewById(R.id.universal_call_screenshare_consumer);
        imageView = (MyScreenshareProducerImageView) findViewById(R.id.universal_call_screenshare_producer_image);
        webView = (MyScreenshareProducerWebView) findViewById(R.id.universal_call_screenshare_producer_web);
        localBar = (CallButtonBar) findViewById(R.id.universal_call_local_bar);
        remoteBar = (CallButtonBar) findViewById(R.id.universal_call_remote_bar);
        final VideoPlayerBar playerBar = (VideoPlayerBar) findViewById(R.id.universal_call_video_player_bar);

        // One data channel instance is handed to the consumer view and the producer wrapper, and
        // is used here to send ERASE.
        dc = rtcc.dataChannel();
        remoteState = configuration.remoteStateOrDefault();
        systemUiHelper = new SystemUiHelper(this);
        final SystemBarConfig systemBarConfig = new SystemBarConfig(this);
        final boolean debug = Universal.settings().onScreenDisplay().get();

        // Every view must be configured before attachMedia binds it to the call and before refresh
        // positions it.
        consumerView.configure(dc, systemUiHelper, systemBarConfig, configuration, playerBar, remoteState);
        consumerView.setDebugEnabled(debug);
        thumbnails.configure(systemUiHelper, systemBarConfig, playerBar, configuration);
        producerWrapper.configure(call, dc, systemUiHelper, systemBarConfig, configuration, playerBar);
        playerView.setVideoPlayerBar(playerBar);
        playerView.setOnPlayerCallback(this);
        playerView.setDebugEnabled(debug);
        screenshareConsumerView.configure(configuration);
        screenshareConsumerView.setDebugEnabled(debug);
        imageView.configure(configuration);
        imageView.setDebugEnabled(debug);
        webView.configure(configuration);
        webView.setProgressBar(findViewById(R.id.universal_call_screenshare_progress));
        webView.setDebugEnabled(debug);

        // false builds the bar for the local device, and true builds the host's bar, which acts on
        // the remote side.
        localBar.build(configuration, false);
        localBar.setOnCallButtonClickListener(this);
        // Only the host drives the remote device.
        if (configuration.role() == Input.Role.HOST) {
            remoteBar.build(configuration, true);
            remoteBar.setOnCallButtonClickListener(this);
        } else {
            remoteBar.setVisibility(View.GONE);
        }
        // A tap on the video toggles the system bars; the floating views move out of their way.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (systemUiHelper.isShowing()) {
                    systemUiHelper.hide();
                } else {
                    systemUiHelper.show();
                }
                // The floating views recompute their positions for the new bar visibility.
                onSystemUiVisibilityChange();
            }
        });

        // The chat records messages from now on, dialog open or not.
        Messaging.from(rtcc, call);
        // Runs last, since it needs every view configured and ends with refresh.
        attachMedia();
    }

    /** Binds this screen's views to the call, restoring what is shared from the call's extras. */
    private void attachMedia() {
        // The extras live in the call's parameters, not in this activity, so they survive a
        // recreation of this screen.
        final Call.Parameters parameters = call.parameters();
        final Bundle extras = parameters.extras();
        // A recorded VIDEO_URI means a video was being shared. The player becomes the producer
        // again and picks up the state that onDestroy saved with saveState.
        if (extras.getParcelable(VIDEO_URI) != null) {
            showPlayer(true);
            call.video().producer(playerView);
            playerView.restore(parameters);
        } else {
            showPlayer(false);
            call.video().producer(cameraView);
        }
        final Participant participant = call.participant();
        // In a conference the remote videos go to the thumbnails, which onParticipantsEvent fills,
        // so the single consumer view is bound only in one-to-one calls.
        if (participant != null && !call.isConference()) {
            participant.videoConsumer(consumerView);
        }
        call.screenshare().consumer(screenshareConsumerView);
        // SCREEN mode is not rebound here, because the screen cast is held by ScreenCastOverlay
        // and not by a view of this activity.
        final ScreenshareProducerMode mode = mode();
        if (mode == ScreenshareProducerMode.PICTURE) {
            call.screenshare().producer(imageView);
            imageView.restore(parameters);
        } else if (mode == ScreenshareProducerMode.WEB) {
            call.screenshare().producer(webView);
            webView.restore(parameters);
        }
        producerWrapper.showCollimator(CallParameters.getShowCollimator(call));
        refresh();
    }

    private void showPlayer(boolean player) {
        // Exactly one of the camera and the player is visible, and the wrapper is told which one
        // it frames.
        playerView.setVisibility(player ? View.VISIBLE : View.GONE);
        cameraView.setVisibility(player ? View.GONE : View.VISIBLE);
        producerWrapper.setActiveProducer(player ? playerView : cameraView);
    }

    @Nullable
    private ScreenshareProducerMode mode() {
        // Returns null when no screenshare is recorded in the extras.
        return (ScreenshareProducerMode) call.parameters().extras().getSerializable(SCREENSHARE_MODE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop. The refresh below brings the screen
        // up to date with whatever changed while it was stopped.
        Universal.register(this);
        // The floating return button is not needed while this screen is visible.
        CallOverlay.hide();
        refresh();
    }

    @Override
    protected void onStop() {
        Universal.unregister(this);
        super.onStop();
        // While the screen is cast, a small button over the other apps leads back here.
        if (call != null && call.status() == Call.Status.ACTIVE && mode() == ScreenshareProducerMode.SCREEN) {
            CallOverlay.show(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PHOTO_URI, photoUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing was bound if onCreate finished early.
        if (call == null || configuration == null || consumerView == null) return;
        // The views die with this screen: the call lets go of those it holds.
        final VideoProducer producer = call.video().producer();
        // Another instance of this screen may already have bound its own views, so a producer or
        // consumer is released only if it is one of this screen's views.
        if (producer == cameraView || producer == playerView) {
            // The player's state goes into the call parameters before release, so the next
            // attachMedia can restore it.
            if (producer == playerView) playerView.saveState(call.parameters());
            call.video().releaseProducer();
        }
        final ScreenshareModule screenshare = call.screenshare();
        if (screenshare.consumer() == screenshareConsumerView) screenshare.releaseConsumer();
        if (screenshare.producer() == imageView || screenshare.producer() == webView) screenshare.releaseProducer();
        final Participant participant = call.participant();
        if (participant != null && participant.videoConsumer() == consumerView) participant.videoConsumer(null);
    }

    /** Brings bars, view order, positions and visibilities in line with the call. */
    private void refresh() {
        // Also reached from onStart and from events after an early finish, when the views were
        // never set up.
        if (call == null || consumerView == null) return;
        localBar.update(call);
        remoteBar.update(call);
        final ScreenshareModule screenshare = call.screenshare();
        final ScreenshareProducerMode mode = mode();
        // The remote screenshare and the local picture or web producer are shown only while they
        // are in use.
        screenshareConsumerView.setVisibility(screenshare.isReceiving() ? View.VISIBLE : View.GONE);
        imageView.setVisibility(mode == ScreenshareProducerMode.PICTURE ? View.VISIBLE : View.GONE);
        webView.setVisibility(mode == ScreenshareProducerMode.WEB ? View.VISIBLE : View.GONE);
        // INVISIBLE and not GONE, so the video views keep their place in the layout while no video
        // flows.
        consumerView.setVisibility(call.video().isReceiving() ? View.VISIBLE : View.INVISIBLE);
        producerWrapper.setVisibility(call.video().isSending() ? View.VISIBLE : View.INVISIBLE);
        // The z-order is fixed first, and then each view recomputes its position.
        ViewOrder.reorderIfNeeded(call, configuration, container, consumerView, thumbnails, producerWrapper);
        consumerView.updatePosition();
        producerWrapper.updatePosition();
        thumbnails.updatePosition();
    }

    private void onSystemUiVisibilityChange() {
        consumerView.onVisibilityChange();
        producerWrapper.onVisibilityChange();
        thumbnails.onVisibilityChange();
    }

    //<editor-fold desc="Call events">

    @Event
    public void onStatusEvent(StatusEvent event) {
        // Only this call's end closes the screen. Any other status change, or an event of another
        // call, just refreshes.
        if (event.call() == call && event.status() == Call.Status.ENDED) {
            endCall();
        } else {
            refresh();
        }
    }

    @Event
    public void onCallReportEvent(UniversalCallReportEvent event) {
        // A call report ends this screen the same way a status of ENDED does.
        endCall();
    }

    @Event
    public void onVideoEvent(VideoEvent event) {
        refresh();
    }

    @Event
    public void onScreenshareEvent(ScreenshareEvent event) {
        refresh();
    }

    @Event
    public void onRecordingEvent(RecordingEvent event) {
        refresh();
    }

    @Event
    public void onParticipantsEvent(ParticipantsEvent event) {
        // The participant list goes to the thumbnails first, so refresh orders and positions the
        // new thumbnails.
        thumbnails.updateConsumers(event.participants(), true);
        refresh();
    }

    /**
     * Annotations of the remote side: drawn on the local video while it is paused (the remote side
     * annotates it), else on the remote video. Positions arrive as "action;x;y;from;to".
     */
    @Event
    public void onDataChannelInBandEvent(DataChannelInBandEvent event) {
        // Payloads with no known action are dropped. The first field of the message is the action,
        // so the coordinates are at indexes 1 and 2, e.g. "<action>;120;45" gives x 120 and y 45.
        final byte[] payload = event.payload();
        if (payload == null) return;
        final String message = new String(payload, UTF_8);
        final DataChannelAction action = DataChannelAction.of(message);
        if (action == null) return;
        final String[] args = message.split(";");
        try {
            onDataChannelAction(action, args, message);
        } catch (NumberFormatException e) {
            // A malformed number is only logged and the message is skipped, so one bad message
            // does not reach the event bus as an exception.
            Trace.e(e);
        }
    }

    private void onDataChannelAction(DataChannelAction action, String[] args, String message) {
        switch (action) {
            case POINTER:
            case DRAW:
            case DROP:
            case POINTER2:
            case DRAW2:
            case DROP2:
                // Messages with fewer than three fields carry no position and are ignored.
                if (args.length >= 3) onRemoteAnnotation(action, Integer.parseInt(args[1]), Integer.parseInt(args[2]));
                break;
            case ERASE:
                eraseAll();
                break;
            case ZOOM_CAMERA:
                // The zoom arrives as a percentage, e.g. 150 scales the camera by 1.5.
                if (args.length >= 2) cameraView.onScale(Integer.parseInt(args[1]) / 100F);
                break;
            case LOCATION:
                // Everything after the first ';' is stored, so "<action>;48.85;2.35" keeps
                // "48.85;2.35". saveMedia splits that into latitude and longitude.
                if (args.length > 1) CallParameters.setLastRemoteLocation(call, message.substring(message.indexOf(';') + 1));
                break;
            default:
                // Every other action refreshes the screen, so the bars reflect the state the
                // remote side reports.
                refresh();
                break;
        }
    }

    private void onRemoteAnnotation(DataChannelAction action, int x, int y) {
        // The variants ending in 2 are drawn like their base action.
        final DataChannelAction drawn;
        switch (action) {
            case POINTER2:
                drawn = DataChannelAction.POINTER;
                break;
            case DRAW2:
                drawn = DataChannelAction.DRAW;
                break;
            case DROP2:
                drawn = DataChannelAction.DROP;
                break;
            default:
                drawn = action;
                break;
        }
        // Each coordinate is cut to 16 bits and written as four hex digits, e.g. x 120 and y 45
        // give "0078002d". A negative value such as -1 becomes "ffff".
        final String value = String.format(Locale.US, "%04x%04x", x & 0xFFFF, y & 0xFFFF);
        final VideoProducer producer = call.video().producer();
        // A paused local producer shows a frame that the remote side annotates, so the mark goes
        // on the local video, not the remote one.
        if (producer instanceof MyVideoProducer && ((MyVideoProducer) producer).isPaused()) {
            producerWrapper.onPointerEvent(drawn, value, true);
        } else {
            consumerView.onPointerEvent(drawn, value, true);
        }
    }

    /**
     * Clears the marks on all five surfaces, whichever is in use.
     */
    private void eraseAll() {
        producerWrapper.erase();
        consumerView.erase();
        screenshareConsumerView.erase();
        imageView.erase();
        webView.erase();
    }

    private void endCall() {
        // Tears down whatever outlives this screen: the return button, the screen cast and
        // location updates.
        CallOverlay.hide();
        ScreenCastOverlay.unload(this);
        LocationService.stop(this);
        finish();
    }

    //</editor-fold>

    //<editor-fold desc="Call buttons">

    @Override
    public void onCallButtonClick(@NonNull CallButtonImageView.Type type, boolean isRemote) {
        // A tap is ignored when there is no call.
        if (call == null) return;
        // Reported before acting: the report tells the state the button moves to. For the remote
        // side the report is the command.
        CaseReportClient.onUserAction(configuration, type, isRemote, call, remoteState);
        // Remote buttons act only through the report above.
        if (isRemote) return;
        final VideoModule video = call.video();
        final VideoProducer producer = video.producer();
        switch (type) {
            case MICRO:
                // Each toggle reads the current state and sets its opposite.
                call.audio().muteRecorder(!call.audio().isRecorderMuted());
                break;
            case AUDIO_SOURCE:
                final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
                break;
            case VIDEO:
                if (video.isSending()) {
                    video.stop();
                } else {
                    video.start();
                }
                break;
            case VIDEO_SOURCE:
                cameraView.switchSource();
                break;
            case VIDEO_PAUSE_RESUME:
                if (producer instanceof MyVideoProducer) {
                    final MyVideoProducer myProducer = (MyVideoProducer) producer;
                    if (myProducer.isPaused()) {
                        myProducer.resume();
                        // Marks made on the paused frame no longer match once the video moves
                        // again.
                        producerWrapper.erase();
                    } else {
                        myProducer.pause();
                    }
                }
                break;
            case FLASH:
                cameraView.setFlashEnabled(!cameraView.isFlashEnabled());
                break;
            case SHARE_MEDIA:
                ShareDialog.show(getFragmentManager());
                break;
            case SHARE_PHOTO:
                onRequestPhoto();
                break;
            case SHARE_PICTURE:
                onRequestPicture();
                break;
            case SHARE_STOP:
                stopSharing();
                break;
            case ERASE:
                eraseAll();
                // Erases locally first, then tells the remote side to erase as well.
                DataChannelAction.ERASE.send(dc);
                break;
            case RECORDING_PAUSE_RESUME:
                final RecordingModule recording = call.conference().recording();
                if (recording.isPaused()) {
                    recording.resume();
                } else {
                    recording.pause();
                }
                break;
            case GEOLOCATION:
                LocationDialog.show(getFragmentManager());
                break;
            case SAVE_MEDIA:
                saveMedia();
                break;
            case SNAPSHOT:
                snapshot();
                break;
            case SCREENCAST:
                // A screen cast needs the overlay permission first. Without it, the dialog's
                // confirmation leads through the settings page and back to onActivityResult.
                if (Util.canDrawOverlays(this)) {
                    requestScreencast();
                } else {
                    OverlayPermissionDialog.show(getFragmentManager());
                }
                break;
            case MESSAGES:
                MessagesDialogFragment.show(getFragmentManager());
                break;
            case HANGUP:
                // Util.requestHangup is called with the call before hangup.
                Util.requestHangup(call);
                call.hangup();
                break;
            default:
                break;
        }
        // The bars are updated after every local action, including actions that only open a
        // dialog.
        refresh();
    }

    /** What is on screen from the remote side or shared, for saving: screenshare, picture, video. */
    @Nullable
    private Bitmap currentBitmap() {
        // Sources are checked in priority order: the remote screenshare, then the shared picture,
        // then the remote video, then the shared video. Null means nothing can be saved.
        if (call.screenshare().isReceiving()) return screenshareConsumerView.snapshot();
        if (mode() == ScreenshareProducerMode.PICTURE) return imageView.snapshot();
        if (call.video().isReceiving()) return consumerView.snapshot();
        if (call.video().producer() == playerView) return playerView.snapshot();
        return null;
    }

    private void saveMedia() {
        final Bitmap bitmap = currentBitmap();
        // Saving needs both a usecase and a savePicture setting in the configuration.
        if (bitmap == null || configuration.usecase() == null || configuration.savePicture() == null) return;
        // Screenshare content counts as PICTURE, the player as VIDEO, and anything else as CAMERA.
        final Metadata.Origin origin = call.screenshare().isReceiving() || mode() == ScreenshareProducerMode.PICTURE
                ? Metadata.Origin.PICTURE : call.video().producer() == playerView ? Metadata.Origin.VIDEO : Metadata.Origin.CAMERA;
        double latitude = 0;
        double longitude = 0;
        // The last location the remote side sent, as "latitude;longitude".
        final String location = CallParameters.getLastRemoteLocation(call);
        if (location != null) {
            final String[] parts = location.split(";");
            try {
                latitude = Double.parseDouble(parts[0]);
                longitude = Double.parseDouble(parts[1]);
            } catch (RuntimeException ignore) {
                // saved without position
            }
        }
        final String caseId = configuration.caseId();
        // A missing case id is passed as an empty string.
        new SaveMediaTask(getApplicationContext(), bitmap, Metadata.create(call, configuration, caseId == null ? "" : caseId,
                origin, configuration.usecase(), configuration.savePicture(), latitude, longitude)).execute();
    }

    /** Takes the remote video as a picture and shares it back, to annotate together. */
    private void snapshot() {
        final Bitmap bitmap = consumerView.snapshot();
        if (bitmap == null) return;
        // The file name carries the current time in milliseconds, so repeated snapshots do not
        // overwrite each other.
        final File file = new File(getCacheDir(), "universal_snapshot_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Trace.e(e);
            // If the file cannot be written, nothing is shared.
            return;
        }
        sharePicture(Uri.fromFile(file));
    }

    private void sharePicture(@NonNull Uri uri) {
        final Bundle extras = call.parameters().extras();
        // The mode and uri go into the extras first, so a recreated screen restores the picture in
        // attachMedia.
        extras.putSerializable(SCREENSHARE_MODE, ScreenshareProducerMode.PICTURE);
        extras.putParcelable(SCREENSHARE_URI, uri);
        imageView.loadUri(uri, true);
        call.screenshare().producer(imageView);
        // The image view must be the producer before the screenshare starts.
        call.screenshare().start();
        refresh();
    }

    private void shareVideo(@NonNull Uri uri) {
        call.parameters().extras().putParcelable(VIDEO_URI, uri);
        showPlayer(true);
        // Clears the saved playback state, so restore does not reapply the previous video's
        // position.
        playerView.resetState();
        playerView.loadUri(uri);
        call.video().producer(playerView);
        refresh();
    }

    /** Stops whatever is shared: picture, web page, screen or video; the camera comes back. */
    private void stopSharing() {
        final Bundle extras = call.parameters().extras();
        final ScreenshareProducerMode mode = mode();
        final ScreenshareModule screenshare = call.screenshare();
        // With no screenshare mode, only a shared video, if any, is stopped.
        if (mode != null) {
            if (mode == ScreenshareProducerMode.PICTURE) {
                imageView.unloadUri();
            } else if (mode == ScreenshareProducerMode.WEB) {
                webView.unloadUrl();
            } else {
                // The remaining mode is SCREEN, whose cast lives in ScreenCastOverlay.
                ScreenCastOverlay.unload(this);
            }
            screenshare.stop();
            // The order matters: the share is stopped, its producer released, and the pointer
            // rebound before the extras are cleared.
            screenshare.releaseProducer();
            // releasing the producer released the remote pointer too: the remote screenshare's view takes it again
            screenshare.pointerReceiver(screenshareConsumerView);
            extras.remove(SCREENSHARE_MODE);
            extras.remove(SCREENSHARE_URI);
        }
        // A shared video is handled separately, so a picture or a screen and a video can be
        // stopped together.
        if (extras.getParcelable(VIDEO_URI) != null) {
            playerView.unloadUri();
            extras.remove(VIDEO_URI);
            showPlayer(false);
            // The camera becomes the video producer again.
            call.video().producer(cameraView);
        }
        refresh();
    }

    private void requestScreencast() {
        final MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The system asks the user's consent, and the result arrives as REQUEST_SCREENCAST.
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREENCAST);
    }

    //</editor-fold>

    //<editor-fold desc="Dialogs">

    @Override
    public void onRequestPhoto() {
        final Intent intent = Util.createCameraIntent(this);
        if (intent == null) return;
        // The photo is written to this uri, so the REQUEST_PHOTO result reads photoUri rather than
        // the result intent.
        photoUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    @Override
    public void onRequestPicture() {
        final Intent intent = Util.createPictureIntent(this);
        if (intent != null) startActivityForResult(intent, REQUEST_PICTURE);
    }

    @Override
    public void onRequestVideo() {
        final Intent intent = Util.createVideoIntent(this);
        if (intent != null) startActivityForResult(intent, REQUEST_VIDEO);
    }

    @Override
    public void onShareDialogCancelled() {
        refresh();
    }

    @Override
    public void onRequestOverlayPermissionConfirmation(boolean granted) {
        if (granted) {
            // Opens this app's overlay settings page. On return, onActivityResult checks the
            // permission itself.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())),
                    REQUEST_OVERLAY_PERMISSION);
        }
    }

    @Override
    public void onRequestLocationConfirmation(boolean accepting) {
        if (!accepting) return;
        if (LocationService.checkPermissions(this)) {
            // Location updates start now, or after the permission request is granted.
            LocationService.start(this);
        } else {
            LocationService.requestPermissions(this, REQUEST_LOCATION_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission result is checked.
        if (requestCode == REQUEST_LOCATION_PERMISSIONS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LocationService.start(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive after the call is no longer active are dropped.
        if (call == null || call.status() != Call.Status.ACTIVE) return;
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            // The settings page gives no useful result code, so this branch runs before the
            // RESULT_OK check and asks the system for the permission instead.
            if (Util.canDrawOverlays(this)) requestScreencast();
            return;
        }
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_PHOTO:
                if (photoUri != null) sharePicture(photoUri);
                break;
            case REQUEST_PICTURE:
                if (data != null && data.getData() != null) sharePicture(data.getData());
                break;
            case REQUEST_VIDEO:
                if (data != null && data.getData() != null) shareVideo(data.getData());
                break;
            case REQUEST_SCREENCAST:
                // SCREEN is recorded before loading, so onStop and stopSharing know that a cast is
                // running.
                call.parameters().extras().putSerializable(SCREENSHARE_MODE, ScreenshareProducerMode.SCREEN);
                // The result code and data let the overlay create the media projection from the
                // consent just given.
                ScreenCastOverlay.load(this, resultCode, data, call.screenshare(), configuration);
                call.screenshare().start();
                refresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In a web page share, back walks the page history before it leaves the screen.
        if (mode() == ScreenshareProducerMode.WEB && webView.canGoBack()) {
            webView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    //</editor-fold>

    //<editor-fold desc="Player">

    @Override
    public void onPlayerStart() {
        // Each change in playback can change what the bars and producer visibility show.
        refresh();
    }

    @Override
    public void onPlayerStop() {
        refresh();
    }

    @Override
    public void onPlayerResume() {
        refresh();
    }

    @Override
    public void onPlayerPause() {
        refresh();
    }

    @Override
    public void onPlayerStartSeek() {
        // The control bar is shown while the user seeks.
        playerView.showBar();
    }

    //</editor-fold>
}
