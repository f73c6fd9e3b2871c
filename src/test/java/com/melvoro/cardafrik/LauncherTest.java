/*
 * Starts the app as the launcher would, from the package manager's launch intent, and follows the
 * opening WhotAfrk screen to the home after two seconds of main-looper time. It checks that the
 * first run stores the sound preference as ON and that the home shows more than three texts.
 */
package com.melvoro.cardafrik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class LauncherTest extends AppTest {

    @Test
    public void theOpeningPageLeadsHome() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.melvoro.cardafrik");
        Activity opening = start(WhotAfrk.class, launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity home = next(opening);
        assertEquals(MainActivity.class, home.getClass());
        assertEquals("ON", home.getSharedPreferences("myPref", 0).getString("prefSound", null));
        assertTrue(texts(home.getWindow().getDecorView()).toString(), texts(home.getWindow().getDecorView()).size() > 3);
    }
}
