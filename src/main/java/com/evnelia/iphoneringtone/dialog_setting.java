/*
 * Opens as a dialog-style screen for one list position. It copies the matching raw sound into a
 * folder on external storage, registers the copy in MediaStore and makes it the default ringtone,
 * notification or alarm sound; a fourth button shares a text message. onCreate reads the "pos"
 * extra and maps it through the same resource table and names array that the list uses. Each set
 * button calls checkpermission and, only when that returns true, runs its set method and finishes.
 * The three set methods repeat one sequence: create the folder, copy the sound, build the row
 * values, delete the old row of the same type for that path, insert a new row, then write the
 * system default.
 */
package com.evnelia.iphoneringtone;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class dialog_setting extends Activity {

    TextView setringtonebtn;
    TextView setnotibtn;
    TextView setalarm;
    TextView sharebtn;
    static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2086;

    Songs songlist;
    private int id = 0;
    /**
     * List position from the "pos" extra. It indexes both the Songs resource table and
     * RingtoneArray, and stays 0 when the intent has no extras.
     */
    private int pos = 0;
    private String[] RingtoneArray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.options);
        // Touching outside the window finishes the activity without any action.
        this.setFinishOnTouchOutside(true);
        setringtonebtn = findViewById(R.id.setringtonetxt);
        setnotibtn = findViewById(R.id.setnotitxt);
        setalarm = findViewById(R.id.setalrmtxt);
        sharebtn = findViewById(R.id.sharebtnttxt);

        // Must run before the getSongid call below, which reads songlist.
        loadsongs();

        AdView mAdView = findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pos = (Integer) extras.get("pos");
        }
        // Raw resource id for this position, later used to build the android.resource URI that the
        // copy reads from.
        id = songlist.getSongid(pos);

        // Same names array as the list, so RingtoneArray[pos] is the name on the tapped row. It
        // becomes both the file name and the MediaStore title.
        RingtoneArray = getResources().getStringArray(R.array.songs_name_array);

        setringtonebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When checkpermission returns false, the permission prompt is showing and the
                // dialog stays open, so the user must tap again after granting.
                if(checkpermission()){
                    setasringtone();
                    dialog_setting.this.finish();
                }
            }
        });
        setnotibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkpermission()){
                    setasnotification();
                    dialog_setting.this.finish();
                }

            }
        });
        setalarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkpermission()){
                    setasalarm();
                    dialog_setting.this.finish();
                }
            }
        });
        sharebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing does not finish the dialog, so the other buttons stay usable afterwards.
                shareapp();

            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    /**
     * On API levels below 23 this returns true without any check. From 23 on, a missing storage
     * permission triggers the request and returns false; otherwise it returns true. The
     * write-settings check runs separately and only opens the system screen, so it never changes
     * the result.
     */
    public boolean checkpermission() {

        boolean permission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permission = false;
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                // Reached only after the check above found the permission granted, so this branch
                // always yields true.
                if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    permission = false;
                } else {
                    permission = true;
                }
            }

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Changing default sounds through Settings.System needs this separate grant. If it is
            // still missing when a set method runs, that write throws, and the method's Throwable
            // catch shows the error toast.
            if (!Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getBaseContext().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        return permission;
    }

    public void shareapp() {

            String message = "I love this iPhone Ringtone 2018 App! Download Android App at this link: https://play.google.com/store/search?q=com.evnelia.iphoneringtone";
            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "iPhone Ringtone 2018");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            // The chooser lets the user pick which app sends the subject and message.
            startActivity(Intent.createChooser(sendIntent, "Share via"));

    }


    /**
     * Copies the sound for pos into iRingtoneFolder/Audio on external storage, registers the copy
     * as a ringtone row and makes that row the default ringtone.
     */
    public void setasringtone() {

        File folder = new File(Environment.getExternalStorageDirectory(), "/iRingtoneFolder/Audio/");
        if (!folder.exists()) {
            // mkdirs also creates missing parent folders. Its result is not checked, so a failure
            // shows up as an IOException when the output file is opened below.
            folder.mkdirs();
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iRingtoneFolder/Audio/";
        // The file name is the song's display name plus ".mp3". The same song therefore always
        // maps to the same path, and each copy overwrites the earlier one with the same resource
        // bytes.
        File mySongFile = new File(path + "/", RingtoneArray[pos] + ".mp3");
        Uri location = Uri.parse("android.resource://" + getPackageName() + "/raw/" + id);
        ContentResolver resolver = getContentResolver();
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = resolver.openAssetFileDescriptor(location, "r");
        } catch (FileNotFoundException e) {

        }

        // Closing the input stream closes the asset descriptor too.
        try (FileInputStream is = assetFileDescriptor.createInputStream();
             FileOutputStream fos = new FileOutputStream(mySongFile)) {

            // Copies in 1024-byte chunks and writes only count bytes each time. A 2500-byte sound
            // is written as 1024, 1024 and 452 bytes before read returns -1.
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // A failed copy returns before any MediaStore change, so the previous default sound
            // stays in place.
            Toast.makeText(getApplicationContext(), "Some error has occurred.", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, mySongFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, RingtoneArray[pos]);
        // Read after the copy, so it is the copied file's size.
        values.put(MediaStore.MediaColumns.SIZE, mySongFile.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
        // This flag marks the row for ringtone pickers, and the delete below matches on the same
        // flag.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

        // The path lies under the external storage directory, so this picks the external audio
        // table.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(mySongFile.getAbsolutePath());
        // Removing the ringtone row with the same DATA path first avoids a second entry when the
        // same song is set again; the rows that set it as notification or alarm stay. The new row
        // gets a fresh URI each time.
        resolver.delete(uri, MediaStore.MediaColumns.DATA + "=? AND " + MediaStore.Audio.Media.IS_RINGTONE + "=?",
                new String[]{mySongFile.getAbsolutePath(), "1"});

        // insert returns the new row's URI, or null if it fails. A null URI ends in the error
        // toast through the Throwable catch below.
        Uri newUri = resolver.insert(uri, values);

        try {
            RingtoneManager.setActualDefaultRingtoneUri(
                    this,
                    RingtoneManager.TYPE_RINGTONE,
                    newUri
            );
            Settings.System.putString(resolver, Settings.System.RINGTONE, newUri.toString());
            Toast.makeText(getApplicationContext(), RingtoneArray[pos] + "'s Set As Ringtone.", Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
            // Throwable also covers the SecurityException raised when the write-settings grant is
            // missing.
            Toast.makeText(getApplicationContext(), "Some error has occurred.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same steps as setasringtone, but the row is flagged IS_NOTIFICATION and it targets
     * TYPE_NOTIFICATION and NOTIFICATION_SOUND. All three actions write the same file path for a
     * given song.
     */
    public void setasnotification() {

        File folder = new File(Environment.getExternalStorageDirectory(), "/iRingtoneFolder/Audio/");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iRingtoneFolder/Audio/";
        File mySongFile = new File(path + "/", RingtoneArray[pos] + ".mp3");


        Uri location = Uri.parse("android.resource://" + getPackageName() + "/raw/" + id);
        ContentResolver resolver = getContentResolver();
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = resolver.openAssetFileDescriptor(location, "r");
        } catch (FileNotFoundException e) {

        }

        try (FileInputStream is = assetFileDescriptor.createInputStream();
             FileOutputStream fos = new FileOutputStream(mySongFile)) {

            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Some error has occurred.", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, mySongFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, RingtoneArray[pos]);
        values.put(MediaStore.MediaColumns.SIZE, mySongFile.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(mySongFile.getAbsolutePath());

        // Matches on IS_NOTIFICATION, so only an earlier notification row for this path is
        // replaced.
        resolver.delete(uri, MediaStore.MediaColumns.DATA + "=? AND " + MediaStore.Audio.Media.IS_NOTIFICATION + "=?",
                new String[]{mySongFile.getAbsolutePath(), "1"});

        Uri newUri = resolver.insert(uri, values);

        try {
            RingtoneManager.setActualDefaultRingtoneUri(
                    this,
                    RingtoneManager.TYPE_NOTIFICATION,
                    newUri
            );
            Settings.System.putString(resolver, Settings.System.NOTIFICATION_SOUND, newUri.toString());
            Toast.makeText(getApplicationContext(), RingtoneArray[pos] + "'s Set As Notification.", Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
            Toast.makeText(getApplicationContext(), "Some error has occurred.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Alarm variant of the same sequence: the row is flagged IS_ALARM and becomes both the
     * TYPE_ALARM default and the ALARM_ALERT setting.
     */
    public void setasalarm() {

        File folder = new File(Environment.getExternalStorageDirectory(), "/iRingtoneFolder/Audio/");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iRingtoneFolder/Audio/";
        File mySongFile = new File(path + "/", RingtoneArray[pos] + ".mp3");
        Uri location = Uri.parse("android.resource://" + getPackageName() + "/raw/" + id);
        ContentResolver resolver = getContentResolver();
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = resolver.openAssetFileDescriptor(location, "r");
        } catch (FileNotFoundException e) {

        }

        try (FileInputStream is = assetFileDescriptor.createInputStream();
             FileOutputStream fos = new FileOutputStream(mySongFile)) {

            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Some error has occurred.", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, mySongFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, RingtoneArray[pos]);
        values.put(MediaStore.MediaColumns.SIZE, mySongFile.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_ALARM, true);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(mySongFile.getAbsolutePath());


        // Delete any existing alarm row that matches the current file path.
        resolver.delete(uri, MediaStore.MediaColumns.DATA + "=? AND " + MediaStore.Audio.Media.IS_ALARM + "=?",
                new String[]{mySongFile.getAbsolutePath(), "1"});

        // Each call inserts a new row, so the alarm setting receives a new URI even when the same
        // song is chosen again.
        Uri newUri = resolver.insert(uri, values);

        try {
            RingtoneManager.setActualDefaultRingtoneUri(
                    this,
                    RingtoneManager.TYPE_ALARM,
                    newUri
            );
            Settings.System.putString(resolver, Settings.System.ALARM_ALERT, newUri.toString());
            Toast.makeText(getApplicationContext(), RingtoneArray[pos] + "'s Set As Alarm.", Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
            Toast.makeText(getApplicationContext(), "Some error has occurred.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resource table in the same order as the fragment's table and the names array, because a list
     * position must pick the same sound in both. It has 32 entries, so valid positions run from 0
     * to 31, and both tables have to change together.
     */
    public void loadsongs() {
        songlist = new Songs(new int[]{R.raw.m1, R.raw.m2, R.raw.n1, R.raw.n2,
                R.raw.n3, R.raw.n4, R.raw.n5, R.raw.n6, R.raw.s1, R.raw.s2, R.raw.s3, R.raw.s3x,
                R.raw.s3m, R.raw.s4, R.raw.s5, R.raw.s6, R.raw.s7, R.raw.s8, R.raw.s9,
                R.raw.s10, R.raw.s10x, R.raw.s11, R.raw.s12, R.raw.s13, R.raw.s14, R.raw.s15,
                R.raw.s16, R.raw.s17, R.raw.s18, R.raw.s19, R.raw.s20, R.raw.s21});

    }
}
