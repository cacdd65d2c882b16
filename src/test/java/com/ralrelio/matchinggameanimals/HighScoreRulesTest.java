/*
 * Checks HighScoreDatabase ranking and trimming, and the save rule that GameHelper applies when it
 * shows the win window. Ranking is per table, chosen by the last two arguments of addEntry and the
 * query calls. A lower score ranks higher, and an equal score ranks after the entries already
 * stored. The last test seeds the preset scores, fills the medium table with 99 rows, and calls
 * the win window with and without a connected client at the last level and an earlier one. It then
 * reads what was stored.
 */
package com.ralrelio.matchinggameanimals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ranking of HighScoreDatabase and the local saving rule of GameHelper. */
@RunWith(RobolectricTestRunner.class)
public class HighScoreRulesTest {

    @After
    public void closeScreens() {
        OpenScreens.closeAll();
    }

    private static HighScoreDatabase db() {
        // Uses the same database that the app's screens use.
        return HighScoreDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void lowerScoreRanksFirstAndTiesRankAfterEarlierEntries() {
        HighScoreDatabase db = db();
        // In table (0, 0), the stored scores are 10, 20 and 20. The entry "other difficulty" goes
        // to table (0, 1) and must not affect the ranks.
        db.addEntry("a", 10, 0, 0);
        db.addEntry("b", 20, 0, 0);
        db.addEntry("c", 20, 0, 0);
        db.addEntry("other difficulty", 1, 0, 1);

        // A new 5 ranks 1st and a new 15 ranks 2nd. A new 20 ranks 4th, after both stored 20s.
        assertEquals(1, db.getPositionForScore(5, 0, 0));
        assertEquals(2, db.getPositionForScore(15, 0, 0));
        assertEquals(4, db.getPositionForScore(20, 0, 0));
        List<HighScoreDatabase.HighScoreEntry> list = db.getSortedHighScores(0, 0);
        // Equal scores keep their insertion order: b before c.
        assertEquals("b", list.get(1).name);
        assertEquals("c", list.get(2).name);
    }

    @Test
    public void listIsCutAt99AndTheRestIsDeleted() {
        HighScoreDatabase db = db();
        // Adds 105 rows from score 105 down to 1.
        for (int score = 105; score >= 1; score--)
            db.addEntry("p" + score, score, 0, 2);

        List<HighScoreDatabase.HighScoreEntry> list = db.getSortedHighScores(0, 2);
        // Only the 99 lowest scores remain, so the last kept score is 99.
        assertEquals(99, list.size());
        assertEquals(99, list.get(98).score);
        // rows 100-105 are gone: a score above all of them now ranks 100th
        assertEquals(100, db.getPositionForScore(1000, 0, 2));
    }

    @Test
    public void lastLevelStoresOrOffersToSaveOnlyWithinTheKeptRows() {
        Intent game = new Intent(RuntimeEnvironment.getApplication(), MemoryActivity.class).putExtra("paid", true);
        MemoryActivity activity = OpenScreens.track(Robolectric.buildActivity(MemoryActivity.class, game).setup()).get();
        // Seeds the preset scores before the 99 extra medium rows are added.
        SetPreScores.checkAndSetPreScores(activity);
        // A connected client passed to init stands for a signed-in player. null stands for signed
        // out.
        GoogleApiClient client = new GoogleApiClient.Builder(activity).build();
        client.connect();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 99; i++)
            db().addEntry("x", 1, 0, 1);

        GameHelper helper = new GameHelper();
        helper.init(activity, 0, 1, null);
        helper.showWinWindowNow(5, 1, "", 0, 0, 10); // rank 100 of medium: signed out, a full table offers no save
        assertEquals(View.GONE, activity.findViewById(R.id.saveHighscore).getVisibility());
        helper.init(activity, 0, 1, client);
        helper.showWinWindow(5, 1, "", 0, 0, 10); // signed in, nothing is stored past the 99 kept rows
        helper.init(activity, 0, 2, client);
        helper.showWinWindow(5, 1, "", 0, 0, 9); // not the last level
        helper.showWinWindow(5, 1, "", 0, 0, 10);
        helper.init(activity, 0, 2, null);
        helper.showWinWindow(6, 1, "", 0, 0, 10); // signed out
        helper.showWinWindowNow(6, 1, "", 0, 0, 10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.saveHighscore).getVisibility());

        assertEquals(110, db().getPositionForScore(100000, 0, 1)); // 10 presets + 99, nothing added
        // Of the calls on the hard table, only the signed-in call at level 10 stored a row. Its
        // score of 5 ranks first under the name Player.
        List<HighScoreDatabase.HighScoreEntry> hard = db().getSortedHighScores(0, 2);
        assertEquals(11, hard.size());
        assertEquals("Player", hard.get(0).name);
        assertEquals(5, hard.get(0).score);
    }
}
