/*
 * Checks background music and the volume and mute controls on both screens, with PcmAudioTrack
 * standing in as the AudioTrack shadow to count short-sample writes and record the gain. setUp
 * resets that shadow's static fields, and stopMusic pauses whichever screen controller holds so
 * its decode thread stops. idle advances the main looper's simulated clock, while waitFor polls in
 * real time for work on the player's own threads. The hold latch lets two tests stall the first
 * write, to show that stopping and restarting during a blocked write leaves one thread on a new
 * track.
 */
package com.ralrelio.matchinggameanimals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Background music, the volume panel and the mute button, driven through the two screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundVolumeTest.PcmAudioTrack.class)
public class SoundVolumeTest {

    /** ShadowAudioTrack sees byte writes only; LoopedOggPlayer writes shorts. Counts them and the gain. */
    @Implements(AudioTrack.class)
    public static class PcmAudioTrack extends ShadowAudioTrack {
        /**
         * Total shorts written across all tracks; a test waits for more than 16000, one second of
         * 16 kHz mono.
         */
        static final AtomicInteger samples = new AtomicInteger();
        /**
         * Last track written to; tests compare it with the held one to see that a new track is in
         * use.
         */
        static volatile AudioTrack track;
        /**
         * Left-channel gain from the latest setVolume call, -1 until one arrives.
         */
        static volatile float gain = -1;
        // with a hold, the first write waits in it until released, as a device's blocking write does
        static volatile CountDownLatch hold;
        /**
         * The track whose write entered the hold; compareAndSet lets only the first write ever
         * wait.
         */
        static final AtomicReference<AudioTrack> held = new AtomicReference<>();

        @RealObject
        AudioTrack realTrack;

        /**
         * Waits at most 10 s on the latch so a latch never released cannot hang the run, then
         * reports all size samples as written.
         */
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) throws InterruptedException {
            if (hold != null && held.compareAndSet(null, realTrack))
                hold.await(10, TimeUnit.SECONDS);
            track = realTrack;
            samples.addAndGet(size);
            return size;
        }

