/*
 * Exercises tournamentsInPlay and tournamentInPlayGameList against the server fixture. The tests
 * cover the tournament list and its tap; each game row's opponent, status, turn and time texts;
 * the taps that open the board or a result screen; and a game played to its end on two boards at
 * once. kanoMasters signs a player in and opens the tournament's game list once all eight rows are
 * shown; shown returns one row's text. Most tests start from these two helpers, and the last one
 * reuses TournamentLostTest's offline helper with a longer poll period.
 */
package com.melvoro.cardafrik;

import static com.melvoro.cardafrik.CompetitionsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Tournaments in play and a tournament's games, as emeka sees them, with their time texts. */
public class TournamentsTest extends AppTest {

    /**
     * Returns only after all eight fixture rows are shown, so callers can look up any (game:N) row
     * straight away.
     */
    static tournamentInPlayGameList kanoMasters(String player) throws InterruptedException {
        signIn(player);
        tournamentInPlayGameList list = start(tournamentInPlayGameList.class, new Intent().putExtra("xtra", "Kano Masters"));
        ViewGroup games = list.findViewById(R.id.gamesInPlayLinearId);
        waitFor(() -> games.getChildCount() == 8);
        return list;
    }

    /**
     * Returns the text of the row that find picks for the game label inside the list view whose id
     * is list.
     */
    static String shown(Activity screen, int list, String game) {
        return find(screen.findViewById(list), game).getText().toString();
    }

    @Test
    public void tournamentsInPlayListAndTap() throws Exception {
        signIn("emeka");
        tournamentsInPlay screen = start(tournamentsInPlay.class, new Intent());
        ViewGroup list = screen.findViewById(R.id.competeLinearId);
        waitFor(() -> list.getChildCount() > 0);
        // The expected text includes the screen's non-breaking-space padding and its empty price,
        // coin and game-count values, so a change to any of those labels fails this check.
        assertEquals("[\u00a0CompetitionID: KANO MASTERS\n\u00a0 Price: \n\u00a0 Coin Requirement: \n\u00a0 Number Of Games: \n\u00a0 ]",
                texts(list).toString());
        list.getChildAt(0).performClick();
        Intent games = shadowOf(screen).getNextStartedActivity();
        assertEquals(tournamentInPlayGameList.class.getName(), games.getComponent().getClassName());
        assertEquals("Kano Masters", games.getStringExtra("xtra"));
    }

