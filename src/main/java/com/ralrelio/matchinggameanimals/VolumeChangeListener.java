package com.ralrelio.matchinggameanimals;

/**
 * Interface definition for volume change events.
 */
interface VolumeChangeListener {

    /**
     * Fired when the volume changes.
     */
    void onPlayerVolumeChangeListener(int volume);
}
