/*
 * Drives the set-as dialog end to end under Robolectric: each test opens it through
 * SongListTest.openDialog, taps one option and checks what reached the disk, the media content
 * resolver, system settings and toasts. checkSetAs holds the shared path for the three set-as
 * options and reads the delete and insert statements that Robolectric's resolver records when no
 * provider is registered. MediaTable registers an SQLite-backed provider for the test where
 * deletes must really remove rows. The other tests cover a failed copy, missing write-settings
 * access, sharing, the default song and SessionManager's stored strings.
 */
package com.evnelia.iphoneringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SetAsDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Where tapping a set-as option on row 6 copies raw n5. The tests that set a sound expect the
     * file here, and the other tests expect it to be missing or blocked.
     */
    private final File song = new File(Environment.getExternalStorageDirectory(), "iRingtoneFolder/Audio/Notification 5.mp3");

    /** Taps an option for row 6 ("Notification 5", raw n5) with access granted, and checks what it set. */
    private void checkSetAs(int option, int type, String key, String flag, String word) throws Exception {
        // Granted so the dialog may write its copy to external storage.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog_setting dialog = SongListTest.openDialog(6);
        dialog.findViewById(option).performClick();

        // The copy must match the raw resource byte for byte.
        assertArrayEquals(app.getResources().openRawResource(R.raw.n5).readAllBytes(), Files.readAllBytes(song.toPath()));
        // The first delete clears earlier media rows for the same file that carry this option's
        // flag. For the ringtone option the clause reads _data=? AND is_ringtone=? with the song's
        // path and "1".
        ShadowContentResolver.DeleteStatement delete = shadowOf(resolver).getDeleteStatements().get(0);
        assertEquals(MediaStore.MediaColumns.DATA + "=? AND " + flag + "=?", delete.getWhere());
        assertArrayEquals(new String[]{song.getAbsolutePath(), "1"}, delete.getSelectionArgs());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(resolver).getInsertStatements();
        ContentValues row = inserts.get(0).getContentValues();
        assertEquals(song.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(row.getAsBoolean(flag));
        // With no provider registered, Robolectric's resolver answers the first insert with its
        // URI plus id 1, so this is the row the dialog inserted.
        Uri newRow = ContentUris.withAppendedId(inserts.get(0).getUri(), 1);
        // RingtoneManager's lookup and the raw Settings.System value must both point at that row.
        assertEquals(newRow, RingtoneManager.getActualDefaultRingtoneUri(app, type));
        assertEquals(newRow.toString(), Settings.System.getString(resolver, key));
        assertEquals("Notification 5's Set As " + word + ".", ShadowToast.getTextOfLatestToast());
        // Success closes the dialog.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void setAsRingtone() throws Exception {
        checkSetAs(R.id.setringtonetxt, RingtoneManager.TYPE_RINGTONE, Settings.System.RINGTONE,
                MediaStore.Audio.Media.IS_RINGTONE, "Ringtone");
    }

    @Test
    public void setAsNotification() throws Exception {
        checkSetAs(R.id.setnotitxt, RingtoneManager.TYPE_NOTIFICATION, Settings.System.NOTIFICATION_SOUND,
                MediaStore.Audio.Media.IS_NOTIFICATION, "Notification");
    }

    @Test
    public void setAsAlarm() throws Exception {
        checkSetAs(R.id.setalrmtxt, RingtoneManager.TYPE_ALARM, Settings.System.ALARM_ALERT,
                MediaStore.Audio.Media.IS_ALARM, "Alarm");
    }

    /** The media table as SQLite rows, so that a delete removes the rows it matches. */
    public static class MediaTable extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // An in-memory database, made fresh with each provider instance, so rows never outlive
            // a test.
            db = SQLiteDatabase.create(null);
            // The column names match the MediaStore constants the dialog writes (_data,
            // is_ringtone, ...), so its inserts and deletes bind to real columns.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, _size INTEGER,"
                    + " mime_type TEXT, artist TEXT, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Ignores the selection and answers by the _id at the end of the URI, which is the
            // form of the default-sound URIs looked up below.
            return db.query("audio", columns, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new rowid, starting at 1, and that rowid is appended to the
            // URI the caller gets back.
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Applies the caller's where clause as given, so a delete removes only the rows it
            // matches.
            return db.delete("audio", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void oneSongSetForEachUseKeepsEveryDefault() {
        // Registers MediaTable under the media authority, so MediaStore URIs reach the SQLite
        // table instead of the recording shadow.
        Robolectric.setupContentProvider(MediaTable.class, "media");
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each option runs on a fresh activity and dialog, but all three share this provider's
        // table.
        for (int option : new int[]{R.id.setringtonetxt, R.id.setnotitxt, R.id.setalrmtxt}) {
            SongListTest.openDialog(6).findViewById(option).performClick();
        }
        for (int type : new int[]{RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            // Each default URI must still find exactly one row, so no later option's delete may
            // remove a row that an earlier option set as a default.
            try (Cursor row = resolver.query(RingtoneManager.getActualDefaultRingtoneUri(app, type), null, null, null, null)) {
                assertEquals(1, row.getCount());
            }
        }
    }

    @Test
    public void aFailedCopySetsNothing() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file where the song's folder belongs, so the copy can't be written.
        song.getParentFile().getParentFile().mkdirs();
        // createNewFile returns true only when it made the file, so the Audio path is now a plain
        // file and not a folder.
        assertTrue(song.getParentFile().createNewFile());
        SongListTest.openDialog(6).findViewById(R.id.setringtonetxt).performClick();
        // A failed copy must stop before any media row or default is written, leaving only the
        // error toast.
        assertTrue(shadowOf(resolver).getInsertStatements().isEmpty());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Some error has occurred.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAccessItAsksAndSetsNothing() {
        // With the write-settings app op errored, Settings.System.canWrite reports false for this
        // app.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        dialog_setting dialog = SongListTest.openDialog(6);
        dialog.findViewById(R.id.setringtonetxt).performClick();

        // Without that access the dialog makes a permission request with code 2086 and opens the
        // write-settings screen for this package.
        assertEquals(2086, shadowOf(dialog).getLastRequestedPermission().requestCode);
        Intent settings = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.evnelia.iphoneringtone"), settings.getData());
        // Nothing is copied, no toast appears and the dialog stays open.
        assertFalse(song.exists());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void shareOffersTheAppThroughAChooser() {
        dialog_setting dialog = SongListTest.openDialog(0);
        dialog.findViewById(R.id.sharebtnttxt).performClick();
        Intent chooser = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("iPhone Ringtone 2018", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the package name is checked, not the full text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.evnelia.iphoneringtone"));
    }

    @Test
    public void withNoExtrasTheFirstSongIsUsed() {
        // Built with no intent and so with no extras.
        dialog_setting dialog = Robolectric.buildActivity(dialog_setting.class).setup().get();
        // id is the dialog's private field that holds the raw resource it will copy.
        assertEquals(R.raw.m1, (int) ReflectionHelpers.getField(dialog, "id"));
    }

    @Test
    public void sessionManagerKeepsItsStrings() {
        SessionManager first = new SessionManager(app);
        // Both getters give an empty string before anything is stored.
        assertEquals("", first.getfav());
        assertEquals("", first.getrateus());
        first.setfave("Song 3");
        first.rateusoff("off");
        // A second instance reads what the first one stored, because the values live in the
        // RINGTONE shared preferences.
        SessionManager second = new SessionManager(app);
        assertEquals("Song 3", second.getfav());
        assertEquals("off", second.getrateus());
        assertEquals("Song 3", app.getSharedPreferences("RINGTONE", 0).getString("favorite", null));
    }
}
