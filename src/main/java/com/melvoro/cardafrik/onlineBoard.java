/*
 * Runs one online two-player card game stored in Firebase Realtime Database, from the board screen
 * to the result screen. onCreate reads the game identity from the "xtra" JSON extra and derives
 * the shared chat id. onStart then attaches two listeners: one on Games/<xtraGameId> that redraws
 * both hands, the board card and the turn on every change, and one on the chat node that copies
 * messages into the local offlineDbManager store. Three Handler loops keep running while inFocus
 * is true: the clock every 6 s, the message popup every 8 s, and the news ticker every 50 s after
 * a first round at 5 s. A tap on one of the user's own cards goes through myCardListener,
 * checkForWhot and play, which write the move as one multi-path update, and the market button
 * draws cards through pickAcard. An emptied hand or an expired clock calls endGame, which records
 * stats and deletes the game node unless a result is already stored, and then a result screen
 * opens.
 */
package com.melvoro.cardafrik;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Activity for one game between the device user and a single opponent. Most state lives in fields
 * shared by lifecycle callbacks, Firebase callbacks and Handler runnables, so order matters:
 * onCreate sets the game ids, chat_id and unique, and the listeners attached in onStart read them.
 */
public class onlineBoard extends crash2 {


    /**
     * wonInt is read by theClickListen as an outcome flag, where 1 leads to the win screen and 2
     * to the loss screen. divide is set to 4 in onCreate and splits the board height into four
     * rows; mainRelayHeightOver4 and mainRelayWidthOver4 hold those quarters. adsCount and adIndex
     * are shared with theAdds: adIndex is its loop counter, and each scheduled runnable copies the
     * counter when it is constructed, so later changes to the field do not affect runnables
     * already posted.
     */
    int wonInt, init, newsCount, adsCount, divide, mainRelayHeightOver4, mainRelayWidthOver4, adIndex;
    /**
     * myCardImage and opponentCardImage only point at the most recently built card view.
     * GeneralCards creates a new ImageView for each card and overwrites these fields, while the
     * two hand rows hold every view.
     */
    ImageView myCardImage, opponentCardImage, imMarket, boardImgeView;
    /**
     * Tapping calloutbuttonid opens the message dialog through messageListen, which is attached in
     * onCreate.
     */
    FloatingActionButton calloutbuttonid;
    FloatingActionButton buzzButton;
    /**
     * adRequest is built in the 100 ms runnable posted by onStart and used by the 1500 ms
     * runnable, so loading the ad depends on the earlier runnable having run first.
     */
    AdRequest adRequest;
    AdView mAdView;
    /**
     * addImageView starts as the addsImageView view found in onCreate and is reassigned to
     * addsImageViewId by showAd. theAdds and onWindowFocusChanged act on whichever view the field
     * holds at that moment. addImageViewBackground receives each rotating ad bitmap once its
     * fade-in ends.
     */
    ImageView addImageViewBackground, addImageView;
    RelativeLayout.LayoutParams param2;
    /**
     * These are set to fixed strings in onCreate. competitionName travels to the result screens as
     * the "compete" extra; the other two are only logged.
     */
    String universalOpponent, win_message, opponentImage, competitionName;
    private FirebaseAuth mAuth;

    /**
     * The game identity comes from the launching JSON: xtraChallenger, xtraChallenged,
     * opponentUserId and xtraGameId. opponent is the other player's username, logedInAs is the
     * device user's username, and prefUserId is the device user's id. Users paths are keyed by id,
     * while card ownership, turn and delays use usernames. chat_id and unique are derived in
     * onCreate and used in every Chat and ActiveGamesList path. altCardShape holds the shape
     * called for a whot card, or "none".
     */
    String xtraChallenger, xtraChallenged, xtraGameId, opponentUserId, prefMessage,
            prefUserId, logedInAs, prefSound, prefHeadlines,
            opponent, altCardShape, returnedNews, boardCardValue, theChallenger, theChallenged,
            turnTimeText, MyCardspath, Gpage, pressedCardValue, onBoardCardPath, pressedCardKey,
            prefMessageOppHow, chat_id, unique, gameId, page, opponentName, opponentUserName;
    /**
     * turnTimeLinear shows the remaining game time and both delays, turnLinear shows whose turn it
     * is, and marq is the scrolling news line.
     */
    TextView turnTimeLinear, admob, turnLinear, needTv, marq;
    LinearLayout opponentsLinear, logedInAslinear;
    /**
     * A single params object, set in onCreate, shared by every card ImageView that GeneralCards
     * adds to the two hand rows.
     */
    LinearLayout.LayoutParams params;
    RelativeLayout admobrelon, admobRelativeId;

    /**
     * dialog is the shape picker used by both checkForWhot and theClickListen. Opening a second
     * picker replaces the field, so only the latest one can be dismissed through it. messageDialog
     * shows an incoming board message from showMessages.
     */
    Dialog dialog, messageDialog;
    /**
     * The loop gate. It is true from onStart or onResume until onPause, onStop, onDestroy, a
     * result-screen redirect or an opened news item. While it is false, timeLoopHandle does
     * nothing, the three Handler loops stop rescheduling, and redirectIfWon does not navigate.
     */
    boolean inFocus;
    /**
     * Replaced 500 ms after onCreate by a player for R.raw.reqpensound. If creating that player
     * throws, the empty player made in the constructor stays.
     */
    MediaPlayer buzzSound;
    /**
     * Kept so onStop can detach the game and chat listeners that onStart attached through
     * GeneralCards and fireRetrieveMessages.
     */
    ValueEventListener cardsListener, messagesListener;
    // Each loop posts on its own handler, so starting a loop again replaces its pending round.
    Handler timeHandler = new Handler(), messageHandler = new Handler(), newsHandler = new Handler();


    /**
     * Sets defaults before onCreate runs. MyCardspath and onBoardCardPath are fixed Firebase
     * paths, and buzzSound starts as an empty player so the field is never null before the real
     * sound is created.
     */
    public onlineBoard() {
        this.returnedNews = "News Headlines";
        this.MyCardspath = "Games/userAVrsuserB/MyCards";
        this.onBoardCardPath = "Games/userAVrsuserB/OnBoardCards";
        this.buzzSound = new MediaPlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("onCreate>>>>>onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_board);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Read before the JSON is parsed because the opponent choice below compares the challenger
        // against this username.
        logedInAs = getThePref("prefUsername");
        prefUserId = getThePref("prefUserId");


        String xtra = getIntent().getExtras().getString("xtra");

        try {

            System.out.println("the problem STARTS" + xtra);

            JSONObject jsonObject = new JSONObject(xtra);

            // getString throws JSONException for a missing key, so all four keys are required. If
            // one is missing, this field and every later one in the try stay unset.
            xtraChallenger = jsonObject.getString("challenger");
            xtraChallenged = jsonObject.getString("challenged");
            opponentUserId = jsonObject.getString("opponent");
            xtraGameId = jsonObject.getString("GameId");
            // A tournament game's ActiveGamesList key is its game id, handed on as "unique".
            unique = jsonObject.optString("unique", null);

            // Whichever named player is not this device's user becomes the opponent. For example,
            // challenger A and challenged B with the user logged in as B gives opponent A. The
            // comparison is case-sensitive.
            if (xtraChallenger.equals(logedInAs)) {
                opponent = xtraChallenged;
            } else {
                opponent = xtraChallenger;
            }


            System.out.println("xtraChallenger: " + xtraChallenger + " xtraChallenged  " + xtraChallenged + "opponent: " + opponent + "logedInAs: " + logedInAs + "opponentUserId :" + opponentUserId);


        } catch (Exception e) {
            System.out.println("the problem" + e);
        }

        win_message = "win_message";
        opponentImage = "img";
        competitionName = "compete";
        System.out.println("win_message message for onlineB: " + win_message);
        System.out.println("win_message opponentImage onlineB: " + opponentImage);
        System.out.println("win_message competitionName onlineB: " + competitionName);


        // All preferences come from the private "myPref" file, and a missing key gives null.
        final SharedPreferences sharedPrefScreen = this.getSharedPreferences("myPref", 0);
        this.logedInAs = sharedPrefScreen.getString("prefUsername", null);
        this.prefMessage = sharedPrefScreen.getString("prefMessage", null);
        this.prefSound = sharedPrefScreen.getString("prefSound", null);
        this.prefHeadlines = sharedPrefScreen.getString("prefHeadline", null);
        this.prefMessageOppHow = sharedPrefScreen.getString("prefToMessageUser", null);

        this.marq = (TextView) this.findViewById(R.id.marqId);
        // Gravity 16 is Gravity.CENTER_VERTICAL and color -1 is opaque white. Selecting the view
        // is what lets its marquee text scroll.
        this.marq.setGravity(16);
        this.marq.setTextColor(-1);
        this.marq.setSelected(true);

        this.turnTimeLinear = (TextView) this.findViewById(R.id.turnTimeLinearId);
        this.turnLinear = (TextView) this.findViewById(R.id.turnTextViewId);
        // Both turn views are selected so their marquee text can scroll.
        this.turnTimeLinear.setSelected(true);
        this.turnLinear.setSelected(true);

        this.turnLinear.setSingleLine(true);
        this.turnTimeLinear.setPadding(10, 10, 10, 10);
        this.turnTimeLinear.setGravity(16);
        this.calloutbuttonid = (FloatingActionButton) this.findViewById(R.id.calloutbuttonid);

        this.buzzButton = (FloatingActionButton) this.findViewById(R.id.buzzId);


        this.boardImgeView = (ImageView) this.findViewById(R.id.imageViewOnboardId);
        this.divide = 4;
        this.addImageView = (ImageView) this.findViewById(R.id.addsImageView);
        this.addImageViewBackground = (ImageView) this.findViewById(R.id.addsBackgroundId);
        // Being offline at start only raises a toast; the rest of onCreate still runs.
        if (isNetworkAvailable()) {

            if (Build.VERSION.SDK_INT >= 21) {
            } else {
            }
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
        this.logedInAslinear = (LinearLayout) this.findViewById(R.id.phoneOwnerLinearHorizontalLayoutId);
        this.opponentsLinear = (LinearLayout) this.findViewById(R.id.oponentLinearLayoutHorizontalID);
        this.imMarket = (ImageView) this.findViewById(R.id.marketViewId);
        // Tapping the callout button opens the send-message dialog.
        this.calloutbuttonid.setOnClickListener(new messageListen());
        // Starts with no shape called for a whot card.
        this.altCardShape = "none";
        // After 20 ms, sizes the rows from the measured board. If the layout has not been measured
        // yet, the measured size is 0 and every row gets height 0. For a 1080×720 board, each of
        // the two hand rows, the market and the board card get 720/4 = 180 px of height, the
        // marquee gets 810 px of width, and both turn views get 360 px.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                RelativeLayout mainRelayId = (RelativeLayout) onlineBoard.this.findViewById(R.id.mainRelateId);
                // divide is 4, so each of the four rows takes a quarter of the measured board
                // height.
                onlineBoard.this.mainRelayHeightOver4 = mainRelayId.getMeasuredHeight() / onlineBoard.this.divide;
                onlineBoard.this.mainRelayWidthOver4 = mainRelayId.getMeasuredWidth() / 4;
                int turnTimeLinearWidth = mainRelayId.getMeasuredWidth() / 3;
                int turnTextViewWidth = mainRelayId.getMeasuredWidth() / 5;
                int marqIdWidth = (mainRelayId.getMeasuredWidth() * 3) / 4;
                HorizontalScrollView phoneOwnerScrollId = (HorizontalScrollView) onlineBoard.this.findViewById(R.id.phoneOwnerScrollId);
                LayoutParams phoneOwnerScrollIdParam = phoneOwnerScrollId.getLayoutParams();
                phoneOwnerScrollIdParam.height = onlineBoard.this.mainRelayHeightOver4;
                phoneOwnerScrollId.requestLayout();
                HorizontalScrollView oponentScrollViewId = (HorizontalScrollView) onlineBoard.this.findViewById(R.id.oponentScrollViewId);
                LayoutParams oponentScrollViewIdpParam = oponentScrollViewId.getLayoutParams();
                oponentScrollViewIdpParam.height = onlineBoard.this.mainRelayHeightOver4;
                oponentScrollViewId.requestLayout();
                ImageView phoneMarketView = (ImageView) onlineBoard.this.findViewById(R.id.marketViewId);
                LayoutParams phoneMarketViewParam = phoneMarketView.getLayoutParams();
                phoneMarketViewParam.height = onlineBoard.this.mainRelayHeightOver4;
                phoneMarketView.requestLayout();
                ImageView phoneBoardMapView = (ImageView) onlineBoard.this.findViewById(R.id.imageViewOnboardId);
                LayoutParams phoneBoardMapViewParam = phoneBoardMapView.getLayoutParams();
                phoneBoardMapViewParam.height = onlineBoard.this.mainRelayHeightOver4;
                phoneBoardMapView.requestLayout();
                LayoutParams marqTextViewIdParam = onlineBoard.this.marq.getLayoutParams();
                marqTextViewIdParam.width = marqIdWidth;
                onlineBoard.this.marq.requestLayout();
                LayoutParams turnTimeLinearParam = onlineBoard.this.turnTimeLinear.getLayoutParams();
                turnTimeLinearParam.width = turnTimeLinearWidth;
                onlineBoard.this.turnTimeLinear.requestLayout();
                LayoutParams turnTextViewParam = onlineBoard.this.turnLinear.getLayoutParams();
                turnTextViewParam.width = turnTimeLinearWidth;
                onlineBoard.this.turnLinear.requestLayout();
            }
        }, 20);



