/*
 * Runs the end-of-level flow for a game screen: it records scores, fills in the win panel and
 * opens high-score dialogs on the owning BaseActivity. init has to be called first, because every
 * instance method reads the activity, category and difficulty it stores. showWinWindow submits and
 * stores a final-level score when signed in, then schedules a WinDelayTask 1.5 s later, which
 * returns control through handler to showWinWindowNow. storeScore and the static
 * showGameHighscoreDialog share the activity's mModelessDialog and mRestoreBanner fields, and they
 * hide the ad banner while their dialog is open.
 */
package com.ralrelio.matchinggameanimals;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Locale;
import java.util.Timer;

public class GameHelper {
    /**
     * Shows the high-score list as the activity's current modeless dialog. The banner is hidden
     * before show. On dismissal, which cancelling by an outside touch also triggers, the mute
     * button and banner are restored and mModelessDialog is cleared.
     */
    public static void showGameHighscoreDialog(final BaseActivity activity, int _category, int _difficulty)
    {
        Dialog d = new GameHighscoreDialog(activity, R.style.myDialogTheme, _category, _difficulty);
        activity.mModelessDialog = d;
        d.setOnDismissListener(new DialogInterface.OnDismissListener(){    @Override
            public void onDismiss(DialogInterface dialog) {
                activity.setMuteButton();
                activity.mModelessDialog = null;
                activity.restoreAdMobBanner();
            }
        });
        d.setCanceledOnTouchOutside(true);
        d.setOwnerActivity(activity);
        
        activity.hideAdMobBanner();
        d.show();
    }
    
    /**
     * These hold null or zero until init runs; the instance methods all dereference activity.
     */
    private BaseActivity activity = null;
    private int category;
    private int difficulty;
    
    
    /**
     * Returns the rank the score would take in the local table for this category and difficulty.
     * Callers treat HighScoreDatabase.MAX_ENTRIES or below as a qualifying rank.
     */
    public int checkScorePosition(int score)
    {
        HighScoreDatabase database = HighScoreDatabase.getDatabase(activity);
        return database.getPositionForScore(score, category, difficulty);
    } 
    
    /**
     * A daemon thread used only to delay the win window, so it does not keep the process alive.
     */
    final Timer timer = new Timer(true);
    
    /**
     * A Handler created without a Looper binds to the constructing thread. GameHelper therefore
     * has to be created on the UI thread, because showWinWindowNow changes views from here.
     */
    final Handler handler = new Handler();
    
    /**
     * When this is null or disconnected, nothing is submitted or saved automatically, and
     * showWinWindowNow may offer the manual save button instead.
     */
    protected GoogleApiClient mGoogleApiClient = null;
    
    public void init(BaseActivity _activity, int _category, int _difficulty, GoogleApiClient mGoogleApiClient)
    {
        this.activity = _activity;
        this.category = _category;
        this.difficulty = _difficulty;
        this.mGoogleApiClient = mGoogleApiClient;
    }
    
    /**
     * Only level 10 or higher with a connected client submits the score and stores it under the
     * player's display name, which also becomes last_name, the default name in storeScore. In
     * every case the panel appears 1500 ms later, with all arguments carried unchanged by the
     * task.
     */
    public void showWinWindow(int score, int scorePos, String scoreText, int time, int best_time, int levelNumber)
    {
    	if (levelNumber>=10)
    	{
	        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
	        {	        	
	        	// A difficulty other than EASY_MODE, MEDIUM_MODE or HARD_MODE submits nothing but
	        	// still saves the name and the local entry.
	        	switch(difficulty)
	        	{
	        	case GameTypeDialog.EASY_MODE:
	                Games.Leaderboards.submitScore(mGoogleApiClient, activity.getString(R.string.EASY_LEADERBOARD_ID), score);
	                break;
	        	case GameTypeDialog.MEDIUM_MODE:
	                Games.Leaderboards.submitScore(mGoogleApiClient, activity.getString(R.string.MEDIUM_LEADERBOARD_ID), score);
	                break;
	        	case GameTypeDialog.HARD_MODE:
	                Games.Leaderboards.submitScore(mGoogleApiClient, activity.getString(R.string.HARD_LEADERBOARD_ID), score);
	                break;
	        	
	        	}
	            
	            String playerName = Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName(); 
	            SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
	            SharedPreferences.Editor editor = prefs.edit();
	            editor.putString("last_name", playerName);
	            editor.commit();
	            
	            HighScoreDatabase database = HighScoreDatabase.getDatabase(activity);
	            // Only scores ranking within the kept table (MAX_ENTRIES) are written locally.
	            if (checkScorePosition(score)<=HighScoreDatabase.MAX_ENTRIES)
	            {
	            	database.addEntry(playerName, score, category, difficulty);
	            }
	        }
    	}

		timer.schedule(new WinDelayTask(this, score, scorePos, scoreText, time, best_time, levelNumber), 1500);
        
    }
    
