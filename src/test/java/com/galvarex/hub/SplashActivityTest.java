/*
 * Checks the launch path from end to end. The launcher intent of the package resolves to
 * SplashActivity. The splash shows its logo and starts nothing until the pause has passed. It then
 * starts MainActivity and finishes. The intent it sent opens MainActivity on the hub page.
 */
package com.galvarex.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the app as its launcher does: the README's start command runs this test alone. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherShowsSplashThenOpensMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashLogo).getVisibility());
        // Robolectric's main looper clock has not moved yet, so the delayed start has not run.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advancing the clock by exactly PAUSE_MS runs the delayed post, and reading the constant
        // keeps the test in step if the pause changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.PAUSE_MS));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The splash's own intent is reused, so MainActivity starts exactly as the splash launched
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView web = main.findViewById(R.id.web);
        assertEquals(MainActivity.URL_HUB, shadowOf(web).getLastLoadedUrl());
    }
}
