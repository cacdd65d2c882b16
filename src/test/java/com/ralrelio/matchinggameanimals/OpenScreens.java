package com.ralrelio.matchinggameanimals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;

/**
 * Screens a test started. Robolectric's AudioTrack does not block, so the music's decode thread
 * of a screen left running would spin for the rest of the run: tests close them when they end.
 */
final class OpenScreens {
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    private OpenScreens() {
    }

    static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        controllers.add(controller);
        return controller;
    }

    static void closeAll() {
        for (ActivityController<?> controller : controllers)
            controller.close();
        controllers.clear();
    }
}