    /**
     * Changes views, so it has to run on the UI thread. The background is looked up by name; for
     * example, level 3 uses drawable win3.
     */
    public void showWinWindowNow(int score, int scorePos, String scoreText, int time, int best_time, int levelNumber)
    {  
        TextView text = (TextView)activity.findViewById(R.id.winscore);
        text.setText(scoreText);
        
        TextView clockText = (TextView)activity.findViewById(R.id.win_clock_value);
        TextView bestTime = (TextView)activity.findViewById(R.id.win_best_time_value);
        LinearLayout clockLayout = (LinearLayout) activity.findViewById(R.id.win_clock);
        
        RecyclingImageView winImage = (RecyclingImageView)activity.findViewById(R.id.win_level_background);
        int winImageID = activity.getResources().getIdentifier("win"+levelNumber, "drawable", activity.getPackageName());
        winImage.setBackgroundResource(winImageID);
        
        // last level: show the times and offer to save the highscore
        if (levelNumber >= 10 && scorePos == 1)
        {        
	        // The save button shows only for a score within the kept table (MAX_ENTRIES) while
	        // signed out. When connected, showWinWindow has already stored the score.
	        if (checkScorePosition(score)<=HighScoreDatabase.MAX_ENTRIES)
	        {
		    	if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
		    	{
		        	activity.findViewById(R.id.saveHighscore).setVisibility(View.GONE);
		    	}
		   		else
		   		{
		   	       	activity.findViewById(R.id.saveHighscore).setVisibility(View.VISIBLE);
		   		}
	        }
	        else
	        {
	        	activity.findViewById(R.id.saveHighscore).setVisibility(View.GONE);
	        }
	        
	        // On the winning final level, the home button replaces next.
	        activity.findViewById(R.id.next).setVisibility(View.GONE);
	        activity.findViewById(R.id.home).setVisibility(View.VISIBLE);
	        
	        clockLayout.setVisibility(View.VISIBLE);
	
	        // time is in seconds. For example, 3725 gives 01:02:05 (3725/3600=1, 3725/60%60=2,
	        // 3725%60=5). Hours do not wrap, so 100 hours prints as 100.
	        clockText.setText(String.format(Locale.ENGLISH, "Your time: %s", String.format(Locale.ENGLISH, "%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60)));
	        
	        // A best time of 0 means none is recorded, so the line is hidden, although its text is
	        // still set below.
	        if(best_time == 0)
	        	bestTime.setVisibility(View.GONE);
	        else
	        	bestTime.setVisibility(View.VISIBLE);
	        
	        bestTime.setText(String.format(Locale.ENGLISH, "Best time: %s", String.format(Locale.ENGLISH, "%02d:%02d:%02d", best_time / 3600, best_time / 60 % 60, best_time % 60)));
	        
        }
        else
        {
        	clockLayout.setVisibility(View.GONE);
        	
        	activity.findViewById(R.id.next).setVisibility(View.VISIBLE);
        	// Next stays disabled until the fade-in below ends, where it is re-enabled.
        	activity.findViewById(R.id.next).setEnabled(false);
        	
        	activity.findViewById(R.id.saveHighscore).setVisibility(View.GONE);
        	activity.findViewById(R.id.home).setVisibility(View.GONE);
        }
        
        activity.findViewById(R.id.win_layout).setVisibility(View.VISIBLE);

        final ImageView levelCompleted = (ImageView)activity.findViewById(R.id.level_completed);
        // The badge stays hidden during the 500 ms fade of win_layout and appears, zooming via
        // zoom_over, only when the fade ends.
        levelCompleted.setVisibility(View.GONE);
        final AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.zoom_over);
        animatorSet.setTarget(levelCompleted);
        
        
	    AlphaAnimation animationAlpha = new AlphaAnimation(0.0f, 1.0f);
	    animationAlpha.setDuration(500);
	    
	    animationAlpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                
                animatorSet.start();
                levelCompleted.setVisibility(View.VISIBLE);
                
                activity.findViewById(R.id.next).setEnabled(true);
                
            }
        });
	    
