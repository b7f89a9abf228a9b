package com.lanmezo.universal.internal.view;

/**
 * What the {@link VideoPlayerBar} drives on the player of a shared video.
 */
public interface MediaPlayerController {
    /** The user starts moving the seek bar. */
    void startSeek();

    /** @param progress position in milliseconds */
    void seekTo(int progress);

    /**
     * Read together with getCurrentPosition to place the seek bar; seekTo takes milliseconds.
     */
    int getDuration();

    int getCurrentPosition();

    boolean isPlaying();

    void pause();

    void resume();
}
