package com.ralrelio.matchinggameanimals;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

/**
 * The volume panel of the current layout (layout/volume_control.xml) and the sound state behind
 * it: the music stream's volume and mute through AudioManager, and the game's own music volume
 * (0-100), kept in the preferences for the next start.
 */
public class VolumeControl {

    private static final String PLAYER_VOLUME_KEY = "playerVolume";

    // Time the panel stays after the last volume key or touch, in milliseconds.
    private static final int HIDE_DELAY = 2000;

    private final Context context;
    private final AudioManager audioManager;
    private int playerVolume = 100;
    private RelativeLayout panel = null;
    private HideVolumeControlAfterTime hideTask = null;
    private VolumeChangeListener volumeChangeListener = null;
    private SwitchButtonListener switchButtonListener = null;

    /**
     * context is the activity whose layout holds the panel; the panel is bound hidden.
     */
    public VolumeControl(Context context, boolean showPanelOnBind) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The player volume last kept by setPlayerVolume, 100 when none is kept.
     */
    public static int restorePlayerVolume(Context context) {
        return context.getSharedPreferences(BaseActivity.PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(PLAYER_VOLUME_KEY, 100);
    }

    public int getPlayerVolume() {
        return playerVolume;
    }

    public void setPlayerVolume(int volume) {
        playerVolume = volume;
        context.getSharedPreferences(BaseActivity.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putInt(PLAYER_VOLUME_KEY, volume).apply();
        if (volumeChangeListener != null)
            volumeChangeListener.onPlayerVolumeChangeListener(volume);
    }

    public void setOnPlayerVolumeChangeListener(VolumeChangeListener listener) {
        volumeChangeListener = listener;
    }

    public void setOnSwitchButtonChangeListener(SwitchButtonListener listener) {
        switchButtonListener = listener;
    }

    /**
     * Binds the panel of the activity's current layout: the bar sys_volume_control moves the music
     * stream, player_volume_control the player volume.
     */
    public void setHandlingOfSwitchButton() {
        panel = (RelativeLayout) ((Activity) context).findViewById(R.id.volume_control);
        SeekBar sysBar = (SeekBar) panel.findViewById(R.id.sys_volume_control);
        sysBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        sysBar.setOnSeekBarChangeListener(new PanelBarListener() {
            @Override
            void onUserChange(int progress) {
                boolean wasMuted = refreshMute();
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                notifyMuteChange(wasMuted);
            }
        });
        SeekBar playerBar = (SeekBar) panel.findViewById(R.id.player_volume_control);
        playerBar.setMax(100);
        playerBar.setOnSeekBarChangeListener(new PanelBarListener() {
            @Override
            void onUserChange(int progress) {
                setPlayerVolume(progress);
            }
        });
        updateSwitchButton();
    }

    /**
     * Moves the music stream by direction (AudioManager.ADJUST_RAISE, ADJUST_LOWER or 0), or
     * toggles its mute when toggleMute is set; showPanel shows the panel, which hides by itself.
     */
    public void controlSysVolume(int direction, boolean showPanel, boolean toggleMute) {
        boolean wasMuted = refreshMute();
        if (toggleMute) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, wasMuted ? AudioManager.ADJUST_UNMUTE : AudioManager.ADJUST_MUTE, 0);
            else
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, !wasMuted);
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
        }
        notifyMuteChange(wasMuted);
        if (showPanel)
            showPanel();
        else
            updateSwitchButton();
    }

    /**
     * Whether the music stream is muted.
     */
    public boolean refreshMute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
        // Before M a muted stream reports volume 0.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    /**
     * Sets the panel's bars from the music stream and the player volume.
     */
    public void updateSwitchButton() {
        if (panel == null)
            return;
        ((SeekBar) panel.findViewById(R.id.sys_volume_control)).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) panel.findViewById(R.id.player_volume_control)).setProgress(playerVolume);
    }

    private void notifyMuteChange(boolean wasMuted) {
        boolean muted = refreshMute();
        if (muted == wasMuted)
            return;
        if (switchButtonListener != null)
            switchButtonListener.onSwitchButtonChangeListener(!muted);
        ((BaseActivity) context).setMuteButton();
    }

    private void showPanel() {
        if (panel == null)
            return;
        // A fade-out in progress is dropped without its end hiding the panel.
        panel.animate().setListener(null).cancel();
        panel.setAlpha(1);
        panel.setVisibility(View.VISIBLE);
        panel.findViewById(R.id.sys_volume_control).setEnabled(true);
        panel.findViewById(R.id.player_volume_control).setEnabled(true);
        updateSwitchButton();
        hideLater();
    }

    private void hideLater() {
        if (hideTask != null)
            hideTask.cancel(false);
        hideTask = new HideVolumeControlAfterTime();
        // Not on the serial executor, where another task (a download) would hold it back.
        hideTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, panel, HIDE_DELAY);
    }

    /**
     * Passes changes made by the user on; the panel stays while a bar is touched.
     */
    private abstract class PanelBarListener implements SeekBar.OnSeekBarChangeListener {

        abstract void onUserChange(int progress);

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser)
                onUserChange(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (hideTask != null)
                hideTask.cancel(false);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            hideLater();
        }
    }
}
