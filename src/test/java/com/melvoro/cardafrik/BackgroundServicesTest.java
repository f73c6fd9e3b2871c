package com.melvoro.cardafrik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The background services, each started as Android starts it, against the server and Firebase stand-ins. */
public class BackgroundServicesTest extends AppTest {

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

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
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

    @Test
    public void notificationsShowRequestAcceptBuzzAndNewsEachOpeningItsScreen() throws Exception {
        signedInAs("efe");
        db().insertNews("7", "Cup+final+tonight", "Efe+meets+Femi", "https://www.cardgame-host.example/news/7", "Card Afrik", 1, 2, "y");
        Robolectric.buildService(notifications.class, new Intent(app(), notifications.class)).create().startCommand(0, 1);
        waitFor(() -> shown().size() == 4);

        Map<String, Intent> shown = shown();
        assertEquals("pendingRequests", screen(shown.get("Pending Request: femi requested to play with you")));
        assertEquals("gamesInPlay", screen(shown.get("Request Accepted: efe accepted your request".replace("efe", "femi"))));
        assertEquals("gamesInPlay", screen(shown.get("femi is waiting for you: femi Buzzed you")));
        assertEquals("1", db().selectNotificationStat("pending_request"));
        assertEquals("1", db().selectNotificationStat("games_in_play"));
        Intent news = shown.get("Headline: Cup final tonight1");
        assertTrue(screenText(start(NewsDetail.class, news)).contains("CUP FINAL TONIGHT"));
        assertEquals("none", db().selectNotifiableNews());
    }

    @Test
    public void adminMessageIsStoredNotifiedAndOpensTheMessagesScreen() throws Exception {
        signedInAs("alice");
        service(adminmessages.class).onHandleIntent(new Intent(app(), adminmessages.class));
        waitFor(() -> !shown().isEmpty());

        Intent open = shown().get("Admin: Welcome to the tournaments!");
        assertEquals("receivedAdminMessages", screen(open));
        assertTrue(screenText(start(receivedAdminMessages.class, open)).contains("Welcome to the tournaments!"));
        java.lang.reflect.Field data = GameServer.class.getDeclaredField("data");
        data.setAccessible(true);
        assertTrue(((JSONObject) data.get(null)).getJSONObject("players").getJSONObject("alice").has("lastSeen"));
    }

