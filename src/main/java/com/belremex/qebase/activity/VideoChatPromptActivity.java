package com.belremex.qebase.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belremex.qebase.R;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.common.callback.OnComplete;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.domain.videochat.VideoCall;
import com.belremex.sdk.android.domain.videochat.VideoCallHistory;
import com.belremex.sdk.android.services.data.DataService;
import com.lanmezo.universal.Universal;
import com.lanmezo.universal.event.UniversalCallReportEvent;
import com.lanmezo.universal.event.UniversalConfigurationErrorEvent;
import com.lanmezo.universal.event.UniversalConnectionErrorEvent;
import com.lanmezo.universal.event.UniversalStatusEvent;

import net.midanex.sdk.Event;

import java.util.ArrayList;
import java.util.Date;

/**
 * Asks the user to join the video call of the dynamic link (SplashActivity, request 123). Joining
 * starts the session at the saved video-call URL; the session opens the call screen itself, and
 * each call it reports is added to the claim's video-call history, which the summary lists. The
 * screen closes when the user declines or the session is over, and the splash goes on; a session
 * that could not be joined (a wrong pin, an unknown session) is told first.
 */
public class VideoChatPromptActivity extends Activity {

    /**
     * Stops the IDLE status from closing the screen while the failure popup is still showing.
     */
    private boolean joinFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat_prompt);

        findViewById(R.id.video_chat_prompt_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs on every tap of join, and each tap starts a session at the saved video-call
                // URL.
                Universal.init(VideoChatPromptActivity.this);
                Universal.register(VideoChatPromptActivity.this);
                Universal.start(Utility.getDeepLinkVideoCallUrl(VideoChatPromptActivity.this));
            }
        });
        findViewById(R.id.video_chat_prompt_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Event
    public void onCallReport(UniversalCallReportEvent event) {
        VideoCall call = new VideoCall();
        // The call is dated back from the time of the report by its duration.
        call.setDate(new Date(System.currentTimeMillis() - event.duration()));
        call.setDuration(event.duration());

        DataService dataService = DataService.getInstance(this);
        // Read, add, save: each reported call is appended to the stored history rather than
        // replacing it.
        VideoCallHistory history = dataService.getVideoCallHistory(QeDataUtil.getVideoChatHistoryKey());
        // A first call creates the history, and a history without a list gets an empty one.
        if (history == null) {
            history = new VideoCallHistory();
        }
        if (history.getVideoCallList() == null) {
            history.setVideoCallList(new ArrayList<VideoCall>());
        }
        history.getVideoCallList().add(call);
        dataService.saveVideoCallHistory(QeDataUtil.getVideoChatHistoryKey(), history);
    }

    /**
     * Both join errors show the same message; the popup's dismissal closes the screen.
     */
    @Event
    public void onConnectionError(UniversalConnectionErrorEvent event) {
        showJoinFailed();
    }

    @Event
    public void onConfigurationError(UniversalConfigurationErrorEvent event) {
        showJoinFailed();
    }

    /** The screen closes once the user has dismissed the message. */
    private void showJoinFailed() {
        joinFailed = true;
        MessageHelper.showPopupError(this, getString(R.string.video_chat_prompt_join_failed), new OnComplete() {
            @Override
            public void complete() {
                finish();
            }
        });
    }

    /**
     * IDLE means the session is over or never started.
     */
    @Event
    public void onStatus(UniversalStatusEvent event) {
        if (event.status() == Universal.Status.IDLE) {
            // Unregistered here, so no further events reach this activity.
            Universal.unregister(this);
            // After a failed join the popup closes the screen instead, once it is dismissed.
            if (!joinFailed) {
                finish();
            }
        }
    }
}
