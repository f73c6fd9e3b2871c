/*
 * Runs the online two-player mode end to end inside one Robolectric JVM, switching the signed-in
 * account and stored preferences between alice and bob before each side acts. Both players share
 * the Firebase database, so a move one board writes must appear on the other board after the
 * looper is idled. The helpers build a game in a fixed order: players sets balances and clears the
 * listing, challenge sends alice's request, accept opens bob's board, aliceBoard opens hers, and
 * deal replaces the random deal with known cards. Each test then taps views and checks toasts,
 * drawables and database values.
 */
package com.melvoro.cardafrik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Online play between alice (uA) and bob (uB): two players sharing the database stand-in in one JVM. */
public class OnlinePlayTest extends AppTest {

    /** Makes the phone alice's or bob's: the preferences the app reads, and a signed-in account. */
    static void as(String name) {
        // commit() writes synchronously, so an activity started right after this reads the new
        // name and id rather than the previous player's.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit()
                .putString("prefUsername", name).putString("prefUserId", uid(name)).commit();
        // The sign-in task is not awaited here; callers idle the looper or start activities before
        // they depend on the account.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(name + "@mail.example", name + "123");
    }

    static String uid(String name) {
        // Every player id comes from the name, e.g. "alice" gives "uid-alice", which is the key
        // the assertions read under Users.
        return "uid-" + name;
    }

    /** Both players' coins, with no game between them yet (the seed has them playing g1003). */
    static void players(int aliceCoins, int bobCoins) {
        // All paths go into one updateChildren call, so the balances and the cleared listing land
        // together.
        Map<String, Object> m = new HashMap<>();
        m.put("Users/" + uid("alice") + "/Coins", aliceCoins);
        m.put("Users/" + uid("bob") + "/Coins", bobCoins);
        // A null value in updateChildren deletes that path, so a new challenge starts with no
        // listing between the two players.
        m.put("ActiveGamesList/aliceVrsbob", null);
        write(m);
    }

    static void write(Map<String, Object> m) {
        FirebaseDatabase.getInstance().getReference().updateChildren(m);
        // Idling after the update lets database listeners in open activities react before the
        // caller asserts.
        idle();
    }

    static String str(String path) {
        // String.valueOf turns a missing node into "null" and a number into its digits, so
        // assertions compare text such as "40".
        return String.valueOf(value(path));
    }

    static userProfile profile(String owner) {
        // The profile is opened with the owner's name and derived id as extras, which is the form
        // every caller here uses.
        userProfile p = start(userProfile.class, new Intent().putExtra("xtraUsername", owner).putExtra("xtraId", uid(owner)));
        idle();
        return p;
    }

    /** alice challenges bob from his profile with the stake typed in (null: Skip). */
    static void challenge(String stake) {
        // The account is alice's and the profile is bob's, so the challenge goes from alice to
        // bob.
        as("alice");
        userProfile p = profile("bob");
        p.findViewById(R.id.challegeButtonId).performClick();
        // The stake dialog is the latest one the click opened; a null stake presses Skip, and any
        // other text is typed and then bet.
        Dialog d = ShadowDialog.getLatestDialog();
        if (stake == null) {
            d.findViewById(R.id.stakeSkipButton).performClick();
        } else {
            ((EditText) d.findViewById(R.id.stakeEditTextId)).setText(stake);
            d.findViewById(R.id.stakeBetButton).performClick();
        }
        idle();
    }

    /** bob accepts on alice's profile: returns bob's board. */
    static onlineBoard accept() throws Exception {
        // The receiver accepts from the challenger's profile, so bob opens alice's.
        as("bob");
        userProfile p = profile("alice");
        p.findViewById(R.id.acceptButtonId).performClick();
        idle();
        // next(p) returns the activity the accept click started, which is bob's onlineBoard.
        onlineBoard b = next(p);
        idle();
        return b;
    }

    /** alice opens the game from her games tab (in play): returns her board. */
    static onlineBoard aliceBoard() throws Exception {
        as("alice");
        online home = start(online.class, new Intent());
        idle();
        ViewGroup list = home.findViewById(R.id.gamesInPlayLinearId);
        // The click on the first row of alice's in-play list is expected to open the game just
        // accepted; next(home) returns the board it starts.
        list.getChildAt(0).performClick();
        onlineBoard b = next(home);
        idle();
        return b;
    }

    static String gameId() {
        // The id is read from the listing the challenge wrote, so it changes when a rematch
        // creates a new game.
        return str("ActiveGamesList/aliceVrsbob/GameId");
    }

