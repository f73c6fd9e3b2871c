/*
 * Covers the screen that lists admin messages kept in the local database, and the adminmessages
 * polling service. The first test seeds three stored messages and checks the listing. It also
 * checks removal through a confirmation dialog and that the prize message opens accountDetails.
 * The second test runs the service once with no active network, then lets a poll fail, and still
 * expects the admin message to be shown once the player signs in.
 */
package com.melvoro.cardafrik;

import static com.melvoro.cardafrik.CompetitionsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The admin messages stored for the player. */
public class AdminMessagesTest extends AppTest {

    @Test
    public void messagesListDeleteAndPrizeOpensAccountDetails() throws Exception {
        signIn("alice");
        // Opened on the application context with version 1; the screen started below reads the
        // same rows.
        offlineDbManager db = new offlineDbManager(org.robolectric.RuntimeEnvironment.getApplication(), null, null, 1);
        // Message text is stored URL-encoded ('+' for a space, %21 for '!'), and the screen shows
        // it decoded, as the expected list proves.
        db.insertMessages(1, "Admin", "alice", "none", "Welcome+to+the+tournaments%21");
        // This row, stored with "y" in the fourth column, is the one whose tap later opens
        // accountDetails.
        db.insertMessages(2, "Admin", "alice", "y", "You+won+the+Lagos+Cup");
        // Addressed to bob, so it must not appear in the signed-in player's list.
        db.insertMessages(3, "Admin", "bob", "none", "Not+for+alice");
        receivedAdminMessages screen = start(receivedAdminMessages.class, new Intent());
        ViewGroup list = screen.findViewById(R.id.adminMessageLinear);
        // Rows come newest id first, each as a non-breaking space, "From: Admin", a line break and
        // the text; List.toString joins them with ", ".
        assertEquals("[\u00a0From: Admin\nYou won the Lagos Cup , \u00a0From: Admin\nWelcome to the tournaments! ]", texts(list).toString());

        View welcome = find(list, "Welcome");
        welcome.performClick();
        // The endGameId button in the latest dialog confirms the removal: the row is hidden at
        // once and one stored message is left.
        ShadowDialog.getLatestDialog().findViewById(R.id.endGameId).performClick();
        assertEquals(View.GONE, welcome.getVisibility());
        assertEquals(1, db.selectAllMessages("alice").size());

        find(list, "Lagos Cup").performClick();
        assertEquals(accountDetails.class, next(screen).getClass());
    }

    @Test
    public void pollingGoesOnAfterAnOfflineTurnAndAFailedPoll() throws Exception {
        ConnectivityManager phone = (ConnectivityManager) ServiceTest.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = phone.getActiveNetworkInfo();
        // With no active network the service's run sees no connection; the saved NetworkInfo is
        // put back right after that run.
        shadowOf(phone).setActiveNetworkInfo(null);
        ServiceTest.service(adminmessages.class).onHandleIntent(new Intent(ServiceTest.app(), adminmessages.class));
        shadowOf(phone).setActiveNetworkInfo(network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));   // online again, nobody stored: the poll fails
        ServiceTest.settle();
        signIn("alice");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The notification may be posted after several looper passes, so the wait polls until
        // something is shown.
        waitFor(() -> !ServiceTest.shown().isEmpty());
        assertTrue(ServiceTest.shown().toString(), ServiceTest.shown().containsKey("Admin: Welcome to the tournaments!"));
    }
}
