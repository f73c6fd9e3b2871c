/*
 * Runs addpicservice until it stops itself, then reads its results back. It checks that the stored
 * ad and news images decode at the expected widths. It then checks that the same images show on
 * the offline board's news line, in the online board's ad slot and on the full news screen. Each
 * screen draws from what the service left in the local database, reached through db().
 */
package com.melvoro.cardafrik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** addpicservice, in a JVM of its own: the online board it feeds keeps database listeners that outlive the test. */
public class AddPicServiceTest extends ServiceTest {

    @Test
    public void adPicturesAndNewsWithImagesAreStoredShownOnTheBoardAndInFull() throws Exception {
        addpicservice sync = started(addpicservice.class);
        waitFor(() -> shadowOf(sync).isStoppedBySelf());   // it stops only once all is stored
        // The check needs both lists at two entries and no image names left pending, so every
        // listed image was fetched before the screens below read them.
        assertTrue(db().getListOfLiteAddsNames().size() == 2 && db().getListOfLiteNews().size() == 2 && db().namesOfImagesToDownload().isEmpty());

        // Images are kept as Base64 text and decoded with flag 0 (default) before BitmapFactory.
        // The ad decodes 32 pixels wide and the thumbnail of news item 1 decodes 16 wide.
        byte[] ad = android.util.Base64.decode(db().getAddsNamesDetails("ad1.png"), 0);
        assertEquals(32, BitmapFactory.decodeByteArray(ad, 0, ad.length).getWidth());
        byte[] thumb = android.util.Base64.decode(db().singleNewsImage("1"), 0);
        assertEquals(16, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());

        signedInAs("alice");
        start(MainActivity.class, new Intent());
        offlineBoard board = start(offlineBoard.class, new Intent().putExtra("actualBet", "0"));
        // Moves the paused main looper's clock on seven seconds so work the board posts with a
        // delay runs before the news text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("Lagos Cup starts soon—", ((TextView) board.findViewById(R.id.newsViewId)).getText().toString());
        // The online board below is given challenger alice and challenged bob, and the path
        // segment aliceVrsbob joins those two names. A status value is written there before the
        // board starts.
        FirebaseDatabase.getInstance().getReference("ActiveGamesList/aliceVrsbob/Status").setValue("notSet");
        onlineBoard online = start(onlineBoard.class, new Intent().putExtra("xtra",
                "{\"challenger\":\"alice\",\"challenged\":\"bob\",\"opponent\":\"bobId\",\"GameId\":\"g1003\"}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The ad slot shows the same 32-pixel ad that was stored above.
        assertEquals(32, ((BitmapDrawable) ((ImageView) online.findViewById(R.id.addsImageView)).getDrawable()).getBitmap().getWidth());

        NewsDetail detail = start(NewsDetail.class, new Intent().putExtra("idAndRefJob", "{\"id\":\"1\",\"refId\":\"1\"}"));
        assertTrue(screenText(detail).contains("LAGOS CUP STARTS SOON") && screenText(detail).contains("https://www.cardgame-host.example/news/1"));
        // Tapping the first picture on the detail screen first raises the loading toast, then
        // makes imageViewtest visible with a 64-pixel image. That image is wider than the 16-pixel
        // thumbnail kept in the database.
        views(detail.findViewById(R.id.detailLinearId), ImageView.class).get(0).performClick();
        assertEquals("Loading Image...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> detail.imageViewtest.getVisibility() == View.VISIBLE);
        assertEquals(64, ((BitmapDrawable) detail.imageViewtest.getDrawable()).getBitmap().getWidth());
    }
}
