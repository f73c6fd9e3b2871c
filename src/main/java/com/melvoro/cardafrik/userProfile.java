/*
 * Shows a player's profile, which may be the signed-in user's own, and handles a coin-staked game
 * request between the signed-in user and that player through Firebase Realtime Database. onCreate
 * reads the signed-in name and id from the "myPref" preferences and the profile owner from intent
 * extras. It then builds one request key that both players share by sorting their two names, and
 * attaches two live listeners. The listener on Users/<id> fills the profile rows and the action
 * bar, and the listener on ActiveGamesList/<key> decides which of the challenge, accept and reject
 * buttons appear. Challenging, accepting and rejecting each read balances or the request entry
 * once, then write every affected path in one multi-path updateChildren call.
 */
package com.melvoro.cardafrik;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class userProfile extends crashRepoting
{

    /**
     * "Please wait" text and its spinner; onCreate hides both with GONE, so they take no layout
     * space.
     */
    TextView plsWaitTv;
    /**
     * chalButProg and acceptPBar are hidden at startup, and progressBarloadProfile is hidden after
     * the first profile snapshot has been drawn.
     */
    ProgressBar plsWaitProgress,chalButProg,acceptPBar,progressBarloadProfile;
    /**
     * secondinnerLinear holds the generated profile rows and is cleared on every profile update.
     */
    LinearLayout userProfileLinearId,secondinnerLinear;
    /**
     * unique is the "<name>Vrs<name>" key shared by both players, used under ActiveGamesList and
     * Users/<id>/UserGames. logedInAs and prefUserId are the signed-in user's name and id. about
     * holds the profile's About text, which is passed on to EditProfile.
     */
    String about,acceptStatus, prefUserId, unique,logedInAs, profileOwnerId,profileOwner;
    /**
     * The profile owner's name, id and image string, taken from the launching intent's extras, or
     * from the lookup when the id is absent.
     */
    String  xtraStringUsername,xtraUserId,xtraImg;
    /**
     * Filled only when the intent carries an "alreadyChallenged" extra.
     */
    String xtraStake, xtraGameId;
    /**
     * Game_id is a fresh id generated in onCreate and used by initiateChallenge as the new game's
     * key.
     */
    String Game_id,img,prefUserProfileFIrst,win_message;
    Button challengeButton,editProfileButton,rejectButtonId,acceptButtonId;
    /**
     * Kept so that onDestroy can detach the two persistent listeners.
     */
    ValueEventListener profileListener,statusListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.inerRelativeId);

        // Both values can be null if the preferences were never written. Later equals calls on
        // logedInAs depend on it being set.
        logedInAs = getThePref("prefUsername");
        prefUserId = getThePref("prefUserId");
        SharedPreferences pref = getSharedPreferences("myPref", MODE_PRIVATE);
        prefUserProfileFIrst = pref.getString("prefUserProfileFIrst", null);

        // Hidden until the request-status listener decides whether a challenge is possible.
        challengeButton = (Button) findViewById(R.id.challegeButtonId);
        challengeButton.setVisibility(View.INVISIBLE);

        // A missing extras bundle makes getString throw. The catch only logs it, so the xtra
        // fields stay null and loadTopBar is not called from here.
        try
        {
            Intent intent = getIntent();
            Bundle dataBundle = intent.getExtras();

            xtraStringUsername = dataBundle.getString("xtraUsername");
            xtraUserId = dataBundle.getString("xtraId");
            // The "alreadyChallenged" extra carries the existing game id, and the stake comes with
            // it.
            if (getIntent().hasExtra("alreadyChallenged"))
            {
                xtraGameId = dataBundle.getString("alreadyChallenged");
                xtraStake = dataBundle.getString("xtraStake");
            }
            if (getIntent().hasExtra("xtraImg"))
            {
                xtraImg = dataBundle.getString("xtraImg");
                loadTopBar(xtraImg);
            }
            else
            {
                loadTopBar("okaformuochimezie");
            }

        } catch (Exception e)
        {
            System.out.println("the Bundle userProfile " + e);
        }
        // Progress bars and request buttons start hidden. The status listener shows the buttons
        // that fit the current request.
        acceptPBar = (ProgressBar) findViewById(R.id.progressBarProgressId);
        acceptPBar.setVisibility(View.INVISIBLE);

        chalButProg = (ProgressBar) findViewById(R.id.progressBarCHallengeButtonId);
        progressBarloadProfile = (ProgressBar) findViewById(R.id.progressBarloadProfile);
        editProfileButton = (Button) findViewById(R.id.editProfileButtonId);
        acceptButtonId = (Button) findViewById(R.id.acceptButtonId);
        rejectButtonId = (Button) findViewById(R.id.rejectButtonId);

        editProfileButton.setVisibility(View.INVISIBLE);
        chalButProg.setVisibility(View.INVISIBLE);
        acceptButtonId.setVisibility(View.INVISIBLE);
        rejectButtonId.setVisibility(View.INVISIBLE);

        // When the user is viewing their own profile, the accept progress bar stays hidden.
        if (logedInAs.equals(xtraStringUsername)) {
            acceptPBar.setVisibility(View.INVISIBLE);
        }

        if(getIntent().hasExtra("alreadyChallenged"))
            {
            challengeButton.setVisibility(View.INVISIBLE);
            }

        plsWaitTv = (TextView) findViewById(R.id.pleaseWait);
        plsWaitTv.setVisibility(View.GONE);
        plsWaitProgress = (ProgressBar) findViewById(R.id.progressBarWaitId);
        plsWaitProgress.setVisibility(View.GONE);

        secondinnerLinear = (LinearLayout) findViewById(R.id.secondinnerLinear);

        // Sorting case-insensitively gives both players the same key. For example, "Bob" viewing
        // "ada" and "ada" viewing "Bob" both produce "adaVrsBob".
        ArrayList arraylist = new ArrayList();
        arraylist.add(logedInAs);
        arraylist.add(xtraStringUsername);

        Collections.sort(arraylist, new Comparator<String>()
        {
            @Override
            public int compare(String o1, String o2)
            {
                return o1.compareToIgnoreCase(o2);
            }
        });
        unique = arraylist.get(0) + "Vrs" + arraylist.get(1);

        // The game id is generated once per screen, so each challenge sent from this screen uses
        // the same id.
        Game_id = generateId(unique);
        // Starts the live profile listener and the live request-status listener. Neither listener
        // waits for the other.
        getUserProfileDetailsFirebase();
        selectGameRequestStatus();

    }

    /**
     * Builds an id as word + (current millis / 10) + a random number from 0 to 99999. For example,
     * "adaVrsBob" with millis 123456780 and n = 42 gives "adaVrsBob1234567842". The random part
     * has no padding, so its length varies.
     */
    public String generateId(String word)
    {
        Random rand = new Random();

        int n = rand.nextInt(100000);
        String nString = Integer.toString(n);
        Long timestamp = System.currentTimeMillis() / 10;
        String timeStampeString = timestamp.toString();

        return word + timeStampeString + nString;
    }

    /**
     * Re-reads the signed-in name and id each time the screen becomes visible, so changes made on
     * another screen are picked up.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        logedInAs = getThePref("prefUsername");
        prefUserId = getThePref("prefUserId");
    }

    @Override
    public String getThePref(String str)
    {
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        String prefString = prefs.getString(str, null);
        return prefString;
    }

    /**
     * Sets the action bar's up-indicator to the profile picture. It is called from onCreate and
     * again on every profile update.
     */
    public void loadTopBar(String xtraImage) {
        System.out.println("xtraImage sting:: " +xtraImage);
        try {

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
            ActionBar.LayoutParams lp1 = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
            lp1.leftMargin = 20;
            Bitmap bmp = null;
            // Decoding is skipped for an empty string and for the fixed value onCreate passes when
            // no image extra exists. A decode failure is logged and leaves bmp null.
            if (!xtraImage.equals("") && !xtraImage.equals("okaformuochimezie")) {
                try {

                    byte[] decodedString = Base64.decode(xtraImage, Base64.DEFAULT);
                    bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    Resources res = getResources();
                    Drawable drawable = new BitmapDrawable(res, bmp);
                    actionBar.setHomeAsUpIndicator(drawable);

                } catch (Exception e) {
                    System.out.println("Exception: Load Top bar image decode:" + e);
                }
            }

            // The else-if order matters here. The two default-picture names win over a decoded
            // bitmap. On the user's own profile, a locally saved file named after the username
            // wins when it exists. The app icon is used only when nothing was decoded.
            if (xtraImage.equalsIgnoreCase("default_pic_m")) {
                actionBar.setHomeAsUpIndicator(R.drawable.default_pic_m2);
            } else if (xtraImage.equalsIgnoreCase("default_pic_f")) {
                actionBar.setHomeAsUpIndicator(R.drawable.default_pic_f2);
            } else if (xtraStringUsername.equals(logedInAs)) {
                // The image is read from app-private storage, where the file name is the username.
                if (getApplicationContext().getFileStreamPath(logedInAs).exists()) // Check if we saved a file
                {
                    Resources res = getResources();
                    Bitmap b = loadImageBitmap(getApplicationContext(), logedInAs);
                    Drawable drawable = new BitmapDrawable(res, b);
                    actionBar.setHomeAsUpIndicator(drawable);
                }
            } else if (bmp == null) {
                actionBar.setHomeAsUpIndicator(R.drawable.icon_small);
            }

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
            getSupportActionBar().setTitle(xtraStringUsername + "'s profile");
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            System.out.println("exceptions from load bar" + e);
        }

        System.out.println("xtraImage load:: " +xtraImage);

    }

    /**
     * Decodes a file from app-private storage. Returns null when the file can't be opened or
     * decoded.
     */
    public Bitmap loadImageBitmap(Context context, String imageName) {
        Bitmap bitmap = null;

        try {
            FileInputStream fiStream    = context.openFileInput(imageName);
            bitmap  = BitmapFactory.decodeStream(fiStream);
            fiStream.close();
        } catch (Exception ex) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            ex.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Re-shows the action bar when the body is tapped.
     */
    public void bodyClickedUP(View view) {
        getSupportActionBar().show();
    }

    /**
     * Opens the stake dialog. "Bet" sends the entered stake and "Skip" sends a stake of "0". Both
     * dismiss the dialog and hide the tapped button.
     */
    public void challenge(View view) {

        final Dialog dialog0 = new Dialog(userProfile.this);
        dialog0.setContentView(R.layout.stake);
        dialog0.show();
        final EditText stakeET = (EditText) dialog0.findViewById(R.id.stakeEditTextId);
        Button stakeBetBtn = (Button) dialog0.findViewById(R.id.stakeBetButton);
        Button stakeBetBtnSkip = (Button) dialog0.findViewById(R.id.stakeSkipButton);

        stakeBetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String stakeAmountString = stakeET.getText().toString();
                // Only 1 to 9 digits are accepted. The largest such value, 999999999, fits in an
                // int, so the later Integer.parseInt cannot overflow.
                if (!stakeAmountString.matches("\\d{1,9}")) {
                    Toast.makeText(userProfile.this, "Enter the coins to bet", Toast.LENGTH_LONG).show();
                    return;
                }

                Toast.makeText(userProfile.this, stakeAmountString, Toast.LENGTH_LONG).show();
                dialog0.dismiss();
                view.setVisibility(View.INVISIBLE);
                initiateChallenge(stakeAmountString);
            }
        });

        stakeBetBtnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiateChallenge("0");
                dialog0.dismiss();
                view.setVisibility(View.INVISIBLE);
            }
        });
    }



    /**
     * Accepts the pending request. It hides the request buttons first, then reads the entry once
     * to get the stored GameId and Stake that createGame needs.
     */
    public void AcceptClicked(View view)
    {
        view.setVisibility(View.INVISIBLE);
        rejectButtonId.setVisibility(View.INVISIBLE);
        challengeButton.setVisibility(View.INVISIBLE);

        FirebaseDatabase.getInstance()
                .getReference("ActiveGamesList/" + unique).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The entry must hold Stake and GameId. A missing child makes getValue() null, and
                // toString then throws inside the callback.
                String retStake = dataSnapshot.child("Stake").getValue().toString();
                String retGameId = dataSnapshot.child("GameId").getValue().toString();

                createGame(retGameId, logedInAs, xtraStringUsername, retStake);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Declines the pending request. Three single reads run in a chain: the request entry for the
     * stake, then the decliner's coins, then the challenger's coins. After that, one write refunds
     * the stake to both players and deletes the request.
     */
    public void RejectClicked(View view) {
        rejectButtonId.setVisibility(View.INVISIBLE);
        challengeButton.setVisibility(View.INVISIBLE);

        final FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
        DatabaseReference myRef = mDatabase.getReference("ActiveGamesList/" + unique);

        System.out.println("the stake dataSnapshot::" + Game_id);
        myRef.addListenerForSingleValueEvent(new ValueEventListener()
        {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                String  retStake = dataSnapshot.child("Stake").getValue().toString();
               final String retGameId= dataSnapshot.child("GameId").getValue().toString();
                System.out.println("the stake dataSnapshot::" + dataSnapshot);
                System.out.println("the stake stake::" + retStake);
                // The stake is parsed as an int. initiateChallenge stores it as a decimal string.
                final int stakeInt =Integer.parseInt(retStake);


                DatabaseReference declinerRef = mDatabase.getReference("Users/" + prefUserId);//user is declining
                declinerRef.addListenerForSingleValueEvent(new ValueEventListener()
                {

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                    {
                        String returnCoins = dataSnapshot.child("Coins").getValue().toString();
                        // Example: with a stake of 30 and a balance of 20 for the decliner, the
                        // new balance is 50.
                        final int returnCoinsInt = (Integer.parseInt(returnCoins) + stakeInt);

                        DatabaseReference challengerRef = mDatabase.getReference("Users/" + xtraUserId);//user this is the challenger
                        challengerRef.addListenerForSingleValueEvent(new ValueEventListener()
                        {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                String returnCoinsOp = dataSnapshot.child("Coins").getValue().toString();
                                System.out.println("the stake Coins::" + returnCoinsOp);
                                System.out.println("the stake Coins::" + dataSnapshot);
                                // The challenger gets the same stake back. For example, a balance
                                // of 0 with a stake of 30 becomes 30.
                                final int returnCoinsIntOp = (Integer.parseInt(returnCoinsOp) + stakeInt);

                                DatabaseReference refe = mDatabase.getReference();

                                // Putting null at a path in updateChildren deletes that node. So
                                // this single call writes both balances and removes both UserGames
                                // links, the ActiveGamesList entry and the Games node together.
                                Map<String, Object> writeToOnlineRefMap = new HashMap<String, Object>();
                                writeToOnlineRefMap.put("Users/" + prefUserId + "/Coins", String.valueOf(returnCoinsInt));
                                writeToOnlineRefMap.put("Users/" + xtraUserId + "/Coins", String.valueOf(returnCoinsIntOp));
                                writeToOnlineRefMap.put("Users/" + prefUserId + "/UserGames/" + unique, null);
                                writeToOnlineRefMap.put("Users/" + xtraUserId + "/UserGames/" + unique, null);
                                writeToOnlineRefMap.put("ActiveGamesList/" + unique, null);
                                writeToOnlineRefMap.put("Games/" + retGameId, null);
                                refe.updateChildren(writeToOnlineRefMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // The screen restarts itself once the write completes,
                                        // whether or not it succeeded, so the buttons are rebuilt
                                        // from the new state.
                                        finish();
                                        startActivity(getIntent());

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
     * Creates a new request. It reads the whole Users node once to get both balances, caps the
     * stake, deducts it from both players, and writes the request entry and game details in one
     * update.
     */
    private void initiateChallenge( final String retStake)
    {
        // The game id and paths are captured before the asynchronous read, so the callback uses
        // the values current at call time.
        final String theGameIdLocal = Game_id;
        final String activeGamePath = "ActiveGamesList/" + unique + "/";
        final String userPath = "Users/" + prefUserId + "/";
        final String gameDetailsPath = "Games/" + theGameIdLocal + "/details/";
        System.out.println("retStake::" + retStake);

        FirebaseDatabase.getInstance().getReference("Users")
                .addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                System.out.println("retStake::dataSnapshot::" + dataSnapshot);

                String profileCoin      = dataSnapshot.child(prefUserId).child("Coins").getValue().toString();
                String opponentCoinStrin      = dataSnapshot.child(xtraUserId).child("Coins").getValue().toString();
                System.out.println("retStake::dataSnapshot4444::" + opponentCoinStrin);
                int profileCoinInt =Integer.parseInt(profileCoin);
                int opponentCoinInt =Integer.parseInt(opponentCoinStrin);
                int chosenCoinInt;

                // chosenCoinInt is the smaller of the two balances.
                if (profileCoinInt < opponentCoinInt){

                    chosenCoinInt = profileCoinInt;

                }else{
                    chosenCoinInt = opponentCoinInt;
                }

                //now test if stake by either player is less than any of the coins

                int finalStakeInt = Integer.parseInt(retStake);
                // The stake is capped at the poorer player's balance. Example: balances 50 and 30
                // with a stake of 40 give a final stake of 30, and the new balances are 20 and 0.
                if (chosenCoinInt < finalStakeInt){
                    finalStakeInt = chosenCoinInt;
                }

                String finalStakeString = String.valueOf(finalStakeInt);
                String newUserCoinString = String.valueOf(profileCoinInt - finalStakeInt);
                System.out.println("newUserCoinString::" + newUserCoinString + " chosenCoin :::" + chosenCoinInt+"finalStake::" +finalStakeInt +"opponentCoinStrin:" +opponentCoinStrin+"profileCoin:" +profileCoinInt);

                // Create the game
                final Map<String, Object> placedGameDetails = new HashMap<String, Object>();
                // Both players' UserGames entries point to the same game id under the shared key.
                placedGameDetails.put("Users/" + prefUserId + "/UserGames/" + unique, theGameIdLocal);
                placedGameDetails.put("Users/" + xtraUserId + "/UserGames/" + unique, theGameIdLocal);
                placedGameDetails.put("Users/" + xtraUserId + "/Coins", (opponentCoinInt - finalStakeInt));
                // The "unanswered" status is what selectGameRequestStatus checks to show accept
                // and reject to the other player. player1 is always the challenger's id.
                placedGameDetails.put(activeGamePath + "Status", "unanswered");
                placedGameDetails.put(userPath + "Coins", newUserCoinString);
                placedGameDetails.put(activeGamePath + "GameId", theGameIdLocal);
                placedGameDetails.put(activeGamePath + "name", unique);
                placedGameDetails.put(activeGamePath + "challenger", logedInAs);
                placedGameDetails.put(activeGamePath + "challenged", xtraStringUsername);
                placedGameDetails.put(activeGamePath + "Stake", finalStakeString);
                placedGameDetails.put(activeGamePath + "timer", "10");
                placedGameDetails.put(activeGamePath + "competition", "notSet");
                placedGameDetails.put(activeGamePath + "player1", prefUserId);
                placedGameDetails.put(activeGamePath + "player2", xtraUserId);
                placedGameDetails.put(gameDetailsPath + "length", "10");
                placedGameDetails.put(activeGamePath + "length", "10");
                placedGameDetails.put(gameDetailsPath + "gameOver", "false");
                String theTag = "{\"challenger\":\"" + xtraStringUsername + "\",";
                theTag = theTag + "\"challenged\":\"" + logedInAs + "\",";
                theTag = theTag + "\"GameId\":\"" + theGameIdLocal + "\"}";

                // After completion, a toast is shown and a note is written for the other player.
                // Exceptions in this step are swallowed.
                FirebaseDatabase.getInstance().getReference().updateChildren(placedGameDetails).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        try {
                            Toast.makeText(userProfile.this, "Request Sent!", Toast.LENGTH_LONG).show();
                            String theNote = logedInAs + " sent u a request";
                            sendNOtification(theNote);

                        } catch (Exception e) {

                        }
                    }
                });

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Sets up the accepted game when a network is available. The map returned by
     * offlineDbManager.onlineCardShare is written, then the other player is notified and
     * onlineBoard is opened with a JSON-like tag.
     */
    public void createGame(String theGameId, String from, String Opponent, String stake)
    {

        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

        if(isNetworkAvailable())
        {
            offlineDbManager dbManager = new offlineDbManager(userProfile.this, null, null, 1);
            // The tag is built by plain string concatenation, so a name containing a quote changes
            // its JSON structure.
            String theTag = "{\"challenger\":\"" + xtraStringUsername + "\",";
            theTag = theTag + "\"challenged\":\"" + logedInAs + "\",";
            theTag = theTag + "\"opponent\":\"" + xtraUserId + "\",";
            theTag = theTag + "\"GameId\":\"" + theGameId + "\"}";
            final String finalTheTag = theTag;
            Map<String, Object> writeToOnlineRefMap = dbManager.onlineCardShare(unique, theGameId, from, Opponent, prefUserId, "no", stake);

            ref.updateChildren(writeToOnlineRefMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    String theNote = logedInAs + " accepted to play!";
                    sendNOtification(theNote);

                    Intent intent = new Intent(userProfile.this, onlineBoard.class);
                    intent.putExtra("xtra", finalTheTag);

                    startActivity(intent);

                }
            });
        }
        else
        {
            Toast.makeText(userProfile.this, "No Internet Connection Detected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens EditProfile and passes it the About text loaded by the profile listener.
     */
    public void editClicked(View view)
    {

        Intent intent = new Intent(userProfile.this,EditProfile.class);
        intent.putExtra("note",about);
        startActivity(intent);
    }

    /**
     * Attaches a persistent listener on Users/<xtraUserId>, which redraws the profile rows on
     * every change.
     */
    public void getUserProfileDetailsFirebase()
    {
        System.out.println("test xtraUserId"+xtraUserId);
        // With no id, the callback stores the looked-up id and calls this method again. The second
        // call passes this check and attaches the listener.
        if (xtraUserId == null) {
            // Opened from a list that knows the player by name only: the id is looked up under Users.
            userIdByName(xtraStringUsername, id -> { xtraUserId = id; getUserProfileDetailsFirebase(); });
            return;
        }
        profileListener = FirebaseDatabase.getInstance().getReference()
                .child("Users/"+xtraUserId)
                .addValueEventListener(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Clearing first stops repeated updates from stacking duplicate rows.
                        secondinnerLinear.removeAllViews();

                        // Every listed child must exist. A missing child makes getValue() null,
                        // and toString throws in the callback.
                        String profileName = dataSnapshot.child("Name").getValue().toString();
                        String profileSex  = dataSnapshot.child("Sex").getValue().toString();
                        String profileWin  = dataSnapshot.child("Wins").getValue().toString();
                        String profileLost = dataSnapshot.child("Loses").getValue().toString();
                        String profileOngoing = dataSnapshot.child("Ongoing").getValue().toString();
                        String profileImg = dataSnapshot.child("image").getValue().toString();
                        String profileCoins = dataSnapshot.child("Coins").getValue().toString();
                       about = dataSnapshot.child("About").getValue().toString();
                        // Played games is wins plus losses. For example, "7" and "3" give "10".
                        // Ongoing games are not counted.
                        int playedGames = Integer.parseInt(profileWin) + Integer.parseInt(profileLost);
                        String playedGamesString   = String.valueOf(playedGames);
                        setTextView("NAME : ",profileName + "("+profileSex+")");
                        setTextView("Coins : ",profileCoins);
                        setTextView("Played games : ",playedGamesString);
                        setTextView("Won games : ",profileWin);
                        setTextView("Lost games : ",profileLost);
                        setTextView("On going games : ",profileOngoing);
                        setTextView("About user","");
                       setTextView("",about);
                        loadTopBar(profileImg);
                        progressBarloadProfile.setVisibility(View.INVISIBLE);

                        // The edit button appears only on the user's own profile.
                        if(logedInAs.equals(xtraStringUsername)){
                            editProfileButton.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        System.out.println("Failed to read value." + firebaseError.toException());
                    }
                });

    }

    /**
     * Attaches a persistent listener on the shared request entry, which sets the request buttons
     * whenever the entry changes.
     */
    public void selectGameRequestStatus()
    {

        statusListener = FirebaseDatabase.getInstance().getReference()
                .child("ActiveGamesList/" + unique)
                .addValueEventListener(new ValueEventListener()
                {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                    {
                        // On the user's own profile, the listener only logs, and every request
                        // button stays hidden.
                        if(!xtraStringUsername.equalsIgnoreCase(logedInAs))
                        {
                            System.out.println("userTest xtraStringUsername not equals: "+Game_id);

                            // With no entry, the players have no request between them, so the
                            // challenge button is shown.
                            if(dataSnapshot.exists())
                            {
                                System.out.println("It exist: " + Game_id);

                            String status = dataSnapshot.child("Status").getValue().toString();
                            String stake = dataSnapshot.child("Stake").getValue().toString();
                            String challenger = dataSnapshot.child("challenger").getValue().toString();
                            String challenged = dataSnapshot.child("challenged").getValue().toString();
                            String theGameId = dataSnapshot.child("GameId").getValue().toString();
                            String player1s = dataSnapshot.child("player1").getValue().toString();
                            String player2s = dataSnapshot.child("player2").getValue().toString();

                            System.out.println("userTest status: "+status);

                            // opponent is whichever of player1 and player2 is not the signed-in
                            // user's id.
                            String opponent = player1s;

                            if (player1s.equalsIgnoreCase(prefUserId)) {
                                opponent = player2s;
                            }

                            // The profile owner sent an unanswered request, so the user can accept
                            // or reject it.
                            if (status.equalsIgnoreCase("unanswered") && challenger.equalsIgnoreCase(xtraStringUsername))
                            {
                                acceptButtonId.setVisibility(View.VISIBLE);
                                rejectButtonId.setVisibility(View.VISIBLE);
                                challengeButton.setVisibility(View.INVISIBLE);
                            }
                            else if (status.equalsIgnoreCase("unanswered") && challenger.equalsIgnoreCase(logedInAs))
                            {

                                challengeButton.setVisibility(View.INVISIBLE);

                            } else if (status.equalsIgnoreCase("inplay"))
                            {
                                challengeButton.setText("Continue");
                                challengeButton.setVisibility(View.VISIBLE);

                                // opReturn is the other player's name. It is the challenger,
                                // unless the signed-in user is the challenger, in which case it is
                                // the challenged player.
                                String opReturn = challenger;
                            if (logedInAs.equals(challenger)) {
                                opReturn = challenged;
                            }

                            String theTag = "{\"challenger\":\"" + challenger + "\",";
                            theTag = theTag + "\"challenged\":\"" + challenged + "\",";
                            theTag = theTag + "\"returnStatus\":\"" + status + "\",";
                            theTag = theTag + "\"opReturn\":\"" + opReturn + "\",";
                            theTag = theTag + "\"opponent\":\"" + opponent + "\",";
                            theTag = theTag + "\"GameId\":\"" + theGameId + "\"}";

                            final String finalTheTag = theTag;
                            challengeButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    Intent intent = new Intent(userProfile.this, onlineBoard.class);
                                    intent.putExtra("xtra",finalTheTag);
                                    System.out.println("userTest tag tag : "+finalTheTag);
                                    startActivity(intent);
                                }
                            });


                        } else if (status.equalsIgnoreCase((logedInAs)) || status.equalsIgnoreCase((xtraStringUsername)))
                                {
                                    challengeButton.setVisibility(View.VISIBLE);
                                }
                            }else
                            {
                                challengeButton.setVisibility(View.VISIBLE);
                                System.out.println("userTest doesnt exist : "+Game_id);
                            }
                        }
                        else
                        {
                            System.out.println("it doesnt exist:" + Game_id);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError)
                    {
                    }
                });


    }

    @Override
    protected void onDestroy()
    {
        // The same paths used to attach the listeners are used to detach them. This stops
        // callbacks from touching this screen's views after it is gone.
        super.onDestroy();
        // the profile's and the request's listeners go with the screen
        if (profileListener != null)
            FirebaseDatabase.getInstance().getReference().child("Users/" + xtraUserId).removeEventListener(profileListener);
        if (statusListener != null)
            FirebaseDatabase.getInstance().getReference().child("ActiveGamesList/" + unique).removeEventListener(statusListener);
    }

    /**
     * Appends one row of text, made of the label and the value separated by two spaces, to the
     * profile list.
     */
    public void setTextView(String retTextFirst, String retTextSec)
    {

        String setTextState = retTextFirst+"  "+retTextSec;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int leftMargin = 10;
        int topMargin = 10;
        int rightMargin = 10;
        int bottomMargin = 10;

        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        TextView rowView = new TextView(userProfile.this);

        rowView.setGravity(Gravity.LEFT);
        rowView.setGravity(Gravity.CENTER_VERTICAL);
        rowView.setTextColor(Color.parseColor("#404040"));
        rowView.setTextSize(20);
        rowView.setLayoutParams(params);
        rowView.setText(setTextState);

        secondinnerLinear.addView(rowView);

    }

    /**
     * Shows a one-time notice. Its OK button stores "OFF" for prefUserProfileFIrst and closes the
     * dialog.
     */
    public void userProfileFirst(){

        final Dialog dialog = new Dialog(userProfile.this);
        dialog.setContentView(R.layout.activity_user_profile_first_alert);
        dialog.show();

        Button okButton = (Button) dialog.findViewById(R.id.userProfileFirstButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPreference();
                dialog.dismiss();
            }
        });

    }

    public void checkForFirstTimer()
    {
        prefUserProfileFIrst.equals("ON");
    }

    /**
     * commit writes the preference synchronously, before dismiss runs.
     */
    public void setPreference(){

        SharedPreferences pref = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("prefUserProfileFIrst","OFF");
        editor.commit();
    }

    //blocking logic

    public void blockUser()
    {
        // Records the profile owner under the signed-in user's blokedUsers node, keyed by id with
        // the name as the value.
        String userPath = "Users/" + prefUserId + "/";

        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();

        Map<String, Object> writeToOnlineRefMap = new HashMap<String, Object>();
        writeToOnlineRefMap.put(userPath + "blokedUsers/" + xtraUserId,xtraStringUsername);

        rootRef.updateChildren(writeToOnlineRefMap).addOnCompleteListener(new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(@NonNull Task<Void> task)
            {
                Toast.makeText(userProfile.this,"User Bloked!",Toast.LENGTH_LONG).show();
            }
        });
    }

    //=====end of blocking logic
    //options menu logic
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        // The menu is inflated before the base class handles the call.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // android.R.id.home is the action bar's up-indicator, which loadTopBar set to the avatar.
        // Tapping it opens the image viewer with the name, image and id.
        if (id == android.R.id.home)
        {
            System.out.println("onOptionsItemSelected rom userProfile");
            Intent intent = new Intent(userProfile.this, userProfileImageView.class);
            intent.putExtra("xtra",logedInAs);
            intent.putExtra("xtraImg",xtraImg);
            intent.putExtra("xtraUserId",xtraUserId);
            startActivity(intent);

        }
        return super.onOptionsItemSelected(item);
    }
    //end options menu logic

    public void sendNOtification(String theNote)
    {

        try {

            FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
            DatabaseReference refe = mDatabase.getReference();

            // Each call overwrites the single note stored under notification/<xtraUserId>. The
            // write is not awaited.
            String notificationPath = "notification/" + xtraUserId;

            Map<String, Object> writeToOnlineRefMap = new HashMap<String, Object>();
            writeToOnlineRefMap.put(notificationPath + "/note", theNote);

            refe.updateChildren(writeToOnlineRefMap);

        } catch (Exception e) {
            System.out.println("updateReadMessage failed: " + e);
        }
    }


}
