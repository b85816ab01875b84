package com.evnelia.iphoneringtone;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Opened by Splash_Screen. Its layout holds Fragment_Song_all, the song list.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
