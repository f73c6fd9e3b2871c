/*
 * Shows one tournament from Competitions/<xtra> and lets the signed-in user join it. Joining has
 * two stages. First, joinCompAsync sends the competition key and username to a server endpoint. On
 * a "success" reply, joinCompetition reads playersList and either registers the user as waiting
 * under the server's game id, or pairs them with the first waiting player. Pairing then calls
 * shareCards to write the shared game records. competeXtra and logedInAs, both set in onCreate,
 * feed every later path; prefUserId is inherited.
 */
package com.melvoro.cardafrik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class competitionDetails extends crashRepoting {


    ProgressBar competeBar;
    ProgressBar onloadPb;
    boolean  exist;
    /**
     * The competition key from the "xtra" intent extra, used in every database path and in the
     * server request.
     */
    String competeXtra;
    Bitmap bmp;
    String comName,logedInAs,theId;
    boolean picAvailable ;
    Button competeButtonId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_details);

       // The username saved in myPref, or null if none was saved; it is the player's key under
       // playersList.
       logedInAs  =  getSharedPreferences("myPref",MODE_PRIVATE).getString("prefUsername",null);
       getSupportActionBar().setDisplayShowHomeEnabled(true);
       getSupportActionBar().setTitle("TOURNAMENT");


        Bundle bdnew = getIntent().getExtras();
        // The starting intent must carry extras with "xtra"; getExtras() returns null otherwise
        // and this line throws.
        competeXtra = bdnew.getString("xtra");
        System.out.println("competeXtra" + competeXtra);
        competeBar = (ProgressBar)findViewById(R.id.competeProgressBarId);
        onloadPb = (ProgressBar)findViewById(R.id.onloadPb);
        competeButtonId = (Button)findViewById(R.id.competeButtonId);

        competeBar.setVisibility(View.INVISIBLE);
        onloadPb.setVisibility(View.VISIBLE);
        // These visibilities are overridden at once by competeDetail, which hides onloadPb and
        // shows the button before any data arrives.
        competeButtonId.setVisibility(View.INVISIBLE);




        competeDetail();



    }

    /**
     * True only when an active network reports itself connected; this says nothing about whether
     * the server is reachable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Meant for Firebase Storage tasks, since the cast assumes the failure is a StorageException.
     */
    class MyFailureListener implements OnFailureListener {

        @Override
        public void onFailure(@NonNull Exception exception) {
            StorageException e = (StorageException) exception;
            int errorCode = e.getErrorCode();
            String errorMessage = e.getMessage();
        }
    }

    /**
     * Saves str as prefUsername with commit(), which writes synchronously; a null str removes the
     * key.
     */
    public void logoutPreference(String str){
        //store the pref username
        SharedPreferences sp = getSharedPreferences("myPref",MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("prefUsername",str);
        spe.commit();
    }

    public void competeDetail(){
        final LinearLayout detailLinear = (LinearLayout) findViewById(R.id.detailLinearId);
        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        detailParams.height = 120;
        // The spinner is hidden and the button shown before the read below completes.
        onloadPb.setVisibility(View.INVISIBLE);
        competeButtonId.setVisibility(View.VISIBLE);

        FirebaseDatabase.getInstance().getReference("Competitions/" + competeXtra).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {



                // The nodes name, price and numberOfGames must all exist, or toString() on a null
                // value throws inside the callback.
                final String competName = dataSnapshot.child("name").getValue().toString();
                String competPrice = dataSnapshot.child("price").getValue().toString();
                String competNumberOfGame = dataSnapshot.child("numberOfGames").getValue().toString();

                TextView detailText = new TextView(competitionDetails.this);
                detailText.setGravity(Gravity.LEFT);
                // This call replaces the gravity set just above, so only CENTER_VERTICAL applies.
                detailText.setGravity(Gravity.CENTER_VERTICAL);
                detailText.setTextColor(Color.parseColor("#404040"));
                detailText.setTextSize(20);

                // Produces three lines separated by <br/>, each indented with non-breaking spaces.
                // For example, name "Weekend Cup", price 50 and 3 games gives "Weekend Cup",
                // "Price: 50" and "Number Of Games: 3".
                detailText.setText(Html.fromHtml("<font color='#404040'>" + "&nbsp;  " + competName + "</font>" + "<font color='#404040'>" + "<br/>" + "&nbsp;  Price: "  + competPrice + "</font>" + "<font color='#404040'>" + "<br/>" + "&nbsp;  Number Of Games: "  + competNumberOfGame + "</font>"));


                // Each call appends a new TextView, so calling competeDetail twice would show the
                // details twice.
                detailLinear.addView(detailText);


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    /**
     * Compresses to JPEG at quality 100 and encodes with Base64.DEFAULT, which inserts line breaks
     * into the output.
     */
    public String fromBitMaptoString(Bitmap bitmapPassed)
    {
        String theBase64String = null;
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmapPassed.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] imgBytes = bos.toByteArray();
            theBase64String = Base64.encodeToString(imgBytes, Base64.DEFAULT);
        }catch(Exception e){
            // returns null on failure
        }
        return theBase64String;
    }



    public void onclickCompete(View view) {

        if(isNetworkAvailable()) {

            // Runs on the thread pool executor, so the request does not queue behind other
            // AsyncTasks on the default serial executor.
            new joinCompAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, competeXtra, logedInAs);
        }

        else{
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }



    }
    /** Joins in the database once the server has said success, under the server's game id. */
    public void joinCompetition(String gamenumber, String gameid){
        // Reads the whole playersList once and decides from that snapshot whether to wait or to
        // pair.
        FirebaseDatabase.getInstance().getReference("Competitions/" + competeXtra+ "/playersList").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // "false" marks that no partner was found, and the same string is stored as paired
                // for a waiting player. wasPairedWith carries the partner's game id.
                String pairWith = "false";
                String wasPairedWith   = "none";

                if (!dataSnapshot.hasChild(logedInAs)) {

                    // Takes the first matching child in snapshot order. Every child must have
                    // gamenumber, paired, status and gameId, or toString() throws.
                    for (DataSnapshot shot : dataSnapshot.getChildren()) {

                        String shotGameNumber = shot.child("gamenumber").getValue().toString();
                        String paired = shot.child("paired").getValue().toString();
                        String status = shot.child("status").getValue().toString();
                        String pairedWith   = shot.child("gameId").getValue().toString();
                        System.out.println("gamenumber" + shotGameNumber + "shot::" + shot);

                        // A partner qualifies only with the same game number, paired "false" and
                        // status "unanswered"; for example, a waiting entry {gamenumber "1",
                        // paired "false", status "unanswered"} matches a join for game "1".
                        if(shotGameNumber.equalsIgnoreCase(gamenumber) && paired.equalsIgnoreCase("false") && status.equalsIgnoreCase("unanswered")){
                            // The partner's key is their username, and their stored gameId becomes
                            // the game both players share.
                            pairWith = shot.getKey();
                            wasPairedWith = pairedWith;
                            break;

                        }

                    }

                    Toast.makeText(competitionDetails.this, "pairWith:" + pairWith, Toast.LENGTH_LONG).show();


                    String playersPath = "Competitions/" + competeXtra + "/playersList/";
                    Map updates = new HashMap();
                    DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

                    // no waiting player found: register as waiting
                    if (pairWith.equalsIgnoreCase("false")) {

                        // No partner was found, so the user waits with status "unanswered" under
                        // the gameid issued by the server.
                        updates.put(playersPath + logedInAs + "/gamenumber", gamenumber);
                        updates.put(playersPath + logedInAs + "/paired", pairWith);
                        updates.put(playersPath + logedInAs + "/status", "unanswered");
                        updates.put("Users/" + prefUserId + "/UserGames/" + gameid,true);
                        System.out.println("this ran one");
                        updates.put(playersPath + logedInAs + "/gameId", gameid);


                        // All entries go in one updateChildren call, so they are applied together.
                        mDatabase.updateChildren(updates);


                    }

                    else if (!(pairWith.equalsIgnoreCase("false"))) {
                        // The waiting partner is marked as paired with this user, and both entries
                        // move to "inplay".
                        updates.put(playersPath + pairWith + "/paired", logedInAs);
                        updates.put(playersPath+ pairWith + "/status", "inplay");
                        // In this branch the user's UserGames gets the partner's game id; the
                        // gameid from the server is not written.
                        updates.put("Users/" + prefUserId + "/UserGames/" + wasPairedWith,true);

                        updates.put(playersPath+ logedInAs + "/gamenumber", gamenumber);
                        updates.put(playersPath+ logedInAs + "/paired", pairWith);
                        updates.put(playersPath+ logedInAs + "/status", "inplay");
                        updates.put(playersPath + logedInAs + "/gameId", wasPairedWith);

                        System.out.println("this ran two");
                        mDatabase.updateChildren(updates);



                        // The waiting player becomes player1 (challenger) and the joining user
                        // player2 (challenged).
                        String player1 = pairWith;
                        String player2 = logedInAs;
                        String crdnumber = "0";
                        shareCards(wasPairedWith, player1, player2, crdnumber);
                    }
                }

                else{
                    // The user is already listed: a "lost" status blocks rejoining, and any other
                    // status means they already joined.
                    String theStatus = dataSnapshot.child(logedInAs).child("status").getValue().toString();

                    if(theStatus.equalsIgnoreCase("lost")){
                        Toast.makeText(competitionDetails.this, "Can't rejoin this Tournament", Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(competitionDetails.this, "You already joined ", Toast.LENGTH_LONG).show();
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                // A cancelled read is only logged; the user sees nothing.
                System.out.println("databaseError::" + databaseError);

            }
        });

    }



    public void shareCards(String GAMEID, String player1, String player2,String crdnumber)
    {
        final String thepath = "ActiveGamesList/" +GAMEID + "/";
        String gamepath = "Games/" +GAMEID + "/";
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        if(isNetworkAvailable()){
            String typeOfgame = "yes";
            // onlineCardShare returns the map of card entries, and the game metadata is added to
            // that same map so everything goes out in one update.
            offlineDbManager dbm = new offlineDbManager(competitionDetails.this, null, null, 1);
            final Map mp =  dbm.onlineCardShare(GAMEID,GAMEID,player1, player2, prefUserId,typeOfgame,crdnumber);

            mp.put("Users/" + prefUserId + "/UserGames/" + GAMEID,true);
            mp.put(thepath + "Status", "inplay");
            // ServerValue.TIMESTAMP is replaced by the server's clock when the write is applied.
            mp.put(gamepath + "startTime", ServerValue.TIMESTAMP);
            // What the board and the result screens read, as the challenge path writes it; player1 is known by name only.
            mp.put(thepath + "competition", competeXtra);
            mp.put(thepath + "GameId", GAMEID);
            mp.put(thepath + "challenger", player1);
            mp.put(thepath + "challenged", player2);
            mp.put(thepath + "Stake", "0");
            // player2's id is the current user's, because the joining user is always player2 here.
            mp.put(thepath + "player2", prefUserId);
            mp.put(thepath + "length", "10");
            mp.put(gamepath + "details/length", "10");
            mp.put(gamepath + "details/gameOver", "false");
            // The whole map is written only inside this success callback, after player1's id is
            // added. If the callback never fires, none of the game entries are written.
            userIdByName(player1, new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String player1Id) {
                    mp.put(thepath + "player1", player1Id);
                    mDatabase.updateChildren(mp);
                }
            });

            // Printed before the write happens, since the id lookup is asynchronous.
            System.out.println("shareCards in competition details completed");
        }

        else{
            Toast.makeText(competitionDetails.this, "No Internet Connection Detected", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * The game id joins the current milliseconds, the username and a random 0–9999; for example
     * 123, "ada" and 42 give "123ada42".
     */
    public void CreateChallenge(){
        int r = 0, high = 10000;
        Random rand = new Random();
        r = rand.nextInt(high);
        String gameID = System.currentTimeMillis() + logedInAs + r + "";
        String thepath = "ActiveGamesList/" +gameID + "/";
        String gamepath = "Games/" +gameID + "/";
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        Map mp = new HashMap();
        mp.put("Users/" + prefUserId + "/UserGames/" + gameID,true);
        mp.put(thepath+"Status", "unanswered");
        mp.put(gamepath + "startTime", ServerValue.TIMESTAMP);
        mDatabase.updateChildren(mp);

    }




    /**
     * Takes the parameters [competition key, username] and yields the first line of the server
     * response, or null on failure.
     */
    public class joinCompAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            competeBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {

            String compName ;
            String plaName  ;


            final String pla_name= "playerName";


            String result = null;
            compName = arg0[0];
            plaName  = arg0[1];

            System.out.println(" Competion doInBackground:>>" + compName);

            try{
                // Both parameter names and values are URL-encoded; for example, competition "Cup
                // 1" is sent as competName=Cup+1 and the username under playerName.
                String server_url = "https://www.cardgame.example/androidphp/joinCompetition.php?competName=" +  URLEncoder.encode(compName, "UTF-8") + "&" + URLEncoder.encode(pla_name, "UTF-8") + "=" + URLEncoder.encode(plaName, "UTF-8");
                URL url = new URL(server_url);
                HttpURLConnection httpsURLConnection = (HttpURLConnection)url.openConnection();
                // getInputStream() throws for an HTTP error status, so such replies end in the
                // catch with result left null.
                InputStreamReader inputStreamReader = new InputStreamReader(httpsURLConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);


                // Only the first line is read, so the server's JSON reply must fit on one line.
                result = bufferedReader.readLine();
            } catch(Exception e){
                System.out.println(">>joinCompetitions ERROR" + e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            competeBar.setVisibility(View.INVISIBLE);
            System.out.println(">>joinCompetitions returned" + result);


            try {
                // A null result throws here and is caught below, so a failed request shows no
                // message.
                JSONObject jb = new JSONObject(result.trim());
                // The "success" field carries the signal: "success", "redirect", or anything else,
                // which only shows the message.
                String signal = jb.getString("success");
                String message = jb.getString("message");

                Toast.makeText(competitionDetails.this, message, Toast.LENGTH_LONG).show();

                if (signal.equals("success")) {
                    // Always joins game number "1" with the server's gameId. gamesInPlay is
                    // started without waiting for the join to complete.
                    joinCompetition("1", jb.getString("gameId"));
                    Intent gamesIntent = new Intent(competitionDetails.this,gamesInPlay.class);
                    startActivity(gamesIntent);
                }

                else if (signal.equals("redirect")) {
                    // On "redirect", opens verifyMail with the username and the source marker
                    // "second".
                    Intent inew = new Intent(competitionDetails.this,verifyMail.class);
                    inew.putExtra("xtraUsername", logedInAs);
                    inew.putExtra("xtraFromPage", "second");
                    startActivity(inew);
                }

            }

            catch (Exception e) {
                System.out.println("joinCompetitions error:"+e);

            }

        }

    }


}
