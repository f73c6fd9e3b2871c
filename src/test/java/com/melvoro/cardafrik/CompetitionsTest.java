/*
 * Drives the competition screens under Robolectric against the app's Firebase database, checking
 * what the screens show and what they write under Competitions/<key>/playersList, ActiveGamesList,
 * Games and Users. The static signIn only stores a username and a derived "uid-" id in the myPref
 * preferences. compete builds on it: it signs in, opens competitionDetails for a competition key,
 * presses Compete and waits until a new toast appears, which marks the end of the server round
 * trip. The tests then read the outcome through value and ShadowToast, so every assertion made
 * after compete relies on that toast wait having returned.
 */
package com.melvoro.cardafrik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** New competitions, a competition's details and joining it. */
public class CompetitionsTest extends AppTest {

    static void signIn(String name) {
        // No Firebase sign-in happens here; the screens see only these two strings, so "bob"
        // becomes user id "uid-bob", which later appears as player2 and under Users/uid-bob.
        // commit() writes synchronously, so a screen started right after reads the new values.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit()
                .putString("prefUsername", name).putString("prefUserId", "uid-" + name).commit();
    }

    /** Presses Compete on the competition's details as name, and waits for the server's answer. */
    static competitionDetails compete(String name, String key) throws InterruptedException {
        signIn(name);
        competitionDetails details = start(competitionDetails.class, new Intent().putExtra("xtra", key));
        idle();
        // The toast count is taken before the click so that the wait ends only on a toast caused
        // by this press, not on one left over from an earlier compete call.
        int toasts = ShadowToast.shownToastCount();
        details.findViewById(R.id.competeButtonId).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return details;
    }

