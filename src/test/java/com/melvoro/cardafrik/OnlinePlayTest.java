package com.melvoro.cardafrik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Online play between alice (uA) and bob (uB): two players sharing the database stand-in in one JVM. */
public class OnlinePlayTest extends AppTest {

    /** Makes the phone alice's or bob's: the preferences the app reads, and a signed-in account. */
    static void as(String name) {
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit()
                .putString("prefUsername", name).putString("prefUserId", uid(name)).commit();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(name + "@mail.example", name + "123");
        FirebaseAuth.getInstance().signInWithEmailAndPassword(name + "@mail.example", name + "123");
    }

    static String uid(String name) {
        return "u" + name;
    }

    /** Both players' profiles, as sign-up writes them. */
    static void players(int aliceCoins, int bobCoins) {
        Map<String, Object> m = new HashMap<>();
        for (String n : new String[]{"alice", "bob"}) {
            String p = "Users/" + uid(n) + "/";
            m.put(p + "Name", n);
            m.put(p + "Sex", n.equals("bob") ? "M" : "F");
            m.put(p + "Coins", n.equals("bob") ? bobCoins : aliceCoins);
            m.put(p + "Wins", 0);
            m.put(p + "Loses", 0);
            m.put(p + "Ongoing", 0);
            m.put(p + "image", "default_pic_m");
            m.put(p + "About", "AM Awesome!");
        }
        write(m);
    }

    static void write(Map<String, Object> m) {
        FirebaseDatabase.getInstance().getReference().updateChildren(m);
        idle();
    }

    static Object val(String path) {
        final Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) {
                out[0] = s.getValue();
            }

            public void onCancelled(DatabaseError e) {
            }
        });
        idle();
        return out[0];
    }

    static String str(String path) {
        return String.valueOf(val(path));
    }

    static userProfile profile(String owner) {
        userProfile p = start(userProfile.class, new Intent().putExtra("xtraUsername", owner).putExtra("xtraId", uid(owner)));
        idle();
        return p;
    }

    /** alice challenges bob from his profile with the stake typed in (null: Skip). */
    static void challenge(String stake) {
        as("alice");
        userProfile p = profile("bob");
        p.findViewById(R.id.challegeButtonId).performClick();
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
        as("bob");
        userProfile p = profile("alice");
        p.findViewById(R.id.acceptButtonId).performClick();
        idle();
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
        list.getChildAt(0).performClick();
        onlineBoard b = next(home);
        idle();
        return b;
    }

    static String gameId() {
        return str("ActiveGamesList/aliceVrsbob/GameId");
    }

    /** Deals known hands (what the accepting app writes, with chosen cards): alice's, bob's, the market's. */
    static void deal(String[] alice, String[] bob, String[] market, String board, String turn, String alt) {
        String g = "Games/" + gameId() + "/";
        Map<String, Object> m = new HashMap<>();
        for (Object card : ((Map<?, ?>) val(g)).keySet()) if (!card.equals("details")) m.put(g + card, null);
        for (String c : alice) m.put(g + c, "alice");
        for (String c : bob) m.put(g + c, "bob");
        for (String c : market) m.put(g + c, "market_card");
        m.put(g + "details/onboardCard", board);
        m.put(g + "details/turn", turn);
        m.put(g + "details/altCardShape", alt);
        m.put(g + "details/viability", "true");
        write(m);
    }

    static int cards(onlineBoard b, int id) {
        return ((ViewGroup) b.findViewById(id)).getChildCount();
    }

    /** Taps the player's own card by name. */
    static void play(onlineBoard b, String card) {
        b.findViewById(R.id.phoneOwnerLinearHorizontalLayoutId).findViewWithTag(card).performClick();
        idle();
    }

    static String turn(onlineBoard b) {
        return ((android.widget.TextView) b.findViewById(R.id.turnTextViewId)).getText().toString();
    }

    @Test
    public void aWholeGameFromChallengeToTheWonAndLostScreens() throws Exception {
        players(100, 60);
        challenge("80");
        assertEquals("Request Sent!", ShadowToast.getTextOfLatestToast());
        assertEquals("unanswered", str("ActiveGamesList/aliceVrsbob/Status"));
        assertEquals("60", str("ActiveGamesList/aliceVrsbob/Stake"));
        assertEquals("40", str("Users/ualice/Coins"));
        assertEquals("0", str("Users/ubob/Coins"));
        assertEquals("alice sent u a request", str("notification/ubob/note"));

        onlineBoard bob = accept();
        onlineBoard alice = aliceBoard();
        assertEquals(5, cards(alice, R.id.phoneOwnerLinearHorizontalLayoutId));
        assertEquals(5, cards(alice, R.id.oponentLinearLayoutHorizontalID));
        assertEquals(5, cards(bob, R.id.phoneOwnerLinearHorizontalLayoutId));
        assertEquals("Your turn", turn(alice));
        assertEquals("alice's turn", turn(bob));

        deal(new String[]{"c7"}, new String[]{"t3", "k4"}, new String[]{"sq3", "st5"}, "c5", "alice", "none");
        play(alice, "c7");
        assertTrue(alice.isFinishing());
        Activity won = next(alice);
        Activity lost = next(bob);
        assertEquals(YouWonOnline.class, won.getClass());
        assertEquals(youLostOnline.class, lost.getClass());
        assertEquals("alice", str("ActiveGamesList/aliceVrsbob/Status"));
        assertEquals("1", str("Users/ualice/Wins"));
        assertEquals("1", str("Users/ubob/Loses"));
        assertEquals(String.valueOf(40 + 114), str("Users/ualice/Coins"));
        assertNull(val("Games/" + gameId()));
    }
}
