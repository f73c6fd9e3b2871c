package com.melvoro.cardafrik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Starts services as Android does and waits for their server calls; the host part shared by the service tests. */
public abstract class ServiceTest extends AppTest {

    @Before
    public void phoneCanPlaySounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static offlineDbManager db() {
        return new offlineDbManager(app(), null, null, 1);
    }

    static void signedInAs(String user) {
        app().getSharedPreferences("myPref", 0).edit().putString("prefUsername", user).commit();
    }

    /** Created as Android creates a started IntentService; the caller hands the intent to onHandleIntent. */
    static <T extends Service> T service(Class<T> c) {
        return Robolectric.buildService(c, new Intent(app(), c)).create().get();
    }

    /** Started as Android starts a service: an IntentService runs onHandleIntent on its own thread, then stops itself. */
    static <T extends Service> T started(Class<T> c) {
        return Robolectric.buildService(c, new Intent(app(), c)).create().startCommand(0, 1).get();
    }

    /** Lets the services' server calls (a few ms on the stand-in) come back when nothing on the phone marks their end. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            idle();
            Thread.sleep(50);
        }
    }

    static Map<String, Intent> shown() {
        Map<String, Intent> out = new HashMap<>();
        for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            out.put(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT),
                    shadowOf(n.contentIntent).getSavedIntent());
        return out;
    }

    static String screen(Intent intent) {
        return intent.getComponent().getShortClassName().substring(1);
    }

    static List<View> views(View root, Class<?> type) {
        List<View> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    static String screenText(Activity a) {
        return texts(a.getWindow().getDecorView()).toString();
    }
}