	    activity.findViewById(R.id.win_layout).startAnimation(animationAlpha);


    }
    
    /**
     * Opens a dialog to save the score under a typed name, prefilled with last_name, or empty if
     * none is stored. The rank shown is computed once, when the dialog opens. OK and Enter each
     * save the name, add the entry, hide the save button and switch to the high-score list.
     */
    public void storeScore(final int score)
    {
        
        // getting last player name
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        final String playerName = prefs.getString("last_name", "");
        
        final HighScoreDatabase database = HighScoreDatabase.getDatabase(activity);
        
        int scorePos = database.getPositionForScore(score, category, difficulty);


        // This stays true unless the score is saved, so cancelling restores the banner in the
        // dismiss listener. Saving clears it, because showGameHighscoreDialog then hides and
        // restores the banner itself.
        activity.mRestoreBanner = true;
        activity.mModelessDialog = new Dialog(activity, R.style.myDialogTheme);
        final Dialog dialog = activity.mModelessDialog;
        
        dialog.setContentView(activity.getLayoutInflater().inflate(R.layout.highscore_save_dlg, null));
        final EditText nameEditText = (EditText) dialog.findViewById(R.id.editText);
        nameEditText.setText(playerName);
        nameEditText.setTextColor(Color.rgb(57, 103, 255));
        nameEditText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(30) });
        TextView text = (TextView)dialog.findViewById(R.id.place);
        text.setText(String.format(Locale.ENGLISH, "%d", scorePos));
        text = (TextView)dialog.findViewById(R.id.score);
        text.setText(String.format(Locale.ENGLISH, "%d", score));
        Button btn = (Button) dialog.findViewById(R.id.btnOk);
        btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                activity.mRestoreBanner = false;
                String playerName = nameEditText.getText().toString();
                
                SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last_name", playerName);
                editor.commit();
                
                database.addEntry(playerName, score, category, difficulty);
                
                activity.findViewById(R.id.saveHighscore).setVisibility(View.GONE);
                
                dialog.dismiss();
                showGameHighscoreDialog(activity, category, difficulty);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()  {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Only the key release saves, so one Enter press saves once rather than on both
                // down and up. Returning false lets the event continue through normal handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        activity.mRestoreBanner = false;
                        String playerName = nameEditText.getText().toString();
                        
                        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("last_name", playerName);
                        editor.commit();
                        
                        database.addEntry(playerName, score, category, difficulty);
                        
                        activity.findViewById(R.id.saveHighscore).setVisibility(View.GONE);
                        
                        dialog.dismiss();
                        showGameHighscoreDialog(activity, category, difficulty);
                    }
                    
                }
                return false;// pass on to be processed as usual
            }
        });                

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){    @Override
            public void onDismiss(DialogInterface dialog) {
                // Saving opens the high-score list before this runs, so the reference is cleared
                // only while it is still this dialog.
                if (activity.mModelessDialog == dialog)
                    activity.mModelessDialog = null;
                if (activity.mRestoreBanner)
                    activity.restoreAdMobBanner();
            }
        });
        btn = (Button) dialog.findViewById(R.id.btnCancel);
        btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // cancel also dismisses, so the dismiss listener runs with mRestoreBanner still
                // true and restores the banner.
                dialog.cancel();
            }
        });
        
        
        // Unlike the high-score list, an outside touch does not close this dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOwnerActivity(activity);
        
        activity.hideAdMobBanner();
        dialog.show();
        
    }
}
