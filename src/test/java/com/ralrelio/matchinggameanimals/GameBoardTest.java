/*
 * Plays MemoryActivity under Robolectric by launching it with intent extras, tapping board cells
 * with touch events aimed at computed cell centres, and advancing the paused main looper so
 * flip-back timeouts and fades run. The private gameState field is read by reflection, so the
 * helpers can find pairs, mismatches and hidden cells on the live board before tapping. The tests
 * then check score texts, the win window, the level counter and the saved file. Waiting for the
 * win window mixes a real sleep with a looper idle, because a java.util.Timer raises it. After
 * each test, OpenScreens closes every screen that was tracked.
 */
package com.ralrelio.matchinggameanimals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The memory board as MainActivity.startMemoryGame opens it, played by tapping its cards. */
@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {

    /**
     * Runs after every test. It also runs mid-test in the spoken-name test, so a second launch
     * starts with no earlier screen alive.
     */
    @After
    public void closeScreens() {
        OpenScreens.closeAll();
    }

    private static ActivityController<MemoryActivity> launch(int players) {
        return launch(players, BaseActivity.SPEAK_NAME_NONE);
    }

    /**
     * The extras pick category 0, difficulty 0 (easy), full volume and the paid flag. Easy gives
     * the 3 by 4 board that the first test asserts.
     */
    private static ActivityController<MemoryActivity> launch(int players, int talkSet) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoryActivity.class)
                .putExtra("category", 0).putExtra("gameDifficulty", 0).putExtra("numberOfPlayers", players)
                .putExtra("playerVolume", 100).putExtra("paid", true).putExtra("talkSet", talkSet);
        // setup() takes the activity through create, start and resume. track registers the
        // controller so closeAll can end it later.
        ActivityController<MemoryActivity> controller = OpenScreens.track(Robolectric.buildActivity(MemoryActivity.class, intent).setup());
        // Gives posted startup work 400 ms of looper time before the test's first tap.
        idle(400);
        return controller;
    }

    /**
     * Moves the main looper's clock forward and runs every task that falls due in that span. The
     * flip-back timeout and the clock only advance through calls like this.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static GameState state(MemoryActivity activity) {
        // This returns the activity's live object, not a copy, so later reads see what taps
        // changed.
        return ReflectionHelpers.getField(activity, "gameState");
    }

    /**
     * Turns a row-major cell index into the centre of its cell and sends DOWN then UP there. For 3
     * columns and a 300 by 400 view, each cell is 100 by 100, and cell 4 (column 1, row 1) is
     * tapped at x 150, y 150. Cell sizes use integer division of the view size.
     */
    private static void tap(MemoryActivity activity, int cell) {
        View view = activity.findViewById(R.id.memoryview);
        MemoryHelper game = state(activity).game;
        int width = view.getWidth() / game.getColumns();
        int height = view.getHeight() / game.getRows();
        float x = (cell % game.getColumns()) * width + width / 2f;
        float y = (cell / game.getColumns()) * height + height / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    // the other cell with the same animal
    private static int pairOf(MemoryHelper game, int cell) {
        // Scans every cell and returns the first other cell with an equal card value.
        for (int other = 0; other < game.getRows() * game.getColumns(); other++)
            if (other != cell && game.getCard(other) == game.getCard(cell))
                return other;
        // Fails the test outright instead of tapping a wrong cell.
        throw new AssertionError("no pair for cell " + cell);
    }

    // two face-down cells with different animals
    private static int[] mismatch(MemoryHelper game) {
        // first holds the lowest face-down cell. The result pairs it with the first later
        // face-down cell that holds another animal. With hidden cards A, A, B in cells 0 to 2, it
        // returns {0, 2}.
        int first = -1;
        for (int cell = 0; cell < game.getRows() * game.getColumns(); cell++) {
            // Skips matched and face-up cells, so a finished pair is never picked.
            if (game.getState(cell) != MemoryHelper.HIDDEN)
                continue;
            if (first == -1)
                first = cell;
            else if (game.getCard(cell) != game.getCard(first))
                return new int[] {first, cell};
        }
        throw new AssertionError("no mismatch left");
    }

    private static void tapAllPairs(MemoryActivity activity) {
        MemoryHelper game = state(activity).game;
        // After a cell and its partner are matched, the partner is no longer HIDDEN, so later
        // passes skip it. Each pair therefore costs exactly one move.
        for (int cell = 0; cell < game.getRows() * game.getColumns(); cell++) {
            if (game.getState(cell) == MemoryHelper.HIDDEN) {
                tap(activity, cell);
                tap(activity, pairOf(game, cell));
            }
        }
    }

    // GameHelper shows the win window from a java.util.Timer 1.5 s of real time later
    private static void waitForWinWindow() throws InterruptedException {
        // Sleeps 100 ms longer than the timer's delay, then idles the looper so any work handed to
        // the main thread is done before the asserts.
        Thread.sleep(1600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the distinct card values on the board. It is used to compare the animals of two
     * levels.
     */
    private static Set<Integer> animals(MemoryHelper game) {
        Set<Integer> animals = new HashSet<>();
        for (int cell = 0; cell < game.getRows() * game.getColumns(); cell++)
            animals.add(game.getCard(cell));
        return animals;
    }

    @Test
    public void levelPlayedToWinWindowThenNextDealsOtherAnimals() throws Exception {
        MemoryActivity activity = launch(1).get();
        GameState gameState = state(activity);
        MemoryHelper level1 = gameState.game;
        assertEquals(3, level1.getColumns());
        assertEquals(4, level1.getRows());
        // Twelve cells hold six animals, so each animal appears exactly twice.
        assertEquals(6, animals(level1).size());

        int[] wrong = mismatch(level1);
        tap(activity, wrong[0]);
        tap(activity, wrong[1]);
        // A mismatch puts the board into its waiting state until the cards flip back.
        assertTrue(level1.isWaitingForTimeout());
        tap(activity, pairOf(level1, wrong[0]));
        assertEquals("taps while waiting are ignored", MemoryHelper.HIDDEN, level1.getState(pairOf(level1, wrong[0])));
        // 1000 ms of looper time covers the flip-back. The mismatched card then shows HIDDEN
        // again.
        idle(1000);
        assertFalse(level1.isWaitingForTimeout());
        assertEquals(MemoryHelper.HIDDEN, level1.getState(wrong[0]));

        // Six pairs at one move each, plus the mismatch, give the 7 moves checked next.
        tapAllPairs(activity);
        assertTrue(level1.isDone());
        assertEquals("every move counts", "7", text(activity, R.id.player_1_score));
        assertFalse("the clock stops", gameState.timerControl);
        waitForWinWindow();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.win_layout).getVisibility());
        assertEquals("Moves: 7", text(activity, R.id.winscore));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.win_clock).getVisibility());
        // Next only responds after the fade-in. 600 more milliseconds of looper time let it
        // finish.
        idle(600);
        assertTrue("Next works once the window has faded in", activity.findViewById(R.id.next).isEnabled());
        assertTrue(activity.findViewById(R.id.next).performClick());
        idle(400);
        assertEquals(2, gameState.levelCounter);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.win_layout).getVisibility());
        assertFalse(gameState.game.isStarted());
        // The intersection of the two levels' animal sets must be empty.
        Set<Integer> common = animals(gameState.game);
        common.retainAll(animals(level1));
        assertTrue("level 2 shows other animals", common.isEmpty());
        assertEquals("moves are kept across levels", "7", text(activity, R.id.player_1_score));
    }

    @Test
    public void turnedCardPlaysItsAnimalOrItsEnglishNameWhenSpokenNamesAreOn() {
        // Each media source gets a 600 ms duration with no preparation delay, so the shadow player
        // can prepare it.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600, 0));
        for (int talkSet : new int[] {BaseActivity.SPEAK_NAME_NONE, BaseActivity.SPEAK_NAME_FIRST}) {
            MemoryActivity activity = launch(1, talkSet).get();
            MemoryHelper game = state(activity).game;
            tap(activity, 0);
            String animal = MemoryView.ANIMALS[game.getCard(0)];
            // The expected raw resource is the animal's name, with "l_" in front when the spoken
            // name plays first.
            String expected = talkSet == BaseActivity.SPEAK_NAME_FIRST ? "l_" + animal : animal;
            // audioPlayer and its player field are both private, so reflection reads the
            // MediaPlayer that was last given a clip.
            MediaPlayer clip = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "audioPlayer"), "player");
            assertEquals(activity.getResources().getIdentifier(expected, "raw", activity.getPackageName()),
                    shadowOf(clip).getSourceResId());
            closeScreens();
            // Deleting the saved state makes the second pass deal a fresh board instead of
            // continuing the first one.
            GameState.removeSavedGameState(activity);
        }
    }

    @Test
    public void backgroundInMatrixModeIsScaledToItsFrameWidthOnTheFirstLayout() {
        CustomImageViewAnimals background = new CustomImageViewAnimals(RuntimeEnvironment.getApplication());
        background.setScaleType(ImageView.ScaleType.MATRIX);
        // Gives a 360 by 200 bitmap, laid out into a 720 by 400 frame.
        background.setImageDrawable(new BitmapDrawable(background.getResources(), Bitmap.createBitmap(360, 200, Bitmap.Config.ARGB_8888)));
        background.layout(0, 0, 720, 400);
        float[] values = new float[9];
        background.getImageMatrix().getValues(values);
        // The expected scale uses the drawable's intrinsic width rather than 360, because a
        // BitmapDrawable's intrinsic size depends on density scaling.
        assertEquals(720f / background.getDrawable().getIntrinsicWidth(), values[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    @Config(qualifiers = "land")
    public void hardBoardInLandscapeSwapsTheTableSize() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoryActivity.class)
                .putExtra("gameDifficulty", 2).putExtra("numberOfPlayers", 1).putExtra("paid", true);
        // Only the table size is read, so no looper time is run.
        MemoryHelper game = state(OpenScreens.track(Robolectric.buildActivity(MemoryActivity.class, intent).setup()).get()).game;
        // hard level 1 is 6 across, 8 down in portrait
        assertEquals(8, game.getColumns());
        assertEquals(6, game.getRows());
    }

    @Test
    public void twoPlayersMismatchPassesTurnAndWinnerIsNamed() throws Exception {
        MemoryActivity activity = launch(2).get();
        GameState gameState = state(activity);
        MemoryHelper game = gameState.game;

        int[] wrong = mismatch(game);
        tap(activity, wrong[0]);
        tap(activity, wrong[1]);
        // Two-player scores count pairs, so a mismatch adds nothing for player index 0.
        assertEquals("player 1 scores no pair", 0, gameState.playersScore[0]);
        assertEquals(0, gameState.activePlayer);
        // The turn passes to index 1 only when the flip-back timeout runs.
        idle(1000);
        assertEquals(1, gameState.activePlayer);

        tapAllPairs(activity);
        // Player 2 then takes all six pairs. The score array has four slots, and the other three
        // stay 0.
        assertArrayEquals(new int[] {0, 6, 0, 0}, gameState.playersScore);
        assertEquals("6", text(activity, R.id.player_2_score));
        waitForWinWindow();
        assertEquals("Player 2 wins!", text(activity, R.id.winscore));
        assertEquals(View.GONE, activity.findViewById(R.id.clock).getVisibility());
    }

    @Test
    public void lastLevelShowsTimeBestTimeAndSaveButton() throws Exception {
        // Builds a saved game one pair from the end: level 10, 75 seconds on the clock, and 40
        // moves.
        GameState saved = new GameState();
        saved.levelCounter = 10;
        saved.timeCounter = 75;
        saved.playersScore[0] = 40;
        saved.game = new MemoryHelper(5, 6);
        // A 5 by 6 board has 30 cells, so 15 animals fill it with pairs.
        saved.game.deal(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}, new Random());
        // Turns every pair except animal 0 through the model directly, leaving exactly one pair
        // face down.
        for (int cell = 0; cell < 30; cell++) {
            if (saved.game.getCard(cell) != 0 && saved.game.getState(cell) == MemoryHelper.HIDDEN) {
                saved.game.turn(cell);
                saved.game.turn(pairOf(saved.game, cell));
            }
        }
        // The next launch finds this file and continues the game.
        saved.writeToFile(RuntimeEnvironment.getApplication());

        MemoryActivity activity = launch(1).get();
        MemoryHelper game = state(activity).game;
        // The first face-down cell on the restored board is one card of the last pair, and pairOf
        // finds the other.
        int last = 0;
        while (game.getState(last) != MemoryHelper.HIDDEN)
            last++;
        tap(activity, last);
        tap(activity, pairOf(game, last));
        waitForWinWindow();
        // 40 saved moves plus this final pair make 41. The 75 seconds show as 00:01:15.
        assertEquals("Moves: 41", text(activity, R.id.winscore));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.win_clock).getVisibility());
        assertEquals("Your time: 00:01:15", text(activity, R.id.win_clock_value));
        assertEquals("Best time: 00:01:15", text(activity, R.id.win_best_time_value));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.win_best_time_value).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.saveHighscore).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home).getVisibility());
    }

    @Test
    public void backArrowSavesGameAndContinueRestoresBoardScoreAndTimeout() throws Exception {
        ActivityController<MemoryActivity> controller = launch(1);
        MemoryActivity activity = controller.get();
        MemoryHelper game = state(activity).game;
        // Cell 0 and its partner give move 1. The mismatch that follows is move 2.
        tap(activity, 0);
        tap(activity, pairOf(game, 0));
        int[] wrong = mismatch(game);
        tap(activity, wrong[0]);
        tap(activity, wrong[1]);
        // One second of looper time advances the game clock to 1.
        idle(1000);
        assertEquals(1, state(activity).timeCounter);
        int[] wrongAgain = mismatch(game);
        // Move 3 is a second mismatch. It is left waiting when the screen is closed.
        tap(activity, wrongAgain[0]);
        tap(activity, wrongAgain[1]);

        // The back arrow finishes the activity with RESULT_OK and writes the saved state, which
        // the file read below confirms.
        activity.findViewById(R.id.button_arrow_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Drives the old activity through pause, stop and destroy, as leaving the screen would.
        controller.pause().stop().destroy();
        GameState saved = GameState.readFromFile(activity);
        assertNotNull(saved);
        assertFalse(saved.isGameOver);

        // the main menu offers Continue for this file and starts the screen the same way
        ActivityController<MemoryActivity> again = launch(1);
        // and a rotation keeps it too
        again.recreate();
        MemoryActivity continued = again.get();
        MemoryHelper restored = state(continued).game;
        // The old activity's board object is still referenced here, so its cards and states serve
        // as the expected snapshot.
        for (int cell = 0; cell < 12; cell++) {
            assertEquals(game.getCard(cell), restored.getCard(cell));
            assertEquals(game.getState(cell), restored.getState(cell));
        }
        assertEquals("3", text(continued, R.id.player_1_score));
        assertEquals("00:00:01", text(continued, R.id.clock_value));
        assertTrue(restored.isWaitingForTimeout());
        // The pending flip-back is scheduled again on restore. 700 ms of looper time lets it run.
        idle(700);
        assertFalse("the pending timeout runs again", restored.isWaitingForTimeout());
        assertEquals(MemoryHelper.HIDDEN, restored.getState(wrongAgain[0]));
        assertEquals(MemoryHelper.MATCHED, restored.getState(0));
    }
}
