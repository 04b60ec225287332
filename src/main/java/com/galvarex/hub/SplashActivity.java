/*
 * Shows the splash layout, then after PAUSE_MS milliseconds on the main thread starts MainActivity
 * and finishes itself.
 */
package com.galvarex.hub;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    static final long PAUSE_MS = 1200;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_splash);

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing takes the splash off the back stack, so Back from the main screen does not
            // return to it.
            finish();
        }, PAUSE_MS);
    }
}
