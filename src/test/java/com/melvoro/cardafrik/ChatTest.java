/*
 * Plays a chat between two players on one shared Firebase database. The test switches phones by
 * signing in the other player and deleting the local SQLite file. A message written under
 * Chat/<chat id> is copied by the receiving phone into its local table and then removed from the
 * server, which is why many checks read the server path back with value(). Pictures are uploaded
 * into a per-test folder given by the firebase.storage.dir property and downloaded from there.
 * Local paging, delete marks and the chat lifecycle are checked through offlineDbManager and the
 * chat screen's rows.
 */
package com.melvoro.cardafrik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.soundcloud.android.crop.Crop;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Chat between alice and bob (ids alice1, bob1; a number after each name per test, since a screen's listeners
 * outlive its test): each player on a phone of their own, one database between them. */
public class ChatTest extends AppTest {
    /**
     * Static, so it keeps counting across the tests of one JVM; each test gets names no earlier
     * test used.
     */
    static int run;
    /**
     * Ids are the name plus "1", and CHAT joins the two names with "Vrs"; in the third test CHAT
     * is alice3Vrsbob3.
     */
    static String alice, bob, CHAT;

    /**
     * TemporaryFolder gives each test an empty storage folder and deletes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void players() throws Exception {
        // Turns off CloseGuard's reports of resources left open, for the rest of the run.
        dalvik.system.CloseGuard.setEnabled(false);
        run++;
        alice = "alice" + run;
        bob = "bob" + run;
        CHAT = alice + "Vrs" + bob;
        // Uploaded pictures land under chat_images in this folder, where the picture tests read
        // and write them directly.
        System.setProperty("firebase.storage.dir", tmp.newFolder("storage").getPath());
        Map<String, Object> users = new HashMap<>();
        // Each profile gets Sex, About and image values, so screens that read another player's
        // profile find them; carol1 is the third chat partner in the chats-tab test.
        for (String id : new String[] {alice + "1", bob + "1", "carol1"}) {
            users.put("Users/" + id + "/Sex", "F");
            users.put("Users/" + id + "/About", "I play whot");
            users.put("Users/" + id + "/image", "default_pic_f");
        }
        // One updateChildren call with slash-separated keys writes every entry at once; idle lets
        // the write reach listeners before the test goes on.
        FirebaseDatabase.getInstance().getReference().updateChildren(users);
        idle();
    }

    /** Signs {@code name} in on a phone of their own (the app's SQLite starts empty). */
    static void phoneOf(String name) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(name + "@mail.example", "secret1");
        FirebaseAuth.getInstance().signInWithEmailAndPassword(name + "@mail.example", "secret1");
        // The app reads the current player's name and id from myPref; commit writes them at once,
        // so a screen started next sees them.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit()
                .putString("prefUsername", name).putString("prefUserId", name + "1").commit();
        // With the database file deleted, the newly signed-in player starts with no local chats,
        // so one JVM can act as the second phone.
        RuntimeEnvironment.getApplication().deleteDatabase(offlineDbManager.DATABSE_NAME);
    }

    static chat chatWith(String other) {
        // xtra is the chat id, receiver and receiverId name the other player, and img is that
        // player's picture name.
        return start(chat.class, new Intent().putExtra("xtra", CHAT).putExtra("receiver", other)
                .putExtra("receiverId", other + "1").putExtra("img", "default_pic_f"));
    }

    static void send(chat c, String text) {
        ((EditText) c.findViewById(R.id.chatTextInput)).setText(text);
        // Sends by pressing the button labelled SEND, as a player would.
        click(c.getWindow().getDecorView(), "SEND");
        // Moves the clock on 5 ms, so consecutive sends never share a clock reading.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        idle();
    }

    static void click(View root, String text) {
        // No early return, so every Button with that exact label in the tree is clicked, not only
        // the first.
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) root.performClick();
        else if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) click(((ViewGroup) root).getChildAt(i), text);
    }

    /** The chat's rows as the app draws them. */
    static List<View> rows(chat c) {
        // The list's adapter decides what is drawn; reading it directly avoids relying on layout.
        ListAdapter adapter = ((ListView) c.findViewById(R.id.chatListView)).getAdapter();
        List<View> out = new ArrayList<>();
        // getView with a null convertView builds a new row for each position, so the rows reflect
        // the adapter's data at this moment.
        for (int i = 0; i < adapter.getCount(); i++) out.add(adapter.getView(i, null, null));
        return out;
    }

    static List<String> rowTexts(chat c) {
        List<String> out = new ArrayList<>();
        for (View row : rows(c)) out.add(((android.widget.TextView) row.findViewById(R.id.customListMainMessageId)).getText().toString());
        return out;
    }

    static Activity chatsTab(List<String> seen) {
        online home = start(online.class, new Intent());
        idle();
        // Looks through online's fragments for chat_fragment. Each Button in its list is one chat,
        // and tapping the first lets next() open that chat.
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof chat_fragment) {
                ViewGroup list = f.getView().findViewById(R.id.gamesInPlayLinearId);
                for (int i = 0; i < list.getChildCount(); i++) seen.add(((Button) list.getChildAt(i)).getText().toString());
                if (list.getChildCount() > 0) list.getChildAt(0).performClick();
            }
        }
        return home;
    }

    static Bitmap shownPicture() {
        // The full picture opens in a dialog, so the latest dialog's chatImageDisplay holds the
        // bitmap shown.
        Dialog shown = ShadowDialog.getLatestDialog();
        return ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.chatImageDisplay)).getDrawable()).getBitmap();
    }

    @Test
    public void theChatsTabListsFriendsAndATapOpensTheChat() throws Exception {
        // Two chats are set up: bob with friend "yes" and carol with friend "no". Only one button
        // is expected, so the tab skips chats whose friend value is "no".
        Map<String, Object> list = new HashMap<>();
        list.put("Users/" + alice + "1/ActiveChatList/" + CHAT + "/chatWithUsername", bob);
        list.put("Users/" + alice + "1/ActiveChatList/" + CHAT + "/chatWithId", bob + "1");
        list.put("Users/" + alice + "1/ActiveChatList/" + CHAT + "/friend", "yes");
        list.put("Users/" + alice + "1/ActiveChatList/" + CHAT + "/unread", "no");
        list.put("Users/" + alice + "1/ActiveChatList/aliceVrscarol/chatWithUsername", "carol");
        list.put("Users/" + alice + "1/ActiveChatList/aliceVrscarol/chatWithId", "carol1");
        list.put("Users/" + alice + "1/ActiveChatList/aliceVrscarol/friend", "no");
        list.put("Users/" + alice + "1/ActiveChatList/aliceVrscarol/unread", "no");
        FirebaseDatabase.getInstance().getReference().updateChildren(list);
        phoneOf(alice);
        List<String> seen = new ArrayList<>();
        Activity home = chatsTab(seen);
        assertEquals(1, seen.size());
        // bob's button carries " (f)" after his name.
        assertTrue(seen.get(0), seen.get(0).contains(bob + " (f)"));
        Activity opened = next(home);
        assertEquals(chat.class, opened.getClass());
        assertEquals(CHAT, opened.getIntent().getStringExtra("xtra"));
        assertEquals(bob + "1", opened.getIntent().getStringExtra("receiverId"));
    }

    @Test
    public void aTextReachesTheOtherPlayerWhoHasNeverWritten() throws Exception {
        phoneOf(bob);
        chat bobs = chatWith(alice);
        // The sender's own row appears at once, before anyone else reads the message.
        send(bobs, "hello alice");
        assertEquals("[hello alice]", rowTexts(bobs).toString());
        // Sending also writes a note for the receiver under notification/<receiver id>.
        assertEquals("Message from " + bob, value("notification/" + alice + "1/note"));
        // Exactly one message waits on the server for the receiver.
        assertEquals(1, ((Map<?, ?>) value("Chat/" + CHAT)).size());

        phoneOf(alice);
        List<String> seen = new ArrayList<>();
        chat alices = next(chatsTab(seen));
        assertTrue(seen.toString(), seen.get(0).contains(bob));
        idle();
        assertEquals("[hello alice]", rowTexts(alices).toString());
        assertTrue(texts(rows(alices).get(0)).contains(bob));
        // Once alice's chat has the message, its server copy under Chat/CHAT is gone.
        assertNull(value("Chat/" + CHAT));
    }

    @Test
    public void aPictureIsCroppedUploadedAndOpenedOnBothPhones() throws Exception {
        phoneOf(bob);
        chat bobs = chatWith(alice);
        // The IMAGE button asks for a picture with ACTION_GET_CONTENT and waits for the result.
        click(bobs.getWindow().getDecorView(), "IMAGE");
        IntentForResult pick = shadowOf(bobs).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the picked file makes the chat start the cropper, with a 1 by 1 aspect ratio
        // as checked below.
        shadowOf(bobs).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        IntentForResult crop = shadowOf(bobs).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(1, crop.intent.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.intent.getIntExtra("aspect_y", 0));
        // The cropper writes its result to the EXTRA_OUTPUT address; the test writes a 200 by 200
        // picture there in the cropper's place.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(bobs).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        idle();
        idle();
        // Exactly one file was uploaded for the cropped picture.
        String[] uploaded = new File(System.getProperty("firebase.storage.dir"), "chat_images").list();
        assertEquals(1, uploaded.length);
        assertEquals("Image Sent! ", ShadowToast.getTextOfLatestToast());
        ImageView thumb = rows(bobs).get(0).findViewById(R.id.chatThumNailIimageView);
        // The row's thumbnail is 160 pixels wide, smaller than the 200-pixel picture.
        assertEquals(160, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        thumb.performClick();
        // On the sender's phone, a tap shows the full 200-pixel picture.
        assertEquals(200, shownPicture().getWidth());

        phoneOf(alice);
        chat alices = chatWith(bob);
        idle();
        rows(alices).get(0).findViewById(R.id.chatThumNailIimageView).performClick();
        idle();
        // On the receiver's phone the first tap downloads the picture, as the toast reports, then
        // shows it.
        assertEquals("Download successful", ShadowToast.getTextOfLatestToast());
        assertEquals(200, shownPicture().getWidth());
        ShadowDialog.getLatestDialog().dismiss();
        // A second tap after closing the dialog shows the same 200-pixel picture again.
        rows(alices).get(0).findViewById(R.id.chatThumNailIimageView).performClick();
        assertEquals(200, shownPicture().getWidth());
    }

    /** Two pictures that bob's app sent: the second arrives after alice's chat has downloaded the first. */
    @Test
    public void aReceivedPictureStaysInStorageUntilItIsDownloaded() throws Exception {
        phoneOf(alice);
        File images = new File(System.getProperty("firebase.storage.dir"), "chat_images");
        images.mkdirs();
        java.io.ByteArrayOutputStream thumb = new java.io.ByteArrayOutputStream();
        // A 40 by 40 PNG, Base64-encoded into the thumbNail field of each picture message.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, thumb);
        chat alices = chatWith(bob);
        for (int i = 0; i < 2; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(images, "p" + i + ".jpg"))) {
                Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Map<String, Object> m = new HashMap<>();
            // Each message is written field by field, with type image and message set to its
            // storage path; sentTime is 1700000000000 plus i, so p1 is newer than p0.
            for (String[] f : new String[][] {{"sender", bob}, {"receiver", alice}, {"message", "chat_images/p" + i + ".jpg"}, {"senderPhonePath", "none"},
                    {"delivered", "no"}, {"type", "image"}, {"thumbNail", android.util.Base64.encodeToString(thumb.toByteArray(), 0)}})
                m.put("Chat/" + CHAT + "/p" + i + "/" + f[0], f[1]);
            m.put("Chat/" + CHAT + "/p" + i + "/sentTime", 1700000000000L + i);
            FirebaseDatabase.getInstance().getReference().updateChildren(m);
            idle();
            rows(alices).get(i).findViewById(R.id.chatThumNailIimageView).performClick();
            idle();
            assertEquals("Download successful", toast());
            // After the download the file is gone from storage, and the second message only
            // arrives once the first has been downloaded.
            assertFalse(new File(images, "p" + i + ".jpg").exists());
        }
    }

    @Test
    public void deleteAMessageClearTheChatAndBlock() throws Exception {
        phoneOf(bob);
        chat bobs = chatWith(alice);
        send(bobs, "one");
        send(bobs, "two");
        send(bobs, "three");
        // A long press on the first row's listInerRelative opens a dialog offering Delete.
        rows(bobs).get(0).findViewById(R.id.listInerRelative).performLongClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        idle();
        assertEquals("[two, three]", rowTexts(bobs).toString());
        // Clearing empties the screen, and a chat opened anew is empty too, so the clear is kept
        // on the phone and not only on screen.
        shadowOf(bobs).clickMenuItem(R.id.private_clear_chat);
        idle();
        assertEquals("[]", rowTexts(bobs).toString());
        assertEquals("[]", rowTexts(chatWith(alice)).toString());
        // alice's "rematch at nine" arrives; then her app takes bob's texts off the server
        Map<?, ?> left = (Map<?, ?>) value("Chat/" + CHAT);
        Map<String, Object> m = new HashMap<>();
        for (String[] f : new String[][] {{"sender", alice}, {"receiver", bob}, {"message", "rematch at nine"}, {"senderPhonePath", "none"}, {"delivered", "no"}, {"type", "text"}, {"thumbNail", "none"}})
            m.put("Chat/" + CHAT + "/rematch/" + f[0], f[1]);
        // sentTime is one past the value selectFromDelete holds for this chat, so the reply counts
        // as newer than the clear and is kept.
        m.put("Chat/" + CHAT + "/rematch/sentTime", Long.parseLong(new offlineDbManager(bobs, null, null, 1).selectFromDelete(CHAT)) + 1);
        FirebaseDatabase.getInstance().getReference().updateChildren(m);
        idle();
        m.clear();
        // A null value in updateChildren removes that key, taking bob's earlier texts off the
        // server without showing them again.
        for (Object key : left.keySet()) m.put("Chat/" + CHAT + "/" + key, null);
        FirebaseDatabase.getInstance().getReference().updateChildren(m);
        idle();
        assertEquals("[rematch at nine]", rowTexts(bobs).toString());
        // Blocking sets friend to "no" for bob's entry and returns to online, whose chats tab then
        // lists nothing.
        shadowOf(bobs).clickMenuItem(R.id.block_user);
        idle();
        assertEquals("no", value("Users/" + bob + "1/ActiveChatList/" + CHAT + "/friend"));
        List<String> seen = new ArrayList<>();
        assertEquals(online.class, next(bobs).getClass());
        chatsTab(seen);
        assertEquals("[]", seen.toString());
    }

    @Test
    public void fortyFiveMessagesPageByForty() throws Exception {
        phoneOf(alice);
        offlineDbManager db = new offlineDbManager(RuntimeEnvironment.getApplication(), null, null, 1);
        // Forty-five messages with times increasing by one, so m45 is the newest.
        for (int i = 1; i <= 45; i++) db.insertIntoChat(CHAT, "k" + i, "m" + i, bob, alice, "" + (1500000000000L + i), "yes", "text", "none", "none", "no");
        chat alices = chatWith(bob);
        List<String> page = rowTexts(alices);
        // The first page is the newest forty shown oldest first, m6 to m45.
        assertEquals(40, page.size());
        assertEquals("m6", page.get(0));
        assertEquals("m45", page.get(39));
        assertEquals(View.VISIBLE, alices.findViewById(R.id.previousButton).getVisibility());
        // Previous shows the five older ones; Previous is then hidden and Next visible, and Next
        // returns to the page starting at m6.
        alices.findViewById(R.id.previousButton).performClick();
        assertEquals("[m1, m2, m3, m4, m5]", rowTexts(alices).toString());
        assertEquals(View.VISIBLE, alices.findViewById(R.id.nextButton).getVisibility());
        assertEquals(View.INVISIBLE, alices.findViewById(R.id.previousButton).getVisibility());
        alices.findViewById(R.id.nextButton).performClick();
        assertEquals("m6", rowTexts(alices).get(0));
    }

    @Test
    public void theMenusProfileOpensTheOtherPlayersProfile() throws Exception {
        phoneOf(bob);
        chat bobs = chatWith(alice);
        shadowOf(bobs).clickMenuItem(R.id.view_profile);
        Intent profile = shadowOf(bobs).getNextStartedActivity();
        assertEquals(userProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(alice, profile.getStringExtra("xtraUsername"));
        assertEquals(alice + "1", profile.getStringExtra("xtraId"));
    }

    @Test
    public void aMessageIsKeptOnlyWhenNewerThanTheMarkAndOnlyOnce() {
        phoneOf(alice);
        chat c = chatWith(bob);
        offlineDbManager db = new offlineDbManager(c, null, null, 1);
        // The first call for mark 5000 returns 0, and a second call with the same mark returns 1.
        assertEquals(0, db.processDeleteTime(CHAT, "5000"));
        assertEquals(1, db.processDeleteTime(CHAT, "5000"));
        // A message already on the server under key old, which the next call handles.
        FirebaseDatabase.getInstance().getReference("Chat/" + CHAT + "/old/message").setValue("x");
        idle();
        // Sent at 5000, equal to the mark, so it is not stored on the phone, though its server
        // copy is still removed.
        c.MessageExistsOnPhonecheck("old", "at the mark", bob, alice, "yes", "5000", "text", "none", "none");
        idle();
        assertFalse(db.checkIfCahtMessageExistsOnPhone(CHAT, "old", "no"));
        assertNull(value("Chat/" + CHAT));
        c.MessageExistsOnPhonecheck("new", "after the mark", bob, alice, "yes", "5001", "text", "none", "none");
        // The same key a second time, with a later time, is not stored again: one row remains, and
        // the chat's mark becomes 5001, the time of the copy that was kept.
        c.MessageExistsOnPhonecheck("new", "after the mark", bob, alice, "yes", "5002", "text", "none", "none");
        assertTrue(db.checkIfCahtMessageExistsOnPhone(CHAT, "new", "no"));
        // The lookup is per chat, so the same key is not found under another chat id.
        assertFalse(db.checkIfCahtMessageExistsOnPhone("aliceVrscarol", "new", "no"));
        assertEquals("5001", db.selectFromDelete(CHAT));
        assertEquals(1, db.selectAllChatMessages(CHAT, 0, 40, "no").size());
        // Two texts that bob's app wrote while alice was away: keys begin with a random number, so key order is not time order.
        Map<String, Object> two = new HashMap<>();
        // As strings, the key starting "10" sorts before the one starting "9". The expected order
        // is first then second, which shows rows are ordered by sentTime and not by key.
        String[][] texts = {{"10" + bob + alice + "1700000001", "second", "1700000001000"}, {"9" + bob + alice + "1700000000", "first", "1700000000000"}};
        for (String[] t : texts) {
            for (String[] f : new String[][] {{"sender", bob}, {"receiver", alice}, {"message", t[1]}, {"senderPhonePath", "none"}, {"delivered", "no"}, {"type", "text"}, {"thumbNail", "none"}})
                two.put("Chat/" + CHAT + "/" + t[0] + "/" + f[0], f[1]);
            two.put("Chat/" + CHAT + "/" + t[0] + "/sentTime", Long.valueOf(t[2]));
        }
        FirebaseDatabase.getInstance().getReference().updateChildren(two);
        idle();
        assertEquals("[after the mark, first, second]", rowTexts(c).toString());
        assertNull(value("Chat/" + CHAT));
    }

    @Test
    public void pagesCountFortyFromTheNewest() {
        phoneOf(alice);
        offlineDbManager db = new offlineDbManager(RuntimeEnvironment.getApplication(), null, null, 1);
        // Times run 1 to 85, so m85 is the newest.
        for (int i = 1; i <= 85; i++) db.insertIntoChat(CHAT, "k" + i, "m" + i, bob, alice, "" + i, "yes", "text", "none", "none", "no");
        // Offset 0 gives the newest forty, starting at m85; offset 40 ends at m6; offset 80 leaves
        // five rows.
        assertEquals(40, db.selectAllChatMessages(CHAT, 0, 40, "no").size());
        assertTrue(db.selectAllChatMessages(CHAT, 0, 40, "no").get(0).toString().contains("\"m85\""));
        assertTrue(db.selectAllChatMessages(CHAT, 40, 40, "no").get(39).toString().contains("\"m6\""));
        assertEquals(5, db.selectAllChatMessages(CHAT, 80, 40, "no").size());
        // selectAllChat returns 41 for offsets 0 and 40 and returns 5 for offset 80. The counts
        // match reading up to forty-one rows from the offset: 85 and 45 rows remain in the first
        // two cases, and 85 minus 80 is 5.
        assertEquals(41, db.selectAllChat(CHAT, 0, 40, "no"));
        assertEquals(41, db.selectAllChat(CHAT, 40, 40, "no"));
        assertEquals(5, db.selectAllChat(CHAT, 80, 40, "no"));
    }

    @Test
    public void aTextWithQuotesAndABackslashShowsAsWritten() {
        phoneOf(alice);
        // The stored text holds double quotes and a backslash, and the row must show them exactly
        // as written.
        new offlineDbManager(RuntimeEnvironment.getApplication(), null, null, 1).insertIntoChat(CHAT, "q", "say \"whot\" \\ now", bob, alice, "1", "yes", "text", "none", "none", "no");
        assertEquals("[say \"whot\" \\ now]", rowTexts(chatWith(bob)).toString());
    }

    /** A stopped chats tab or chat screen lets go of the database; started again, it reads it anew. */
    @Test
    public void theChatsTabAndTheChatListenOnlyWhileOnScreen() throws Exception {
        Map<String, Object> m = new HashMap<>();
        for (String[] f : new String[][] {{"chatWithUsername", bob}, {"chatWithId", bob + "1"}, {"friend", "yes"}, {"unread", "no"}})
            m.put("Users/" + alice + "1/ActiveChatList/" + CHAT + "/" + f[0], f[1]);
        FirebaseDatabase.getInstance().getReference().updateChildren(m);
        phoneOf(alice);
        ActivityController<online> home = Robolectric.buildActivity(online.class, new Intent()).setup();
        // A full pause, stop, restart, start and resume cycle before the data change.
        home.pause().stop().restart().start().resume();
        idle();
        FirebaseDatabase.getInstance().getReference("Users/" + alice + "1/ActiveChatList/" + CHAT + "/unread").setValue("yes");
        idle();
        for (android.support.v4.app.Fragment f : home.get().getSupportFragmentManager().getFragments())
            if (f instanceof chat_fragment) assertEquals(1, ((ViewGroup) f.getView().findViewById(R.id.gamesInPlayLinearId)).getChildCount());

        ActivityController<chat> alices = Robolectric.buildActivity(chat.class, new Intent().putExtra("xtra", CHAT)
                .putExtra("receiver", bob).putExtra("receiverId", bob + "1")).setup().pause().stop();
        m.clear();
        for (String[] f : new String[][] {{"sender", bob}, {"receiver", alice}, {"message", "back soon"}, {"senderPhonePath", "none"}, {"delivered", "no"}, {"type", "text"}, {"thumbNail", "none"}})
            m.put("Chat/" + CHAT + "/soon/" + f[0], f[1]);
        m.put("Chat/" + CHAT + "/soon/sentTime", 1700000000000L);
        FirebaseDatabase.getInstance().getReference().updateChildren(m);
        idle();
        // While the chat is stopped, the message stays on the server.
        assertNotNull(value("Chat/" + CHAT));
        // Once the chat is resumed it reads the message, shows it, and removes the server copy.
        alices.restart().start().resume();
        idle();
        assertEquals("[back soon]", rowTexts(alices.get()).toString());
        assertNull(value("Chat/" + CHAT));
    }

    /** Picks a picture and crops it; when the cropper leaves none, the upload to storage fails. */
    static void crop(Activity screen, boolean leavesPicture) throws Exception {
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The picked address points to no file; what reaches storage depends only on whether the
        // crop output below is written.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///gone.png")));
        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only when leavesPicture is true is a 200 by 200 picture written where the cropper's
        // output should be; otherwise the file is missing and the upload fails.
        if (leavesPicture) try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        idle();
    }

    @Test
    public void aPictureThatCannotBeUploadedSaysSo() throws Exception {
        phoneOf(bob);
        chat bobs = chatWith(alice);
        click(bobs.getWindow().getDecorView(), "IMAGE");
        // With no cropped file the chat reports the failure and hides its upload progress bar.
        crop(bobs, false);
        assertEquals("Image Not Sent!", toast());
        assertEquals(View.INVISIBLE, bobs.findViewById(R.id.chatImageUploadProgress).getVisibility());
        // The separate upload screen, given a picture name and receiver, reports its own failure
        // text.
        crop(start(chatUpload.class, new Intent().putExtra("xtraImageName", "p").putExtra("receiver", alice)), false);
        assertEquals("Upload failed", toast());
    }

    @Test
    public void thePictureUploadScreenSendsIntoTheChat() throws Exception {
        phoneOf(bob);
        // With a cropped file the upload screen succeeds, and the receiver's chat then draws a
        // thumbnail for the message.
        crop(start(chatUpload.class, new Intent().putExtra("xtraImageName", "p").putExtra("receiver", alice)), true);
        assertEquals("Upload successful ", toast());
        phoneOf(alice);
        chat alices = chatWith(bob);
        idle();
        assertNotNull(((ImageView) rows(alices).get(0).findViewById(R.id.chatThumNailIimageView)).getDrawable());
    }

    @Test
    public void aPictureSavedToThePhoneIsShown() throws Exception {
        phoneOf(alice);
        File images = new File(System.getProperty("firebase.storage.dir"), "chat_images");
        images.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(images, "p.jpg"))) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Downloads the stored picture at that storage path and shows it in a dialog; waitFor lets
        // the download finish before the dialog is read.
        chatWith(bob).downloadImageToDevice("chat_images/p.jpg", "1");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(200, shownPicture().getWidth());
    }
}
