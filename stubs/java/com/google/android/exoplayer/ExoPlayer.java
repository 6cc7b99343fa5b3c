/*
 * Stand-in for ExoPlayer r1's ExoPlayer, written for this project. The media engine itself is not
 * rebuilt: this player decodes and draws nothing. It takes the clip of its first renderer, learns
 * the clip's duration from it (a clip that opens but tells no duration gets a fixed stand-in
 * length of 60 seconds; see Mp4Extractor), and reports the states a player goes through: idle,
 * preparing, ready, ended; a clip that cannot be opened is an error. While it is
 * ready and set to play, its position advances with the clock and stops at the duration. Seeks,
 * plays and pauses act on that position.
 */
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    long UNKNOWN_TIME = -1;

    int TRACK_DISABLED = -1;
    int TRACK_DEFAULT = 0;

    /**
     * Told of state changes and errors, on the thread that made the player.
     */
    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    final class Factory {

        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl(rendererCount);
        }
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setSelectedTrack(int rendererIndex, int trackIndex);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void release();

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();
}
