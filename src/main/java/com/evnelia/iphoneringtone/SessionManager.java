/*
 * Stores two string settings, a favorite value and a rate-us value, in the app-private
 * SharedPreferences file "RINGTONE". The constructor opens the file and keeps one editor for all
 * writes. Each setter puts its key and commits right away, so a getter called afterwards sees the
 * new value.
 */
package com.evnelia.iphoneringtone;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private static String TAG = SessionManager.class.getSimpleName();
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "RINGTONE";
    private static final String KEY_RATE = "rateus";
    private static final String KEY_FAV = "favorite";

    public SessionManager(Context context) {

        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();

    }

    public void setfave(String val) {
        editor.putString(KEY_FAV, val);
        editor.commit();
    }

    public String getfav() {
        // Returns an empty string when the key was never stored.
        return pref.getString(KEY_FAV,"");
    }


    public void rateusoff(String t) {
        editor.putString(KEY_RATE, t);
        editor.commit();

    }

    public String getrateus() {

        return pref.getString(KEY_RATE,"");

    }
}