    /** Deals known hands (what the accepting app writes, with chosen cards): alice's, bob's, the market's. */
    static void deal(String[] alice, String[] bob, String[] market, String board, String turn, String alt) {
        String g = "Games/" + gameId() + "/";
        Map<String, Object> m = new HashMap<>();
        // Each child of the game except details is a card keyed by its name; nulling all of them
        // removes the random deal. A card that is also dealt below ends with its new owner,
        // because the later put replaces the null in the map.
        for (Object card : ((Map<?, ?>) value(g)).keySet()) if (!card.equals("details")) m.put(g + card, null);
        for (String c : alice) m.put(g + c, "alice");
        for (String c : bob) m.put(g + c, "bob");
        for (String c : market) m.put(g + c, "market_card");
        // details holds the face-up card, whose turn it is and the shape a whot asked for; e.g.
        // turn "alice" with alt "none" lets alice play any card the face-up one allows.
        m.put(g + "details/onboardCard", board);
        m.put(g + "details/turn", turn);
        m.put(g + "details/altCardShape", alt);
        m.put(g + "details/viability", "true");
        write(m);
    }

    static int cards(onlineBoard b, int id) {
        // A hand row holds one child view per card, so the child count is the hand size.
        return ((ViewGroup) b.findViewById(id)).getChildCount();
    }

    /** Taps the player's own card by name. */
    static void play(onlineBoard b, String card) {
        // The tag is searched only inside the player's own hand row, so a same-named view on the
        // board or in the opponent's row is never the one clicked.
        b.findViewById(R.id.phoneOwnerLinearHorizontalLayoutId).findViewWithTag(card).performClick();
        idle();
    }

    static String turn(onlineBoard b) {
        return ((TextView) b.findViewById(R.id.turnTextViewId)).getText().toString();
    }

    /** Challenge, accept, both boards open, a known deal: returns {alice's board, bob's board}. */
    static onlineBoard[] game(String[] alice, String[] bob, String[] market, String board) throws Exception {
        // Balances of 100 and 60 with a 30 stake leave alice at 70 and bob at 30 once the request
        // is sent.
        players(100, 60);
        challenge("30");
        onlineBoard b = accept();
        onlineBoard a = aliceBoard();
        // Both boards are open before the deal, so each receives the known cards through its
        // listeners, not at start-up.
        deal(alice, bob, market, board, "alice", "none");
        return new onlineBoard[]{a, b};
    }

