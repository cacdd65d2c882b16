/*
 * Runs the game's start screen: it restores saved settings, builds the menu views, handles ad
 * consent and routes taps into dialogs that end by launching MemoryActivity. State is shared
 * through fields inherited from BaseActivity (mSignInClicked, mTalkSet, mGoogleApiClient,
 * mVolumeControl, preferences), which onCreate reads, dialogs and callbacks change, and
 * saveAutoSignIn, saveNumberOfPlayers and markRated write back. onStart loads bitmaps and may
 * connect Play Games, onStop releases them and disconnects, and onResume and onPause start and
 * stop the looped background sound. Ads are initialized after the consent request resolves or
 * fails, then Remote Config flags are fetched and passed to createAds and to each game launch.
 */
package com.ralrelio.matchinggameanimals;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.ralrelio.matchinggameanimals.util.Utilities;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.medio.catchexception.CatchException;
import com.medio.locale.LocaleManager;
import com.medio.myutilities.BitmapLoaderFromResource;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also serves as the Play Games connection callback and failure listener for the client built in
 * onCreate, so onConnected, onConnectionSuspended and onConnectionFailed below drive the Google
 * button state.
 */
public class MainActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * gameType is fixed to GAME_TYPE_MEMORY and is sent to MemoryActivity as the category extra.
	 */
	public static final int GAME_TYPE_MEMORY = 0;
	public static final int CATEGORY_ANIMALS = 0;
	/**
	 * Request code for the game launch; onActivityResult reads the talk, sign-in and volume
	 * settings back from its result.
	 */
	public static final int MEMORY_ACTIVITY = 4;
	
	/**
	 * Mirrors the rated preference. Once true, the quit dialog hides the rating prompt and its
	 * rate button opens other apps instead.
	 */
	private boolean rated = false;
	/**
	 * Copied from mRemoveAds in onCreate; the menu dialog uses it to drop the remove-ads item.
	 */
	boolean adsRemoved = false;
	/**
	 * Filled in onCreate and used only as one argument of the feedback email subject.
	 */
	private String systemCountry = "";
	
	private final int gameType = GAME_TYPE_MEMORY;

	/**
	 * Set true by the highscore button and false by the play button. It decides whether choosing a
	 * difficulty shows scores or starts a game.
	 */
	private boolean showingHighscore = false;
	/**
	 * Takes values 1 to 4 from the players dialog. Any value other than 1 signs out of Play Games
	 * and hides its button, in initUI, onStart and the dialog handlers.
	 */
	private int numberOfPlayers = 1;
	
	/**
	 * Built lazily on the first showNumberOfPlayersDialog call and reused afterwards; its
	 * listeners are re-attached on each show.
	 */
	private Dialog playersDialog = null;
	/**
	 * Non-null while the Google button pulse runs. startGoogleButtonAnimation skips when it is
	 * set, so at most one pulse runs at a time.
	 */
	AnimatorSet zoomAnimator = null;
	FirebaseRemoteConfig remoteConfig = null;
	
	/**
	 * Kept so that play taps are ignored while the previous click animation is still running.
	 */
	private ClickAnimator playAnimator = null;
	
	/**
	 * Null until the first playBkgSound call and again after releaseBkgSound.
	 */
	private LoopedPlayer bkgPlayer = null;
	
	/**
	 * Guards MobileAds.initialize so it runs once even though initMobileAds can be reached several
	 * times.
	 */
	private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
	
	/**
	 * Set from the consent status and passed to the terms-of-use dialog, which needs it to offer
	 * privacy options.
	 */
	private boolean privacyOptionsRequired = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title and fullscreen requests come before setContentView below, because Android
		// needs window features set before content is added.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window window = getWindow();
		window.setFlags(
			      WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// These preferences are read before initUI, because initUI shows numberOfPlayers and signs
		// out when it is not 1.
		rated = preferences.getBoolean("rated", false);
		mTalkSet = preferences.getInt("talkSet", SPEAK_NAME_FIRST);
		// gAutoSignIn decides in onStart whether Play Games connects without a tap.
		mSignInClicked = preferences.getBoolean("gAutoSignIn", false);
		numberOfPlayers = preferences.getInt("numberOfPlayers", 1);
		
		// The helper may adjust the stored language and country, so the results replace mLang and
		// mCountry before the layout and the talk dialog check use them.
		com.medio.myutilities.Utilities.LocaleHolder localeHolder = com.medio.myutilities.Utilities.checkAndPrepareLanguage(mContext, mLanguages, mLang, mCountry);
		mLang = localeHolder.lang;
		mCountry = localeHolder.country;
		
		setContentView(R.layout.activity_main);
		
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		SetPreScores.checkAndSetPreScores(mContext);
		
		systemCountry = LocaleManager.getSystemCountry(mContext);
		
		// adsRemoved only ever becomes true here, from the base flag.
		if(mRemoveAds)
			adsRemoved = true;
		
		// The client is built but not connected here. onStart connects it when auto sign-in is
		// stored, and this activity receives its callbacks.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
	    .addConnectionCallbacks(this)
	    .addOnConnectionFailedListener(this)
	    .addApi(Games.API)
	    .addScope(Games.SCOPE_GAMES)
	    .build();
	
		// Views are bound before the consent request, so the screen is usable while consent is
		// pending.
		initUI();
		
		//create ads
		if (!mRemoveAds) {
			// Set tag for under age of consent.
			ConsentRequestParameters params = new ConsentRequestParameters
				      .Builder()
				      .setTagForUnderAgeOfConsent(false)
				      .build();

		// show updated consent form
			ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
			// On success the form is shown if required. On failure onConsentInfoFailed still
			// initializes ads. initMobileAds then calls maybeShowTalkDialog, so the talk dialog
			// appears after consent handling and not from this request when consent forbids ads.
			consentInformation.requestConsentInfoUpdate(
			    this,
			    params,
			    () -> {
		            showConsentForm(consentInformation);
			    },
			    error -> onConsentInfoFailed(error));
		} else {
			// Maybe show talk option dialog.
			maybeShowTalkDialog();
		}
		
		//register volume control listener
		mVolumeControl.setPlayerVolume(VolumeControl.restorePlayerVolume(mContext));
		// Keeps the background loop in step with the shared volume control. The null check covers
		// changes before playBkgSound has created the player or after it was released.
		mVolumeControl.setOnPlayerVolumeChangeListener(new VolumeChangeListener() {
			@Override
			public void onPlayerVolumeChangeListener(int playerVolume) {
				if(bkgPlayer !=null)
					bkgPlayer.setPlayerVolume(playerVolume);
			}
		});
				
	} //on activity create

	/**
	 * Also called from onConfigurationChanged after setContentView, so every lookup and listener
	 * here must be redone against the new views.
	 */
	protected void initUI() {
		// metrics is filled first because loadImages sizes its bitmaps from the screen dimensions.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		//show selected language flag
		ImageButton b=(ImageButton)findViewById(R.id.button_flag);
		// The flag picture comes from the language and country of the currently selected entry in
		// langList.
		b.setImageResource(mLanguages.getLanguagePictureResId(mLanguages.langList.get(mLanguages.selectedItem).langListLocale.getLanguage(), mLanguages.langList.get(mLanguages.selectedItem).langListLocale.getCountry()));
		
		//show number of players
		LinearLayout ll = (LinearLayout)findViewById(R.id.players_bar);
		// The players bar, its label and the number text all open the players dialog through one
		// shared case in clickListener.
		ll.setOnClickListener(clickListener);
		ToggleButton mute = (ToggleButton)findViewById(R.id.mute);
		mute.setOnClickListener(clickListener);
		TextView players = (TextView)findViewById(R.id.button_players);
		players.setText(""+numberOfPlayers);
		
		b.setOnClickListener(clickListener);
		
		TextView tv = (TextView)findViewById(R.id.text_players);
		tv.setOnClickListener(clickListener);
		
		ImageButton imageButton = (ImageButton) findViewById(R.id.button_menu);
	    imageButton.setOnClickListener(clickListener);
	    
	    imageButton = (ImageButton) findViewById(R.id.button_share);
        imageButton.setOnClickListener(clickListener);
	    
	    RecyclingImageView imageView = (RecyclingImageView) findViewById(R.id.button_play);
        imageView.setOnClickListener(clickListener);
        
        ImageButton hs = (ImageButton) findViewById(R.id.button_highscore);
        hs.setOnClickListener(clickListener);
 
        ToggleButton tb = (ToggleButton) findViewById(R.id.button_say);
        tb.setOnClickListener(clickListener);
 
        players = (TextView) findViewById(R.id.button_players);
        players.setOnClickListener(clickListener);
        
        ImageButton g = (ImageButton) findViewById(R.id.button_google);
    	g.setOnClickListener(clickListener);
    	
    	ToggleButton quitApp = (ToggleButton)findViewById(R.id.close);
		quitApp.setOnClickListener(clickListener);
		
		mVolumeControl.setHandlingOfSwitchButton();
		
		//if players>1 sign out google
	    if(numberOfPlayers != 1)
	    	signOutGoogle();
	    
		setMuteButton();
		
		updateSayButton();
		
	    // Sets the Google button's on or off background from mSignInClicked and starts or stops
	    // its pulse to match.
	    updateGoogleButtonState();
	}

	/**
	 * Looks up drawables by name with getIdentifier and decodes scaled bitmaps. The play button is
	 * requested at half the screen size and the background and title at full size; on a 1080x1920
	 * screen the play button asks for 540x960. It pairs with releaseImages in onStart/onStop and
	 * on configuration change.
	 */
	protected void loadImages() {
		int id = MainActivity.this.getResources().getIdentifier("button_play_animals", "drawable", getPackageName());
  	    	
  	    RecyclingBitmapDrawable backgroundImage = new RecyclingBitmapDrawable(getResources(), BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext, getResources(), id, (metrics.widthPixels/2), (metrics.heightPixels/2), Bitmap.Config.ARGB_8888));
  	    RecyclingImageView imageView = (RecyclingImageView) findViewById(R.id.button_play);
  	    imageView.setImageDrawable(backgroundImage);
  	    
  	    id = MainActivity.this.getResources().getIdentifier("animal_sounds", "drawable", getPackageName());
  	    backgroundImage = new RecyclingBitmapDrawable(getResources(), BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext, getResources(), id, metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888));
        CustomImageView bkgImageView = (CustomImageView) findViewById(R.id.bkg);
      	bkgImageView.setImageDrawable(backgroundImage);
      	
    	id = MainActivity.this.getResources().getIdentifier("title", "drawable", getPackageName());
  	    backgroundImage = new RecyclingBitmapDrawable(getResources(), BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext, getResources(), id, metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888));
        imageView = (RecyclingImageView) findViewById(R.id.title);
      	imageView.setImageDrawable(backgroundImage);
	}
	
	/**
	 * Detaches the three drawables set by loadImages. It is called from onStop and before the
	 * layout is rebuilt on configuration change.
	 */
	protected void releaseImages() {
		RecyclingImageView imageView = (RecyclingImageView) findViewById(R.id.button_play);
        imageView.setImageDrawable(null);
        CustomImageView cImageView = (CustomImageView) findViewById(R.id.bkg);
        cImageView.setImageDrawable(null);
        RecyclingImageView title = (RecyclingImageView) findViewById(R.id.title);
        title.setImageDrawable(null);
	}
	
	/**
	 * Request codes: MEMORY_ACTIVITY, RC_SIGN_IN for the sign-in resolution started in
	 * onConnectionFailed, and REQUEST_LEADERBOARD for the leaderboard screen. Only MEMORY_ACTIVITY
	 * and a reconnect-required REQUEST_LEADERBOARD fall through to refresh the Google button.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case MEMORY_ACTIVITY:
			if (resultCode != Activity.RESULT_OK)
				return;
			else {
				// Extras are read only after RESULT_OK; any other result returns early and keeps
				// the current settings.
				Bundle bundle = data.getExtras();
				// A missing talkSet extra becomes SPEAK_NAME_NONE, which turns pronunciation off, and
				// a missing playerVolume becomes 100.
				mTalkSet = bundle.getInt("talkSet", SPEAK_NAME_NONE);
				// The sign-in flag comes back from the game and is kept in memory only; it is not
				// written to preferences here.
				mSignInClicked = bundle.getBoolean("gAutoSignIn", false);
				
				mVolumeControl.setPlayerVolume(bundle.getInt("playerVolume", 100));
				
				// The talk setting may have changed in the game, so the say button is refreshed;
				// the break then also refreshes the Google button.
				updateSayButton();
				break;
			}
		case RC_SIGN_IN:
			// Both flags are cleared so that a later failure can start a new resolution instead of
			// being ignored.
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (resultCode == Activity.RESULT_OK && mGoogleApiClient != null) {
				// After a successful resolution the client connects again, and onConnected then
				// stores auto sign-in.
				mGoogleApiClient.connect();
			} else {
				BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.signin_other_error);
			}
			return;
		case REQUEST_LEADERBOARD:
			if (resultCode != GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
				return;
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			// The leaderboard reported that a reconnect is needed. Disconnecting and saving false
			// stops onStart from reconnecting until the user taps the Google button.
			mGoogleApiClient.disconnect();
			saveAutoSignIn(false);
			break;
		default:
			return;
		}
		updateGoogleButtonState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  // The old bitmaps and pulse are dropped before the new layout replaces the views. Stopping
	  // the pulse first matters because startGoogleButtonAnimation skips while zoomAnimator is
	  // non-null, so the new Google button would otherwise never pulse.
	  super.onConfigurationChanged(newConfig);
	  releaseImages();
	  stopGoogleButtonAnimation();
	  setContentView(R.layout.activity_main);
	  initUI();
	  loadImages();
	}

	@Override
	public void onConnected(@Nullable Bundle connectionHint) {
		// A successful connection turns on auto sign-in, so later onStart calls reconnect without
		// a tap.
		mSignInClicked = true;
		saveAutoSignIn(true);
		updateGoogleButtonState();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// A resolution started earlier is still pending, so its result in onActivityResult decides
		// what happens next.
		if(mResolvingConnectionFailure) {
			return;
		}
		// A resolution starts only when a sign-in was requested. Auto sign-in is cleared first,
		// and if resolveConnectionFailure cannot start one, the pending flag is reset at once.
		if (mSignInClicked) {
			mSignInClicked = false;
			mResolvingConnectionFailure = true;
			saveAutoSignIn(false);
			if (!BaseGameUtils.resolveConnectionFailure(this,
					mGoogleApiClient, connectionResult, RC_SIGN_IN,
					getString(R.string.signin_other_error))) {
				mResolvingConnectionFailure = false;
			}
		}
		updateGoogleButtonState();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is simply reconnected.
		mGoogleApiClient.connect();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu key opens the custom menu dialog, and returning false keeps the system options
		// menu from showing.
		super.onCreateOptionsMenu(menu);
		showMenuDialog();
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The looped player is released only here; onPause just stops it.
		releaseBkgSound();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the quit dialog and consumes the key, so the activity only finishes through
		// that dialog's yes button or menu actions.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			showQuitDialog();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Stopping keeps bkgPlayer, so onResume restarts the same player with a fade.
		stopBkgSound();
	}

	@Override
	protected void onResume() {
		super.onResume();
		playBkgSound("memory_background");
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    // Bitmaps live from onStart to onStop, which keeps decoded images out of memory while the
	    // screen is hidden.
	    loadImages();
	    // Hardware volume keys adjust the music stream while this screen is shown.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    // In single-player mode the Google button is shown. A stored sign-in connects at once,
	    // otherwise the button pulses to invite a tap.
	    if(numberOfPlayers==1) {
	    	showGoogleButton();
	    	if(mSignInClicked)
	    		mGoogleApiClient.connect();
	    	else 
	    		startGoogleButtonAnimation();
	    }
	    else
	    	signOutGoogle();
	}

	@Override
	protected void onStop() {
		super.onStop();
		releaseImages();
		// The disconnect is skipped when the client is neither connected nor connecting.
		if(mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())
			mGoogleApiClient.disconnect();
		stopGoogleButtonAnimation();
	}
	
	/**
	 * The first call creates the looped player. Later calls do nothing while it plays. Volume is
	 * set to minimum before start, and fadeIn is called after.
	 */
	public void playBkgSound(String soundName) {
		if(bkgPlayer == null) {
			bkgPlayer = LoopedPlayer.create(MainActivity.this, soundName, true);
		}
		else if(bkgPlayer.isPlaying())
			return;

		bkgPlayer.setMinPlayerVolume();
		bkgPlayer.start();
		bkgPlayer.fadeIn();
	}
	
	/**
	 * Nulling the field makes the next playBkgSound create a new player.
	 */
	public void releaseBkgSound() {
		if(bkgPlayer !=null) {
			bkgPlayer.release();
			bkgPlayer = null;
		}
	}
	
	/**
	 * The player object is kept; since it is no longer playing, playBkgSound will start it again.
	 */
	public void stopBkgSound() {
		if(bkgPlayer !=null) {
			bkgPlayer.stop();
		}
	}
	
	/**
	 * The sign-out work runs only when sign-in is on. The pulse is stopped and the button hidden
	 * in every case, because multiplayer never shows it.
	 */
	private void signOutGoogle() {
		if(mSignInClicked) {
			mSignInClicked = false;
			if(mGoogleApiClient.isConnected()) {
				// Games.signOut is called only on a connected client; the disconnect and saved
				// false follow either way.
				Games.signOut(mGoogleApiClient);
			}
			mGoogleApiClient.disconnect();
			saveAutoSignIn(mSignInClicked);
		}
		
		stopGoogleButtonAnimation();
		findViewById(R.id.button_google).setVisibility(View.GONE);
	}
	
	/**
	 * The UMP library loads the form and shows it only when consent is still required, then calls
	 * onConsentFormDone with a null error on success.
	 */
	private void showConsentForm(ConsentInformation consentInformation) {
		UserMessagingPlatform.loadAndShowConsentFormIfRequired(
			this,
		    error -> onConsentFormDone(consentInformation, error));
	}
	
	/**
	 * A form error is logged but does not stop the flow, because the privacy options status and
	 * canRequestAds are still checked afterwards.
	 */
	private void onConsentFormDone(ConsentInformation consentInformation, FormError error) {
		if (error != null) {
			// Consent gathering failed.
			Log.w(MainActivity.class.getSimpleName(), String.format("%s: %s",
		              error.getErrorCode(),
		              error.getMessage()));
		}
		
	      // Check if user has received or is able to receive ads.
	    if (consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
			privacyOptionsRequired = true;
	    }

	    if (consentInformation.canRequestAds()) {
	    	initMobileAds();
	    }
	}
	
	/**
	 * A failed consent info request is logged, and ads are still initialized.
	 */
	private void onConsentInfoFailed(FormError formError) {
		Log.w(MainActivity.class.getSimpleName(), String.format("%s: %s",
				formError.getErrorCode(),
				formError.getMessage()));
	
		initMobileAds();
	}
	
	private void initMobileAds() {
		// getAndSet returns the old value, so only the first caller sees false and initializes the
		// SDK. Remote Config setup and the talk dialog check below still run on every call.
		if(!adsInitialized.getAndSet(true))
			MobileAds.initialize(this);
		
		setupRemoteConfig();
		
		// Maybe show talk option dialog.
		maybeShowTalkDialog();
	}
	
	/**
	 * The talk dialog shows only when the language is found (index not -1), talking is on
	 * (mTalkSet not SPEAK_NAME_NONE), the language needs a download, and the stored version under
	 * the key mLang is missing (PRONUNCIATION_NONE) or older than pronunVer. For example, stored 2
	 * with pronunVer 3 shows it.
	 */
	private void maybeShowTalkDialog() {
		//Show talk option dialog if pronunciation of the selected language is not downloaded or outdated.
		int langIndex = mLanguages.checkLanguagePosition(mLang, mCountry);
		// checkLanguagePosition returns -1 when mLang and mCountry match no entry, and then no
		// dialog is shown.
		if(langIndex != -1) {
			if((mTalkSet != SPEAK_NAME_NONE) && (mLanguages.langList.get(langIndex).mustDownload)) {
					// The preference key is the language code itself, and its value is the
					// pronunciation version already downloaded.
					int version = preferences.getInt(mLang, PRONUNCIATION_NONE);
					if ((version == PRONUNCIATION_NONE) || (version < mLanguages.langList.get(langIndex).pronunVer)) {
						showTalkOptionDialog();
					}
			}	
		}
	}
	
	/**
	 * apply writes asynchronously; the flag is read back in onCreate on the next launch.
	 */
	private void saveAutoSignIn(boolean signInClicked) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("gAutoSignIn", signInClicked);
		editor.apply();
	}
	
	private void saveNumberOfPlayers() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("numberOfPlayers", numberOfPlayers);
		editor.apply();
	}
	
	/**
	 * Sets the in-memory flag and the preference together, so the quit dialog changes at once and
	 * on later launches.
	 */
	private void markRated() {
		rated = true;
		SharedPreferences.Editor editor = preferences.edit();
	    editor.putBoolean("rated", true);
	    editor.apply();
	}
	
	/**
	 * CHOOSING_GAME_TYPE leads to CHOOSING_GAME_DIFFICULTY, where gameId is the difficulty
	 * (EASY_MODE, MEDIUM_MODE or HARD_MODE). CHOOSING_GAME_CONTINUABLE is the resume prompt: gameId
	 * 0 resumes the saved game, any other value deletes it and asks for a difficulty again. A gameId
	 * of NONE ends the flow with no action.
	 */
	private void showGameTypeDialog(final int choosingState) {
		GameTypeDialog gameTypeDialog = new GameTypeDialog(mContext, R.style.myDialogTheme, choosingState, 0);
		// to update volume control in base activity 
		gameTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The dialog may have changed the volume, so the mute button is refreshed first.
				setMuteButton();
				
				int gameId = gameTypeDialog.selectedGameType;
				int theChoosingState = gameTypeDialog.choosingState;

				if (gameId != GameTypeDialog.NONE) {
					switch (theChoosingState) {
					case GameTypeDialog.CHOOSING_GAME_TYPE:
						// A chosen type always leads to the difficulty step in a new dialog.
						showGameTypeDialog(GameTypeDialog.CHOOSING_GAME_DIFFICULTY);
						break;
					case GameTypeDialog.CHOOSING_GAME_DIFFICULTY:
						// In highscore mode a connected client opens the Play Games leaderboard
						// for that difficulty with request code REQUEST_LEADERBOARD. Otherwise the
						// local highscore dialog is shown.
						if (showingHighscore) {
							if (mGoogleApiClient.isConnected()) {
								Intent intent;
								switch (gameId) {
									case GameTypeDialog.EASY_MODE:
										// Each difficulty maps to its own leaderboard id string,
										// and the result returns to onActivityResult under
										// REQUEST_LEADERBOARD.
										intent = Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, getString(R.string.EASY_LEADERBOARD_ID));
										MainActivity.this.startActivityForResult(intent, REQUEST_LEADERBOARD);
										break;
									case GameTypeDialog.MEDIUM_MODE:
										intent = Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, getString(R.string.MEDIUM_LEADERBOARD_ID));
										MainActivity.this.startActivityForResult(intent, REQUEST_LEADERBOARD);
										break;
									case GameTypeDialog.HARD_MODE:
										intent = Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, getString(R.string.HARD_LEADERBOARD_ID));
										MainActivity.this.startActivityForResult(intent, REQUEST_LEADERBOARD);
										break;
									default:
										break;
								}
							}
							else
								//Choosing highscore
								GameHelper.showGameHighscoreDialog((BaseActivity) mContext, gameType, gameId);
						} else // not choosing highscore
							startMemoryGame(gameType, gameId);
						break;
				case GameTypeDialog.CHOOSING_GAME_CONTINUABLE:
					if (gameId != 0) {
						GameState.removeSavedGameState(mContext);
						showGameTypeDialog(GameTypeDialog.CHOOSING_GAME_DIFFICULTY);
					} else
						startMemoryGame(gameType, 0);
					break;
				default:
					break;
				}
			}
		}
	});
		
		gameTypeDialog.setCanceledOnTouchOutside(true);
		gameTypeDialog.setOwnerActivity(this);
		gameTypeDialog.show();
	} 
	
	/**
	 * Showing the button also resets its background and pulse to match the current sign-in flag.
	 */
	private void showGoogleButton() {
		findViewById(R.id.button_google).setVisibility(View.VISIBLE);
		updateGoogleButtonState();
	}
	
	public void showLicenceInfo() {
		final AlertDialog.Builder alertDialog = Utilities.createThemedAlertDialog(mContext);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.licence_info_dlg, null);
		alertDialog.setView(dialogView);
		
		String sound_licence = String.format(Locale.ENGLISH, "%s", getString(R.string.sound_licences));
		
		TextView tv = (TextView)dialogView.findViewById(R.id.licence_txt1);
		tv.setText(sound_licence);
		
		alertDialog.setPositiveButton(getResources().getString(R.string.buttonOK),new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,int which) {
		            dialog.dismiss();
		            
		    }
		}); 
		
		// The banner is hidden while the licence dialog is open and restored by its dismiss
		// listener.
		hideAdMobBanner();
	
		// mModelessDialog is kept while the dialog is shown and cleared on dismiss.
		mModelessDialog = alertDialog.create();
		
		mModelessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mModelessDialog = null;
				setMuteButton();
				restoreAdMobBanner();
			}
		});
		
		// The dialog cannot be cancelled, so only the OK button closes it.
		mModelessDialog.setCancelable(false);
		mModelessDialog.setOwnerActivity(this);
		mModelessDialog.show();
	}

	/**
	 * Subject and text use the English app name and description from LocaleManager. The text is
	 * the description, a blank line, then the store URI prefix joined to this package name.
	 */
	public void shareApp() {
    	Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, LocaleManager.getAppNameEN(mContext,R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, LocaleManager.getAppNameEN(mContext,R.string.app_short_description) + "\n\n" + getString(R.string.playAppUri)+getPackageName());
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.shareUsing)));
	}
	
	/**
	 * Builds a list dialog from ListMenu, first removing items that do not apply: remove-ads when
	 * ads are already removed, and pronunciation when the selected language has no sound.
	 */
	private void showMenuDialog() {
		final AlertDialog.Builder builder = Utilities.createThemedAlertDialog(mContext);

		final ListMenu menu = new ListMenu(mContext);
		MenuListAdapter adapter = new MenuListAdapter(mContext, R.layout.menu_list_item, menu);
		
		if(adsRemoved) //remove remove ad menu item
			menu.removeItem(R.drawable.menu_buttons_removeads);

		// remove pronunciation menu item if selected language has no sound
		if (!mLanguages.langList.get(mLanguages.selectedItem).langSound) {
			menu.removeItem(R.drawable.menu_buttons_pronunciation);
		}

		// -1 starts the list with no item checked.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() { 
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	String txt1, txt2;
		    	// Dispatch goes by the item's drawable id rather than its position, because
		    	// removed items shift the positions.
		    	switch (menu.menuListArray.get(which).listItemImage) {
		    	case R.drawable.menu_buttons_pronunciation: 
		    		showTalkOptionDialog();
		    		break;
		    		
		    	case R.drawable.menu_buttons_termofuse:
		    		Utilities.showTermsOfUseDialog((Activity) mContext, privacyOptionsRequired);
		    		break;		    	
		    		
		    	case R.drawable.menu_buttons_licence:
		    		showLicenceInfo();
		    		break;	
		        	
		    	case R.drawable.menu_buttons_share:
		    		shareApp();
		        	break;

		    	case R.drawable.menu_buttons_flag:
		    		Utilities.showLanguageDialog(mContext, mLanguages);
		    		break;		    				        
		
		    	case R.drawable.menu_buttons_hand:
		    		// The app is marked rated before the store opens, so the quit dialog stops
		    		// asking even if the store cannot be reached.
		    		markRated();
		    		openStoreListing(getPackageName());
		    		break;        
		        
		    	case R.drawable.menu_buttons_removeads:
		    		// Opens the store listing of a separate package and then finishes this
		    		// activity.
		    		openStoreListing("com.ralrelio.matchinggameanimalsremover");
		    		finish();
		    		break; 
		        
		    	case R.drawable.menu_buttons_more:
		    		showOtherAppDialog();
		    		break; 
		        
		    	case R.drawable.menu_buttons_message:
		    		// If the package lookup fails, version stays empty and verCode stays 0, and
		    		// the email is still built.
		    		PackageInfo pInfo = null;
		    		String version = "";
		    		int verCode = 0;

		    		try {
		    			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    			version = pInfo.versionName;
		    			verCode = pInfo.versionCode;	
		    		} catch (PackageManager.NameNotFoundException e) {
		    			e.printStackTrace();
		    		}

		    		txt1 = getString(R.string.sendErrorTitle);
		    		// sendErrorTitle is a format string filled with the app name, version name,
		    		// version code, system country, OS release, manufacturer and model.
		    		txt2 = String.format(txt1, getString(R.string.app_name), version, verCode, systemCountry, Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL);
		    		// The mailto URI carries the formatted subject, an empty body and the address
		    		// from resources.
		    		Intent intent = new Intent(Intent.ACTION_VIEW, 
		    				Uri.parse("mailto:?subject=" + txt2 + "&body="
                        			+ "&to="+getString(R.string.sendErrorEmail)));
		    		try {
		    			startActivity(intent);
		    		} catch (ActivityNotFoundException e) {
		    			// With no app to handle mailto, a toast is shown instead of crashing.
		    			toastBottom(R.string.emailClientNotInstalledTxt);
		    		}
		    		break;
		        
		    	default: 
		    	}
		    	// Every menu choice also closes the menu.
		    	dialog.dismiss();
		    }
		});
		
		Dialog menuDialog = builder.create();
		
		menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setMuteButton();
			}
		});
		
		menuDialog.setOwnerActivity((Activity) mContext);
		menuDialog.show();
		
	}

	/**
	 * One listener serves every button on the main screen and dispatches on the view id; initUI
	 * binds it again after each layout rebuild.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			
				// These three ids fall through to the players dialog.
				case R.id.text_players:
				case R.id.players_bar:
							
				case R.id.button_players:
					showNumberOfPlayersDialog();
		        	break;
		        	
				case R.id.button_flag:
					Utilities.showLanguageDialog(mContext, mLanguages);
					break;
					
				case R.id.button_menu:
					showMenuDialog();
		        	break;
		        	
				case R.id.button_share:
					shareApp();
					break;
		        	
				// CHOOSING_GAME_CONTINUABLE is offered only when a saved game exists and is not over;
				// otherwise any stale saved state is deleted. That read or delete happens even when
				// the tap is then ignored because the click animation is still running.
				case R.id.button_play:
					showingHighscore = false;
					GameState currGameState = GameState.readFromFile(mContext);
					int nextChoosingState = GameTypeDialog.CHOOSING_GAME_DIFFICULTY;
					if(currGameState != null && !currGameState.isGameOver)
						nextChoosingState = GameTypeDialog.CHOOSING_GAME_CONTINUABLE;
					else
						GameState.removeSavedGameState(mContext);
					
					// A tap during a running click animation is ignored, so the dialog cannot open
					// twice.
					if(playAnimator!=null && playAnimator.isRunning())
						return;
		        	
					// A final copy is needed because the animation callback runs later in an
					// anonymous class.
					final int choosingState = nextChoosingState;
		        	playAnimator = new ClickAnimator(mContext, view, new  AnimationEndListener() {
						@Override
						public void animationEnd() {
							showGameTypeDialog(choosingState);
						}
					});
		        	
					break;
		
				case R.id.button_highscore:
					// The highscore path skips the saved-game check and goes straight to the
					// difficulty choice.
					showingHighscore = true;
					showGameTypeDialog(GameTypeDialog.CHOOSING_GAME_DIFFICULTY);
					break;
					
				case R.id.button_say:
					showTalkOptionDialog();
					break;
					
				case R.id.button_google:
					// The button toggles: when disconnected it requests a connection, otherwise it
					// signs out and disconnects. The new flag is saved and the button updated at
					// once, before any connection result arrives.
					mSignInClicked = !mGoogleApiClient.isConnected();
					
					if(mSignInClicked)
						mGoogleApiClient.connect();
					else {
						Games.signOut(mGoogleApiClient);
						mGoogleApiClient.disconnect();
					}
					saveAutoSignIn(mSignInClicked);
					updateGoogleButtonState();
					break;
				
				case R.id.close:
					showQuitDialog();
					break;
					
				case R.id.mute:
					mVolumeControl.controlSysVolume(0, false, true);
					break;
				} 	 
		}
	};
	
	/**
	 * currentNumberOfPlayers is captured at each show so that the dismiss listener can tell
	 * whether the count changed during this showing.
	 */
	public void showNumberOfPlayersDialog() {
		int currentNumberOfPlayers = numberOfPlayers;
		
		// The dialog is created once; the listeners below are attached on every call so that they
		// capture the current count.
		if (playersDialog == null) {
			playersDialog = new Dialog(mContext,R.style.myDialogTheme);
			
			LayoutInflater inflater = getLayoutInflater();
			playersDialog.setContentView(inflater.inflate(R.layout.number_of_players_dlg, null));
		}
		
	    TextView onePlayer = (TextView) playersDialog.findViewById(R.id.one_player);
	    onePlayer.setOnClickListener(new OnClickListener() {
	    	
 	      @Override
 	      public void onClick(View mView) {
 	    	  // Choosing one player saves the count, updates the main screen label and shows the
 	    	  // Google button. The dialog closes when the click animation ends.
 	    	  numberOfPlayers = 1;
 	    	  saveNumberOfPlayers();
 	    	  TextView tv = (TextView)findViewById(R.id.button_players);
 	    	  tv.setText(""+numberOfPlayers);
 	    	  new ClickAnimator(mContext, mView, new AnimationEndListener() {

				@Override
				public void animationEnd() {
					playersDialog.dismiss(); // dismiss the dialog
					
				}
 	    		  
 	    	  });
 	    	  showGoogleButton();
 	      }
 	    });
	    
	    TextView twoPlayers = (TextView) playersDialog.findViewById(R.id.two_players);
	    twoPlayers.setOnClickListener(new OnClickListener() {
	    	
 	      @Override
 	      public void onClick(View mView) {
 	    	  // Choosing two or more players saves the count and signs out of Play Games, which
 	    	  // also hides the Google button.
 	    	  numberOfPlayers = 2;
 	    	  saveNumberOfPlayers();
 	    	  TextView tv = (TextView)findViewById(R.id.button_players);
 	    	  tv.setText(""+numberOfPlayers);
 	    	  new ClickAnimator(mContext, mView, new AnimationEndListener() {

					@Override
					public void animationEnd() {
						playersDialog.dismiss(); // dismiss the dialog
					}
	 	    	  });
                  signOutGoogle();
 	      }
 	    });
	    
	    TextView threePlayers = (TextView) playersDialog.findViewById(R.id.three_players);
	    threePlayers.setOnClickListener(new OnClickListener() {
	    	
 	      @Override
 	      public void onClick(View mView) {
 	    	  // Same handling as two players, with the count set to 3.
 	    	  numberOfPlayers = 3;
 	    	  saveNumberOfPlayers();
 	    	  TextView tv = (TextView)findViewById(R.id.button_players);
 	    	  tv.setText(""+numberOfPlayers);
 	    	  new ClickAnimator(mContext, mView, new AnimationEndListener() {

					@Override
					public void animationEnd() {
						playersDialog.dismiss(); // dismiss the dialog
					}
	 	    	  });
                  signOutGoogle();
 	      }
 	    });
	    
	    TextView fourPlayers = (TextView) playersDialog.findViewById(R.id.four_players);
	    fourPlayers.setOnClickListener(new OnClickListener() {
	    	
 	      @Override
 	      public void onClick(View mView) {
 	    	  // Same handling as two players, with the count set to 4.
 	    	  numberOfPlayers = 4;
 	    	  saveNumberOfPlayers();
 	    	  TextView tv = (TextView)findViewById(R.id.button_players);
 	    	  tv.setText(""+numberOfPlayers);
 	    	  new ClickAnimator(mContext, mView, new AnimationEndListener() {

					@Override
					public void animationEnd() {
						playersDialog.dismiss(); // dismiss the dialog
					}
	 	    	  });
                  signOutGoogle();
 	      }
 	    }); 
	    
	    // Cancel only closes the dialog, so the count and the saved game stay unchanged.
	    Button b = (Button) playersDialog.findViewById(R.id.promptDlgButtonCancel);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				playersDialog.dismiss();
			}
		});
		
		playersDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// A saved game is deleted only when the count really changed. Opening with 2 and
				// choosing 1 deletes it; choosing 2 again keeps it.
				if(currentNumberOfPlayers != numberOfPlayers) {
					GameState.removeSavedGameState(mContext);
				}
			}
		});
		
		// Touches outside are ignored, so the dialog closes only through a choice or Cancel.
		playersDialog.setCanceledOnTouchOutside(false);
		playersDialog.setOwnerActivity(this);
		playersDialog.show();
	}
    
    /**
     * Tries the store-app URI first and falls back to the web URI when no app resolves it. If
     * neither resolves, or starting fails, a toast is shown and any exception is logged.
     */
    public void showOtherAppDialog() {
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        getString(R.string.otherAppStore)));
        try {
            if (intent.resolveActivity(getPackageManager()) == null) {
                    intent = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(getString(R.string.otherAppUri)));
                    if (intent.resolveActivity(getPackageManager()) == null) {
                    	toastBottom(getString(R.string.otherIntentException));
                        return;
                    }
            }

            startActivity(intent);
        } catch (Exception e) {
        	CatchException.logException(e);

        	toastBottom(getString(R.string.otherIntentException));
        }
    }
    
    /**
     * runCnt defaults to 1 and grows only when the user quits with yes. The rating prompt shows
     * only when the app is not yet rated and runCnt is at least 2: the first quit shows no prompt,
     * and the next session's quit does.
     */
    public void showQuitDialog() {
    	final Dialog quitDialog = new Dialog(mContext,R.style.myDialogTheme);
    	quitDialog.setContentView(((Activity) mContext).getLayoutInflater().inflate(R.layout.quit_dlg, null));
    	ImageView icon = (ImageView)quitDialog.findViewById(R.id.icon);
    	int runCount = preferences.getInt("runCnt", 1);

    	// Without the prompt, its text and star image are hidden and the remaining text gets
    	// padding in place of the removed space.
    	if(rated || (runCount<2)) {

    		quitDialog.findViewById(R.id.quit_dlg_text1).setVisibility(View.GONE);
    		quitDialog.findViewById(R.id.quit_dlg_image).setVisibility(View.GONE);

    		TextView quitText = (TextView)quitDialog.findViewById(R.id.quit_dlg_text2);

    		quitText.setPadding(20, 20, 20, 20);
    	}

    	Button yesButton = (Button) quitDialog.findViewById(R.id.quitDlgButtonYes);
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences.Editor editor = preferences.edit();
	    		// runCount was read when the dialog was built, so each yes increases the stored
	    		// count by exactly one.
	    		editor.putInt("runCnt", runCount + 1);
	    		editor.apply();

				quitDialog.dismiss();
				finish();
			}
		});

		Button noButton = (Button) quitDialog.findViewById(R.id.quitDlgButtonNo);
		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// cancel also runs the dismiss listener, which refreshes the mute button.
				quitDialog.cancel();
			}
		});

		Button rateButton = (Button) quitDialog.findViewById(R.id.quitDlgButtonRate);

		// In the same case as above, the rate button is turned into a link to other apps.
		if(rated || (runCount<2)) {
			rateButton.setText(R.string.otherAppsTitle);
			rateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showOtherAppDialog();
				}
			});
		}
		else {
			rateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					markRated();
					openStoreListing(getPackageName());
				}
			});

			// Tapping the stars does the same as the rate button.
			ImageView stars = (ImageView)quitDialog.findViewById(R.id.quit_dlg_image);
			stars.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					markRated();
					openStoreListing(getPackageName());
				}
			});
		}

		icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showOtherAppDialog();
			}
		});

		quitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setMuteButton();
			}
		});

		quitDialog.setCanceledOnTouchOutside(false);
		quitDialog.setOwnerActivity((Activity) mContext);
		try {
			// The dialog is not shown when the activity is finishing, and any exception from show
			// is logged instead of thrown.
			if(!((Activity) mContext).isFinishing())
				quitDialog.show();
		} catch (Exception e) {
			CatchException.logException(e);
		}	
	}

	/**
	 * Starts the zoom pulse on the Google button when the button exists and no pulse is already
	 * running.
	 */
	private void startGoogleButtonAnimation() {
	    ImageButton g = (ImageButton) findViewById(R.id.button_google);
	    if(g!=null && zoomAnimator == null) {
	    	zoomAnimator=(AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.zoom_wave);
	    	zoomAnimator.setTarget(g);
	    	zoomAnimator.start();
	    }
	}
	
	private void stopGoogleButtonAnimation() {
		if(zoomAnimator !=null) {
			// The pulse is cancelled and ended, then cleared so the next start inflates a fresh
			// animator.
			zoomAnimator.cancel();
			zoomAnimator.end();
			zoomAnimator = null;
		}
	}
	
	/**
	 * The null check covers calls made before the layout is set or after the button was removed
	 * from it.
	 */
	private void updateGoogleButtonState() {
		ImageButton g = (ImageButton) findViewById(R.id.button_google);
		
	    if(g!=null) {
		    if (mSignInClicked) {
		    	g.setBackgroundResource(R.drawable.button_google_game_on);
		    	stopGoogleButtonAnimation();
		    }
		    else {
		    	g.setBackgroundResource(R.drawable.button_google_game_off);
		    	startGoogleButtonAnimation();
		    }
	    }
	}
	
	/**
	 * Same two-step resolution as showOtherAppDialog: the store-app prefix joined to packageName
	 * first, then the web prefix. If neither resolves, or starting fails, a toast is shown.
	 */
	private void openStoreListing(String packageName){
		String addressPlayAppStore = getString(R.string.playAppStore);
		String updateUrl = addressPlayAppStore + packageName;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
		try {
			if (intent.resolveActivity(getPackageManager()) == null) {
				String addressPlayAppUri = getString(R.string.playAppUri);
				updateUrl = addressPlayAppUri + packageName;
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));

				if (intent.resolveActivity(getPackageManager()) == null) {
					toastBottom(getString(R.string.otherIntentException));
					
					return;
				}
			}

			startActivity(intent);
		} catch (Exception e) {
			CatchException.logException(e);

			toastBottom(getString(R.string.otherIntentException));
			
			return;
		}
	}
	
	/**
	 * MEMORY_ACTIVITY is the code handled in onActivityResult. The transition interstitial extra
	 * is always false from here.
	 */
	private void startMemoryGame(int gameType, int gameId) {
		// The game receives the difficulty, ad flags from Remote Config, volume, talk setting,
		// sign-in flag and player count. With gameId 0 from the continuable prompt it gets
		// difficulty 0, which the resume path uses.
		Intent intent = new Intent(getApplicationContext(), MemoryActivity.class);
		intent.putExtra("category", gameType);
		intent.putExtra("gameDifficulty", gameId);
		intent.putExtra("paid", mRemoveAds);
		intent.putExtra("playerVolume", mVolumeControl.getPlayerVolume());
		intent.putExtra("showTransInterstitial", false);
		intent.putExtra("showBannerAds", mShowBannerAds);
		intent.putExtra("changeSmartBannerToBanner", mChangeSmartBannerToBanner);
		intent.putExtra("changeSmartBannerToNativeBanner", mChangeSmartBannerToNativeBanner);
		intent.putExtra("showAdaptiveBanner", mShowAdaptiveBanner);
		intent.putExtra("talkSet", mTalkSet);
		intent.putExtra("gAutoSignIn", mSignInClicked);
		intent.putExtra("numberOfPlayers", numberOfPlayers);
		
		//show interstitial and start the memory activity
		showInterstitialAndStartActivity(intent, MEMORY_ACTIVITY);
	}
	
    /**
     * Reads the current or default flag values at once, so the fields are set before the fetch
     * completes. The fetch then re-reads them and calls createAds. A successful fetch reaches
     * createAds from the complete listener and a failed one from the failure listener; a thrown
     * exception reaches it from the catch block.
     */
    void setupRemoteConfig () {
		try {
			remoteConfig = FirebaseRemoteConfig.getInstance();
			// 3 * 60 * 60 = 10800 seconds between allowed fetches.
			long cacheExpiration = 3 * 60 * 60; //3 hours in seconds.
			
			// If remote config is debugable, set times to load always.
			if(com.medio.myutilities.Utilities.isDebugable(mContext)) {
				// When isDebugable reports true, the interval is 0, so every call fetches fresh
				// values.
				cacheExpiration = 0;
			}
			
			FirebaseRemoteConfigSettings mConfigSettings = new FirebaseRemoteConfigSettings.Builder()
					.setMinimumFetchIntervalInSeconds(cacheExpiration)
					.build();
			// Settings and defaults are applied before any value is read below.
			remoteConfig.setConfigSettingsAsync(mConfigSettings);
			
			// Set default Remote Config values.
			remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
			
			// Read remote config.
			mShowTransitionInterstitial = remoteConfig.getBoolean("transition_interstitial_enable");
			mShowBannerAds = remoteConfig.getBoolean("lower_banner_enable");
			mChangeSmartBannerToBanner = remoteConfig.getBoolean("change_smart_banner_to_banner");
			mChangeSmartBannerToNativeBanner = remoteConfig.getBoolean("change_smart_banner_to_native_banner");
			mShowAdaptiveBanner = remoteConfig.getBoolean("show_adaptive_banner");
			
			//Fetch remote config data.
			remoteConfig.fetchAndActivate()
				.addOnCompleteListener(this, new OnCompleteListener() {
					@Override
					public void onComplete(@NonNull Task task) {
						// An unsuccessful task is handled by the failure listener, so createAds is
						// not called twice here.
						if (task.isSuccessful()) {
							// Read Remote Config after updated.
							mShowTransitionInterstitial = remoteConfig.getBoolean("transition_interstitial_enable");
							mShowBannerAds = remoteConfig.getBoolean("lower_banner_enable");
							mChangeSmartBannerToBanner = remoteConfig.getBoolean("change_smart_banner_to_banner");
							mChangeSmartBannerToNativeBanner = remoteConfig.getBoolean("change_smart_banner_to_native_banner");
							mShowAdaptiveBanner = remoteConfig.getBoolean("show_adaptive_banner");
							
							// create ads
							createAds(mShowTransitionInterstitial);
						}
					}
				})	
				.addOnFailureListener(this, new OnFailureListener() {
	                @Override
	                public void onFailure(@NonNull Exception e) {
	                	// create ads
	    				createAds(mShowTransitionInterstitial);
	                }
				});
		} catch (Exception e) {
			CatchException.logException(e);

			// create ads
			createAds(mShowTransitionInterstitial);
		}
	}
    
}
