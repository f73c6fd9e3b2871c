/*
 * Shows the signed-in player's games in one competition as a list of buttons and keeps that list
 * refreshed. onCreate and onResume start gamesInPlayAsync, which fetches one line of JSON for the
 * user and for the competition passed in the "xtra" extra. Its onPostExecute rebuilds the buttons
 * and, while inFocus is true, schedules reGInPlayAsyncs to fetch again after 15 seconds, so the
 * list reloads in a loop that onStop and onDestroy end by clearing inFocus. Each button carries a
 * JSON tag describing its game. A tap (clickListen) opens the won, lost or board screen, and a
 * long press (longClick) offers to end an unfinished game through endGameAsyn or hide a finished
 * one through removeFromeGamesInPlay.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class tournamentInPlayGameList extends AppCompatActivity {

    LinearLayout linear; LinearLayout.LayoutParams params;ProgressBar pbar;
    TextView noPending;LinearLayout gamesInPlayLinear;LinearLayout compInPlayLinear;
    /**
     * logedInAs is the stored login name; it is sent with every request and compared with the
     * challenger, winner and turn fields. inFocus is set by onCreate and onResume and cleared by
     * onStop and onDestroy; every new fetch and every 15-second reschedule checks it first.
     */
    String logedInAs; boolean inFocus; String xtraCompName;
    /**
     * gameId holds the id of the game last confirmed in a long-press dialog; endGameAsyn reads it
     * when it finishes.
     */
    Bitmap bmp;boolean picAvailable;String gameId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournament_in_play_game_list);

        // Must be true before reuAsyncs below, which starts a fetch only when inFocus is set.
        inFocus = true;

        SharedPreferences getPreference = getSharedPreferences("myPref", MODE_PRIVATE);
        // Null when no name has been stored under prefUsername.
        logedInAs = getPreference.getString("prefUsername", null);

        Bundle b = getIntent().getExtras();
        // getExtras returns null for an intent with no extras, so the starting intent must carry
        // extras. The "xtra" value is the competition name sent as CompetitionName on every fetch.
        xtraCompName = b.getString("xtra");


        // The fetch starts before the views below are looked up. onPostExecute runs on the main
        // thread only after onCreate has returned, so those fields are set by the time the reply
        // is drawn.
        reuAsyncs();

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        params.height = 90;

        noPending = (TextView)findViewById(R.id.noPendingChallengesId);
        gamesInPlayLinear = (LinearLayout)findViewById(R.id.gamesInPlayLinearId);
        compInPlayLinear = (LinearLayout)findViewById(R.id.competionInPlayLinearId);



        // Stays hidden until a reply with no keys arrives.
        noPending.setVisibility(View.INVISIBLE);

        reuseLoadTopBar("Tournament Game List");


    }

    public void reuseLoadTopBar(String topTitle){
        System.out.println("reuseLoadTopBar: gamesInPlay:  "+logedInAs);
        ActionBar actionBar = getSupportActionBar();
        // OR-ing the flag adds the custom-view option and keeps every display option already set.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        layoutParams.leftMargin = 20;

        // The profile picture is kept in the app's private files under the username. If that file
        // exists it is decoded and used as the up indicator; otherwise the bundled small icon is
        // used.
        if (getApplicationContext().getFileStreamPath(logedInAs).exists()) {
            Resources resource = getResources();
            bmp = reuseLoadImageBitmap(getApplicationContext(), logedInAs);

            actionBar.setHomeAsUpIndicator(new BitmapDrawable(resource, bmp));
            picAvailable = true;
        }else{
            actionBar.setHomeAsUpIndicator(R.drawable.icon_small);
            picAvailable = true;
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        getSupportActionBar().setTitle(topTitle);

        // The up indicator set above is drawn only once home-as-up is enabled.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Opens the app-private file named imageId and decodes it into a Bitmap. It returns null when
     * the file cannot be opened, because the exception is caught and logged. It also returns null
     * when decodeStream cannot read the data as an image.
     */
    public static Bitmap reuseLoadImageBitmap(Context context, String imageId)
    {
        Bitmap bitmap = null;
        try
        {
            FileInputStream fiStream    = context.openFileInput(imageId);
            bitmap                      = BitmapFactory.decodeStream(fiStream);
            fiStream.close();
        }
        catch (Exception e)
        {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Starts a single fetch when a network is up and the screen is in focus. Unlike
     * reGInPlayAsyncs, when offline it only shows a toast and posts no retry, so from here the
     * loop is restarted only by onResume.
     */
    public void reuAsyncs(){
        boolean netAvailable = isNetworkAvailable();
        if(netAvailable) {

            if (inFocus) {
                gamesInPlayAsync gPlayServe = new gamesInPlayAsync();
                // From Honeycomb on, execute runs tasks one at a time on a shared serial executor.
                // The thread pool lets this fetch run alongside the end-game and remove tasks
                // instead of queuing behind them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    gPlayServe.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[] { logedInAs });
                else
                    gPlayServe.execute(new String[] { logedInAs });

            }

        }else{
            Toast.makeText(tournamentInPlayGameList.this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Compresses the bitmap as JPEG at quality 100 and Base64-encodes the bytes with the DEFAULT
     * flags. It returns null if compressing or encoding throws, for example on a null bitmap.
     */
    public String fromBitMaptoString(Bitmap bitmap){
        String encoded = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            return encoded = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

        }catch (Exception e){

        }
        return encoded;
    }


    /**
     * Entry point of the refresh loop, called from the 15-second timers. While offline and still
     * in focus it posts itself again every 15 seconds. Once a network is back, it starts a fetch
     * whose onPostExecute continues the loop.
     */
    public void reGInPlayAsyncs(){
        boolean netAvailable = isNetworkAvailable();
        if(netAvailable) {
            if (inFocus) {

                gamesInPlayAsync gPlayServe = new gamesInPlayAsync();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    gPlayServe.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[] { logedInAs });
                else
                    gPlayServe.execute(new String[] { logedInAs });

            }

        }else{
            Toast.makeText(tournamentInPlayGameList.this, "No Internet Connection", Toast.LENGTH_LONG).show();
            if (inFocus) new Handler().postDelayed(new Runnable() {   // an offline turn is tried again too
                @Override
                public void run() {
                    reGInPlayAsyncs();
                }
            }, 15000);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Clearing inFocus stops the loop. A timer that is already posted still runs, but
        // reGInPlayAsyncs then starts no fetch and posts no new timer.
        inFocus = false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inFocus = false;

    }

    @Override
    protected void onResume() {

        super.onResume();
        inFocus = true;
        // Setting inFocus and fetching again restarts a loop that onStop ended. On first start
        // this runs right after onCreate, which has started a fetch of its own.
        reuAsyncs();

    }

    /**
     * Public, void and taking one View: the signature a layout's onClick attribute requires.
     */
    public void gamesInPlayBodyClicked(View view){
        getSupportActionBar().show();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no active network, hence the null check
        // before isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Writes the given name under prefUsername, the key onCreate reads logedInAs from. commit
     * writes synchronously.
     */
    public void logoutPreference(String username){

        SharedPreferences preference = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("prefUsername", username);
        editor.commit();

    }


    /**
     * Takes the user name and returns the first line of the server reply, or null when any step of
     * the request throws.
     */
    public class gamesInPlayAsync extends AsyncTask<String, Void, String> {
        String status;

        @Override
        protected String doInBackground(String... params) {

            String user = params[0];
            try {
                String data  = URLEncoder.encode("user", "UTF-8")+ "=" + URLEncoder.encode(user, "UTF-8");
                // URLEncoder escapes both values, so a space or '&' in a name stays inside one
                // parameter. For example "Cup A" is sent as "Cup+A".
                data += "&" + URLEncoder.encode("CompetitionName", "UTF-8") + "=" + URLEncoder.encode(xtraCompName, "UTF-8");


                String php = "https://www.cardgames.example/api/androidphp/tournamentInPlayGameList.php?";

                URL url = new URL(php+data);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                InputStreamReader in = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(in);

                // Only the first line is read, so the whole JSON reply must sit on one line. Any
                // exception, such as a failed connection or an error status that makes
                // getInputStream throw, leaves status null. A null result then makes the JSON
                // parse in onPostExecute throw.
                status = reader.readLine();

            } catch (Exception e) {

            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println("noOfReturnedJson ret>> : "+result);

            // The progress bar is hidden once any reply, or null, comes back.
            pbar = (ProgressBar)findViewById(R.id.gamesInPlayProgressBarId);
            pbar.setVisibility(View.INVISIBLE);

            // This local params shadows the field. Each button spans the full width and takes its
            // height from its text.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // One click listener and one long-click listener are shared by all buttons of this
            // refresh; each finds its own game through the view's tag.
            clickListen cl = new clickListen();
            longClick clickLong = new longClick();
            String theValue=null, theKey;

            try {
                // The reply is expected as an object with game entries under the keys "1", "2" and
                // so on. Each entry's value is a string that itself holds a JSON object.
                JSONObject reply = new JSONObject(result);

                // The loop reads the numbered keys from "1" up to length-1. For example, a reply
                // with 4 keys yields the entries "1", "2" and "3", and a fourth key is not read as
                // a game.
                int noOfReturnedJson = reply.length()-1;
                System.out.println("noOfReturnedJson ret22 "+noOfReturnedJson);

                // An empty object shows the no-games text.
                if (reply.length()<1){
                    noPending.setVisibility(View.VISIBLE);
                }
                if(reply.length()>0) {

                    Iterator<String> keys = reply.keys();
                    // Old buttons are removed first, so each refresh replaces the list instead of
                    // appending to it.
                    gamesInPlayLinear.removeAllViews();

                    System.out.println("noOfReturnedJson job.length::"+reply.length());
                    System.out.println("noOfReturnedJson one"+noOfReturnedJson); int i=1;
                    while (noOfReturnedJson >= i){
                        System.out.println("noOfReturnedJson ::"+noOfReturnedJson+" theX::"+i);
                        String gameKey = Integer.toString(i);
                        theKey = keys.next();
                        // The cast requires each entry to be a JSON string. A nested object would
                        // throw ClassCastException, which the catch below handles by ending the
                        // list at that entry.
                        theValue = (String) reply.get(gameKey);
                        System.out.println("noOfReturnedJson theX"+i+"");
                        i++;
                        System.out.println("theValue winloss"+theValue);



                        // getString throws when a key is missing, so every entry must carry all of
                        // the fields read below, or building stops at that entry.
                        JSONObject winloss = new JSONObject(theValue);


                        String competion = winloss.getString("compete");
                        String gameid = winloss.getString("gameid");
                        String challenger = winloss.getString("challenger");
                        String opponent = winloss.getString("opponent");
                        String userTurn = winloss.getString("userTurn");
                        String remainingTime = winloss.getString("remaining_time");
                        String wonBy = winloss.getString("wonBy");
                        String img = winloss.getString("img");
                        String win_message = winloss.getString("win_message");
                        String gameLength = winloss.getString("game_lenght");
                        String sex = winloss.getString("sex");

                        String wonByCheck = winloss.getString("wonBy");
                        String competitionGameNumber = winloss.getString("competition_game_number");
                        String timeBeforeStart = winloss.getString("timeBeforeStart");
                        String postponed = winloss.getString("postponed");
                        String startTime = winloss.getString("startTime");

                        // Shown as the game label for games outside a competition, formed as user
                        // name, "vrs", then opponent name.
                        String xtraGameId = logedInAs + "vrs" + opponent;

                        String gameStat;
                        String user_turn;

                        String remTime;



                        String redirect = "none";
                        String  resultMessage = "none";

                        String whoIsChallenged;
                        String competeType = "none";
                        String timeRem;


                        // If the user is not the challenger, then the user is the challenged side;
                        // otherwise the opponent is.
                        if(!challenger.equals(logedInAs)){
                            whoIsChallenged = logedInAs;
                        }else{
                            whoIsChallenged = opponent;
                        }


                        // "notSet" means the game has already started. In that case remaining_time
                        // is either "time_up" or a count of seconds. For example, "150" is above
                        // 60, so 150/60 = 2 with the 30 seconds dropped, giving "Time Left: 2
                        // mins"; "45" gives "45 secs". Any other non-numeric value makes parseInt
                        // throw and ends the list.
                        if(timeBeforeStart.equals("notSet")){

                            if (remainingTime.equals("time_up")){
                                remTime = "Time up!";
                                timeRem = "Time Left: "+remTime;
                            }else {
                                int rem = Integer.parseInt(remainingTime);
                                if (rem > 60) {
                                    rem = rem / 60;
                                    remTime = rem + " mins";
                                    timeRem = "Time Left: "+remTime;
                                }else {

                                    remTime = rem + " secs";
                                    timeRem = "Time Left: "+remTime;
                                }

                            }
                        }else{
                            // Here timeBeforeStart counts seconds until the start. For example,
                            // 20000 exceeds 14400, so the absolute start time is shown from
                            // startTime. 7200 becomes 7200/3600 = 2 hrs, 300 becomes 300/60 = 5
                            // mins, and 45 is shown in seconds.
                            int remAmountSec = Integer.parseInt(timeBeforeStart);
                            if(remAmountSec > 14400){
                                String games_startTime = getDate(startTime);
                                String displayStart;
                                // a non-zero postponed flag labels the start time as postponed
                                if(postponed.equals("0")) {
                                    displayStart = "Starts: " + games_startTime;
                                }else{
                                    displayStart = "Postponed to " + games_startTime;
                                }
                                timeRem = displayStart;

                            }else if((remAmountSec < 14400) && (remAmountSec > 3600)){
                                remAmountSec = remAmountSec / 3600;
                                timeRem = "Sarts in: "+remAmountSec+" hrs";
                            }else if((remAmountSec < 3600) && (remAmountSec > 60)){
                                remAmountSec = remAmountSec / 60;
                                timeRem = "Sarts in: "+remAmountSec+" mins";
                            }else{
                                timeRem = "Sarts in: "+remAmountSec+" secs";
                            }
                        }


                        String sexColor;
                        // Only "M" gives blue; any other value gives red.
                        if(sex.equals("M")){
                            sexColor = "blue";
                        }else{
                            sexColor = "red";
                        }

                        // "notSet" marks an unfinished game. A winner equal to the user sets
                        // redirect to youWon, and any other name sets it to youLost; clickListen
                        // uses that redirect to choose a screen.
                        if(wonByCheck.equals("notSet")) {
                            gameStat = "In progress";
                        }else if(wonByCheck.equals(logedInAs)){
                            gameStat = "Game Over!";
                            redirect = "youWon";
                            resultMessage = " You Won!";
                        }else{
                            gameStat = "Game Over!";
                            redirect = "youLost";
                            resultMessage = " You Lost!";
                        }

                        // For an unfinished game, the result line is replaced by whose turn it is,
                        // found by comparing userTurn with logedInAs.
                        if (wonBy.equals("notSet")) {
                            System.out.println("userTurn" + userTurn);
                            if (logedInAs.equals(userTurn)) {
                                user_turn = "Your Trun";
                            } else {
                                user_turn = opponent + "'s Turn";
                            }
                            resultMessage = "Turn: " + user_turn;
                        }

                        // the displayed status may differ from the game state stored in the tag
                        String statusText = gameStat;

                        // "notSet" means a plain game, labelled with xtraGameId. A competition
                        // game shows its name and game number. If it also has a start countdown it
                        // shows "Yet to start", while the tag keeps gameStat as "In progress".
                        if(competion.equals("notSet")) {


                            competeType = "Game ID: " + xtraGameId;

                        }else{

                            competeType = "Competition: "+competion+" (game:" + competitionGameNumber + ")";

                            if (!timeBeforeStart.equals("notSet")) {
                                statusText = "Yet to start";
                            }

                        }

                        Button customButton = new Button(tournamentInPlayGameList.this);

                        customButton.setGravity(Gravity.CENTER_VERTICAL);

                        // The 50-pixel left padding sets the gap before the opponent picture that
                        // is drawn at the button's left edge.
                        customButton.setPadding(50, 15, 15, 15);

                        customButton.setTextColor(Color.parseColor("#404040"));

                        customButton.setBackgroundResource(R.drawable.onlineusersview);

                        customButton.setLayoutParams(params);

                        // The tag is assembled as JSON text by concatenation. clickListen reads
                        // challenger, challenged, opponent, gId, img, compete, win_message and
                        // redirect back from it, and longClick reads gId and wonB.
                        String build = "{\"JSONchallenger\":\""+challenger+"\"," ;
                        build += "\"JSONchallenged\":\""+whoIsChallenged+"\"," ;
                        build += "\"gameStat\":\""+gameStat+"\"," ;
                        build += "\"opponent\":\""+opponent+"\"," ;
                        build += "\"gId\":\""+gameid+"\"," ;
                        build += "\"wonB\":\""+wonByCheck+"\"," ;
                        build += "\"img\":\""+img+"\"," ;
                        build += "\"compete\":\""+competion+"\"," ;
                        build += "\"win_message\":\""+win_message+"\"," ;
                        build += "\"redirect\":\""+redirect+"\"}" ;

                        String whichOpponent = opponent;
                        // "notSet" means no opponent has joined yet, so "pending" and "..." are
                        // shown. sexColor was chosen above from the original value, so it is red
                        // here.
                        if(opponent.equals("notSet")){
                            whichOpponent="pending";
                            sex="...";
                        }

                        // Html.fromHtml renders this markup. Each &nbsp; indents a line and each
                        // <br/> starts a new one: label, opponent with sex, duration in minutes,
                        // time line, status, and result or turn.
                        String display = "<font color='#404040'>&nbsp;  "
                                + competeType
                                + "</font><font color='#404040'><br/>&nbsp;  Opponent: "
                                + whichOpponent
                                + "</font>(<font color='" + sexColor + "'>"
                                + sex.toLowerCase()
                                + "</font>)<font color='#404040'><br/>&nbsp;  Game Duration: "
                                + gameLength
                                + " mins</font><font color='#404040'><br/>&nbsp; "
                                + timeRem
                                + " </font><font color='#404040'><br/>&nbsp;  Status: "
                                + statusText
                                + " </font><font><br/>&nbsp; "
                                + resultMessage
                                + " </font>";



                        customButton.setText(Html.fromHtml(display));

                        // img is the opponent's Base64 picture. Base64.decode throws on malformed
                        // input, which ends the list via the catch below. decodeByteArray returns
                        // null when the bytes are not an image.
                        byte[] decodedOppStringByte = Base64.decode(img, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedOppStringByte, 0, decodedOppStringByte.length);
                        Drawable icon = new BitmapDrawable(getResources(), bitmap);
                        // setCompoundDrawables draws a drawable at its current bounds, so without
                        // setBounds the icon would have empty bounds. This gives it a fixed 150 by
                        // 150 pixel size.
                        icon.setBounds(0, 0, 150, 150);
                        customButton.setCompoundDrawables(icon, null, null, null);


                        customButton.setTag(build);
                        System.out.println("tag1:" + build);
                        customButton.setOnClickListener(cl);
                        customButton.setOnLongClickListener(clickLong);

                        gamesInPlayLinear.addView(customButton);
                    }
                }

            } catch (Exception e) {
                // A parse or missing-field error stops building at that entry; buttons added
                // before it stay on screen.
                System.out.println("ERROR_ONE12: " +e+result);
            }

            // refresh the list again in 15 seconds while the screen is visible, after a failed
            // reply too
            if(inFocus){
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reGInPlayAsyncs();
                    }
                }, 15000);
            }


        }
    }



    /**
     * Created once per refresh and shared by that refresh's buttons. Di is a single dialog reused
     * for every long press. g holds the game id of the last long-pressed button and is read later
     * by the dialog's buttons.
     */
    public class longClick implements View.OnLongClickListener{
        Dialog Di = new Dialog(tournamentInPlayGameList.this);
        String g;

        @Override
        public boolean onLongClick(View view) {
            try {

                String jsonGameId = (String) view.getTag();
                System.out.println("wonBy gid : "+jsonGameId);
                JSONObject parseThisJson = new JSONObject(jsonGameId);
                g = parseThisJson.getString("gId");
                String win = parseThisJson.getString("wonB");

                // An unfinished game offers to end it; a finished game offers to remove it from
                // the list.
                if(win.equals("notSet")){
                    System.out.println("wonBy is not set");
                    // setContentView replaces any layout from an earlier long press. The buttons
                    // are looked up only after the content is set, so findViewById finds them.
                    Di.setContentView(R.layout.custom_end_game);
                    Di.setTitle("It will be counted as lost game");
                    Di.show();

                    Button button = (Button) Di.findViewById(R.id.endGameId);
                    Button cancel = (Button) Di.findViewById(R.id.cancelEndGameId);
                    cancel.setOnClickListener(new Button.OnClickListener() {
                        public void onClick(View v) {
                            Di.dismiss();
                        }
                    });

                    button.setOnClickListener(new Button.OnClickListener() {
                        public void onClick(View v) {


                            boolean netAvailable = isNetworkAvailable();
                            if (netAvailable) {

                                // Sends the user and game id to the end-game endpoint; the task's
                                // onPostExecute then opens the lost screen.
                                endGameAsyn gPlayServe = new endGameAsyn();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                    gPlayServe.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{logedInAs, g});
                                else
                                    gPlayServe.execute(new String[]{logedInAs, g});

                                // Assigned right after the task starts. endGameAsyn's
                                // onPostExecute runs later on the main thread, after this handler
                                // returns, so it reads this id.
                                gameId = g;


                                Di.dismiss();


                            } else {
                                Toast.makeText(tournamentInPlayGameList.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                            }

                        }
                    });

                }else{

                    Di.setContentView(R.layout.removefromgamesinplatlist);
                    Di.setTitle("This will remove this game from your list of played games");
                    Di.show();

                    Button button = (Button) Di.findViewById(R.id.removeFromListId);
                    Button cancel = (Button) Di.findViewById(R.id.cancelButtonListId);
                    cancel.setOnClickListener(new Button.OnClickListener() {
                        public void onClick(View v) {
                            Di.dismiss();
                        }
                    });

                    button.setOnClickListener(new Button.OnClickListener() {
                        public void onClick(View v) {

                            boolean netAvailable = isNetworkAvailable();
                            if (netAvailable) {


                                // Sends the user and game id to the visibility endpoint. Its
                                // onPostExecute does nothing, so the list changes only when a
                                // later refresh redraws it.
                                removeFromeGamesInPlay gPlayServe = new removeFromeGamesInPlay();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                    gPlayServe.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{logedInAs, g});
                                else
                                    gPlayServe.execute(new String[]{logedInAs, g});

                                gameId = g;


                                Di.dismiss();


                            } else {
                                Toast.makeText(tournamentInPlayGameList.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                            }


                        }
                    });
                }

            }catch (Exception e){

            }
            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            return true;
        }
    }








    public class removeFromeGamesInPlay extends AsyncTask<String, Void, String> {

        String status;
        @Override
        protected String doInBackground(String... params) {

            String user1 = params[0];
            // This local gameId shadows the activity's field of the same name.
            String gameId = params[1];
            try {

                String data  = URLEncoder.encode("user", "UTF-8")+ "=" + URLEncoder.encode(user1, "UTF-8");
                data  += "&" + URLEncoder.encode("gameid", "UTF-8")+ "=" + URLEncoder.encode(gameId, "UTF-8");

                String php = "https://www.cardgames.example/api/androidphp/updateGameInPlayVisiblity.php?";


                URL url = new URL(php+data);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStreamReader in = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(in);

                status = reader.readLine();


            } catch (Exception e) {
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {


        }
    }





    public class clickListenCompete implements View.OnClickListener{

        @Override
        public void onClick(View view) {


        }
    }



    /**
     * The fields keep the values of the last tapped game.
     */
    public class clickListen implements View.OnClickListener{
        String challenger;
        String gId;
        String redirect;

        public void onClick(View view) {




            // Offline, a tap only shows a toast and opens nothing.
            boolean netAvailable = isNetworkAvailable();
            if (netAvailable) {
                try {
                    String tag =  (String) view.getTag();
                    JSONObject parseThisJson = new JSONObject(tag);
                    challenger = parseThisJson.getString("JSONchallenger");
                    String opponent = parseThisJson.getString("opponent");
                    redirect = parseThisJson.getString("redirect");
                    gId = parseThisJson.getString("gId");
                    String img = parseThisJson.getString("img");
                    String competion = parseThisJson.getString("compete");
                    String win_message = parseThisJson.getString("win_message");


                    // redirect was set in onPostExecute: youWon and youLost open the result
                    // screens, and "none", meaning an unfinished game, opens the board.
                    if(redirect.equals("youWon")){
                        Intent i = new Intent(tournamentInPlayGameList.this, YouWonOnline.class);
                        i.putExtra("xtraGameId",gId);
                        i.putExtra("user1",logedInAs);
                        i.putExtra("user2",opponent);
                        i.putExtra("compete",competion);
                        i.putExtra("unique", gId);
                        // prefUserId is read from the same preferences file and is null if it was
                        // never stored.
                        i.putExtra("prefUserId", getSharedPreferences("myPref", MODE_PRIVATE).getString("prefUserId", null));

                        startActivity(i);
                    }else if(redirect.equals("youLost")){
                        Intent i = new Intent(tournamentInPlayGameList.this, youLostOnline.class);
                        i.putExtra("xtraGameId",gId);
                        i.putExtra("user1",logedInAs);
                        i.putExtra("user2",opponent);
                        i.putExtra("win_message", win_message);
                        i.putExtra("compete",competion);
                        i.putExtra("img", img);
                        i.putExtra("unique", gId);
                        i.putExtra("prefUserId", getSharedPreferences("myPref", MODE_PRIVATE).getString("prefUserId", null));

                        startActivity(i);
                    }else {

                        // onlineBoard reads only "xtra": challenger, challenged, opponent, GameId and the game's key, unique.
                        Intent i = new Intent(tournamentInPlayGameList.this, onlineBoard.class);
                        // Built with JSONObject, so the values are escaped. gId is passed both as
                        // GameId and as unique.
                        i.putExtra("xtra", new JSONObject().put("challenger", challenger).put("challenged", parseThisJson.getString("JSONchallenged"))
                                .put("opponent", opponent).put("GameId", gId).put("unique", gId).toString());
                        i.putExtra("win_message", win_message);
                        i.putExtra("img", img);
                        i.putExtra("compete", competion);
                        startActivity(i);
                    }



                }catch (Exception e){

                }


            } else {
                Toast.makeText(tournamentInPlayGameList.this, "No Network Detected", Toast.LENGTH_LONG).show();
            }




        }
    }





    public class endGameAsyn extends AsyncTask<String, Void, String> {

        String status;
        @Override
        protected String doInBackground(String... params) {

            String player = params[0];
            // This local gameId shadows the activity field that onPostExecute below reads.
            String gameId = params[1];
            try {

                String data  = URLEncoder.encode("user", "UTF-8")+ "=" + URLEncoder.encode(player, "UTF-8");
                data  += "&" + URLEncoder.encode("gameid", "UTF-8")+ "=" + URLEncoder.encode(gameId, "UTF-8");

                String php = "https://www.cardgames.example/api/androidphp/endGame.php?";

                URL url = new URL(php+data);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStreamReader in = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(in);

                status = reader.readLine();
            } catch (Exception e) {
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {

            // The lost screen opens whatever the reply was, including null after a failed request.
            // gameId here is the activity field set when the dialog was confirmed.
            Intent i = new Intent(tournamentInPlayGameList.this, youLostOnline.class);
            i.putExtra("xtraGameId", gameId);
            startActivity(i);


        }
    }


    /**
     * Converts a decimal string of seconds since the epoch into text. Multiplying by 1000L gives
     * milliseconds as a long, so "90" becomes 90000 ms. The pattern prints day-month-year and a
     * 12-hour time with an AM/PM marker, using the default time zone. A non-numeric string throws
     * NumberFormatException, which the caller's catch handles.
     */
    private String getDate(String time) {
        long millis = Long.parseLong(time) * 1000L;

        Date date = new Date(millis);
        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy, hh:mma");

        return sdf.format(date);
    }


}
