/*
 * Exercises the song list that MainActivity's fragment shows: its rows, the single MediaPlayer
 * behind the play buttons, the interstitial shown on play, the title banner's store link and the
 * set-as button. Each test starts from a fresh MainActivity built in setUp, with every media
 * source reported as 5 s long, so playback can complete when the looper clock is advanced. Rows
 * are read back through the adapter, and the fragment's private fields through reflection.
 * openDialog is shared with SetAsDialogTest: it taps a row's set-as button and builds the dialog
 * activity from the intent that tap started.
 */
package com.evnelia.iphoneringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {
    /**
     * The play and pause icons, as the resource ids that a play button's background is created
     * from.
     */
    private static final int PLAY = R.mipmap.ic_icons8_play_96;
    private static final int PAUSE = R.mipmap.ic_icons8_pause_96;
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() {
        // The host's media info for every song: 5 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(android.R.id.list);
    }

    /** Taps the set-as button of a row of a new song list and opens the dialog it asks for. */
    static dialog_setting openDialog(int row) {
        // Each call builds its own MainActivity, so every dialog starts from a new list.
        SongListTest songs = new SongListTest();
        songs.setUp();
        songs.tap(row, R.id.setasbtn);
        IntentForResult started = shadowOf(songs.main).getNextStartedActivityForResult();
        // A fragment's request goes out through its activity with the fragment's index packed
        // above the low 16 bits, so the mask recovers the code the fragment asked with, 2.
        assertEquals(2, started.requestCode & 0xffff);
        // setup takes the dialog through create, start and resume with the row's intent and its
        // extras.
        return Robolectric.buildActivity(dialog_setting.class, started.intent).setup().get();
    }

    private View row(int position) {
        // A null convertView makes the adapter build a fresh row on each call, so every read shows
        // the current state and not a recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    private void tap(int position, int button) {
        row(position).findViewById(button).performClick();
    }

    private int icon(int position) {
        // Tells which icon a row shows by the resource id that its play button's background
        // drawable came from.
        return shadowOf(row(position).findViewById(R.id.playbtn).getBackground()).getCreatedFromResId();
    }

    private <T> T field(String name) {
        // Reads a private field of the fragment with id songs by name, and the caller's type
        // parameter picks the cast.
        return ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentById(R.id.songs), name);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock, running any work that is posted or delayed within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launcherStartsSplashWhichOpensMainActivity() throws Exception {
        ActivityController<?>[] started = StartApp.launch();
        assertTrue(started[0].get() instanceof Splash_Screen);
        // The splash finishes itself once it has opened MainActivity.
        assertTrue(started[0].get().isFinishing());
        assertTrue(started[1].get() instanceof MainActivity);
    }

    @Test
    public void listShowsEverySongWithItsButtonsAndTheBanners() {
        String[] names = main.getResources().getStringArray(R.array.songs_name_array);
        assertEquals(32, list.getAdapter().getCount());
        for (int i = 0; i < 32; i++) {
            View row = row(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.song_name)).getText().toString());
            assertEquals(PLAY, icon(i));
            assertTrue(row.findViewById(R.id.setasbtn) != null);
        }
        // The title banner is shown, and the banner ad reads "Ad" once it has loaded.
        assertEquals(View.VISIBLE, main.findViewById(R.id.title).getVisibility());
        assertEquals("Ad", ((TextView) main.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void playPlaysThatRowsSongAndShowsPause() {
        tap(4, R.id.playbtn);
        MediaPlayer player = field("mp");
        assertTrue(player.isPlaying());
        // Row 4 plays raw n3, loaded through an android.resource URI built from the package name
        // and the resource id.
        assertEquals(DataSource.toDataSource("android.resource://" + main.getPackageName() + "/" + R.raw.n3),
                shadowOf(player).getDataSource());
        assertEquals(PAUSE, icon(4));
        // Only the playing row shows pause.
        assertEquals(PLAY, icon(3));
    }

    @Test
    public void aTapWhilePlayingStopsWithoutSwitching() {
        tap(0, R.id.playbtn);
        MediaPlayer first = field("mp");
        // A second tap while a song plays releases the player (state END) and starts nothing, even
        // on another row.
        tap(3, R.id.playbtn);
        assertEquals(State.END, shadowOf(first).getState());
        assertSame(first, field("mp"));
        assertEquals(PLAY, icon(0));
        assertEquals(PLAY, icon(3));
    }

    @Test
    public void completionResetsTheRow() {
        tap(2, R.id.playbtn);
        MediaPlayer first = field("mp");
        // 6 s outlasts the 5 s length, so completion fires and the row resets.
        idle(6000);
        assertEquals(State.END, shadowOf(first).getState());
        assertEquals(PLAY, icon(2));
        tap(2, R.id.playbtn);
        // Each new start builds a new player.
        assertNotSame(first, field("mp"));
        assertEquals(PAUSE, icon(2));
    }

    @Test
    public void everyFifthStartShowsTheLoadedInterstitialAndAStopReloadsIt() {
        InterstitialAd ad = field("mInterstitialAd");
        // Four start and stop pairs come before the fifth start.
        for (int i = 0; i < 4; i++) {
            tap(i, R.id.playbtn);
            tap(i, R.id.playbtn);
        }
        // Lets delayed work from those runs finish, so the ad is loaded before the fifth start.
        idle(2000);
        assertTrue(ad.isLoaded());
        tap(5, R.id.playbtn);
        // The ad isn't shown at the tap itself but within the next second, and show() clears
        // isLoaded.
        assertTrue(ad.isLoaded());
        idle(1000);
        assertFalse(ad.isLoaded());
        // Stopping the fifth song loads the next ad.
        tap(5, R.id.playbtn);
        assertTrue(ad.isLoaded());
    }

    @Test
    public void titleBannerOpensTheStorePage() {
        main.findViewById(R.id.title).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.freeringtones.ring"), store.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, store.getFlags());
        // With no app for store links, the tap does nothing.
        shadowOf(main.getApplication()).checkActivities(true);
        main.findViewById(R.id.title).performClick();
        // The activity survives, so the tap must catch that failure.
        assertFalse(main.isFinishing());
    }

    @Test
    public void setAsOpensTheDialogForThatRow() {
        dialog_setting dialog = openDialog(5);
        assertEquals(5, dialog.getIntent().getIntExtra("pos", -1));
        // The row index goes in both as the int pos and as the String id.
        assertEquals("5", dialog.getIntent().getStringExtra("id"));
        // Row 5 copies raw n4.
        assertEquals(R.raw.n4, (int) ReflectionHelpers.getField(dialog, "id"));
        for (int option : new int[]{R.id.setringtonetxt, R.id.setnotitxt, R.id.setalrmtxt, R.id.sharebtnttxt}) {
            assertTrue(dialog.findViewById(option).isShown());
        }
        assertEquals("Ad", ((TextView) dialog.findViewById(R.id.adView1)).getText().toString());
    }
}
