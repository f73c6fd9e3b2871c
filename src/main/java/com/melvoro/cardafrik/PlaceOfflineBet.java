/*
 * Lets a logged-in player stake coins before an offline card game and then opens offlineBoard.
 * onCreate offers the bet button unless the "offlineGameInProgress" preference is "yes", and
 * shortly after it fetches the player's coin total from Firebase to display. placeBetButton checks
 * connectivity and a saved username. placeBetOffline then reads the current Coins value once, caps
 * the stake at it, records the stake locally, writes the reduced total back, marks a game in
 * progress and starts the board with the stake as "actualBet". offlineBetSkip starts a board
 * without a stake and may reset the timer and redeal through asIfContinueIsPressed.
 */
package com.melvoro.cardafrik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PlaceOfflineBet extends crash2 {
    EditText betEdit;
    /**
     * logedInAs falls back to "defaultplayer" in onCreate but is re-read with a null default when
     * a bet is placed; prefUserId names the Firebase node Users/<id>.
     */
    String returnedAmount, theBetAmount, logedInAs, isGameInProgress, prefUserId;
    Button placeBetButton, friendlyButton;
    TextView wealthTv;
    ProgressBar progressBarBet;
    SharedPreferences sharedP;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_offline_bet);
        betEdit = (EditText) findViewById(R.id.offlineBetEdit);
        placeBetButton = (Button) findViewById(R.id.placeOfflineBetButton);
        friendlyButton = (Button) findViewById(R.id.friendlyButton);
        wealthTv = (TextView) findViewById(R.id.wealthTv);
        sharedP = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        logedInAs = sharedP.getString("prefUsername", "defaultplayer");
        isGameInProgress = sharedP.getString("offlineGameInProgress", null);
        progressBarBet = (ProgressBar) findViewById(R.id.progressBarBet);
        progressBarBet.setVisibility(View.INVISIBLE);
        // The button starts hidden and is shown only when no game is marked in progress, so an
        // unfinished game does not offer a new stake.
        placeBetButton.setVisibility(View.INVISIBLE);
        prefUserId = getThePref("prefUserId");

        // A missing preference is treated the same as any value other than "yes".
        if (isGameInProgress != null) {

            if (isGameInProgress.equals("yes")) {
                placeBetButton.setVisibility(View.INVISIBLE);
            } else {
                placeBetButton.setVisibility(View.VISIBLE);
            }

        } else {
            placeBetButton.setVisibility(View.VISIBLE);
        }

        // The coin fetch is posted two milliseconds later to the main thread's queue, after
        // onCreate returns; its answer arrives asynchronously and fills wealthTv.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUserCoin();
            }
        }, 2);

    }

    public String getThePref(String what) {
        SharedPreferences sharedPref = getSharedPreferences("myPref",
                Context.MODE_PRIVATE);
        return sharedPref.getString(what, null);
    }

    /**
     * Both buttons are disabled and the spinner is shown before any check, so each early exit
     * below restores them; on success they stay disabled while the Firebase calls run, and the
     * activity then finishes.
     */
    public void placeBetButton(View v) {
        String betAmount = betEdit.getText().toString();
        progressBarBet.setVisibility(View.VISIBLE);
        placeBetButton.setEnabled(false);
        friendlyButton.setEnabled(false);
        try {

            if (isNetworkAvailable() == true) {
                SharedPreferences sharedPref = getSharedPreferences("myPref", Context.MODE_PRIVATE);
                logedInAs = sharedPref.getString("prefUsername", null);
                // The preferences XML file is checked directly: if it has never been written there
                // is no saved login, and the user goes to LogIn without the toast.
                File file = new File(getApplicationInfo().dataDir + "/shared_prefs/myPref.xml");

                if (file.exists() == true) {
                    if (logedInAs == null) {
                        progressBarBet.setVisibility(View.INVISIBLE);
                        placeBetButton.setEnabled(true);
                        friendlyButton.setEnabled(true);
                        Intent loginIntent = new Intent(this, LogIn.class);
                        startActivity(loginIntent);
                        Toast.makeText(this, "You need to log in to place bet", Toast.LENGTH_LONG).show();
                    } else {
                        placeBetOffline(betAmount);

                    }

                } else {
                    progressBarBet.setVisibility(View.INVISIBLE);
                    placeBetButton.setEnabled(true);
                    friendlyButton.setEnabled(true);
                    Intent loginIntent = new Intent(this, LogIn.class);
                    startActivity(loginIntent);
                }
            } else {
                Toast.makeText(PlaceOfflineBet.this, "You need internet connection to place bet", Toast.LENGTH_LONG).show();
                progressBarBet.setVisibility(View.INVISIBLE);
                placeBetButton.setEnabled(true);
                friendlyButton.setEnabled(true);
            }
        } catch (Exception e) {
            System.out.println("placeBetButton error" + e);
        }


    }

    /**
     * Starts a game without a stake. A selectGameOver result of 1 is cleared to 0 before
     * asIfContinueIsPressed, so the reset-and-deal path runs once per flag; any other value opens
     * offlineBoard directly without clearing or dealing.
     */
    public void offlineBetSkip(View v) {
        placeBetButton.setEnabled(false);
        friendlyButton.setEnabled(false);
        offlineDbManager offlineDbManager = new offlineDbManager(this, null, null, 1);
        int isWinLoss = offlineDbManager.selectGameOver(logedInAs);
        System.out.println("asIfContinueIsPressed isWinLoss is::" + isWinLoss);
        if (isWinLoss == 1) {
            offlineDbManager.updateGameOver(logedInAs, 0);

            asIfContinueIsPressed();
            System.out.println("asIfContinueIsPressed should run");
        } else {
            System.out.println("asIfContinueIsPressed should NOT run");
            Intent intent = new Intent(this, offlineBoard.class);
            finish();
            startActivity(intent);
        }
    }

    /**
     * pathToUser forms the key for a multi-path updateChildren call on the database root, so only
     * Users/<id>/Coins changes.
     */
    private void placeBetOffline(final String retStake) {
        final String pathToUser = "Users/" + prefUserId + "/";
        System.out.println("retStake::" + retStake);

        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("Users/" + prefUserId + "/Coins");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                try {
                    System.out.println("retStake::dataSnapshot::" + dataSnapshot);
                    // Coins is read as text and parsed; a missing node makes getValue null, and a
                    // non-numeric value or stake throws; both cases reach the catch that
                    // re-enables the buttons.
                    String existingCoin = dataSnapshot.getValue().toString();
                    int intExistingCoin = Integer.parseInt(existingCoin);
                    int stake = Integer.parseInt(retStake);

                    // never stake more coins than the user has
                    if (intExistingCoin < stake) {
                        stake = intExistingCoin;
                    }


                    // The stake is recorded locally before the online write starts.
                    new offlineDbManager(PlaceOfflineBet.this, null, null, 1).updateCoin("coins", logedInAs, stake);

                    // With 50 coins and a stake of 80 the stake is cut to 50, leaving 0; with 50
                    // and 20 it stays 20, leaving 30.
                    int newCoinAfterPay = intExistingCoin - stake;
                    final String stringNewCoinAfterPay = String.valueOf(newCoinAfterPay);

                    Map<String, Object> map = new HashMap<>();
                    map.put(pathToUser + "Coins", stringNewCoinAfterPay);
                    // Copied to a final local so the completion listener passes the capped stake,
                    // not the typed text, to the board.
                    final int THESTAKE = stake;
                    FirebaseDatabase.getInstance().getReference().updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> updateOnlineUserCoinTask) {
                            // onComplete is called for both success and failure of the write, and
                            // the board opens in either case.
                            offlineDbManager offlineDbManager = new offlineDbManager(PlaceOfflineBet.this, null, null, 1);
                            SharedPreferences sharedPref = PlaceOfflineBet.this.getSharedPreferences("myPref", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            // Marking the game in progress before the board opens makes onCreate
                            // hide the bet button on later visits until this preference changes.
                            editor.putString("offlineGameInProgress", "yes");
                            editor.commit();
                            // truncate and then shareCards run in the same order as in
                            // asIfContinueIsPressed before the board starts.
                            offlineDbManager.truncate();
                            offlineDbManager.shareCards();
                            System.out.println("retStake::THESTAKE::"+THESTAKE);
                            Intent boardIntent = new Intent(PlaceOfflineBet.this, offlineBoard.class);

                            boardIntent.putExtra("actualBet", THESTAKE);
                            finish();
                            startActivity(boardIntent);
                        }
                    });

                } catch (Exception e) {
                    progressBarBet.setVisibility(View.INVISIBLE);
                    placeBetButton.setEnabled(true);
                    friendlyButton.setEnabled(true);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Reads the coin count once; a missing node throws inside the try and leaves wealthTv
     * unchanged.
     */
    private void checkUserCoin() {
        DatabaseReference usersRef = FirebaseDatabase.getInstance().getReference("Users/" + prefUserId + "/Coins");
        usersRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                System.out.println("placeOfflineBet dataSnapshot:: " + dataSnapshot);
                try {
                    String UserCoin = dataSnapshot.getValue().toString();

                    wealthTv.setText("You have " + UserCoin + " Coins");

                } catch (Exception e) {
                    System.out.println("placeOfflineBet checkUserCoin:: " + e);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(PlaceOfflineBet.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Resets the countdown and redeals before the board opens. If prefSetTime or prefTime is
     * missing or not a number, the exception is caught before the board opens, and this screen
     * stays.
     */
    public void asIfContinueIsPressed() {

        offlineDbManager offlineDbManager = new offlineDbManager(PlaceOfflineBet.this, null, null, 1);
        try {
            System.out.println("SettingsPrefTime:::1");
            String prefTime = sharedP.getString("prefTime", null);
            System.out.println("SettingsPrefTime:::2" + prefTime);
            String prefSetTime = sharedP.getString("prefSetTime", null);
            System.out.println("SettingsPrefTime:::3" + prefSetTime);
            // Unless the set time is "5", prefTime is taken as minutes and stored in tempTime as
            // seconds: "3" becomes "180".
            if (!prefSetTime.equals("5")) {
                System.out.println("SettingsPrefTime:::4" + prefSetTime);
                SharedPreferences SharedPref = getSharedPreferences("myPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = SharedPref.edit();
                Integer time = Integer.parseInt(prefTime);
                System.out.println("SettingsPrefTime:::4" + prefSetTime);
                editor.putString("tempTime", Integer.toString(time * 60));
                editor.commit();
                System.out.println("SettingsPrefTime:::5" + prefSetTime);
            }

            offlineDbManager.truncate();
            offlineDbManager.shareCards();
            Intent boardIntent = new Intent(PlaceOfflineBet.this, offlineBoard.class);
            finish();
            startActivity(boardIntent);
        } catch (Exception errror) {
            System.out.println(errror + ": Exception....................>>>>>>>>>>>>>>>>>");
        }
    }


}