        ((ProgressBar) this.findViewById(R.id.progressBarId)).setVisibility(View.INVISIBLE);
        ((ProgressBar) this.findViewById(R.id.progressBarMarkeyId)).setVisibility(View.INVISIBLE);
        // After 500 ms, starts the news ticker, the ad rotation and the message popup loop, then
        // loads the buzz sound. A failure creating the sound is swallowed.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                onlineBoard.this.theNews();
                onlineBoard.this.theAdds();
                onlineBoard.this.messageLoop();
                try {
                    onlineBoard.this.buzzSound = MediaPlayer.create(onlineBoard.this, R.raw.reqpensound);
                } catch (Exception e) {
                }
            }
        }, 500);
        new Handler().postDelayed(new Runnable() {
            public void run() {
            }
        }, 500);
        this.needTv = (TextView) this.findViewById(R.id.needTvId);
        this.needTv.setText(null);
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so card views take their natural width and
        // the full row height.
        this.params = new LinearLayout.LayoutParams(-2, -1);
        // This placeholder ticker text stays until theNews shows a stored headline.
        marq.setText("When time is up the player with the highest delay looses");

        // Both devices compute the same chat id from the two usernames. When the launching JSON
        // gave no unique, that same id also becomes the ActiveGamesList key.
        this.chat_id = produceChatId();
        if (this.unique == null) this.unique = produceChatId();


    }

    /**
     * Reads one string from "myPref" and returns null when the key is absent.
     */
    public String getThePref(String key) {
        return this.getSharedPreferences("myPref", 0).getString(key, null);
    }


    /**
     * Runs on every return to the foreground. It attaches the game and chat listeners, which
     * onStop detaches again, starts the 6 s clock loop and the background services, and then
     * builds the banner ad from a JSON record read locally for "online_board". A missing or
     * unparsable record throws into the catch, which skips the ad and rereads the username.
     */
    protected void onStart() {

        super.onStart();
        this.inFocus = true;
        GeneralCards();
        loopDelay();
        fireRetrieveMessages();
        sartSomeSevices();

        try {
            System.out.println("adds gate 1:");

            // The record must hold admain, used to initialize MobileAds, and adunit, the banner's
            // unit id; getString throws for either one missing.
            offlineDbManager dbManager = new offlineDbManager(this, null, null, 1);

            String unit = dbManager.selectUnitId("online_board");
            System.out.println("adds gate 2:");

            JSONObject jsonObject = new JSONObject(unit);
            System.out.println("adds gate 3:");

            final String admain = jsonObject.getString("admain");

            final String adunit = jsonObject.getString("adunit");

            System.out.println("admain second:" + admain + " adunit: " + adunit);
            System.out.println("adds gate 4:");
            // At 100 ms, this initializes MobileAds, creates a BANNER AdView with the unit id,
            // adds it to admobrelon and builds the request.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    System.out.println("adds gate 5:");

                    MobileAds.initialize(onlineBoard.this, admain);
                    onlineBoard.this.admobrelon = (RelativeLayout) onlineBoard.this.findViewById(R.id.admobrelon);
                    onlineBoard.this.mAdView = new AdView(onlineBoard.this);

                    System.out.println("adds gate 6:");
                    onlineBoard.this.mAdView.setAdSize(AdSize.BANNER);
                    System.out.println("adds gate 7:");
                    onlineBoard.this.mAdView.setAdUnitId(adunit);


                    System.out.println("adds gate 8:");


                    onlineBoard.this.admobrelon.addView(onlineBoard.this.mAdView);

                    System.out.println("adds gate 9:");


                    onlineBoard.this.adRequest = new AdRequest.Builder().build();


                    System.out.println("adds gate 10:");

                }
            }, 100);

            // At 1500 ms, the ad is loaded and the remote ad image is fetched. This uses mAdView
            // and adRequest from the 100 ms runnable, so only the gap between the two delays
            // orders them.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    onlineBoard.this.mAdView.loadAd(onlineBoard.this.adRequest);
                    onlineBoard.this.retrieveAddPics();
                }
            }, 1500);


            this.logedInAs = getSharedPreferences("myPref", 0).getString("prefUsername", null);


        } catch (Exception e) {
            System.out.println("Not logged in" + e);
            this.logedInAs = getThePref("prefUsername");
        }
    }


    /**
     * Runs once the window has real sizes. Each ad image view gets a third of the marquee width as
     * both its maximum and minimum width; for example, a 810 px marquee gives 270 px.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        int calloutbuttonidWidth = this.calloutbuttonid.getWidth();
        int calloutbuttonidHeight = this.calloutbuttonid.getHeight();
        int marqIdHeight = this.marq.getHeight();
        int addWidth = this.marq.getWidth() / 3;
        this.addImageView.setMaxWidth(addWidth);
        this.addImageView.setMinimumWidth(addWidth);
        this.addImageViewBackground.setMaxWidth(addWidth);
        this.addImageViewBackground.setMinimumWidth(addWidth);
    }

    /**
     * "connectivity" is the ConnectivityManager service. No active network, or an active network
     * that is not connected, gives false.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Starts the three helper services only while a network is connected; when offline, nothing is
     * started.
     */
    public void sartSomeSevices() {
        System.out.println("SEERVIV :sartSomeSevices");
        if (isNetworkAvailable()) {
            startService(new Intent(this, notifications.class));
            startService(new Intent(this, addpicservice.class));
            startService(new Intent(this, adminmessages.class));
        }
    }


    /**
     * Attaches the persistent listener that renders the whole board from Games/<xtraGameId>. That
     * node maps card keys to an owner value and holds a details child with onboardCard, turn and
     * altCardShape. Every change rebuilds both hand rows from scratch. While details/turn exists,
     * the listener draws the game; once it is gone, which happens when endGame deletes the game
     * node, it looks up the result in ActiveGamesList instead.
     */
    public void GeneralCards() {


        try {
            final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Games").child(xtraGameId);
            databaseReference.orderByValue().addValueEventListener(cardsListener = new ValueEventListener() {
                public void onDataChange(DataSnapshot dataSnapshot) {
                    onlineBoard.myCardListener myCardListen = new onlineBoard.myCardListener();
                    // Both rows are cleared first, so each snapshot replaces the hands completely
                    // and a card that changed owner leaves its old row.
                    onlineBoard.this.logedInAslinear.removeAllViews();
                    onlineBoard.this.opponentsLinear.removeAllViews();
                    System.out.println("dataSnapshot  Key::" + dataSnapshot);
                    if (dataSnapshot.child("details").child("turn").exists()) {
                        System.out.println("dataSnapshot  details exists!!::");
                        try {

                            // getValue().toString() throws when a child is missing, which sends
                            // the flow into the catch below and opens the online screen.
                            String FireboardCardValue = dataSnapshot.child("details").child("onboardCard").getValue().toString();
                            String Turn = dataSnapshot.child("details").child("turn").getValue().toString();

                            String AltShape = dataSnapshot.child("details").child("altCardShape").getValue().toString();

                            String Need = "need" + AltShape;
                            // A whot card (w1 to w5) with a called shape shows the drawable "need"
                            // plus the shape; for example, board card w3 with altCardShape star
                            // shows needstar. Any other card, or a whot card with shape none,
                            // shows the drawable named after the card key.
                            if (AltShape.equalsIgnoreCase("none") || !(FireboardCardValue.equalsIgnoreCase("w1") || FireboardCardValue.equalsIgnoreCase("w2") || FireboardCardValue.equalsIgnoreCase("w3") || FireboardCardValue.equalsIgnoreCase("w4") || FireboardCardValue.equalsIgnoreCase("w5"))) {
                                onlineBoard.this.boardImgeView.setImageResource(onlineBoard.this.getResources().getIdentifier(FireboardCardValue, "drawable", onlineBoard.this.getPackageName()));
                            } else {
                                onlineBoard.this.boardImgeView.setImageResource(onlineBoard.this.getResources().getIdentifier(Need, "drawable", onlineBoard.this.getPackageName()));
                            }
                            // The turn field holds a username. It shows "Your turn" when it
                            // matches this user, and otherwise, for example, "B's turn".
                            String turn = Turn.equalsIgnoreCase(onlineBoard.this.logedInAs) ? "Your turn" : Turn + "'s turn";


                            onlineBoard.this.turnLinear.setText(turn);
                            // Only the sizes of these lists matter: they count the cards each side
                            // holds, for the win check below.
                            List<String> myIds = new ArrayList<>();
                            List<String> opponentIds = new ArrayList<>();
                            // Each child's value is its owner. The details child holds a map,
                            // which equals no username, so it is skipped. Cards with other values,
                            // such as the "shuffle" that play writes, are skipped too, which is
                            // how played cards leave the hands.
                            for (DataSnapshot cardSnapshot : dataSnapshot.getChildren()) {
                                String key = cardSnapshot.getKey();
                                Object cardOwner = cardSnapshot.getValue();
                                // Own cards are face up. Each view is tagged with its card key,
                                // which myCardListener reads on tap, and its drawable is looked up
                                // by that key.
                                if (cardOwner.equals(onlineBoard.this.logedInAs)) {
                                    String cardName = "cardName";
                                    myIds.add(cardName);
                                    onlineBoard.this.myCardImage = new ImageView(onlineBoard.this);
                                    onlineBoard.this.myCardImage.setTag(key);

                                    onlineBoard.this.myCardImage.setImageResource(onlineBoard.this.getResources().getIdentifier(key, "drawable", onlineBoard.this.getPackageName()));
                                    onlineBoard.this.myCardImage.setOnClickListener(myCardListen);
                                    onlineBoard.this.myCardImage.setLayoutParams(onlineBoard.this.params);
                                    onlineBoard.this.logedInAslinear.addView(onlineBoard.this.myCardImage);
                                } else if (cardOwner.equals(onlineBoard.this.opponent)) {
                                    onlineBoard.this.opponentCardImage = new ImageView(onlineBoard.this);
                                    onlineBoard.this.opponentCardImage.setImageResource(onlineBoard.this.getResources().getIdentifier("backofcard", "drawable", onlineBoard.this.getPackageName()));
                                    onlineBoard.this.opponentCardImage.setLayoutParams(onlineBoard.this.params);
                                    onlineBoard.this.opponentsLinear.addView(onlineBoard.this.opponentCardImage);
                                    String cardName = "cardName";
                                    opponentIds.add(cardName);
                                    System.out.println("cardOwner:" + cardOwner + " opponent:" + onlineBoard.this.opponent);
                                } else if (cardOwner.equals("market_card")) {
                                    onlineBoard.this.imMarket.setImageResource(onlineBoard.this.getResources().getIdentifier("backofcard", "drawable", onlineBoard.this.getPackageName()));
                                }
                            }
                            // A player with no cards left has won. The listener is detached so
                            // this end is not handled again on the next change, and endGame
                            // records the result with "notSet" as the timeup marker. This device's
                            // user is checked first, so an empty hand here takes precedence.
                            if (myIds.isEmpty()) {
                                Toast.makeText(onlineBoard.this, onlineBoard.this.logedInAs + " won", Toast.LENGTH_LONG).show();
                                databaseReference.removeEventListener(this);
                                onlineBoard.this.endGame(onlineBoard.this.logedInAs, "notSet");
                            } else if (opponentIds.isEmpty()) {
                                Toast.makeText(onlineBoard.this, onlineBoard.this.opponent + " won", Toast.LENGTH_LONG).show();

                                databaseReference.removeEventListener(this);
                                onlineBoard.this.endGame(onlineBoard.this.opponent, "notSet");
                            }
                        } catch (Exception e) {

                            // A missing details field ends up here and sends the user to the
                            // online screen.
                            System.out.println("Onlineboard data snapshot for general cards error:: " + e);
                            Intent intent = new Intent(onlineBoard.this, online.class);
                            onlineBoard.this.startActivity(intent);

                        }
                    } else if (!dataSnapshot.child("details").child("turn").exists()) {

                        int fixedpathsLength = ("ActiveGamesList/" + unique + "/").length();
                        System.out.println("dataSnapshot  details NOT DOES exists!!::");
                        // With no details/turn, the game is over or deleted. A persistent listener
                        // on ActiveGamesList/<unique> routes by Status, which endGame sets to the
                        // winner's username. Status equal to this user opens YouWonOnline, Status
                        // equal to the opponent opens youLostOnline, and any other value waits for
                        // the next change. A timer value of "timeup" is passed on as xtraTimeup
                        // "1", and anything else as "2".
                        FirebaseDatabase.getInstance().getReference("ActiveGamesList/" + unique).addValueEventListener(new ValueEventListener() {

                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // A missing Status throws here, while a missing timer just counts
                                // as not timed out.
                                String status = dataSnapshot.child("Status").getValue().toString();
                                String timeup = "timeup".equals(dataSnapshot.child("timer").getValue()) ? "1" : "2";

                                if (status.equalsIgnoreCase(logedInAs)) {

                                    Intent intent = new Intent(onlineBoard.this, YouWonOnline.class);
                                    intent.putExtra("xtraGameId", xtraGameId);
                                    intent.putExtra("user1", xtraChallenger);
                                    intent.putExtra("user2", xtraChallenged);
                                    intent.putExtra("opponentUserId", opponentUserId);
                                    intent.putExtra("prefUserId", prefUserId);
                                    intent.putExtra("unique", unique);
                                    intent.putExtra("compete", competitionName);
                                    intent.putExtra("xtraTimeup", timeup);
                                    // inFocus is cleared before leaving, so redirectIfWon and the
                                    // loops cannot start a second result screen.
                                    inFocus = false;
                                    onlineBoard.this.finish();
                                    onlineBoard.this.startActivity(intent);
                                } else if (status.equalsIgnoreCase(opponent)) {
                                    Intent intent = new Intent(onlineBoard.this, youLostOnline.class);
                                    intent.putExtra("xtraGameId", xtraGameId);
                                    intent.putExtra("user1", xtraChallenger);
                                    intent.putExtra("user2", xtraChallenged);
                                    intent.putExtra("opponentUserId", opponentUserId);
                                    intent.putExtra("prefUserId", prefUserId);
                                    intent.putExtra("unique", unique);
                                    intent.putExtra("compete", competitionName);
                                    intent.putExtra("xtraTimeup", timeup);
                                    inFocus = false;
                                    onlineBoard.this.finish();
                                    onlineBoard.this.startActivity(intent);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
                    }
                }

                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } catch (Exception e) {
            // Any exception while setting up the listener is shown as a toast.
            Toast.makeText(this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Click handler for the callout button; it opens the message dialog and wires Send and Cancel.
     * Send URL-encodes the trimmed text as UTF-8 (for example, "hi there" becomes "hi+there") and
     * hands it to sendMessageFire as a "board_u" message; showMessages on the receiving device
     * decodes it. The dialog closes after Send whether or not anything was sent.
     */
    public class messageListen implements OnClickListener {
        private EditText messageText;
        private Dialog mDialog;

        public messageListen() {
        }

        public void onClick(View v) {
            try {
                this.mDialog = new Dialog(onlineBoard.this);
                this.mDialog.setContentView(R.layout.custom_message_dialog);
                this.mDialog.setTitle("SEND MESSAGE");
                this.mDialog.show();
                final Button sendMesageButton = (Button) this.mDialog.findViewById(R.id.sendMessageButtonId);
                Button cancelButton = (Button) this.mDialog.findViewById(R.id.cancelMessageSendId);
                this.messageText = (EditText) this.mDialog.findViewById(R.id.editTextMessageId);
                sendMesageButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String messssage = messageListen.this.messageText.getText().toString().trim();
                        try {
                            messssage = URLEncoder.encode(messssage.trim(), "UTF-8");
                        } catch (Exception e) {
                        }
                        if (onlineBoard.this.isNetworkAvailable()) {
                            // Text that trims to nothing is refused with a toast; when offline,
                            // the send is refused before this check.
                            if (messssage.equals("") || messssage.equals(" ")) {
                                Toast.makeText(onlineBoard.this, "Cant send Empty message", Toast.LENGTH_LONG).show();
                            } else {
                                onlineBoard.this.sendMessageFire(messssage, "board_u");
                            }
                        } else {
                            Toast.makeText(onlineBoard.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                        }

                        messageListen.this.mDialog.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        messageListen.this.mDialog.dismiss();
                    }
                });
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Settles a finished game once. It chains three single reads (ActiveGamesList/<unique>, then
     * this user's record, then the opponent's record), and only the innermost callback writes. If
     * Status already names either player, the result was recorded earlier and nothing is written,
     * so whichever device writes first decides. Otherwise, one multi-path update adds a win and
     * the payout to the winner and a loss to the loser, sets Status to the winner, and deletes
     * Games/<xtraGameId>. That deletion is what switches GeneralCards to its ActiveGamesList
     * branch.
     */
    private void endGame(final String winner, final String timeup) {


        final String gamePath = "Games/"+xtraGameId+"/";

        final String gameDetailsPath = "Games/"+xtraGameId+"/details/";

        final String pathToActive = "ActiveGamesList/" + unique + "/";

        final String pathToLogedInAs = "Users/" + prefUserId + "/";

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference updates = database.getReference();

        FirebaseDatabase.getInstance().getReference("ActiveGamesList/" + unique).addListenerForSingleValueEvent(new ValueEventListener() {


            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                System.out.println("length: dataSnapshot1:" + dataSnapshot);
                // competition, Status, Stake, player1, player2, name and length must all exist;
                // each toString throws on a missing child, and then the update is never sent.
                final String competition = dataSnapshot.child("competition").getValue().toString();
                final String retStatus = dataSnapshot.child("Status").getValue().toString();
                final String stake = dataSnapshot.child("Stake").getValue().toString();
                final String player1 = dataSnapshot.child("player1").getValue().toString();
                final String player2 = dataSnapshot.child("player2").getValue().toString();
                final String gameName = dataSnapshot.child("name").getValue().toString();
                final String length = dataSnapshot.child("length").getValue().toString();

                database.getReference("Users/" + prefUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        final String logedInAsWins = dataSnapshot.child("Wins").getValue().toString();
                        final String logedInAsLoses = dataSnapshot.child("Loses").getValue().toString();
                        final String logedInAsCoins = dataSnapshot.child("Coins").getValue().toString();


                        // The opponent's id is taken from the game record: whichever player slot
                        // does not hold this user's id.
                        if (player1.equalsIgnoreCase(prefUserId)) {
                            opponentUserId = player2;
                        } else {
                            opponentUserId = player1;
                        }
                        System.out.println("newstake:stake:" + stake);

                        database.getReference("Users/" + opponentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                String opponentWins = dataSnapshot.child("Wins").getValue().toString();
                                String opponentLoses = dataSnapshot.child("Loses").getValue().toString();
                                String opponentCoins = dataSnapshot.child("Coins").getValue().toString();
                                int oWins;
                                int oLoses;
                                int oCoins;
                                // Guard against settling twice, for example when both the card
                                // listener and the clock detect the end, or when both devices do.
                                if (retStatus.equalsIgnoreCase(logedInAs) || retStatus.equalsIgnoreCase(opponent)) {
                                    return;
                                }
                                Map<String, Object> childUpdates = new HashMap<>();

                                // The payout comes from percentageStake; for example, a stake of
                                // 100 pays 190 coins.
                                int stakeint = onlineBoard.this.percentageStake(stake);
                                System.out.println("newstake::" + stakeint);
                                if (winner.equalsIgnoreCase(logedInAs)) {
                                    // This user won. Wins and Coins are incremented on this user
                                    // and Loses on the opponent, all stored as strings. Readers
                                    // parse these values through toString, so either form reads
                                    // back.
                                    oWins = Integer.parseInt(logedInAsWins) + 1;
                                    oLoses = Integer.parseInt(opponentLoses) + 1;
                                    oCoins = Integer.parseInt(logedInAsCoins) + stakeint;

                                    System.out.println("newstake: newCoinCount:" + oCoins);
                                    childUpdates.put(pathToLogedInAs + "Wins", String.valueOf(oWins));
                                    childUpdates.put(pathToLogedInAs + "Coins", String.valueOf(oCoins));
                                    childUpdates.put("Users/" +opponentUserId+ "/Loses", String.valueOf(oLoses));
                                    childUpdates.put("ActiveGamesList/" + unique + "/Status", winner);
                                    childUpdates.put("Games/" +xtraGameId, null);

                                } else if (winner.equalsIgnoreCase(opponent)) {
                                    // The opponent won. The same counters are updated mirrored,
                                    // and here they are stored as numbers.
                                    oWins = Integer.parseInt(opponentWins) + 1;
                                    oLoses = Integer.parseInt(logedInAsLoses) + 1;
                                    oCoins = Integer.parseInt(opponentCoins) + stakeint;
                                    childUpdates.put("Users/" +opponentUserId+ "/Coins", oCoins);
                                    childUpdates.put("Users/" +opponentUserId+ "/Wins", oWins);
                                    childUpdates.put(pathToLogedInAs + "Loses", oLoses);
                                    childUpdates.put("ActiveGamesList/" + unique + "/Status", winner);
                                    childUpdates.put("Games/" +xtraGameId, null);
                                }
                                // Only the clock passes "timeup"; endings from an empty hand pass
                                // "notSet" and leave timer untouched.
                                if (!timeup.equalsIgnoreCase("notSet")) {
                                    childUpdates.put(pathToActive + "timer", timeup);
                                }
                                // redirectIfWon runs once the write completes, whether or not it
                                // succeeded, and does nothing if inFocus is already false.
                                updates.updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        onlineBoard.this.redirectIfWon(winner, timeup);
                                    }
                                });

                            }


                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }


    /**
     * Uses the same three chained reads and the same once-only Status guard as endGame, but the
     * write differs. Status becomes "inactive" rather than the winner's name,
     * UserGames/<xtraGameId> entries are written under the users, and no redirect follows the
     * update. Like endGame, it updates the win, loss and coin counters, writes the timer marker
     * when given, and deletes the game node.
     */
    private void endGame1(final String winner, final String timeup) {


        final String gamePath = "Games/" + xtraGameId + "/";

        final String gameDetailsPath = "Games/" + xtraGameId + "/details/";

        final String pathToActive = "ActiveGamesList/" + unique + "/";

        final String pathToLogedInAs = "Users/" + prefUserId + "/";

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference updates = database.getReference();

        FirebaseDatabase.getInstance().getReference("ActiveGamesList/" + unique).addListenerForSingleValueEvent(new ValueEventListener() {


            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                System.out.println("length: dataSnapshot1:" + dataSnapshot);
                final String competition = dataSnapshot.child("competition").getValue().toString();
                final String retStatus = dataSnapshot.child("Status").getValue().toString();
                final String stake = dataSnapshot.child("Stake").getValue().toString();
                final String player1 = dataSnapshot.child("player1").getValue().toString();
                final String player2 = dataSnapshot.child("player2").getValue().toString();
                final String gameName = dataSnapshot.child("name").getValue().toString();
                final String length = dataSnapshot.child("length").getValue().toString();

                database.getReference("Users/" + prefUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        final String logedInAsWins = dataSnapshot.child("Wins").getValue().toString();
                        final String logedInAsLoses = dataSnapshot.child("Loses").getValue().toString();
                        final String logedInAsCoins = dataSnapshot.child("Coins").getValue().toString();


                        if (player1.equalsIgnoreCase(prefUserId)) {
                            opponentUserId = player2;
                        } else {
                            opponentUserId = player1;
                        }
                        System.out.println("newstake:stake:" + stake);

                        database.getReference("Users/" + opponentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                String opponentWins = dataSnapshot.child("Wins").getValue().toString();
                                String opponentLoses = dataSnapshot.child("Loses").getValue().toString();
                                String opponentCoins = dataSnapshot.child("Coins").getValue().toString();
                                int oWins;
                                int oLoses;
                                int oCoins;
                                if (retStatus.equalsIgnoreCase(logedInAs) || retStatus.equalsIgnoreCase(opponent)) {
                                    return;
                                }
                                Map<String, Object> childUpdates = new HashMap<>();

                                int stakeint = onlineBoard.this.percentageStake(stake);
                                System.out.println("newstake::" + stakeint);
                                if (winner.equalsIgnoreCase(logedInAs)) {
                                    oWins = Integer.parseInt(logedInAsWins) + 1;
                                    oLoses = Integer.parseInt(opponentLoses) + 1;
                                    oCoins = Integer.parseInt(logedInAsCoins) + stakeint;

                                    System.out.println("newstake: newCoinCount:" + oCoins);
                                    childUpdates.put(pathToLogedInAs + "Wins", String.valueOf(oWins));
                                    childUpdates.put(pathToLogedInAs + "Coins", String.valueOf(oCoins));
                                    childUpdates.put("Users/" + opponentUserId + "/Loses", String.valueOf(oLoses));




                                    childUpdates.put("Users/"+opponentUserId+"/UserGames/"+xtraGameId+"/opponentId", opponentUserId);
                                    childUpdates.put("Users/"+opponentUserId+"/UserGames/"+xtraGameId+"/gameName", gameName);
                                    childUpdates.put("Users/"+opponentUserId+"/UserGames/"+xtraGameId+"/winner", winner);
                                    childUpdates.put("Users/"+opponentUserId+"/UserGames/"+xtraGameId+"/length", length);
                                    childUpdates.put(pathToLogedInAs+"UserGames/"+xtraGameId+"/opponentId", opponentUserId);
                                    childUpdates.put(pathToLogedInAs+"UserGames/"+xtraGameId+"/gameName", gameName);
                                    childUpdates.put(pathToLogedInAs+"UserGames/"+xtraGameId+"/winner", winner);
                                    childUpdates.put(pathToLogedInAs+"UserGames/"+xtraGameId+"/length", length);
                                    childUpdates.put("ActiveGamesList/" + unique + "/Status", "inactive");
                                    childUpdates.put("Games/" + xtraGameId, null);

                                } else if (winner.equalsIgnoreCase(opponent)) {
                                    oWins = Integer.parseInt(opponentWins) + 1;
                                    oLoses = Integer.parseInt(logedInAsLoses) + 1;
                                    oCoins = Integer.parseInt(opponentCoins) + stakeint;
                                    childUpdates.put("Users/" + opponentUserId + "/Coins", oCoins);
                                    childUpdates.put("Users/" + opponentUserId + "/Wins", oWins);
                                    childUpdates.put(pathToLogedInAs + "Loses", oLoses);

                                    childUpdates.put("Users/"+opponentUserId+"/UserGames/"+xtraGameId, false);
                                    childUpdates.put(pathToLogedInAs+"UserGames/"+xtraGameId, false);
                                    childUpdates.put("Users/"+opponentUserId+"/UserGames/"+xtraGameId+"/opponentId", opponentUserId);
                                    childUpdates.put("Users/"+opponentUserId+"/UserGames/"+xtraGameId+"/gameName", gameName);
                                    childUpdates.put("Users/"+opponentUserId+"/UserGames/"+xtraGameId+"/winner", winner);



                                    childUpdates.put("ActiveGamesList/" + unique + "/Status", "inactive");
                                    childUpdates.put("Games/" + xtraGameId, null);
                                }
                                if (!timeup.equalsIgnoreCase("notSet")) {
                                    childUpdates.put(pathToActive + "timer", timeup);
                                }
                                updates.updateChildren(childUpdates);

                            }


                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Pays twice the stake after a 5% cut, rounding the cut amount up. A stake of 100 gives
     * ceil(95.0) × 2 = 190, and a stake of 15 gives ceil(14.25) = 15, so 30. A stake string that
     * is not an integer throws NumberFormatException.
     */
    private int percentageStake(String stakeString) {
        int stakeInt = Integer.parseInt(stakeString);
        System.out.println("percentageStake one:" + stakeInt);
        Double stakeIntDouble = Double.valueOf(Math.ceil(((double) stakeInt) * 0.95d));
        int finalStake = stakeIntDouble.intValue() * 2;

        return finalStake;
    }


    /**
     * Builds a chat id both devices agree on: the two usernames sorted case-insensitively and
     * joined by "Vrs". For example, "A" playing "b" and "b" playing "A" both give "AVrsb". Both
     * logedInAs and opponent must be set first.
     */
    public String produceChatId() {
        ArrayList<String> places = new ArrayList<String>();
        places.add(logedInAs);
        places.add(opponent);
        Collections.sort(places, new Comparator<String>() {
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });
        return ((String) places.get(0)) + "Vrs" + ((String) places.get(1));
    }

    /**
     * Builds a message key from the sender, the current time in hundredths of a second, a random
     * number from 0 to 99999, and then the receiver. Two messages sent within the same hundredth
     * of a second differ only by the random part.
     */
    public String generateId() {
        String message_id = Integer.toString(new Random().nextInt(100000));
        String millis = Long.valueOf(System.currentTimeMillis() / 10).toString();
        return logedInAs + millis + message_id + opponent;
    }


    /**
     * Sends one chat message. It first reads ActiveGamesList/<unique> once to refresh
     * opponentUserId from the player slots; if there is no player2 yet, nothing is sent. One
     * multi-path update then writes the message under Chat/<chat id>/<generated key> with a server
     * timestamp, and updates both ActiveChatList entries: unread "yes" for the opponent and "no"
     * for this user.
     */
    private void sendMessageFire(final String messsage, final String type) {
        FirebaseDatabase.getInstance().getReference("ActiveGamesList/" + unique).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                System.out.println("unique id Before dataSnapshot: " + dataSnapshot);
                String player1Id = dataSnapshot.child("player1").getValue().toString();
                if (dataSnapshot.hasChild("player2")) {
                    String player2Id = dataSnapshot.child("player2").getValue().toString();

                    if (player1Id.equalsIgnoreCase(prefUserId)) {

                        opponentUserId = player2Id;

                    } else {

                        opponentUserId = player1Id;
                    }



                    // Recomputed here with the same value as chat_id, so the message lands under
                    // the node that fireRetrieveMessages listens to.
                    final String chatname = onlineBoard.this.produceChatId();
                    String clifireId = onlineBoard.this.generateId();
                    String messagePath = "Chat/" + chatname + "/" + clifireId;
                    String chatListMinePath = "Users/" + onlineBoard.this.prefUserId + "/ActiveChatList/" + chatname;
                    String chatListOthersPath = "Users/" + opponentUserId + "/ActiveChatList/" + chatname;
                    System.out.println("unique id Before opponentUserId: " + opponentUserId);
                    DatabaseReference updates = FirebaseDatabase.getInstance().getReference();
                    Map<String, Object> childUpdates = new HashMap<>();
                    childUpdates.put(messagePath + "/sender", onlineBoard.this.logedInAs);
                    childUpdates.put(messagePath + "/receiver", onlineBoard.this.opponent);
                    childUpdates.put(messagePath + "/message", messsage);
                    childUpdates.put(messagePath + "/senderPhonePath", "none");
                    childUpdates.put(messagePath + "/delivered", "no");
                    // The server replaces TIMESTAMP with its own clock on write;
                    // MessageExistsOnPhonecheck later compares that value with the local delete
                    // time.
                    childUpdates.put(messagePath + "/sentTime", ServerValue.TIMESTAMP);
                    childUpdates.put(messagePath + "/type", type);
                    childUpdates.put(messagePath + "/thumbNail", "none");
                    childUpdates.put(chatListMinePath + "/chatWithUsername", onlineBoard.this.opponent);
                    childUpdates.put(chatListMinePath + "/chatWithId", opponentUserId);
                    childUpdates.put(chatListOthersPath + "/unread", "yes");
                    childUpdates.put(chatListMinePath + "/unread", "no");
                    childUpdates.put(chatListMinePath + "/friend", "yes");

                    updates.updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                        public void onComplete(@NonNull Task<Void> task) {
                            // Only typed board messages confirm with a toast; a buzz stays silent.
                            if (type.equalsIgnoreCase("board_u")) {
                                Toast.makeText(onlineBoard.this, "sent!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }



    /**
     * Listens for the last child by key under a fixed Games/userAVrsuserB/MarketCards path; with
     * limitToLast(1), each change delivers at most one child.
     */
    public void marketCard() {
        FirebaseDatabase.getInstance().getReference("Games/userAVrsuserB/MarketCards").orderByKey().limitToLast(1).addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postdataSnapshot : dataSnapshot.getChildren()) {
                    String cardValue = postdataSnapshot.getValue(String.class);
                }
            }

            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    // Formats a duration given in milliseconds.
    public String prepareFireDelay(String resultAsString) {

        // Above one hour gives hours and minutes, above one minute gives minutes and seconds, and
        // anything else gives whole seconds. For example, 3,725,000 gives "1hrs:2mins", 90,500
        // gives "1mins:30secs", exactly 3,600,000 gives "60mins:0secs", and -5,000 gives "-5secs".
        // The input must fit in an int (about 24.8 days), or parseInt throws.
        int result = Integer.parseInt(resultAsString);
        if (result > 3600000) {

            // This is integer division, so hr is already a whole number before floor is applied.
            double hr = result / 3600000;

            int mins = (result % 3600000) / 60000;

            int hours = (int) Math.floor(hr);


            resultAsString = hours + "hrs:" + mins + "mins";

        } else if (result <= 3600000 && result > 60000) {

            double min = result / 60000;

            int sec = (result % 60000) / 1000;

            int mins = (int) min;

            resultAsString = mins + "mins:" + sec + "secs";

        } else {
            resultAsString = result / 1000 + "secs";
        }
        return resultAsString;

    }

    /**
     * Attaches the persistent chat listener on Chat/<chat_id>. On each change, it walks every
     * message still on the server and passes its fields to MessageExistsOnPhonecheck with
     * delivered "yes". That call stores new messages locally and deletes those addressed to this
     * user. A message missing a field throws and ends the pass early, leaving the later messages
     * for the next change.
     */
    public void fireRetrieveMessages() {

        DatabaseReference mPostReference = FirebaseDatabase.getInstance().getReference().child("Chat").child(chat_id);

        System.out.println("chat_id" + chat_id);
        mPostReference.addValueEventListener(messagesListener = new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long dTime;
                try {

                    for (DataSnapshot mydataSnapshot : dataSnapshot.getChildren()) {
                        String dKey = mydataSnapshot.getKey().toString();

                        String dmessage = mydataSnapshot.child("message").getValue().toString();
                        String dDelivered = mydataSnapshot.child("delivered").getValue().toString();
                        // sentTime was written as a server timestamp and reads back as a Long. If
                        // it is missing, delayTime becomes the text "null", which
                        // MessageExistsOnPhonecheck cannot parse, so it throws into this catch.
                        dTime = (Long) mydataSnapshot.child("sentTime").getValue();
                        String dSender = mydataSnapshot.child("sender").getValue().toString();
                        String dReceiver = mydataSnapshot.child("receiver").getValue().toString();
                        String dType = mydataSnapshot.child("type").getValue().toString();
                        String delayTime = String.valueOf(dTime);
                        System.out.println("dTime" + delayTime + " message:: " + dmessage);
                        onlineBoard.this.MessageExistsOnPhonecheck(dKey, dmessage, dSender, dReceiver, "yes", delayTime, dType);
                    }
                } catch (Exception e) {
                    System.out.println("Firebase costum" + e);
                }
            }

            public void onCancelled(DatabaseError databaseError) {
                Log.d(ContentValues.TAG, "DatabaseError:" + databaseError);
            }
        });
    }

    /**
     * Copies one server message into the local chat table unless the table already has its key.
     * The message is stored only if its time is later than the chat's recorded delete time, and
     * its time is then passed to processDeleteTime. A message addressed to this user is deleted
     * from Firebase whether or not it was stored, and that deletion fires the chat listener again
     * with a smaller node. dTime must be numeric text.
     */
    public void MessageExistsOnPhonecheck(String cliFireId, String dmessage, String dSender, String dReceiver, String deliver, String dTime, String dType) {
        System.out.println("Alre11111 dTime::" + dTime);
        boolean alreadyExist;
        alreadyExist = new offlineDbManager(this, null, null, 1).checkIfCahtMessageExistsOnPhone(chat_id, cliFireId, "no");
        if (!alreadyExist) {
            offlineDbManager offlinedbManager = new offlineDbManager(this, null, null, 1);
            Long lastDeleteAt = Long.valueOf(offlinedbManager.selectFromDelete(chat_id));
            Long dTimeL = Long.valueOf(dTime);
            // For example, with a delete time of 5,000, a message at 7,000 is stored and a message
            // at 4,000 is skipped.
            if (lastDeleteAt < dTimeL) {
                offlinedbManager.insertIntoChat(chat_id, cliFireId, dmessage, dSender, dReceiver, dTime, deliver, dType, "none", "none", "no");
                new offlineDbManager(this, null, null, 1).processDeleteTime(chat_id, dTime);
                System.out.println(" insertIntoChat message: " + dmessage + "  type::" + dType + "  dTime::" + dTime);
            }
            if (dReceiver.equalsIgnoreCase(logedInAs) && deliver.equalsIgnoreCase("yes")) {
                deleteMessageFromFireBase(cliFireId);
            }
            System.out.println("hanging" + alreadyExist);
        } else {
            System.out.println("Already Exist:::" + alreadyExist);
        }
    }


    /**
     * Handles a tap on one of this user's cards, whose tag is the card key. It reads
     * Games/<xtraGameId>/details once and decides. With no winner yet and on this user's turn, a
     * board card numbered 2 or 14 with an active penalty only shows what must be drawn; anything
     * else goes to checkForWhot. A wonBy that names either player opens the matching result screen
     * instead. viability, turn, onboardCard, wonBy and altCardShape must all exist, because they
     * are read before the try.
     */
    public class myCardListener implements OnClickListener {


        public void onClick(View v) {

            final String clickedCardName = v.getTag().toString();

            DatabaseReference detailsUpate = FirebaseDatabase.getInstance().getReference("Games/" + xtraGameId + "/details");

            System.out.println("executePlay:::::: :::xtraGameId::" + xtraGameId);

            detailsUpate.addListenerForSingleValueEvent(new ValueEventListener() {
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    String viability = dataSnapshot.child("viability").getValue().toString();
                    String turn = dataSnapshot.child("turn").getValue().toString();
                    String onboardCard = dataSnapshot.child("onboardCard").getValue().toString();
                    String wonBy = dataSnapshot.child("wonBy").getValue().toString();

                    String altCardShapeFromBoard = dataSnapshot.child("altCardShape").getValue().toString();
                    System.out.println("viability:" + viability + " turn::" + turn + "::altCardShapeFromBoard ::wonBy ::" + wonBy);
                    try {
                        offlineDbManager sgliteOfflineDbManager = new offlineDbManager(onlineBoard.this, null, null, 1);
                        // The board card's number comes from the local table, keyed by the board
                        // card key.
                        String BoardCardNo = sgliteOfflineDbManager.FirebasecheckBoardCardNo(onboardCard);
                        System.out.println("logedInAs :" + logedInAs);
                        if (wonBy.equalsIgnoreCase("notSet")) {
                            if (turn.equals(logedInAs)) {
                                // Cards 2 and 14 carry a penalty while viability is "true". The
                                // player has to draw from the market instead of playing, and
                                // pickAcard sets viability back to "false".
                                if (BoardCardNo.equals("2") || BoardCardNo.equals("14")) {
                                    if (viability.equals("true")) {
                                        viabilityMessage(BoardCardNo);
                                        System.out.println("BoardCardNo :" + BoardCardNo);
                                    } else {

                                        System.out.println("BoardCardNo executePlay :" + onboardCard + "clickedCardName " + clickedCardName);
                                        checkForWhot(onboardCard, clickedCardName, altCardShapeFromBoard);
                                    }
                                } else {
                                    System.out.println("BoardCardNo executePlay :" + onboardCard + "clickedCardName " + clickedCardName);
                                    checkForWhot(onboardCard, clickedCardName, altCardShapeFromBoard);
                                }
                            } else {
                                Toast.makeText(onlineBoard.this, "Please Wait for your turn", Toast.LENGTH_LONG).show();
                            }
                        } else if (wonBy.equalsIgnoreCase(logedInAs)) {
                            System.out.println("the won by::" + xtraChallenger + opponentUserId);

                            Intent intent = new Intent(onlineBoard.this, YouWonOnline.class);
                            intent.putExtra("xtraGameId", xtraGameId);
                            intent.putExtra("user1", xtraChallenger);
                            intent.putExtra("user2", xtraChallenged);
                            intent.putExtra("opponentUserId", opponentUserId);
                            intent.putExtra("prefUserId", prefUserId);
                            intent.putExtra("unique", unique);
                            intent.putExtra("compete", competitionName);
                            inFocus = false;
                            onlineBoard.this.finish();
                            onlineBoard.this.startActivity(intent);
                        } else if (wonBy.equalsIgnoreCase(opponent)) {
                            Intent intent = new Intent(onlineBoard.this, youLostOnline.class);
                            intent.putExtra("xtraGameId", xtraGameId);
                            intent.putExtra("user1", xtraChallenger);
                            intent.putExtra("user2", xtraChallenged);
                            intent.putExtra("opponentUserId", opponentUserId);
                            intent.putExtra("prefUserId", prefUserId);
                            intent.putExtra("unique", unique);
                            intent.putExtra("compete", competitionName);
                            inFocus = false;
                            onlineBoard.this.finish();
                            onlineBoard.this.startActivity(intent);
                        }

                    } catch (Exception e) {
                        System.out.println("OnboardCard: exception:" + e);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }
    }

    /**
     * Routes a tap made on the user's turn to play. A whot card (w1 to w5, in any case) first
     * opens the shape dialog; each shape's handler stores that shape in altCardShape, calls play
     * with it, and closes the dialog, so closing the dialog any other way plays nothing. Any other
     * card is played at once with shape "none". altCardShapeFromBoard is passed through for play's
     * validity check.
     */
    public void checkForWhot(final String onBoardCard, final String clickedCardName, final String altCardShapeFromBoard) {

        if (clickedCardName.equalsIgnoreCase("w1") || clickedCardName.equalsIgnoreCase("w2") || clickedCardName.equalsIgnoreCase("w3") || clickedCardName.equalsIgnoreCase("w4") || clickedCardName.equalsIgnoreCase("w5")) {
            this.dialog = new Dialog(this);
            this.dialog.setTitle("SELECT A CARD");
            this.dialog.setContentView(R.layout.custom_dialog);
            this.dialog.show();
            ImageView triangleImageViewId = (ImageView) this.dialog.findViewById(R.id.imageViewTriangleId);
            ImageView circleImageViewId = (ImageView) this.dialog.findViewById(R.id.imageViewcircleId);
            ImageView crossImageViewId = (ImageView) this.dialog.findViewById(R.id.imageViewCrossId);
            ImageView squareImageViewId = (ImageView) this.dialog.findViewById(R.id.imageViewsquareId);
            ImageView imageViewStarId = (ImageView) this.dialog.findViewById(R.id.imageViewStarId);

            // Reset so a shape from an earlier whot play is not carried over.
            this.altCardShape = "none";
            triangleImageViewId.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    System.out.println(clickedCardName + "::onBoardCard>>>>" + onBoardCard);
                    onlineBoard.this.altCardShape = "triangle";
                    onlineBoard.this.play(onBoardCard, clickedCardName, onlineBoard.this.altCardShape, altCardShapeFromBoard);
                    onlineBoard.this.dialog.dismiss();
                }
            });
            imageViewStarId.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    onlineBoard.this.altCardShape = "star";
                    onlineBoard.this.play(onBoardCard, clickedCardName, onlineBoard.this.altCardShape, altCardShapeFromBoard);
                    onlineBoard.this.dialog.dismiss();
                }
            });
            circleImageViewId.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    onlineBoard.this.altCardShape = "circle";
                    onlineBoard.this.play(onBoardCard, clickedCardName, onlineBoard.this.altCardShape, altCardShapeFromBoard);
                    onlineBoard.this.dialog.dismiss();
                }
            });
            crossImageViewId.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    onlineBoard.this.altCardShape = "cross";
                    onlineBoard.this.play(onBoardCard, clickedCardName, onlineBoard.this.altCardShape, altCardShapeFromBoard);
                    onlineBoard.this.dialog.dismiss();
                }
            });
            squareImageViewId.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    onlineBoard.this.altCardShape = "square";
                    onlineBoard.this.play(onBoardCard, clickedCardName, onlineBoard.this.altCardShape, altCardShapeFromBoard);
                    onlineBoard.this.dialog.dismiss();
                }
            });
        } else {
            System.out.println(clickedCardName + "::onBoardCard>>>>" + onBoardCard);
            this.altCardShape = "none";
            play(onBoardCard,clickedCardName, this.altCardShape, altCardShapeFromBoard);
        }
    }


    /**
     * Tells the player which penalty is pending: number 2 shows "Pick 2", 14 shows "Pick a Card",
     * and other numbers show nothing.
     */
    public void viabilityMessage(String BoardCardNo) {

        if (BoardCardNo.equalsIgnoreCase("2")) {

            Toast.makeText(this, "Pick 2", Toast.LENGTH_LONG).show();

        } else if (BoardCardNo.equalsIgnoreCase("14")) {
            Toast.makeText(this, "Pick a Card", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Shows at most one unread board message per call, taken from the local chat table. The row
     * list holds the id, a name used in the title, the body and the type; the body is URL-decoded,
     * reversing the encoding done on send. After the dialog is shown, the row is retyped "board_r"
     * so the next 8 s round moves on. When no row matches, the get calls throw and the catch logs,
     * so nothing is shown.
     */
    public void showMessages() {
        int messageId;
        String nameOfOpponent;
        String body;
        String type;
        String messageBody;
        offlineDbManager dbManager = new offlineDbManager(this, null, null, 1);
        List list = dbManager.selectFromChatWhereReceiverAndType(logedInAs, "board_u");
        try {
            messageId = Integer.parseInt(list.get(0).toString());
            nameOfOpponent = list.get(1).toString();
            body = list.get(2).toString();
            type = list.get(3).toString();
            // The single-argument decode uses the platform default charset, and "+" becomes a
            // space again.
            messageBody = URLDecoder.decode(body);
            if (type.equalsIgnoreCase("board_u")) {
                messageDialog = new Dialog(this);
                messageDialog.setContentView(R.layout.custom_message_view);
                final Button seenButton = (Button) messageDialog.findViewById(R.id.seenButtonId);
                TextView cutomMessageIdText = (TextView) messageDialog.findViewById(R.id.customMessageId);
                messageDialog.setTitle("Message From " + nameOfOpponent);
                cutomMessageIdText.setText(messageBody);
                System.out.println("body of" + list);
                messageDialog.show();
                dbManager.updateChatType(messageId, "board_r");
                seenButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        messageDialog.dismiss();
                    }
                });
            } else if (type.equalsIgnoreCase("buzz")) {
                buzzSound.start();
                dbManager.updateChatType(messageId, "text");
            }
        } catch (Exception e) {
            System.out.println("showMessages   error" + e);
        }
    }

    /**
     * View-click handler that plays the buzz locally and sends "buzzed!" with type "buzz", which
     * sendMessageFire does not confirm with a toast. The catch covers a sound that cannot start.
     */
    public void buzzClicked(View v) {
        try {
            buzzSound.start();
            sendMessageFire("buzzed!", "buzz");
        } catch (Exception e) {
            System.out.println("Buzzed clicked exception:: " + e);
        }
    }


    /**
     * Restarts the three loops. Each loop clears its own handler first, so together with the
     * loopDelay call already made in onStart, only one round stays pending rather than two.
     */
    protected void onResume() {
        super.onResume();
        this.inFocus = true;
        loopDelay();
        messageLoop();
        theNews();
    }

    /**
     * Only the flag changes. Each loop's already-posted round still runs once and then stops
     * rescheduling, and timeLoopHandle skips its work.
     */
    protected void onPause() {
        super.onPause();
        this.inFocus = false;
    }

    /**
     * Reads general/addsImages once. The link is URL-decoded, the image is Base64 text decoded to
     * a bitmap, and showAd is called only when the image text is non-empty and showAd equals "yes"
     * in any case. A missing child throws into the catch, and no ad is shown.
     */
    public void retrieveAddPics() {

        FirebaseDatabase.getInstance().getReference("general/addsImages").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {

                    System.out.println("dTime::::>>>>link::dataSnapshot::::" + dataSnapshot + " image:: ");
                    String dlink = dataSnapshot.child("link").getValue().toString();
                    dlink = URLDecoder.decode(dlink);
                    String dShowAd = dataSnapshot.child("showAd").getValue().toString();
                    String dImage = dataSnapshot.child("image").getValue().toString();
                    Bitmap adImage = onlineBoard.this.decodeBase64AnUrlDecode(dImage);

                    if (!(dImage.isEmpty() || !dShowAd.equalsIgnoreCase("yes"))) {
                        onlineBoard.this.showAd(adImage, dlink);
                    }
                    System.out.println("dTime::::>>>>link::::::" + dlink + " image:: " + dImage);
                } catch (Exception e) {
                    System.out.println("Firebase costum" + e);
                }
            }

            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    /**
     * Puts the bitmap into addsImageViewId and replaces the addImageView field with that view.
     * Unless the link is "notSet", tapping the image opens the link with an ACTION_VIEW intent,
     * and a failure to start it, such as no app for the link, is caught. A later call with
     * "notSet" keeps any earlier click handler.
     */
    public void showAd(Bitmap adImage, final String fdlink) {
        try {
            this.addImageView = (ImageView) findViewById(R.id.addsImageViewId);
            this.addImageView.setImageBitmap(adImage);
            if (!fdlink.equalsIgnoreCase("notSet")) {
                this.addImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(fdlink));
                            onlineBoard.this.startActivity(browserIntent);
                        } catch (Exception e) {
                            System.out.println("show Ad exception:22: " + e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            System.out.println("show Ad exception:: " + e);
        }
    }


    /**
     * Decodes the text as Base64 with DEFAULT flags and builds a bitmap. Base64.decode throws
     * IllegalArgumentException on malformed input, and BitmapFactory returns null when the bytes
     * are not an image.
     */
    public Bitmap decodeBase64AnUrlDecode(String dImage) {
        URLDecoder.decode(dImage);
        byte[] imageAsBytes = Base64.decode(dImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }


    /**
     * Removes Chat/<chat_id>/<key>, where the parameter is a message key. Writing null through
     * updateChildren removes only that message and leaves its siblings.
     */
    public void deleteMessageFromFireBase(String message) {
        String firepath = "Chat/" + chat_id;
        DatabaseReference updates = FirebaseDatabase.getInstance().getReference(firepath);
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(message, null);
        updates.updateChildren(childUpdates);
    }


    private void deleteChatFromFirebase(String chatname, String othersChatLink) {
        FirebaseDatabase.getInstance().getReference("Chat/" + chatname);
    }






    // Formats a duration given in seconds.
    public String prepareDelay(String serverTime) {

        // Uses the same bands as prepareFireDelay, but in seconds. For example, 3,725 gives
        // "1hrs:2mins", 90 gives "1mins:30secs", 3,600 gives "60mins:0secs", and 60 gives
        // "60secs".
        int result = Integer.parseInt(serverTime);
        if (result > 3600) {

            double hr = result / 3600;

            int mins = (result % 3600) / 60;

            int hours = (int) Math.floor(hr);


            serverTime = hours + "hrs:" + mins + "mins";

        } else if (result <= 3600 && result > 60) {

            int min = result / 60;

            int sec = result % 60;

            int mins = (int) min;

            serverTime = mins + "mins:" + sec + "secs";

        } else {
            serverTime = result + "secs";
        }

        return serverTime;

    }


    /**
     * The shared game clock, run every 6 s by loopDelay and once per market tap; it does nothing
     * while inFocus is false. It first writes the server time to details/now and, once that write
     * completes, reads details back, so the start time and now both come from the server clock.
     * While turn exists and wonBy names neither player, the seconds since lastPlayedTime are added
     * to the delay of the player whose turn it is. When the game length is used up, endGame
     * records the player with the smaller delay as winner. If details has no turn, the whole game
     * node is deleted.
     */
    public void timeLoopHandle() {

        final String pathToDetails = "Games/"+xtraGameId+"/details/";

        final String pathToActive = "ActiveGamesList/" + unique + "/";


        System.out.println("Wetin first");
        System.out.println("Wetin 1");
        if (inFocus) {
            final FirebaseDatabase database = FirebaseDatabase.getInstance();
            final DatabaseReference updateNow = database.getReference();

            Map<String, Object> childNow = new HashMap<>();
            childNow.put(pathToDetails + "now", ServerValue.TIMESTAMP);

            updateNow.updateChildren(childNow).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    DatabaseReference detailsRef = database.getReference("Games/" + xtraGameId + "/details");
                    System.out.println("Wetin xtraGameId:" + xtraGameId);
                    detailsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            try {

                                System.out.println("Wetin dataSnapshot:" + dataSnapshot);

                                if (dataSnapshot.child("turn").exists()) {

                                    String wonBy = dataSnapshot.child("wonBy").getValue().toString();
                                    System.out.println("snapshot exist 1");
                                    if (!wonBy.equalsIgnoreCase(logedInAs) && !wonBy.equalsIgnoreCase(opponent)) {

                                        // Delays are stored under the players' usernames, in whole
                                        // seconds.
                                        String mydelay = dataSnapshot.child(logedInAs).getValue().toString();
                                        String oppodelay = dataSnapshot.child(opponent).getValue().toString();


                                        String startTime = dataSnapshot.child("startTime").getValue().toString();
                                        String gameOver = dataSnapshot.child("gameOver").getValue().toString();

                                        // length is in minutes; for example, 10 becomes 600,000
                                        // ms.
                                        int length = Integer.parseInt(dataSnapshot.child("length").getValue().toString()) * 60 * 1000;

                                        System.out.println("Wetin 4");

                                        String turn = dataSnapshot.child("turn").getValue().toString();
                                        String lastPlayedTime = dataSnapshot.child("lastPlayedTime").getValue().toString();
                                        Long endMilli = Long.parseLong(startTime) + length;

                                        Long oldNow = Long.parseLong(lastPlayedTime);


                                        String nowString = dataSnapshot.child("now").getValue().toString();

                                        System.out.println("Wetin  now");

                                        int diffInt = 0;

                                        // diff is the time left in ms. For example, with start S,
                                        // length 600,000 and now S+120,000, diff is 480,000, shown
                                        // as "8mins:0secs".
                                        Long diff = endMilli - Long.parseLong(nowString);
                                        String StimeLengthLeft = diff.toString();
                                        String currentTimeLeft = prepareFireDelay(StimeLengthLeft);
                                        System.out.println("Wetin timeLeftString::" + currentTimeLeft);

                                        // While time remains, the player is charged the gap since
                                        // lastPlayedTime; for example, now S+120,000 and last
                                        // S+114,000 charge 6 s. Once time has run out, the charge
                                        // stops at the end of the game: endMilli minus
                                        // lastPlayedTime. A diff of exactly 1 ms takes the second
                                        // path but does not end the game below.
                                        if (diff > 1) {
                                            Long diffLong = Long.parseLong(nowString) - oldNow;
                                            diffInt = Long.valueOf(diffLong).intValue();

                                            // Integer division turns ms into whole seconds and
                                            // drops the remainder, so 6,900 ms counts as 6.
                                            // Because lastPlayedTime is rewritten every round,
                                            // that remainder is not recovered later.
                                            diffInt = diffInt / 1000;
                                        } else {
                                            Long diffLong = endMilli - oldNow;
                                            diffInt = Long.valueOf(diffLong).intValue();

                                            diffInt = diffInt / 1000;
                                        }


                                        DatabaseReference updates = FirebaseDatabase.getInstance().getReference();
                                        Map<String, Object> childUpdates = new HashMap<>();
                                        System.out.println("Wetin 5");

                                        // Only the player whose turn it is gets charged; the value
                                        // written is the delay that was read plus the elapsed
                                        // seconds.
                                        if (turn.equalsIgnoreCase(logedInAs)) {

                                            System.out.println("Wetin 6");

                                            int myDelayInt = Integer.parseInt(mydelay) + diffInt;

                                            childUpdates.put(pathToDetails + logedInAs, myDelayInt);

                                        } else {
                                            System.out.println("Wetin 7");
                                            int oppoDelayInt = Integer.parseInt(oppodelay) + diffInt;

                                            childUpdates.put(pathToDetails + opponent, oppoDelayInt);
                                            System.out.println("Wetin 8");

                                        }



                                        // Time is up. The smaller stored delay wins, using the
                                        // values read before this round's charge, and endGame
                                        // records the result with the "timeup" marker.
                                        if (diff < 1) {
                                            String winner = wonByFromDelay(mydelay, oppodelay);
                                            System.out.println("Wetin 99");

                                            endGame(winner, "timeup");
                                        }

                                        if (gameOver.equalsIgnoreCase("true")) {

                                            String winner = wonByFromDelay(mydelay, oppodelay);
                                        }

                                        // Both timestamps are set so the next round measures its
                                        // gap from this write.
                                        childUpdates.put(pathToDetails + "now", ServerValue.TIMESTAMP);


                                        childUpdates.put(pathToDetails + "lastPlayedTime", ServerValue.TIMESTAMP);

                                        updates.updateChildren(childUpdates);
                                        String timeLeftText = prepareFireDelay(diff.toString());
                                        // The delays shown are the ones read before this round's
                                        // charge.
                                        turnTimeLinear.setText("TL:" + timeLeftText + " my:" + mydelay + "oppo dlay:" + oppodelay);

                                    }
                                } else if (!dataSnapshot.child("turn").exists()) {


                                    System.out.println("snapshot exist 1 does not");
                                    DatabaseReference gameReUpdate = FirebaseDatabase.getInstance().getReference("Games/" + xtraGameId);
                                    // Writing null deletes the entire game node, cards and details
                                    // included.
                                    gameReUpdate.setValue(null);

                                }

                            } catch (Exception e) {

                                System.out.println("Online board Exception occurred ");

                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
            });


            System.out.println("Wetin 2");

        }
    }


    /**
     * Rewinds a game to a fresh in-play state: wonBy goes back to "notSet", Status becomes
     * "inplay", both delays become "0", gameOver becomes "false", and startTime is set to the
     * server time in both details and ActiveGamesList. The details path is shown as a toast.
     */
    public void resetTimeforTest() {

        final String pathToDetails = "Games/"+xtraGameId+"/details/";

        final String pathToActive = "ActiveGamesList/" + unique + "/";

        DatabaseReference updates = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> childUpdates = new HashMap<>();

        Toast.makeText(this, pathToDetails, Toast.LENGTH_LONG).show();

        childUpdates.put(pathToDetails + "wonBy", "notSet");
        childUpdates.put(pathToActive + "Status", "inplay");

        childUpdates.put(pathToDetails + opponent, "0");
        childUpdates.put(pathToDetails + logedInAs, "0");

        childUpdates.put(pathToDetails + "gameOver", "false");
        childUpdates.put(pathToActive + "startTime", ServerValue.TIMESTAMP);
        childUpdates.put(pathToDetails + "startTime", ServerValue.TIMESTAMP);

        updates.updateChildren(childUpdates);


    }

    /**
     * The smaller delay wins, and a tie goes to this device's user. For example, 40 against 35
     * names the opponent, and 30 against 30 names logedInAs. Because each device names its own
     * user on a tie, the once-only Status guard in endGame decides which write counts.
     */
    public String wonByFromDelay(String mydelay, String oppodelay) {

        int myDelayInt = Integer.parseInt(mydelay);
        int oppoDelayInt = Integer.parseInt(oppodelay);

        String winner = null;
        if (oppoDelayInt < myDelayInt) {
            winner = opponent;
        } else {
            winner = logedInAs;
        }
        return winner;

    }


    /**
     * Runs timeLoopHandle 6 s after the call, and every 6 s after that while inFocus stays true.
     * Clearing the handler first keeps a single chain when this is called from onStart, onResume
     * and the news dialog. An exception is logged and does not break the chain.
     */
    public void loopDelay() {
        timeHandler.removeCallbacksAndMessages(null);
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    onlineBoard.this.timeLoopHandle();
                }
                catch (Exception e)
                {
                    System.out.println(" timeLoopHandle exception: " + e);

                }
                if (inFocus) {
                    timeHandler.postDelayed(this, 6000);
                }
            }
        }, 6000);
    }




    /**
     * Same pattern as loopDelay, for showMessages at 8 s intervals.
     */
    public void messageLoop() {
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    onlineBoard.this.showMessages();
                }
                catch (Exception e)
                {
                    System.out.println(" timeLoopHandle exception: " + e);

                }
                if (inFocus) {
                    messageHandler.postDelayed(this, 8000);
                }
            }
        }, 8000);
    }


    /**
     * Returns a value from 0 to max-1; max must be positive, or Random.nextInt throws.
     */
    public int randomGen(int max) {
        return new Random().nextInt(max);

    }

    /**
     * Detaches the game and chat listeners attached in onStart, so a stopped board stops
     * rebuilding views and copying messages; the next onStart attaches fresh ones.
     */
    protected void onStop() {
        super.onStop();
        this.inFocus = false;
        if (cardsListener != null) FirebaseDatabase.getInstance().getReference("Games").child(xtraGameId).removeEventListener(cardsListener);
        FirebaseDatabase.getInstance().getReference().child("Chat").child(chat_id).removeEventListener(messagesListener);
    }

    protected void onDestroy() {
        super.onDestroy();
        this.inFocus = false;
    }



    /**
     * Market tap. It runs a clock round first, then reads details once. On this user's turn, a
     * board card 2 with an active penalty draws two cards, and anything else, including a 14,
     * draws one. Off turn, only a toast is shown.
     */
    public void goMarket(View v) {
        timeLoopHandle();
        FirebaseDatabase.getInstance().getReference("Games/" + xtraGameId + "/details").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                String turn = (String) dataSnapshot.child("turn").getValue();
                String onboardCard = (String) dataSnapshot.child("onboardCard").getValue();
                String viability = (String) dataSnapshot.child("viability").getValue();
                String BoardCardNo = new offlineDbManager(onlineBoard.this, null, null, 1).FirebasecheckBoardCardNo(onboardCard);
                if (turn.equalsIgnoreCase(logedInAs)) {
                    if (BoardCardNo.equalsIgnoreCase("2")) {
                        if (viability.equalsIgnoreCase("true")) {
                            Toast.makeText(onlineBoard.this, "PICKING 2", Toast.LENGTH_LONG).show();
                            onlineBoard.this.pickAcard();
                            onlineBoard.this.pickAcard();

                        } else {

                            pickAcard();
                        }
                    } else {
                        Toast.makeText(onlineBoard.this, "picking a card", Toast.LENGTH_LONG).show();
                        pickAcard();

                    }

                } else {
                    Toast.makeText(onlineBoard.this, "please wit for turn", Toast.LENGTH_LONG).show();

                }

            }

            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }


    /**
     * Draws one random card. The query returns the children of Games/<xtraGameId> whose value is
     * "market_card". A random key among them is reassigned to this user, viability becomes
     * "false", which clears any pending penalty, and the turn passes to the opponent. For example,
     * with 3 market cards, randomGen(3) gives an index from 0 to 2.
     */
    public void pickAcard() {
        FirebaseDatabase.getInstance().getReference("Games/" + xtraGameId).orderByValue().equalTo("market_card").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(@NonNull DataSnapshot datasnapshot) {

                int marketCount = (int) datasnapshot.getChildrenCount();
                if (marketCount == 0) return; // the market is empty: no card to draw
                int randomIndex = onlineBoard.this.randomGen(marketCount);
                // The query's value is a map from card key to "market_card". HashMap key order is
                // arbitrary, which the random index does not depend on.
                Object[] marketKeys = ((HashMap) datasnapshot.getValue()).keySet().toArray();
                String pickedCard = marketKeys[randomIndex].toString();
                System.out.println("marketCount::" + marketCount);

                DatabaseReference updates = FirebaseDatabase.getInstance().getReference();

                final String gamePath =  "Games/"+xtraGameId+"/";

                final String gameDetailsPath = "Games/"+xtraGameId+"/details/";


                Map<String, Object> childUpdates = new HashMap<>();
                childUpdates.put(gamePath + pickedCard, onlineBoard.this.logedInAs);
                childUpdates.put(gameDetailsPath + "viability", "false");
                childUpdates.put(gameDetailsPath + "turn", onlineBoard.this.opponent);
                updates.updateChildren(childUpdates);


            }

            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }


    /**
     * Opens the result screen only while inFocus is true. A winner equal to this user goes to
     * YouWonOnline, and any other name except "notSet" goes to youLostOnline. xtraTimeup is "1"
     * for a "timeup" ending and "2" otherwise. inFocus is cleared first, so later calls and the
     * loops cannot open a second screen.
     */
    public void redirectIfWon(String wonByRet, String timeup) {
        if (wonByRet.equals(logedInAs) && inFocus) {
            Intent intent = new Intent(this, YouWonOnline.class);
            intent.putExtra("xtraGameId", xtraGameId);
            intent.putExtra("user1", xtraChallenger);
            intent.putExtra("user2", xtraChallenged);
            intent.putExtra("opponentUserId", opponentUserId);
            intent.putExtra("prefUserId", prefUserId);
            intent.putExtra("unique", unique);
            intent.putExtra("compete", competitionName);
            intent.putExtra("xtraTimeup", timeup.equals("timeup") ? "1" : "2");
            inFocus = false;
            onlineBoard.this.finish();
            onlineBoard.this.startActivity(intent);
        } else if (!wonByRet.equals(logedInAs) && !wonByRet.equals("notSet") && inFocus) {
            Intent intent = new Intent(this, youLostOnline.class);
            intent.putExtra("xtraGameId", xtraGameId);
            intent.putExtra("user1", xtraChallenger);
            intent.putExtra("user2", xtraChallenged);
            intent.putExtra("opponentUserId", opponentUserId);
            intent.putExtra("prefUserId", prefUserId);
            intent.putExtra("unique", unique);
            intent.putExtra("compete", competitionName);
            intent.putExtra("xtraTimeup", timeup.equals("timeup") ? "1" : "2");
            inFocus = false;
            onlineBoard.this.finish();
            onlineBoard.this.startActivity(intent);
        }
    }


    /**
     * Rotates the ad images stored locally. Ad k of n appears after k × 10 s, so three ads appear
     * at 10, 20 and 30 s, and the runnable for the last ad calls theAdds again to restart the
     * cycle. Each ad fades in on addImageView and is copied to addImageViewBackground when the
     * fade ends. With no stored ads, nothing is posted and the rotation stops. Neither this method
     * nor its runnables read inFocus.
     */
    public void theAdds() {
        final List<String> addsList = new offlineDbManager(this, null, null, 1).getListOfLiteAddsNames();
        adsCount = addsList.size();
        Handler handler = new Handler();
        for (this.adIndex = 1; this.adIndex <= this.adsCount; this.adIndex++) {
            handler.postDelayed(new Runnable() {
                // Field initializers capture the loop counter when the runnable is constructed;
                // for example, adIndex 2 gives listIndex 1 and adNumber 2.
                int listIndex = onlineBoard.this.adIndex - 1;
                int adNumber = onlineBoard.this.adIndex;

                public void run() {
                    Bitmap decodedByte;
                    String adName = addsList.get(this.listIndex);
                    offlineDbManager offlineAddsLite = new offlineDbManager(onlineBoard.this, null, null, 1);
                    try {
                        // A bad Base64 record or an animation that fails to load throws into the
                        // catch, and the restart check below still runs.
                        byte[] imageAsBytes = Base64.decode(offlineAddsLite.getAddsNamesDetails(adName), Base64.DEFAULT);
                        decodedByte = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                        Animation fadeOut = AnimationUtils.loadAnimation(onlineBoard.this, R.anim.fadeout);
                        Animation fadein = AnimationUtils.loadAnimation(onlineBoard.this, R.anim.fadinimgv);
                        fadein.reset();
                        onlineBoard.this.addImageView.clearAnimation();
                        onlineBoard.this.addImageView.startAnimation(fadein);
                        onlineBoard.this.addImageView.setImageBitmap(decodedByte);
                        final Bitmap finalDecodedByte = decodedByte;
                        fadein.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                onlineBoard.this.addImageViewBackground.setImageBitmap(finalDecodedByte);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                    } catch (Exception e) {
                        System.out.println("offlineBoard theAdds " + e);
                    }
                    if (onlineBoard.this.adsCount == this.adNumber) {
                        onlineBoard.this.theAdds();
                    }

                }
            }, (long) (this.adIndex * 10000));
        }
    }

    /**
     * Ticker of stored headlines. The position is kept as text under "newsLoop" in "myPref", so it
     * survives restarts. After 5 s, and then every 50 s while inFocus is true, the item at that
     * position is shown and the position advances; once it reaches the count, it resets to "0" and
     * that round shows nothing. For example, with 3 items and a stored "1", the rounds show item
     * 1, then item 2, then reset. newsCount is taken once per call, not on every round.
     */
    public void theNews() {
        this.newsCount = new offlineDbManager(this, null, null, 1).getListOfLiteNews().size();
        System.out.println("online test::syze:" + newsCount);
        newsHandler.removeCallbacksAndMessages(null);
        newsHandler.postDelayed(new Runnable() {
            public void run() {
                int syze = onlineBoard.this.newsCount;
                try {
                    // If newsLoop is missing, parseInt(null) throws and the catch logs, so nothing
                    // is shown that round.
                    int storedNewNews = Integer.parseInt(onlineBoard.this.getSharedPreferences("myPref", 0).getString("newsLoop", null));
                    System.out.println("online test::initialNewsLoopInt:" + storedNewNews + "::syze" + syze);
                    if (storedNewNews < syze) {

                        System.out.println("online test::initialNewsLoopInt < syze:" + storedNewNews);
                        // Each news row is a list of id, reference id, body, country and date; the
                        // first three are used.
                        List<String> newsList = (List) new offlineDbManager(onlineBoard.this, null, null, 1).getListOfLiteNews().get(storedNewNews);


                        String rNewsId = (String) newsList.get(0);

                        String rNewsRefId = (String) newsList.get(1);

                        String newsBody = (String) newsList.get(2);

                        String rNewsCountry = (String) newsList.get(3);
                        String rNewsDate = (String) newsList.get(4);
                        // Builds a tag of the form {"newsId":ID,"newsrefId":REF} with the ids
                        // inserted unquoted; newsTextViewClick parses it on tap.
                        String tag = "{\"newsId\":" + rNewsId + ",";
                        String tag2 = tag + "\"newsrefId\":" + rNewsRefId + "}";
                        onlineBoard.newsTextViewClick click = new onlineBoard.newsTextViewClick();
                        onlineBoard.this.marq.setTag(tag2);
                        onlineBoard.this.marq.setOnClickListener(click);
                        onlineBoard.this.marq.setGravity(16);
                        onlineBoard.this.marq.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        onlineBoard.this.marq.setPadding(8, 0, 0, 4);
                        // Stored bodies are URL-encoded UTF-8, and a dash is appended after the
                        // decoded text.
                        String newsBody1 = URLDecoder.decode(newsBody, "UTF-8");
                        onlineBoard.this.marq.setText(newsBody1 + "—");

                        onlineBoard.this.marq.setSelected(true);
                        onlineBoard.this.marq.setSingleLine(true);
                        int newNewsInt = storedNewNews + 1;
                        System.out.println("online test::newNewsInt:" + newNewsInt);
                        System.out.println("initialNewsLoopInt workning newNewsInt online: " + newsBody1);
                        String serializedNewsNewsInt = String.valueOf(newNewsInt);
                        Editor editor = onlineBoard.this.getSharedPreferences("myPref", 0).edit();
                        editor.putString("newsLoop", serializedNewsNewsInt);
                        editor.commit();
                    } else {
                        Editor editor2 = onlineBoard.this.getSharedPreferences("myPref", 0).edit();
                        editor2.putString("newsLoop", "0");
                        editor2.commit();
                        System.out.println("initialNewsLoopInt workning newNewsInt ELSE: " + storedNewNews);
                    }
                } catch (Exception e) {
                    System.out.println("initialNewsLoopInt workning: " + e);
                }
                if (onlineBoard.this.inFocus) {
                    newsHandler.postDelayed(this, 50000);
                }
            }
        }, 5000);
    }

    /**
     * Opens a tapped headline in a dialog. inFocus is cleared while the dialog is open, which
     * pauses the loops, and the dismiss listener sets it back and restarts all three. The topic
     * and body come from the local news row for the tag's newsId, and the images from newsImage
     * for newsrefId. Save-and-close also stores the item and its images locally. If anything
     * throws before the dialog exists, the catch logs and inFocus stays false until onResume.
     */
    public class newsTextViewClick implements OnClickListener {
        Dialog mDialog;
        String tagId;
        String tagRefId;

        public newsTextViewClick() {
        }

        public void onClick(View v) {
            try {
                onlineBoard.this.inFocus = false;
                offlineDbManager offlineAddsLite = new offlineDbManager(onlineBoard.this, null, null, 1);
                String tag = (String) v.getTag();
                System.out.println("ONCLICK TAGERIAN " + tag);
                JSONObject jsonObject = new JSONObject(tag);
                this.tagId = jsonObject.getString("newsId");
                this.tagRefId = jsonObject.getString("newsrefId");
                String textViewAndImageData = offlineAddsLite.selectNewsBodyWhereId(this.tagId);
                List<String> images = offlineAddsLite.newsImage(this.tagRefId);
                ImageView newsImage = new ImageView(onlineBoard.this);
                // Every image is decoded into the same view, so the last image in the list is the
                // one shown.
                for (Object image : images) {
                    System.out.println("ONCLICK image1 " + image);
                    byte[] imageAsBytes = Base64.decode(image.toString(), Base64.DEFAULT);
                    newsImage.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
                }
                JSONObject jsonObjectIn = new JSONObject(textViewAndImageData);
                String topic = jsonObjectIn.getString("topic");
                topic = URLDecoder.decode(topic, "UTF-8");
                String body = jsonObjectIn.getString("body");
                body = URLDecoder.decode(body, "UTF-8");
                this.mDialog = new Dialog(onlineBoard.this);
                this.mDialog.setContentView(R.layout.newsbox);
                // closing the news, by a button or by Back, starts the board's loops again
                this.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface d) {
                        onlineBoard.this.inFocus = true;
                        onlineBoard.this.loopDelay();
                        onlineBoard.this.messageLoop();
                        onlineBoard.this.theNews();
                    }
                });
                LinearLayout innerViewLinear = (LinearLayout) this.mDialog.findViewById(R.id.newsImgVerticalLayout);
                Button closeButtonid = (Button) this.mDialog.findViewById(R.id.closeButtonId);
                Button saveAndCloseButtonid = (Button) this.mDialog.findViewById(R.id.saveAndCloseButton);
                closeButtonid.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        onlineBoard.this.inFocus = true;
                        newsTextViewClick.this.mDialog.dismiss();
                    }
                });
                saveAndCloseButtonid.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        offlineDbManager offlineAddsLite = new offlineDbManager(onlineBoard.this, null, null, 1);
                        offlineAddsLite.saveNews(newsTextViewClick.this.tagId);
                        offlineAddsLite.saveNewsImage(newsTextViewClick.this.tagRefId);
                        onlineBoard.this.inFocus = true;
                        newsTextViewClick.this.mDialog.dismiss();
                        Toast.makeText(onlineBoard.this, "view in saved items", Toast.LENGTH_LONG).show();
                    }
                });
                TextView bodyTextView = new TextView(onlineBoard.this);
                TextView toppicTextView = new TextView(onlineBoard.this);
                toppicTextView.setText(topic);
                bodyTextView.setText(body);
                innerViewLinear.addView(toppicTextView);
                innerViewLinear.addView(newsImage);
                innerViewLinear.addView(bodyTextView);
                this.mDialog.show();
            } catch (Exception e) {
                System.out.println("ONCLICK NEWS ERROR " + e);
            }
        }
    }


    /**
     * Applies a move once offlineDbManager.firebaseHumanPlay accepts it against the board card and
     * that card's called shape. One multi-path update sets the played card's owner to "shuffle",
     * which drops it from both hand rows, makes it the board card, turns its penalty on with
     * viability "true", and records the called shape. The turn passes to the opponent unless the
     * played card's number is "1", in which case this user plays again. A rejected card only shows
     * "Wrong card".
     */
    public void play(final String onBoardCard, final String cardName, String altCardShapeFromclick, String altCardShapeFromBoardc) {
        offlineDbManager offlineDbManager = new offlineDbManager(this, null, null, 1);
        if (offlineDbManager.firebaseHumanPlay(cardName, onBoardCard, altCardShapeFromBoardc)) {
            DatabaseReference updates = FirebaseDatabase.getInstance().getReference();

            final String gamePath = "Games/" + xtraGameId + "/";

            final String gameDetailsPath = "Games/" + xtraGameId + "/details/";

            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put(gamePath + cardName, "shuffle");
            childUpdates.put(gameDetailsPath + "onboardCard", cardName);
            childUpdates.put(gameDetailsPath + "viability", "true");
            childUpdates.put(gameDetailsPath + "altCardShape", altCardShapeFromclick);
            if (!new offlineDbManager(this, null, null, 1).FirebasecheckHumanPlayedCardNo(cardName).equals("1")) {
                childUpdates.put(gameDetailsPath + "turn", opponent);
            }

            updates.updateChildren(childUpdates);
        } else {
            Toast.makeText(this, "Wrong card", Toast.LENGTH_LONG).show();
        }

    }



    /**
     * Click handler that acts 1 ms later, and only when online. If wonInt is 1 or 2 while inFocus
     * is true, it opens the win or loss screen. Otherwise, it parses the view tag as a JSON object
     * with name and shape: shape "whot" opens the shape dialog, where a pick sets altCardShape and
     * closes the dialog, and any other shape sets altCardShape to "none". A tag that is not such
     * JSON is only logged by the catch.
     */
    public class theClickListen implements OnClickListener {
        public void onClick(final View view) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (onlineBoard.this.isNetworkAvailable()) {

                        final String tag = (String) view.getTag();
                        if (onlineBoard.this.wonInt == 1 && onlineBoard.this.inFocus) {

                            Intent youWonactivityIntent = new Intent(onlineBoard.this, YouWonOnline.class);
                            youWonactivityIntent.putExtra("xtraGameId", xtraGameId);
                            youWonactivityIntent.putExtra("user1", xtraChallenger);
                            youWonactivityIntent.putExtra("user2", xtraChallenged);
                            youWonactivityIntent.putExtra("opponentUserId", opponentUserId);
                            youWonactivityIntent.putExtra("prefUserId", prefUserId);
                            youWonactivityIntent.putExtra("unique", unique);
                            youWonactivityIntent.putExtra("compete", competitionName);
                            inFocus = false;
                            onlineBoard.this.finish();
                            onlineBoard.this.startActivity(youWonactivityIntent);
                        } else if (onlineBoard.this.wonInt == 2 && onlineBoard.this.inFocus) {

                            Intent youLostactivityIntent =  new Intent(onlineBoard.this, youLostOnline.class);
                            youLostactivityIntent.putExtra("xtraGameId", xtraGameId);
                            youLostactivityIntent.putExtra("user1", xtraChallenger);
                            youLostactivityIntent.putExtra("user2", xtraChallenged);
                            youLostactivityIntent.putExtra("opponentUserId", opponentUserId);
                            youLostactivityIntent.putExtra("prefUserId", prefUserId);
                            youLostactivityIntent.putExtra("unique", unique);
                            youLostactivityIntent.putExtra("compete", competitionName);
                            inFocus = false;
                            onlineBoard.this.finish();
                            onlineBoard.this.startActivity(youLostactivityIntent);
                        } else {
                            try {
                                String oponentCardShape;
                                String oponentCardNo;
                                JSONObject json = new JSONObject(tag);
                                String oponentCardNoTEXT = json.getString("name");
                                oponentCardNo = oponentCardNoTEXT.trim();
                                oponentCardShape = json.getString("shape").trim();
                                if (oponentCardShape.equals("whot")) {
                                    onlineBoard.this.dialog = new Dialog(onlineBoard.this);
                                    onlineBoard.this.dialog.setTitle("SELECT A CARD");
                                    onlineBoard.this.dialog.setContentView(R.layout.custom_dialog);
                                    onlineBoard.this.dialog.show();
                                    ImageView triangleImageViewId = (ImageView) onlineBoard.this.dialog.findViewById(R.id.imageViewTriangleId);
                                    ImageView circleImageViewId = (ImageView) onlineBoard.this.dialog.findViewById(R.id.imageViewcircleId);
                                    ImageView crossImageViewId = (ImageView) onlineBoard.this.dialog.findViewById(R.id.imageViewCrossId);
                                    ImageView squareImageViewId = (ImageView) onlineBoard.this.dialog.findViewById(R.id.imageViewsquareId);
                                    ImageView imageViewStarId = (ImageView) onlineBoard.this.dialog.findViewById(R.id.imageViewStarId);
                                    triangleImageViewId.setOnClickListener(new OnClickListener() {
                                        public void onClick(View v) {
                                            onlineBoard.this.altCardShape = "triangle";
                                            if (VERSION.SDK_INT >= 21) {
                                                onlineBoard.this.dialog.dismiss();
                                                onlineBoard.this.altCardShape = "none";
                                                return;
                                            }
                                            onlineBoard.this.dialog.dismiss();
                                            onlineBoard.this.altCardShape = "none";
                                        }
                                    });
                                    imageViewStarId.setOnClickListener(new OnClickListener() {
                                        public void onClick(View v) {
                                            onlineBoard.this.altCardShape = "star";
                                            if (VERSION.SDK_INT >= 21) {
                                                onlineBoard.this.dialog.dismiss();
                                            } else {
                                                onlineBoard.this.dialog.dismiss();
                                            }
                                        }
                                    });
                                    circleImageViewId.setOnClickListener(new OnClickListener() {
                                        public void onClick(View v) {
                                            onlineBoard.this.altCardShape = "circle";
                                            if (VERSION.SDK_INT >= 21) {
                                                onlineBoard.this.dialog.dismiss();
                                            } else {
                                                onlineBoard.this.dialog.dismiss();
                                            }
                                        }
                                    });
                                    crossImageViewId.setOnClickListener(new OnClickListener() {
                                        public void onClick(View v) {
                                            onlineBoard.this.altCardShape = "cross";
                                            if (VERSION.SDK_INT >= 21) {
                                                onlineBoard.this.dialog.dismiss();
                                            } else {
                                                onlineBoard.this.dialog.dismiss();
                                            }
                                        }
                                    });
                                    squareImageViewId.setOnClickListener(new OnClickListener() {
                                        public void onClick(View v) {
                                            onlineBoard.this.altCardShape = "square";
                                            if (VERSION.SDK_INT >= 21) {
                                                onlineBoard.this.dialog.dismiss();
                                            } else {
                                                onlineBoard.this.dialog.dismiss();
                                            }
                                        }
                                    });
                                } else {
                                    onlineBoard.this.altCardShape = "none";
                                    if (VERSION.SDK_INT >= 21) {
                                    } else {
                                    }
                                }
                            } catch (Exception e) {
                                System.out.println("need EXCEPT: " + e);
                            }
                        }
                    } else {
                        Toast.makeText(onlineBoard.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
            }, 1);
        }
    }
}