    static int board(onlineBoard b) {
        // getCreatedFromResId gives the drawable resource the image was made from, so the face-up
        // card can be compared with constants such as R.drawable.c5.
        return shadowOf(((ImageView) b.findViewById(R.id.imageViewOnboardId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aWholeGameFromChallengeToTheWonAndLostScreens() throws Exception {
        players(100, 60);
        // 80 typed against balances of 100 and 60 becomes a stake of 60, the lower balance; both
        // stakes are taken at once, leaving alice 40 and bob 0.
        challenge("80");
        assertEquals("Request Sent!", toast());
        assertEquals("unanswered", str("ActiveGamesList/aliceVrsbob/Status"));
        assertEquals("60", str("ActiveGamesList/aliceVrsbob/Stake"));
        assertEquals("40", str("Users/uid-alice/Coins"));
        assertEquals("0", str("Users/uid-bob/Coins"));
        assertEquals("alice sent u a request", str("notification/uid-bob/note"));

        onlineBoard bob = accept();
        assertEquals("bob accepted to play!", str("notification/uid-alice/note"));
        onlineBoard alice = aliceBoard();
        // Right after accept, each hand shows five cards from the app's own random deal.
        assertEquals(5, cards(alice, R.id.phoneOwnerLinearHorizontalLayoutId));
        assertEquals(5, cards(alice, R.id.oponentLinearLayoutHorizontalID));
        assertEquals(5, cards(bob, R.id.phoneOwnerLinearHorizontalLayoutId));
        assertEquals("Your turn", turn(alice));
        assertEquals("alice's turn", turn(bob));

        // endByEmptyHand redeals so alice holds one card and wins by playing it.
        Activity[] end = endByEmptyHand(alice, bob);
        assertEquals("alice", str("ActiveGamesList/aliceVrsbob/Status"));
        assertEquals("1", str("Users/uid-alice/Wins"));
        assertEquals("1", str("Users/uid-bob/Loses"));
        // The win adds 114 to alice's remaining 40; bob, who staked all 60, stays at 0, and the
        // game node is deleted.
        assertEquals(String.valueOf(40 + 114), str("Users/uid-alice/Coins"));
        assertEquals("0", str("Users/uid-bob/Coins"));
        assertNull(value("Games/" + gameId()));

        as("alice");
        // Each player removes the finished game on their own result screen, under their own
        // account, and is sent back to the online screen.
        end[0].findViewById(R.id.removeFromListId).performClick();
        idle();
        assertTrue(end[0].isFinishing());
        assertEquals(online.class.getName(), shadowOf(end[0]).getNextStartedActivity().getComponent().getClassName());
        assertNull(value("Users/uid-alice/UserGames/aliceVrsbob"));
        as("bob");
        end[1].findViewById(R.id.removeFromListId).performClick();
        idle();
        assertTrue(end[1].isFinishing());
        assertEquals(online.class.getName(), shadowOf(end[1]).getNextStartedActivity().getComponent().getClassName());
        // For alice only this game's entry is checked; for bob the whole UserGames node must be
        // gone.
        assertNull(value("Users/uid-bob/UserGames"));
    }

    /** alice plays her last card: returns {alice's YouWonOnline, bob's youLostOnline}. */
    static Activity[] endByEmptyHand(onlineBoard alice, onlineBoard bob) throws Exception {
        // c7 on a face-up c5 is accepted, which empties alice's hand; bob and the market still get
        // cards.
        deal(new String[]{"c7"}, new String[]{"t3", "k4"}, new String[]{"sq3", "st5"}, "c5", "alice", "none");
        as("alice");
        play(alice, "c7");
        // The one play finishes both boards, and each opens its own result screen.
        assertTrue(alice.isFinishing() && bob.isFinishing());
        // The result screens are fetched under each player's account in turn.
        Activity won = next(alice);
        as("bob");
        Activity lost = next(bob);
        assertEquals(YouWonOnline.class, won.getClass());
        assertEquals(youLostOnline.class, lost.getClass());
        return new Activity[]{won, lost};
    }

    @Test
    public void rematchIsSentAndAcceptedIntoANewBoard() throws Exception {
        players(100, 60);
        // Skip sends the first request with a stake of 0.
        challenge(null);
        onlineBoard bob = accept();
        Activity[] end = endByEmptyHand(aliceBoard(), bob);
        as("alice");
        // The old id is kept to show that the accepted rematch writes a new game and does not
        // reuse the finished one.
        String oldGame = gameId();
        View again = end[0].findViewById(R.id.wonRematchButtonId);
        assertEquals(View.VISIBLE, again.getVisibility());
        again.performClick();
        // The rematch also goes through the stake dialog; Skip sends it with no stake.
        ShadowDialog.getLatestDialog().findViewById(R.id.stakeSkipButton).performClick();
        idle();
        assertEquals("unanswered", str("ActiveGamesList/aliceVrsbob/Status"));
        assertEquals("alice", str("ActiveGamesList/aliceVrsbob/challenger"));
        // bob's lost screen shows its accept button once alice's rematch is listed as unanswered
        // with her as challenger.
        View accept = end[1].findViewById(R.id.AcceptRematchButtonId);
        assertEquals(View.VISIBLE, accept.getVisibility());
        as("bob");
        accept.performClick();
        idle();
        // Accepting on the result screen opens a new board directly, with alice as opponent and to
        // move.
        onlineBoard board = next(end[1]);
        idle();
        assertTrue(!gameId().equals(oldGame));
        assertEquals("inplay", str("ActiveGamesList/aliceVrsbob/Status"));
        assertEquals("uid-alice", board.opponentUserId);
        assertEquals(5, cards(board, R.id.phoneOwnerLinearHorizontalLayoutId));
        assertEquals(5, cards(board, R.id.oponentLinearLayoutHorizontalID));
        assertEquals("alice's turn", turn(board));
    }

    @Test
    public void playOnTheBoardShowsOnBothSides() throws Exception {
        // alice holds three cards and bob two, so each board's opponent row shows the other
        // player's count.
        onlineBoard[] g = game(new String[]{"c7", "t3", "sq1"}, new String[]{"k4", "st5"}, new String[]{"sq3", "c10"}, "c5");
        assertEquals(3, cards(g[0], R.id.phoneOwnerLinearHorizontalLayoutId));
        assertEquals(2, cards(g[0], R.id.oponentLinearLayoutHorizontalID));
        assertEquals(2, cards(g[1], R.id.phoneOwnerLinearHorizontalLayoutId));
        assertEquals(3, cards(g[1], R.id.oponentLinearLayoutHorizontalID));
        assertEquals(R.drawable.c5, board(g[0]));
        assertEquals(R.drawable.c5, board(g[1]));
        // bob's market image shows the card back.
        assertEquals(R.drawable.backofcard, shadowOf(((ImageView) g[1].findViewById(R.id.marketViewId)).getDrawable()).getCreatedFromResId());
        // bob taps while it is alice's turn, so he is told to wait.
        play(g[1], "k4");
        assertEquals("Please Wait for your turn", toast());
        // t3 shares neither letter nor number with c5, so it is refused and alice keeps three
        // cards.
        play(g[0], "t3");
        assertEquals("Wrong card", toast());
        assertEquals(3, cards(g[0], R.id.phoneOwnerLinearHorizontalLayoutId));
        // c7 shares the letter with c5; bob's board shows c7, his opponent row drops to two, and
        // the turn passes to him.
        play(g[0], "c7");
        assertEquals(R.drawable.c7, board(g[1]));
        assertEquals(2, cards(g[1], R.id.oponentLinearLayoutHorizontalID));
        assertEquals("Your turn", turn(g[1]));
        assertEquals("bob's turn", turn(g[0]));
    }

    @Test
    public void whotAsksForAShapeThatHoldsForOneCardOnly() throws Exception {
        onlineBoard[] g = game(new String[]{"w1", "k4", "c1"}, new String[]{"t4", "t7", "sq2"}, new String[]{"sq3"}, "c5");
        // The whot w1 opens a shape dialog; picking the triangle stores "triangle" and bob's board
        // shows the needtriangle image instead of a card.
        play(g[0], "w1");
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewTriangleId).performClick();
        idle();
        assertEquals("triangle", str("Games/" + gameId() + "/details/altCardShape"));
        assertEquals(R.drawable.needtriangle, board(g[1]));
        // Under the triangle request sq2 is refused and t4 is accepted.
        play(g[1], "sq2");
        assertEquals("Wrong card", toast());
        play(g[1], "t4");
        assertEquals(R.drawable.t4, board(g[0]));
        // k4 follows t4 by number, and altCardShape goes back to "none" after that single card.
        play(g[0], "k4");
        assertEquals("none", str("Games/" + gameId() + "/details/altCardShape"));
        // t7 matches neither the letter nor the number of k4, showing that the triangle request no
        // longer applies.
        play(g[1], "t7");
        assertEquals("Wrong card", toast());
        assertEquals(R.drawable.k4, board(g[1]));
    }

    @Test
    public void aWhotStartCardShowsOnBothBoardsAndTheBoardShowsItsOwnAds() throws Exception {
        onlineBoard[] g = game(new String[]{"c7"}, new String[]{"k4"}, new String[]{"sq3"}, "c5");
        // The second deal puts the whot w2 face up with the shape "any", and both boards switch to
        // the needany image.
        deal(new String[]{"c7"}, new String[]{"k4"}, new String[]{"sq3"}, "w2", "alice", "any");
        assertEquals(R.drawable.needany, board(g[0]));
        assertEquals(R.drawable.needany, board(g[1]));
        // Two seconds of looper time let the board's delayed work run before the ad view and the
        // started services are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The unit id is read by reflection from the private field of the AdView the board holds.
        java.lang.reflect.Field unit = com.google.android.gms.ads.AdView.class.getDeclaredField("adUnitId");
        unit.setAccessible(true);
        assertEquals("YOUR_ONLINE_BOARD_AD_UNIT_ID", unit.get(g[0].mAdView));
        java.util.List<String> started = new java.util.ArrayList<>();
        // getNextStartedService removes one intent per call, so the loop drains every service
        // started so far; the list text is the failure message.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) started.add(i.getComponent().getClassName());
        assertTrue(started.toString(), started.contains(addpicservice.class.getName()));
    }

    @Test
    public void holdOnPickTwoGoToMarketAndAMarketDraw() throws Exception {
        onlineBoard[] g = game(new String[]{"c1", "c2", "c14", "t5"}, new String[]{"k3", "k7"},
                new String[]{"sq3", "sq4", "sq5", "st7", "st8"}, "c5");
        // After c1 the turn stays with alice.
        play(g[0], "c1");
        assertEquals("Your turn", turn(g[0]));
        // c2 makes bob pick two: his k3 is refused with "Pick 2" and a market tap draws for him.
        // His hand started at two, so at least three cards must follow.
        play(g[0], "c2");
        play(g[1], "k3");
        assertEquals("Pick 2", toast());
        g[1].findViewById(R.id.marketViewId).performClick();
        idle();
        assertEquals("PICKING 2", toast());
        assertTrue(cards(g[1], R.id.phoneOwnerLinearHorizontalLayoutId) >= 3);
        assertEquals("Your turn", turn(g[0]));
        // c14 sends bob to the market: k7 is refused, and one tap adds exactly one card.
        play(g[0], "c14");
        play(g[1], "k7");
        assertEquals("Pick a Card", toast());
        int bob = cards(g[1], R.id.phoneOwnerLinearHorizontalLayoutId);
        g[1].findViewById(R.id.marketViewId).performClick();
        idle();
        assertEquals("picking a card", toast());
        assertEquals(bob + 1, cards(g[1], R.id.phoneOwnerLinearHorizontalLayoutId));
        assertEquals("Your turn", turn(g[0]));
        // alice, left with only t5, taps the market and draws one card to reach two, and the turn
        // passes to bob.
        g[0].findViewById(R.id.marketViewId).performClick();
        idle();
        assertEquals(2, cards(g[0], R.id.phoneOwnerLinearHorizontalLayoutId));
        assertEquals("Your turn", turn(g[1]));
    }

    @Test
    public void aMessageAndABuzzReachTheOtherBoard() throws Exception {
        // Every media source gets a 500 ms duration, so the shadow MediaPlayer can prepare the
        // sounds the board plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        onlineBoard[] g = game(new String[]{"c7"}, new String[]{"k4"}, new String[]{"sq3"}, "c5");
        g[0].findViewById(R.id.calloutbuttonid).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editTextMessageId)).setText("well played");
        d.findViewById(R.id.sendMessageButtonId).performClick();
        idle();
        assertEquals("sent!", toast());
        // Nine seconds of looper time let bob's board receive the message and show it in a dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("well played", ((TextView) shown.findViewById(R.id.customMessageId)).getText().toString());
        g[0].findViewById(R.id.buzzId).performClick();
        idle();
        // The buzz row is read from bob's local chat table; subList(1, 4) skips its first element
        // and checks sender, text and type.
        java.util.List<?> buzz = new offlineDbManager(g[1], null, null, 1).selectFromChatWhereReceiverAndType("bob", "buzz");
        assertEquals("[alice, buzzed!, buzz]", buzz.subList(1, 4).toString());
        // After nine more seconds the buzz row is no longer in bob's table.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(new offlineDbManager(g[1], null, null, 1).selectFromChatWhereReceiverAndType("bob", "buzz").isEmpty());
    }

    @Test
    public void timeUpEndsTheGameForTheSlowerPlayer() throws Exception {
        onlineBoard[] g = game(new String[]{"c7", "t3"}, new String[]{"k4"}, new String[]{"sq3"}, "c5");
        String d = "Games/" + gameId() + "/details/";
        Map<String, Object> m = new HashMap<>();
        // startTime moves back 11 minutes (11 × 60 × 1000 = 660000 ms), so the limit has passed;
        // alice at 500 and bob at 20 make alice the slower player, and she loses.
        m.put(d + "startTime", Long.parseLong(str(d + "startTime")) - 11 * 60 * 1000);
        m.put(d + "alice", 500);
        m.put(d + "bob", 20);
        write(m);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("bob", str("ActiveGamesList/aliceVrsbob/Status"));
        assertEquals("timeup", str("ActiveGamesList/aliceVrsbob/timer"));
        assertEquals("1", str("Users/uid-bob/Wins"));
        assertEquals("1", str("Users/uid-alice/Loses"));
        // bob, at 30 after staking, gains 58.
        assertEquals(String.valueOf(30 + 58), str("Users/uid-bob/Coins"));
        as("alice");
        Activity lost = next(g[0]);
        as("bob");
        Activity won = next(g[1]);
        assertEquals(youLostOnline.class, lost.getClass());
        assertEquals(YouWonOnline.class, won.getClass());
        // Both result screens show the time-up text somewhere in their view trees.
        assertTrue(texts(lost.getWindow().getDecorView()).contains("TIME UP !!!"));
        assertTrue(texts(won.getWindow().getDecorView()).contains("TIME UP !!!"));
    }

    static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of idle plus a 50 ms sleep, about ten seconds, give work on other
        // threads time to finish.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        // If the condition never held, this final check fails the test rather than letting it pass
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    static String listed(Activity a, int id) {
        // The texts are turned into a list string such as "[Received Request]", which assertions
        // match whole or by substring.
        return texts(a.findViewById(id)).toString();
    }

    @Test
    public void theRequestIsSeenByBothSides() throws Exception {
        players(100, 60);
        challenge("30");
        as("bob");
        // focusOn "received" opens bob's home screen on the requests he received.
        online home = start(online.class, new Intent().putExtra("focusOn", "received"));
        idle();
        // The row names the opponent with a gender mark and shows the stake of 30.
        assertTrue(listed(home, R.id.gamesInPlayLinearId), listed(home, R.id.gamesInPlayLinearId).contains("Opponent: alice(f)"));
        assertTrue(listed(home, R.id.gamesInPlayLinearId).contains("Stake:30 Coins"));
        ((ViewGroup) home.findViewById(R.id.gamesInPlayLinearId)).getChildAt(0).performClick();
        userProfile p = next(home);
        idle();
        assertEquals(View.VISIBLE, p.findViewById(R.id.acceptButtonId).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.rejectButtonId).getVisibility());
        as("alice");
        home = start(online.class, new Intent().putExtra("focusOn", "sent"));
        idle();
        assertTrue(listed(home, R.id.gamesInPlayLinearId).contains("Opponent: bob(m)"));
        // alice received nothing, so the tab shows only its placeholder and the list is empty.
        home.findViewById(R.id.receivedRequests).performClick();
        idle();
        assertEquals("[Received Request]", listed(home, R.id.noPendingChallengesId));
        assertEquals("[]", listed(home, R.id.gamesInPlayLinearId));
        // While a request is pending, alice's view of bob's profile hides the challenge button.
        assertEquals(View.INVISIBLE, profile("bob").findViewById(R.id.challegeButtonId).getVisibility());
    }

