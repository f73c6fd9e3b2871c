/*
 * Runs one offline card game between the phone's owner and a computer opponent, keeping all card
 * state in offlineDbManager tables and only drawing it here. onCreate deals the hands, board card
 * and market after a short delay; onCreateCheckTurn then ends the game when a hand is empty, or,
 * on the computer's turn, lets it move after 3 s and calls itself again. Taps on a card go through
 * ListenForClicks and taps on the market through marketClickListener; both update the tables,
 * redraw and call onCreateCheckTurn. An optional countdown stored in the tempTime preference ends
 * the game by comparing hand totals. The inFocus flag, set by the lifecycle methods, stops that
 * countdown and the news ticker, while an image ad and a Mobile Ads banner run alongside.
 */
package com.melvoro.cardafrik;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Besides the layout views, the fields cache the top board card, the countdown and scoring gates
 * and the player's preferences, because the click listeners and delayed runnables below read them
 * long after onCreate returns.
 */
public class offlineBoard extends crash2 {

    int screenHeight;
    /**
     * Number of saved news items counted by theNews; the news runnable compares the stored
     * newsLoop index against it to decide whether to show an entry or wrap back to 0.
     */
    int syze;
    int pendingCount;
    /**
     * Database helper shared by the listeners; getScore and each deal method replace it with a
     * fresh instance, so the click handlers use whichever was created last.
     */
    public offlineDbManager offlineMG;
    LinearLayout linearLayout;
    RelativeLayout.LayoutParams params;
    ImageView im;
    ImageView imgV;
    /**
     * Number of equal horizontal bands the board is split into; each card row and the board and
     * market images get the board's measured height divided by this, e.g. 1600 px / 4 = 400 px.
     */
    int divide;
    /**
     * The four onBoard fields copy the top board card as read by the last board-drawing call; the
     * click listeners test them to refuse plays while a computer penalty card is still viable
     * ("1").
     */
    public String onBoardCardNumber;
    public String onBoardViability;
    public String onBoardPlayedBy;
    public String onBoardId;
    /**
     * Scratch value reused by every slide animation to hold the vertical offset computed for that
     * animation.
     */
    int onBoardCradsPostionH;
    /**
     * Pre-created player for the draw sound; the market listener starts this one instance instead
     * of creating a new player on every tap.
     */
    MediaPlayer marketSound=new MediaPlayer();
    RelativeLayout relativeLayout;
    /**
     * Gate for everything that repeats or ends the game: the countdown and news runnables re-post
     * only while it is true, and the card-count half of onCreateCheckTurn runs only while it is
     * true. onPause and onDestroy clear it; tapping the board or a card sets it again and restarts
     * the countdown.
     */
    boolean inFocus;
    /**
     * Set to 1 once the player taps a card or the market, or 15 ms after onResume; each
     * end-of-game branch records a win only when it is 1 and resets it to 0 first, so one result
     * is counted once.
     */
    int updateScore;
    AdView mAdView;
    AdRequest adRequest;
    RelativeLayout admobrel;
    /**
     * Database id of the top board card, overwritten by both board-drawing methods and handed to
     * updateAltCardShape and updateViability.
     */
    String id;
    String SettingsPrefTime;
    String logedInAs;
    /**
     * Either "none" (no stake) or the stake as a decimal string; when it is not "none" the
     * countdown is skipped and a human win passes coins on to ServiceUpdateWonCoin.
     */
    String actualBet;
    String prefSound;
    String prefHeadlines;
    String prefMessage;
    /**
     * Coin balance of logedInAs read at start; when a bet is requested the whole balance becomes
     * the stake.
     */
    int theCoin;
    ImageView addImageView,addImageViewBackground;
    Button refreshB;
    TextView newsSecond,newsTextView,newsTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_board);
        // One try covers both the ad setup and the username read. If the stored ad config is
        // missing or not JSON, logedInAs becomes "none" without prefUsername being read. A good
        // config with no prefUsername gives the guest's "defaultplayer", as MainActivity names it.
        try {
            // The stored unit id for this screen is JSON text holding admain and adunit; a missing
            // key or a non-JSON value makes the constructor or getString throw, so neither ad
            // runnable is posted.
            offlineDbManager databaseHandler = new offlineDbManager(this, null, null, 1);
            String unitIdJson = databaseHandler.selectUnitId("offline_board");
            JSONObject jsonObject        = new JSONObject(unitIdJson);
            final String admain     = jsonObject.getString("admain");
            final String adunit     = jsonObject.getString("adunit");

            System.out.println("admain second:"+admain+" adunit: "+adunit);

            //admob banner setup
            Handler h2= new Handler();
            // The banner is built 100 ms after onCreate and loaded 1500 ms after it; both
            // runnables run on the main looper in time order, so mAdView and adRequest already
            // exist when loadAd runs.
            h2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // admain is passed as the application id to the initialize overload that takes
                    // a string; adunit below names the banner unit.
                    MobileAds.initialize(offlineBoard.this, admain);

                    admobrel=(RelativeLayout) findViewById(R.id.admobrel);

                    mAdView = new AdView(offlineBoard.this);
                    mAdView.setAdSize(AdSize.BANNER);
                    mAdView.setAdUnitId(adunit);
                    // The banner view joins admobrel straight away but stays empty until loadAd
                    // runs 1400 ms later.
                    admobrel.addView(mAdView);
                    adRequest = new AdRequest.Builder().build();
                }
            },100);


            Handler h3= new Handler();
            h3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdView.loadAd(adRequest);
                }
            },1500);


            SharedPreferences prefM = getSharedPreferences("myPref", 0);
            logedInAs=prefM.getString("prefUsername", "defaultplayer");
        } catch (Exception e) {
            System.out.println("Not logged in" + e);
            logedInAs="none";
        }
        System.out.println("Not logged logedInAs "+logedInAs );
        //get the actual bet if any
        try {
            // The balance is looked up under logedInAs, which is "none" when the ad and username
            // block above failed.
            theCoin=new offlineDbManager(this, null, null, 1).getCoinAmount(logedInAs);
            Bundle extras=getIntent().getExtras();
            // Only the presence of the extra matters; its value is not read and the whole current
            // balance is staked. With a balance of 250, actualBet becomes "250" and the timer line
            // reads " Your bet is 250 coins".
            boolean hasExtra=getIntent().hasExtra("actualBet");
            if (hasExtra){
                int theStake=theCoin;
                String actualBetInt=Integer.toString(theStake);
                actualBet=actualBetInt;
                TextView textView=(TextView)findViewById(R.id.timeLoopId);
                textView.setText(" Your bet is "+theStake+" coins");
            }else {
                actualBet="none";

            }

        }catch (Exception e){
            System.out.println(" actualBet Exception::"+e);
        }
        //get the actual bet if any


        System.out.println("administartion  second: 1");

        offlineDbManager offlineDbManagerNews = new offlineDbManager(this, null, null, 1);

        // Tapping the empty board resumes a paused game: when inFocus is false it is set back and
        // checkRemainingTime restarts the countdown. While inFocus is true the tap does nothing,
        // which keeps a second countdown chain from starting.
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayoutId);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!inFocus) {
                    System.out.println("administartion  second: 3");
                    inFocus=true;
                    checkRemainingTime();
                }

            }
        });

        System.out.println("administartion  second: 4");

        //initialize the overall layout;
         linearLayout=  (LinearLayout)findViewById(R.id.humanLinearHorizontalLayoutId);
        divide=4;
        System.out.println("administartion  second: 5");
        //getting the score

        getScore();

        System.out.println("administartion  second: 6");

        try {
            // Replaces the player built at field initialisation with one that holds the draw
            // sound; a failure here is swallowed and the market listener's own try/catch covers a
            // failed start.
            marketSound=MediaPlayer.create(offlineBoard.this, R.raw.rightplay);
        }catch (Exception e){}

        System.out.println("administartion  second: 7");

        // Preferences read once here: prefSound must equal "ON" for any sound to play, and
        // prefTime gives the countdown length in minutes. The switch that turns the countdown off
        // is the separate key prefSetTime, read in checkRemainingTime and onCreateCheckTurn.
        SharedPreferences pref = getSharedPreferences("myPref", 0);
        prefMessage=pref.getString("prefMessage", null);
        prefSound=pref.getString("prefSound", null);
        prefHeadlines=pref.getString("prefHeadline", null);
        SettingsPrefTime=pref.getString("prefTime", null);
        // Scoring starts disarmed; onResume arms it 15 ms later, and any card or market tap arms
        // it again.
        updateScore=0;
        refreshB=(Button)findViewById(R.id.refreshId);
        newsTv=(TextView)findViewById(R.id.newsViewId);

        // Dealing is deferred 50 ms; the deal methods size their rows from
        // relativeLayout.getMeasuredHeight(), which stays 0 until the first layout pass has run,
        // and a 0 height would give 0-px rows.
        Handler run= new Handler();
        run.postDelayed(new Runnable() {
            @Override
            public void run() {
                runAsCreated();
                System.out.println("administartion  second: 2");
            }
        },50);

        //move the news
        newsTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Marquee scrolling needs single-line text and a selected view; theNews later replaces
        // this help text with saved news.
        newsTv.setTextColor(Color.parseColor("#FFFFFF"));
        newsTv.setText("Change or remove time count down from settings— When time is up, the person with the highest card number losses");
        newsTv.setSingleLine(true);// This is must line
        newsTv.setSelected(true);
       //move the news

       //start service
        Intent startServiceIntent = new Intent(this, addpicservice.class);
        startService(startServiceIntent);
        //start service


