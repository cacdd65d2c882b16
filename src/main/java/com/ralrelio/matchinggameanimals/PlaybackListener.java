package com.ralrelio.matchinggameanimals;

/**
 * Listener to be notified of events using the looped ogg player.
 */
interface PlaybackListener {

    /**
     * Called when the OGG playback was ended.
     */
    void onPlaybackEnded();
}