    @Test
    public void rejectRefundsBothStakes() throws Exception {
        players(100, 60);
        challenge("30");
        // The 30 stake leaves alice at 70 at once; rejecting restores both balances and deletes
        // the listing, the game and bob's games node.
        assertEquals("70", str("Users/uid-alice/Coins"));
        String game = gameId();
        as("bob");
        profile("alice").findViewById(R.id.rejectButtonId).performClick();
        idle();
        assertEquals("100", str("Users/uid-alice/Coins"));
        assertEquals("60", str("Users/uid-bob/Coins"));
        assertNull(value("ActiveGamesList/aliceVrsbob"));
        assertNull(value("Games/" + game));
        assertNull(value("Users/uid-bob/UserGames"));
    }

    @Test
    public void theStakeIsClampedToBothBalances() throws Exception {
        players(20, 60);
        // A stake of 50 against balances of 20 and 60 is cut to 20, so each side loses 20.
        challenge("50");
        assertEquals("20", str("ActiveGamesList/aliceVrsbob/Stake"));
        assertEquals("0", str("Users/uid-alice/Coins"));
        assertEquals("40", str("Users/uid-bob/Coins"));
        players(100, 60);
        // The listing is removed again before the second challenge, so it starts from nothing.
        write(java.util.Collections.<String, Object>singletonMap("ActiveGamesList/aliceVrsbob", null));
        // Skip gives a stake of 0 and leaves both balances as they were.
        challenge(null);
        assertEquals("0", str("ActiveGamesList/aliceVrsbob/Stake"));
        assertEquals("100", str("Users/uid-alice/Coins"));
        assertEquals("60", str("Users/uid-bob/Coins"));
    }

