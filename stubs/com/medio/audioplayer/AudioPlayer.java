// Stands in for AudioPlayer of the maker's audio player library (com.medio.audioplayer): plays one
// clip at a time with MediaPlayer, from res/raw or from a downloaded pronunciation folder.
package com.medio.audioplayer;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

public class AudioPlayer {

    private final Context context;
    private MediaPlayer player = null;

    public AudioPlayer(Context context) {
        this.context = context;
    }

    /**
     * Plays res/raw/<name>; listener, if any, hears the end of the clip.
     */
    public void playByName(String name, MediaPlayer.OnCompletionListener listener) {
        stop();
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        player = MediaPlayer.create(context, id);
        if (player != null) {
            player.setOnCompletionListener(listener);
            player.start();
        }
    }

    /**
     * Plays files/<lang>/<name>.ogg, where downloaded pronunciations are unpacked, when the
     * language's names are external and downloaded; otherwise res/raw/<name>.
     */
    public void playByName(String name, MediaPlayer.OnCompletionListener listener, boolean external, boolean downloaded, String lang) throws IOException {
        if (!external || !downloaded) {
            playByName(name, listener);
            return;
        }
        stop();
        player = new MediaPlayer();
        player.setDataSource(new File(new File(context.getFilesDir(), lang), name + ".ogg").getPath());
        player.setOnCompletionListener(listener);
        player.prepare();
        player.start();
    }

    /**
     * Stops and frees the clip playing, if any.
     */
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void release() {
        stop();
    }
}
