/*
 * Runs the home, offline betting and offline game screens under Robolectric, and checks the card
 * rules through offlineDbManager, whose SQLite tables human, computer, onboard and market hold the
 * game. The screen tests press buttons by their visible text with click and opens, and advance
 * main-looper time with after so the computer's replies, countdowns and delayed services run. The
 * rule tests set up a known game with rig, which empties the tables, copies chosen cards from
 * cardnames and gives the human the move, then read the tables back in row order with cards.
 * signIn and serverData tie the tests to a Firebase account with a coin balance and to the
 * GameServer's stored data.
 */
package com.melvoro.cardafrik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import gameserver.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Issue 4: the home and the offline game against the computer. */
public class OfflineGameTest extends AppTest {

    // ---- the jobs ----

    @Test
    public void home() throws Exception {
        MainActivity home = start(MainActivity.class, new Intent());
        assertEquals("ON", prefs().getString("prefSound", null));
        assertEquals("3", prefs().getString("prefSetTime", null));
        // No service is started while the home is created; the four below appear only once one
        // second of main-looper time has passed.
        assertNull(shadowOf(app()).peekNextStartedService());
        after(1000);
        List<String> services = new ArrayList<>();
        // Drains Robolectric's queue of started services, each call removing one, so the list
        // records the exact start order; the leading dot marks a class name relative to the
        // package.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) services.add(i.getComponent().getShortClassName());
        assertEquals("[.notifications, .adminmessages, .imageDownloaderLoop, .updateAdUnitId]", services.toString());

        // Each opens call consumes the activity it started, so every line sees only the start
        // caused by its own button.
        assertEquals(PlaceOfflineBet.class, opens(home, "Play Offline"));
        assertEquals(howToPlay.class, opens(home, "How To Play"));
        assertEquals(Settings.class, opens(home, "Settings"));
        assertEquals(online.class, opens(home, "Play Online"));
        // With no active network the same Play Online button shows a toast and starts nothing.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(home, "Play Online");
        assertEquals("No Internet Connection Detected", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(home).clickMenuItem(R.id.action_contactus);
        assertEquals(contactUsOffline.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.get_coin);
        assertEquals(rewardVideo.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Back on the home moves the task to the background rather than finishing the activity.
        home.onBackPressed();
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertFalse(home.isFinishing());
    }

    @Test
    public void friendlyGameAsGuest() throws Exception {
        MainActivity home = start(MainActivity.class, new Intent());
        click(home, "Play Offline");
        Activity bet = next(home);
        click(bet, "Friendly Game");
        offlineBoard board = next(bet);
        assertEquals(5, cards("human").size());              // dealt; the test then deals a known game
        // c3 is on the board and the market is drawn from its last entry, so the computer's pick
        // two takes k13 and k7, its market trip takes k4, and the player's own draw later gets t5.
        rig("c3", new String[]{"t7", "c1", "c2", "c14", "w1"}, new String[]{"sq4", "sq5", "t10", "k10", "k11"},
                "k2", "k3", "t3", "t4", "t8", "t11", "t12", "t13", "t5", "k4", "k7", "k13");
        after(100);
        assertEquals(5, hand(board).getChildCount());
        assertEquals(5, ((ViewGroup) board.findViewById(R.id.compLinearLayoutHorizontalID)).getChildCount());

        // t7 matches neither the 3 nor the circle of c3, so it is refused and stays in the hand.
        play(board, "t7");
        assertEquals("WRONG PLAY", ShadowToast.getTextOfLatestToast());
        assertEquals(5, cards("human").size());
        play(board, "c1");                                   // hold on: the player plays again
        assertEquals("human", db().checkTurn());
        play(board, "c2");                                   // pick two
        // after(3100) advances the looper so the computer's scheduled reply runs; its 5 cards plus
        // the 2 of pick two make 7.
        after(3100);
        assertEquals(7, cards("computer").size());
        play(board, "c14");                                  // go to market
        after(3100);
        assertEquals(8, cards("computer").size());
        play(board, "w1");                                   // whot: the shape dialog
        // Choosing the square in the shape dialog puts the square request image on the board and
        // hands the move to the computer.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewsquareId).performClick();
        idle();
        assertEquals(R.drawable.needsquare, shadowOf(((ImageView) board.findViewById(R.id.imageViewOnboardId)).getDrawable()).getCreatedFromResId());
        assertEquals("system", db().checkTurn());
        after(3100);                                          // the computer answers the shape it was asked
        assertEquals("sq4", db().onBoardCard().get(0));
        assertEquals("human", db().checkTurn());

        board.findViewById(R.id.marketViewId).performClick(); // a market draw, then the computer's turn
        idle();
        // Left with t7 after playing c1, c2, c14 and w1, the player draws t5 and the turn passes;
        // the computer then plays sq5 on its own sq4 by shape.
        assertEquals(List.of("t7", "t5"), cards("human"));
        after(3100);
        assertEquals("sq5", db().onBoardCard().get(0));
        // t5 matches sq5 by number, the computer answers with t10 by shape, and the player's last
        // card t7 matches t10 by shape.
        play(board, "t5");
        after(3100);
        assertEquals("t10", db().onBoardCard().get(0));
        play(board, "t7");                                   // the empty hand wins
        assertEquals(offlineWin.class, next(board).getClass());
        // A finished win adds one score for "human" in the local database.
        assertEquals(1, db().selectScores("human"));
    }

    @Test
    public void friendlyGameSignedInDealsCountsDownAndScoresTimeUp() throws Exception {
        signIn("alice", 50);
        MainActivity home = start(MainActivity.class, new Intent());
        click(home, "Play Offline");
        Activity bet = next(home);
        click(bet, "Friendly Game");
        offlineBoard board = next(bet);
        // tempTime holds the remaining limit in seconds for the running game.
        assertEquals("600", prefs().getString("tempTime", null));   // 10 minutes, the default limit
        assertEquals(5, cards("human").size());
        assertEquals(5, cards("computer").size());
        // 56 cards minus the 10 dealt leaves 46, shared between the market and the board.
        assertEquals(46, cards("market").size() + cards("onboard").size());
        after(100);
        assertEquals(5, hand(board).getChildCount());

        // Hands chosen so that time-up scoring has a known answer: the player holds st4 and c1,
        // the computer only c7.
        rig("c3", new String[]{"st4", "c1"}, new String[]{"c7"}, "k2", "k3", "k4", "k5");
        // Overwriting tempTime shortens the running game's limit; the label checked after three
        // more seconds shows the shortened value.
        prefs().edit().putString("tempTime", "3").commit();
        after(3000);
        assertTrue(((TextView) board.findViewById(R.id.timeLoopId)).getText().toString().contains("Time Left:3 secs"));
        after(4500);                                          // time up: the star counts double, 9 against 7
        assertEquals(offlineLoss.class, next(board).getClass());
        assertEquals(1, db().selectScores("system"));
        // The finished game clears tempTime to "0".
        assertEquals("0", prefs().getString("tempTime", null));
    }

    @Test
    public void coinBetGame() throws Exception {
        String id = signIn("bob", 100);
        MainActivity home = start(MainActivity.class, new Intent());
        click(home, "Play Offline");
        Activity bet = next(home);
        after(10);
        assertEquals("You have 100 Coins", ((TextView) bet.findViewById(R.id.wealthTv)).getText().toString());
        ((EditText) bet.findViewById(R.id.offlineBetEdit)).setText("30");
        click(bet, "Place Bet");
        // The stake leaves the Firebase balance as soon as Place Bet is pressed: 100 minus 30 is
        // 70.
        assertEquals("70", value("Users/" + id + "/Coins"));
        assertEquals(5, cards("human").size());
        offlineBoard board = next(bet);
        assertTrue(texts(board.getWindow().getDecorView()).contains(" Your bet is 30 coins"));

        rig("c3", new String[]{"c4"}, new String[]{"k7", "k10"}, "k2", "k3", "k4", "k5");
        // A new home started while the game is unfinished sends Play Offline straight to the
        // board, with the bet text kept.
        home = start(MainActivity.class, new Intent());      // the game in progress resumes from the home
        click(home, "Play Offline");
        board = next(home);
        after(100);
        assertTrue(texts(board.getWindow().getDecorView()).contains(" Your bet is 30 coins"));
        // c4 matches c3 by shape and is the player's last card, so this single play wins.
        play(board, "c4");
        assertEquals(offlineWin.class, next(board).getClass());
        assertEquals("You won 60 conis", ShadowToast.getTextOfLatestToast());
        assertEquals(30, db().pendinWonAmount("bob"));

        Intent service = shadowOf(app()).getNextStartedService();
        while (!service.getComponent().getShortClassName().equals(".ServiceUpdateWonCoin")) service = shadowOf(app()).getNextStartedService();
        // The service is built and its work run directly on the test thread with the same intent
        // the app queued.
        ServiceUpdateWonCoin won = org.robolectric.Robolectric.buildService(ServiceUpdateWonCoin.class, service).create().get();
        won.onHandleIntent(service);
        // The balance write lands asynchronously, so this polls for up to 100 rounds of 50 ms.
        for (int i = 0; i < 100 && !"130".equals(value("Users/" + id + "/Coins")); i++) Thread.sleep(50);
        // The 70 left after the bet plus the 60 won gives 130, and the pending amount is cleared
        // once the service has run.
        assertEquals("130", value("Users/" + id + "/Coins"));
        assertEquals(0, db().pendinWonAmount("bob"));
    }

    @Test
    public void winAndLossScreens() throws Exception {
        start(MainActivity.class, new Intent());
        // The player's c5 matches c3 by shape, and the computer's only card c8 matches c5 by
        // shape, so the computer empties its hand first.
        rig("c3", new String[]{"c5", "k7"}, new String[]{"c8"}, "k2", "k3", "k4", "k5");
        offlineBoard board = start(offlineBoard.class, new Intent());
        after(100);
        play(board, "c5");
        after(3100);                                          // the computer plays its last card
        Activity loss = next(board);
        assertEquals(offlineLoss.class, loss.getClass());
        // Continue returns to the bet screen with tempTime reset to 600 and a fresh deal already
        // made.
        click(loss, "Continue");
        assertEquals(PlaceOfflineBet.class, next(loss).getClass());
        assertEquals("600", prefs().getString("tempTime", null));
        assertEquals(5, cards("human").size());
        assertEquals(1, db().selectScores("system"));

        // A win screen opened with actualBet "none" needs no game before it; End Game clears the
        // system score and deals again.
        Activity win = start(offlineWin.class, new Intent().putExtra("actualBet", "none"));
        click(win, "End Game");
        assertEquals(MainActivity.class, next(win).getClass());
        assertEquals(0, db().selectScores("system"));
        assertEquals(5, cards("computer").size());
    }

    @Test
    public void settingsAreStoredAndChangeTheGame() throws Exception {
        // A plain intent is enough for the opening screen; two seconds of looper time move it on
        // to the home.
        Activity opening = start(WhotAfrk.class, new Intent());   // the first run
        after(2000);
        MainActivity home = next(opening);
        click(home, "Settings");
        Settings settings = next(home);
        after(100);
        assertTrue(((android.widget.ToggleButton) settings.findViewById(R.id.soundToggleButtonId)).isChecked());
        Spinner spinner = settings.findViewById(R.id.spinnerId);
        assertEquals("3 minutes", spinner.getSelectedItem());
        assertEquals("3", prefs().getString("prefTime", null));
        List<String> shown = texts(settings.getWindow().getDecorView());
        // Neither Headlines nor Messages appears among the screen's texts, though their toggles
        // are pressed below.
        assertFalse(shown.toString(), shown.contains("Headlines") || shown.contains("Messages"));
        settings.findViewById(R.id.soundToggleButtonId).performClick();
        settings.findViewById(R.id.newsToggleButtonId).performClick();
        settings.findViewById(R.id.messageToggleButtonIf).performClick();
        // The first spinner entry stores prefTime "1" and prefSetTime "0", which the next games
        // use as a one-minute limit.
        spinner.setSelection(0);
        after(100);
        assertEquals("OFF", prefs().getString("prefSound", null));
        assertEquals("OFF", prefs().getString("prefHeadline", null));
        assertEquals("OFF", prefs().getString("prefMessage", null));
        assertEquals("1", prefs().getString("prefTime", null));
        assertEquals("0", prefs().getString("prefSetTime", null));

        home = start(MainActivity.class, new Intent());      // the settings outlive a new home
        assertEquals("OFF", prefs().getString("prefSound", null));
        click(home, "Play Offline");
        Activity bet = next(home);
        click(bet, "Friendly Game");
        offlineBoard board = next(bet);
        // Nothing is started at 30 seconds; the result screen appears only after 35 more, once the
        // minute has passed.
        after(30000);
        assertNull(shadowOf(board).peekNextStartedActivity());
        after(35000);                                         // one minute is up
        Activity result = next(board);
        click(result, "End Game");
        home = next(result);
        click(home, "Play Offline");
        bet = next(home);
        click(bet, "Friendly Game");
        board = next(bet);
        after(5000);                                          // the next game again gets the one minute
        assertNull(shadowOf(board).peekNextStartedActivity());
        // The int arguments resolve to JUnit's double overload with delta 1, so any value from 56
        // to 58 passes.
        assertEquals(57, Integer.parseInt(prefs().getString("tempTime", null)), 1);
    }

    @Test
    public void howToPlayShowsItsRules() throws Exception {
        MainActivity home = start(MainActivity.class, new Intent());
        click(home, "How To Play");
        Activity rules = next(home);
        // All texts are joined, and the length over 500 shows that the rules body is there, not
        // just the heading.
        String text = String.join("\n", texts(rules.getWindow().getDecorView()));
        assertTrue(text, text.contains("HOW TO PLAY") && text.length() > 500);
    }

    @Test
    public void contactUsSendsTheMessageAndOpensTheLinks() throws Exception {
        MainActivity home = start(MainActivity.class, new Intent());
        shadowOf(home).clickMenuItem(R.id.action_contactus);
        Activity contact = next(home);
        ((EditText) contact.findViewById(R.id.editcontact)).setText("guest@mail.example");
        ((EditText) contact.findViewById(R.id.editTextMail)).setText("The market was empty");
        click(contact, "Send");
        Map<?, ?> sent = (Map<?, ?>) value("message_to_admin/guest@mail,example");   // no dot in a database key
        // The message is stored as the single pushed child under that key, with the text in its
        // message field.
        assertEquals("The market was empty", ((Map<?, ?>) sent.values().iterator().next()).get("message"));
        // Sending also returns to the home.
        assertEquals(MainActivity.class.getName(), shadowOf(contact).getNextStartedActivity().getComponent().getClassName());
        click(contact, "Twitter");
        assertEquals("http://twitter.com/examplestudio", shadowOf(contact).getNextStartedActivity().getDataString());

        // Once signed in, the mail field is filled from the account and the message is stored
        // under the username, along with the user id.
        String id = signIn("chidi", 10);
        Settings screen = start(Settings.class, new Intent());   // the online screens' menu
        shadowOf(screen).clickMenuItem(R.id.action_contactus);
        Activity contactUs = next(screen);
        assertEquals("chidi@mail.example", ((TextView) contactUs.findViewById(R.id.editmailOrPhone)).getText().toString());
        ((EditText) contactUs.findViewById(R.id.editTextMail)).setText("Hello admin");
        click(contactUs, "Send");
        Map<?, ?> message = (Map<?, ?>) ((Map<?, ?>) value("message_to_admin/chidi")).values().iterator().next();
        assertEquals("Hello admin", message.get("message"));
        assertEquals(id, message.get("userId"));
        click(contactUs, "Facebook");
        Intent link = shadowOf(contactUs).getNextStartedActivity();
        while (link.getData() == null) link = shadowOf(contactUs).getNextStartedActivity();
        assertEquals("http://www.facebook.com/example_studio", link.getDataString());
    }

    @Test
    public void getCoinsByVideoAndByInvoice() throws Exception {
        String id = signIn("dayo", 10);
        MainActivity home = start(MainActivity.class, new Intent());
        shadowOf(home).clickMenuItem(R.id.get_coin);
        Activity video = next(home);
        after(600);
        click(video, "Watch Video");
        // Watching the video adds 5 coins: 10 becomes 15.
        assertEquals("15", value("Users/" + id + "/Coins"));

        click(video, "Already bought? Coins not showing");
        Activity reflect = next(video);
        ((EditText) reflect.findViewById(R.id.editTextUsernameId)).setText("dayo@mail.example");
        ((EditText) reflect.findViewById(R.id.passtextId)).setText("INV7");
        click(reflect, "Fetch Coins");
        // The invoice INV7 adds 20 coins, 15 becomes 35, and it is marked used under
        // general/BoughtCoins.
        assertEquals("35", value("Users/" + id + "/Coins"));
        assertEquals("yes", value("general/BoughtCoins/INV7/updated"));
        assertEquals(MainActivity.class.getName(), shadowOf(reflect).getNextStartedActivity().getComponent().getClassName());
        // A second fetch with the same invoice is refused with a toast, and the balance stays at
        // 35.
        click(reflect, "Fetch Coins");
        assertEquals("Invoice Already used ", ShadowToast.getTextOfLatestToast());
        assertEquals("35", value("Users/" + id + "/Coins"));
    }

    @Test
    public void crashReportReachesTheServerThenHome() throws Exception {
        signIn("efe", 10);
        Settings screen = start(Settings.class, new Intent());
        // Calling the default handler directly acts as an uncaught exception without throwing; for
        // a signed-in user the home is started.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("board broke"));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JSONObject report = null;
        // The sleep sits in the loop's update, so it runs after each round that found no matching
        // report, up to about five seconds.
        for (int i = 0; i < 100 && report == null; i++, Thread.sleep(50)) {
            JSONArray reports = serverData().getJSONArray("errorReports");
            for (int r = 0; r < reports.length(); r++)
                if (reports.getJSONObject(r).optString("theError").contains("board broke")) report = reports.getJSONObject(r);
        }
        assertEquals("efe", report.getString("username"));
        // The report carries the signed-in username and a device description that includes
        // "model:".
        assertTrue(report.getString("systemDetails").contains("model:"));
    }

    @Test
    public void aGuestsCrashIsReportedThenTheProcessEnds() throws Exception {
        for (Class<? extends Activity> screen : List.of(PlaceOfflineBet.class, Settings.class)) {
            start(screen, new Intent());
            // Killed processes are cleared so wasKilled below reflects only this round's crash.
            ShadowProcess.clearKilledProcesses();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException(screen.getSimpleName() + " broke"));
            JSONArray reports = serverData().getJSONArray("errorReports");
            // The newest report is read at once, with no polling, and must be this screen's
            // exception as "class: message".
            JSONObject report = reports.getJSONObject(reports.length() - 1);
            assertEquals("java.lang.IllegalStateException: " + screen.getSimpleName() + " broke", report.getString("theError"));
            // A guest's report holds the string "null" as its username.
            assertEquals("null", report.getString("username"));
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        }
    }

    @Test
    public void aClosedScreenStartsTheNotificationsNoMore() {
        for (Class<? extends Activity> screen : List.of(PlaceOfflineBet.class, Settings.class)) {
            // Each screen is created and destroyed at once.
            org.robolectric.Robolectric.buildActivity(screen, new Intent()).setup().pause().stop().destroy();
            while (shadowOf(app()).getNextStartedService() != null) ;
            after(25000);
            // After 25 seconds of looper time a destroyed screen has started no further service.
            assertNull(shadowOf(app()).getNextStartedService());
        }
    }

    @Test
    public void theBetAndSettingsScreensBeforeAnyPreferenceIsStored() throws Exception {
        // No preference has been stored yet in this test.
        PlaceOfflineBet bet = start(PlaceOfflineBet.class, new Intent());
        ((EditText) bet.findViewById(R.id.offlineBetEdit)).setText("10");
        click(bet, "Place Bet");
        // A guest's bet is sent to LogIn while the bet button stays usable.
        assertEquals(LogIn.class.getName(), shadowOf(bet).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bet.findViewById(R.id.placeOfflineBetButton).isEnabled());
        Settings settings = start(Settings.class, new Intent());
        assertEquals("3 minutes", ((Spinner) settings.findViewById(R.id.spinnerId)).getSelectedItem());
        // Only the sound preference is kept, and the spinner still falls back to "3 minutes".
        prefs().edit().clear().putString("prefSound", "OFF").commit();   // only the sound was saved
        settings = start(Settings.class, new Intent());
        assertEquals("3 minutes", ((Spinner) settings.findViewById(R.id.spinnerId)).getSelectedItem());
    }

    @Test
    public void aGuestSignsInFromTheBetScreenThenBetsFromTheSameHome() throws Exception {
        MainActivity home = start(MainActivity.class, new Intent());
        click(home, "Play Offline");
        Activity bet = next(home);
        ((EditText) bet.findViewById(R.id.offlineBetEdit)).setText("45");
        click(bet, "Place Bet");
        assertEquals(LogIn.class, next(bet).getClass());
        assertTrue(bet.findViewById(R.id.friendlyButton).isEnabled());   // back from LogIn
        // The user signs in while the earlier home is still open; that same home then accepts a
        // bet of 45, leaving 55 of 100.
        String id = signIn("dayo", 100);
        click(home, "Play Offline");
        bet = next(home);
        ((EditText) bet.findViewById(R.id.offlineBetEdit)).setText("45");
        click(bet, "Place Bet");
        assertEquals("55", value("Users/" + id + "/Coins"));
        offlineBoard board = next(bet);
        assertTrue(texts(board.getWindow().getDecorView()).contains(" Your bet is 45 coins"));
    }

    // ---- the rules ----

    @Test
    public void checksForHuman() {
        // The arguments are the played card's number and shape, the board card's number and shape,
        // then the shape asked for after a whot, "none" when none was asked.
        offlineDbManager rules = db();
        assertTrue(rules.checksForHuman("5", "triangle", "5", "circle", "none"));   // same number
        assertTrue(rules.checksForHuman("8", "circle", "5", "circle", "none"));     // same shape
        assertTrue(rules.checksForHuman("20", "whot", "5", "circle", "none"));      // whot goes on anything
        assertFalse(rules.checksForHuman("7", "triangle", "5", "circle", "none"));
        assertTrue(rules.checksForHuman("7", "triangle", "20", "whot", "triangle")); // the shape asked for
        assertFalse(rules.checksForHuman("7", "cross", "20", "whot", "triangle"));
        // "any" as the asked shape lets a card through that matches neither number nor shape.
        assertTrue(rules.checksForHuman("7", "cross", "5", "circle", "any"));
    }

    @Test
    public void theComputersChoice() {
        offlineDbManager rules = db();
        // rig gives the human the move, so the turns are swapped before the computer plays.
        rig("c5", new String[]{"t3"}, new String[]{"c7", "t5", "c2"}, "k2", "k3", "k4", "k5");
        db().switchTurns("system", 1);
        db().switchTurns("human", 0);
        assertEquals(1, rules.pcPlay());                    // a 2 before the shape and the number
        assertEquals("c2", rules.onBoardCard().get(0));
        assertEquals("human", rules.checkTurn());

        rig("w1", new String[]{"t3"}, new String[]{"c7", "sq4"}, "k2", "k3", "k4", "k5");
        // The square is recorded as the shape asked for on the whot now on the board.
        rules.updateAltCardShape("square", (String) rules.onBoardCard().get(5));
        assertEquals(1, rules.pcPlay());                    // the shape asked for
        assertEquals("sq4", rules.onBoardCard().get(0));

        rig("c5", new String[]{"t3"}, new String[]{"t7"}, "k2", "k3", "k4", "k13");
        db().switchTurns("system", 1);
        db().switchTurns("human", 0);
        // t7 matches c5 in neither number nor shape, so the computer draws k13, the last card in
        // the market, and the move passes back.
        assertEquals(2, rules.pcPlay());                    // no match: to the market
        assertEquals(List.of("t7", "k13"), cards("computer"));
        assertEquals("human", rules.checkTurn());
    }

    @Test
    public void theMarketRefillsUnderThreeCards() {
        rig("c3", new String[]{"t3"}, new String[]{"t7"}, "k2", "k3", "k4");
        SQLiteDatabase sql = db().getWritableDatabase();
        // Three played cards go on top of c3 with viability '0'; c7, inserted last, is the top
        // card.
        for (String played : new String[]{"c4", "c5", "c7"})
            sql.execSQL("INSERT INTO onboard (visible, cardname, cardnumber, cardshape, altcardshape, playedby, viability) "
                    + "SELECT '1', cardname, cardnumber, cardshape, 'none', 'human', '0' FROM cardnames WHERE cardname=?", new String[]{played});
        // The player draws k4, leaving k2 and k3 in the market.
        db().goMarketHuman();                               // 2 left: the played cards go back, the top one stays
        assertEquals(List.of("c7"), cards("onboard"));
        assertEquals(new HashSet<>(List.of("k2", "k3", "c3", "c4", "c5")), new HashSet<>(cards("market")));
        assertEquals(List.of("t3", "k4"), cards("human"));

        db().goMarketHuman();                               // 4 left: no refill
        // The refilled market of 5 loses one card to this draw, leaving 4, which is not below
        // three.
        assertEquals(4, cards("market").size());
    }

    @Test
    public void timeUpScoring() throws Exception {
        // calculateRemainingCardNum totals each hand's card numbers, with a star counted double,
        // and names the side with the lower total.
        offlineBoard board = start(offlineBoard.class, new Intent());
        rig("c3", new String[]{"c3", "st4"}, new String[]{"c5", "c7"}, "k2", "k3", "k4");
        assertEquals("human", board.calculateRemainingCardNum());     // 3 + 2x4 = 11 against 12
        rig("c3", new String[]{"c5", "st4"}, new String[]{"c5", "c7"}, "k2", "k3", "k4");
        assertEquals("computer", board.calculateRemainingCardNum());  // 13 against 12
        rig("c3", new String[]{"c12"}, new String[]{"c5", "c7"}, "k2", "k3", "k4");
        assertEquals("computer", board.calculateRemainingCardNum());  // a tie goes to the computer
    }

    @Test
    public void theDeal() {
        offlineDbManager deck = db();
        // The deal is random, so it is repeated 20 times to check the counts and the board card on
        // many shuffles.
        for (int deal = 0; deal < 20; deal++) {
            deck.truncate();
            deck.shareCards();
            assertEquals(5, cards("human").size());
            assertEquals(5, cards("computer").size());
            List<String> all = new ArrayList<>();
            for (String table : new String[]{"human", "computer", "onboard", "market"}) all.addAll(cards(table));
            assertEquals(56, all.size());
            // 56 distinct names across the four tables show that no card was dealt twice or lost.
            assertEquals(56, new HashSet<>(all).size());
            // Index 1 of onBoardCard is the card number; the opening card is never 1, 2, 14 or 20,
            // the hold on, pick two, market and whot cards.
            assertFalse(List.of("1", "2", "14", "20").contains(deck.onBoardCard().get(1)));
        }
    }

    @Test
    public void anEmptyStakeOrNoNetworkLeavesTheBetScreenUsable() throws Exception {
        String id = signIn("femi", 40);
        MainActivity home = start(MainActivity.class, new Intent());
        click(home, "Play Offline");
        Activity bet = next(home);
        click(bet, "Place Bet");                            // nothing typed
        // The balance was written as an int by signIn and is read back through Number, so it is
        // compared as a long.
        assertEquals(40L, ((Number) value("Users/" + id + "/Coins")).longValue());
        assertNull(shadowOf(bet).getNextStartedActivity());
        assertTrue(bet.findViewById(R.id.friendlyButton).isEnabled());
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) bet.findViewById(R.id.offlineBetEdit)).setText("10");
        click(bet, "Place Bet");
        // Without a network the bet is refused with a toast, and both buttons still work
        // afterwards.
        assertEquals("You need internet connection to place bet", ShadowToast.getTextOfLatestToast());
        assertTrue(bet.findViewById(R.id.placeOfflineBetButton).isEnabled());
        click(bet, "Friendly Game");
        assertEquals(offlineBoard.class, next(bet).getClass());
    }

    // ---- helpers ----

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Every test reads and writes the same private "myPref" file that the app uses.
        return app().getSharedPreferences("myPref", 0);
    }

    static offlineDbManager db() {
        // Each call builds a new offlineDbManager, and the tests rely on every instance seeing the
        // same tables: rig writes through one and cards reads through another.
        return new offlineDbManager(app(), null, null, 1);
    }

    static void after(int ms) {
        // Advances the main looper's clock by ms, running each task that falls due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static TextView find(View view, String text) {
        // Searches depth first in child order for a whole-text match and returns the first found,
        // or null when none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static void click(Activity screen, String text) {
        // A text that is not on screen makes find return null, so this fails with a
        // NullPointerException.
        find(screen.getWindow().getDecorView(), text).performClick();
        idle();
    }

    static Class<?> opens(Activity screen, String text) throws ClassNotFoundException {
        click(screen, text);
        // Returns the class of the activity the click started, removing that start from the queue.
        return Class.forName(shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    static LinearLayout hand(offlineBoard board) {
        return board.findViewById(R.id.humanLinearHorizontalLayoutId);
    }

    /** Taps the player's card of that name on the board. */
    static void play(offlineBoard board, String card) {
        LinearLayout hand = hand(board);
        for (int i = 0; i < hand.getChildCount(); i++)
            if (card.equals(hand.getChildAt(i).getTag())) {
                hand.getChildAt(i).performClick();
                idle();
                return;
            }
        throw new AssertionError(card + " is not in the hand");
    }

    /** The card names in one of the game's tables, in row order. */
    static List<String> cards(String table) {
        List<String> out = new ArrayList<>();
        // The table name is joined into the SQL text, so only the fixed table names are passed;
        // ORDER BY id gives insertion order.
        try (Cursor c = db().getWritableDatabase().rawQuery("SELECT cardname FROM " + table + " ORDER BY id", null)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    /** A known game: the board card (as dealt), both hands, the market (drawn from the last), the player to move. */
    static void rig(String board, String[] human, String[] computer, String... market) {
        db().truncate();
        SQLiteDatabase sql = db().getWritableDatabase();
        // The board card is copied from cardnames with no asked shape, played by the human, and
        // viability '1'.
        sql.execSQL("INSERT INTO onboard (visible, cardname, cardnumber, cardshape, altcardshape, playedby, viability) "
                + "SELECT '1', cardname, cardnumber, cardshape, 'none', 'human', '1' FROM cardnames WHERE cardname=?", new String[]{board});
        String[][] hands = {human, computer, market};
        String[] tables = {"human", "computer", "market"};
        // The three arrays fill the human, computer and market tables in step, each card copied
        // with its number and shape from cardnames.
        for (int t = 0; t < 3; t++)
            for (String card : hands[t])
                sql.execSQL("INSERT INTO " + tables[t] + " (visible, cardname, cardnumber, cardshape) "
                        + "SELECT '1', cardname, cardnumber, cardshape FROM cardnames WHERE cardname=?", new String[]{card});
        // The rigged game always starts with the human to move.
        db().switchTurns("human", 1);
        db().switchTurns("system", 0);
    }

    /** A seeded player signed in on this phone, with coins. */
    static String signIn(String name, int coins) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(name + "@mail.example", name + "123");
        String id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference("Users/" + id + "/Coins").setValue(coins);
        // idle lets the coin write settle before the preferences name the signed-in player.
        idle();
        prefs().edit().putString("prefUsername", name).putString("prefUserId", id).commit();
        return id;
    }

    static JSONObject serverData() throws Exception {
        // Reads GameServer's private static field data through reflection; get(null) works because
        // the field is static.
        java.lang.reflect.Field data = GameServer.class.getDeclaredField("data");
        data.setAccessible(true);
        return (JSONObject) data.get(null);
    }
}
