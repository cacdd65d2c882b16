/*
 * Drives MainActivity and MemoryActivity under Robolectric with real clicks, key events and dialog
 * buttons, then checks views, toasts, started intents, shared preferences and files. Screens are
 * opened through launch or OpenScreens.track so that closeScreens can close them after each test.
 * The main looper only moves forward in short idle steps. Tests of persisted choices call restart
 * and then read the new activity. What carries over lives in the app's shared preferences, the
 * "memoryanimals" file and the high-score store, and each test starts from Robolectric's fresh
 * application.
 */
package com.ralrelio.matchinggameanimals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main menu's jobs: players, high scores, the menu, quitting and Play Games. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Runs after every test, closing every screen that launch or an explicit track call
     * registered, so none stays open into the next test.
     */
    @After
    public void closeScreens() {
        OpenScreens.closeAll();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The preferences BaseActivity keeps; the tests read its "rated", "runCnt" and "gAutoSignIn"
     * keys from here.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences(BaseActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** Short looper steps only: hideSystemUI's check throws 5-10 s after a resume. */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * setup takes the activity through create, start, resume and visible. It is registered for
     * closing, and then 200 ms of looper time let the work posted during start-up run before any
     * click.
     */
    private static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = OpenScreens.track(Robolectric.buildActivity(MainActivity.class).setup());
        idle(200);
        return controller;
    }

    /**
     * Destroys the old activity and builds a new one, so whatever is asserted afterwards must have
     * come from saved preferences or files, not from the old views.
     */
    private static MainActivity restart(ActivityController<MainActivity> controller) {
        controller.pause().stop().destroy();
        return launch().get();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Takes the text from the R.id.text child of the latest toast's view; this throws if no toast
     * has been shown yet.
     */
    private static String latestToast() {
        return text(ShadowToast.getLatestToast().getView().findViewById(R.id.text));
    }

    /**
     * Reads the adapter item at position from the high-score list dialog; items are
     * ScoreListHolder objects whose name field the tests compare.
     */
    private static GameHighscoreDialog.ScoreListHolder row(Dialog list, int position) {
        return (GameHighscoreDialog.ScoreListHolder) ((ListView) list.findViewById(R.id.listview)).getAdapter().getItem(position);
    }

    @Test
    public void playersChoiceIsShownKeptDropsSavedGameAndHidesPlayGames() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // A one-byte "memoryanimals" file stands for a saved game, so the test can see that
        // changing the player count deletes it.
        try (FileOutputStream out = app().openFileOutput("memoryanimals", Context.MODE_PRIVATE)) {
            out.write(1);
        }

        activity.findViewById(R.id.players_bar).performClick();
        Dialog dialog = latestDialog();
        dialog.findViewById(R.id.two_players).performClick();
        idle(300); // the click animation ends, then the dialog closes

        assertFalse(dialog.isShowing());
        assertEquals("2", text(activity.findViewById(R.id.button_players)));
        assertEquals(View.GONE, activity.findViewById(R.id.button_google).getVisibility());
        assertFalse(new File(app().getFilesDir(), "memoryanimals").exists());

        // After a full restart both the label "2" and the hidden sign-in button must come back
        // from stored state.
        activity = restart(controller);
        assertEquals("2", text(activity.findViewById(R.id.button_players)));
        assertEquals(View.GONE, activity.findViewById(R.id.button_google).getVisibility());
    }

    @Test
    public void playOpensEasyGameOrOffersContinueAndNewGameForASavedOne() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.button_play).performClick();
        idle(300);
        Dialog difficulty = latestDialog();
        assertEquals(app().getString(R.string.easy), text(difficulty.findViewById(R.id.memory)));
        difficulty.findViewById(R.id.memory).performClick();
        idle(100);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MemoryActivity.class.getName(), started.intent.getComponent().getClassName());
        // Easy is sent as a gameDifficulty extra of 0; the default -1 makes the check fail when
        // the extra is missing.
        assertEquals(0, started.intent.getIntExtra("gameDifficulty", -1));
        assertEquals(MainActivity.MEMORY_ACTIVITY, started.requestCode);

        // a saved, unfinished game: Continue or New game, and New game drops the save
        GameState saved = new GameState();
        // A 3 by 4 board with no turns taken is enough for the Play button to offer Continue
        // instead of the difficulty choice.
        saved.game = new MemoryHelper(3, 4);
        saved.writeToFile(app());
        activity.findViewById(R.id.button_play).performClick();
        idle(300);
        Dialog continuable = latestDialog();
        assertEquals(app().getString(R.string.continueTxt), text(continuable.findViewById(R.id.memory)));
        // In this dialog the scratch button is New game: it deletes the save, so readFromFile
        // returns null, and the dialog that follows offers Easy again.
        continuable.findViewById(R.id.scratch).performClick();
        idle(100);
        assertNull(GameState.readFromFile(app()));
        assertEquals(app().getString(R.string.easy), text(latestDialog().findViewById(R.id.memory)));
    }

    @Test
    public void highScoreButtonListsPresetsThenPlaceholdersUpTo99() {
        MainActivity activity = launch().get();

        activity.findViewById(R.id.button_highscore).performClick();
        Dialog typeDialog = latestDialog();
        assertEquals(app().getString(R.string.easy), text(typeDialog.findViewById(R.id.memory)));
        typeDialog.findViewById(R.id.memory).performClick();
        // idle(0) runs only the tasks already due, which is enough for the chosen list dialog to
        // open.
        idle(0);

        Dialog list = latestDialog();
        assertTrue(list instanceof GameHighscoreDialog);
        // The list always has MAX_ENTRIES rows: the ten preset scores take positions 0 to 9, and
        // the rows after them are dash placeholders, checked here at 10 and 98.
        assertEquals(HighScoreDatabase.MAX_ENTRIES, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals("Arthur", row(list, 0).name);
        assertEquals("Capi", row(list, 9).name);
        assertEquals("----------", row(list, 10).name);
        assertEquals("----------", row(list, 98).name);
    }

    @Test
    public void saveButtonStoresTypedNameWithOkOrEnterAndShowsItInItsPlace() {
        // Presets are seeded first so the new score has entries to rank against, and "last_name"
        // in MemoryActivity's preferences gives the name the save dialog fills in.
        SetPreScores.checkAndSetPreScores(app());
        app().getSharedPreferences("MemoryActivity", Context.MODE_PRIVATE).edit().putString("last_name", "Ann").commit();
        Intent intent = new Intent(app(), MemoryActivity.class).putExtra("gameDifficulty", 0).putExtra("numberOfPlayers", 1);
        // MemoryActivity is built straight from an intent for one player at easy difficulty, and
        // tracked so closeScreens closes it.
        MemoryActivity activity = OpenScreens.track(Robolectric.buildActivity(MemoryActivity.class, intent).setup()).get();
        idle(200);

        activity.findViewById(R.id.saveHighscore).performClick();
        Dialog save = latestDialog();
        EditText name = save.findViewById(R.id.editText);
        assertEquals("Ann", name.getText().toString());
        // The dialog shows the place the score will take, 1 here, before anything is saved.
        assertEquals("1", text(save.findViewById(R.id.place)));
        name.setText("Zoe");
        // OK saves the entry and opens the easy list: the new name is at row 0 and the preset
        // leader moves down to row 1.
        save.findViewById(R.id.btnOk).performClick();
        idle(0);

        Dialog list = latestDialog();
        assertTrue(list instanceof GameHighscoreDialog);
        assertEquals("Zoe", row(list, 0).name);
        assertEquals("Arthur", row(list, 1).name);
        list.dismiss();

        // the same score again ranks after the equal one; a blank name is stored as typed
        activity.findViewById(R.id.saveHighscore).performClick();
        save = latestDialog();
        name = save.findViewById(R.id.editText);
        // The prefill now holds Zoe, the name saved last, instead of the seeded Ann.
        assertEquals("Zoe", name.getText().toString());
        // Place 2 because an equal score ranks after the one already stored, so Zoe keeps row 0.
        assertEquals("2", text(save.findViewById(R.id.place)));
        name.setText("");
        // An Enter key-up sent to the dialog saves just as OK does, and the empty name lands at
        // row 1 between Zoe and Arthur.
        save.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle(0);

        list = latestDialog();
        assertEquals("Zoe", row(list, 0).name);
        assertEquals("", row(list, 1).name);
        assertEquals("Arthur", row(list, 2).name);
    }

    /**
     * The menu is an AlertDialog whose list adapter is a MenuListAdapter; choose and the menu test
     * unwrap it.
     */
    private static AlertDialog openMenu(MainActivity activity) {
        activity.findViewById(R.id.button_menu).performClick();
        return (AlertDialog) latestDialog();
    }

    /**
     * Finds rows by icon rather than by position, because the row count changes with the language.
     * Each row with itemImage is clicked, the menu must be closed afterwards, and idle(0) then
     * runs what the click posted.
     */
    private static void choose(MainActivity activity, int itemImage) {
        AlertDialog menu = openMenu(activity);
        ListMenu items = ((MenuListAdapter) menu.getListView().getAdapter()).menu;
        for (int i = 0; i < items.menuListArray.size(); i++)
            if (items.menuListArray.get(i).listItemImage == itemImage)
                menu.getListView().performItemClick(null, i, i);
        assertFalse(menu.isShowing());
        idle(0);
    }

    @Test
    public void menuItemsDoTheirJobs() {
        MainActivity activity = launch().get();
        ShadowActivity shadow = shadowOf(activity);
        String pkg = activity.getPackageName();

        // Nine rows with the default language.
        assertEquals(9, openMenu(activity).getListView().getAdapter().getCount());
        latestDialog().dismiss();
        // Language index 2 drops the pronunciation row, leaving eight.
        activity.mLanguages.selectedItem = 2; // French has no spoken names
        ListMenu items = ((MenuListAdapter) openMenu(activity).getListView().getAdapter()).menu;
        assertEquals(8, items.menuListArray.size());
        for (ListMenu.MenuItem item : items.menuListArray)
            assertTrue(item.listItemImage != R.drawable.menu_buttons_pronunciation);
        latestDialog().dismiss();

        // Share wraps its intent in a chooser.
        choose(activity, R.drawable.menu_buttons_share);
        assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());

        // rate: no store and no browser gives the toast, then the web address once a browser answers it
        choose(activity, R.drawable.menu_buttons_hand);
        // With nothing to handle it, no activity starts and the error toast shows, yet "rated" is
        // still stored as true.
        assertNull(shadow.getNextStartedActivity());
        assertEquals(app().getString(R.string.otherIntentException), latestToast());
        assertTrue(prefs().getBoolean("rated", false));
        // The web address is the playAppUri string followed by the package name. Registering a
        // browser for exactly that view intent lets the second tap open it.
        Uri web = Uri.parse(app().getString(R.string.playAppUri) + pkg);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "test.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        choose(activity, R.drawable.menu_buttons_hand);
        assertEquals(web, shadow.getNextStartedActivity().getData());

        // More apps finds no handler here either and shows the same toast.
        choose(activity, R.drawable.menu_buttons_more);
        assertEquals(app().getString(R.string.otherIntentException), latestToast());

        // Feedback opens a mailto URI whose subject starts with the fixed prefix and whose to
        // parameter is the sendErrorEmail string.
        choose(activity, R.drawable.menu_buttons_message);
        String mail = shadow.getNextStartedActivity().getData().toString();
        assertTrue(mail, mail.startsWith("mailto:?subject=Animal Memory Match 8.3 (25) "));
        assertTrue(mail, mail.endsWith("&to=" + app().getString(R.string.sendErrorEmail)));
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
        // next tap on feedback must end in the email-not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(activity, R.drawable.menu_buttons_message);
        assertEquals(app().getString(R.string.emailClientNotInstalledTxt), latestToast());

        choose(activity, R.drawable.menu_buttons_licence);
        Dialog licence = latestDialog();
        assertEquals(app().getString(R.string.sound_licences), text(licence.findViewById(R.id.licence_txt1)));
        licence.dismiss();

        choose(activity, R.drawable.menu_buttons_termofuse);
        AlertDialog terms = (AlertDialog) latestDialog();
        assertTrue(terms.isShowing());
        assertEquals(app().getString(R.string.termsOfUseTxt), text(terms.findViewById(android.R.id.message)));
    }

    @Test
    public void quitDialogAsksForRatingOnlyAfterAConfirmedQuit() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();

        // Back opens the quit dialog. On the first run its rating text is hidden and the third
        // button offers other apps.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog quit = latestDialog();
        assertEquals(View.GONE, quit.findViewById(R.id.quit_dlg_text1).getVisibility());
        assertEquals(app().getString(R.string.otherAppsTitle), text(quit.findViewById(R.id.quitDlgButtonRate)));
        // No closes the dialog and leaves the activity running.
        quit.findViewById(R.id.quitDlgButtonNo).performClick();
        assertFalse(quit.isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.close).performClick();
        // Yes finishes the activity and raises runCnt to 2; getInt's default of 1 would also fail
        // the check if the key were never written.
        latestDialog().findViewById(R.id.quitDlgButtonYes).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(2, prefs().getInt("runCnt", 1));

        // Once runCnt has reached 2, the next quit dialog shows the rating text and its third
        // button becomes Rate, which stores "rated".
        activity = restart(controller);
        activity.findViewById(R.id.close).performClick();
        quit = latestDialog();
        assertEquals(View.VISIBLE, quit.findViewById(R.id.quit_dlg_text1).getVisibility());
        assertEquals(app().getString(R.string.rateBtnTxt), text(quit.findViewById(R.id.quitDlgButtonRate)));
        quit.findViewById(R.id.quitDlgButtonRate).performClick();
        assertTrue(prefs().getBoolean("rated", false));
    }

    @Test
    public void playGamesButtonConnectsStaysOnAndOpensLeaderboard() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        assertNotNull(activity.zoomAnimator); // signed out: the button pulses

        // Tapping the button connects the client, stores gAutoSignIn and stops the pulsing
        // animator.
        activity.findViewById(R.id.button_google).performClick();
        idle(0);
        assertTrue(activity.mGoogleApiClient.isConnected());
        assertTrue(prefs().getBoolean("gAutoSignIn", false));
        assertNull(activity.zoomAnimator);

        // With gAutoSignIn stored, the new activity connects by itself, shows the on drawable and
        // never starts the pulse.
        activity = restart(controller);
        assertTrue(activity.mGoogleApiClient.isConnected());
        assertNull(activity.zoomAnimator);
        assertEquals(R.drawable.button_google_game_on,
                shadowOf(activity.findViewById(R.id.button_google).getBackground()).getCreatedFromResId());

        // While signed in, the high-score dialog's scratch button opens the medium leaderboard
        // with REQUEST_LEADERBOARD instead of the local list.
        activity.findViewById(R.id.button_highscore).performClick();
        latestDialog().findViewById(R.id.scratch).performClick();
        idle(0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BaseActivity.REQUEST_LEADERBOARD, started.requestCode);
        assertEquals(app().getString(R.string.MEDIUM_LEADERBOARD_ID), started.intent.getStringExtra("leaderboardId"));
    }
}