inFocus =true;

// News rotation begins a second after onCreate, and theNews waits another 5 s before its first
// entry, so the help text stays up for about 6 s.
Handler h=new Handler();
h.postDelayed(new Runnable() {
    @Override
    public void run() {
       theNews();
        
    }
},1000);




    }

    /**
     * Restarts the countdown unless it is switched off. With prefSetTime "5" or an active bet the
     * timer is not run at all. Otherwise a stored tempTime at or below 0 means no game time is
     * left, so it is refilled from the settings first; a positive tempTime resumes from where a
     * pause left it. Either way loopOnboardTime then ticks it down.
     */
    public void checkRemainingTime(){
        SharedPreferences myPref= getSharedPreferences("myPref", 0);
        SharedPreferences.Editor editor = myPref.edit();


        // loopOnboardTime
        String initialTemp=myPref.getString("tempTime", null);
        String prefTime=myPref.getString("prefSetTime", null);
        System.out.println("prefSetTime : :: "+prefTime+ "checkRemainingTime InitialTemp::" +initialTemp);
        System.out.println("prefSetTime SettingsPrefTime: :: "+SettingsPrefTime);

        if(prefTime.equals("5")||!actualBet.equals("none")) {
            System.out.println("infinity : ::  Started");


        }else {

            Integer initialTempInt=Integer.parseInt(initialTemp);
            Integer SettingsPrefTimeInt=Integer.parseInt(SettingsPrefTime);
            if (initialTempInt<=0){
//convert to minutes
                String newTemp=Integer.toString((SettingsPrefTimeInt)*60);;
                // commit writes synchronously, so the loop started next already reads the refilled
                // value.
                editor.putString("tempTime", newTemp);
                editor.commit();
//convert to minutes
                loopOnboardTime();
            }else {


                loopOnboardTime();
            }

        }

        //loopOnboardTime

    }

    /**
     * Counts tempTime down once a second through a runnable that re-posts itself. Each tick shows
     * the stored value and then stores it minus one, so a value of 2 shows 2, 1 and 0 before the
     * fourth tick finds -1 and ends the game. Every call starts its own chain, and all chains
     * share the same tempTime preference.
     */
    public void loopOnboardTime(){
        System.out.println("OBJECT loopOnboardTime");
        // Nothing is scheduled while the screen is paused; onStart or a board or card tap calls
        // checkRemainingTime later to restart the chain.
        if (inFocus){


            final Handler h=new Handler();
            Runnable run=new Runnable() {
                @Override
                public void run() {

                    SharedPreferences myPref= getSharedPreferences("myPref", 0);
                    // loopOnboardTime
                    String initialTempStr=myPref.getString("tempTime", null);
                    // tempTime is re-read from preferences on every tick rather than kept in a
                    // field, so a refill or an end-of-game reset is picked up at the next tick.
                    Integer initialTempInt=Integer.valueOf(Integer.parseInt(initialTempStr));

                    if (initialTempInt >=0){

                        String initialTemp2=myPref.getString("tempTime", null);
                        Integer initialTemp2Int=Integer.valueOf(Integer.parseInt(initialTemp2));

                        String newTemp=Integer.toString((initialTemp2Int) - 1);
                        SharedPreferences.Editor editor = myPref.edit();
                        editor.putString("tempTime", newTemp);
                        editor.commit();

                        TextView textView=(TextView)findViewById(R.id.timeLoopId);
                        // Shows the value before the decrement, so the last tick displayed reads
                        // 0.
                        textView.setText(" Time Left:" +initialTemp2Int+" secs");

                        System.out.println("the obj :"+inFocus);
                        // Re-posting stops as soon as inFocus is false; tempTime keeps its last
                        // value for the next restart.
                        if (inFocus){

                            h.postDelayed(this,1000);
                            System.out.println("the obj inside H :"+inFocus);

                        }else {
                            System.out.println("else :"+inFocus);
                        }

                    }else {

                        // Time is up, and the lower hand total wins, computed from the current
                        // database hands: whoLoss holds "human" when the player's total is lower,
                        // and that case leads to the win screen.
                        String whoLoss=calculateRemainingCardNum();

                        // Without a player action since the last score (updateScore 0) the chain
                        // simply ends: no win is recorded and the screen stays.
                        if (updateScore==1){
                            updateScore=0;

                            if (whoLoss.equals("human")){
                                //human wins
                                //update win
                                offlineMG.updateWins("human");

                                //change the temp to null
                                SharedPreferences.Editor editor3 = myPref.edit();
                                // Resetting to "0" lets the next checkRemainingTime refill the
                                // full time for a new game.
                                editor3.putString("tempTime", "0");
                                editor3.commit();
                                //change the temp to null
                                //start the service
                                if (!actualBet.equals("none")){
                                    System.out.println("ServiceUpdateWonCoin actualBet not none3::"+actualBet);
                                    offlineDbManager pendingWonObj= new offlineDbManager(offlineBoard.this, null, null, 1);
                                    // The current balance plus any pending winnings is stored as
                                    // the new pending amount and the balance is zeroed;
                                    // ServiceUpdateWonCoin then works from the pending amount. A
                                    // balance of 100 with 40 pending gives 140 pending and a
                                    // balance of 0.
                                    int coins=pendingWonObj.getCoinAmount(logedInAs)+pendingWonObj.pendinWonAmount(logedInAs);
                                    pendingWonObj.updatpendinWonAmount(logedInAs,coins);
                                    pendingWonObj.updateCoin("coins",logedInAs,0);
                                    //startService
                                    Intent startServiceIntent = new Intent(offlineBoard.this, ServiceUpdateWonCoin.class);
                                    startService(startServiceIntent);
                                    //startService
                                }
                                System.out.println("Intent offlineWin Gate 2");
                                //for main  loss or win
                                new offlineDbManager(offlineBoard.this,null,null,1).updateGameOver(logedInAs,1);

                                //for main  loss or win
                                Intent intent = new Intent(offlineBoard.this, offlineWin.class);
                                intent.putExtra("actualBet",actualBet);
                                // finish comes before startActivity so this board leaves the back
                                // stack, and inFocus is cleared so no later tick or runnable acts
                                // on the finished screen.
                                finish();
                                startActivity(intent);
                                inFocus=false;



                            }else {
                                //computer wins
                                //update win
                                offlineMG.updateWins("system");

                                //change the temp to null
                                SharedPreferences.Editor editor3 = myPref.edit();
                                editor3.putString("tempTime", "0");
                                editor3.commit();
                                //change the temp to null

                                //for main  loss or win
                                System.out.println("Intent offlineWin Gate 4");
                                new offlineDbManager(offlineBoard.this,null,null,1).updateGameOver(logedInAs,1);

                                //for main  loss or win

                                Intent intent = new Intent(offlineBoard.this, offlineLoss.class);
                                intent.putExtra("actualBet",actualBet);
                                finish();
                                startActivity(intent);
                                inFocus=false;

                            }
                        }

                    }}
            };
            h.postDelayed(run,1000);



        }



    }


    /**
     * Creates the shared offlineMG and shows the stored win counts as " You:i, Computer: j". If
     * either lookup throws, the trace is printed and scoreText stays null.
     */
    public void getScore() {
        String scoreText =null;

        offlineMG  = new offlineDbManager(this, null, null, 1);
        TextView Scores= (TextView)findViewById(R.id.scoresId);
        try {
            int i=offlineMG.selectScores("human");
            int j=offlineMG.selectScores("system");

            scoreText=" You:"+i+", Computer: "+j;


        }
        catch (Exception e){

            e.printStackTrace();

        }
        Scores.setText(scoreText);

    }

    /**
     * Initial deal. No clearing is needed because the hand layouts start empty; later redraws
     * clear first because the deal methods only append views.
     */
    public void runAsCreated(){


        dealingWithComputersCard();
        dealingWithHumansCards();
        dealingWithOnboardCards();
        dealingWithMarketCards();
        onCreateCheckTurn();
        refreshB.setVisibility(View.INVISIBLE);

    }

    /**
     * Referee called after every move. It first ends a timed game whose tempTime has fallen below
     * 1; then, if the screen is still in focus, it ends the game when either hand is empty, or, on
     * the computer's turn, lets it move 3 s later and calls itself again. The computer keeps
     * moving until checkTurn no longer returns "system".
     */
    public void onCreateCheckTurn(){
        System.out.println(" OBJECT onCreateCheckTurn  CHECK TURN");

        try {

            SharedPreferences myPref= getSharedPreferences("myPref", 0);
            SharedPreferences.Editor editor = myPref.edit();
            // loopOnboardTime
            String initialTemp=myPref.getString("tempTime", null);
            String prefTime=myPref.getString("prefSetTime", null);
            // Timed, unstaked games only. Any exception in this block, such as from a missing
            // preference, is swallowed and the card-count checks below still run.
            if (!prefTime.equals("5")&&actualBet.equals("none")&&!initialTemp.equals(null)){

                Integer initialTempInt=Integer.valueOf(Integer.parseInt(initialTemp));
                // A stored 0, which the countdown reaches after displaying 1, already ends the
                // game here, one tick before the countdown loop itself would.
                if (initialTempInt <1){

                    String whoLoss=calculateRemainingCardNum();
                    System.out.println("calculateRemainingCardNum");
                    if (updateScore==1){
                        updateScore=0;

                        if (whoLoss.equals("human")){
                            //human wins
                            //update win
                            offlineMG.updateWins("human");

                            //change the temp to null
                            SharedPreferences.Editor editor3 = myPref.edit();
                            editor3.putString("tempTime", "0");
                            editor3.commit();
                            //change the temp to null
                            //starts the service
                            if (!actualBet.equals("none")){
                                System.out.println("ServiceUpdateWonCoin actualBet not none::"+actualBet);
                                offlineDbManager pendingWonObj= new offlineDbManager(offlineBoard.this, null, null, 1);
                                int coins=pendingWonObj.getCoinAmount(logedInAs)+pendingWonObj.pendinWonAmount(logedInAs);

                                pendingWonObj.updatpendinWonAmount(logedInAs,coins);
                                //startService
                                Intent startServiceIntent = new Intent(offlineBoard.this, ServiceUpdateWonCoin.class);
                                startService(startServiceIntent);
                                //startService
                            }
                            System.out.println("Intent offlineWin Gate 3");
                            //for main  loss or win
                            new offlineDbManager(offlineBoard.this,null,null,1).updateGameOver(logedInAs,1);

                            //for main  loss or win
                            Intent intent = new Intent(offlineBoard.this, offlineWin.class);
                            intent.putExtra("actualBet",actualBet);
                            finish();
                            startActivity(intent);
                            // Clearing inFocus makes the card-count block below skip, so the
                            // finished game is not judged a second time.
                            inFocus=false;

                        }else {
                            //computer wins
                            //update win
                            offlineMG.updateWins("system");

                            //change the temp to null
                            SharedPreferences.Editor editor3 = myPref.edit();
                            editor3.putString("tempTime", "0");
                            editor3.commit();
                            //change the temp to null


                            //for main  loss or win
                            System.out.println("Intent offlineWin Gate 5");
                            new offlineDbManager(offlineBoard.this,null,null,1).updateGameOver(logedInAs,1);

                            //for main  loss or win
                            Intent intent = new Intent(offlineBoard.this, offlineLoss.class);
                            intent.putExtra("actualBet",actualBet);
                            finish();
                            startActivity(intent);
                            inFocus=false;

                        }
                    }
                }



            }


        }catch (Exception e){

        }
        //loopOnboardTime



        if (inFocus){

            // Hand sizes come straight from the database tables, not from the views on screen.
            int pcCardsLeft =offlineMG.noOfPcCardsLeft();
            int humanCardsLeft =offlineMG.noOfHumanCardsLeft();
            // An empty human hand wins. Recording the win and any bet payout depend on
            // updateScore, but the game-over mark and the switch to offlineWin happen either way.
            if (humanCardsLeft<1){
                if (updateScore==1){
                    updateScore=0;

                    //change the temp to null
                    SharedPreferences myPref= offlineBoard.this.getSharedPreferences("myPref", 0);
                    SharedPreferences.Editor editor3 = myPref.edit();
                    editor3.putString("tempTime", "0");
                    editor3.commit();
                    //change the temp to null

                    offlineMG.updateWins("human");
                    if (!actualBet.equals("none")){
                        System.out.println("ServiceUpdateWonCoin actualBet not none2::"+actualBet);
                        offlineDbManager pendingWonObj= new offlineDbManager(offlineBoard.this, null, null, 1);
                        // Balance plus pending winnings becomes the new pending amount, e.g. 100
                        // and 40 give 140; here the balance itself is not changed.
                        int coins=pendingWonObj.getCoinAmount(logedInAs)+pendingWonObj.pendinWonAmount(logedInAs);
                         pendingWonObj.updatpendinWonAmount(logedInAs,coins);
                        int woncoins=pendingWonObj.getCoinAmount(logedInAs);
                        //startService
                        Intent startServiceIntent = new Intent(offlineBoard.this, ServiceUpdateWonCoin.class);
                        startService(startServiceIntent);
                        //startService
                    }


                }
System.out.println("Intent offlineWin Gate 1");
                //for main  loss or win
                new offlineDbManager(offlineBoard.this,null,null,1).updateGameOver(logedInAs,1);

                //for main  loss or win
                Intent intent = new Intent(offlineBoard.this, offlineWin.class);
                intent.putExtra("actualBet",actualBet);
                finish();
                startActivity(intent);
            }else if (pcCardsLeft<1){
                if (updateScore==1){
                    updateScore=0;

                    //change the temp to null
                    SharedPreferences myPref= offlineBoard.this.getSharedPreferences("myPref", 0);
                    SharedPreferences.Editor editor3 = myPref.edit();
                    editor3.putString("tempTime", "0");
                    editor3.commit();
                    //change the temp to null

                    offlineMG.updateWins("system");

                }

                //for main  loss or win
                System.out.println("Intent offlineWin Gate 6");
                new offlineDbManager(offlineBoard.this,null,null,1).updateGameOver(logedInAs,1);

                //for main  loss or win

                Intent intent = new Intent(offlineBoard.this, offlineLoss.class);
                intent.putExtra("actualBet",actualBet);
                finish();
                startActivity(intent);
            }

            else {

                // Only a "system" turn is acted on; any other value waits for a tap handled by
                // ListenForClicks or marketClickListener.
                String whoTurn =offlineMG.checkTurn();
                if (whoTurn.equals("system")){


                    // The computer's move runs 3 s after this check.
                    Handler h =new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {



                            // A return of 1 animates a card back dropping toward the board and 2
                            // animates the market image; any other value skips the animation, but
                            // the views are redrawn and the turn re-checked in every case.
                            int i=offlineMG.pcPlay();
                            System.out.println("pcPlay int::"+i);
                            if (i==1){
                                try {
                                    if (prefSound.equals("ON")){
                                        MediaPlayer.create(offlineBoard.this, R.raw.rightplay).start();
                                    }
                                }catch (Exception e){}

                                //slide card on board

                                imgV =(ImageView) findViewById(R.id.disapearImageId2);
                                RelativeLayout rel=(RelativeLayout)findViewById(R.id.relativeLayoutId);
                                int linearHorizontalHeight=rel.getMeasuredHeight()/divide;
                                imgV.getLayoutParams().height = linearHorizontalHeight ;
                                LinearLayout compScroll=(LinearLayout)findViewById(R.id.compLinearLayoutHorizontalID);
                                imgV.setImageResource(getResources().getIdentifier("backofcard","drawable", getPackageName()));
                                int[] location = new int[2];
                                imgV.getLocationOnScreen(location);
                                HorizontalScrollView hori=(HorizontalScrollView)findViewById(R.id.compHorizontalScrollViewId);
                                //make relative  attr setClipChildrenset to false;
                                relativeLayout.setClipChildren(false);
                                hori.setClipChildren(false);
                                compScroll.setClipChildren(false);

                                // The local divide of 4 makes the drop a quarter of the board
                                // height, e.g. 400 px on a 1600 px board.
                                int divide=4;
                                int boardHeight=relativeLayout.getMeasuredHeight();
                                onBoardCradsPostionH=(boardHeight)/(divide);
                                TranslateAnimation animate = new TranslateAnimation(
                                        0,
                                        0,
                                        0,
                                        onBoardCradsPostionH
                                );
                                // The slide lasts 50 ms and the image is hidden 500 ms after it
                                // starts; TranslateAnimation moves only the drawing, not the
                                // view's layout position.
                                animate.setDuration(50);

                                imgV.startAnimation(animate);


                                imgV.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        imgV.setVisibility(View.INVISIBLE);
                                    }
                                },500);

                                //slide card on board

                            }else     if (i==2){

                                try {
                                    if (prefSound.equals("ON")){
                                        MediaPlayer.create(offlineBoard.this, R.raw.rightplay).start();
                                    }
                                }catch (Exception e){}

                                //slide card from market

                                imgV =(ImageView) findViewById(R.id.marketImageViewId2);

                                LinearLayout compScroll=(LinearLayout)findViewById(R.id.compLinearLayoutHorizontalID);
                                imgV.setImageResource(getResources().getIdentifier("backofcard","drawable", getPackageName()));
                                int[] location = new int[2];
                                imgV.getLocationOnScreen(location);
                                HorizontalScrollView hori=(HorizontalScrollView)findViewById(R.id.compHorizontalScrollViewId);
                                //make relative  attr setClipChildrenset to false;
                                relativeLayout.setClipChildren(false);
                                hori.setClipChildren(false);
                                compScroll.setClipChildren(false);

                                int divide=2;
                                int boardHeight=relativeLayout.getMeasuredHeight();
                                onBoardCradsPostionH=(boardHeight)/(divide);

                                // Offsets equal to minus the on-screen position move the image's
                                // top-left corner to the screen origin, e.g. from (300, 900) by
                                // (-300, -900).
                                int leftVal=-location[0];
                                int topVal=-location[1];
                                TranslateAnimation animate = new TranslateAnimation(
                                        0,
                                        leftVal,
                                        0,
                                        topVal
                                );
                                animate.setDuration(50);

                                imgV.startAnimation(animate);


                                imgV.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        imgV.setVisibility(View.INVISIBLE);
                                    }
                                },500);

                            }
                            // The computer row only appends in dealingWithComputersCard, so it is
                            // cleared first; board, computer row and market are then redrawn
                            // before the recursive check.
                            ClearingComputersCards();
                            dealingWithOnboardCards();
                            dealingWithComputersCard();
                            dealingWithMarketCards();
                            System.out.println(" OBJECT ?>>>>>>>>>>>>>>>>>.......NA My TURN");
                            // Recursion drives repeated computer turns; each step is a fresh
                            // delayed runnable, so the call stack does not grow.
                            onCreateCheckTurn();
                        }
                    },3000);



                }



            }


        }
    }
    /**
     * Redraws the computer's side after a move. The penalty runnables call updateViability before
     * this, so the redraw of the board reads the card's updated viability from the database rather
     * than the cached onBoard fields.
     */
    public void computerCardsRefresh(){
        ClearingComputersCards();
        dealingWithOnboardCards();
        dealingWithComputersCard();
        dealingWithMarketCards();
    }

    /**
     * Writes "0" rather than null; checkRemainingTime treats any value at or below 0 as no time
     * left and refills from the settings, and the end-of-game branches write the same value
     * inline.
     */
    public void setTempTimeToNull(){
        SharedPreferences myPref= getSharedPreferences("myPref", 0);
        SharedPreferences.Editor editor3 = myPref.edit();
        editor3.putString("tempTime", "0");
        editor3.commit();
    }

    /**
     * Redraws both hands, the board and the market, then hides the view that was tapped. The human
     * row is cleared here and the computer row inside computerCardsRefresh, because both deal
     * methods only append.
     */
    public void generalRefresh(View view) {
        computerCardsRefresh();
        ClearingHumansCards();
        dealingWithHumansCards();
        view.setVisibility(View.INVISIBLE);

    }

    /**
     * Draws the top board card and applies its special effects. The row from onBoardCard is read
     * by position: 0 image name, 1 number, 3 who played it, 4 viability, 5 id, 6 market code;
     * index 2 is not read. The values are cached in the onBoard fields for the click listeners.
     * Numbers 20, 14 and 2 get extra handling, and a viable 14 or 2 from the human makes the
     * computer draw one or two cards 3 s later.
     */
    public void dealingWithOnboardCards() {

        //determine the wxpect height
        RelativeLayout rel=(RelativeLayout)findViewById(R.id.relativeLayoutId);
        int linearHorizontalHeight=rel.getMeasuredHeight()/divide;
        //end determining the wxpect height
        offlineMG  = new offlineDbManager(this, null, null, 1);
        ImageView onBoardCardImageView=(ImageView)findViewById(R.id.imageViewOnboardId);
        //giving the  against image the height as card images

        onBoardCardImageView.getLayoutParams().height = linearHorizontalHeight ;
        onBoardCardImageView.invalidate();// very important
        //giving the  against image the height as card images


        List res =offlineMG.onBoardCard();


        // Getting the normal values


        String image=(String)res.get(0);
        String Number=(String)res.get(1);
        String playedBy=(String)res.get(3);
        String oLViability=(String)res.get(4);
        id=(String)res.get(5);
        String marketCode=(String)res.get(6);
        // Getting the normal values
        onBoardCardNumber=Number;
        onBoardViability=oLViability;
        onBoardPlayedBy=playedBy;
        onBoardId=id;


        onBoardCardImageView.setImageResource(getResources().getIdentifier(image,"drawable", getPackageName()));

        //dealing with card na changing to card n
            if (Number.equals("20")){
                //dealing with card na changing to card n

                System.out.println(playedBy+"::This is the viability:::"+oLViability);
                // A 20 shows a "need" image for the requested shape, so a shape of circle gives
                // the drawable needcircle. For the human's card the stored shape is used; for the
                // computer's card a shape is chosen from its other cards on every redraw, shown in
                // a toast and stored against the board card.
                if (playedBy.equals("human")){
                    String altCarName=offlineMG.getAltCardName();
                    String finded="need"+altCarName;
                    onBoardCardImageView.setImageResource(getResources().getIdentifier(finded+"","drawable", getPackageName()));
                }else
                if (playedBy.equals("system")){
                    //just need to get the normal cards left

                    String altCarName=offlineMG.selectFromPcWhereNot20();
                    makeToast(altCarName);
                    offlineMG.updateAltCardShape(altCarName,id);
                    String finded="need"+altCarName;
                    onBoardCardImageView.setImageResource(getResources().getIdentifier(finded+"","drawable", getPackageName()));
                }

            }else if (Number.equals("14")){

                        // Human's viable 14: after 3 s the computer draws one card, the board card
                        // goes through updateViability and the computer side is redrawn.
                        if (playedBy.equals("human")&&oLViability.equals("1")){
                            //computer goes to market after a delay

                            Handler h =new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //slide animation

                                    imgV =(ImageView) findViewById(R.id.marketImageViewId2);

                                    LinearLayout compScroll=(LinearLayout)findViewById(R.id.compLinearLayoutHorizontalID);
                                    imgV.setImageResource(getResources().getIdentifier("backofcard","drawable", getPackageName()));
                                    int[] location = new int[2];
                                    imgV.getLocationOnScreen(location);
                                    HorizontalScrollView hori=(HorizontalScrollView)findViewById(R.id.compHorizontalScrollViewId);
                                    //make relative  attr setClipChildrenset to false;
                                    relativeLayout.setClipChildren(false);
                                    hori.setClipChildren(false);
                                    compScroll.setClipChildren(false);

                                    int divide=2;
                                    int boardHeight=relativeLayout.getMeasuredHeight();
                                    onBoardCradsPostionH=(boardHeight)/(divide);

                                    int leftVal=-location[0];
                                    int topVal=-location[1];
                                    TranslateAnimation animate = new TranslateAnimation(
                                            0,
                                            leftVal,
                                            0,
                                            topVal
                                    );
                                    animate.setDuration(50);

                                    imgV.startAnimation(animate);
                                    imgV.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            imgV.setVisibility(View.INVISIBLE);
                                        }
                                    },500);

                                    //slide animation
                                    offlineMG.goMarketPc();
                                    offlineMG.updateViability(id);
                                    computerCardsRefresh();

                                }
                            },3000);

                        }else
                            if (playedBy.equals("system")&&oLViability.equals("1")){
                                // A computer's viable 14 only shows a toast here; the player has
                                // to tap the market, handled by marketClickListener.
                                makeToast("GO TO MARKET");
                            }





            }else if (Number.equals("2")){

                if (playedBy.equals("human")&&oLViability.equals("1")){
                    //computer picks two after a delay

                    Handler h =new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            //slide animation

                            imgV =(ImageView) findViewById(R.id.marketImageViewId2);

                            LinearLayout compScroll=(LinearLayout)findViewById(R.id.compLinearLayoutHorizontalID);
                            imgV.setImageResource(getResources().getIdentifier("backofcard","drawable", getPackageName()));
                            int[] location = new int[2];
                            imgV.getLocationOnScreen(location);
                            HorizontalScrollView hori=(HorizontalScrollView)findViewById(R.id.compHorizontalScrollViewId);
                            //make relative  attr setClipChildrenset to false;
                            relativeLayout.setClipChildren(false);
                            hori.setClipChildren(false);
                            compScroll.setClipChildren(false);

                            int divide=2;
                            int boardHeight=relativeLayout.getMeasuredHeight();
                            onBoardCradsPostionH=(boardHeight)/(divide);

                            int leftVal=-location[0];
                            int topVal=-location[1];
                            TranslateAnimation animate = new TranslateAnimation(
                                    0,
                                    leftVal,
                                    0,
                                    topVal
                            );
                            animate.setDuration(50);

                            imgV.startAnimation(animate);
                            imgV.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    imgV.setVisibility(View.INVISIBLE);
                                }
                            },500);

                            //slide animation


                            offlineMG.goMarketPc();
                            // The second draw for a 2; both happen before the viability update and
                            // the redraw.
                            offlineMG.goMarketPc();
                            offlineMG.updateViability(id);
                            computerCardsRefresh();

                        }
                    },3000);

                }else
                if (playedBy.equals("system")&&oLViability.equals("1")){
                    // For the computer's viable 2, the draw happens later through pick2 when the
                    // player taps the market.
                    makeToast("PICK 2");




                }



            }

    }

    /**
     * Same drawing and 14 and 2 handling as dealingWithOnboardCards, but a 20 is acted on only
     * when the computer played it and it is still viable ("1"); a human-played 20 keeps its plain
     * card image.
     */
    public void dealingWithOnboardCardsComputerShapeOnly() {
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.relativeLayoutId);
        int linearHorizontalHeight = rel.getMeasuredHeight() / divide;
        //end determining the wxpect height
        offlineMG = new offlineDbManager(this, null, null, 1);
        ImageView onBoardCardImageView = (ImageView) findViewById(R.id.imageViewOnboardId);
        //giving the  against image the height as card images

        onBoardCardImageView.getLayoutParams().height = linearHorizontalHeight;
        onBoardCardImageView.invalidate();// very important
        //giving the  against image the height as card images


        List res = offlineMG.onBoardCard();


        // Getting the normal values


        String image = (String) res.get(0);
        String Number = (String) res.get(1);
        String playedBy = (String) res.get(3);
        String oLViability = (String) res.get(4);
        id = (String) res.get(5);
        String marketCode = (String) res.get(6);
        // Getting the normal values
        onBoardCardNumber = Number;
        onBoardViability = oLViability;
        onBoardPlayedBy = playedBy;
        onBoardId = id;


        onBoardCardImageView.setImageResource(getResources().getIdentifier(image, "drawable", getPackageName()));

        //dealing with card na changing to card n
        if (Number.equals("20")) {
            //dealing with card na changing to card n

            if (playedBy.equals("system")&& oLViability.equals("1")) {
                //just need to get the normal cards left

                String altCarName = offlineMG.selectFromPcWhereNot20();
                makeToast(altCarName);
                offlineMG.updateAltCardShape(altCarName, id);
                String finded = "need" + altCarName;
                onBoardCardImageView.setImageResource(getResources().getIdentifier(finded + "", "drawable", getPackageName()));
            }

        } else if (Number.equals("14")) {

            if (playedBy.equals("human") && oLViability.equals("1")) {
                //computer goes to market after a delay

                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //slide animation

                        imgV = (ImageView) findViewById(R.id.marketImageViewId2);

                        LinearLayout compScroll = (LinearLayout) findViewById(R.id.compLinearLayoutHorizontalID);
                        imgV.setImageResource(getResources().getIdentifier("backofcard", "drawable", getPackageName()));
                        int[] location = new int[2];
                        imgV.getLocationOnScreen(location);
                        HorizontalScrollView hori = (HorizontalScrollView) findViewById(R.id.compHorizontalScrollViewId);
                        //make relative  attr setClipChildrenset to false;
                        relativeLayout.setClipChildren(false);
                        hori.setClipChildren(false);
                        compScroll.setClipChildren(false);

                        int divide = 2;
                        int boardHeight = relativeLayout.getMeasuredHeight();
                        onBoardCradsPostionH = (boardHeight) / (divide);

                        int leftVal = -location[0];
                        int topVal = -location[1];
                        TranslateAnimation animate = new TranslateAnimation(
                                0,
                                leftVal,
                                0,
                                topVal
                        );
                        animate.setDuration(50);

                        imgV.startAnimation(animate);
                        imgV.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imgV.setVisibility(View.INVISIBLE);
                            }
                        }, 500);

                        //slide animation
                        offlineMG.goMarketPc();
                        offlineMG.updateViability(id);
                        computerCardsRefresh();

                    }
                }, 3000);

            } else if (playedBy.equals("system") && oLViability.equals("1")) {
                makeToast("GO TO MARKET");
            }


        } else if (Number.equals("2")) {

            if (playedBy.equals("human") && oLViability.equals("1")) {
                //computer picks two after a delay

                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        //slide animation

                        imgV = (ImageView) findViewById(R.id.marketImageViewId2);

                        LinearLayout compScroll = (LinearLayout) findViewById(R.id.compLinearLayoutHorizontalID);
                        imgV.setImageResource(getResources().getIdentifier("backofcard", "drawable", getPackageName()));
                        int[] location = new int[2];
                        imgV.getLocationOnScreen(location);
                        HorizontalScrollView hori = (HorizontalScrollView) findViewById(R.id.compHorizontalScrollViewId);
                        //make relative  attr setClipChildrenset to false;
                        relativeLayout.setClipChildren(false);
                        hori.setClipChildren(false);
                        compScroll.setClipChildren(false);

                        int divide = 2;
                        int boardHeight = relativeLayout.getMeasuredHeight();
                        onBoardCradsPostionH = (boardHeight) / (divide);

                        int leftVal = -location[0];
                        int topVal = -location[1];
                        TranslateAnimation animate = new TranslateAnimation(
                                0,
                                leftVal,
                                0,
                                topVal
                        );
                        animate.setDuration(50);

                        imgV.startAnimation(animate);
                        imgV.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imgV.setVisibility(View.INVISIBLE);
                            }
                        }, 500);

                        //slide animation


                        offlineMG.goMarketPc();
                        offlineMG.goMarketPc();
                        offlineMG.updateViability(id);
                        computerCardsRefresh();

                    }
                }, 3000);

            } else if (playedBy.equals("system") && oLViability.equals("1")) {
                makeToast("PICK 2");


            }


        }

    }


    /**
     * Sizes the computer's scroll view to one row height and adds one image per computer card. It
     * only appends, so callers clear compLinearLayoutHorizontalID first; runAsCreated relies on
     * the layout starting empty.
     */
    public void dealingWithComputersCard() {



        //determine the wxpect height
        RelativeLayout rel=(RelativeLayout)findViewById(R.id.relativeLayoutId);
        int linearHorizontalHeight=rel.getMeasuredHeight()/divide;
        //end determining the wxpect height
        offlineMG  = new offlineDbManager(this, null, null, 1);
        LinearLayout compScroll=(LinearLayout)findViewById(R.id.compLinearLayoutHorizontalID);


        HorizontalScrollView hori=(HorizontalScrollView)findViewById(R.id.compHorizontalScrollViewId);
        //giving the  against image the height as card images
        hori.getLayoutParams().height = linearHorizontalHeight ;
        hori.invalidate();// very important
        //giving the  against image the height as card images



        List<List> res =offlineMG.computersCards();
        // Every computer card is drawn with the backofcard drawable, so the hand stays hidden and
        // only the number of images reflects the table.
        for(List row: res){

            String cardImage=(String)row.get(0);

            im=new ImageView(this);
            im.setImageResource(getResources().getIdentifier("backofcard","drawable", getPackageName()));


            compScroll.addView(im);
        }

    }

    /**
     * Adds one face-up image per human card. Each view is tagged with its drawable name, which
     * ListenForClicks hands to humanPlay as the card's name, and all views share one listener
     * instance.
     */
    public void dealingWithHumansCards() {
        //determine the wxpect height
        RelativeLayout rel=(RelativeLayout)findViewById(R.id.relativeLayoutId);
        int linearHorizontalHeight=rel.getMeasuredHeight()/divide;
        //end determining the wxpect height
        LinearLayout phoneOwnerL=(LinearLayout)findViewById(R.id.humanLinearHorizontalLayoutId);



        HorizontalScrollView hori=(HorizontalScrollView)findViewById(R.id.phoneOwnerScrollId);
        //giving the  against image the height as card images
        hori.getLayoutParams().height = linearHorizontalHeight ;
        hori.invalidate();// very important
        //giving the  against image the height as card images


        ListenForClicks c=new ListenForClicks();

        offlineMG  = new offlineDbManager(this, null, null, 1);

        List<List> res =offlineMG.humansCards();
        for(List row: res){

            String cardImage=(String)row.get(0);
            String cardNumber=(String)row.get(1);
            String cardShape=(String)row.get(2);

            if (cardShape.equals("star")){
                Integer number=Integer.parseInt(cardNumber);

            }else {
                Integer number=Integer.parseInt(cardNumber);

            }

            im=new ImageView(this);
            im.setTag(cardImage);
            im.setOnClickListener(c);
            im.setImageResource(getResources().getIdentifier(cardImage,"drawable", getPackageName()));


            phoneOwnerL.addView(im);
        }

    }

    /**
     * Handles a tap on one of the player's cards. Any tap arms scoring and resumes a paused
     * countdown; nothing else happens unless checkTurn says it is the human's turn. While a
     * computer 14 or 2 is still viable the card is refused and the player is told to draw;
     * otherwise the card is played through humanPlay and the screen is redrawn and re-checked.
     */
    public class ListenForClicks implements View.OnClickListener {
        Dialog dialog;
        /**
         * Kept as fields because the five shape listeners run after onClick has returned and need
         * both the dialog and the tapped card's name.
         */
        String cName;
        @Override
        public void onClick(View v) {


            updateScore=1;
            refreshB.setVisibility(View.INVISIBLE);


            // A tap on a paused game restarts the countdown before the play is judged.
            if (!inFocus){
                inFocus=true;
                checkRemainingTime();}


            if (offlineMG.checkTurn().equals("human")) {

                //checking if selected card is go to market or pick 2

                if (onBoardCardNumber.equals("14")&&onBoardPlayedBy.equals("system")
                        &&onBoardViability.equals("1")){
                    // A computer's viable 14 blocks every card until the player draws from the
                    // market; the gomarketna sound plays for both this case and the 2 below.
                    makeToast("GO TO MARKET");
                    try {
                        if (prefSound.equals("ON")){
                            MediaPlayer.create(offlineBoard.this, R.raw.gomarketna).start();
                        }
                    }catch (Exception e){}

                }else if (onBoardCardNumber.equals("2")&&onBoardPlayedBy.equals("system")
                        &&onBoardViability.equals("1")){
                    makeToast("PICK 2");
                    try {
                        if (prefSound.equals("ON")){
                            MediaPlayer.create(offlineBoard.this, R.raw.gomarketna).start();
                        }
                    }catch (Exception e){}


                }else {

                     cName = (String) v.getTag();

                    // w1..w5 are the cards that let the player choose a shape
                    if (cName.equals("w1") || cName.equals("w2") || cName.equals("w3") || cName.equals("w4") || cName.equals("w5")) {
                        // The shape dialog defers the play: humanPlay runs only when one of the
                        // five shape images is tapped, with that shape's name. Dismissing the
                        // dialog any other way plays nothing.
                        dialog = new Dialog(offlineBoard.this);
                        dialog.setContentView(R.layout.custom_dialog);
                        dialog.show();



                        ImageView playTriangle = (ImageView) dialog.findViewById(R.id.imageViewTriangleId);
                        ImageView playCircle = (ImageView) dialog.findViewById(R.id.imageViewcircleId);
                        ImageView playCross = (ImageView) dialog.findViewById(R.id.imageViewCrossId);
                        ImageView playSquare = (ImageView) dialog.findViewById(R.id.imageViewsquareId);
                        ImageView playStar = (ImageView) dialog.findViewById(R.id.imageViewStarId);

                        playTriangle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    if (prefSound.equals("ON")){
                                        MediaPlayer.create(offlineBoard.this, R.raw.rightplay).start();
                                    }
                                }catch (Exception e){}

                                // After the play with the chosen shape, the hand and board are
                                // redrawn and onCreateCheckTurn runs, possibly starting the
                                // computer's delayed move, before the dialog closes.
                                offlineMG.humanPlay(cName, "triangle");
                                ClearingHumansCards();
                                dealingWithHumansCards();
                                dealingWithOnboardCards();
                                onCreateCheckTurn();

                                dialog.dismiss();


                            }
                        });

                        playCircle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (prefSound.equals("ON")){
                                        MediaPlayer.create(offlineBoard.this, R.raw.rightplay).start();
                                    }
                                }catch (Exception e){}

                                offlineMG.humanPlay(cName, "circle");
                                ClearingHumansCards();
                                dealingWithHumansCards();
                                dealingWithOnboardCards();
                                onCreateCheckTurn();
                                dialog.dismiss();
                            }
                        });

                        playCross.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (prefSound.equals("ON")){
                                        MediaPlayer.create(offlineBoard.this, R.raw.rightplay).start();
                                    }
                                }catch (Exception e){}

                                offlineMG.humanPlay(cName, "cross");
                                ClearingHumansCards();
                                dealingWithHumansCards();
                                dealingWithOnboardCards();
                                onCreateCheckTurn();
                                dialog.dismiss();
                            }
                        });

                        playSquare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (prefSound.equals("ON")){
                                        MediaPlayer.create(offlineBoard.this, R.raw.rightplay).start();
                                    }
                                }catch (Exception e){}

                                offlineMG.humanPlay(cName, "square");
                                ClearingHumansCards();
                                dealingWithHumansCards();
                                dealingWithOnboardCards();
                                onCreateCheckTurn();


                                dialog.dismiss();
                            }
                        });
                        playStar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (prefSound.equals("ON")){
                                        MediaPlayer.create(offlineBoard.this, R.raw.rightplay).start();
                                    }
                                }catch (Exception e){}

                                offlineMG.humanPlay(cName, "star");
                                ClearingHumansCards();
                                dealingWithHumansCards();
                                dealingWithOnboardCards();
                                onCreateCheckTurn();
                                dialog.dismiss();
                            }
                        });


                    } else {

                        // Ordinary cards pass "none" as the shape; a return of 1 means the play
                        // was accepted, and any other value is reported as a wrong play.
                        int i = offlineMG.humanPlay(cName, "none");
                        if (i == 1) {
                            try {
                                if (prefSound.equals("ON")) {
                                    MediaPlayer.create(offlineBoard.this, R.raw.rightplay).start();
                                }
                            } catch (Exception e) {
                            }

                            //correct play

                            //slide card on board



                            int[] location = new int[2];
                            v.getLocationOnScreen(location);

                            int locHeight = v.getMeasuredHeight();

                            HorizontalScrollView hori = (HorizontalScrollView) findViewById(R.id.phoneOwnerScrollId);
                            //make relative  attr setClipChildrenset to false;
                            relativeLayout.setClipChildren(false);
                            hori.setClipChildren(false);
                            linearLayout.setClipChildren(false);


                            int boardHeight = relativeLayout.getMeasuredHeight();
                            onBoardCradsPostionH = (boardHeight) / (2);


                            // Moves the card left by its screen x and up by half the board minus
                            // its own height. A card at x 500 and 300 px high on a 1600 px board
                            // moves by -500 across and -800 + 300 = -500 down.
                            int leftVal = 0-location[0];
                            int topVal = -(onBoardCradsPostionH) + locHeight;
                            TranslateAnimation animate = new TranslateAnimation(
                                    0,
                                    leftVal,
                                    0,
                                    topVal
                            );
                            animate.setDuration(100);

                            v.startAnimation(animate);


                            //slide card on board


                            //correct  play


                        } else {
                            Toast.makeText(offlineBoard.this, "WRONG PLAY", Toast.LENGTH_LONG).show();
                            //wrong card;
                            try {
                                if (prefSound.equals("ON")) {
                                    MediaPlayer.create(offlineBoard.this, R.raw.rightplay).start();
                                }
                            } catch (Exception e) {
                            }
                            //wrong card;
                        }
                        // Redrawn after both outcomes, so an accepted card leaves the hand and a
                        // refused one is drawn again; onCreateCheckTurn then checks for an empty
                        // hand or the computer's turn.
                        ClearingHumansCards();
                        dealingWithHumansCards();
                        dealingWithOnboardCards();
                        onCreateCheckTurn();
                    }


                }




            }



        }
    }
    /**
     * Handles a tap on the market pile. It arms scoring, resumes a paused countdown and plays the
     * draw sound, then on the human's turn draws two cards when the computer's 2 is still viable,
     * or one otherwise. Either way the board card goes through updateViability, the turn passes to
     * the computer and everything is redrawn before onCreateCheckTurn schedules the computer's
     * move.
     */
    public class marketClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {


            updateScore=1;
            refreshB.setVisibility(View.INVISIBLE);


            if (!inFocus){
            inFocus=true;
            checkRemainingTime();}


            try {
                if (prefSound.equals("ON")){
                marketSound.start();}
            }catch (Exception e){
            }
            //checking for my turn
            if (offlineMG.checkTurn().equals("human")){

                //check for go to market and pick two
                if (onBoardCardNumber.equals("2")&&onBoardPlayedBy.equals("system")
                        &&onBoardViability.equals("1")){
                    // pick2 is the forced draw; the same viability update and turn hand-over as a
                    // normal draw follow.
                    offlineMG.pick2();

                    int[] location = new int[2];
                    v.getLocationOnScreen(location);

                    int locHeight = v.getMeasuredHeight();

                    HorizontalScrollView hori = (HorizontalScrollView) findViewById(R.id.phoneOwnerScrollId);
                    //make relative  attr setClipChildrenset to false;
                    relativeLayout.setClipChildren(false);
                    hori.setClipChildren(false);
                    linearLayout.setClipChildren(false);


                    onBoardCradsPostionH = (relativeLayout.getMeasuredHeight()) / (2);


                    int leftVal = 0-location[0];
                    // A positive offset moves the view down by half the board plus its height,
                    // e.g. 800 + 300 = 1100 px on a 1600 px board.
                    int topVal = (onBoardCradsPostionH) + locHeight;
                    TranslateAnimation animate = new TranslateAnimation(
                            0,
                            leftVal,
                            0,
                            topVal
                    );
                    animate.setDuration(100);

                    v.startAnimation(animate);
                    offlineMG.updateViability(onBoardId);
                    // Turn hand-over in two writes: the turn flag is set to 1 for system and 0 for
                    // human.
                    offlineMG.switchTurns("system",1);

                    offlineMG.switchTurns("human",0);
                    ClearingHumansCards();
                    dealingWithHumansCards();
                    dealingWithOnboardCards();
                    dealingWithMarketCards();
                    onCreateCheckTurn();
                }else {

                    // Covers both an ordinary draw and a draw made while the computer's 14 is
                    // viable.
                    offlineMG.goMarketHuman();

                    ImageView marketSlideImage=(ImageView) findViewById(R.id.marketImageViewId2);

                    int[] location = new int[2];
                    v.getLocationOnScreen(location);

                    int locHeight = v.getMeasuredHeight();

                    HorizontalScrollView hori = (HorizontalScrollView) findViewById(R.id.phoneOwnerScrollId);
                    //make relative  attr setClipChildrenset to false;
                    relativeLayout.setClipChildren(false);
                    hori.setClipChildren(false);
                    linearLayout.setClipChildren(false);


                    onBoardCradsPostionH = (relativeLayout.getMeasuredHeight()) / (2);


                    int leftVal = 0-location[0];
                    int topVal = (onBoardCradsPostionH) + locHeight;
                    TranslateAnimation animate = new TranslateAnimation(
                            0,
                            leftVal,
                            0,
                            topVal
                    );
                    animate.setDuration(100);

                    marketSlideImage.startAnimation(animate);

                    offlineMG.updateViability(onBoardId);
                    offlineMG.switchTurns("system",1);

                    offlineMG.switchTurns("human",0);
                    ClearingHumansCards();
                    dealingWithHumansCards();
                    dealingWithOnboardCards();
                    dealingWithMarketCards();
                    onCreateCheckTurn();
                }
                //check for go to market and pick two

            }else {
                // A market tap out of turn only shows this toast; scoring was still armed and the
                // countdown still resumed above.
                makeToast("WAIT FOR YOUR TURN");
            }

        }
    }
    /**
     * Sizes the market images, shows the pile face down and tags it with the first market card. It
     * expects at least one market card, since get(0) on an empty list throws
     * IndexOutOfBoundsException. A new listener replaces the previous one on each call.
     */
    public void dealingWithMarketCards() {
        RelativeLayout rel=(RelativeLayout)findViewById(R.id.relativeLayoutId);
        int linearHorizontalHeight=rel.getMeasuredHeight()/divide;
        //end determining the wxpect height

        ImageView marketSlideImage=(ImageView) findViewById(R.id.marketImageViewId2);
        //giving the  against image the height as card images
        marketSlideImage.getLayoutParams().height = linearHorizontalHeight ;
        marketSlideImage.invalidate();// very important
        //giving the  against image the height as card images

        List<String> hMarket=offlineMG.marketSelect();
        String goomarketCard = hMarket.get(0);


        ImageView gm=(ImageView)findViewById(R.id.marketViewId);
        //giving the  against image the height as card images
        gm.getLayoutParams().height = linearHorizontalHeight ;
        gm.invalidate();// very important
        //giving the  against image the height as card images




        gm.setImageResource(getResources().getIdentifier("backofcard","drawable", getPackageName()));

        gm.setTag(goomarketCard);
        gm.setOnClickListener(new marketClickListener());


    }


    /**
     * The settings item is consumed without any action; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * removeAllViewsInLayout drops the children without requesting a layout; the dealing call that
     * follows adds views, and addView does request one.
     */
    public void ClearingHumansCards(){
        LinearLayout ph=(LinearLayout)findViewById(R.id.humanLinearHorizontalLayoutId);
        ph.removeAllViewsInLayout();




    }
    public void ClearingComputersCards(){
        LinearLayout ph=(LinearLayout)findViewById(R.id.compLinearLayoutHorizontalID);
        ph.removeAllViewsInLayout();


    }


    public void makeToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // star cards count double; returns "human" when the human holds the lower total
    public String calculateRemainingCardNum(){
        //gettting remainign cards human
        int humanCards =0;
        // The face value comes from index 1 and the shape from index 2 of each row. Example: the
        // human holds a 3 circle and a 5 star, 3 + 10 = 13; the computer holds a 7 square and a 4
        // triangle, 11.
        List<List> humanCardslist =offlineMG.humansCards();
        for(List row: humanCardslist){

            String cardNumber=(String)row.get(1);
            String cardShape=(String)row.get(2);

            if (cardShape.equals("star")){
                Integer number=Integer.parseInt(cardNumber);
                 int i=number*2;
                humanCards=humanCards+i;
            }else {
               Integer number=Integer.parseInt(cardNumber);
                humanCards=humanCards+number;
            }
        }
        //gettting remainign cards human




        int computersCards =0;
        List<List> computersCardslist =offlineMG.computersCards();
        for(List row2: computersCardslist){

            String cardNumber=(String)row2.get(1);
            String cardShape=(String)row2.get(2);

            if (cardShape.equals("star")){
                Integer number=Integer.parseInt(cardNumber);
                int i=number*2;
                computersCards=computersCards+i;
            }else {
                Integer number=Integer.parseInt(cardNumber);
                computersCards=computersCards+number;
            }
        }

        String who=null;
        // Only a strictly lower human total returns "human"; in the example 13 < 11 is false, so
        // "computer" is returned, and equal totals also return "computer".
        if (humanCards<computersCards){
            who="human";
        }else {
            who="computer";
        }



        return who;
    }



    /**
     * Opens a saved news item from the marquee. The view's tag is the JSON built in theNews:
     * newsId selects the body and newsrefId the images. The countdown is paused as soon as the tap
     * arrives.
     */
    public class newsTextViewClick implements View.OnClickListener {
        Dialog mDialog;


        String tagId;
        String tagRefId;

        @Override
        public void onClick(View v) {


            try {

                //get the id if the news and the retId
                inFocus=false;

                // inFocus was just cleared, pausing the countdown and stopping the news loop at
                // its next run; it stays false until a dialog button, a board tap or a card tap
                // sets it again, even if opening fails below.
                offlineDbManager newsDbFrom = new offlineDbManager(offlineBoard.this, null, null, 1);


                String vTag=(String)v.getTag();
                JSONObject jsonObject=new JSONObject(vTag);
                 tagId=jsonObject.getString("newsId");
                 tagRefId=jsonObject.getString("newsrefId");

                String newsBodyJson=newsDbFrom.selectNewsBodyWhereId(tagId);
                List<String> newsImages=newsDbFrom.newsImage(tagRefId);

                ImageView imageView=new ImageView(offlineBoard.this);
                // All images are decoded into the same ImageView, so each one replaces the
                // previous and only the last stays visible.
                for (Object img:newsImages) {
                    byte[] decodedString = Base64.decode(img.toString(), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    imageView.setImageBitmap(decodedByte);


                }


                // The body is JSON with URL-encoded topic and body fields, decoded as UTF-8 before
                // display.
                JSONObject jsonObjectBody= new JSONObject(newsBodyJson);
                String topic=jsonObjectBody.getString("topic");
                String body=jsonObjectBody.getString("body");
                //decoding
                topic = URLDecoder.decode(topic, "UTF-8");
                body = URLDecoder.decode(body, "UTF-8");
                //decoding

                mDialog = new Dialog(offlineBoard.this);
                mDialog.setContentView(R.layout.newsbox);
                LinearLayout ll= (LinearLayout) mDialog.findViewById(R.id.newsImgVerticalLayout);

                Button saveAndCloseButton= (Button) mDialog.findViewById(R.id.closeButtonId);
                Button saveAndCloseButton2= (Button) mDialog.findViewById(R.id.saveAndCloseButton);

                saveAndCloseButton.setVisibility(View.GONE);
                saveAndCloseButton2.setVisibility(View.GONE);

                saveAndCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Closing resumes the countdown through checkRemainingTime before the
                        // dialog goes away.
                        inFocus=true;
                        checkRemainingTime();
                        mDialog.dismiss();

                    }
                });

                saveAndCloseButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            System.out.println("tagId :: "+tagId+"  tagRefId :: "+tagRefId);

                            offlineDbManager newsDbFrom = new offlineDbManager(offlineBoard.this, null, null, 1);

                            // Saves the item by newsId and its images by newsrefId; a failure is
                            // logged and the dialog stays open with the countdown still paused.
                            newsDbFrom.saveNews(tagId);
                            newsDbFrom.saveNewsImage(tagRefId);

                            inFocus=true;
                            checkRemainingTime();
                            mDialog.dismiss();
                            Toast.makeText(offlineBoard.this, "View in saved items", Toast.LENGTH_LONG).show();



                        }catch (Exception e){
                            System.out.println("Save and close exception :: "+e);
                        }




                    }
                });
                TextView topicView= new TextView(offlineBoard.this);
                TextView bodyView= new TextView(offlineBoard.this);


                topicView.setTextSize(20);
                bodyView.setTextSize(15);
                topicView.setText(topic);
                bodyView.setText(body);

                // Order in the dialog: topic, then the image, then the body.
                ll.addView(topicView);
                ll.addView(imageView);
                ll.addView(bodyView);
                mDialog.show();



            }catch (Exception e){
                // Any failure, such as a bad tag, a missing row or bad JSON, is only logged; no
                // dialog appears and inFocus stays false.
                System.out.println("ONCLICK NEWS ERROR "+e);
            }



        }
    }
    /**
     * Decodes a file from the app's private storage by name and returns null if opening or
     * decoding throws.
     */
    public  Bitmap loadImageBitmap(Context context, String imageName) {
        Bitmap bitmap = null;
        FileInputStream fiStream;
        try {
            fiStream    = context.openFileInput(imageName);
            bitmap  = BitmapFactory.decodeStream(fiStream);
            fiStream.close();

        } catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Rotates saved news through the marquee. The first run comes 5 s after this call and later
     * runs every 50 s while inFocus is true. Each run shows the entry at the stored newsLoop index
     * and advances it, or, once the index reaches the saved-item count, resets it to 0 and shows
     * nothing new that run. With 3 items and newsLoop "2", one run shows entry 2 and stores "3",
     * the next stores "0", the next shows entry 0.
     */
    public void theNews(){


        newsTv=(TextView)findViewById(R.id.newsViewId);

        offlineDbManager newsDb = new offlineDbManager(this, null, null, 1);
        List<List<String>> pieces =newsDb.selectSavedItems();
        // The bound comes from selectSavedItems while entries are read from getListOfLiteNews, so
        // the stored index has to be valid in both lists.
        syze=pieces.size();

        System.out.println("offline test::syze:"+syze);

        System.out.println("offline test::syze:"+pieces);

            final Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        SharedPreferences pref2 = getSharedPreferences("myPref", 0);


                        String initialNewsLoopStr=pref2.getString("newsLoop", null);
                        // A missing newsLoop makes parseInt throw; the catch logs it and the loop
                        // still re-posts, since the inFocus check sits outside the try.
                        Integer initialNewsLoopInt=Integer.parseInt(initialNewsLoopStr);
                        System.out.println("offline test::initialNewsLoopInt:"+initialNewsLoopInt+"::syze"+syze);
                            if (initialNewsLoopInt < (syze)) {
                                System.out.println("offline test::initialNewsLoopInt < syze:"+initialNewsLoopInt);


                                offlineDbManager newsDb = new offlineDbManager(offlineBoard.this, null, null, 1);
                                List<List<String>> newsPieces = newsDb.getListOfLiteNews();
                                List<String> newspieceOne = newsPieces.get(initialNewsLoopInt);

                                String dNewsId = newspieceOne.get(0);
                                String dNewsRefId = newspieceOne.get(1);
                                String dNewsBody = newspieceOne.get(2);
                                String dNewsImgCode = newspieceOne.get(3);
                                String dNewsDate = newspieceOne.get(4);
                                // The id values go into the JSON unquoted, so they must be valid
                                // JSON literals such as numbers; getString in newsTextViewClick
                                // turns them back into strings.
                                String jsonResonse = "{\"newsId\":" + dNewsId + ",";

                                jsonResonse = jsonResonse + "\"newsrefId\":" + dNewsRefId + "}";
                                newsTextViewClick newsTextViewClickObject = new newsTextViewClick();

                                newsTv.setTag(jsonResonse);
                                newsTv.setOnClickListener(newsTextViewClickObject);

                                newsTv.setGravity(Gravity.CENTER_VERTICAL);
                                newsTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                newsTv.setPadding(8, 0, 0, 4);

// decoding news
                                dNewsBody = URLDecoder.decode(dNewsBody, "UTF-8");
// end decoding news
                                newsTv.setText(dNewsBody + "—");
                                newsTv.setSelected(true);
                                newsTv.setSingleLine(true);
                                // The index is advanced and committed only after an entry was
                                // shown; an exception before this point leaves newsLoop unchanged,
                                // so the same entry is tried again next run.
                                int newNewsInt = initialNewsLoopInt + 1;
                                System.out.println("offline test::newNewsInt:"+newNewsInt);

                                System.out.println("initialNewsLoopInt workning newNewsInt offline: " + dNewsBody);

                                String newNewsStr = String.valueOf(newNewsInt);

// editor begins
                                SharedPreferences pref3 = offlineBoard.this.getSharedPreferences("myPref", 0);
                                SharedPreferences.Editor editor3 = pref3.edit();
                                editor3.putString("newsLoop", newNewsStr);
                                editor3.commit();
// editor ends



                            } else {

                                SharedPreferences pref3 = offlineBoard.this.getSharedPreferences("myPref", 0);
                                SharedPreferences.Editor editor3 = pref3.edit();
                                editor3.putString("newsLoop", "0");
                                editor3.commit();




                                System.out.println("initialNewsLoopInt workning newNewsInt ELSE: " + initialNewsLoopInt);
                            }

                    } catch (Exception e) {
                        System.out.println("initialNewsLoopInt workning Exception : " + e);

                    }
                    // Re-posting stops once inFocus is false, and only onCreate calls theNews, so
                    // after a pause the ticker keeps its last text until the activity is created
                    // again.
                    if (inFocus){
                        handler1.postDelayed(this, 50000);
                    }
                }
            }, 5000);


    }

    /**
     * Besides restoring inFocus, scoring is re-armed 15 ms after resuming, so an end-of-game check
     * can record a result without a new tap.
     */
    @Override
    protected void onResume() {

        super.onResume();
        inFocus =true;
        Handler h =new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateScore=1;
            }
        },15);




    }

    /**
     * inFocus is set straight away, and 2 s later the ad image is fetched and the countdown
     * restarted. onStart runs on first launch and again after each restart, so returning to the
     * screen resumes the timer from the stored tempTime.
     */
    @Override
    protected void onStart() {

        super.onStart();

        Handler h5=new Handler();
        h5.postDelayed(new Runnable() {
            @Override
            public void run() {
                retrieveAddPics();
                checkRemainingTime();

            }
        },2000);

        inFocus =true;

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        inFocus =true;


    }

    /**
     * Clearing inFocus stops the countdown and news runnables at their next run; tempTime keeps
     * the remaining seconds for the resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        inFocus =false;


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inFocus =false;


    }
    /**
     * Adds twice the stake to the player's coin count in Firebase. It reads Users/<name>/Coins
     * once, parses it and the stake as integers and writes the sum back as a string through
     * updateChildren; 50 existing coins and a stake of 20 store "90". A missing value makes
     * getValue() null and toString throw inside the listener.
     */
    private void wonCoinUpdate(String retStake){
        final String reff, pathToUser;
        reff = "Users/" + logedInAs + "/Coins";
        pathToUser = "Users/" + logedInAs + "/";
        System.out.println("retStake::" + retStake);
        FirebaseDatabase.getInstance().getReference(reff).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                System.out.println("retStake::" + "dataSnapshot::" + dataSnapshot);

                int existingCoins = Integer.parseInt(dataSnapshot.getValue().toString());
                int stake = Integer.parseInt(retStake);
                int theUpdate = (stake * 2);
                String newCoinsString = String.valueOf(existingCoins + theUpdate);

                Map taskMap = new HashMap();
                taskMap.put(pathToUser + "Coins", newCoinsString);
                FirebaseDatabase.getInstance().getReference().updateChildren(taskMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {


                    }
                });

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }


    /**
     * Reads general/addsImages once from Firebase. The link is URL-decoded and the image decoded
     * from Base64; the ad is shown only when the image text is non-empty and showAd equals "yes"
     * in any letter case. A missing child throws on toString and is only logged.
     */
    public void retrieveAddPics(){
        String ref="general/addsImages";
        FirebaseDatabase.getInstance().getReference(ref)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {

                        System.out.println("dTime::::>>>>link::dataSnapshot::::"+dataSnapshot+" image:: ");

                        String link=dataSnapshot.child("link").getValue().toString();
                        String show=dataSnapshot.child("showAd").getValue().toString();
                        //decoding
                        link = URLDecoder.decode(link);
                        //decoding
                        String image=dataSnapshot.child("image").getValue().toString();

                        Bitmap decodedBitmap=decodeBase64AnUrlDecode(image);
                        if (!image.isEmpty()){

                            if (show.equalsIgnoreCase("yes")){
                                showAd(decodedBitmap, link);
                            }



                        }


                        System.out.println("dTime::::>>>>link::::::"+link+" image:: "+(image));


                    } catch (Exception e) {
                            System.out.println("Firebase costum" + e);
                        }


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {}
                });
    }
    /**
     * Puts the bitmap into addsImageViewId; a tap opens the link with ACTION_VIEW unless the link
     * is the marker "notSet", in which case the image gets no click handler.
     */
    public void showAd(final Bitmap addBitmap, final String link){

        try {
            addImageView=(ImageView)findViewById(R.id.addsImageViewId);

            addImageView.setImageBitmap(addBitmap);
            //run if link available only
            if (!link.equalsIgnoreCase("notSet")){
                addImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            startActivity(browserIntent);
                        }catch (Exception e){
                            System.out.println("show Ad exception:22: "+e);
                        }

                    }
                });


            }


        }catch (Exception e){System.out.println("show Ad exception:: "+e);}


    }
    public Bitmap decodeBase64AnUrlDecode(String base64)
    {
        URLDecoder.decode(base64);
        // The input text is Base64-decoded with default flags and the bytes turned into a bitmap;
        // BitmapFactory returns null when the bytes are not a decodable image.
        byte[]decodedString = Base64.decode(base64, Base64.DEFAULT);
        Bitmap decodedByte  = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return decodedByte;
    }

}