    @Test
    public void adUnitIdsLandInTheTableAndTheBoardsAndRewardVideoUseThem() throws Exception {
        service(updateAdUnitId.class).onHandleIntent(new Intent(app(), updateAdUnitId.class));
        waitFor(() -> db().selectUnitId("reward_video").contains("1000000004"));

        assertEquals("{\"admain\":\"ca-app-pub-0000000000000000~1111111111\",\"adunit\":\"ca-app-pub-0000000000000000/1000000001\"}",
                db().selectUnitId("offline_board"));
        assertEquals("ca-app-pub-0000000000000000/1000000004", start(rewardVideo.class, new Intent()).adunit);
        signedInAs("alice");
        offlineBoard board = start(offlineBoard.class, new Intent().putExtra("actualBet", "0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        java.lang.reflect.Field unit = com.google.android.gms.ads.AdView.class.getDeclaredField("adUnitId");
        unit.setAccessible(true);
        assertEquals("ca-app-pub-0000000000000000/1000000001", unit.get(board.mAdView));
    }

    @Test
    public void newsFeedsAreStoredListedShownAndRefreshedHourly() throws Exception {
        Map<String, Object> feed = new HashMap<>();
        feed.put("theUrl", "https://www.cardgame-host.example/app/feeds/sport.xml");
        feed.put("source", "Sport");
        FirebaseDatabase.getInstance().getReference("general/news/sport").setValue(feed);
        service(updateNewsService.class).onHandleIntent(new Intent(app(), updateNewsService.class));
        waitFor(() -> db().getListOfLiteNews().size() == 2 && !db().getNewsUpdateTime().equals("123456789"));

        signedInAs("alice");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("alice@mail.example", "alice123");
        idle();
        online home = start(online.class, new Intent());
        ((ViewPager) home.findViewById(R.id.onlineViewPagerId)).setCurrentItem(2);
        idle();
        List<View> listed = views(home.findViewById(R.id.newsListId), Button.class);
        assertEquals("Record stake in Abuja final", ((Button) listed.get(0)).getText().toString());
        assertEquals("Whot league opens in Lagos", ((Button) listed.get(1)).getText().toString());
        listed.get(1).performClick();
        String story = screenText(next(home));
        assertTrue(story, story.contains("WHOT LEAGUE OPENS IN LAGOS") && story.contains("Sixteen players meet for the first round.\n\n")
                && story.contains("https://www.cardgame-host.example/news/1"));

        MainActivity main = start(MainActivity.class, new Intent());
        main.offlineClicked(null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        db().updateNewsUpdateTime(String.valueOf(System.currentTimeMillis() - 3600001));
        main.offlineClicked(null);
        assertEquals("updateNewsService", screen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()));
    }

    @Test
    public void adPicturesAndNewsWithImagesAreStoredShownOnTheBoardAndInFull() throws Exception {
        service(addpicservice.class).onHandleIntent(new Intent(app(), addpicservice.class));
        waitFor(() -> db().getListOfLiteAddsNames().size() == 2 && db().getListOfLiteNews().size() == 2 && db().namesOfImagesToDownload().isEmpty());

        byte[] ad = android.util.Base64.decode(db().getAddsNamesDetails("ad1.png"), 0);
        assertEquals(32, BitmapFactory.decodeByteArray(ad, 0, ad.length).getWidth());
        byte[] thumb = android.util.Base64.decode(db().singleNewsImage("1"), 0);
        assertEquals(16, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());

        signedInAs("alice");
        start(MainActivity.class, new Intent());
        offlineBoard board = start(offlineBoard.class, new Intent().putExtra("actualBet", "0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("Lagos Cup starts soon—", ((TextView) board.findViewById(R.id.newsViewId)).getText().toString());
        FirebaseDatabase.getInstance().getReference("ActiveGamesList/aliceVrsbob/Status").setValue("notSet");
        onlineBoard online = start(onlineBoard.class, new Intent().putExtra("xtra",
                "{\"challenger\":\"alice\",\"challenged\":\"bob\",\"opponent\":\"bobId\",\"GameId\":\"g1003\"}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(32, ((BitmapDrawable) ((ImageView) online.findViewById(R.id.addsImageView)).getDrawable()).getBitmap().getWidth());

        NewsDetail detail = start(NewsDetail.class, new Intent().putExtra("idAndRefJob", "{\"id\":\"1\",\"refId\":\"1\"}"));
        assertTrue(screenText(detail).contains("LAGOS CUP STARTS SOON"));
        views(detail.findViewById(R.id.detailLinearId), ImageView.class).get(0).performClick();
        assertEquals("Loading Image...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> detail.imageViewtest.getVisibility() == View.VISIBLE);
        assertEquals(64, ((BitmapDrawable) detail.imageViewtest.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void thePlayersThumbnailIsSavedAndShownInTheTopBar() throws Exception {
        signedInAs("alice");
        service(imageDownloaderLoop.class).onHandleIntent(new Intent(app(), imageDownloaderLoop.class));
        waitFor(() -> app().getFileStreamPath("alice").exists());

        assertEquals(16, BitmapFactory.decodeFile(app().getFileStreamPath("alice").getPath()).getWidth());
        Activity messages = start(receivedAdminMessages.class, new Intent());
        ImageButton up = (ImageButton) views(messages.getWindow().getDecorView(), ImageButton.class).get(0);
        assertEquals(16, ((BitmapDrawable) up.getDrawable()).getBitmap().getWidth());
    }
}