        @Implementation
        protected void native_setVolume(float left, float right) {
            // Only the left value is kept, because the music sets both channels to one gain.
            gain = left;
        }
    }

    /**
     * The screen whose music may be playing; a test that pauses it itself sets this to null.
     */
    private ActivityController<? extends BaseActivity> controller;

    @Before
    public void setUp() {
        PcmAudioTrack.samples.set(0);
        PcmAudioTrack.track = null;
        PcmAudioTrack.gain = -1;
        PcmAudioTrack.hold = null;
        PcmAudioTrack.held.set(null);
    }

    // the decode thread runs until the music stops
    @After
    public void stopMusic() {
        if (controller != null)
            controller.pause();
    }

    private MainActivity launchMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("paid", true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        controller = main;
        idle(300);
        return main.get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // waits in real time for the decode or hide thread
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms, at most 100 times or about five seconds, then asserts with what as
        // the message, so a timeout names the awaited condition.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void mainMenuMusicReachesTrackAtPlayerVolumeAndStopsOnPause() throws InterruptedException {
        MainActivity activity = launchMain();
        // The music player is read from the private bkgPlayer field.
        LoopedPlayer music = ReflectionHelpers.getField(activity, "bkgPlayer");

        waitFor("decoded samples reach the track", () -> PcmAudioTrack.samples.get() > 16000);
        AudioTrack track = PcmAudioTrack.track;
        // memory_background.ogg: mono, 16 kHz, played in a loop
        assertEquals(16000, track.getSampleRate());
        assertEquals(1, track.getChannelCount());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        // 1.1 s of looper time lets the fade-in finish, so the gain reaches the default player
        // volume 100 as a fraction, 1.
        idle(1100);
        assertEquals("faded in to the player volume", 1f, PcmAudioTrack.gain, 0.001f);

        // controller is cleared so stopMusic does not pause this screen again.
        controller.pause();
        controller = null;
        // The track is released on the decode thread, so this waits in real time.
        waitFor("the track is released", () -> track.getState() == AudioTrack.STATE_UNINITIALIZED);
        assertFalse(music.isPlaying());
    }

    @Test
    public void quickPauseAndResumeWhileAWriteBlocksLeavesOneThreadOnANewTrack() throws InterruptedException {
        // The first write now blocks as on a device, so the pause and resume below overlap a stuck
        // write.
        PcmAudioTrack.hold = new CountDownLatch(1);
        launchMain();
        waitFor("the music's thread waits in a write", () -> PcmAudioTrack.held.get() != null);
        AudioTrack first = PcmAudioTrack.held.get();

        // Pause and resume back to back, before the blocked write returns.
        controller.pause();
        controller.resume();
        waitFor("the resumed music writes to a track of its own", () -> PcmAudioTrack.track != null && PcmAudioTrack.track != first);
        AudioTrack second = PcmAudioTrack.track;
        // The old write is released only once the new track is in use. The old thread must then
        // end and free the first track while the second keeps playing.
        PcmAudioTrack.hold.countDown();
        waitFor("the stopped thread ends and frees its track", () -> first.getState() == AudioTrack.STATE_UNINITIALIZED);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, second.getPlayState());
    }

    @Test
    public void stopAndStartLoopingWhileAWriteBlocksLeavesOneThreadOnANewTrack() throws InterruptedException {
        PcmAudioTrack.hold = new CountDownLatch(1);
        // The same race driven on LoopedOggPlayer directly, without an activity; the finally stops
        // it, since no controller would.
        LoopedOggPlayer player = new LoopedOggPlayer(RuntimeEnvironment.getApplication());
        player.startLooping(R.raw.memory_background);
        waitFor("the thread waits in a write", () -> PcmAudioTrack.held.get() != null);
        AudioTrack first = PcmAudioTrack.held.get();

        player.stopLooping();
        player.startLooping(R.raw.memory_background);
        PcmAudioTrack.hold.countDown();
        try {
            waitFor("the stopped thread ends and frees its track", () -> first.getState() == AudioTrack.STATE_UNINITIALIZED);
            waitFor("the new thread writes to a track of its own", () -> PcmAudioTrack.track != first);
            assertEquals(AudioTrack.PLAYSTATE_PLAYING, PcmAudioTrack.track.getPlayState());
            assertTrue(player.isLooping());
        } finally {
            player.stopLooping();
        }
    }

    @Test
    public void volumeKeysShowPanelWhoseMusicBarIsKeptThenPanelHides() throws InterruptedException {
        MainActivity activity = launchMain();
        // each context has its own AudioManager, and so its own shadow
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = 5;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        View panel = activity.findViewById(R.id.volume_control);
        assertEquals(View.GONE, panel.getVisibility());

        // A volume-up key raises the music stream one step, 5 to 6, and shows the panel.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        idle(100);

        assertEquals(volume + 1, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, panel.getVisibility());
        SeekBar sysBar = activity.findViewById(R.id.sys_volume_control);
        SeekBar playerBar = activity.findViewById(R.id.player_volume_control);
        // The system bar's range and position follow the music stream, and the player bar starts
        // at 100.
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), sysBar.getMax());
        assertEquals(volume + 1, sysBar.getProgress());
        assertEquals(100, playerBar.getProgress());

        // the user drags the music bar to about a third
        float x = playerBar.getWidth() / 3f, y = playerBar.getHeight() / 2f;
        // A down and an up at one third of the width set the progress where they land, and the
        // check accepts anything from 11 to 59, not exactly 33.
        long now = SystemClock.uptimeMillis();
        playerBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        playerBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        int chosen = playerBar.getProgress();
        assertTrue(chosen + "", chosen > 10 && chosen < 60);
        // The chosen value is held by the activity's VolumeControl and saved, since
        // restorePlayerVolume reads it back.
        assertEquals(chosen, activity.mVolumeControl.getPlayerVolume());
        assertEquals(chosen, VolumeControl.restorePlayerVolume(activity));
        // The gain changes on the decode thread, so this waits; a progress of 33, for example,
        // gives 0.33.
        waitFor("the music follows the bar", () -> Math.abs(PcmAudioTrack.gain - chosen / 100f) < 0.001f);

        // the panel fades out on its own after its delay
        Thread.sleep(2500);
        // The sleep covers the panel's real-time delay, and this idle lets the posted fade-out
        // finish.
        idle(600);
        assertEquals(View.GONE, panel.getVisibility());
        // Hiding the panel also disables its system bar.
        assertFalse(sysBar.isEnabled());
    }

    @Test
    public void muteButtonTogglesStreamAndInGameStopsTheAnimalClip() {
        // Every media source reports 600 ms with no prepare delay, so a clip can reach STARTED at
        // once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoryActivity.class)
                .putExtra("category", 0).putExtra("gameDifficulty", 0).putExtra("numberOfPlayers", 1)
                .putExtra("playerVolume", 100).putExtra("paid", true);
        ActivityController<MemoryActivity> game = Robolectric.buildActivity(MemoryActivity.class, intent).setup();
        controller = game;
        idle(300);
        MemoryActivity activity = game.get();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        ToggleButton mute = activity.findViewById(R.id.mute);
        assertFalse(mute.isChecked());

        // a turned card plays its animal's sound
        activity.playSound("cat", true);
        // The clip's MediaPlayer sits in the private player field of the activity's audioPlayer.
        MediaPlayer clip = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "audioPlayer"), "player");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(clip).getState());

        // The first tap mutes the music stream and ends the playing clip, and the second tap
        // unmutes it.
        mute.performClick();
        assertTrue(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        assertTrue(mute.isChecked());
        assertEquals("muting stops the clip", ShadowMediaPlayer.State.END, shadowOf(clip).getState());

        mute.performClick();
        assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        assertFalse(mute.isChecked());
    }
}
