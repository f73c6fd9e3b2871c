/*
 * Covers routes into the online home and the picture screen: the home's onlineClicked handler,
 * which leads a guest through two screens to LogIn and a signed-in user straight to a four-tab
 * online screen; an online screen torn down right after asking for its games again; and verifyMail
 * opened for a first-time user, whose skip and code paths both reach a screen with the skip-upload
 * control shown.
 */
package com.melvoro.cardafrik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The screens that the first commit opens but did not hold: online (also reached as online_users) and the picture screen (also reached as uploadImage). */
public class NewScreensTest extends AppTest {

    @Test
    public void homeOpensTheOnlineHomeAndItsBarReopensIt() throws Exception {
        MainActivity home = start(MainActivity.class, new Intent());
        home.onlineClicked(null);
        // A guest reaches LogIn two starts away from the home, so next is followed twice.
        assertEquals(LogIn.class, next(next(home)).getClass());

        // Creating the account also signs the user in, so the second onlineClicked opens the
        // online home itself.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ada@mail.example", "secret1");
        idle();
        home.onlineClicked(null);
        Activity online = next(home);
        assertEquals(4, ((TabLayout) online.findViewById(R.id.onlineTabLayoutId)).getTabCount());

        // The online users control on the online screen starts online again rather than another
        // screen.
        online.findViewById(R.id.fragOnlineUsersId).performClick();
        assertEquals(online.class, next(online).getClass());
    }

    @Test
    public void leavingTheOnlineHomeBeforeItsGamesArrive() {
        OfflineGameTest.signIn("alice", 100);
        ActivityController<online> home = Robolectric.buildActivity(online.class, new Intent()).setup();
        home.get().findViewById(R.id.gameFragInPlay).performClick();   // the games are asked for again
        // The screen is torn down before idle lets the requested games arrive, so the test checks
        // that the late answers reach a destroyed activity without failing.
        home.pause().stop().destroy();
        idle();
        assertEquals(true, home.get().isDestroyed());
    }

    @Test
    public void verifyMailOpensThePictureScreenForAFirstTimer() throws Exception {
        Intent intent = new Intent().putExtra("xtraUsername", "chidi").putExtra("xtraFromPage", "first");
        verifyMail verify = start(verifyMail.class, intent);
        // skipClicked is called directly with a null view, as the handler is reached without a
        // button press.
        verify.skipClicked(null);
        assertEquals(View.VISIBLE, next(verify).findViewById(R.id.skipUploadId).getVisibility());

        ((EditText) verify.findViewById(R.id.verifyEditTextId)).setText("3333");
        verify.findViewById(R.id.verifyButtonId).performClick();
        // The code check answers asynchronously, so this polls up to 100 rounds 50 ms apart, about
        // five seconds, running the main looper each round until a start is queued.
        for (int i = 0; i < 100 && shadowOf(verify).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        Activity picture = next(verify);
        assertEquals(userProfileImageView.class, picture.getClass());
        assertEquals(View.VISIBLE, picture.findViewById(R.id.skipUploadId).getVisibility());
    }
}
