/*
 * Robolectric tests that start the app through the package manager's launcher intent, build that
 * activity through setup and visible, and then run the main looper for half a second before
 * checking it. The first test checks the play button and the preset high scores, then draws the
 * window's decor view into a PNG file. The other two compare the lower ad box with and without the
 * paid extra, and use the banner failure log line to tell whether a banner was requested. Each
 * launched controller is tracked through OpenScreens and closed by the @After hook.
 */
package com.ralrelio.matchinggameanimals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as its host does: the manifest's launcher activity, launched with the launcher intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @After
    public void closeScreens() {
        OpenScreens.closeAll();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> launch(Intent intent) throws Exception {
        // Loads the class the intent resolved to, so the test follows whichever activity the
        // manifest marks as launcher.
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Tracked so that closeScreens can reach this controller after the test.
        ActivityController<Activity> controller =
                (ActivityController<Activity>) OpenScreens.track(Robolectric.buildActivity(launcher, intent).setup().visible());
        // settle briefly: well under the 5 s after which hideSystemUI's package check throws
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller;
    }

    private static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // Null when no activity in the manifest handles MAIN with the LAUNCHER category.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names a launcher activity", intent);
        return intent;
    }

    /**
     * Matches the whole message exactly, so any change to its wording makes this return false.
     */
    private static boolean nativeBannerFailed() {
        return ShadowLog.getLogsForTag("BaseActivity").stream()
                .anyMatch(log -> log.msg.equals("The native ad failed to load"));
    }

    @Test
    public void launcherOpensMainMenuWithPresetScoresAndWritesScreen() throws Exception {
        Activity activity = launch(launcherIntent()).get();

        assertTrue(activity instanceof MainActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_play).getVisibility());
        // The first argument stays 0 while difficulties 0, 1 and 2 are each checked for ten
        // entries right after the first launch.
        for (int difficulty = 0; difficulty < 3; difficulty++)
            assertEquals(10, HighScoreDatabase.getDatabase(activity).getSortedHighScores(0, difficulty).size());

        View root = activity.getWindow().getDecorView();
        // Uses the laid-out size, because createBitmap throws when the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run, and mkdirs does nothing
        // when the folder already exists.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "main.png"))) {
            // The quality of 100 is ignored for PNG, which is lossless. compress returns false if
            // encoding fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    @Test
    public void remoteDefaultsRunBannerChainToAnEmptyAdBox() throws Exception {
        MainActivity activity = (MainActivity) launch(launcherIntent()).get();

        // lower_banner_enable is true in the defaults: smart, fitted and native banners all fail, the box stays empty
        assertTrue(activity.mShowBannerAds);
        assertTrue(nativeBannerFailed());
        ViewGroup adBox = activity.findViewById(R.id.adViewLowerBox);
        assertEquals(0, adBox.getChildCount());
    }

    @Test
    public void paidLaunchRemovesAdBox() throws Exception {
        Activity activity = launch(launcherIntent().putExtra("paid", true)).get();

        // GONE rather than just empty, so the box takes no layout space.
        assertEquals(View.GONE, activity.findViewById(R.id.adViewLowerBox).getVisibility());
        assertFalse("no banner was asked for", nativeBannerFailed());
    }
}
