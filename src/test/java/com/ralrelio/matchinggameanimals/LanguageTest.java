/*
 * Checks language choice, the say toggle for spoken animal names, and the download of German
 * names, across MainActivity and MemoryActivity under Robolectric. The locale is set through
 * LocaleManager and talkSet through the app's shared preferences before a screen starts. A
 * loopback HttpServer on the port of downloadServerUrl serves the download. Download and unpacking
 * run in real time while dialogs appear on the main looper, so waitFor alternates idling the
 * looper with short sleeps. After each test, the server is stopped and every tracked screen is
 * closed.
 */
package com.ralrelio.matchinggameanimals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.medio.locale.LocaleManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Language choice, spoken names and their download from a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /**
     * These are the 35 names expected as l_<name>.ogg in the unpacked German folder, and the
     * folder must hold exactly this many files.
     */
    private static final String[] ANIMALS = {"bear", "bee", "bird", "cat", "chicken", "cow", "crocodile", "deer",
            "dog", "dolphin", "donkey", "duck", "eagle", "elephant", "fish", "fox", "frog", "giraffe", "goat", "horse",
            "kangaroo", "lion", "monkey", "mouse", "owl", "panda", "penguin", "pig", "rabbit", "rooster", "sheep",
            "snake", "tiger", "turtle", "wolf"};

    private HttpServer server;

    @After
    public void stopServerAndScreens() {
        if (server != null)
            server.stop(0);
        OpenScreens.closeAll();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // These are the preferences where the tests read and write talkSet and the per-language
        // download state under the key "de".
        return app().getSharedPreferences(BaseActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = OpenScreens.track(Robolectric.buildActivity(MainActivity.class).setup());
        // short steps only: hideSystemUI's check throws 5-10 s of looper time after a resume
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return controller;
    }

    /** German chosen, spoken names off, so the say button is what asks for the download. */
    private static MainActivity launchGermanSilent() {
        // The locale is set before launch so the menu starts in German.
        LocaleManager.setNewLocale(app(), "de", "");
        prefs().edit().putInt("talkSet", BaseActivity.SPEAK_NAME_NONE).commit();
        return launch().get();
    }

    /** Runs the main looper while background tasks go on in real time, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows 10 seconds of wall time. Each round runs the looper first, then checks the
        // condition, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static void click(View view) {
        // Idling after the click lets dialogs and other work the click posted appear before the
        // caller looks.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestAlert() {
        // Cast to the androidx AlertDialog that the menu builds, so getListView and getButton are
        // available.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static boolean alertShows(int messageId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns false when the latest dialog is not an androidx alert or is no longer showing.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing())
            return false;
        TextView message = dialog.findViewById(android.R.id.message);
        // The expected text comes from the dialog's own context, so it matches in the current
        // locale.
        return message != null && message.getText().toString().equals(dialog.getContext().getString(messageId));
    }

    private static int flagOf(MainActivity activity) {
        ImageButton flag = activity.findViewById(R.id.button_flag);
        // Reads the drawable resource the flag image was created from.
        return shadowOf(flag.getDrawable()).getCreatedFromResId();
    }

    /** Serves body on the port of downloadServerUrl; a null latch lets it answer at once. */
    private void serve(final byte[] body, final CountDownLatch release) throws Exception {
        // Listens on loopback at the port named in downloadServerUrl.
        int port = new URL(app().getString(R.string.downloadServerUrl)).getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            // Announces the full length, then sends the first 1024 bytes and flushes them. Every
            // body served must be at least 1024 bytes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, 0, 1024);
                out.flush();
                // With a latch, the client holds a partial download until countDown, which leaves
                // time to press Cancel.
                if (release != null)
                    release.await();
                out.write(body, 1024, body.length - 1024);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of losing it.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
    }

    @Test
    public void languageDialogListsFlagsAndChoiceRestartsMenuInIt() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        assertEquals(R.drawable.flag_en, flagOf(activity));

        click(activity.findViewById(R.id.button_flag));
        ListView list = latestAlert().getListView();
        ListAdapter adapter = list.getAdapter();
        // The three rows come in the order English, German, French. Only row 0 is checked, because
        // English is the current language.
        assertEquals(3, adapter.getCount());
        String[] names = {"English", "German", "French"};
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.langListItemName)).getText().toString());
            assertEquals(i == 0, ((RadioButton) row.findViewById(R.id.langListItemChecked)).isChecked());
        }

        // Choosing position 2 saves French and restarts the menu, so the controller then holds a
        // new instance.
        list.performItemClick(adapter.getView(2, null, list), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity french = controller.get();
        assertTrue(french != activity);
        assertEquals("fr", LocaleManager.getLanguage(app()));
        assertEquals(R.drawable.flag_fr, flagOf(french));
        // The restarted menu reads its strings in French.
        assertEquals("Annuler", french.getString(R.string.buttonCancel));
        // French has no spoken names: no say button
        assertEquals(View.GONE, french.findViewById(R.id.button_say).getVisibility());
    }

    @Test
    public void sayButtonTogglesEnglishSpokenNames() {
        MainActivity activity = launch().get();
        ToggleButton say = activity.findViewById(R.id.button_say);
        assertEquals(View.VISIBLE, say.getVisibility());
        // With English and the default settings, spoken names are on.
        assertTrue(say.isSelected());

        // Each toggle writes talkSet at once: off stores SPEAK_NAME_NONE, on stores
        // SPEAK_NAME_FIRST.
        click(say);
        assertFalse(say.isSelected());
        assertEquals(BaseActivity.SPEAK_NAME_NONE, prefs().getInt("talkSet", -1));

        click(say);
        assertTrue(say.isSelected());
        assertEquals(BaseActivity.SPEAK_NAME_FIRST, prefs().getInt("talkSet", -1));
    }

    @Test
    public void yesDownloadsGermanNamesFromLocalServerAndTurnsThemOn() throws Exception {
        // Serves the archive kept under stubs, with no latch.
        serve(Files.readAllBytes(Paths.get("stubs/pronunciation-server/pronunciation_de_1.zip")), null);
        MainActivity activity = launchGermanSilent();
        ToggleButton say = activity.findViewById(R.id.button_say);
        assertFalse(say.isSelected());

        click(say);
        // German names are not on the device, so turning them on asks to download them first.
        assertTrue(alertShows(R.string.downloadQuestion));
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyProgressDialog);

        // The "de" preference reads 1 once the download and unpacking have finished.
        waitFor(() -> prefs().getInt("de", BaseActivity.PRONUNCIATION_NONE) == 1);
        File dir = new File(activity.getFilesDir(), "de");
        for (String animal : ANIMALS)
            assertTrue(animal, new File(dir, "l_" + animal + ".ogg").length() > 0);
        assertEquals(ANIMALS.length, dir.list().length);
        // the archive is gone once unpacked
        assertFalse(new File(activity.getFilesDir(), "pronunciation_de_1.zip").exists());
        assertTrue(say.isSelected());
        assertEquals(BaseActivity.SPEAK_NAME_FIRST, prefs().getInt("talkSet", -1));

        // a turned card in the game now says its name from the downloaded file
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600, 0));
        Intent game = new Intent(app(), MemoryActivity.class).putExtra("numberOfPlayers", 1).putExtra("paid", true)
                .putExtra("talkSet", BaseActivity.SPEAK_NAME_FIRST);
        MemoryActivity memory = OpenScreens.track(Robolectric.buildActivity(MemoryActivity.class, game).setup()).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The test sends only a DOWN event at (1, 1), inside cell 0, to turn that card.
        memory.findViewById(R.id.memoryview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        GameState state = ReflectionHelpers.getField(memory, "gameState");
        MediaPlayer clip = ReflectionHelpers.getField(ReflectionHelpers.getField(memory, "audioPlayer"), "player");
        // For German the clip comes from the downloaded file path, not from a raw resource.
        assertEquals(DataSource.toDataSource(new File(dir, "l_" + MemoryView.ANIMALS[state.game.getCard(0)] + ".ogg").getPath()),
                shadowOf(clip).getDataSource());
    }

    @Test
    public void declinedFailedCancelledAndOfflineDownloadsLeaveNamesOff() throws Exception {
        MainActivity activity = launchGermanSilent();
        ToggleButton say = activity.findViewById(R.id.button_say);

        // No: the names stay off and the refusal is kept
        click(say);
        // No stores PRONUNCIATION_DISCARDED for German and leaves the toggle off.
        click(latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(BaseActivity.PRONUNCIATION_DISCARDED, prefs().getInt("de", -1));
        assertFalse(say.isSelected());

        // server stopped: the error offers Try again
        click(say);
        // No server has been started in this test, so nothing answers on the port and the download
        // fails.
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> alertShows(R.string.operationFailed));
        assertEquals(activity.getString(R.string.buttonTryAgain),
                latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Try again, now served something that is no archive: unpacking fails the same way
        serve(new byte[4096], null);
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> alertShows(R.string.operationFailed));
        assertFalse(new File(activity.getFilesDir(), "de").exists());
        assertFalse(new File(activity.getFilesDir(), "pronunciation_de_1.zip").exists());
        click(latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE));
        // Frees the port so the next serve can bind to it.
        server.stop(0);

        // Cancel while the download runs: the aborted message
        CountDownLatch release = new CountDownLatch(1);
        serve(new byte[4096], release);
        click(say);
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        click(progress.getButton(DialogInterface.BUTTON_NEGATIVE));
        // Releasing the latch lets the server's handler finish instead of waiting forever.
        release.countDown();
        waitFor(() -> alertShows(R.string.operationAborted));
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));

        // no network: the no-connection error
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(say);
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(alertShows(R.string.noInternetConn));
        assertFalse(say.isSelected());
        // The earlier refusal is still stored.
        assertEquals(BaseActivity.PRONUNCIATION_DISCARDED, prefs().getInt("de", -1));
    }

    /** Opens the game as the menu's Play and Easy do, with the spoken-name setting the menu has. */
    private static MemoryActivity playEasy(MainActivity menu) {
        // Opens the menu's game dialog and chooses the memory game from it.
        click(menu.findViewById(R.id.button_play));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.memory));
        // Takes the intent the menu started for a result, so the game receives exactly the menu's
        // extras.
        Intent game = shadowOf(menu).getNextStartedActivityForResult().intent;
        MemoryActivity memory = OpenScreens.track(Robolectric.buildActivity(MemoryActivity.class, game).setup()).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return memory;
    }

    /** Turns the top left card and checks the raw clip that plays for it. */
    private static void assertFirstCardPlays(MemoryActivity memory, String prefix) {
        // Gives every source a 600 ms duration so the shadow player can prepare it.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600, 0));
        // A DOWN at (1, 1) lands in cell 0, which is the card whose clip is checked.
        memory.findViewById(R.id.memoryview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        GameState state = ReflectionHelpers.getField(memory, "gameState");
        MediaPlayer clip = ReflectionHelpers.getField(ReflectionHelpers.getField(memory, "audioPlayer"), "player");
        // The prefix is "" for the animal's own sound and "l_" for the English spoken name.
        assertEquals(memory.getResources().getIdentifier(prefix + MemoryView.ANIMALS[state.game.getCard(0)], "raw",
                memory.getPackageName()), shadowOf(clip).getSourceResId());
    }

    @Test
    public void frenchGameWithNamesOnPlaysTheAnimalsOwnSound() {
        LocaleManager.setNewLocale(app(), "fr", "");
        // Names are switched on, but French has none, so the game plays the animal's own sound.
        prefs().edit().putInt("talkSet", BaseActivity.SPEAK_NAME_FIRST).commit();
        MemoryActivity memory = playEasy(launch().get());
        assertEquals(View.GONE, memory.findViewById(R.id.button_say).getVisibility());
        assertFirstCardPlays(memory, "");
    }

    @Test
    @Config(qualifiers = "ja")
    public void unsupportedPhoneLanguageGivesEnglishInMenuAndGame() {
        MainActivity menu = launch().get();
        // The menu falls back to English, shown by the English flag.
        assertEquals(R.drawable.flag_en, flagOf(menu));
        MemoryActivity memory = playEasy(menu);
        ToggleButton say = memory.findViewById(R.id.button_say);
        assertEquals(View.VISIBLE, say.getVisibility());
        // In the game, English names are on by default, so the say button shows and is selected.
        assertTrue(say.isSelected());
        assertFirstCardPlays(memory, "l_");
    }
}
