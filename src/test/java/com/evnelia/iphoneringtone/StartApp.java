/*
 * Runs the app's real launch path and shows its main screen as text. launch reads the launcher
 * intent from the package manager, starts that activity, waits for the next activity it starts and
 * brings that one up, moving the first through the lifecycle steps Android takes when one activity
 * replaces another. SongListTest reuses launch for its launcher test. start prints the activity
 * names, the title banner, one line per song row and the ad banner.
 */
package com.evnelia.iphoneringtone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its users do, with Robolectric as the device, and prints what its main screen
 * shows. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts the launcher's activity, waits for the activity that it opens, then shows that one. */
    static ActivityController<? extends Activity>[] launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so the test starts whichever activity the
        // app declares there.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        Intent next = null;
        // Waits in wall-clock time, up to 50 × 100 ms = 5 s, and does not advance the looper,
        // checking after each sleep whether the splash has started anything. If nothing arrives,
        // next stays null and building the activity below throws.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        // The splash is paused before the next activity comes up and stopped after it, the order
        // Android follows when one activity replaces another.
        splash.pause();
        ActivityController<? extends Activity> main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        main.setup();
        splash.stop();
        // Index 0 holds the launcher's activity and index 1 the activity it opened.
        return new ActivityController[]{splash, main};
    }

    @Test
    public void start() throws Exception {
        ActivityController<? extends Activity>[] started = launch();
        Activity main = started[1].get();
        System.out.println("Launcher opened " + started[0].get().getLocalClassName()
                + ", which opened " + main.getLocalClassName());
        System.out.println("[" + ((TextView) main.findViewById(R.id.title)).getText() + "]");
        ListView list = main.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // For example "1. [play] <song name>   [<set-as label>]".
            System.out.println((i + 1) + ". [play] " + ((TextView) row.findViewById(R.id.song_name)).getText()
                    + "   [" + ((TextView) row.findViewById(R.id.setasbtn)).getText() + "]");
        }
        System.out.println("[" + ((TextView) main.findViewById(R.id.adView)).getText() + "]");
    }
}