    @Test
    public void newCompetitionsListOpensDetailsAndTabs() throws Exception {
        signIn("alice");
        newCompetitionList list = start(newCompetitionList.class, new Intent());
        ViewGroup buttons = list.findViewById(R.id.competeLinearId);
        waitFor(() -> buttons.getChildCount() > 0);
        String shown = texts(buttons).toString();
        // Each competition button's label carries its ID, price, number of games and joined count,
        // so one joined string of all texts is enough to check them.
        assertTrue(shown, shown.contains("CompetitionID: KANO MASTERS") && shown.contains("Price: 800") && shown.contains("Number Of Games: 8") && shown.contains("2 joined"));
        find(buttons, "ABUJA OPEN").performClick();
        Activity details = next(list);
        assertTrue(texts(details.getWindow().getDecorView()).toString().contains("Abuja Open"));
        // The list's tab strip is still reachable through its decor view; each tab is checked by
        // the class of the activity it starts, and getNextStartedActivity removes that start from
        // the queue so the next check sees only its own.
        find(list.getWindow().getDecorView(), "IN PLAY").performClick();
        assertEquals(tournamentsInPlay.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        find(list.getWindow().getDecorView(), "LOST").performClick();
        assertEquals(tournamentLost.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void competeWaitsThenPairsAndDealsThenSaysAlreadyJoined() throws Exception {
        signIn("alice");
        competitionDetails details = start(competitionDetails.class, new Intent().putExtra("xtra", "cup2"));
        idle();
        String shown = texts(details.getWindow().getDecorView()).toString();
        // The details are read from the competition record before anyone has joined.
        assertTrue(shown, shown.contains("Abuja Open") && shown.contains("Price: 500") && shown.contains("Number Of Games: 1"));

        details = compete("alice", "cup2");
        // After joining, the details area holds a single text, and alice's row stays unpaired:
        // paired is the string "false" and status is "unanswered" until someone else joins.
        assertEquals(1, texts(details.findViewById(R.id.detailLinearId)).size());
        String players = "Competitions/cup2/playersList/";
        assertEquals("unanswered", value(players + "alice/status"));
        assertEquals("false", value(players + "alice/paired"));
        assertTrue(ShadowToast.showedToast("You joined Abuja Open, waiting for an opponent"));
        // The first player to join is sent on to gamesInPlay.
        assertEquals(gamesInPlay.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        // A second player joining the same competition pairs with the waiting one, and both rows
        // get the same gameId.
        compete("bob", "cup2");
        String gameId = (String) value(players + "alice/gameId");
        assertEquals("alice", value(players + "bob/paired"));
        assertEquals("bob", value(players + "alice/paired"));
        assertEquals(gameId, value(players + "bob/gameId"));
        assertEquals("inplay", value("ActiveGamesList/" + gameId + "/Status"));
        // The game name is "Comp", then the challenger, then "Vrs", then the challenged player.
        assertEquals("CompaliceVrsbob", value("ActiveGamesList/" + gameId + "/name"));
        // Nine values joined by spaces: competition cup2, stake 0, challenger alice, challenged
        // bob, player1 uid-alice, player2 uid-bob, the length 10 in both ActiveGamesList and the
        // game's details, and gameOver false.
        assertEquals("cup2 0 alice bob uid-alice uid-bob 10 10 false", OnlinePlayTest.str("ActiveGamesList/" + gameId + "/competition") + " "
                + value("ActiveGamesList/" + gameId + "/Stake") + " " + value("ActiveGamesList/" + gameId + "/challenger") + " "
                + value("ActiveGamesList/" + gameId + "/challenged") + " " + value("ActiveGamesList/" + gameId + "/player1") + " "
                + value("ActiveGamesList/" + gameId + "/player2") + " " + value("ActiveGamesList/" + gameId + "/length") + " "
                + value("Games/" + gameId + "/details/length") + " " + value("Games/" + gameId + "/details/gameOver"));
        // The new game is recorded in the joiner's own UserGames list.
        assertEquals(true, value("Users/uid-bob/UserGames/" + gameId));
        // More than 50 children under Games/<gameId> show that a full game was dealt, not just a
        // header written.
        assertTrue(((Map<?, ?>) value("Games/" + gameId)).size() > 50);
        assertTrue(ShadowToast.showedToast("You joined Abuja Open and will play alice"));
        // The game also has to reach the GameServer's games array, matched by its gameid field.
        assertTrue(OfflineGameTest.serverData().getJSONArray("games").toString().contains("\"gameid\":\"" + gameId + "\""));

        // A third compete by bob is refused with a toast and does not pair again; his status stays
        // "inplay".
        compete("bob", "cup2");
        assertTrue(ShadowToast.showedToast("You already joined Abuja Open"));
        assertEquals("inplay", value(players + "bob/status"));
    }

    @Test
    public void joiningPairsOnlyAnUnansweredPlayerOfTheSameGameAndRefusesALoser() throws Exception {
        // Seeded players, each failing one pairing condition: dayo waits but at gamenumber "2",
        // funmi is already paired with emeka and in play, and emeka has status "lost".
        Map<String, Object> m = new HashMap<>();
        String players = "Competitions/cup1/playersList/";
        m.put(players + "dayo/gamenumber", "2");
        m.put(players + "dayo/paired", "false");
        m.put(players + "dayo/status", "unanswered");
        m.put(players + "dayo/gameId", "g-dayo");
        m.put(players + "funmi/gamenumber", "1");
        m.put(players + "funmi/paired", "emeka");
        m.put(players + "funmi/status", "inplay");
        m.put(players + "funmi/gameId", "g-funmi");
        m.put(players + "emeka/gamenumber", "1");
        m.put(players + "emeka/paired", "false");
        m.put(players + "emeka/status", "lost");
        m.put(players + "emeka/gameId", "g-emeka");
        // One updateChildren call writes all twelve paths at once; idle lets the write settle
        // before the screen opens.
        FirebaseDatabase.getInstance().getReference().updateChildren(m);
        idle();

        // None of the seeded players can be taken, so alice is left waiting, dayo stays unpaired
        // and funmi keeps emeka.
        compete("alice", "cup1");
        assertEquals("false", value(players + "alice/paired"));
        assertEquals("unanswered", value(players + "alice/status"));
        assertEquals("false", value(players + "dayo/paired"));
        assertEquals("emeka", value(players + "funmi/paired"));

        // A player whose status is "lost" cannot rejoin, and the refusal pairs nobody, so alice is
        // still unpaired.
        compete("emeka", "cup1");
        assertTrue(ShadowToast.showedToast("Can't rejoin this Tournament"));
        assertEquals("false", value(players + "alice/paired"));
    }

    @Test
    public void verifyMailFromCompeteReturnsToNewCompetitions() throws Exception {
        // chidi is stopped before any row is written under playersList and is sent to verifyMail
        // instead.
        competitionDetails details = compete("chidi", "cup1");
        assertTrue(ShadowToast.showedToast("Verify your mail to join a competition"));
        assertNull(value("Competitions/cup1/playersList/chidi"));
        verifyMail verify = next(details);
        ((EditText) verify.findViewById(R.id.verifyEditTextId)).setText("3333");
        // The code check answers later, so the test waits until a start is queued; a verified user
        // is returned to newCompetitionList.
        verify.findViewById(R.id.verifyButtonId).performClick();
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        assertEquals(newCompetitionList.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void competitionsTabListsEachOnceAndStopsListeningWhenLeft() throws Exception {
        // This signIn does a real Firebase sign-in with coins, unlike the preference-only signIn
        // above.
        OfflineGameTest.signIn("alice", 100);
        ActivityController<online> home = Robolectric.buildActivity(online.class, new Intent()).setup();
        ((ViewPager) home.get().findViewById(R.id.onlineViewPagerId)).setCurrentItem(3);
        // Tab 3 of the online pager holds the competitions fragment; idle lets it create its view
        // before the fragment list is searched.
        idle();
        ViewGroup list = null;
        // The fragment is found by type among the attached fragments, and its list view is kept
        // for reading after later lifecycle changes.
        for (Fragment tab : home.get().getSupportFragmentManager().getFragments())
            if (tab instanceof Competittion) list = tab.getView().findViewById(R.id.gamesInPlayLinearId);
        FirebaseDatabase.getInstance().getReference("Competitions/cup1/price").setValue("900");
        idle();
        // Cycling through pause, stop, start and resume must not add a second set of rows: three
        // competitions still give three rows, and the price changed at 900 is shown.
        home.pause().stop().start().resume();
        idle();
        assertEquals(3, list.getChildCount());
        assertTrue(texts(list).toString().contains("Price: 900"));
        // After the activity is destroyed, a further price change is written and the row count is
        // checked again.
        home.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference("Competitions/cup1/price").setValue("1000");
        idle();
        assertEquals(3, list.getChildCount());
    }
}