    @Test
    public void aTournamentsGamesShowTurnTimeAndStartAndOpenBoardOrResult() throws Exception {
        tournamentInPlayGameList list = kanoMasters("emeka");
        String k2 = shown(list, R.id.gamesInPlayLinearId, "(game:2)");
        // Texts are matched exactly as the screen writes them, including its own spellings such as
        // Trun.
        assertTrue(k2, k2.contains("Opponent: funmi") && k2.contains("Status: In progress") && k2.contains("Turn: funmi's Turn"));
        assertTrue(shown(list, R.id.gamesInPlayLinearId, "(game:1)").contains("Turn: Your Trun"));
        assertTrue(shown(list, R.id.gamesInPlayLinearId, "(game:3)").contains("You Won!"));

        find(list.findViewById(R.id.gamesInPlayLinearId), "(game:2)").performClick();
        Intent board = shadowOf(list).getNextStartedActivity();
        assertEquals(onlineBoard.class.getName(), board.getComponent().getClassName());
        JSONObject xtra = new JSONObject(board.getStringExtra("xtra"));
        assertEquals("funmi emeka funmi k2", xtra.getString("challenger") + " " + xtra.getString("challenged") + " "
                + xtra.getString("opponent") + " " + xtra.getString("GameId"));
        // Starting a board from the captured intent checks that the extra alone is enough to deal:
        // after idle, each side holds five cards.
        onlineBoard dealt = start(onlineBoard.class, board);
        idle();
        assertEquals(5, ((ViewGroup) dealt.findViewById(R.id.phoneOwnerLinearHorizontalLayoutId)).getChildCount());
        assertEquals(5, ((ViewGroup) dealt.findViewById(R.id.oponentLinearLayoutHorizontalID)).getChildCount());

        find(list.findViewById(R.id.gamesInPlayLinearId), "(game:3)").performClick();
        Activity won = next(list);
        assertEquals(YouWonOnline.class, won.getClass());
        idle();
        // The result screen holds the opponent's user id only after idle has run its pending work.
        assertEquals("uid-funmi", ((YouWonOnline) won).opponentUserId);
        find(list.findViewById(R.id.gamesInPlayLinearId), "(game:4)").performClick();
        Activity lost = next(list);
        assertEquals(youLostOnline.class, lost.getClass());
        // The lost screen gets the game id in the extra unique rather than in the board's xtra
        // JSON.
        assertEquals("k4", lost.getIntent().getStringExtra("unique"));
        // A long press on an in-progress game shows the dialog that holds the end-game button.
        find(list.findViewById(R.id.gamesInPlayLinearId), "(game:1)").performLongClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.endGameId) != null);
    }

    @Test
    public void aTournamentGamePlayedToItsEndIsRecordedUnderItsIdAndOpensBothResults() throws Exception {
        // Each player opens game k1 from their own list, so the same game is open on two boards
        // when the final card is played.
        tournamentInPlayGameList hers = kanoMasters("funmi");
        find(hers.findViewById(R.id.gamesInPlayLinearId), "(game:1)").performClick();
        onlineBoard funmi = next(hers);
        tournamentInPlayGameList his = kanoMasters("emeka");
        find(his.findViewById(R.id.gamesInPlayLinearId), "(game:1)").performClick();
        onlineBoard emeka = next(his);
        idle();
        Map<String, Object> m = new HashMap<>();
        // Every card entry under Games/k1 except details is cleared by writing null. Then st7 goes
        // to one player, k4 to the other, sq3 to the market and st4 onto the board, so playing st7
        // plays the last card in that hand.
        for (Object card : ((Map<?, ?>) value("Games/k1")).keySet()) if (!card.equals("details")) m.put("Games/k1/" + card, null);
        m.put("Games/k1/st7", "emeka");
        m.put("Games/k1/k4", "funmi");
        m.put("Games/k1/sq3", "market_card");
        m.put("Games/k1/details/onboardCard", "st4");
        OnlinePlayTest.write(m);
        OnlinePlayTest.play(emeka, "st7");
        // Both boards finish, and each opens its own result screen.
        assertTrue(emeka.isFinishing() && funmi.isFinishing());
        assertEquals(YouWonOnline.class, next(emeka).getClass());
        // The losing board's result is read after signing in as that board's player.
        signIn("funmi");
        assertEquals(youLostOnline.class, next(funmi).getClass());
        // The server records the winner as the game's status and gives each player a count of 1, a
        // win for one and a loss for the other.
        assertEquals("emeka", value("ActiveGamesList/k1/Status"));
        assertEquals("1", OnlinePlayTest.str("Users/uid-emeka/Wins"));
        assertEquals("1", OnlinePlayTest.str("Users/uid-funmi/Loses"));
    }

    @Test
    public void timeTextsTellTimeLeftTimeUpAndTheStart() throws Exception {
        tournamentInPlayGameList list = kanoMasters("emeka");
        int games = R.id.gamesInPlayLinearId;
        // (?s) lets .* match across the row's line breaks; the number of seconds depends on how
        // long the run takes, so only the unit is checked.
        assertTrue(shown(list, games, "(game:1)").matches("(?s).*Time Left: \\d+ secs.*"));
        // Accepting 29 or 30 allows for a minute boundary passing while the test runs.
        assertTrue(shown(list, games, "(game:2)").matches("(?s).*Time Left: (29|30) mins.*"));
        assertTrue(shown(list, games, "(game:3)").contains("Time Left: Time up!"));
        assertTrue(shown(list, games, "(game:5)").contains("Sarts in: 2 hrs"));
        assertTrue(shown(list, games, "(game:6)").contains("Sarts in: 14 mins"));
        assertTrue(shown(list, games, "(game:7)").matches("(?s).*Sarts in: \\d+ secs.*Status: Yet to start.*"));
        // A start far in the future is shown as a date rather than a countdown; the expected date
        // uses the same pattern with the default time zone and locale.
        assertTrue(shown(list, games, "(game:8)").contains("Starts: " + new java.text.SimpleDateFormat("dd-MM-yyyy, hh:mma").format(new java.util.Date(2000000000000L))));

        // The same games appear on tournamentLost with the same time texts but different row
        // numbers; there, the time-up game is (game:4).
        tournamentLost all = start(tournamentLost.class, new Intent());
        ViewGroup allGames = all.findViewById(R.id.gamesInPlayLinearId);
        waitFor(() -> allGames.getChildCount() == 8);
        assertTrue(shown(all, games, "(game:1)").matches("(?s).*Time Left: \\d+ secs.*"));
        assertTrue(shown(all, games, "(game:2)").matches("(?s).*Time Left: (29|30) mins.*"));
        assertTrue(shown(all, games, "(game:4)").contains("Time Left: Time up!"));
        assertTrue(shown(all, games, "(game:6)").contains("Sarts in: 14 mins"));
        assertTrue(shown(all, games, "(game:7)").matches("(?s).*Sarts in: \\d+ secs.*"));
    }

    @Test
    public void aTournamentsGamesAreFetchedAgainAfterAFailedFetchAndAnOfflineTurn() throws Exception {
        signIn("emeka");
        tournamentInPlayGameList list = TournamentLostTest.afterAFailedAndAnOfflineTurn(tournamentInPlayGameList.class,
                new Intent().putExtra("xtra", "Kano Masters"), 15);
        ViewGroup shown = list.findViewById(R.id.gamesInPlayLinearId);
        waitFor(() -> shown.getChildCount() > 0);
        assertTrue(texts(shown).toString().contains("(game:1)"));
    }
}
