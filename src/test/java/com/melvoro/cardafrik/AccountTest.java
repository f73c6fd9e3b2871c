/*
 * Robolectric tests that drive the account screens through their views as a person would. They
 * type into fields, click by id or by visible text, then check the next started activity, the
 * myPref shared preferences, Firebase database values, toasts and dialogs. The flows covered are
 * sign-up and its first-run chain, log-in, password reset, mail verification, password change,
 * profiles and editing, search, the picture upload, the online home, request refresh and push
 * notifications. Helpers such as start, next, idle, value, toast, texts and waitFor are inherited
 * from AppTest, and signIn comes from OfflineGameTest.
 */
package com.melvoro.cardafrik;

import static com.melvoro.cardafrik.OfflineGameTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

/** Issue 5: account, profile, the online home and push messages; and issue 3's changePassword test. */
public class AccountTest extends AppTest {

    // ---- helpers: the screens driven as a person would ----

    static void type(Activity a, int id, String text) {
        // Focus is moved to the field, both on the view and on the shadow activity, before its
        // text is set, so the activity's current focus matches the field being typed into as after
        // a real tap.
        EditText e = a.findViewById(id);
        e.requestFocus();
        shadowOf(a).setCurrentFocus(e);
        e.setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Every click is followed by idle, so callers can assert straight after clicking.
        idle();
    }

    static void clickText(Activity a, String text) {
        // The whole window is searched for a view with this text, so buttons without a known id
        // can be pressed; the assert names the missing text if none is found.
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        v.performClick();
        idle();
    }

    static String nextScreen(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the last one, and null means none; the short name loses its dot, e.g.
        // ".online" becomes "online".
        return i == null ? null : i.getComponent().getShortClassName().replace(".", "");
    }

