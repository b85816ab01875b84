package com.evnelia.iphoneringtone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Splash_Screen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Waits 1 s off the UI thread, then opens MainActivity.
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Inside finally, so MainActivity starts even if the sleep is interrupted,
                    // but not once the splash has been left and finished.
                    if (!isFinishing()) {
                        Intent mainIntent = new Intent(Splash_Screen.this, MainActivity.class);
                        startActivity(mainIntent);
                    }
                }
            }
        };
        splashThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause keeps the splash out of the back stack once MainActivity covers it.
        finish();
    }
}
