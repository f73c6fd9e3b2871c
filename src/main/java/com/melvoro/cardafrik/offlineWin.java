/*
 * Shows the win screen after an offline game. On creation it clears the in-progress flag in
 * preferences, picks one of three frame animations at random and shows a toast with twice the bet
 * passed as actualBet. endGame calls truncateScores, truncate and shareCards on offlineDbManager
 * and returns to MainActivity. continueGame rewrites the round time in preferences, calls truncate
 * and shareCards, and opens PlaceOfflineBet.
 */
package com.melvoro.cardafrik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Random;

public class offlineWin extends crash2 {
    offlineDbManager offlineMG;
    /**
     * i is the frame index shared with the animation callbacks; wonAmount keeps its default 0
     * unless a numeric bet was passed.
     */
    int i,syze,a,wonAmount;
    ImageView humanWinImg,winTopTextImage,winBottomTextImage;
    SharedPreferences  sharedPEdit,sharedP;
    String actualBet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_offline_win);

        sharedP = getSharedPreferences("myPref", 0);

        humanWinImg=(ImageView)findViewById(R.id.humanWinImg);
        winTopTextImage=(ImageView)findViewById(R.id.winTopTextImage);


        int min = 1;
        int max = 10;

        // gameType 1..10 picks the animation: 1 or 2 runs eyeing, 4 to 8 runs blinking, and 3, 9
        // or 10 fall through to ugly.
        int gameType = getRandomNumber(min, max);
        try {

            sharedPEdit = getSharedPreferences("myPref", 0);
            SharedPreferences.Editor editor = sharedPEdit.edit();
            // Marks that no offline game is running, committed synchronously before the animation
            // is chosen.
            editor.putString("offlineGameInProgress", "no");
            editor.commit();

            if (gameType<3){
                eyeing();
            }else if (gameType>3&&gameType<9){
                blinking();
            }else {
                ugly();
            }



        } catch (Exception e) {
            System.out.println("Loop image Exception" + e);
        }

        // actual bet is used to know the amount the user won
        try {
            Bundle extras1 = getIntent().getExtras();
            if (getIntent().hasExtra("actualBet")){
                actualBet = extras1.getString("actualBet");
                System.out.println("offline win page getIntent  actualBet: "+actualBet);
                if(!actualBet.equals("none")){
                    // Winnings are double the bet, e.g. "50" gives 100; a non-numeric bet throws
                    // NumberFormatException, which is caught, so no toast appears.
                    wonAmount = 2 * Integer.parseInt(actualBet);
                    Toast.makeText(offlineWin.this,"You won "+wonAmount+" conis", Toast.LENGTH_LONG).show();
                }else{
                    System.out.println("offline win page getIntent  wonAmount:two "+wonAmount);
                }

            }
            else{
                System.out.println("offline win page getIntent  wonAmount:three "+wonAmount);
            }
        } catch (Exception e) {
            System.out.println("offline win page getIntent  Exception: "+e);
        }
    }

    /**
     * Inclusive range: for 1 and 10, nextInt(10) gives 0..9 and adding min gives 1..10.
     */
    private int getRandomNumber(int min,int max) {
        return (new Random()).nextInt((max - min) + 1) + min;
    }

    /**
     * The view is made unclickable first so a second tap cannot repeat the database calls or start
     * MainActivity twice; database errors are swallowed so navigation still happens.
     */
    public void endGame(View view) {
        view.setClickable(false);

        offlineMG =
                new offlineDbManager(this, null, null, 1);

        try {
            offlineMG.truncateScores();
            offlineMG.truncate();
            offlineMG.shareCards();
        } catch (Exception e) {

        }

        Intent homeIntent = new Intent(this, MainActivity.class);

        finish();
        startActivity(homeIntent);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * Animates humanWinImg through its frame list at 300 ms per frame and sets the won text at
     * once.
     */
    public void eyeing(){
        i = 0;

        final String []listImages = new String[]
                {"b2","b2","b2","b2","b2","b2","b2","b2","b1","b3","b1","b3","b1","b3","b1","b3","b1","b3","b1","b3","b2","b2"};


        int lent = listImages.length;
        final Handler handler = new Handler();
        // The first delay is 0 because i was just reset. Each run reposts itself 300 ms later and
        // then shows frame i, so frame k appears at about k*300 ms. When i reaches the list
        // length, the last run posts nothing and the chain ends.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (i < lent) {
                    handler.postDelayed(this, 300);


                    // Frame names are resolved to drawable ids at runtime, so each one must match
                    // a drawable resource in this package.
                    humanWinImg.setImageResource(getResources().getIdentifier(listImages[i], "drawable", getPackageName()));

                    i++;
                }
            }
        }, i * 300);

        // Text name won
        winTopTextImage.setImageResource(getResources().getIdentifier("won", "drawable", getPackageName()));

        Handler handler3 = new Handler();
        handler3.postDelayed(new Runnable() {
            public void run() {

            }
        }, 3000);

    }
    /**
     * Same frame timing and top text as eyeing, with its own frame list.
     */
    public void ugly(){


        i = 0;
        final String []listImages = new String[]
                {"win1","win2","win2","win2","win2","win2","win2","win2","win2","win2","win2","win2","win1","win2","win2","win2","win2","win2","win2","win2","win2","win2","win2","win1","win2","win2","win2","win2","win2","win2","win2","win2","win2","win2","win2",};


        int lent = listImages.length;

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (i < lent) {
                    handler.postDelayed(this, 300);


                    humanWinImg.setImageResource(getResources().getIdentifier(listImages[i], "drawable", getPackageName()));

                    i++;
                }
            }
        }, i * 300);

            // Text name won
            winTopTextImage.setImageResource(getResources().getIdentifier("won", "drawable", getPackageName()));

        Handler handler3 = new Handler();
        handler3.postDelayed(new Runnable() {
            public void run() {

            }
        }, 3000);
    }
    /**
     * Same frame timing and top text as eyeing, with its own frame list.
     */
    public void blinking(){
        i = 0;

        final String []listImages = new String[]
                {"e1","e2","e2","e2","e2","e2","e2","e2","e2","e2","e2","e2","e1","e2","e2","e2","e2","e2","e2","e2","e2","e2","e2","e2","e1","e2","e2","e2","e2","e2","e2","e2","e2","e2","e2","e2",};


        int lent = listImages.length;

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (i < lent) {
                    handler.postDelayed(this, 300);


                    humanWinImg.setImageResource(getResources().getIdentifier(listImages[i], "drawable", getPackageName()));

                    i++;
                }
            }
        }, i * 300);


            // Text name won
            winTopTextImage.setImageResource(getResources().getIdentifier("won", "drawable", getPackageName()));

        Handler handler3 = new Handler();
        handler3.postDelayed(new Runnable() {
            public void run() {

            }
        }, 3000);
    }
    /**
     * Starts another round. When prefSetTime is anything other than "5", tempTime is set to
     * prefTime converted to seconds, e.g. "10" becomes "600"; with "5", tempTime is left
     * unchanged. If either preference is missing, the exception is caught before finish and the
     * screen stays.
     */
    public void continueGame(View view) {
        view.setClickable(false);

        offlineMG =
                new offlineDbManager(this, null, null, 1);
        try {
            // game time from preferences
            String prefTime = sharedP.getString("prefTime", null);

            if (!sharedP.getString("prefSetTime", null).equals("5")) {
                SharedPreferences tempPEdit = getSharedPreferences("myPref", 0);
                SharedPreferences.Editor editor = tempPEdit.edit();
                String newString = Integer.toString(Integer.valueOf(prefTime)*60);
                editor.putString("tempTime", newString);
                editor.commit();

            }
            // Calls truncate and shareCards but not truncateScores, which only endGame calls.
            offlineMG.truncate();
            offlineMG.shareCards();
            Intent betIntent = new Intent(this, PlaceOfflineBet.class);
            finish();
            startActivity(betIntent);

        } catch (Exception ex) {

            System.out.println(ex + ": Exception....................>>>>>>>>>>>>>>>>>");

        }


    }

}
