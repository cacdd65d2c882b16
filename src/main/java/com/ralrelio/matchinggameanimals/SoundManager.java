/*
 * Owns one SoundPool, loads into it only the effects a given game needs, and plays them at a
 * volume scaled to the current music stream level. Each init method returns early once
 * audioManager is set, so only the first init call loads anything until releaseAllSounds clears
 * both the pool and audioManager. Play calls do nothing while either of them is unset.
 */
package com.ralrelio.matchinggameanimals;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

// class responsible for loading and playing sound effects
// as SoundPool API isn't very straightforward, one needs to use this wrapper in order to create instance (API depends on android version)
public class SoundManager {

    /**
     * Ids in this manager's own sound pool.
     */
    private int clickSoundId;
    /**
     * Effects that the chosen init method does not load keep their default id of 0.
     */
    private int incorrectSoundId;
    private int correctSoundId;
    private int winSoundId;

    private AudioManager audioManager = null;
    private SoundPool soundPool = null;
    private Context context;

    public SoundManager(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected SoundPool createNewSoundPool(){
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        return new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .build();
    }

    @SuppressWarnings("deprecation")
    protected SoundPool createOldSoundPool(){
        // Allows at most two sounds to play at once, on the music stream.
        return new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    }

    private SoundPool createSoundPool(){
        // API 21 and newer use the builder with game usage attributes; older versions fall back to
        // the deprecated constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return createNewSoundPool();
        } else {
            return createOldSoundPool();
        }
    }

    // loads win sound
    private void loadWinSound()
    {
    	winSoundId = soundPool.load(context, R.raw.win_1, 1);
    }

    // loads all sound effects used in memory game
    public synchronized void initMemorySounds() {
    	// audioManager doubles as the "already initialised" flag, so a repeated or second init
    	// call does not create a new pool over the old one.
    	if (audioManager != null) {
    		return;
    	}
    	
        soundPool = createSoundPool();
        
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        clickSoundId = soundPool.load(context, R.raw.slide_1, 1);
        incorrectSoundId = soundPool.load(context, R.raw.incorrect, 1);
        correctSoundId = soundPool.load(context, R.raw.correct, 1);
        loadWinSound();
    }
    
    // loads all sound effects used in scratch game
    public synchronized void initScratchSounds() {
    	if (audioManager != null) {
    		return;
    	}
    	
        soundPool = createSoundPool();
        
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        
        incorrectSoundId = soundPool.load(context, R.raw.incorrect, 1);        
        loadWinSound();
    }
    
    // loads all sound effects used in slide puzzle game
    public synchronized void initSlidePuzzleSounds() {
    	if (audioManager != null) {
    		return;
    	}
    	
        soundPool = createSoundPool();
        
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        
        clickSoundId = soundPool.load(context, R.raw.slide_1, 1);
        loadWinSound();
    }
    
    // pause sound playing
    public synchronized void pauseAllSounds(){
    	soundPool.autoPause();
    }

    private void playSound(int soundId) {
        if ((audioManager != null) && (soundPool != null)) {
            // For example, a stream volume of 6 out of a maximum of 15 gives 0.4 for both the left
            // and right channels.
            float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // Priority 1, loop 0 so the sound plays once, and rate 1.0 for normal speed.
            soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
        }
    }

    public void playClick() {
        playSound(clickSoundId);
    }

    public void playIncorrect() {
        playSound(incorrectSoundId);
    }

    public void playCorrect() {
        playSound(correctSoundId);
    }

    public void playWinSound() {
    	playSound(winSoundId);
    }
    
    // frees sound instance
    public synchronized void releaseAllSounds() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        // Clearing audioManager re-arms the guard in the init methods so they can build a new
        // pool.
        audioManager = null;
    }
}