    static String pref(String key) {
        // Reads the same myPref file the app writes, giving null for a key never set.
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).getString(key, null);
    }

    /** Fills and sends the sign-up form. */
    static signUp signUpForm(String name, String mail, String sex, boolean terms, String pass, String confirm) {
        // A fresh sign-up screen per call, so earlier field values and radio choices never carry
        // over.
        signUp s = start(signUp.class, null);
        type(s, R.id.userNameId, name);
        type(s, R.id.emailId, mail);
        type(s, R.id.passwordId, pass);
        type(s, R.id.comfirmPassEditTextId, confirm);
        // A null sex leaves both radio buttons unchecked, which reaches the missing-sex check.
        if (sex != null) click(s, sex.equals("M") ? R.id.maleRadioId : R.id.femaleRadioId);
        if (terms) click(s, R.id.checkBoxId);
        // Toasts are cleared just before submitting, so the toast read afterwards comes from this
        // submit.
        ShadowToast.reset();
        click(s, R.id.signUpButtonId);
        return s;
    }

    /** Signs up through the sign-up screen and returns the new account's uid (the user stays signed in). */
    static String signUpAs(String name, String sex) {
        signUp s = signUpForm(name, name + "@mail.example", sex, true, name + "123", name + "123");
        assertEquals("online", nextScreen(s));
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    // ---- 1. sign up ----

    @Test
    public void signUpChecksShowTheirMessages() {
        // Each bad form differs from a valid one in exactly one field, so each toast pins one
        // check, and none of them signs anyone in.
        signUpForm("bad name!", "x@mail.example", "M", true, "secret1", "secret1");
        assertEquals("Illegal character Or Empty Field set  @ username", toast());
        signUpForm("xena", "x y@mail.example", "F", true, "secret1", "secret1");
        assertEquals("Illegal character @ E-Mail", toast());
        signUpForm("xena", "x@mail.example", null, true, "secret1", "secret1");
        assertEquals("Male or Female?", toast());
        signUpForm("xena", "x@mail.example", "F", false, "secret1", "secret1");
        assertEquals("Have to agree to terms to proceed", toast());
        signUpForm("xena", "x@mail.example", "F", true, "secret1", "secret2");
        assertEquals("PASSWORD AND COMFIRM PASSWORD DIDN'T MATCH", toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // A valid form whose name is already taken is refused before any account exists.
        signUpForm("alice", "alice2@mail.example", "F", true, "secret1", "secret1");
        assertEquals("USERNAME ALREADY EXISTS", toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signUpCreatesTheAccountSendsTheVerificationAndOpensOnline() throws Exception {
        signUp s = signUpForm("kemi", "kemi@mail.example", "F", true, "kemi123", "kemi123");
        // The new account is signed in right after the submit, so this uid is the account just
        // created.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("kemi", value("Users/" + uid + "/Name"));
        assertEquals("F", value("Users/" + uid + "/Sex"));
        assertEquals(10L, value("Users/" + uid + "/Coins"));
        assertEquals("default_pic_f", value("Users/" + uid + "/image"));
        // Sign-up stores the device token as a key under device_token with the value true.
        assertEquals(true, value("Users/" + uid + "/device_token/" + FirebaseInstanceId.getInstance().getToken()));
        assertEquals("kemi", pref("prefUsername"));
        assertEquals(uid, pref("prefUserId"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuth").toString().contains("verification mail to kemi@mail.example"));
        // Two next calls follow the chain, online then verifyMail, which is the step online takes
        // for a first sign-up.
        verifyMail v = next(next(s));                        // online hands the new player on to verify the mail
        click(v, R.id.skipButtonId);
        userProfileImageView first = next(v);                // the first picture, then the online home
        click(first, R.id.skipUploadId);
        assertEquals("online", nextScreen(first));
    }

    @Test
    public void signUpTakesAMailWithAHyphenOrAPlus() {
        // A plus and a hyphen in the part before the @ must pass the mail check.
        signUp s = signUpForm("kemi", "kemi-b+cards@mail.example", "F", true, "kemi123", "kemi123");
        assertEquals("online", nextScreen(s));
    }

    // ---- 2. log in ----

    static LogIn logIn(String mail, String password) {
        LogIn l = start(LogIn.class, null);
        type(l, R.id.editTextUsernameId, mail);
        type(l, R.id.passtextId, password);
        // The log-in button is found by its text rather than by id.
        clickText(l, "Log In");
        return l;
    }

    @Test
    public void aLoginFailureShowsTheErrorAndTheResetLink() {
        LogIn l = logIn("bob@mail.example", "wrong1");
        // A wrong password shows its own message and reveals the reset link; an unknown mail shows
        // a different message.
        assertEquals("Authentication failed.The password is wrong.", toast());
        assertEquals(View.VISIBLE, l.findViewById(R.id.forgotPasswordTv).getVisibility());
        logIn("nobody@mail.example", "bob123");
        assertEquals("Authentication failed.There is no account with this email address.", toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void aRightLoginStoresTheUserAndOpensOnlineOnce() {
        String uid = "uid-bob";
        LogIn l = logIn("bob@mail.example", "bob123");
        assertEquals("bob", pref("prefUsername"));
        assertEquals(uid, pref("prefUserId"));
        // After log-in, device_token holds the token string itself, unlike sign-up, which stores a
        // token-keyed map.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), value("Users/" + uid + "/device_token"));
        assertEquals("online", nextScreen(l));
        // A later change to the user's record must not open online a second time, so the log-in
        // screen must stop reacting to the user's data once it has moved on.
        FirebaseDatabase.getInstance().getReference("Users/" + uid + "/Coins").setValue(11);
        idle();
        assertNull(nextScreen(l));
        // Both links on the log-in screen are checked: register opens signUp and the reset link
        // opens forgotPassword.
        click(l, R.id.registerTvId);
        assertEquals("signUp", nextScreen(l));
        click(l, R.id.forgotPasswordTv);
        assertEquals("forgotPassword", nextScreen(l));
    }

    @Test
    public void theLogInBodyAndButtonWorkWithNothingFocused() {
        LogIn l = start(LogIn.class, null);
        ((ViewGroup) l.findViewById(android.R.id.content)).getChildAt(0).performClick();
        clickText(l, "Log In");
        assertEquals("Authentication failed.There is no account with this email address.", toast());
    }

    // ---- 3. forgot password ----

    @Test
    public void forgotPasswordSendsTheResetAndGoesBackToLogIn() {
        String mail = "chidi@mail.example";
        forgotPassword f = start(forgotPassword.class, null);
        type(f, R.id.userEditForget, mail);
        clickText(f, "Reset Password");
        // The reset mail is checked through the FirebaseAuth log tag, and the custom dialog must
        // repeat the same address.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuth").toString().contains("password reset mail to " + mail));
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Please check your Email " + mail + " to reset your password ",
                ((TextView) d.findViewById(R.id.customMessageId)).getText().toString());
        // Dismissing the dialog returns to LogIn, carrying the address in the email extra.
        d.findViewById(R.id.seenButtonId).performClick();
        Intent back = shadowOf(f).getNextStartedActivity();
        assertEquals(LogIn.class.getName(), back.getComponent().getClassName());
        assertEquals(mail, back.getStringExtra("email"));
    }

    @Test
    public void aFailedResetShowsTheErrorAndNoMailDialog() {
        forgotPassword f = start(forgotPassword.class, null);
        type(f, R.id.userEditForget, "nobody@mail.example");
        clickText(f, "Reset Password");
        assertEquals("Reset failed.There is no account with this email address.", toast());
        // A failed reset shows only the toast and never opens the dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- 4. verify mail (server stand-in: chidi's code is 3333) ----

    @Test
    public void verifyMailRightWrongAndSkip() throws Exception {
        // xtraFromPage "first" is the same marker that online forwards from sign-up.
        verifyMail v = start(verifyMail.class, new Intent().putExtra("xtraUsername", "chidi").putExtra("xtraFromPage", "first"));
        click(v, R.id.skipButtonId);
        assertEquals("userProfileImageView", nextScreen(v));
        type(v, R.id.verifyEditTextId, "9999");
        ShadowToast.reset();
        click(v, R.id.verifyButtonId);
        // Verification answers asynchronously, so the test waits for a toast rather than relying
        // on one idle.
        waitFor(() -> toast() != null);
        assertEquals("Wrong verification code", toast());
        type(v, R.id.verifyEditTextId, "3333");
        click(v, R.id.verifyButtonId);
        // A right code finishes the screen and moves on to the picture screen.
        waitFor(v::isFinishing);
        assertEquals("userProfileImageView", nextScreen(v));
    }

    // ---- 5. change password (issue 3's test: the screen reaches the server stand-in) ----

    @Test
    public void changePasswordShowsTheServersAnswer() throws Exception {
        // commit writes the user name synchronously, before the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit().putString("prefUsername", "bob").commit();
        // Settings' changePassword(View) opens the screen with this intent
        changePassword c = start(changePassword.class, new Intent(RuntimeEnvironment.getApplication(), changePassword.class));
        type(c, R.id.editTextPresentPass, "wrong");
        type(c, R.id.newPassId, "bob456");
        type(c, R.id.ComfirmPass, "bob456");
        ShadowToast.reset();
        clickText(c, "Change Password");
        // Both answers arrive asynchronously; a wrong present password only warns, and a right one
        // reports success and leaves for MainActivity.
        waitFor(() -> toast() != null);
        assertEquals("Your present password is wrong", toast());
        ShadowToast.reset();
        type(c, R.id.editTextPresentPass, "bob123");
        clickText(c, "Change Password");
        waitFor(() -> toast() != null);
        assertEquals("Password successfully changed", toast());
        assertEquals("MainActivity", nextScreen(c));
    }

    // ---- 6. edit About; 7. a profile ----

    static userProfile profileOf(String name, String uid, String img) {
        return start(userProfile.class, new Intent().putExtra("xtraUsername", name).putExtra("xtraId", uid).putExtra("xtraImg", img));
    }

    @Test
    public void editAboutWritesItAndTheProfileShowsIt() throws Exception {
        // signIn returns the uid of the player it signs in, here with 100 coins.
        String uid = signIn("alice", 100);
        userProfile p = profileOf("alice", uid, "default_pic_f");
        // The profile fills its fields from the database after start, so idle runs before any view
        // is read.
        idle();
        click(p, R.id.editProfileButtonId);
        EditProfile e = next(p);
        // The edit screen opens with the stored About text already in the box.
        assertEquals("AM Awesome!", ((EditText) e.findViewById(R.id.editBoxAboutId)).getText().toString());
        type(e, R.id.editBoxAboutId, "I play every day");
        clickText(e, "Update");
        assertEquals("I play every day", value("Users/" + uid + "/About"));
        assertEquals("online", nextScreen(e));
        // The profile still open shows the new text, prefixed by two spaces, without being
        // restarted.
        assertTrue(texts(p.findViewById(R.id.secondinnerLinear)).contains("  I play every day"));
    }

    @Test
    public void aProfileShowsThePlayerAndEditOnlyOnYourOwn() throws Exception {
        // Wins 3 and losses 2 are set, so Played games must show their sum, 5.
        String bob = signIn("bob", 10);
        FirebaseDatabase.getInstance().getReference("Users/" + bob + "/Wins").setValue(3);
        FirebaseDatabase.getInstance().getReference("Users/" + bob + "/Loses").setValue(2);
        String alice = signIn("alice", 100);
        userProfile p = profileOf("bob", bob, "default_pic_m");
        idle();
        assertEquals(java.util.Arrays.asList("NAME :   bob(M)", "Coins :   10", "Played games :   5", "Won games :   3",
                "Lost games :   2", "On going games :   0", "About user  ", "  AM Awesome!"), texts(p.findViewById(R.id.secondinnerLinear)));
        // Another player's profile hides the edit button.
        assertEquals(View.INVISIBLE, p.findViewById(R.id.editProfileButtonId).getVisibility());
        // The toolbar's home item opens the full picture screen for the profile's owner, passing
        // that owner's uid.
        shadowOf(p).clickMenuItem(android.R.id.home);
        Intent pic = shadowOf(p).getNextStartedActivity();
        assertEquals(userProfileImageView.class.getName(), pic.getComponent().getClassName());
        assertEquals(bob, pic.getStringExtra("xtraUserId"));
        userProfile mine = profileOf("alice", alice, "default_pic_f");
        idle();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.editProfileButtonId).getVisibility());
    }

    @Test
    public void aProfileShowsThePlayersPicture() throws Exception {
        signIn("alice", 100);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 77-pixel-wide picture is stored, so a toolbar icon 77 wide proves it came from the
        // database rather than the drawable named in the extra.
        Bitmap.createBitmap(77, 33, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        FirebaseDatabase.getInstance().getReference("Users/uid-bob/image").setValue(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        userProfile p = profileOf("bob", "uid-bob", "default_pic_m");
        idle();
        assertEquals(77, ((BitmapDrawable) ((Toolbar) p.findViewById(R.id.action_bar)).getNavigationIcon()).getBitmap().getWidth());
    }

    @Test
    public void anEmptyStakeAsksForTheCoinsAndSendsNoChallenge() {
        signIn("alice", 100);
        userProfile p = profileOf("chidi", "uid-chidi", "default_pic_m");
        idle();
        p.findViewById(R.id.challegeButtonId).performClick();
        // Submitting the stake dialog with the coins field untouched must warn and create no game
        // entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.stakeBetButton).performClick();
        idle();
        assertEquals("Enter the coins to bet", toast());
        assertNull(value("ActiveGamesList/aliceVrschidi"));
    }

    @Test
    public void aClosedProfileNoLongerFollowsThePlayerOrTheGame() {
        signIn("alice", 100);
        // buildActivity keeps the controller, so the lifecycle can be driven down to destroy.
        ActivityController<userProfile> c = Robolectric.buildActivity(userProfile.class,
                new Intent().putExtra("xtraUsername", "bob").putExtra("xtraId", "uid-bob").putExtra("xtraImg", "default_pic_m")).setup();
        idle();
        View info = c.get().findViewById(R.id.secondinnerLinear), challenge = c.get().findViewById(R.id.challegeButtonId);
        String shown = texts(info).toString();
        assertEquals(View.VISIBLE, challenge.getVisibility());   // "Continue" the game in play
        // After destroy, changing the player's coins and the game's status must leave the views as
        // they were, showing the profile stopped listening.
        c.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference("Users/uid-bob/Coins").setValue(61);
        FirebaseDatabase.getInstance().getReference("ActiveGamesList/aliceVrsbob/Status").setValue("unanswered");
        idle();
        assertEquals(shown, texts(info).toString());
        assertEquals(View.VISIBLE, challenge.getVisibility());
    }

    // ---- 8. search ----

    @Test
    public void searchListsMatchesOpensAProfileAndInvites() throws Exception {
        // Searching a prefix must list the newly signed-up player in upper case, as the second of
        // two rows.
        String alina = signUpAs("alina", "F");
        signIn("bob", 60);
        search s = start(search.class, null);
        type(s, R.id.searchBoxId, "ali");
        clickText(s, "SEARCH");
        ViewGroup list = s.findViewById(R.id.searchLinearId);
        assertEquals(2, list.getChildCount());
        assertTrue(texts(list).toString(), texts(list).get(1).contains("USER: ALINA"));
        // Tapping a result row opens its profile with the player's name and uid as extras.
        list.getChildAt(1).performClick();
        Intent profile = shadowOf(s).getNextStartedActivity();
        assertEquals(userProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("alina", profile.getStringExtra("xtraUsername"));
        assertEquals(alina, profile.getStringExtra("xtraId"));
        // Invite opens a plain ACTION_SEND share whose text asks to play online.
        click(s, R.id.inviteButtonId);
        Intent share = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play with me online"));
    }

    @Test
    public void aSearchWithNoMatchStopsSpinningAndOnlyTheLastSearchIsShown() {
        signIn("bob", 60);
        search s = start(search.class, null);
        type(s, R.id.searchBoxId, "ali");
        // A second search follows straight away and matches nothing; the spinner must be hidden
        // afterwards.
        clickText(s, "SEARCH");
        type(s, R.id.searchBoxId, "zed");
        clickText(s, "SEARCH");
        assertEquals(View.INVISIBLE, s.findViewById(R.id.progressBarSearchId).getVisibility());
        // Changing a player that matched the first search fires that search's data again; the list
        // staying empty shows only the latest search writes into it.
        FirebaseDatabase.getInstance().getReference("Users/uid-alice/Coins").setValue(99);
        idle();
        assertEquals(0, ((ViewGroup) s.findViewById(R.id.searchLinearId)).getChildCount());
    }

    // ---- 9. profile picture ----

    @Test
    public void seeAnotherPlayersPictureAndSetYourOwn() throws Exception {
        // Uploads land under this temporary folder, named by the system property, so the test can
        // look for the uploaded file on disk.
        File storage = Files.createTempDirectory("storage").toFile();
        System.setProperty("firebase.storage.dir", storage.getPath());
        String bob = "uid-bob";
        String alice = signIn("alice", 100);
        userProfileImageView other = start(userProfileImageView.class,
                new Intent().putExtra("xtraImg", "default_pic_m").putExtra("xtraUserId", bob));
        // A drawable name given as xtraImg is shown from resources, and another player's picture
        // has no upload button.
        assertEquals(R.drawable.default_pic_m, shadowOf(((android.widget.ImageView) other.findViewById(R.id.uploadImageView)).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, other.findViewById(R.id.uploadImageButtonId).getVisibility());

        userProfileImageView mine = start(userProfileImageView.class,   // the "pic" the online menu's Profile hands on
                new Intent().putExtra("xtraImg", "default_pic").putExtra("xtraUserId", alice));
        assertEquals(R.drawable.default_pic, shadowOf(((android.widget.ImageView) mine.findViewById(R.id.uploadImageView)).getDrawable()).getCreatedFromResId());
        // Upload starts the gallery pick through the crop library; the test answers it with a
        // 300x300 PNG.
        click(mine, R.id.uploadImageButtonId);
        // the host's gallery answers with a picture, then its cropper writes the cropped picture
        File photo = picture(new File(storage, "photo.png"), 300);
        Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
        shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(mine).getNextStartedActivityForResult().intent;
        // The crop request names its output file in MediaStore.EXTRA_OUTPUT; the test writes a
        // 200x200 image there, then returns OK with that Uri.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(out.getPath()), 200);
        shadowOf(mine).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        idle();
        assertEquals("Upload successful ", toast());
        assertTrue(new File(storage, "images/alice.jpg").isFile());
        byte[] thumb = Base64.decode((String) value("Users/" + alice + "/image"), Base64.DEFAULT);
        // The stored thumbnail is 80 wide whatever the crop size, and a private file named after
        // the user is written beside it.
        assertEquals(80, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
        assertTrue(mine.getFileStreamPath("alice").isFile());
    }

    /**
     * Writes a blank square PNG of the given side length and returns the same file.
     */
    static File picture(File f, int size) throws Exception {
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    // ---- 10. the online home ----

    @Test
    public void onlineHomeTabsMenuFocusAndNobodySignedIn() throws Exception {
        // With nobody signed in, online opens LogIn and finishes.
        online nobody = start(online.class, null);
        assertEquals("LogIn", nextScreen(nobody));
        assertTrue(nobody.isFinishing());

        String uid = signIn("alice", 100);
        online o = start(online.class, null);
        TabLayout tabs = o.findViewById(R.id.onlineTabLayoutId);
        assertEquals("GAMES CHATS NEWS COMPETITIONS", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());
        // Each menu item id is paired with the short name of the activity it must open; ids are
        // kept as strings so one array holds both.
        String[][] menu = {{"" + R.id.action_settings, "Settings"}, {"" + R.id.action_profile, "userProfile"},
                {"" + R.id.action_getcoins, "rewardVideo"}, {"" + R.id.action_contactus, "ContactUs"}};
        for (String[] item : menu) {
            assertTrue(shadowOf(o).clickMenuItem(Integer.parseInt(item[0])));
            Intent i = shadowOf(o).getNextStartedActivity();
            assertEquals(item[1], i.getComponent().getShortClassName().replace(".", ""));
            if (item[1].equals("userProfile")) assertEquals(uid, i.getStringExtra("xtraId"));
        }
        // focusOn "message" selects page 1, the chats tab.
        online chats = start(online.class, new Intent().putExtra("focusOn", "message"));
        assertEquals(1, ((ViewPager) chats.findViewById(R.id.onlineViewPagerId)).getCurrentItem());
        // Other focusOn values are left to the games tab, which here shows its received-requests
        // heading.
        online received = start(online.class, new Intent().putExtra("focusOn", "received"));
        assertEquals("Received Request", ((TextView) received.findViewById(R.id.noPendingChallengesId)).getText().toString());
        // Logout opens MainActivity and signs the user out.
        assertTrue(shadowOf(o).clickMenuItem(R.id.action_logout));
        assertEquals("MainActivity", nextScreen(o));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    // ---- pending requests (the server stand-in gets a request from chidi to bob below) ----

    @Test
    public void theRequestListsRefreshAfterAFailedFetchAndWhenTheScreenComesBack() throws Exception {
        OnlinePlayTest.as("bob");
        JSONObject data = OfflineGameTest.serverData();
        // Removing games from the data makes the first fetch fail.
        JSONArray games = (JSONArray) data.remove("games");   // the server fails for a moment
        ActivityController<pendingRequests> c = Robolectric.buildActivity(pendingRequests.class, new Intent()).setup();
        ViewGroup received = c.get().findViewById(R.id.linearPendingId);
        // Waiting for the spinner to be gone confirms the failed fetch has ended before the data
        // is restored.
        waitFor(() -> c.get().findViewById(R.id.receivedRequestprogressBarId).getVisibility() == View.GONE);
        JSONObject request = new JSONObject().put("gameid", "t21").put("challenger", "chidi").put("challenged", "bob")
                .put("status", "pending").put("stake", "5").put("game_lenght", "60");
        data.put("games", games.put(request));
        // Advancing the main looper 61 seconds lets a timed refetch run once the data is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> texts(received).toString().contains("USER: CHIDI"));
        assertTrue(texts(received).toString(), texts(received).toString().contains("USER: CHIDI"));

        c.pause().stop();                                     // away while chidi takes it back, then sends it again
        request.put("status", "cancelled");
        // Even while stopped, a timed refetch picks up the cancel and shows the empty message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> texts(received).toString().contains("NO REQUESTS"));
        request.put("status", "pending");
        // Coming back refetches at once, so the pending request reappears without advancing time;
        // the cancel set afterwards is not shown yet because no further fetch has run.
        c.restart().resume();
        waitFor(() -> texts(received).toString().contains("USER: CHIDI"));
        request.put("status", "cancelled");
        assertTrue(texts(received).toString(), texts(received).toString().contains("USER: CHIDI"));
    }

    // ---- 11. a push message ----

    static Intent push(String title, String body) {
        // Feeds a message straight to the service and returns the intent behind the notification
        // with the matching title, failing if none matches.
        MyFirebaseMessagingService s = Robolectric.setupService(MyFirebaseMessagingService.class);
        s.onMessageReceived(new RemoteMessage(Collections.<String, String>emptyMap(), title, body));
        NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (!title.equals(shadowOf(n).getContentTitle().toString())) continue;
            assertEquals(body, shadowOf(n).getContentText().toString());
            return shadowOf(n.contentIntent).getSavedIntent();
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensOnline() {
        Intent i = push("bob sent u a request", "Tap to answer");
        assertEquals(online.class.getName(), i.getComponent().getClassName());
        // A request title opens online focused on the received list.
        assertEquals("received", i.getStringExtra("focusOn"));
    }

    @Test
    public void thePushTitlePicksTheFocus() {
        // The title's wording picks focusOn: "accepted" gives inplay, "new message" gives message,
        // and a title with neither gives inplay; a title with both request and accepted gives
        // received, so the request wording wins.
        assertEquals("inplay", push("bob accepted to play!", "x").getStringExtra("focusOn"));
        assertEquals("message", push("new message from bob", "x").getStringExtra("focusOn"));
        assertEquals("inplay", push("Lagos Cup starts", "x").getStringExtra("focusOn"));
        assertEquals("received", push("bob sent u a request, alice accepted", "x").getStringExtra("focusOn"));
    }
}