    @Test
    public void pendingRequestsListsReceivedAndSentAndALongPressCancels() throws Exception {
        as("alice");
        final pendingRequests p = start(pendingRequests.class, new Intent());
        // The lists fill from the seeded data asynchronously, so the test waits for bob among
        // received requests and chidi among sent ones.
        until(() -> listed(p, R.id.linearPendingId).contains("USER: BOB") && listed(p, R.id.sentRequestLineraLayoutId).contains("USER: CHIDI"));
        assertTrue(listed(p, R.id.linearPendingId).contains("Stake: 50"));
        ((ViewGroup) p.findViewById(R.id.linearPendingId)).getChildAt(1).performClick();
        Intent profile = shadowOf(p).getNextStartedActivity();
        assertEquals(userProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("bob", profile.getStringExtra("xtraUsername"));
        userProfile shown = start(userProfile.class, profile);
        idle();
        assertTrue(texts(shown.findViewById(R.id.secondinnerLinear)).toString().contains("bob(M)"));
        View sent = ((ViewGroup) p.findViewById(R.id.sentRequestLineraLayoutId)).getChildAt(1);
        // A long press and Cancel hide the sent row at once; 61 s later the list shows its empty
        // text, while bob's received request is still listed.
        sent.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.requestCancelButtId).performClick();
        assertEquals(View.GONE, sent.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        until(() -> listed(p, R.id.sentRequestLineraLayoutId).equals("[YOU HAVE NO SENT REQUESTS]"));
        assertTrue(listed(p, R.id.linearPendingId).contains("USER: BOB"));
    }

    @Test
    public void gamesInPlayListsTheGamesAndATapOpensTheBoardOrTheResult() throws Exception {
        as("alice");
        // prefTimeStakeFIrst is set to "OFF" before the screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit().putString("prefTimeStakeFIrst", "OFF").commit();
        final gamesInPlay g = start(gamesInPlay.class, new Intent());
        // Two games are expected: one in play with alice to move, and one she lost.
        until(() -> ((ViewGroup) g.findViewById(R.id.gamesInPlayLinearId)).getChildCount() == 2);
        String list = listed(g, R.id.gamesInPlayLinearId);
        assertTrue(list, list.contains("Opponent: bob") && list.contains("Turn: Your Trun") && list.contains(" You Lost!"));
        ViewGroup games = g.findViewById(R.id.gamesInPlayLinearId);
        games.getChildAt(0).performClick();
        onlineBoard board = next(g);
        idle();
        assertEquals("Your turn", turn(board));
        assertEquals(5, cards(board, R.id.phoneOwnerLinearHorizontalLayoutId));
        assertEquals(5, cards(board, R.id.oponentLinearLayoutHorizontalID));
        // A long press on the lost game offers the remove button, and a tap starts the lost screen
        // with the game key and player id as extras.
        games.getChildAt(1).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.removeFromListId) != null);
        games.getChildAt(1).performClick();
        Intent lost = shadowOf(g).getNextStartedActivity();
        assertEquals(youLostOnline.class.getName(), lost.getComponent().getClassName());
        assertEquals("aliceVrschidi", lost.getStringExtra("unique"));
        assertEquals("uid-alice", lost.getStringExtra("prefUserId"));
        youLostOnline result = start(youLostOnline.class, lost);
        idle();
        // A rematch from that screen with stake 10 writes chidi's id as player2 of the
        // aliceVrschidi listing.
        result.findViewById(R.id.wonRematchButtonId).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.stakeEditTextId)).setText("10");
        ShadowDialog.getLatestDialog().findViewById(R.id.stakeBetButton).performClick();
        idle();
        assertEquals("uid-chidi", str("ActiveGamesList/aliceVrschidi/player2"));
    }

    @Test
    public void theNavigationBarOpensEachScreenHighlightsAndShowsBadges() throws Exception {
        as("alice");
        offlineDbManager db = new offlineDbManager(RuntimeEnvironment.getApplication(), null, null, 1);
        // Both badge counts start at "1" in the local table the bar reads.
        db.updateNotificationTable("games_in_play", "1");
        db.updateNotificationTable("pending_request", "1");
        pendingRequests p = start(pendingRequests.class, new Intent());
        // The pending icon is set at once; after three seconds both badges show their second
        // images.
        assertEquals(R.drawable.pendingrequest1, icon(p, R.id.fragPendingRequestId));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(R.drawable.gamesinplay2, icon(p, R.id.fragGamesInPlayId));
        assertEquals(R.drawable.pendingrequest2, icon(p, R.id.fragPendingRequestId));
        int[] ids = {R.id.fragOfflineId, R.id.fragOnlineUsersId, R.id.fragPendingRequestId, R.id.fragGamesInPlayId, R.id.fragSearchId, R.id.fragCompeteId};
        Class<?>[] screens = {MainActivity.class, online.class, pendingRequests.class, gamesInPlay.class, search.class, newCompetitionList.class};
        // ids and screens are paired by index, and each tap must start exactly the matching
        // activity.
        for (int i = 0; i < ids.length; i++) {
            p.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        }
        // Going through the screens resets both badge counts to "0".
        assertEquals("0", db.selectNotificationStat("games_in_play"));
        assertEquals("0", db.selectNotificationStat("pending_request"));
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit().putString("prefTimeStakeFIrst", "OFF").commit();
        // Each screen shows its own tab's highlighted icon.
        assertEquals(R.drawable.gamesinplay1, icon(start(gamesInPlay.class, new Intent()), R.id.fragGamesInPlayId));
        assertEquals(R.drawable.onlineusers1, icon(start(online.class, new Intent()), R.id.fragOnlineUsersId));
    }

    @Test
    public void aBetWithNoStakeKeepsTheRematchDialogOpenOnBothResultScreens() throws Exception {
        onlineBoard[] g = game(new String[]{"c7"}, new String[]{"k4"}, new String[]{"sq3"}, "c5");
        Activity[] end = endByEmptyHand(g[0], g[1]);
        for (int i = 0; i < 2; i++) {
            as(i == 0 ? "alice" : "bob");
            end[i].findViewById(R.id.wonRematchButtonId).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            // With no stake typed, Bet keeps the dialog open and writes no request, so the status
            // still names alice as winner.
            d.findViewById(R.id.stakeBetButton).performClick();
            idle();
            assertTrue(d.isShowing());
        }
        assertEquals("alice", str("ActiveGamesList/aliceVrsbob/Status"));
    }

    @Test
    public void withoutAnAdUnitTheBoardStillKnowsItsPlayer() throws Exception {
        // Deleting the online_board ad unit row before the game shows that turns, hands and a play
        // still reach bob without it.
        new offlineDbManager(RuntimeEnvironment.getApplication(), null, null, 1).getWritableDatabase()
                .delete(offlineDbManager.AD_UNIT_ID, "ad_unit_location=?", new String[]{"online_board"});
        onlineBoard[] g = game(new String[]{"c7", "t3"}, new String[]{"k4"}, new String[]{"sq3"}, "c5");
        assertEquals("Your turn", turn(g[0]));
        assertEquals(2, cards(g[0], R.id.phoneOwnerLinearHorizontalLayoutId));
        play(g[0], "c7");
        assertEquals("Your turn", turn(g[1]));
    }

    @Test
    public void aTapOnAnEmptyMarketDrawsNothing() throws Exception {
        // An empty market array, together with deal removing every other card, leaves the market
        // with nothing to draw.
        onlineBoard[] g = game(new String[]{"t3"}, new String[]{"k4"}, new String[0], "c5");
        g[0].findViewById(R.id.marketViewId).performClick();
        idle();
        assertEquals(1, cards(g[0], R.id.phoneOwnerLinearHorizontalLayoutId));
    }

    @Test
    public void aBoardStoppedAndStartedAgainEndsTheGameOnce() throws Exception {
        onlineBoard[] g = game(new String[]{"c7"}, new String[]{"k4"}, new String[]{"sq3"}, "c5");
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // Stopping and starting alice's board must not lead to the game ending being handled
        // twice.
        in.callActivityOnStop(g[0]);
        in.callActivityOnStart(g[0]);
        idle();
        // The reset clears earlier toasts, so the count covers only the winning play.
        ShadowToast.reset();
        play(g[0], "c7");
        assertEquals(2, ShadowToast.shownToastCount());   // "alice won", once on each board
    }

    /** bob sends alice a message on the board: returns what alice's board shows 9 s later (null: nothing). */
    static String messageFromBob(onlineBoard[] g, String text) {
        g[1].findViewById(R.id.calloutbuttonid).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editTextMessageId)).setText(text);
        d.findViewById(R.id.sendMessageButtonId).performClick();
        idle();
        // Nine seconds of looper time let alice's board show the message; the dialog checked is
        // whichever one is latest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.customMessageId);
        // Null when the latest dialog has no message view.
        return shown == null ? null : shown.getText().toString();
    }

    @Test
    public void messagesStillShowAfterAPauseAndAfterReadingTheNews() throws Exception {
        offlineDbManager db = new offlineDbManager(RuntimeEnvironment.getApplication(), null, null, 1);
        // Two news rows and newsLoop "0" give the board's news strip items to show.
        db.insertNews("7", "Cup+final+tonight", "Efe+meets+Femi", "https://www.cardgame-host.example/news/7", "Card Afrik", 1, 2, "y");
        db.insertNews("8", "Derby+on+Sunday", "Tickets+sold+out", "https://www.cardgame-host.example/news/8", "Card Afrik", 1, 2, "y");
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit().putString("newsLoop", "0").commit();
        onlineBoard[] g = game(new String[]{"c7"}, new String[]{"k4"}, new String[]{"sq3"}, "c5");
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // A pause of nine seconds before resuming checks that messages sent after the resume still
        // appear.
        in.callActivityOnPause(g[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        in.callActivityOnResume(g[0]);
        assertEquals("well played", messageFromBob(g, "well played"));
        // The news dialog stays open for nine seconds and is then closed before the next message
        // is sent.
        g[0].findViewById(R.id.marqId).performClick();
        Dialog news = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        news.findViewById(R.id.closeButtonId).performClick();
        assertEquals("again?", messageFromBob(g, "again?"));
    }

    @Test
    public void theStakeScreensSkipCallsTheSkipAndAFailedUpdateStaysOnTheScreen() throws Exception {
        as("alice");
        Intent open = new Intent().putExtra("xtragameid", "g1002").putExtra("xtraStringUsername", "chidi");
        setTimeLimitAndStake skip = start(setTimeLimitAndStake.class, open);
        skip.findViewById(R.id.stakeTimeSkipId).performClick();
        // until polls, so a finish that happens after the skip request completes is still seen.
        until(skip::isFinishing);
        assertEquals("Request Sent!", toast());
        assertEquals(online.class.getName(), shadowOf(skip).getNextStartedActivity().getComponent().getClassName());
        java.lang.reflect.Field field = gameserver.GameServer.class.getDeclaredField("data");
        field.setAccessible(true);
        JSONObject data = (JSONObject) field.get(null);
        // The key is put back in the finally block, so later tests find the server's data whole
        // even if an assertion fails.
        Object games = data.remove("games");   // the server fails every call
        try {
            setTimeLimitAndStake update = start(setTimeLimitAndStake.class, open);
            // The button is found by its text in the window's view tree.
            find(update.getWindow().getDecorView(), "SEND CHALLENGE").performClick();
            until(() -> "An Error occured".equals(toast()));
            assertTrue(!update.isFinishing());
        } finally {
            data.put("games", games);
        }
    }

    static int icon(Activity a, int id) {
        // Returns the drawable resource the nav icon was created from, for comparison with the
        // R.drawable badge images.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
