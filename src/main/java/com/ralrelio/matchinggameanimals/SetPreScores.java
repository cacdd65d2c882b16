/*
 * Seeds the high-score database once, on first run, with ten preset entries for each of the three
 * memory-game levels. A boolean in the "MA2preferences" store counts as true when absent, and
 * checkAndSetPreScores clears it before inserting anything. Each table row is parsed and passed to
 * HighScoreDatabase.addEntry with the memory game type and the level that belongs to its table.
 */
package com.ralrelio.matchinggameanimals;

import android.content.Context;
import android.content.SharedPreferences;

// initializes preset high scores
public class SetPreScores {

    
    /**
     * Each entry is {name, score}; the score is text parsed with Integer.parseInt, so it must be a
     * decimal int. The three tables differ only in the last addEntry argument: EASY_MODE,
     * MEDIUM_MODE and HARD_MODE.
     */
    private static String[][] firstScores = { 
	{"Arthur", "325"}, {"Lori", "342"},
	{"Pink", "371"}, 
		{"Radka", "433"}, 
	{"Kris", "448"},
	{"Andre", "501"}, 
		{"Cooper", "515"}, 
	{"Vika", "533"},
		{"Luna", "555"}, 
	{"Capi", "653"},	
    };

    
    private static String[][] secondScores = { 
	{"Diamond", "838"}, {"Lunatic", "918"},
	{"Mark", "1017"}, 
		{"Pixie", "1118"}, 
	{"Loony", "1325"},
	{"Loka", "1551"}, 
		{"Tom", "1773"}, 
	{"Rocket", "2380"},
		{"Pinki", "2566"}, 
	{"Joe", "3332"},	
    };

    
    private static String[][] thirdScores = { 
	{"Beefy", "1066"}, {"Hunter", "1085"},
	{"Spacer", "1677"}, 
		{"Queen",   "2111"}, 
	{"Lady", "2318"},
	{"Lord", "2433"}, 
		{"Gremlin", "2477"},
	{"Radziu", "2705"}, 
		{"Julia", "2876"}, 
	{"Rocky", "3016"},
	    
    };
    
    /**
     * Once this flag is false, every later call returns without touching the database.
     */
    private static String presetFlagKey = "preSetKey";

    // sets preset high scores when app is initialized for the first time
    public static void checkAndSetPreScores(Context context) {
	SharedPreferences preferences = context.getSharedPreferences("MA2preferences", Context.MODE_PRIVATE);
	if (preferences.getBoolean(presetFlagKey, true)) {
	    // commit writes synchronously, and because the flag is cleared before the inserts, a
	    // failed insert is not retried on a later launch.
	    preferences.edit().putBoolean(presetFlagKey, false).commit();
	    HighScoreDatabase db = HighScoreDatabase.getDatabase(context);
	    
	    for (int i = 0; i < firstScores.length; i++) {
		String pair[] = firstScores[i];
		String user = pair[0];
		String score = pair[1];
		
		// A parse or insert failure on one row is printed and the loop goes on with the next row,
		// so the other entries are still added.
		try {
		    db.addEntry(user, Integer.parseInt(score), MainActivity.GAME_TYPE_MEMORY, GameTypeDialog.EASY_MODE);		    
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	    
	    for (int i = 0; i < secondScores.length; i++) {
		String pair[] = secondScores[i];
		String user = pair[0];
		String score = pair[1];
		
		try {
		    db.addEntry(user, Integer.parseInt(score), MainActivity.GAME_TYPE_MEMORY, GameTypeDialog.MEDIUM_MODE);		    
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	    
	    for (int i = 0; i < thirdScores.length; i++) {
		String pair[] = thirdScores[i];
		String user = pair[0];
		String score = pair[1];
		
		try {
		    db.addEntry(user, Integer.parseInt(score), MainActivity.GAME_TYPE_MEMORY, GameTypeDialog.HARD_MODE);		    
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
	    }

	}
    }    
}
