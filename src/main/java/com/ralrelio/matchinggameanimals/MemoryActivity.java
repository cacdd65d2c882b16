/*
 * Runs one memory card game screen. It builds or restores a GameState, sizes a MemoryHelper grid
 * from the difficulty, level and screen orientation, and hands both to the MemoryView that draws
 * the cards. The view calls back into public methods such as incScore, nextPlayer,
 * showActivePlayer, markWinner and showWin, while this class keeps the score panels, the level
 * banner and a one-second clock in step with the shared GameState. Lifecycle methods work in
 * pairs: onPause stops the clock, pauses sounds and writes the state to a file, and onResume
 * restarts what was running; onStart and onStop load and drop the background and the Games
 * connection. The Next button advances the single-player level and rebuilds the board, while Home
 * and Back return settings to the caller through saveAndExit.
 */
package com.ralrelio.matchinggameanimals;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.medio.audioplayer.AudioPlayer;
import com.medio.myutilities.BitmapLoaderFromResource;
import com.medio.myutilities.Utilities;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class MemoryActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	// cards across x cards down
	private final static Integer[][] easyLayouts = {
			{3, 4},
			{3, 4},
			{3, 4},
			{4, 5},
			{4, 5},
			{4, 5},
			{5, 6},
			{5, 6},
			{5, 6},
			{5, 6} };
	/**
	 * Indexed like easyLayouts; the medium grids start at 5 by 6, where the easy grids end.
	 */
	private final static Integer[][] mediumLayouts = {
			{5, 6},
			{5, 6},
			{5, 6},
			{6, 7},
			{6, 7},
			{6, 7},
			{7, 8},
			{7, 8},
			{7, 8},
			{7, 8} };
	/**
	 * Indexed like easyLayouts; the hard grids range from 6 by 8 up to 7 by 10.
	 */
	private final static Integer[][] hardLayouts = {
			{6, 8},
			{6, 8},
			{6, 8},
			{6, 9},
			{6, 9},
			{6, 9},
			{7, 10},
			{7, 10},
			{7, 10},
			{7, 10} };
	
	/**
	 * Shared with MemoryView through init and with the lifecycle methods. It is the one object
	 * serialized in onSaveInstanceState and written to a file in onPause, so anything that must
	 * survive a restart belongs in it.
	 */
	private GameState gameState;
	SoundManager soundManager = null;
	private LoopedPlayer bkgPlayer = null;
	private AudioPlayer audioPlayer = null;
	private GameHelper gameHelper;
	/**
	 * Runs the clock ticks on the thread that created the activity; timerRunnable holds the
	 * current tick so that stopTimer can remove it.
	 */
	private final Handler timerHandler = new Handler();
	private Runnable timerRunnable = null;
	/**
	 * Set in onPause to whether the clock was running just before stopTimer cleared timerControl,
	 * and read in onResume to decide whether to restart it.
	 */
	private boolean resumeTimer = false;	
	/**
	 * Player panels by player index 0 to 3. The three arrays line up, so index i picks the panel,
	 * label and score view of player i+1.
	 */
	private final int[] playerIds = {R.id.player_1, R.id.player_2, R.id.player_3, R.id.player_4};
	private final int[] playerTextIds = {R.id.player_1_text, R.id.player_2_text, R.id.player_3_text, R.id.player_4_text};
	private final int[] playerScoreIds = {R.id.player_1_score, R.id.player_2_score, R.id.player_3_score, R.id.player_4_score};
	/**
	 * Stays true for a fresh create and is set false when the activity is rebuilt from a saved
	 * instance state, so that onResume shows the level banner only once.
	 */
	private boolean restoring = true;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, which is why this
		// comes ahead of the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		// set screen orientation
		Utilities.setScreenOrientation(getWindowManager(), this);
		
		// set selected item on activity start
		mLanguages.selectedItem = mLanguages.checkLanguagePosition(mLang, mCountry);
		
		// restoreGame stays true both for a game read back from file and for a rebuild from
		// savedInstanceState. It is false only when a new GameState is made, and it decides
		// whether scores are restored or zeroed and whether setupGame rebuilds the grid.
		boolean restoreGame = true;
		if (savedInstanceState == null) {

			// retrieve data passed by the caller
			Bundle extras = this.getIntent().getExtras();
			
			// A stored game is resumed unless there is none or it is marked over, in which case a
			// new state is filled from the caller's extras. A resumed game takes only the volume
			// and the sign-in flag from the extras, so its difficulty and player count are kept.
			gameState = GameState.readFromFile(mContext);
			if (gameState == null || (gameState != null && gameState.isGameOver)) {
				restoreGame = false;
				gameState = new GameState();

				if (extras != null) {
					gameState.gameType = MainActivity.GAME_TYPE_MEMORY;
					gameState.category = extras.getInt("category");
					gameState.gameDifficulty = extras.getInt("gameDifficulty");
					gameState.numberOfPlayers = extras.getInt("numberOfPlayers");
					gameState.playerVolume = extras.getInt("playerVolume", 100);
					gameState.signInClicked = extras.getBoolean("gAutoSignIn", false);
				}
				
			} else {
				if (extras != null) {
					gameState.playerVolume = extras.getInt("playerVolume", 100);
					gameState.signInClicked = extras.getBoolean("gAutoSignIn", false);
				}
			}
		}
		// coming back
		else {
			// After a configuration change, the serialized state is used as it is, grid included,
			// and restoring is cleared so the level banner does not show again.
			gameState = (GameState)savedInstanceState.getSerializable("game");			
			restoring = false;
		}

		// Default grid when no game was restored. Landscape swaps the two sizes of the portrait
		// grid. gameDifficulty must be EASY_MODE, MEDIUM_MODE or HARD_MODE, or game stays null and
		// the later calls on it fail.
		if (gameState.game == null) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (gameState.gameDifficulty == GameTypeDialog.EASY_MODE) {
					gameState.game = new MemoryHelper(3, 4);
				}
				else if (gameState.gameDifficulty == GameTypeDialog.MEDIUM_MODE) {
					gameState.game = new MemoryHelper(5, 6);
				}
				else if (gameState.gameDifficulty == GameTypeDialog.HARD_MODE) {
					gameState.game = new MemoryHelper(7, 10);
				}			
			}
			else {
				if (gameState.gameDifficulty == GameTypeDialog.EASY_MODE) {
					gameState.game = new MemoryHelper(4, 3);
				}
				else if (gameState.gameDifficulty == GameTypeDialog.MEDIUM_MODE) {
					gameState.game = new MemoryHelper(6, 5);
				}
				else if (gameState.gameDifficulty == GameTypeDialog.HARD_MODE) {
					gameState.game = new MemoryHelper(10, 7);
				}			
			}
		}

		setContentView(R.layout.activity_memory);

		mMemView = (MemoryView)this.findViewById(R.id.memoryview);

		soundManager = new SoundManager(mContext);
		soundManager.initMemorySounds();
		
		audioPlayer = new AudioPlayer(mContext);

		// Each label gets its font from assets: the win window texts, the four player panels, the
		// level and the clock.
		TextView score = (TextView) findViewById(R.id.winscore);
		score.setTypeface(Typeface.createFromAsset(getAssets(), "Comfortaa-Light.ttf"));

		TextView winClockValue = (TextView) findViewById(R.id.win_clock_value);
		winClockValue.setTypeface(Typeface.createFromAsset(getAssets(), "Comfortaa-Light.ttf"));
		
		TextView congrats = (TextView) findViewById(R.id.congrats);
		congrats.setTypeface(Typeface.createFromAsset(getAssets(), "Comfortaa-Regular.ttf"));
		
		TextView player_1_text = (TextView) findViewById(R.id.player_1_text);
		player_1_text.setTypeface(Typeface.createFromAsset(getAssets(), "GelPen.ttf"));
		TextView player_1_score = (TextView) findViewById(R.id.player_1_score);
		player_1_score.setTypeface(Typeface.createFromAsset(getAssets(), "GelPen.ttf"));
		TextView player_2_text = (TextView) findViewById(R.id.player_2_text);
		player_2_text.setTypeface(Typeface.createFromAsset(getAssets(), "GelPen.ttf"));
		TextView player_2_score = (TextView) findViewById(R.id.player_2_score);
		player_2_score.setTypeface(Typeface.createFromAsset(getAssets(), "GelPen.ttf"));
		
		TextView player_3_text = (TextView) findViewById(R.id.player_3_text);
		player_3_text.setTypeface(Typeface.createFromAsset(getAssets(), "GelPen.ttf"));
		TextView player_3_score = (TextView) findViewById(R.id.player_3_score);
		player_3_score.setTypeface(Typeface.createFromAsset(getAssets(), "GelPen.ttf"));
		
		TextView player_4_text = (TextView) findViewById(R.id.player_4_text);
		player_4_text.setTypeface(Typeface.createFromAsset(getAssets(), "GelPen.ttf"));
		TextView player_4_score = (TextView) findViewById(R.id.player_4_score);
		player_4_score.setTypeface(Typeface.createFromAsset(getAssets(), "GelPen.ttf"));

		TextView level_text = (TextView) findViewById(R.id.level_text);
		level_text.setTypeface(Typeface.createFromAsset(getAssets(), "GelPen.ttf"));
		
		TextView level_value = (TextView) findViewById(R.id.level_value);
		level_value.setTypeface(Typeface.createFromAsset(getAssets(), "GelPen.ttf"));
		
		TextView clock_title = (TextView) findViewById(R.id.clock_title);
		clock_title.setTypeface(Typeface.createFromAsset(getAssets(), "GelPen.ttf"));

		TextView clock_value = (TextView) findViewById(R.id.clock_value);
		clock_value.setTypeface(Typeface.createFromAsset(getAssets(), "GelPen.ttf"));
		
		// show number of players
		setPlayerVisibility(gameState.numberOfPlayers);
		showActivePlayer();
		
		// When resuming, the scores are shown from the state. Otherwise zeroScorePlayers clears
		// them, but it keeps player 1's count in single-player mode.
		if (restoreGame) {
			restoreScorePlayers();
		} else {
			// zero player score
			zeroScorePlayers();
		}
		
		// set up listeners
		findViewById(R.id.next).setOnClickListener(buttonClickListener);
		findViewById(R.id.button_say).setOnClickListener(buttonClickListener);
		findViewById(R.id.home).setOnClickListener(buttonClickListener);
		findViewById(R.id.saveHighscore).setOnClickListener(buttonClickListener);
		findViewById(R.id.button_arrow_back).setOnClickListener(buttonClickListener);
		findViewById(R.id.mute).setOnClickListener(buttonClickListener);

		// set up button images
		setMuteButton();

		// in single player mode set text in player 1 area to "Moves"
		if (gameState.numberOfPlayers == 1) {
			TextView playerText = (TextView)findViewById(playerTextIds[0]);
			playerText.setText("Moves: ");
		}
		
		// Built here but connected only in onStart, and only when signInClicked is set. This
		// activity serves as both its connection callback and its failure callback.
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
         	.addConnectionCallbacks(this)
         	.addOnConnectionFailedListener(this)
		 	.addApi(Games.API).addScope(Games.SCOPE_GAMES)
		 	.build();
		
		// The volume from the state or extras seeds the control. Volume changes go to the
		// background loop only, and switching sound off stops the current spoken sound.
		mVolumeControl.setPlayerVolume(gameState.playerVolume);
		mVolumeControl.setHandlingOfSwitchButton();
		mVolumeControl.setOnPlayerVolumeChangeListener(new VolumeChangeListener() {
				@Override
				public void onPlayerVolumeChangeListener(int currentVolume) {
					if (bkgPlayer != null)
						bkgPlayer.setPlayerVolume(currentVolume);
				}
		});
		mVolumeControl.setOnSwitchButtonChangeListener(new SwitchButtonListener() {
			@Override
			public void onSwitchButtonChangeListener(boolean isOn) {
				if (!isOn)
					stopSound();
			}
		});

		if (restoreGame) {
			// setScore writes the active player's own score back unchanged, so this only refreshes
			// its label and the level number.
			setScore(gameState.playersScore[gameState.activePlayer]);
			// we have set up a saved game
			setupGame(restoreGame);

			// display time
			if (gameState.numberOfPlayers == 1) {
				TextView clockValue = (TextView)findViewById(R.id.clock_value);
				// The clock shows hours, minutes and seconds. For example, timeCounter 3725 gives
				// 3725 / 3600 = 1, (3725 / 60) % 60 = 2 and 3725 % 60 = 5, so the text is
				// 01:02:05.
				clockValue.setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d", gameState.timeCounter / 3600,
						(gameState.timeCounter / 60) % 60, gameState.timeCounter % 60));
			}
			else
				findViewById(R.id.clock).setVisibility(View.GONE);

			// check if game is finished
			if (gameState.game.isDone()) {
				// A finished game shows its win window straight away, without the win sound, and
				// the clock is not started.
				showSavedWin();
			}
			else {
				// restore pending time out task
				if (gameState.game.isWaitingForTimeout())
					mMemView.startTimeoutCountdown();
				// restart timer
				startTimer();
			}
		} else {
			// A new game starts at score 0. setupGame then replaces the default grid with the one
			// for the current level in single-player mode.
			setScore(0);
			setupGame(restoreGame);
			// restore pending time out task
			if (gameState.game.isWaitingForTimeout())
				mMemView.startTimeoutCountdown();
			// start timer
			startTimer();
		}

		// ads
		this.createAds(false);		
	}

	/**
	 * Returns the talk set, the current volume and the sign-in flag to the calling activity as the
	 * result, then finishes; onPause then writes the state to file.
	 */
	private void saveAndExit() {
		soundManager.pauseAllSounds();
		Bundle bundle = new Bundle();
		bundle.putInt("talkSet", mTalkSet);
		bundle.putInt("playerVolume", mVolumeControl.getPlayerVolume());
		bundle.putBoolean("gAutoSignIn", gameState.signInClicked);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK,mIntent);
		finish ();
	}

	/**
	 * Back is consumed here so that it goes through saveAndExit and the caller gets the settings.
	 * The other listed keys only pause sounds and still reach the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// if event gets to system service then pause all sounds
		if (keyCode == KeyEvent.KEYCODE_HOME) {
	    	soundManager.pauseAllSounds();
	    } else if (keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_ENDCALL || keyCode == KeyEvent.KEYCODE_CAMERA) {
    		// pause all sounds
    		soundManager.pauseAllSounds();
	    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndExit();
			return true;
		}
	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns every player index that shares the top score, in index order. The first loop finds
	 * the first index holding the highest score and the second collects all indices equal to it;
	 * for scores {3, 5, 5, 1} it returns [1, 2]. Both loops cover the whole playersScore array,
	 * whatever numberOfPlayers is.
	 */
	private ArrayList<Integer> winnerIndices() {
		
		ArrayList<Integer> indexList = new ArrayList<>();
	 
		int maxScoreIndex = 0;
		int maxScore = gameState.playersScore[0];
		for (int i = 0; i < gameState.playersScore.length; i++) {
			if (gameState.playersScore[i] > maxScore) {
				maxScoreIndex = i;
				maxScore = gameState.playersScore[i];
			}
		}
		
		for (int i = 0; i < gameState.playersScore.length; i++) {
			if (gameState.playersScore[maxScoreIndex] == gameState.playersScore[i]) {
				indexList.add(i);
			}
		}
		
		return indexList;
	}

	/**
	 * Picks a background level from 1 to 10 at random when several people play, otherwise the
	 * current level. It then decodes drawable memory_bkg_level<n>, sampled to the screen size from
	 * metrics. Called from onStart and again on Next; onStop clears the image.
	 */
	private void loadBackground() {
		int backgroundLevel;
		int levelCounter = gameState.levelCounter;
		
		if (gameState.numberOfPlayers > 1) {
			// nextInt(10) gives 0 to 9, so adding 1 maps onto levels 1 to 10.
			backgroundLevel = new Random().nextInt(10) + 1;
		}
		else {
			backgroundLevel = levelCounter;
		}
		
		CustomImageViewAnimals mBkg = (CustomImageViewAnimals)findViewById(R.id.bkg);

		int myDrawableResourceId = getResources().getIdentifier("memory_bkg_level" + backgroundLevel , "drawable", getPackageName());

		mBkg.setScaleType(ImageView.ScaleType.CENTER_CROP); 
		mBkg.setImageDrawable (new RecyclingBitmapDrawable (getResources(), 
				BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext, getResources(), myDrawableResourceId, metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)));
	}
	
	/**
	 * Returns the best single-player time in seconds for the current difficulty, with 0 meaning
	 * none is stored, and returns 0 for several players. Only after level 10 does it compare
	 * timeCounter, storing it when there was no record or it is lower; with a stored 600 and a
	 * finish at 540, it saves and returns 540.
	 */
	private int updateBestTime() {
		int bestTime = 0;
		if (gameState.numberOfPlayers == 1) {
			switch (gameState.gameDifficulty) {
			case GameTypeDialog.EASY_MODE:
				bestTime = preferences.getInt("bestTimeEasy", 0);
				break;
			case GameTypeDialog.MEDIUM_MODE:
				bestTime = preferences.getInt("bestTimeMedium", 0);
				break;
			case GameTypeDialog.HARD_MODE:
				bestTime = preferences.getInt("bestTimeHard", 0);
				break;
			}
			// calculate best time
			if (gameState.levelCounter == 10) {
				if (bestTime == 0 || gameState.timeCounter < bestTime) {
					bestTime = gameState.timeCounter;
					SharedPreferences.Editor editor = preferences.edit();
					switch (gameState.gameDifficulty) {
					case GameTypeDialog.EASY_MODE:
						editor.putInt("bestTimeEasy", bestTime);
						break;
					case GameTypeDialog.MEDIUM_MODE:
						editor.putInt("bestTimeMedium", bestTime);
						break;
					case GameTypeDialog.HARD_MODE:
						editor.putInt("bestTimeHard", bestTime);
						break;
					}
					editor.apply();
				}
			}
		}
		return bestTime;
	}
	
	/**
	 * Builds the win text: the move count for one player, otherwise the winner's 1-based number,
	 * or the list of tied numbers for a tie. For tied indices [0, 2], the loop yields " 1, 3": a
	 * space before each number and a comma before each from the second on.
	 */
	private String buildResultText() {
		String result = null;
		
		if (gameState.numberOfPlayers == 1) {
			result = String.format(Locale.ENGLISH, getResources().getString(R.string.gameMoves), gameState.playersScore[0]);
		}
		else {
			ArrayList<Integer> indices = winnerIndices();
			
			// build result text
			if (indices.size() == 1) {
				result =  String.format(Locale.ENGLISH, getResources().getString(R.string.gameWinner), indices.get(0) + 1);
			}
			else {
				String playerText = "";
				for (int i = 0; i < indices.size(); i++) {
					if (i != 0 && i < indices.size())
						playerText += ",";
					playerText += " " + (indices.get(i) + 1);
				}
				result = String.format(Locale.ENGLISH, getResources().getString(R.string.gameTie), playerText);
			}			
		}
		return result;
	}

	// unless a saved game is restored, build rows and columns of the single player game from the current level
	private void setupGame(boolean restore) {
		
		// Only single-player games take their grid from the layout tables. Multi-player games keep
		// the grid chosen in onCreate, so Next replays the same grid size.
		if (!restore && gameState.numberOfPlayers == 1) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				switch (gameState.gameDifficulty) {
					case GameTypeDialog.EASY_MODE:
						gameState.game = new MemoryHelper(easyLayouts[gameState.levelCounter - 1][0], easyLayouts[gameState.levelCounter - 1][1]);
						break;
					case GameTypeDialog.MEDIUM_MODE:
						gameState.game = new MemoryHelper(mediumLayouts[gameState.levelCounter - 1][0], mediumLayouts[gameState.levelCounter - 1][1]);
						break;
					case GameTypeDialog.HARD_MODE:
						gameState.game = new MemoryHelper(hardLayouts[gameState.levelCounter - 1][0], hardLayouts[gameState.levelCounter - 1][1]);
						break;
				}
			}
			else {
				switch (gameState.gameDifficulty) {
					case GameTypeDialog.EASY_MODE:
						gameState.game = new MemoryHelper(easyLayouts[gameState.levelCounter - 1][1], easyLayouts[gameState.levelCounter - 1][0]);
						break;
					case GameTypeDialog.MEDIUM_MODE:
						gameState.game = new MemoryHelper(mediumLayouts[gameState.levelCounter - 1][1], mediumLayouts[gameState.levelCounter - 1][0]);
						break;
					case GameTypeDialog.HARD_MODE:
						gameState.game = new MemoryHelper(hardLayouts[gameState.levelCounter - 1][1], hardLayouts[gameState.levelCounter - 1][0]);
						break;
				}
			}
		}

		// A new GameHelper is made on every call, including each Next, and wired to the Games
		// client for the win window and for storing scores.
		gameHelper = new GameHelper();
		gameHelper.init(this, gameState.gameType, gameState.gameDifficulty, mGoogleApiClient);

		MemoryHelper.GameListener gameListener = new MemoryHelper.GameListener() {
			@Override
			public void gameStarted(MemoryHelper game) {
			}

			@Override
			public void gamePaused(MemoryHelper game) {
			}

			@Override
			public void gameResumed(MemoryHelper game) {
			}

			@Override
			public void gameOver(MemoryHelper game) {
			}
		};
		gameState.game.setListener(gameListener);
		// pass data
		mMemView.init(gameState, soundManager, restore);
		// The view starts hidden so that it can be sized first; the zoom animation then reveals
		// it.
		mMemView.setVisibility(View.INVISIBLE);
		final AnimatorSet zoom = (AnimatorSet)AnimatorInflater.loadAnimator(mContext, R.animator.zoom_memory_view);
		zoom.setTarget(mMemView);

		// need this to set dimensions
		mMemView.post(new Runnable() {
			public void run() {
				// Posting waits until the view has been laid out, so getWidth and getHeight hold
				// real sizes when they are passed as both the new and the old size.
				mMemView.onSizeChanged(mMemView.getWidth(), mMemView.getHeight(), mMemView.getWidth(), mMemView.getHeight());
				mMemView.invalidate();
				// show it
				mMemView.setVisibility(View.VISIBLE);
				zoom.start();
			}
		});
	}

	/**
	 * Shows one panel per player, up to four, and shows the level counter only in single-player
	 * games.
	 */
	private void setPlayerVisibility(int numberOfPlayers) {
		for (int i = 0; i < playerIds.length; i++) {
			if (i < numberOfPlayers) {
				findViewById(playerIds[i]).setVisibility(View.VISIBLE);
			}
			else {
				findViewById(playerIds[i]).setVisibility(View.GONE);
			}
		}
		if (numberOfPlayers == 1)
			findViewById(R.id.level).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.level).setVisibility(View.GONE);
	}
	
	/**
	 * Used when a saved finished game is restored. Unlike showWin, it plays no sound and calls
	 * showWinWindowNow.
	 */
	private void showSavedWin() {
		gameHelper.showWinWindowNow(gameState.playersScore[0], gameState.numberOfPlayers, buildResultText(), gameState.timeCounter, updateBestTime(), gameState.levelCounter);
	}

	/**
	 * Single-player only: sets timerControl and posts a tick that adds one second to timeCounter,
	 * redraws the clock and reposts itself 1000 ms later for as long as timerControl holds. With
	 * several players, the clock is hidden and no tick runs.
	 */
	private void startTimer() {
		
		final LinearLayout clock = (LinearLayout)findViewById(R.id.clock);
		final TextView clockValue = (TextView)findViewById(R.id.clock_value);
		
		if (gameState.numberOfPlayers == 1) {
			gameState.timerControl = true;
			clock.setVisibility(View.VISIBLE);
			timerRunnable = new Runnable() {
				@Override
				public void run() {
					// stopTimer clears timerControl and removes the post, so a tick that is
					// already running sees false here and stops reposting.
					if (gameState.timerControl == true) {
						gameState.timeCounter = gameState.timeCounter + 1;
						String time =
					        String.format(Locale.ENGLISH, "%02d:%02d:%02d",gameState.timeCounter / 3600,(gameState.timeCounter / 60) % 60,
					        gameState.timeCounter % 60);
						clockValue.setText(time);
						timerHandler.postDelayed(timerRunnable, 1000);						
					}
				}
			};
			timerHandler.postDelayed(timerRunnable, 1000);
		}
		else
			clock.setVisibility(View.GONE);
	}

	/**
	 * Adds one to the active player's score and refreshes its label and the level value; in
	 * single-player mode this score is the move count.
	 */
	public void incScore() {
		gameState.playersScore[gameState.activePlayer]++;
		TextView scoreText = (TextView)findViewById(playerScoreIds[gameState.activePlayer]);
		scoreText.setText(String.format(Locale.ENGLISH, "%d", gameState.playersScore[gameState.activePlayer]));
		TextView levelText = (TextView)findViewById(R.id.level_value);
		levelText.setText(String.format(Locale.ENGLISH, "%d", gameState.levelCounter));
	}
	
	/**
	 * Grays every label and clears its background, then makes the label of each top scorer white,
	 * so tied players all show as winners.
	 */
	public void markWinner() {
		
		// indices of score winners
		ArrayList<Integer> indices = winnerIndices();
		
		// reset all player labels to gray without background
		for (int i = 0; i < playerTextIds.length; i++) {
			TextView playerText = (TextView)findViewById(playerTextIds[i]);
			playerText.setTextColor(0xffaaaaaa);
			playerText.setBackgroundResource(0);
		}

		// mark text players
		for (int i = 0; i < indices.size(); i++) {
			TextView playerText = (TextView)findViewById(playerTextIds[indices.get(i)]);
			playerText.setTextColor(Color.WHITE);
		}

	}

	/**
	 * Rotates the turn through the players in use; with three players, activePlayer goes 0, 1, 2,
	 * 0.
	 */
	public void nextPlayer() {
		// check number of players
		if (gameState.activePlayer < gameState.numberOfPlayers - 1)
			gameState.activePlayer++;
		else
			gameState.activePlayer = 0;
	}

	/**
	 * A successful connection sets signInClicked, so onStart reconnects on later starts and the
	 * flag is returned to the caller.
	 */
	@Override
	public void onConnected(@Nullable Bundle bundle) {
		gameState.signInClicked = true;
	}

	/**
	 * Ignored while a resolution is under way. Only a failure after sign-in was requested is
	 * resolved, and the flag is cleared first so that a failed attempt does not retry on the next
	 * start. If resolveConnectionFailure returns false, no resolution started and the guard is
	 * lifted.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (mResolvingConnectionFailure)
			return;			    	
		if (gameState.signInClicked) {
		    gameState.signInClicked = false;
		        
		    mResolvingConnectionFailure = true;
		    if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, connectionResult, RC_SIGN_IN, getString(R.string.signin_other_error)))
		    	mResolvingConnectionFailure = false;
	    }
	}	

	/**
	 * Reconnects straight away after a suspension.
	 */
	@Override
	public void onConnectionSuspended(int i) {
		mGoogleApiClient.connect();
	}

	/**
	 * Frees the card bitmaps, both audio players and the sound pool. mMemView is checked for null
	 * here, while the release methods check their own players.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMemView != null)
			mMemView.recycleBitmap();
		releaseSound();
		releaseBkgSound();
		soundManager.releaseAllSounds();
	}

	/**
	 * Order matters: resumeTimer must read timerControl before stopTimer clears it. The game is
	 * then paused, sounds are stopped and the state is written with the current volume, so a later
	 * onCreate can resume it from file.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		resumeTimer = gameState.timerControl;
		stopTimer();
		// pause game
		gameState.game.pause();
		soundManager.pauseAllSounds();
		stopSound();
		stopBkgSound();
		gameState.writeToFile(mContext, mVolumeControl.getPlayerVolume());
	}

	/**
	 * Restarts the clock only if it was running at pause, and resumes the game only if it had
	 * started. The background loop and the say button are refreshed every time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (resumeTimer)
			startTimer();
		if (gameState.game.isStarted())
			gameState.game.resume();
		// show level info once for an unfinished game, not after a saved instance state
		if (restoring && !gameState.game.isDone()) {
			restoring = false;
			showAndHidePictureWithLevelNumber(gameState.levelCounter);
		}
		playBkgSound("memory_background");
		updateSayButton();
	}

	/**
	 * The current volume is copied into the state before it is serialized, so a rebuilt activity
	 * keeps it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		gameState.playerVolume = mVolumeControl.getPlayerVolume();
		outState.putSerializable("game", gameState);
	}

	/**
	 * The background is loaded on each start because onStop drops it. The Games client connects
	 * only if the user has signed in before.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// need to load background here
		loadBackground();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		if (gameState.signInClicked) {
        	mGoogleApiClient.connect();
		}
	}

	/**
	 * Drops the background image while the activity is hidden, and disconnects the Games client if
	 * it is connected or connecting.
	 */
	@Override
	public void onStop() {
		super.onStop();
		((CustomImageViewAnimals)findViewById(R.id.bkg)).setImageDrawable(null);
	    if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
	    	mGoogleApiClient.disconnect();
	    }
	}

	/**
	 * Rebuilds the tiled top strip whenever focus changes. In portrait, drawable top1 repeats
	 * across the view's width at its own height; in landscape, top2 repeats down the view's height
	 * at its own width. The tile is drawn once into a bitmap of that size, which becomes the
	 * view's background.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		BitmapDrawable tile;
		Bitmap b;
		View v;
		
		v = findViewById(R.id.tiled);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			tile = (BitmapDrawable)getResources().getDrawable(R.drawable.top1);
			Rect bounds = new Rect(0, 0, v.getWidth(), tile.getIntrinsicHeight());
	    	tile.setTileModeX(Shader.TileMode.REPEAT);
	    	tile.setBounds(bounds);
	    	b = Bitmap.createBitmap(bounds.width(), bounds.height(), tile.getBitmap().getConfig());
	    	Canvas c = new Canvas(b);
	    	tile.draw(c);
	    	BitmapDrawable d = new BitmapDrawable(b);
	    	v.setBackgroundDrawable(d);
		} else {
			tile = (BitmapDrawable)getResources().getDrawable(R.drawable.top2);
			Rect bounds = new Rect(0, 0, tile.getIntrinsicWidth(), v.getHeight());
	    	tile.setTileModeY(Shader.TileMode.REPEAT);
	    	tile.setBounds(bounds);
	    	b = Bitmap.createBitmap(bounds.width(), bounds.height(), tile.getBitmap().getConfig());
	    	Canvas c = new Canvas(b);
	    	tile.draw(c);
	    	BitmapDrawable d = new BitmapDrawable(b);
	    	v.setBackgroundDrawable(d);			
		}
		
	}
	
	/**
	 * Creates the looping player on the first call. If it is already playing, nothing changes;
	 * otherwise it starts at minimum volume and fades in, which lets onResume call this every
	 * time.
	 */
	public void playBkgSound(String soundName) {
		if (bkgPlayer == null) {
			bkgPlayer = LoopedPlayer.create(this, soundName, true);
		}
		else if (bkgPlayer.isPlaying()) {
			return;
		}
		bkgPlayer.setMinPlayerVolume();
		bkgPlayer.start();
		bkgPlayer.fadeIn();
	}

	/**
	 * Stops any current sound first. Predefined names play as given; other names get the l_ prefix
	 * and, when enabled, use external pronunciation with language mLang. Any exception is dropped,
	 * leaving nothing playing.
	 */
	public void playSound(String soundName, boolean predefined) {
		
		stopSound();
		
		try {
			if (predefined) {
				audioPlayer.playByName(soundName, null);
			}
			else {
				// unify all text and soundName by using the same prefix
				soundName = "l_" + soundName;
				if (mIsExternalPronunciation)
					audioPlayer.playByName(soundName, null, mIsExternalPronunciation, mIsExternalPronunciationDownloaded, mLang);
				else
					audioPlayer.playByName(soundName, null);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Releasing and nulling go together, so stopBkgSound does nothing afterwards and playBkgSound
	 * would create a new loop.
	 */
	public void releaseBkgSound() {
		if (bkgPlayer != null) {
			bkgPlayer.release();
			bkgPlayer = null;
		}
	}

	/**
	 * After release, audioPlayer is null, which stopSound checks for.
	 */
	public void releaseSound() {
		if (audioPlayer != null) {
			audioPlayer.release();
			audioPlayer = null;
		}
	}
	
	/**
	 * Writes each stored score to its label, then the level value. playersScore must have no more
	 * than four entries to fit playerScoreIds.
	 */
	public void restoreScorePlayers() {
		for (int i = 0; i < gameState.playersScore.length; i++) {
			TextView scoreText = (TextView)findViewById(playerScoreIds[i]);
			scoreText.setText(String.format(Locale.ENGLISH, "%d", gameState.playersScore[i]));
		}
		TextView levelText = (TextView)findViewById(R.id.level_value);
		levelText.setText(String.format(Locale.ENGLISH, "%d", gameState.levelCounter));
	}
	
	// returns a newWidth x newHeight bitmap with the source scaled to cover it and centered
	public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {

		// calculate aspect ratio
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		// The parameter order puts newHeight before newWidth, so callers must pass the height
		// first.
		float xScale = (float) newWidth / sourceWidth;
		float yScale = (float) newHeight / sourceHeight;
		// Taking the larger scale makes the scaled source cover both sides, with the overflow
		// cropped evenly. For a 200 by 100 source into 100 by 100, xScale is 0.5 and yScale is
		// 1.0, so scale is 1.0; the source stays 200 by 100 and left is -50, which keeps the
		// middle square.
		float scale = Math.max(xScale, yScale);

		// now get the size of the source bitmap when scaled
		float scaledWidth = scale * sourceWidth;
		float scaledHeight = scale * sourceHeight;

		// let's find out the upper left coordinates if the scaled bitmap
		// should be centered in the new size give by the parameters
		float left = (newWidth - scaledWidth) / 2;
		float top = (newHeight - scaledHeight) / 2;

		// the target rectangle for the scaled version of the source bitmap
		RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
		
		// create a container of size newWidth x newHeight
		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());

		// draw source bitmap to dest
		Canvas canvas = new Canvas(dest);
		// A null source rectangle draws the whole source bitmap scaled into targetRect, and the
		// parts outside dest are clipped.
		canvas.drawBitmap(source, null, targetRect, null);

		return dest;
	}

	/**
	 * Sets the active player's score, then refreshes its label and the level value.
	 */
	public void setScore(int score) {
		gameState.playersScore[gameState.activePlayer] = score;
		TextView scoreText = (TextView)findViewById(playerScoreIds[gameState.activePlayer]);
		scoreText.setText(String.format(Locale.ENGLISH, "%d", gameState.playersScore[gameState.activePlayer]));
		TextView levelText = (TextView)findViewById(R.id.level_value);
		levelText.setText(String.format(Locale.ENGLISH, "%d", gameState.levelCounter));
	}
	
	/**
	 * Across all four labels, highlights the active player's label with the blue window background
	 * and white text and grays the others.
	 */
	public void showActivePlayer() {
		for (int i = 0; i < playerTextIds.length; i++) {
			if (i == gameState.activePlayer) {
				TextView playerText = (TextView)findViewById(playerTextIds[i]);
				playerText.setBackgroundResource(R.drawable.blue_window);
				playerText.setTextColor(Color.WHITE);
			}
			else {
				TextView playerText = (TextView)findViewById(playerTextIds[i]);
				playerText.setBackgroundResource(0);
				playerText.setTextColor(0xffaaaaaa);
			}
		}		
	}

	/**
	 * Single-player only: shows drawable level<n> on the level view and runs the zoom_level
	 * animation. When the animation ends, it clears the drawable and hides the view.
	 */
	public void showAndHidePictureWithLevelNumber(int levelNr) {
		
		if (gameState.numberOfPlayers != 1)
			return;
		
		final RecyclingImageView levelView = (RecyclingImageView)findViewById(R.id.level_nr);
		levelView.setBackgroundResource(getResources().getIdentifier("level" + levelNr , "drawable", getPackageName()));
		levelView.setVisibility(View.VISIBLE);
		final AnimatorSet zoom = (AnimatorSet)AnimatorInflater.loadAnimator(mContext, R.animator.zoom_level);
		Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
			 @Override
			 public void onAnimationEnd(Animator animation) {
				 super.onAnimationEnd(animation);
				 levelView.setBackgroundResource(0);
				 levelView.setVisibility(View.GONE);				 
			 }
		};
		zoom.addListener(listener);
		zoom.setTarget(levelView);
		zoom.start();		
	}

	/**
	 * Plays the win sound and opens the win window with the result text, time, best time and
	 * level; updateBestTime may store a new record here.
	 */
	public void showWin() {
		soundManager.playWinSound();
		gameHelper.showWinWindow(gameState.playersScore[0], gameState.numberOfPlayers, buildResultText(), gameState.timeCounter, updateBestTime(), gameState.levelCounter);
	}
		
	public void stopBkgSound() {
		if (bkgPlayer != null)
			bkgPlayer.stop();
	}
	
	public void stopSound() {
		if (audioPlayer != null)
			audioPlayer.stop();
	}
	
	/**
	 * Clears timerControl as well as removing the post, so a tick that is still running will not
	 * repost. timerRunnable is nulled, and startTimer makes a fresh one.
	 */
	public void stopTimer() {
		gameState.timerControl = false;
		if (timerRunnable != null)
			timerHandler.removeCallbacks(timerRunnable);
		timerRunnable = null;
	}

	/**
	 * Zeroes each score except player 1's in single-player mode, which keeps the move count across
	 * levels, and refreshes all four labels and the level value. playersScore needs at least four
	 * entries.
	 */
	public void zeroScorePlayers() {
		for (int i = 0; i < playerScoreIds.length; i++) {
			if (i == 0 && gameState.numberOfPlayers == 1) {
			}
			else {
				gameState.playersScore[i] = 0;
			}
			TextView scoreText = (TextView)findViewById(playerScoreIds[i]);
			scoreText.setText(String.format(Locale.ENGLISH, "%d", gameState.playersScore[i]));
		}
		TextView levelText = (TextView)findViewById(R.id.level_value);
		levelText.setText(String.format(Locale.ENGLISH, "%d", gameState.levelCounter));
	}

	/**
	 * Handles the Next, say, Home, back arrow, mute and save-highscore buttons.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	        switch (v.getId()) {
	        // next button
	        case R.id.next:
				// Next does nothing until the current board is done.
				if (!gameState.game.isDone())
					break;
				// go to next level
				if (gameState.numberOfPlayers == 1) {
					
					// Only single-player games advance the level; with several players, the grid
					// size stays the same.
					gameState.levelCounter++;
					
					TextView playerText = (TextView)findViewById(R.id.player_1_text);
					playerText.setText("Moves: ");
				}
				// when we start or finished a game the active player is always first
				gameState.activePlayer = 0;
				// keep the shuffle position of the finished game
				gameState.shufflePosition = mMemView.getShufflePosition();
				// The steps from here rebuild the board in order: scores and panels reset, old
				// bitmaps are freed, the grid is built for the new level, and the background,
				// images and game are reloaded before the view redraws.
				zeroScorePlayers();
				setPlayerVisibility(gameState.numberOfPlayers);
				showActivePlayer();
				// free memory
				mMemView.recycleBitmapNextLevel();
				// build the layout for the new level
				setupGame(false);
				// load the background for the new level
				loadBackground();
				mMemView.loadNextUnknownBitmaps(true);
				// load up the first set of photos
				mMemView.loadPhotos();
				// restart game
				gameState.game.restart();
				// update view (new images background)
				mMemView.invalidate();
				// abort playing sound
				soundManager.pauseAllSounds();
				findViewById(R.id.win_layout).setVisibility(View.INVISIBLE);
				showAndHidePictureWithLevelNumber(gameState.levelCounter);
				// The clock restarts for the new level, but timeCounter keeps counting from its
				// previous value, so the level 10 best time covers the whole run.
				startTimer();
	          	break;
	        case R.id.button_say:
	        	showTalkOptionDialog();
	            break;
	        case R.id.home:
	        case R.id.button_arrow_back:
	    		// Home marks the game over, so the state written on pause is not resumed by the
	    		// next onCreate; the back arrow leaves the game resumable.
	    		if (v.getId() == R.id.home)
	    			gameState.isGameOver = true;
	        	saveAndExit();
	            break;
	        case R.id.mute:
	        	mVolumeControl.controlSysVolume(0, false, true);
	        	break;
	        case R.id.saveHighscore:
	        	// Submits the active player's score through GameHelper and marks the game over, so
	        	// it is not resumed.
	        	gameHelper.storeScore(gameState.playersScore[gameState.activePlayer]);
        		gameState.isGameOver = true;
	        	break;
        }
      }
	};
}
