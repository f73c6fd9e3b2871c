/*
 * Starts each background service as Android would start it or through onHandleIntent on the test
 * thread, then checks what it leaves behind. It looks at notifications recorded by shown(), at
 * rows in the local database, and at the screens those rows and notifications open. waitFor or
 * settle lets the posted work finish before anything is asserted. Several tests check that a
 * stored value changes later behaviour, such as the news update time deciding whether
 * updateNewsService is started again.
 */
package com.melvoro.cardafrik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The background services, each started as Android starts it, against the server and Firebase stand-ins. */
public class BackgroundServicesTest extends ServiceTest {

    @Test
    public void notificationsShowRequestAcceptBuzzAndNewsEachOpeningItsScreen() throws Exception {
        signedInAs("efe");
        db().insertNews("7", "Cup+final+tonight", "Efe+meets+Femi", "https://www.cardgame-host.example/news/7", "Card Afrik", 1, 2, "y");
        // create() then startCommand(flags 0, startId 1) walks the service through the same calls
        // Android makes for one start request.
        Robolectric.buildService(notifications.class, new Intent(app(), notifications.class)).create().startCommand(0, 1);
        // Four notifications are expected: the pending request, the accepted request, the buzz and
        // the news item inserted above with "y".
        waitFor(() -> shown().size() == 4);

        Map<String, Intent> shown = shown();
        assertEquals("pendingRequests", screen(shown.get("Pending Request: femi requested to play with you")));
        assertEquals("gamesInPlay", screen(shown.get("Request Accepted: femi accepted your request")));
        assertEquals("gamesInPlay", screen(shown.get("femi is waiting for you: femi Buzzed you")));
        // Each shown request or game notice raises its stored counter from the "0" seen for a
        // player with nothing new (see the last test) to "1".
        assertEquals("1", db().selectNotificationStat("pending_request"));
        assertEquals("1", db().selectNotificationStat("games_in_play"));
        Intent news = shown.get("Headline: Cup final tonight1");
        assertTrue(screenText(start(NewsDetail.class, news)).contains("CUP FINAL TONIGHT"));
        // Once the news item has been notified, no notifiable news remains and the lookup returns
        // "none".
        assertEquals("none", db().selectNotifiableNews());
    }

    @Test
    public void adminMessageIsStoredNotifiedAndOpensTheMessagesScreen() throws Exception {
        signedInAs("bob");
        // Called straight on the test thread, so the service's work and its network call start
        // without a worker thread; waitFor then lets replies posted to the main looper arrive.
        service(adminmessages.class).onHandleIntent(new Intent(app(), adminmessages.class));
        waitFor(() -> !shown().isEmpty());

        Intent open = shown().get("Admin: You won 100 coins.");
        assertEquals("receivedAdminMessages", screen(open));
        Activity messages = start(receivedAdminMessages.class, open);
        find(messages.getWindow().getDecorView(), "You won 100 coins.").performClick();   // the prize
        assertEquals("accountDetails", screen(shadowOf(messages).getNextStartedActivity()));
        // GameServer keeps its players in a private static JSONObject field, read here by
        // reflection to prove the poll recorded a lastSeen time for bob.
        java.lang.reflect.Field data = GameServer.class.getDeclaredField("data");
        data.setAccessible(true);
        assertTrue(((JSONObject) data.get(null)).getJSONObject("players").getJSONObject("bob").has("lastSeen"));
    }

