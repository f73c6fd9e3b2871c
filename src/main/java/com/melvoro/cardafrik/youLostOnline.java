/*
 * Post-game screen that shows the "lost" image. It reads the game's names and ids from launch
 * extras, works out the opponent, and keeps a live Firebase Realtime Database listener on
 * ActiveGamesList/<unique> that decides which rematch buttons show. From there the user can offer
 * a rematch with a stake (playAgainWithUserWon, then initiateChallenge, which writes the challenge
 * and deducts coins in one update), accept the opponent's offer (AcceptRematch, then createGame,
 * which opens the board) or leave (wonOk). Fields set in onCreate are read by every callback, and
 * the listener added in selectGameRequestStatus is removed in onDestroy.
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

public class youLostOnline extends crash2 {


    Button AcceptRematchButtonId,wonRematchButtonId;
    Button removeFromListId;
    ProgressBar wonBp;


    ImageView manImgWon,textImgWon;
    /**
     * unique is the key of this pair's node under ActiveGamesList and of both players' UserGames
     * entries; opponentUserId starts from the extra and may be replaced by the lookup in onCreate.
     */
    String opponent,competitionName,unique,xtraGameId,logedInAs,opponentUserId,prefUserId,user1,user2,xtraTimeup;

    TextView winTv;
    /**
     * Kept so onDestroy can detach the exact listener added in selectGameRequestStatus.
     */
    ValueEventListener statusListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_won_online);

        //THIS LINE MAKE THE ACTIVITY TO BE PLAYABLE ONLY IN LANDSCAPE MODE
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


         // Default when no xtraTimeup extra is passed; only "1" shows the time-up text.
         xtraTimeup="2";

        wonBp=(ProgressBar)findViewById(R.id.wonBp);
        wonBp.setVisibility(View.INVISIBLE);

        // The catch covers missing extras, but competitionName is dereferenced after this block,
        // so the compete extra must be present or onCreate throws there.
        try{
            Bundle extras = getIntent().getExtras();
            xtraGameId = extras.getString("xtraGameId");
            user1=extras.getString("user1");
            user2=extras.getString("user2");
            unique=extras.getString("unique");
            opponentUserId=extras.getString("opponentUserId");
            prefUserId=extras.getString("prefUserId");
            System.out.println("entered user2: "+ user2);

            competitionName=extras.getString("compete");
            System.out.println("entered user3: "+ competitionName);


            removeFromListId =  (Button)findViewById(R.id.removeFromListId);
            wonRematchButtonId =  (Button)findViewById(R.id.wonRematchButtonId);

            AcceptRematchButtonId= (Button) findViewById(R.id.AcceptRematchButtonId);

            // Both rematch buttons start hidden; the database listener reveals whichever fits the
            // current state.
            AcceptRematchButtonId.setVisibility(View.GONE);
            wonRematchButtonId.setVisibility(View.GONE);

            if(getIntent().hasExtra("xtraTimeup")){
                xtraTimeup=extras.getString("xtraTimeup");
            }
        }catch (Exception e){
            System.out.println("YouWonOnline exception::"+e);
        }

        if(!competitionName.equals("notSet")){wonRematchButtonId.setVisibility(View.GONE);}
        System.out.println("win_message competitionName at won: "+competitionName);


        //GETTING DATA FROM SHARED PREFERENCE (THE USERNAME)
        SharedPreferences pref=getSharedPreferences("myPref",0);
        // Null when no username has been saved; the equals calls below then throw, so prefUsername
        // must have been stored before this screen opens.
        logedInAs=pref.getString("prefUsername",null);

        manImgWon= (ImageView) findViewById(R.id.manWin);
        textImgWon= (ImageView) findViewById(R.id.manWinText);

        // getIdentifier looks the drawable up by name at run time and returns 0 when none matches.
        int rsDrawableId = getResources().getIdentifier("lost", "drawable", getPackageName());
        manImgWon.setImageResource(rsDrawableId);

        if(xtraTimeup.equals("1")) {
            winTv=(TextView)findViewById(R.id.wonTimeTextId);
            winTv.setText("TIME UP !!!");
        }

        // opponent is whichever of user1 and user2 is not the logged-in user; if the username
        // matches neither, opponent stays null and the listener's first callback throws on
        // opponent.equalsIgnoreCase.
        if(logedInAs.equals(user1)) {
            opponent=user2;
        }else if(logedInAs.equals(user2)) {
            opponent=user1;
        }
        // The server's lists know the opponent by name only: the id is looked up under Users.
        crashRepoting.userIdByName(opponent, id -> opponentUserId = id);
        System.out.println("opponent1::"+opponent+"user 1::"+user1+"user2::"+user2);

        // Registered last, after opponent and logedInAs are set, because every callback of this
        // listener reads both.
        selectGameRequestStatus();
    }





    public void selectGameRequestStatus(){


        DatabaseReference reference;
        reference = FirebaseDatabase.getInstance().getReference().child("ActiveGamesList/"+unique);

        // addValueEventListener calls onDataChange once with the current value and again after
        // every change, until onDestroy removes it.
        reference.addValueEventListener(statusListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // When the opponent is the logged-in user, the buttons are left as they are.
                if(opponent.equalsIgnoreCase(logedInAs)){
                    System.out.println("it doesnt exist:"+unique);
                }else{
                    if(dataSnapshot.exists()){
                        // Each of these children must exist whenever the node exists; getValue
                        // returns null for a missing child and toString then throws.
                        String isPlayed=dataSnapshot.child("Status").getValue().toString();
                        String Stake=dataSnapshot.child("Stake").getValue().toString();
                        String challenger=dataSnapshot.child("challenger").getValue().toString();
                        String challenged=dataSnapshot.child("challenged").getValue().toString();
                        String GameId=dataSnapshot.child("GameId").getValue().toString();
                        String player1=dataSnapshot.child("player1").getValue().toString();
                        String player2=dataSnapshot.child("player2").getValue().toString();

                        System.out.println("userTest status: "+isPlayed);
                        // This local shadows the field: it is player2 when player1 is this user's
                        // id and player1 otherwise, e.g. player1 "u7", player2 "u9" and prefUserId
                        // "u7" give "u9".
                        String opponentUserId=player1;
                        if(player1.equalsIgnoreCase(prefUserId)){
                            opponentUserId=player2;
                        }
                        // Status "unanswered" is a pending rematch: if the opponent sent it,
                        // Accept is offered; if this user sent it, nothing new is offered while it
                        // waits.
                        if((isPlayed.equalsIgnoreCase("unanswered")) && (challenger.equalsIgnoreCase(opponent))){
                            AcceptRematchButtonId.setVisibility(View.VISIBLE);
                            wonRematchButtonId.setVisibility(View.GONE);
                        }else if((isPlayed.equalsIgnoreCase("unanswered")) && (challenger.equalsIgnoreCase(logedInAs))){
                            wonRematchButtonId.setVisibility(View.GONE);
                        }else if(isPlayed.equalsIgnoreCase("inplay")){
                            // In the "inplay" state visibility is left unchanged; opReturn is the
                            // other participant, challenged when this user is the challenger and
                            // challenger otherwise.
                            String opReturn=challenger;
                            if(logedInAs.equals(challenger)){
                                opReturn=challenged;
                            }
                            // A hand-built JSON object passed to onlineBoard as the xtra extra,
                            // naming both players, the status, the other participant, the opponent
                            // id and the game id.
                            String tag = "{\"challenger\":\"" + challenger + "\",";
                            tag += "\"challenged\":\"" + challenged + "\",";
                            tag += "\"returnStatus\":\"" + isPlayed + "\",";
                            tag += "\"opReturn\":\"" + opReturn + "\",";
                            tag += "\"opponent\":\"" + opponentUserId + "\",";
                            tag += "\"GameId\":\"" + GameId + "\"" + "}";



                            // A separate copy is needed because tag is reassigned, and the
                            // anonymous listener can only capture an effectively final variable.
                            String finalTag=tag;
                            // Setting this listener replaces the button's previous click handler,
                            // so after an "inplay" update the rematch button opens the running
                            // game on onlineBoard.
                            wonRematchButtonId.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent boardIntent = new Intent(youLostOnline.this, onlineBoard.class);
                                    boardIntent.putExtra("xtra", finalTag);
                                    System.out.println("userTest tag tag : "+finalTag);
                                    startActivity(boardIntent);

                                }
                            });
                        }else if((isPlayed.equalsIgnoreCase(logedInAs)) || (isPlayed.equalsIgnoreCase(opponent))){
                            // When Status holds either player's name, a new rematch can be
                            // offered, so only the rematch button shows.
                            System.out.println("opponent tag tag : "+opponent);
                            wonRematchButtonId.setVisibility(View.VISIBLE);
                            AcceptRematchButtonId.setVisibility(View.GONE);
                        }
                    }else{
                        // With no node for this pair there is no pending or running game, so a
                        // fresh rematch can be offered.
                        wonRematchButtonId.setVisibility(View.VISIBLE);
                        AcceptRematchButtonId.setVisibility(View.GONE);
                        System.out.println("userTest doesnt exist :"+unique);
                    }
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

    }




    //HELPS CHECK IF THERE IS INTERNET CONNECTION
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }




        // this is what activate when you click on the button
    public void playAgainWithUserWon(View view) {
        wonBp.setVisibility(View.INVISIBLE);
        System.out.println("playAgainWithUserWon>>>>>>");
        // The stake dialog offers Bet with a typed amount or Skip with a stake of 0; both end in
        // initiateChallenge.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.stake);
        dialog.show();
        final EditText stake = (EditText)dialog.findViewById(R.id.stakeEditTextId);
        Button stakeBet = (Button)dialog.findViewById(R.id.stakeBetButton);
        Button stakeSkip = (Button)dialog.findViewById(R.id.stakeSkipButton);

        stakeBet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String retStake=stake.getText().toString();
                // One to nine digits keeps the value within int range for parseInt in
                // initiateChallenge: the largest, 999999999, is below 2147483647. Empty, signed or
                // non-numeric text shows an error and keeps the dialog open.
                if(!retStake.matches("\\d{1,9}")){stake.setError("Coins to bet");return;}
                // Hiding the clicked button and the remove button keeps the same challenge from
                // being started again from this screen.
                view.setVisibility(View.INVISIBLE);
                removeFromListId.setVisibility(View.INVISIBLE);Toast.makeText(youLostOnline.this,retStake, Toast.LENGTH_LONG).show();
                dialog.dismiss();view.setVisibility(View.INVISIBLE);
                removeFromListId.setVisibility(View.INVISIBLE);
                initiateChallenge(retStake);
            }
        });

        stakeSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiateChallenge("0");dialog.dismiss();view.setVisibility(View.INVISIBLE);
                removeFromListId.setVisibility(View.INVISIBLE);
            }
        });
    }


    public  String generateId(String userNames){
        Random rand = new Random();
        int  randomNumber = rand.nextInt(100000);
        String randomString = Integer.toString(randomNumber);
        // current time in hundredths of a second
        String now=(Long.valueOf(System.currentTimeMillis()/10)).toString();



        // Concatenates the given names, the time in hundredths of a second and a random number
        // from 0 to 99999 that is not zero-padded, e.g. "ab", 123456789 ms and 42 give
        // "ab1234567842".
        return userNames+now+randomString;
    }


    public void AcceptRematch(View view){
        wonBp.setVisibility(View.VISIBLE);
        final DatabaseReference reference;

        // Reads the pending rematch once; createGame then reuses its GameId and Stake, with this
        // user as the challenger argument and the opponent as challenged.
        reference = FirebaseDatabase.getInstance().getReference("ActiveGamesList/"+unique);
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
               // Both children must exist; a missing one makes getValue return null and toString
               // throw.
               String Stake=dataSnapshot.child("Stake").getValue().toString();
               String gameId=dataSnapshot.child("GameId").getValue().toString();

                createGame(gameId,logedInAs,opponent,Stake);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }



    private void initiateChallenge(final String retStake){

        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        final String userNames=unique;
        // The game id starts with the pair key, and the record always goes to the same
        // ActiveGamesList node for the pair, so each new challenge overwrites that node's fields.
        final String gameId=generateId(userNames);

        final String activeGamePath = "ActiveGamesList/"+userNames+"/";
        final String userPath = "Users/"+prefUserId+"/";
        final String detailsPath = "Games/"+gameId+"/details/";

        System.out.println("retStake::"+"prefUserId"+prefUserId +" unique::"+unique+"gameId ::"+opponentUserId) ;

        // Reads the whole Users node once to get both balances; both ids must have a Coins child
        // holding an integer, or toString or parseInt throws.
        DatabaseReference refDb = FirebaseDatabase.getInstance().getReference("Users");

        refDb.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                System.out.println("retStake::dataSnapshot::"+dataSnapshot);
                String profileCoinStrin=dataSnapshot.child(prefUserId).child("Coins").getValue().toString();
                // opponentUserId is read at callback time, so it holds whatever the lookup in
                // onCreate has set by then.
                String opponentCoinStrin=dataSnapshot.child(opponentUserId).child("Coins").getValue().toString();
                System.out.println("retStake::dataSnapshot4444::"+opponentCoinStrin);
                int chosenCoin;
                int profileCoin=Integer.parseInt(profileCoinStrin);
                int opponentCoin=Integer.parseInt(opponentCoinStrin);
                // The stake is capped at the smaller balance: with 300 and 120 coins and a typed
                // 500, chosenCoin is 120 and userStake becomes 120, leaving 180 and 0.
                if(profileCoin<opponentCoin){chosenCoin=profileCoin;}else{chosenCoin=opponentCoin;}
                int userStake=Integer.parseInt(retStake);
                if(chosenCoin<userStake){userStake=chosenCoin;}
                String finalStakeStr=String.valueOf(userStake);

                String newUserCoin=String.valueOf(profileCoin-userStake);
                System.out.println("newUserCoinString::"+newUserCoin +" chosenCoin :::"+chosenCoin+"finalStake::"+userStake+  "opponentCoinStrin:"+opponentCoinStrin+"profileCoin:"+profileCoin);


                // All paths go in one updateChildren call, which the database applies as a single
                // atomic write, so the coin deductions and the challenge record are stored
                // together or not at all.
                Map<String, Object> challengeUpdates = new HashMap<>();
                challengeUpdates.put("Users/"+prefUserId+"/UserGames/"+unique, gameId);//sender
                challengeUpdates.put("Users/"+opponentUserId+"/UserGames/"+unique, gameId);//opponent
                challengeUpdates.put("Users/"+opponentUserId+"/Coins", opponentCoin-userStake);//opponent
                challengeUpdates.put(activeGamePath+"Status", "unanswered");
                // This user's Coins is stored as a String value, whereas the opponent's entry
                // above is stored as a number.
                challengeUpdates.put(userPath+"Coins", newUserCoin);
                challengeUpdates.put(activeGamePath+"GameId", gameId);
                challengeUpdates.put(activeGamePath+"name", unique);
                challengeUpdates.put(activeGamePath+"challenger", logedInAs);
                challengeUpdates.put(activeGamePath+"challenged", opponent);
                challengeUpdates.put(activeGamePath+"Stake", finalStakeStr);
                challengeUpdates.put(activeGamePath+"timer", "10");
                challengeUpdates.put(activeGamePath+"competition", "notSet");
                challengeUpdates.put(activeGamePath+"player1", prefUserId);
                challengeUpdates.put(activeGamePath+"player2", opponentUserId);
                challengeUpdates.put(detailsPath+"length", "10");
                challengeUpdates.put(activeGamePath+"length", "10");
                challengeUpdates.put(detailsPath+"gameOver", "false");


                // onComplete runs whether the write succeeded or failed, so the opponent's profile
                // opens either way.
                reference.updateChildren(challengeUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        wonBp.setVisibility(View.INVISIBLE);
                        Intent intent = new Intent(youLostOnline.this, userProfile.class);
                        intent.putExtra("xtraUsername", opponent);
                        intent.putExtra("xtraImg", "demoplayer");
                        intent.putExtra("xtraId", opponentUserId);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {


            }
        });

    }


    public void createGame(String finalgameId,String challenger,String challenged,String Stake){

        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference();

        final Map<String, Object> updateAcceptRematch;

        // The write only starts when a network is up; otherwise only a toast is shown.
        if(isNetworkAvailable()){
            offlineDbManager offManager= new offlineDbManager(this,null,null,1);
            // offlineDbManager.onlineCardShare builds the whole update map for the accepted game
            // from the pair key, game id, both names, this user's id, "no" and the stake.
            updateAcceptRematch=offManager.onlineCardShare(unique,finalgameId,challenger,challenged,prefUserId,"no",Stake);

            // This tag lists the opponent as challenger and this user as challenged, and lacks the
            // returnStatus and opReturn keys of the tag built in selectGameRequestStatus.
            String finalTag = "{\"challenger\":\"" + opponent + "\",";
            finalTag += "\"challenged\":\"" + logedInAs + "\",";
            finalTag += "\"opponent\":\"" + opponentUserId + "\",";
            finalTag += "\"GameId\":\"" + finalgameId + "\"" + "}";
            String finalTag2=finalTag;
            // As in initiateChallenge, the board opens when the write completes, whatever its
            // outcome.
            reference.updateChildren(updateAcceptRematch).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    wonBp.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(youLostOnline.this, onlineBoard.class);
                    intent.putExtra("xtra", finalTag2);
                    startActivity(intent);

                }
            });

        }else{
            Toast.makeText(this, "No Internet Connection Detected", Toast.LENGTH_SHORT).show();
        }
    }



    public void wonOk(View view) {



        Map<String, Object> updateForDeleteReq = new HashMap<>();
        // Putting null for a path in updateChildren deletes it, so only this user's UserGames
        // entry for the pair is removed; the opponent's entry and the ActiveGamesList node stay.
        updateForDeleteReq.put("Users/"+prefUserId+"/UserGames/"+unique, null);


        DatabaseReference myRef=FirebaseDatabase.getInstance().getReference();

        myRef.updateChildren(updateForDeleteReq).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {


                try{
                    Intent intent = new Intent(youLostOnline.this, online.class);
                    // finish before startActivity drops this screen from the back stack, so back
                    // from the online list does not return here.
                    finish();
                    startActivity(intent);
                }
                catch(Exception e){
                    System.out.println("Activity :: YouWonOnline::Exception " + e);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener from the same path it was added to; without this, onDataChange
        // would keep firing and touching this finished screen's views.
        FirebaseDatabase.getInstance().getReference().child("ActiveGamesList/"+unique).removeEventListener(statusListener);
    }
}
