package com.ralrelio.matchinggameanimals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Background music: res/raw/<name>.ogg played by LoopedOggPlayer at a player volume of 0-100.
 * Each start plays through a new LoopedOggPlayer, so a stopped decode thread that is still
 * writing keeps its own flag and track and ends by itself.
 */
class LoopedPlayer {

    private static final int MIN_VOLUME = 0;
    // fadeIn moves the volume by this much every FADE_STEP_TIME ms, so 0 to 100 takes one second.
    private static final int FADE_STEP = 5;
    private static final int FADE_STEP_TIME = 50;

    private final Context context;
    private LoopedOggPlayer player;
    private final int resourceId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // The volume to play at, and the one the track has now.
    private int playerVolume;
    private int volume;

    private final Runnable fadeStep = new Runnable() {
        @Override
        public void run() {
            if (volume == playerVolume)
                return;
            applyVolume(volume < playerVolume ? Math.min(volume + FADE_STEP, playerVolume) : Math.max(volume - FADE_STEP, playerVolume));
            handler.postDelayed(this, FADE_STEP_TIME);
        }
    };

    private LoopedPlayer(Context context, int resourceId) {
        this.context = context;
        this.player = new LoopedOggPlayer(context);
        this.resourceId = resourceId;
        playerVolume = VolumeControl.restorePlayerVolume(context);
        applyVolume(playerVolume);
    }

    /**
     * A player for res/raw/<name>.ogg at the kept player volume. LoopedOggPlayer only plays in a
     * loop, which is what the callers ask for.
     */
    static LoopedPlayer create(Context context, String name, boolean looping) {
        return new LoopedPlayer(context, context.getResources().getIdentifier(name, "raw", context.getPackageName()));
    }

    boolean isPlaying() {
        return player.isLooping();
    }

    void start() {
        player = new LoopedOggPlayer(context);
        player.setVolume(volume / 100f);
        player.startLooping(resourceId);
    }

    void stop() {
        handler.removeCallbacks(fadeStep);
        player.stopLooping();
    }

    /**
     * Stops the music; the decode thread frees its track when it ends.
     */
    void release() {
        stop();
    }

    void setPlayerVolume(int newVolume) {
        handler.removeCallbacks(fadeStep);
        playerVolume = newVolume;
        applyVolume(newVolume);
    }

    void setMinPlayerVolume() {
        handler.removeCallbacks(fadeStep);
        applyVolume(MIN_VOLUME);
    }

    /**
     * Moves the volume in steps from where it is to the player volume.
     */
    void fadeIn() {
        handler.removeCallbacks(fadeStep);
        handler.post(fadeStep);
    }

    private void applyVolume(int newVolume) {
        volume = newVolume;
        player.setVolume(newVolume / 100f);
    }
}