    @Test
    public void adUnitIdsLandInTheTableAndTheBoardsAndRewardVideoUseThem() throws Exception {
        service(updateAdUnitId.class).onHandleIntent(new Intent(app(), updateAdUnitId.class));
        // Waits until the reward_video row holds its unit id, which the test takes as the sign
        // that the table has been filled.
        waitFor(() -> db().selectUnitId("reward_video").contains("1000000004"));

        // The offline_board row is stored as JSON with an admain key and an adunit key; the board
        // below uses the adunit value.
        assertEquals("{\"admain\":\"ca-app-pub-0000000000000000~1111111111\",\"adunit\":\"ca-app-pub-0000000000000000/1000000001\"}",
                db().selectUnitId("offline_board"));
        assertEquals("ca-app-pub-0000000000000000/1000000004", start(rewardVideo.class, new Intent()).adunit);
        signedInAs("alice");
        offlineBoard board = start(offlineBoard.class, new Intent().putExtra("actualBet", "0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // AdView keeps its unit id in a private field named adUnitId, read by reflection because
        // the board sets it in code.
        java.lang.reflect.Field unit = com.google.android.gms.ads.AdView.class.getDeclaredField("adUnitId");
        unit.setAccessible(true);
        assertEquals("ca-app-pub-0000000000000000/1000000001", unit.get(board.mAdView));
    }

    @Test
    public void newsFeedsAreStoredListedShownAndRefreshedHourly() throws Exception {
        Map<String, Object> feed = new HashMap<>();
        feed.put("theUrl", "https://www.cardgame-host.example/app/feeds/sport.xml");
        feed.put("source", "Sport");
        // Writing under general/news/more adds a second feed map (theUrl and source) beside the
        // seed's feed before the service runs.
        FirebaseDatabase.getInstance().getReference("general/news/more").setValue(feed);   // a second feed beside the seed's
        service(updateNewsService.class).onHandleIntent(new Intent(app(), updateNewsService.class));
        // At least four rows: the stories of both feeds together.
        waitFor(() -> db().getListOfLiteNews().size() >= 4);
        FirebaseDatabase.getInstance().getReference("general/news/more/source").setValue("More sport");   // a later edit
        settle();
        // Still four rows after the source edit, so changing a feed's fields does not import its
        // stories a second time.
        assertEquals(4, db().getListOfLiteNews().size());
        db().insertNews("9", "Ibadan+derby+ends+level", "A+draw", "https://www.cardgame-host.example/news/9", "Card Afrik", 1, 2, "n");

        signedInAs("alice");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("alice@mail.example", "alice123");
        idle();
        online home = start(online.class, new Intent());
        ((ViewPager) home.findViewById(R.id.onlineViewPagerId)).setCurrentItem(2);
        idle();
        List<View> listed = views(home.findViewById(R.id.newsListId), Button.class);
        // The ninth story, inserted after the import, is listed first, so it stands ahead of the
        // imported ones.
        assertEquals("Ibadan derby ends level", ((Button) listed.get(0)).getText().toString());   // as news.php's stories are stored
        assertEquals("Record stake in Abuja final", ((Button) listed.get(1)).getText().toString());
        assertEquals("Whot league opens in Lagos", ((Button) listed.get(2)).getText().toString());
        listed.get(2).performClick();
        String story = screenText(next(home));
        assertTrue(story, story.contains("WHOT LEAGUE OPENS IN LAGOS") && story.contains("Sixteen players meet for the first round.\n\n")
                && story.contains("https://www.cardgame-host.example/news/1"));

        MainActivity main = start(MainActivity.class, new Intent());
        // The news was just updated, so the offline button starts no service; a null view is
        // enough because the handler does not use it.
        main.offlineClicked(null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Moves the stored update time back by 3600001 ms, one millisecond past an hour, so the
        // next tap finds the news stale and starts updateNewsService.
        db().updateNewsUpdateTime(String.valueOf(System.currentTimeMillis() - 3600001));
        main.offlineClicked(null);
        assertEquals("updateNewsService", screen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()));
    }

    @Test
    public void aFeedItemWithoutALinkOrDescriptionLeavesTheNextItemItsOwn() throws Exception {
        // The first item has only a title. The parser must not give it the link and description of
        // the item after it, and must leave both to "Full".
        File rss = File.createTempFile("feed", ".xml");
        Files.write(rss.toPath(), ("<rss><channel><item><title>Short</title></item><item><title>Full</title>"
                + "<link>https://www.cardgame-host.example/news/6</link><description>Six</description></item></channel></rss>").getBytes("UTF-8"));
        Map<String, Object> feed = new HashMap<>();
        // A file URI works as the feed address, so no network is needed for this feed.
        feed.put("theUrl", rss.toURI().toString());
        feed.put("source", "Local");
        // Replaces all of general/news with this one feed, so only its two items are imported.
        FirebaseDatabase.getInstance().getReference("general/news").setValue(Collections.singletonMap("local", feed));
        service(updateNewsService.class).onHandleIntent(new Intent(app(), updateNewsService.class));
        waitFor(() -> db().getListOfLiteNews().size() == 2);

        List<?> full = (List<?>) db().getListOfLiteNews().get(1);
        // Each lite news row holds the id at index 0, and the title and link at indexes 2 and 3.
        assertEquals(Arrays.asList("Full", "https://www.cardgame-host.example/news/6"), full.subList(2, 4));
        assertTrue(db().selectNewsBodyWhereId((String) full.get(0)).contains("\"body\":\"Six\""));
    }

    @Test
    public void theNewsLinkOpensTheAddressItShows() throws Exception {
        signedInAs("alice");
        // The link is stored URL-encoded; the screen shows the decoded address, and tapping it
        // opens exactly that address.
        db().insertNews("8", "Derby", "Level", "https%3A%2F%2Fwww.cardgame-host.example%2Fnews%2F8", "Card Afrik", 1, 2, "n");
        String id = (String) ((List<?>) db().getListOfLiteNews().get(0)).get(0);
        NewsDetail detail = start(NewsDetail.class, new Intent().putExtra("idAndRefJob", "{\"id\":\"" + id + "\",\"refId\":\"8\"}"));
        find(detail.getWindow().getDecorView(), "https://www.cardgame-host.example/news/8").performClick();
        assertEquals("https://www.cardgame-host.example/news/8", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPushMessageWithOnlyDataShowsNothingAndDoesNotFail() {
        // A RemoteMessage built from a data map alone carries no notification part, which is the
        // case being checked.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("gameId", "g1003"), null, null));
        assertTrue(shown().isEmpty());
    }

    @Test
    public void thePlayersThumbnailIsSavedAndShownInTheTopBar() throws Exception {
        signedInAs("alice");
        service(imageDownloaderLoop.class).onHandleIntent(new Intent(app(), imageDownloaderLoop.class));
        // The player's thumbnail is saved as a file in the app's files directory named after the
        // username.
        waitFor(() -> app().getFileStreamPath("alice").exists());

        assertEquals(16, BitmapFactory.decodeFile(app().getFileStreamPath("alice").getPath()).getWidth());
        Activity messages = start(receivedAdminMessages.class, new Intent());
        // The first ImageButton in the screen's view tree is the top-bar picture, which shows the
        // 16-pixel thumbnail saved above.
        ImageButton up = (ImageButton) views(messages.getWindow().getDecorView(), ImageButton.class).get(0);
        assertEquals(16, ((BitmapDrawable) up.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void repliesWithNothingNewOrItemsAlreadyStoredAddNothing() throws Exception {
        // nobody has no requests, games or messages on the server, so both counters stay "0" and
        // no message row is stored.
        signedInAs("nobody");
        Robolectric.buildService(notifications.class, new Intent(app(), notifications.class)).create().startCommand(0, 1);
        service(adminmessages.class).onHandleIntent(new Intent(app(), adminmessages.class));
        settle();
        assertTrue(shown().isEmpty());
        assertEquals("0", db().selectNotificationStat("pending_request"));
        assertEquals("0", db().selectNotificationStat("games_in_play"));
        assertTrue(db().selectAllMessages("nobody").isEmpty());

        // The first run fills two ads, two news items and their images; the second run then meets
        // items that are all already stored.
        started(addpicservice.class);
        waitFor(() -> db().getListOfLiteAddsNames().size() == 2 && db().getListOfLiteNews().size() == 2 && db().namesOfImagesToDownload().isEmpty());
        String image = db().singleNewsImage("2");
        started(addpicservice.class);
        settle();
        assertEquals(2, db().getListOfLiteAddsNames().size());
        assertEquals(2, db().getListOfLiteNews().size());
        // Item 2 still has exactly one image row, and its content equals the one saved by the
        // first run.
        assertEquals(1, db().newsImage("2").size());
        assertEquals(image, db().singleNewsImage("2"));
    }
}
