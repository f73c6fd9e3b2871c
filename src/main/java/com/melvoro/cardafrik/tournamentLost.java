/*
 * Shows the signed-in player's games and competitions in play, asking the server for each list
 * again 5 seconds after each reply while the screen is in the foreground. onCreate and onResume
 * call reuAsyncs, which starts gamesInPlayAsync and competitionAsync. Each onPostExecute rebuilds
 * its LinearLayout of buttons and posts reGInPlayAsyncs or reCompAsyncs, which start the next
 * round. The inFocus flag is set by onResume and cleared by onStop and onDestroy; it is the shared
 * state that keeps these loops going or ends them. Each game button carries a JSON tag.
 * clickListen reads that tag to open the win, loss or board screen. longClick reads it to offer
 * ending the game (endGameAsyn) or hiding it from the list (removeFromeGamesInPlay).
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
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The fields are shared between the UI callbacks and the inner listener and AsyncTask classes.
 * Because those classes are inner, they read logedInAs, inFocus, gameId and the list views
 * directly rather than receiving them as arguments.
 */
public class tournamentLost extends AppCompatActivity {
    Bitmap bmp;
    /**
     * inFocus gates the polling twice: it is checked before a task is started, and again in
     * onPostExecute before the next round is posted.
     */
    boolean picAvailable, inFocus;
    /**
     * logedInAs is read from preferences in onCreate and sent as the user parameter in every
     * request. gameId holds the id of the game last confirmed in the long-press dialog, for
     * endGameAsyn to forward.
     */
    String logedInAs, gameId;
    LinearLayout gamesInPlayLinear, compInPlayLinear;
    TextView noPending;
    ProgressBar pbar;
    LinearLayout.LayoutParams params;
    LinearLayout linear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournament_lost);

        inFocus =true;
        SharedPreferences logedSharedPref = getSharedPreferences("myPref", MODE_PRIVATE);
        // This is null if prefUsername was never written. URLEncoder.encode then throws inside
        // each doInBackground, the catch leaves the reply null, and the lists stay empty.
        logedInAs = logedSharedPref.getString("prefUsername",null);

        // The tasks start before the views are found below. This works because onPostExecute runs
        // on the UI thread, and the UI thread is busy with onCreate until it returns, so noPending
        // and both layouts are assigned before any reply is drawn.
        reuAsyncs();

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height=90;

        noPending =(TextView) findViewById(R.id.noPendingChallengesId);
        gamesInPlayLinear =(LinearLayout) findViewById(R.id.gamesInPlayLinearId);
        compInPlayLinear =(LinearLayout) findViewById(R.id.competionInPlayLinearId);
        // It stays hidden until a games reply carries no game entries;
        // gamesInPlayAsync.onPostExecute then shows it.
        noPending.setVisibility(View.INVISIBLE);

        reuseLoadTopBar(" GAMES IN PLAY");


    }// END onCreate()

    /**
     * Puts the player's avatar, or a default icon, in the up-indicator slot. It also sets a dark
     * red bar background and the given title.
     */
    public void reuseLoadTopBar(String pageTitle){
        System.out.println("reuseLoadTopBar: gamesInPlay:  "+logedInAs);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(actionBar.getDisplayOptions()
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        layoutParams.leftMargin = 20;
        // getFileStreamPath only builds a path inside the app's private files directory named
        // after the username. exists() is what decides whether the saved avatar or the bundled
        // icon is used.
        if(getApplicationContext().getFileStreamPath(logedInAs).exists()){
            Resources res = getResources();
            // If the file exists but cannot be decoded, reuseLoadImageBitmap returns null and the
            // drawable wraps a null bitmap.
            bmp=reuseLoadImageBitmap(getApplicationContext(), logedInAs);
            actionBar.setHomeAsUpIndicator(new BitmapDrawable(res, bmp));
            picAvailable = true;

        }else{
            actionBar.setHomeAsUpIndicator(R.drawable.icon_small);
            picAvailable = true;
        }
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#660000")));
        getSupportActionBar().setTitle(pageTitle);

        // The indicator set above, avatar or icon, is only drawn once up display is enabled.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }// END reuseLoadTopBar()

    //LOAD BITMAP FROM MEMORY
    public static Bitmap reuseLoadImageBitmap(Context context, String imageName) {
        // Reads an image from the app's private files by name. A missing file or read error is
        // logged and yields null; decodeStream itself also returns null for bytes that are not an
        // image.
        Bitmap bitmap = null;
        FileInputStream fiStream;
        try {
            fiStream    = context.openFileInput(imageName);
            bitmap      = BitmapFactory.decodeStream(fiStream);
            fiStream.close();
        } catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return bitmap;
    }// END reuseLoadImageBitmap()

    /**
     * Starts one round of both polls. Offline, it only shows a toast and posts no retry, unlike
     * reGInPlayAsyncs and reCompAsyncs. So no loop begins until a later onResume finds a network.
     */
    public void reuAsyncs(){
        if (isNetworkAvailable()) {
            if (inFocus) {
                gamesInPlayAsync mygamesInPlayAsync = new gamesInPlayAsync();
                competitionAsync myCompetitionAsync = new competitionAsync();

                // From Honeycomb on, plain execute() runs AsyncTasks one after another on a single
                // background thread. The pool executor lets the games and competition requests run
                // at the same time.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    mygamesInPlayAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{logedInAs});
                    myCompetitionAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{logedInAs});
                } else {
                    mygamesInPlayAsync.execute(new String[]{logedInAs});
                    myCompetitionAsync.execute(new String[]{logedInAs});
                }

            } // END inFocus
        } else {
            Toast.makeText(tournamentLost.this, "No Internet Connection", Toast.LENGTH_LONG).show();

        }
    }// END reuAsyncs()

    // convert from bitmap to String
    public String fromBitMaptoString(Bitmap bitmap) {
        // Compresses at JPEG quality 100, then Base64-encodes with DEFAULT flags, which insert
        // line breaks. A null bitmap or any other failure is swallowed and the result stays null.
        String encodedImage = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] b = byteArrayOutputStream.toByteArray();
            encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception er) {

        }

        return encodedImage;
    }// END OF fromBitMaptoString

    /**
     * Next step of the games poll, posted from onPostExecute. When online but no longer inFocus it
     * does nothing, and that is how the chain stops. When offline it keeps retrying every 5
     * seconds as long as the screen stays in focus.
     */
    public void reGInPlayAsyncs(){
        if (isNetworkAvailable()) {
            if(inFocus) {
                gamesInPlayAsync mygamesInPlayAsync = new gamesInPlayAsync();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    mygamesInPlayAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{logedInAs});
                } else {
                    mygamesInPlayAsync.execute(new String[]{logedInAs});
                }
            } // END inFocus
        } else {
            Toast.makeText(tournamentLost.this, "No Internet Connection", Toast.LENGTH_LONG).show();
            if (inFocus) new Handler().postDelayed(new Runnable() {   // an offline turn is tried again too
                @Override
                public void run() {
                    reGInPlayAsyncs();
                }
            }, 5000);

        }
    }// END reGInPlayAsyncs()


    /**
     * Same step for the competition poll: one new competitionAsync while inFocus, nothing once
     * focus is lost, and a 5-second retry while offline.
     */
    public void reCompAsyncs(){
        if (isNetworkAvailable()) {
            if(inFocus) {
                competitionAsync myCompetitionAsync = new competitionAsync();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    myCompetitionAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{logedInAs});
                } else {
                    myCompetitionAsync.execute(new String[]{logedInAs});
                }
            } // END inFocus
        } else {
            Toast.makeText(tournamentLost.this, "No Internet Connection", Toast.LENGTH_LONG).show();
            if (inFocus) new Handler().postDelayed(new Runnable() {   // an offline turn is tried again too
                @Override
                public void run() {
                    reCompAsyncs();
                }
            }, 5000);

        }
    }// END reCompAsyncs()

    @Override
    protected void onStop() {
        super.onStop();
        // Pending 5-second posts then find inFocus false and start nothing. A request already in
        // flight still finishes and redraws its list once.
        inFocus=false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        inFocus = false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // inFocus must be set before reuAsyncs runs, because reuAsyncs starts no task while it is
        // false.
        inFocus = true;
        reuAsyncs();

    }

    public void gamesInPlayBodyClicked(View view){
        // Shows the action bar again if it was hidden; it takes a View, the form a layout click
        // handler needs.
        getSupportActionBar().show();
    }// END gamesInPlayBodyClicked()

    //CHECK FOR INTERNET CONNECTION
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null test has to
        // come before isConnected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    public void logoutPreference(String username) {
        // Overwrites prefUsername with the given value; commit writes to storage synchronously
        // before returning.
        SharedPreferences sharedPref = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("prefUsername", username);
        editor.commit();
    }


    // start of clickListen
    public class clickListen implements View.OnClickListener {
        /**
         * The fields keep the values of the last tapped button. One instance is shared by every
         * button of a list build, and buttons are told apart only by their tags.
         */
        String challenger, redirect,gId;

        public void onClick(View v) {
            if (isNetworkAvailable()) {


                try {
                    String tag = (String) v.getTag();
                    // The tag is the JSON string built in gamesInPlayAsync. A missing key throws
                    // JSONException, and the empty catch below swallows it, so the tap then does
                    // nothing.
                    JSONObject jsonObject = new JSONObject(tag);
                    challenger = jsonObject.getString("JSONchallenger");
                    String opponent = jsonObject.getString("opponent");
                    redirect=jsonObject.getString("redirect");
                    gId=jsonObject.getString("gId");
                    String compete = jsonObject.getString("compete");
                    // The challenged side is whichever player did not challenge. Example:
                    // logedInAs "alpha", opponent "beta". If challenger is "alpha", challenged is
                    // "beta"; if challenger is "beta", challenged is "alpha".
                    String challenged = challenger.equals(logedInAs) ? opponent : logedInAs;
                    // The result screens read the game's ActiveGamesList key: a competition game's id, else the two names sorted.
                    String unique = !compete.equals("notSet") ? gId : logedInAs.compareToIgnoreCase(opponent) < 0 ? logedInAs + "Vrs" + opponent : opponent + "Vrs" + logedInAs;
                    // This is null if prefUserId was never stored; it is passed on unchanged.
                    String prefUserId = getSharedPreferences("myPref", MODE_PRIVATE).getString("prefUserId", null);

                    // redirect was fixed when the button was built from wonBy: youWon, youLost or
                    // none. Any value other than the two results opens the board.
                    if (redirect.equals("youWon")) {
                        Intent intent = new Intent(tournamentLost.this, YouWonOnline.class);
                        intent.putExtra("xtraGameId", gId);
                        intent.putExtra("user1", logedInAs);
                        intent.putExtra("user2", opponent);
                        intent.putExtra("compete", compete);
                        intent.putExtra("unique", unique);
                        intent.putExtra("prefUserId", prefUserId);
                        startActivity(intent);

                    } else if(redirect.equals("youLost")){
                        Intent intent = new Intent(tournamentLost.this, youLostOnline.class);
                        intent.putExtra("xtraGameId", gId);
                        intent.putExtra("user1", logedInAs);
                        intent.putExtra("user2", opponent);
                        intent.putExtra("compete", compete);
                        intent.putExtra("unique", unique);
                        intent.putExtra("prefUserId", prefUserId);
                        startActivity(intent);

                    }else{

                        Intent intent = new Intent(tournamentLost.this, onlineBoard.class);
                        // onlineBoard reads only "xtra": challenger, challenged, opponent, GameId and the game's key, unique.
                        intent.putExtra("xtra", new JSONObject().put("challenger", challenger).put("challenged", challenged)
                                .put("opponent", opponent).put("GameId", gId).put("unique", unique).toString());

                        startActivity(intent);
                    }


                } catch (Exception er) {

                }




            } else {
                Toast.makeText(tournamentLost.this, "No Network Detected", Toast.LENGTH_LONG).show();
            }


        } // END onClick()

    }// END clickListen{}

    // start of gamesInPlayAsync
    public class gamesInPlayAsync extends AsyncTask<String, Void, String> {
        /**
         * Holds the first line of the reply, or stays null when the request throws.
         */
        String status;

        @Override
        protected String doInBackground(String... arg0) {
            // The only argument is logedInAs, as passed by reuAsyncs and reGInPlayAsyncs.
            String user1 = arg0[0];

            String online_challenging;

             online_challenging = "https://www.game-server.example/api/androidphp/gamesInPlay.php?";

            try {
                // Only the single query parameter user is sent. Encoding keeps names with spaces
                // or & from breaking the query string.
                String data1 = URLEncoder.encode("user", "UTF-8") + "=" +
                        URLEncoder.encode(user1, "UTF-8");


                URL url = new URL(online_challenging + data1);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                // Only the first line of the body is read, so the whole JSON reply has to arrive
                // on one line.
                status = br.readLine();

            } catch (Exception er) {

            }

            return status;

        }// END doInBackground()


        @Override
        protected void onPostExecute(String aStatus) {


            pbar = (ProgressBar) findViewById(R.id.gamesInPlayProgressBarId);
            // The progress bar is hidden on every reply, failed ones included.
            pbar.setVisibility(View.INVISIBLE);

            // This local layout, full width and wrapped height, is the one each game button
            // receives below.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);


            // One click listener and one long-click listener serve every button built in this
            // pass.
            clickListen listen = new clickListen();
            longClick clickLong = new longClick();

            try {

                // The reply is one JSON object. It holds challenge_status plus one entry per game,
                // and each game entry's value is itself a JSON string.
                JSONObject jsonObject = new JSONObject(aStatus);
                String status = jsonObject.getString("challenge_status");
                status = status.trim();
                String exists = "exists".trim();
                // Fewer than two keys means only challenge_status came back, with no game entries,
                // so the empty-list text is shown.
                if (jsonObject.length() < 2) {
                    noPending.setVisibility(View.VISIBLE);

                }
                // The list is cleared and rebuilt only when the status is exists. Any other status
                // leaves the buttons from the previous poll on screen.
                if (status.equals(exists)) {
                    Iterator<String> iter = jsonObject.keys();

                    // Clearing happens before the loop. An exception part-way through therefore
                    // leaves only the buttons added before the failing entry.
                    gamesInPlayLinear.removeAllViews();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        Object value = jsonObject.get(key);
                        String theValue = (String) value;


                        // This skips the challenge_status entry itself, whose value is exists.
                        if (theValue.equals(exists)) {

                        } else {

                            System.out.println("theValue winloss" + theValue);

                            JSONObject arrayData = new JSONObject(theValue);
                            // Each getString throws if its key is absent, which ends this entry
                            // and every later one in the loop.
                            String compete = arrayData.getString("compete");
                            String gameid = arrayData.getString("gameid");
                            String challenger = arrayData.getString("challenger");
                            String opponent = arrayData.getString("opponent");
                            String userTurn = arrayData.getString("userTurn");
                            String remaining_time = arrayData.getString("remaining_time");
                            String wonBy = arrayData.getString("wonBy");

                            String img = arrayData.getString("img");
                            String game_lenght = arrayData.getString("game_lenght");
                            String sex = arrayData.getString("sex");
                            String wonBy_in = arrayData.getString("wonBy");
                            String competition_game_number = arrayData.getString("competition_game_number");
                            String timeBeforeStart = arrayData.getString("timeBeforeStart");

                            String playerGender =sex;


                            // A display label only; the button tag and the click handlers use
                            // gameid instead.
                            String gameId = challenger + "vrs" + opponent;
                            String gStart = "";
                            String gEnd = "";
                            // timeBeforeStart of notSet means the game has started, so the time
                            // left is shown. Otherwise the countdown to the start is shown.
                            if (timeBeforeStart.equals("notSet")) {
                                if (remaining_time.equals("time_up")) {
                                    gEnd = "Time up!";
                                    gStart = "Time Left: " + gEnd;
                                } else {
                                    gEnd = remaining_time;
                                    // remaining_time must be a number unless it is time_up;
                                    // anything else makes parseInt throw.
                                    int numTime = Integer.parseInt(gEnd);
                                    if (numTime > 60) {
                                        // Integer division rounds down. For example, 125 gives 125
                                        // / 60 = 2, so "Time Left: 2 mins". Exactly 60 is not over
                                        // 60, so it gives "60 secs".
                                        gEnd = numTime / 60 + " mins";
                                        gStart = "Time Left: " + gEnd;
                                    } else {
                                        gEnd = numTime + " secs";
                                        gStart = "Time Left: " + gEnd;
                                    }

                                }
                            } else {
                                gEnd = timeBeforeStart;
                                // Same rule for the start countdown: 300 gives "5 mins", 45 gives
                                // "45 secs".
                                int numTime = Integer.parseInt(gEnd);
                                if (numTime > 60) {
                                    gEnd = numTime / 60 + " mins";
                                    gStart = "Sarts in: " + gEnd;
                                } else {
                                    gEnd = numTime + " secs";
                                    gStart = "Sarts in: " + gEnd;
                                }
                            }// END timeBeforeStart.equals()
                            // "M" maps to a blue font color for the sex label; every other value,
                            // empty included, maps to red.
                            if (playerGender.equals("M")) {
                                playerGender = "blue";
                            } else {
                                playerGender = "red";
                            }
                            String playerTurn = "";
                            String gameStat = "In progress";
                            String redirect="none";

                            // The outcome compares the winner with the signed-in name. notSet
                            // means no winner yet, and any name other than logedInAs counts as a
                            // loss.
                            if (wonBy_in.equals("notSet")) {
                                gameStat = "In progress";
                                redirect="none";
                            } else if (wonBy_in.equals(logedInAs)) {
                                gameStat = "Game Over!";
                                playerTurn = " You Won!";
                                redirect="youWon";

                            } else {
                                gameStat = "Game Over!";
                                playerTurn = " You Lost!";
                                redirect="youLost";
                            }
                            // Only for unfinished games is playerTurn, still empty at this point,
                            // set to whose turn it is. Finished games keep the You Won or You Lost
                            // text.
                            if (wonBy.equals("notSet")) {
                                System.out.println("userTurn" + userTurn);
                                if (logedInAs.equals(userTurn)) {
                                    playerTurn = "Turn: Your Trun";
                                } else {
                                    playerTurn = "Turn: " + opponent + "'s Turn";
                                }
                            }

                            // Heading line and status line shown on the button
                            String gameTitle;
                            String statusText;
                            // A plain game is titled by its players. A competition game is titled
                            // by its competition name and game number, for example "Competition:
                            // cup (game:3)".
                            if (compete.equals("notSet")) {
                                gameTitle = "Game ID: " + gameId;
                                statusText = gameStat;
                            } else {
                                gameTitle = "Competition: " + compete+" (game:"+competition_game_number+")";

                                // A competition game that has not started shows Yet to start
                                // instead of its progress status.
                                if (!timeBeforeStart.equals("notSet")) {
                                    statusText = "Yet to start";
                                } else {
                                    statusText = gameStat;
                                }
                            } // END compete.equals()

                            Button theGamesInPlayBtn = new Button(tournamentLost.this);
                            theGamesInPlayBtn.setGravity(Gravity.CENTER_VERTICAL);
                            // The 50-pixel left padding leaves room beside the avatar icon set as
                            // the left compound drawable.
                            theGamesInPlayBtn.setPadding(50, 15, 15, 15);
                            theGamesInPlayBtn.setTextColor(Color.parseColor("#404040"));
                            theGamesInPlayBtn.setBackgroundResource(R.drawable.onlineusersview);
                            theGamesInPlayBtn.setLayoutParams(params);

                            // The tag is JSON built with JSONObject.quote, so names containing
                            // quotes or backslashes still parse. clickListen and longClick read
                            // the keys JSONchallenger, opponent, gId, wonB, compete and redirect back by
                            // name, so the keys must stay in step.
                            String tagStr="{\"JSONchallenger\":"+JSONObject.quote(challenger)+",";
                            tagStr+="\"gameStat\":"+JSONObject.quote(gameStat)+",";
                            tagStr+="\"opponent\":"+JSONObject.quote(opponent)+",";
                            tagStr+="\"gId\":"+JSONObject.quote(gameid)+",";
                            tagStr+="\"wonB\":"+JSONObject.quote(wonBy_in)+",";
                            tagStr+="\"compete\":"+JSONObject.quote(compete)+",";
                            tagStr+="\"redirect\":"+JSONObject.quote(redirect)+"}";

                            // The text is six lines: title, opponent with sex in the gender color,
                            // duration, time, status, and turn or result.
                            theGamesInPlayBtn.setText(Html.fromHtml("<font color='#404040'>&nbsp; " + " " + gameTitle +
                                    "</font>" + "<font color='#404040'>" + "<br/>&nbsp; " + " Opponent: " + opponent.toUpperCase() + "</font>" +
                                    "(<font color='" + playerGender + "'>" + sex.toLowerCase() + "</font>)" +
                                    "<font color='#404040'>" + "<br/>&nbsp; " + " Game Duration: " + game_lenght + " mins</font>"
                                    + "<font color='#404040'>" + "<br/>&nbsp; " + gStart + " " + "</font>" + "<font color='#404040'>" + "<br/>&nbsp; " +
                                    " Status: " + statusText + " " + "</font>" + "<font>" + "<br/>&nbsp; " + playerTurn + " " + "</font>"));

                            // Base64.decode throws IllegalArgumentException on malformed input,
                            // which is caught below and ends the loop. decodeByteArray returns
                            // null for bytes that are not an image.
                            byte[] stringToByte = Base64.decode(img, Base64.DEFAULT);
                            Bitmap bmp = BitmapFactory.decodeByteArray(stringToByte, 0, stringToByte.length);

                            Drawable icon = new BitmapDrawable(getResources(), bmp);

                            // setCompoundDrawables draws only drawables that already have bounds,
                            // unlike the WithIntrinsicBounds form. Without this line no icon would
                            // appear.
                            icon.setBounds(0, 0, 150, 150);
                            theGamesInPlayBtn.setCompoundDrawables(icon, null, null, null);

                            // The tag is the only link from the button to its game; both listeners
                            // parse it back.
                            theGamesInPlayBtn.setTag(tagStr);
                            System.out.println("tag1:"+tagStr);
                            theGamesInPlayBtn.setOnClickListener(listen);
                            theGamesInPlayBtn.setOnLongClickListener(clickLong);

                            gamesInPlayLinear.addView(theGamesInPlayBtn);
                        }// status != exists


                    } // end of while loop

                } // end of if

            } catch (Exception er) {
                // Any exception above, such as a null reply, a non-string value or a non-numeric
                // time, lands here; the 5-second repost below still follows.
                System.out.println("ERROR_ONE12: "+er+aStatus);
            }

            // This is the polling loop. Each reply, failed ones too, posts the next request 5
            // seconds later, but only while inFocus is true. reGInPlayAsyncs checks inFocus again
            // when the post runs, so onStop ends the chain within one cycle.
            if (inFocus) {
                // ASYNC LOOP STARTs

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reGInPlayAsyncs();

                    }
                }, 5000);
            } // END inFocus

        }// END onPostExecute()


    } // END gamesInPlayAsync





    /**
     * Long-press handler used by both lists. Based on the tag's wonB it offers either ending an
     * unfinished game, which counts as a loss, or hiding a finished one from the list, each
     * through a dialog.
     */
    public class longClick implements View.OnLongClickListener {
        /**
         * Game id from the most recent long press; the dialog buttons read it when they are
         * tapped.
         */
        String g;

        /**
         * There is one Dialog per listener instance, reused for every long press. setContentView
         * swaps in the right layout each time.
         */
        Dialog Di = new Dialog(tournamentLost.this);
        @Override
        public boolean onLongClick(View v) {



            String tag = "";
            try {

                // Competition buttons carry the raw reply value as their tag. If that is not JSON
                // with gId and wonB, the parse throws, the catch ignores it, and no dialog opens.
                tag = v.getTag().toString();
                System.out.println("wonBy gid : "+tag);

                JSONObject jsonObject = new JSONObject(tag);
                g = jsonObject.getString("gId");
                String won = jsonObject.getString("wonB");

                // notSet means the game has no winner yet, so ending it is offered.
                if (won.equals("notSet")) {

                    System.out.println("wonBy is not set");
                    Di.setContentView(R.layout.custom_end_game);
                    Di.setTitle("It will be counted as lost game");
                    Di.show();

                    // The buttons are looked up on the dialog after setContentView, since they
                    // live in its layout and not the activity's.
                    Button endGameId = (Button) Di.findViewById(R.id.endGameId);
                    Button cancel = (Button) Di.findViewById(R.id.cancelEndGameId);

                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Di.dismiss();
                        }
                    });

                    endGameId.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (isNetworkAvailable()) {

                                // Both the username and the chosen game id go to endGameAsyn as
                                // its two arguments.
                                endGameAsyn myEndGameAsyn = new endGameAsyn();
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                    myEndGameAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            new String[]{logedInAs, g});
                                } else {
                                    myEndGameAsyn.execute(new String[]{logedInAs, g});
                                }

                                // This is set after the task starts but still before its
                                // onPostExecute. That method runs on the UI thread only after this
                                // click handler returns, and it reads gameId there.
                                gameId = g;
                                Di.dismiss();

                            } else {
                                Toast.makeText(tournamentLost.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                            }

                        }// END onClick

                    });//END endGameId.setOnClickListener

                } else {


                    // A finished game offers only removal from the list; no result changes.
                    Di.setContentView(R.layout.removefromgamesinplatlist);
                    Di.setTitle("This will remove this game from your list of played games");
                    Di.show();
                    Button list = (Button) Di.findViewById(R.id.removeFromListId);

                    Button cancel = (Button) Di.findViewById(R.id.cancelButtonListId);

                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Di.dismiss();
                        }
                    });

                    list.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (isNetworkAvailable()) {

                                // Sends the same two arguments as ending a game, to a different
                                // endpoint.
                                removeFromeGamesInPlay remove = new removeFromeGamesInPlay();
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                    remove.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            new String[]{logedInAs, g});
                                } else {
                                    remove.execute(new String[]{logedInAs, g});
                                }

                                gameId = g;
                                Di.dismiss();

                            } else {
                                Toast.makeText(tournamentLost.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                            }

                        }// END onClick


                    });//END list.setOnClickListener

                }

            } catch (Exception er) {

            }
            // Returns true on every path, failures included, so the long press is always consumed
            // and no ordinary click follows it.
            return true;
        }



    }// END longClick()




    /**
     * Uses the same request and reply pattern as gamesInPlayAsync, with a different endpoint. Each
     * non-status value becomes a button whose text and tag are that raw string.
     */
    public class competitionAsync extends AsyncTask<String, Void, String> {
        String status;
        @Override
        protected String doInBackground(String... arg0) {
            // The only argument is logedInAs, as passed by reuAsyncs and reCompAsyncs.
            String user = arg0[0];
            String request = "https://www.game-server.example/api/androidphp/competitionsInPlay.php?";

            try {
                String data = URLEncoder.encode("user", "UTF-8") + "=" + URLEncoder.encode(user, "UTF-8");
                URL url = new URL(request + data);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                // Only the first reply line is kept; a failure leaves status null and the parse
                // below throws.
                status = br.readLine();
                return status;

            } catch (Exception e) {
            }

            return status;

        } // END OF doInBackground();

        @Override
        protected void onPostExecute(String aStatus) {
            // One listener of each kind is shared by all competition buttons of this pass.
            clickListenCompete listen = new clickListenCompete();
            longClick clickLong = new longClick();

            try {


                JSONObject jsonObject = new JSONObject(aStatus);
                String status = jsonObject.getString("challenge_status");
                status = status.trim();
                String exists = "exists".trim();

                // Clearing comes before the status check. So a reply other than exists empties the
                // competition list, while the games list keeps its old buttons in that case.
                compInPlayLinear.removeAllViews();
                if (status.equals(exists)) {
                    Iterator<String> iter = jsonObject.keys();
                    String key;
                    Object value;
                    String theValue;
                    while (iter.hasNext()) {
                        key = iter.next();
                        value = jsonObject.get(key);
                        // A value that is not a string throws ClassCastException, caught below,
                        // and ends the loop.
                        theValue = (String) value;
                        if (theValue.equals(exists)) {

                        } else {
                            Button button = new Button(tournamentLost.this);
                            button.setGravity(Gravity.CENTER_HORIZONTAL);
                            button.setTextColor(Color.parseColor("#404040"));

                            // The same string is shown as the button text and later handed on by
                            // clickListenCompete.
                            button.setText(theValue);
                            button.setTag(theValue);
                            System.out.println("tag2:"+theValue);
                            button.setOnClickListener(listen);
                            button.setOnLongClickListener(clickLong);

                            compInPlayLinear.addView(button);
                        }
                    }

                }// END OF status.equals(exists)

            } catch (Exception e) {
                System.out.println("ERROR_ONE: "+e);
            }

            // a failed reply is polled again too
            if (inFocus) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reCompAsyncs();

                    }
                }, 5000);
            }
        }// END onPostExecute()


    }// END OF competitionAsync

    public class clickListenCompete implements View.OnClickListener {

        public void onClick(View v) {
            // Passes the button's tag, the raw competition value, as xtra to
            // tournamentInPlayGameList. There is no network check here, unlike clickListen.
            startActivity(new Intent(tournamentLost.this, tournamentInPlayGameList.class).putExtra("xtra", (String) v.getTag()));
        } // END onClick()

    }// END clickListenCompete{}


    /**
     * Tells the server to end a game for the user, then opens the loss screen.
     */
    public class endGameAsyn extends AsyncTask<String, Void, String> {
        String status;

        @Override
        protected String doInBackground(String... arg0) {
            String user1 = arg0[0];
            String gameid = arg0[1];
            String online_challenging;

            online_challenging = "https://www.game-server.example/api/androidphp/endGame.php?";

            try {
                String data1 = URLEncoder.encode("user", "UTF-8") + "=" +
                        URLEncoder.encode(user1, "UTF-8");
                // The leading & joins the second parameter, so the query reads user first, then
                // gameid.
                String data2 = "&" + URLEncoder.encode("gameid", "UTF-8") + "=" +
                        URLEncoder.encode(gameid, "UTF-8");

                URL url = new URL(online_challenging + data1 + data2);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                status = br.readLine();
                return status;

            } catch (Exception er) {

            }

            return status;

        }// END doInBackground()


        @Override
        protected void onPostExecute(String aStatus) {



            // Opens youLostOnline whatever aStatus holds, null included. The only extra is
            // xtraGameId, taken from the gameId field set in longClick; none of the other extras
            // clickListen sends are included.
            Intent intent = new Intent(tournamentLost.this, youLostOnline.class);
            intent.putExtra("xtraGameId", gameId);


            startActivity(intent);


        }// END onPostExecute()


    } // END endGameAsyn

    /**
     * Tells the server to hide a finished game from this user's list; the reply is read but not
     * used.
     */
    public class removeFromeGamesInPlay extends AsyncTask<String, Void, String> {
        String status;

        @Override
        protected String doInBackground(String... arg0) {
            String user1 = arg0[0];
            String gameid = arg0[1];

            String online_challenging;

            online_challenging = "https://www.game-server.example/api/androidphp/updateGameInPlayVisiblity.php?";

            try {
                String data1 = URLEncoder.encode("user", "UTF-8") + "=" +
                        URLEncoder.encode(user1, "UTF-8");
                String data2 = "&" + URLEncoder.encode("gameid", "UTF-8") + "=" +
                        URLEncoder.encode(gameid, "UTF-8");

                URL url = new URL(online_challenging + data1 + data2);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                status = br.readLine();
                return status;
            } catch (Exception er) {

            }

            return status;

        }// END doInBackground()


        /**
         * Nothing in the UI changes here. The list only changes when a later games poll redraws
         * it.
         */
        @Override
        protected void onPostExecute(String aStatus) {


        }// END onPostExecute()


    } // END removeFromeGamesInPlay


}
