/*
 * Keeps a play/pause button and a seek bar in step with a MediaPlayerController. show starts a
 * refresh loop on the view's message queue that re-reads the duration, position and play state
 * every 500 ms until hide stops it. User taps and drags are passed to the controller. Visibility
 * is owned by show and hide, which call the superclass directly, while visibility changes from
 * outside can only hide the bar.
 */
package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lanmezo.universal.R;

/**
 * Play/pause button and seek bar of a shared video, above the local call buttons. It shows while
 * the player has a video and follows its position every {@link #REFRESH_MS} ms.
 */
public class VideoPlayerBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private static final long REFRESH_MS = 500;
    private ImageView playPause;
    private SeekBar seekBar;
    @Nullable
    private MediaPlayerController controller;
    private boolean showing;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            update();
            // The loop reschedules itself only while showing, so it stops once hide clears the
            // flag.
            if (showing) postDelayed(this, REFRESH_MS);
        }
    };

    public VideoPlayerBar(Context context) {
        super(context);
        init();
    }

    public VideoPlayerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayerBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        playPause = new ImageView(getContext());
        playPause.setId(R.id.universal_video_player_play_pause);
        playPause.setImageResource(R.drawable.universal_icon_call_pause_resume);
        playPause.setOnClickListener(this);
        addView(playPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        seekBar = new SeekBar(getContext());
        seekBar.setId(R.id.universal_video_player_seek);
        seekBar.setOnSeekBarChangeListener(this);
        // A width of 0 with a weight of 1 lets the seek bar take all the width left beside the
        // button.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1F));
        // The bar starts hidden at run time, while the layout editor still draws it.
        if (!isInEditMode()) super.setVisibility(GONE);
    }

    public void setMediaPlayerController(@Nullable MediaPlayerController controller) {
        this.controller = controller;
    }

    public void show() {
        showing = true;
        super.setVisibility(VISIBLE);
        // Removing any pending run first keeps a single refresh chain when show is called
        // repeatedly.
        removeCallbacks(refresh);
        post(refresh);
    }

    public void hide() {
        showing = false;
        removeCallbacks(refresh);
        super.setVisibility(GONE);
    }

    public boolean isShowing() {
        return showing;
    }

    /** The player view passes its own visibility on; the bar only shows while the player shows. */
    @Override
    public void setVisibility(int visibility) {
        // VISIBLE is ignored, so only show makes the bar appear.
        if (visibility != VISIBLE) hide();
    }

    private void update() {
        final MediaPlayerController controller = this.controller;
        if (controller == null) return;
        // A negative duration is clamped to 0 for the seek bar's maximum.
        seekBar.setMax(Math.max(0, controller.getDuration()));
        seekBar.setProgress(controller.getCurrentPosition());
        playPause.setActivated(!controller.isPlaying());
    }

    @Override
    public void onClick(View view) {
        final MediaPlayerController controller = this.controller;
        if (controller == null) return;
        if (controller.isPlaying()) {
            controller.pause();
        } else {
            controller.resume();
        }
        // Refreshes at once instead of waiting for the next timed run.
        update();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress in update also triggers this, with fromUser false; the check keeps those
        // refreshes from being sent back as seeks.
        if (fromUser && controller != null) controller.seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (controller != null) controller.startSeek();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
