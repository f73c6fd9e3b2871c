/*
 * Shows the winner's screen after an online match and lets the winner start or accept a rematch
 * with the same opponent. onCreate reads the pair's names and ids from the intent extras and the
 * stored username, picks the opponent, and then calls selectGameRequestStatus. That method keeps a
 * live listener on the pair's ActiveGamesList entry, and the entry's Status and challenger fields
 * decide whether the rematch button or the accept button is shown. Sending a rematch goes from the
 * stake dialog to initiateChallenge, which caps the stake by both balances and writes the
 * challenge in one multi-path update. Accepting reads the stored stake and GameId and passes them
 * to createGame, and onDestroy removes the listener through the shared statusListener field.
 */
package com.melvoro.cardafrik;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class YouWonOnline extends crash2 {



    /**
     * user1 and user2 are the two players' names from the intent, logedInAs is the name stored in
     * preferences, and unique is the pair's key under both ActiveGamesList and each user's
     * UserGames.
     */
    String user1, user2, logedInAs,unique, competitionName,xtraGameId,opponent;
    /**
     * xtraTimeup is "1" when the game ended on time and replaces the title text; any other value
     * keeps the normal text.
     */
    String xtraTimeup, prefUserId, opponentUserId;

    ImageView manImgWon;
    TextView winTv;
    ImageView textImgWon;

    Button removeFromListId;

    ProgressBar wonBp;

    Button AcceptRematchButtonId,wonRematchButtonId;
    /**
     * Kept in a field so that onDestroy can remove this exact listener instance.
     */
    ValueEventListener statusListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_won_online);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Default used when the intent has no xtraTimeup extra, so the time-up text stays hidden.
        xtraTimeup="2";


        wonBp = (ProgressBar) findViewById(R.id.wonBp);
        wonBp.setVisibility(View.INVISIBLE);
        // An exception while reading extras or finding buttons is only printed, and onCreate
        // carries on with whatever was assigned before it.
        try{

            Bundle extra = getIntent().getExtras();
            xtraGameId = extra.getString("xtraGameId");
            user1 = extra.getString("user1");
            user2 = extra.getString("user2");
            unique = extra.getString("unique");
            opponentUserId = extra.getString("opponentUserId");
            prefUserId = extra.getString("prefUserId");
            System.out.println("entered user2: "+user2);
            competitionName = extra.getString("compete");
            System.out.println("entered user3: "+competitionName);

            removeFromListId =(Button)findViewById(R.id.removeFromListId);
            wonRematchButtonId = (Button)findViewById(R.id.wonRematchButtonId);
            AcceptRematchButtonId = (Button)findViewById(R.id.AcceptRematchButtonId);
            // Both rematch buttons start hidden, and the status listener reveals whichever one
            // fits the entry's state.
            AcceptRematchButtonId.setVisibility(View.GONE);
            wonRematchButtonId.setVisibility(View.GONE);

            if(getIntent().hasExtra("xtraTimeup")){
                xtraTimeup= extra.getString("xtraTimeup");

            }



        }catch (Exception e){
            System.out.println("YouWonOnline exception::"+e);
        }



        // Any competition name other than "notSet" keeps the rematch button hidden at this point.
        if(!competitionName.equals("notSet")){
            wonRematchButtonId.setVisibility(View.GONE);
        }

        System.out.println("win_message competitionName at won: "+competitionName);



        SharedPreferences mysp = getSharedPreferences("myPref", 0);
        logedInAs = mysp.getString("prefUsername", null);

        manImgWon=(ImageView)findViewById(R.id.manWin);
        textImgWon=(ImageView)findViewById(R.id.manWinText);

        // The "won" drawable is looked up by name at runtime rather than through a generated R
        // constant.
        int imgWon = getResources().getIdentifier("won","drawable",getPackageName());
        manImgWon.setImageResource(imgWon);

        if (xtraTimeup.equals("1")){

            winTv = (TextView)findViewById(R.id.wonTimeTextId);
            winTv.setText("TIME UP !!!");
        }
        // The opponent is whichever of user1 or user2 is not the logged-in name, compared exactly;
        // if neither matches, opponent keeps its earlier value.
        if(logedInAs.equals(user1)){
            opponent=user2;
        }else if(logedInAs.equals(user2)){
            opponent=user1;
        }
        // The server's lists know the opponent by name only: the id is looked up under Users.
        crashRepoting.userIdByName(opponent, id -> opponentUserId = id);
        System.out.println("opponent1::"+opponent +"user 1::"+user1+"user2::"+user2);

        selectGameRequestStatus();
    }

    public void selectGameRequestStatus(){

        // addValueEventListener fires once with the current entry and again on every change, so
        // the buttons follow the opponent's answers while this screen is open.
        FirebaseDatabase.getInstance().getReference().child("ActiveGamesList/"+unique).addValueEventListener(statusListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                // Nothing is updated when the opponent's name equals the logged-in name, ignoring
                // case.
                if(!opponent.equalsIgnoreCase(logedInAs)){


                    if(dataSnapshot.exists()){

                        // Each child is read with getValue().toString(), so this assumes all seven
                        // children are present in the entry.
                        String status = dataSnapshot.child("Status").getValue().toString();
                        String stake = dataSnapshot.child("Stake").getValue().toString();
                        String challenger = dataSnapshot.child("challenger").getValue().toString();
                        String challenged = dataSnapshot.child("challenged").getValue().toString();
                        String GameId = dataSnapshot.child("GameId").getValue().toString();
                        String player1=dataSnapshot.child("player1").getValue().toString();
                        String player2=dataSnapshot.child("player2").getValue().toString();

                        System.out.println("userTest status: "+status);

                        // After this step player2 holds the other player's id: if player1 is not
                        // the current user, player1 is the opponent. For example, with player1
                        // "B", player2 "A" and prefUserId "A", player2 becomes "B".
                        if(!player1.equalsIgnoreCase(prefUserId)){

                            player2 = player1;

                        }

                        // An unanswered request whose challenger is the opponent means they asked
                        // for the rematch, so the accept button appears in place of the rematch
                        // button.
                        if (status.equalsIgnoreCase("unanswered")&&challenger.equalsIgnoreCase(opponent)) {

                            AcceptRematchButtonId.setVisibility(View.VISIBLE);
                            wonRematchButtonId.setVisibility(View.GONE);



                        } else if(status.equalsIgnoreCase("unanswered")&&challenger.equalsIgnoreCase(logedInAs)){
                            // An unanswered request sent by this user keeps the rematch button
                            // hidden while the opponent decides.
                            wonRematchButtonId.setVisibility(View.GONE);


                        } else if (status.equalsIgnoreCase("inplay")) {


                            // Both branches below overwrite this value, leaving opReturn as
                            // whichever of challenger or challenged is not the logged-in user.
                            String opReturn= challenged;

                            if(logedInAs.equals(challenger)){
                                opReturn=challenged;
                            }else{
                                opReturn=challenger;
                            }

                            // The tag is a JSON object built by string concatenation with the keys
                            // challenger, challenged, returnStatus, opReturn, opponent (the other
                            // player's id from above) and GameId, and onlineBoard receives it as
                            // the "xtra" extra.
                            String tag = "{\"challenger\":\"" + challenger + "\",";
                            tag += "\"challenged\":\"" + challenged + "\",";
                            tag +="\"returnStatus\":\""+status+"\",";
                            tag += "\"opReturn\":\"" + opReturn+ "\",";
                            tag += "\"opponent\":\"" + player2+ "\",";
                            tag +="\"GameId\":\""+GameId+"\"}";


                            final String theTag = tag;

                            // For a game already in play, only the button's click action is set
                            // here, so that it opens the board; its visibility stays as earlier
                            // updates left it.
                            wonRematchButtonId.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent gameboard = new Intent(YouWonOnline.this, onlineBoard.class);
                                    gameboard.putExtra("xtra", theTag);
                                    System.out.println("userTest tag tag : "+theTag);
                                    startActivity(gameboard);
                                }
                            });



                        } else if(status.equalsIgnoreCase(logedInAs)||status.equalsIgnoreCase(opponent)){

                            // When Status holds either player's name, compared ignoring case, the
                            // rematch button is offered and the accept button is hidden.
                            System.out.println("opponent tag tag : "+opponent);

                            wonRematchButtonId.setVisibility(View.VISIBLE);
                            AcceptRematchButtonId.setVisibility(View.GONE);


                        }




                    }else{


                        // With no entry for this pair there is no pending challenge, so the
                        // rematch button is offered.
                        wonRematchButtonId.setVisibility(View.VISIBLE);
                        AcceptRematchButtonId.setVisibility(View.GONE);

                        System.out.println("userTest doesnt exist :"+unique);

                    }

                }else{

                    System.out.println("it doesnt exist:"+unique);

                }

            }

            // Read errors are ignored, and the buttons keep their current state.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });



    }

    /**
     * Returns true only when there is an active network and it reports itself connected; no active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * Takes a View as a layout click handler does. It shows the progress bar and a stake dialog,
     * and both dialog buttons end in initiateChallenge.
     */
    public void playAgainWithUserWon(View view) {

        System.out.println("playAgainWithUserWon>>>>>>");
        wonBp.setVisibility(View.VISIBLE);
        final Dialog dialog = new Dialog(YouWonOnline.this);
        dialog.setContentView(R.layout.stake);
        dialog.show();

        final EditText editText = (EditText) dialog.findViewById(R.id.stakeEditTextId);
        Button yes = (Button) dialog.findViewById(R.id.stakeBetButton);
        Button no = (Button) dialog.findViewById(R.id.stakeSkipButton);


        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String stake = editText.getText().toString();
                // Accepting only 1 to 9 digits rules out a minus sign and keeps the later parseInt
                // in range, since 999,999,999 is below Integer.MAX_VALUE.
                if (!stake.matches("\\d{1,9}")) { editText.setError("Coins to bet"); return; }


                // v is the dialog's bet button, hidden along with the remove button so the
                // challenge is not sent twice from this screen.
                v.setVisibility(View.INVISIBLE);
                removeFromListId.setVisibility(View.INVISIBLE);

                Toast.makeText(YouWonOnline.this,stake,Toast.LENGTH_LONG).show();
                dialog.dismiss();
                v.setVisibility(View.INVISIBLE);
                removeFromListId.setVisibility(View.INVISIBLE);
                initiateChallenge(stake);
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping sends a zero stake, and initiateChallenge is started before the dialog
                // is dismissed.
                initiateChallenge("0");
                dialog.dismiss();
                v.setVisibility(View.INVISIBLE);
                removeFromListId.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * The id is the game name, then the time in tens of milliseconds, then a random number from 0
     * to 99999, joined without padding. For example, name "ab", time 12345 and random 7 give
     * "ab123457".
     */
    public String generateId(String gameName) {
        String id = "";

        Random random = new Random();
        String num = Integer.toString(random.nextInt(100000));

        Long time = System.currentTimeMillis() / 10L;



        String timeString = time.toString();

        id += gameName;
        id += timeString;
        id += num;


        return id;

    }

    /**
     * Reads the pair's entry once and starts the game with the stored Stake and GameId, with the
     * logged-in user and the opponent as players.
     */
    public void AcceptRematch(View view) {


        FirebaseDatabase.getInstance().getReference("ActiveGamesList/"+unique).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                String retStake = dataSnapshot.child("Stake").getValue().toString();


                String GameId = dataSnapshot.child("GameId").getValue().toString();

                createGame(GameId, logedInAs, opponent, retStake);


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    /**
     * Reads the whole Users node once so that both players' balances come from the same snapshot.
     */
    private void initiateChallenge(final String retStake) {



        // The new GameId is prefixed with the pair key.
        String GameId = generateId(unique);


        // These path prefixes all go into one map, so updateChildren applies every write in a
        // single call.
        String activeGame = "ActiveGamesList/" + unique + "/";
        String player1 = "Users/" + prefUserId + "/";
        String details = "Games/" + GameId + "/details/";

        System.out.println("retStake::prefUserId"+prefUserId+" unique::"+unique+"gameId ::"+opponentUserId);
        FirebaseDatabase.getInstance().getReference("Users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                System.out.println("retStake::dataSnapshot::"+dataSnapshot);

                String newUserCoinString = "";
                // Both balances are stored as text and parsed, and both users' Coins children are
                // assumed to exist.
                String profileCoin = dataSnapshot.child(prefUserId).child("Coins").getValue().toString();
                String opponentCoinString = dataSnapshot.child(opponentUserId).child("Coins").getValue().toString();
                System.out.println("retStake::dataSnapshot4444::"+opponentCoinString);

                int userCoin = Integer.parseInt(profileCoin);
                int opponentCoin = Integer.parseInt(opponentCoinString);
                int chosenCoin = 0;



                // chosenCoin is the smaller of the two balances.
                if(userCoin<opponentCoin){
                    chosenCoin=userCoin;
                }else{
                    chosenCoin=opponentCoin;
                }

                int finalStake = Integer.parseInt(retStake);

                // The stake is capped at the poorer player's balance. For example, balances 300
                // and 120 with a stake of "500" give a stake of 120, leaving 180 and 0.
                if(chosenCoin<finalStake){
                    finalStake=chosenCoin;
                }

                // A negative balance makes chosenCoin, and so the stake, negative; the floor keeps
                // the stake at 0.
                if(finalStake<0){
                    finalStake=0;
                }

                String stakeString=String.valueOf(finalStake);


                // Both players are debited now, when the challenge is sent, not when it is
                // accepted.
                int userRemaining = userCoin-finalStake;

                newUserCoinString = String.valueOf(userRemaining);


                System.out.println("newUserCoinString::"+newUserCoinString+" chosenCoin :::"+chosenCoin
                        +"finalStake::"+finalStake+"opponentCoinStrin:"+
                        opponentCoinString +"profileCoin:"+profileCoin);

                Map<String, Object> updateProfile = new HashMap<>();

                updateProfile.put("Users/" + prefUserId + "/UserGames/" + unique, GameId);
                updateProfile.put("Users/" + opponentUserId + "/UserGames/" + unique, GameId);

                int opponentRemaining = opponentCoin-finalStake;

                // The opponent's balance is written as an integer, while the current user's
                // balance below is written in its string form.
                updateProfile.put("Users/" + opponentUserId + "/Coins", opponentRemaining);

                // Status "unanswered" with this user as challenger is the state that makes the
                // opponent's listener show the accept button.
                updateProfile.put(activeGame + "Status", "unanswered");
                updateProfile.put(player1 + "Coins",newUserCoinString);
                updateProfile.put(activeGame + "GameId", GameId);
                updateProfile.put(activeGame + "name", unique);
                updateProfile.put(activeGame + "challenger", logedInAs);
                updateProfile.put(activeGame + "challenged", opponent);
                updateProfile.put(activeGame + "Stake", stakeString);
                // Timer and length are fixed at "10" for every rematch.
                updateProfile.put(activeGame + "timer", "10");
                updateProfile.put(activeGame + "competition", "notSet");
                updateProfile.put(activeGame + "player1", prefUserId);
                updateProfile.put(activeGame + "player2", opponentUserId);
                updateProfile.put(details + "length", "10");
                updateProfile.put(activeGame + "length", "10");
                updateProfile.put(details + "gameOver", "false");


                // onComplete runs whether the update succeeded or failed, and then opens the
                // opponent's profile screen.
                FirebaseDatabase.getInstance().getReference().updateChildren(updateProfile).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        wonBp.setVisibility(View.INVISIBLE);
                        Intent wonAgainIntent = new Intent(YouWonOnline.this,userProfile.class);
                        wonAgainIntent.putExtra("xtraUsername",opponent);
                        wonAgainIntent.putExtra("xtraImg","sampleplayerimage");
                        wonAgainIntent.putExtra("xtraId",opponentUserId);
                        startActivity(wonAgainIntent);

                    }
                });



            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }



    /**
     * Works only with a network connection. The write map comes from
     * offlineDbManager.onlineCardShare and is sent in one updateChildren call before the board
     * opens.
     */
    public void createGame(String GameId,String logedInAs,String opponent, String retStake){

        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();

        if(isNetworkAvailable()){


        offlineDbManager db = new offlineDbManager(YouWonOnline.this, null, null, 1);

        // the tag is built from the activity's own users, not the parameters
        String tag = "{\"challenger\":\"" + this.opponent + "\",";
        // In the tag the opponent is the challenger and the logged-in user is the one challenged,
        // which matches the accepting side.
        String tag1 = tag + "\"challenged\":\"" + this.logedInAs + "\",";
        tag1 += "\"opponent\":\"" + opponentUserId + "\",";

        final String theTag = tag1 + "\"GameId\":\"" + GameId + "\"}";


        Map<String, Object> updateProfile = db.onlineCardShare(unique, GameId, logedInAs, opponent, prefUserId, "no", retStake);


        // The board opens once the write finishes, whether it succeeded or not.
        dbRef.updateChildren(updateProfile).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Intent gameboard = new Intent(YouWonOnline.this, onlineBoard.class);
                gameboard.putExtra("xtra", theTag);
                startActivity(gameboard);
            }
        });

    }else{
        Toast.makeText(YouWonOnline.this,"No Internet Connection Detected",Toast.LENGTH_SHORT).show();
    }

    }

    /**
     * Writing null to this user's UserGames entry for the pair deletes it. Once the write
     * completes, this screen finishes and the online screen opens.
     */
    public void wonOk(View view) {

        Map<String, Object> userMap = new HashMap<>();

        userMap.put("Users/" + prefUserId + "/UserGames/" + unique, null);
        FirebaseDatabase.getInstance().getReference().updateChildren(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                try {
                    Intent gameIntent = new Intent(YouWonOnline.this, online.class);

                    finish();
                    startActivity(gameIntent);

                }catch(Exception e){
                    System.out.println("Activity :: YouWonOnline::Exception "+e);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in selectGameRequestStatus from the same ActiveGamesList
        // path, so it stops updating buttons after this screen is gone.
        FirebaseDatabase.getInstance().getReference().child("ActiveGamesList/"+unique).removeEventListener(statusListener);
    }

}
