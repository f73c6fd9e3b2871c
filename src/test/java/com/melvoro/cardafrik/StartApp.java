/*
 * Launches the app through its package launch intent, lets the main looper run five simulated
 * seconds while following any activity the current screen starts, then prints the last screen's
 * class and texts and writes a PNG of its decor view.
 */
package com.melvoro.cardafrik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/** The start command (README): launches the LAUNCHER activity, runs the app a few seconds, prints the screen's texts and saves target/screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = start(WhotAfrk.class, launch);
        // Each pass idles one simulated second; if the screen has queued an activity start, next
        // replaces it with that activity, so the loop ends on whatever the first screen led to.
        for (int second = 0; second < 5; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (shadowOf(screen).peekNextStartedActivity() != null) screen = next(screen);
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + String.join("\n", texts(root)));
        // The bitmap takes the decor view's laid-out size, and the native graphics mode on the
        // class lets draw put real pixels into it; PNG is lossless, so the quality argument has no
        // effect.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
