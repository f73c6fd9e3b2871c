/*
 * Drives the games-in-play screen tournamentLost against server data. The tests wait for the game
 * and competition lists to fill, then check which activity each tap opens and that the long-press
 * actions change what the server's games-in-play endpoint returns. emekasGame reads that endpoint
 * directly so server-side effects can be confirmed. afterAFailedAndAnOfflineTurn is shared with
 * TournamentsTest: it makes the server fail and takes the network away, to check that polling
 * recovers.
 */
package com.melvoro.cardafrik;

import static com.melvoro.cardafrik.CompetitionsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;

/** The games-in-play screen tournamentLost, as emeka sees it. */
public class TournamentLostTest extends AppTest {

    /** Game id from emeka's games in play, as the server now answers them; null when not listed. */
    static JSONObject emekasGame(String id) throws Exception {
        // Only the first line of the response is parsed: one JSON object keyed 1, 2, 3 and so on,
        // each value a game encoded as a JSON string.
        URL url = new URL("https://www.game-server.example/api/androidphp/gamesInPlay.php?user=emeka");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()))) {
            JSONObject games = new JSONObject(in.readLine());
            // Scanning stops at the first missing index; with keys 1, 2 and 4, only games 1 and 2
            // are checked.
            for (int i = 1; games.has(String.valueOf(i)); i++) {
                JSONObject game = new JSONObject(games.getString(String.valueOf(i)));
                if (game.getString("gameid").equals(id)) return game;
            }
            return null;
        }
    }

    @Test
    public void gamesAndCompetitionsTapsAndLongPressEndOrRemove() throws Exception {
        signIn("emeka");
        tournamentLost screen = start(tournamentLost.class, new Intent());
        ViewGroup games = screen.findViewById(R.id.gamesInPlayLinearId);
        ViewGroup competitions = screen.findViewById(R.id.competionInPlayLinearId);
        // Both lists fill from server calls, so waitFor polls until they reach the fixture counts
        // of eight games and one competition.
        waitFor(() -> games.getChildCount() == 8 && competitions.getChildCount() == 1);
        // On this screen the opponent's name is shown in upper case, unlike in
        // tournamentInPlayGameList.
        assertTrue(find(games, "(game:2)").getText().toString().contains("Opponent: FUNMI"));
        assertEquals("[Kano Masters]", texts(competitions).toString());

        competitions.getChildAt(0).performClick();
        // getNextStartedActivity removes the queued intent, so each later tap is checked against
        // an empty queue.
        Intent tournament = shadowOf(screen).getNextStartedActivity();
        assertEquals(tournamentInPlayGameList.class.getName(), tournament.getComponent().getClassName());
        assertEquals("Kano Masters", tournament.getStringExtra("xtra"));

        find(games, "(game:2)").performClick();
        // An in-progress game passes its details as a JSON string extra; joining four fields with
        // spaces checks them all in one assertion.
        JSONObject xtra = new JSONObject(shadowOf(screen).getNextStartedActivity().getStringExtra("xtra"));
        assertEquals("funmi emeka funmi k2", xtra.getString("challenger") + " " + xtra.getString("challenged") + " "
                + xtra.getString("opponent") + " " + xtra.getString("GameId"));
        find(games, "(game:3)").performClick();
        assertEquals(YouWonOnline.class, next(screen).getClass());

        // A long press opens the game dialog; ending the game makes a server call, so the test
        // waits until the screen queues its next activity.
        find(games, "(game:2)").performLongClick();
        Dialog end = ShadowDialog.getLatestDialog();
        end.findViewById(R.id.endGameId).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent lost = shadowOf(screen).getNextStartedActivity();
        assertEquals(youLostOnline.class.getName(), lost.getComponent().getClassName());
        assertEquals("k2", lost.getStringExtra("xtraGameId"));
        // The server now lists the opponent as the winner of k2, which shows the end reached the
        // server and was not only a screen change.
        assertEquals("funmi", emekasGame("k2").getString("wonBy"));

        // Checked first, so the later null shows that the game was removed and not that it was
        // never listed.
        assertNotNull(emekasGame("k4"));
        find(games, "(game:4)").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.removeFromListId).performClick();
        // Errors while reading the server count as not yet removed, so the wait keeps polling
        // instead of failing.
        waitFor(() -> {
            try {
                return emekasGame("k4") == null;
            } catch (Exception e) {
                return false;
            }
        });
        assertNull(emekasGame("k4"));
    }

    /** Starts screen while the server fails every call, then lets one turn of its poll (every period seconds) find the phone offline and the next reach the server. */
    static <T extends Activity> T afterAFailedAndAnOfflineTurn(Class<T> screen, Intent intent, int period) throws Exception {
        // With the games entry removed, the server calls made while the screen starts fail; settle
        // gives those calls time to come back.
        Object games = OfflineGameTest.serverData().remove("games");
        T started = start(screen, intent);
        ServiceTest.settle();
        // The data is back before the offline turn, so only the missing network can stop the next
        // poll.
        OfflineGameTest.serverData().put("games", games);
        ConnectivityManager phone = (ConnectivityManager) ServiceTest.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = phone.getActiveNetworkInfo();
        // With no active network for one period, one poll finds the phone offline; restoring it
        // and idling one more period lets the next poll reach the server.
        shadowOf(phone).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(period));
        shadowOf(phone).setActiveNetworkInfo(network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(period));
        return started;
    }

    @Test
    public void bothListsAreFetchedAgainAfterAFailedPollAndAnOfflineTurn() throws Exception {
        signIn("emeka");
        tournamentLost screen = afterAFailedAndAnOfflineTurn(tournamentLost.class, new Intent(), 5);
        ViewGroup shown = screen.findViewById(R.id.gamesInPlayLinearId);
        ViewGroup competitions = screen.findViewById(R.id.competionInPlayLinearId);
        // Both lists filling shows the polling recovered after the failed call and the offline
        // turn.
        waitFor(() -> shown.getChildCount() > 0 && competitions.getChildCount() > 0);
        assertTrue(texts(shown).toString().contains("(game:1)"));
        assertEquals("[Kano Masters]", texts(competitions).toString());
    }
}
