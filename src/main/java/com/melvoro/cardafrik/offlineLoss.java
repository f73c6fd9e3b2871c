/*
 * Shows the loss screen after an offline game. On creation it clears the in-progress flag in
 * preferences and plays one of two frame-by-frame character animations, chosen at random. It also
 * shows a toast with the amount lost when the caller passed an actualBet extra. Two click handlers
 * leave the screen: endGame calls truncateScores, truncate and shareCards on offlineDbManager and
 * returns to MainActivity. continueGame rewrites the round time in preferences, calls truncate and
 * shareCards, and opens PlaceOfflineBet.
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

public class offlineLoss extends crash2 {
    offlineDbManager offlineMG;
    /**
     * Frame index for the running animation; each dance method resets it to 0 and its Handler
     * callback advances it.
     */
    int i;
    int ii;
    ImageView humanImv;
    SharedPreferences sharedPEdit,sharedP;
    ImageView lossTopText,lostBottomText;
    /**
     * Bet passed in as the actualBet extra; "none" means there is no amount to show.
     */
    String   actualBet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_offline_loss);

        humanImv=(ImageView)findViewById(R.id.humanAnim);
        lossTopText=(ImageView)findViewById(R.id.lossTopText);
        lostBottomText=(ImageView)findViewById(R.id.lostBottomText);
        sharedP = getSharedPreferences("myPref", 0);

        try {
            sharedPEdit = getSharedPreferences("myPref", 0);
            SharedPreferences.Editor editor = sharedPEdit.edit();
            // Marks that no offline game is running, committed synchronously before the animation
            // starts.
            editor.putString("offlineGameInProgress", "no");
            editor.commit();

            int min = 1;
            int max = 10;

            // gameType is 1..10, so 1 or 2 (about one time in five) picks the front-to-back dance
            // and 3..10 picks the back-to-front one.
            int gameType = getRandomNumber(min, max);

            try {
                   if (gameType<3){
                        frontToBackDance();
                    }
                    else{
                         backToFrontDance();
                    }

            } catch (Exception e) {
                System.out.println("Loop image Exception and shared prefernces" + e);
            }

        } catch (Exception e) {

        }

        // actual bet is used to know the amount that the user has lost
        try {
            Bundle extras1 = getIntent().getExtras();
            // A toast appears only when the extra is present and not "none"; a missing extra or
            // "none" only logs.
            if (getIntent().hasExtra("actualBet")){
                actualBet = extras1.getString("actualBet");
                System.out.println("offline win page getIntent  actualBet: "+actualBet);
                if(!actualBet.equals("none")){
                    Toast.makeText(offlineLoss.this,"You lost "+actualBet+" conis", Toast.LENGTH_LONG).show();
                }else{
                    System.out.println("offline win page getIntent  wonAmount:two "+actualBet);
                }

            }
            else{
                System.out.println("offline win page getIntent  wonAmount:three "+actualBet);
            }
        } catch (Exception e) {
            System.out.println("offline loss page getIntent  Exception: "+e);
        }
    }
    /**
     * Inclusive range: for 1 and 10, nextInt(10) gives 0..9 and adding min gives 1..10.
     */
    private int getRandomNumber(int min,int max) {
        return (new Random()).nextInt((max - min) + 1) + min;
    }
    /**
     * Click handler for ending play. The view is made unclickable first so a second tap cannot
     * repeat the database calls or start the home screen twice. Database errors are swallowed so
     * the user still reaches MainActivity.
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
    /**
     * Click handler for another round; unlike endGame it does not call truncateScores. If
     * prefSetTime or prefTime is missing, the resulting exception is caught before finish and no
     * navigation happens.
     */
    public void continueGame(View view) {
        view.setClickable(false);

        offlineMG =
                new offlineDbManager(this, null, null, 1);
        try {
            // game time from preferences
            String prefTime = sharedP.getString("prefTime", null);
            System.out.println(" SettingsPrefTime >>>" + prefTime);

            SharedPreferences tempPEdit = getSharedPreferences("myPref", 0);
            SharedPreferences.Editor editor = tempPEdit.edit();

            String storedValue = sharedP.getString("prefSetTime", null);
            String compare = "5";
            //if game preference is five minutes
            if (storedValue.equals(compare)) {

            } else {

                // prefTime is in minutes and tempTime is stored in seconds, e.g. "10" becomes
                // "600". For "5", tempTime is left unchanged.
                String newString =  Integer.toString(Integer.valueOf(prefTime)*60);
                editor.putString("tempTime", newString);
                editor.commit();
            }

            // The database calls run only after the time preference is committed and before the
            // bet screen starts.
            offlineMG.truncate();
            offlineMG.shareCards();
            Intent betIntent = new Intent(this, PlaceOfflineBet.class);
            finish();
            startActivity(betIntent);

        } catch (Exception ex) {
            System.out.println(ex + ": Exception......>>>>>>>>>>>");

        }


    }

    /**
     * Animates humanImv through its frame list at 300 ms per frame, sets the top text at once and
     * sets the bottom text after 3 s.
     */
    public void frontToBackDance() {
        i = 0;

        final String[] listImages =
                {"a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8", "a9","a10","a11","a12","a14","a12","a14","a12","a14","a12","a14","a12","a14","a12","a14","a13","a14","a13","a14","a13","a14","a13","a14","a13","a14","a13","a14","a12","a14","a11","a10", "a9", "a8", "a7", "a6", "a5", "a4", "a3", "a2", "a1"};


        int lent = listImages.length;
        final Handler handler = new Handler();
        // The first delay, i*300, is 0 because i was just reset. Each run reposts itself 300 ms
        // later and then shows frame i, so frame k appears at about k*300 ms, e.g. frame 10 at
        // 3000 ms. Once i reaches the list length, a run does nothing and the chain stops.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (i < lent) {
                    handler.postDelayed(this, 300);


                    // Drawables are looked up by name at runtime, so every frame name must match a
                    // drawable resource in this package.
                    humanImv.setImageResource(getResources().getIdentifier(listImages[i], "drawable", getPackageName()));

                    i++;
                }
            }
        }, i * 300);

        // Text name lost
        lossTopText.setImageResource(getResources().getIdentifier("lostglad", "drawable", getPackageName()));

        // bottom text after three seconds
        Handler handler3 = new Handler();
        handler3.postDelayed(new Runnable() {
            public void run() {

                lostBottomText.setImageResource(getResources().getIdentifier("lost", "drawable", getPackageName()));
            }
        }, 3000);
    }
    /**
     * Same timing and text steps as frontToBackDance, with its own frame list and a different
     * top-text image.
     */
    public void backToFrontDance (){
        i = 0;
        final String[] listImages =
                { "a11","a10", "a9", "a8", "a7", "a6", "a5", "a4", "a3", "a2","a1","a15","a17","a15","a17","a15","a17","a15","a17","a16","a17","a16","a15","a16","a15","a16","a15","a16","a15","a16","a15","a16","a15","a16","a15","a16","a1"};


        int lent = listImages.length;

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (i < lent) {
                    handler.postDelayed(this, 300);


                    humanImv.setImageResource(getResources().getIdentifier(listImages[i], "drawable", getPackageName()));

                    i++;
                }
            }
        }, i * 300);

        // Text name lost
        lossTopText.setImageResource(getResources().getIdentifier("hahaha", "drawable", getPackageName()));

        // bottom text after three seconds
        Handler handler3 = new Handler();
        handler3.postDelayed(new Runnable() {
            public void run() {

                lostBottomText.setImageResource(getResources().getIdentifier("lost", "drawable", getPackageName()));
            }
        }, 3000);
    }

}
