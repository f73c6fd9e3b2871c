/*
 * Shows the signed-in player's games in progress and the competitions they are in, each as a
 * button built from the server's JSON reply. On each resume the activity starts two background
 * requests, one for games and one for competitions, which rebuild their lists when the replies
 * arrive. Tapping a game opens the win screen, the loss screen or the board, depending on the
 * result stored in its tag. Long-pressing a game offers to end it, counted as a loss, or to remove
 * a finished game from the list. The username and a first-visit flag are read from preferences in
 * onCreate and used by the later requests.
 */
package com.melvoro.cardafrik;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class gamesInPlay extends crashRepoting {
    /**
     * Not set or read anywhere in the code shown here.
     */
    boolean picAvailable;
    LinearLayout linear;
    /**
     * Built in onCreate with a height of 90; game buttons use their own params instead.
     */
    LinearLayout.LayoutParams params;
    LinearLayout gamesInPlayLinear;
    LinearLayout compInPlayLinear;
    TextView noPending;
    ProgressBar pbar;
    /**
     * Username read from preferences in onCreate; sent with every server request and compared
     * against names in each reply to decide turn, winner and challenged side.
     */
    String logedInAs;
    Bitmap bmp;
    /**
     * Game id of the last end or remove action chosen on a long press; endGameAsyn.onPostExecute
     * reads it to open the loss screen.
     */
    String gameId;
    /**
     * Set true in onCreate and onResume and false in onStop and onDestroy; reuAsyncs starts
     * requests only while it is true.
     */
    boolean inFocus;
    /**
     * Preference flag for the first-visit help dialog; only the value "ON" shows the dialog.
     */
    String gamesInPlayFirst;

    /**
     * Preference values are null when a key was never stored. The empty-list notice is hidden at
     * first and shown only when a games reply comes back empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games_in_play);
        inFocus =true;
        try{
            SharedPreferences getPrefs = getSharedPreferences("myPref", MODE_PRIVATE);
             logedInAs = getPrefs.getString("prefUsername", null); //returns null  if nothing was stored
            gamesInPlayFirst=getPrefs.getString("prefTimeStakeFIrst", null); //returns null  if nothing was stored
        }catch (Exception e){

        }
         params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height=90;
        noPending=(TextView) findViewById(R.id.noPendingChallengesId);
        gamesInPlayLinear=(LinearLayout) findViewById(R.id.gamesInPlayLinearId);
        compInPlayLinear =(LinearLayout) findViewById(R.id.competionInPlayLinearId) ;
        noPending.setVisibility(View.INVISIBLE);
        checkForFirstTimer();

    }

    /**
     * Starts the games and competitions requests together when a network is connected and the
     * screen is in focus. From API 11 (Honeycomb) both run on the thread pool so they can run in
     * parallel. Fresh task objects are made on every call because an AsyncTask can be executed
     * only once.
     */
    public void reuAsyncs(){

        if (isNetworkAvailable()) {

            if(inFocus) {
                gamesInPlayAsync gamesInPlayAsync =new gamesInPlayAsync();
                competitionAsync competitionAsync =new competitionAsync();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    gamesInPlayAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, logedInAs);
                    competitionAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, logedInAs);
                } else {
                    gamesInPlayAsync.execute(logedInAs);
                    competitionAsync.execute(logedInAs);
                }
            }
        } else
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();

    }

        /**
         * Compresses the bitmap to JPEG at quality 100 and returns its Base64 text. If compression
         * or encoding throws, for example when bmp is null, the exception is swallowed and null is
         * returned.
         */
        public String fromBitMaptoString(Bitmap bmp){
        String encodedImage=null;
            try {

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                byte[] byteArray = outputStream.toByteArray();
                encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
            }

            catch (Exception e){

            }
            return  encodedImage;

        }
    /**
     * Treats timeStamp as seconds since the epoch and formats it as day-month-year with a 12-hour
     * clock and an AM/PM marker. For example, "90" becomes 90000 ms. Text that is not a number
     * throws NumberFormatException.
     */
    private String getDate(String timeStamp){
        long a= Long.parseLong(timeStamp)*1000L;
        Date d = new Date(a);
        // A new formatter is made on each call and uses the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy, hh:mma");
        return sdf.format(d);
    }

    @Override
    protected void onStop() {
        super.onStop();
        inFocus=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inFocus=false;
    }

    /**
     * Every return to this screen reloads both lists from the server.
     */
    @Override
    protected void onResume() {
        super.onResume();
        inFocus=true;
        reuAsyncs();
    }

    public void gamesInPlayBodyClicked(View view){
        getSupportActionBar().show();
    }
    /**
     * Returns true only when an active network exists and reports itself connected; it says
     * nothing about whether the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Stores the given value as the saved username; commit writes it synchronously before
     * returning.
     */
    public void logoutPreference(String user) {

        SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
        editor.putString("prefUsername",user);
        editor.commit();
    }
    /**
     * Asks the server to clear inactive games for the signed-in user; on success
     * removeInactivesAsync reopens this screen.
     */
    public void removeInactiveList(){
        if (isNetworkAvailable()) {
            removeInactivesAsync removeInactive = new removeInactivesAsync();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                removeInactive.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            else
                removeInactive.execute();
        } else

            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the first-visit dialog; its OK button stores "OFF" so checkForFirstTimer will not show
     * it again.
     */
    public void userGamesInPlayirst(){

        final Dialog dial=new Dialog(this);
        dial.setContentView(R.layout.activity_set_time_stake_first);
        dial.show();

        Button OkButeon= (Button) dial.findViewById(R.id.timeStakeFirstBuutonId);
        OkButeon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPreference();
                dial.dismiss();
            }
        });

    }
    /**
     * Called from onCreate after the preference is read; a null preference makes equals throw
     * here.
     */
    public void checkForFirstTimer(){
         if(gamesInPlayFirst.equals("ON")){
        userGamesInPlayirst();
        }
    }
    public void setPreference(){
        SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
        editor.putString("prefTimeStakeFIrst","OFF");
        editor.commit();
    }


    /**
     * Sends user and game id to the server to hide one game from this user's game list; the reply
     * is read but not used.
     */
    public class removeFromeGamesInPlay extends AsyncTask<String,Void,String>
    {
        String status;
        @Override
        protected String doInBackground(String... params) {

            // Expects two parameters in the order (username, gameId), as passed from longClick.
            String user=params[0];
            String gameIdParam=params[1];



            try{

                String user1=URLEncoder.encode(user, "UTF-8");
                String encodedGameId=URLEncoder.encode(gameIdParam, "UTF-8");

                // Both values are URL-encoded so spaces or '&' in a name cannot break the query
                // string.
                String linkPlease="user="+user1+"&gameid="+encodedGameId;
                String linkRoyle="https://www.cardgame-host.example/app/androidphp/updateGameInPlayVisiblity.php?"+linkPlease;

                URL urlProcessor=new URL(linkRoyle);
                HttpURLConnection urlConnection=(HttpURLConnection)urlProcessor.openConnection();
                InputStream inputStream=urlConnection.getInputStream();
                InputStreamReader inputStreamReader=new InputStreamReader(inputStream);
                BufferedReader bufferedReader=new BufferedReader(inputStreamReader);
                // Only the first line of the response is read. The result is null if the request
                // fails or the body is empty.
                status =bufferedReader.readLine();

            }catch(Exception e){}
            return status;
        }

        /**
         * Does nothing, so the list on screen keeps the game until the next reload in onResume.
         */
        @Override
        protected void onPostExecute(String rtnValue) {


        }
    }

    /**
     * Asks the server to end a game for the user. Afterwards it opens the loss screen for the game
     * id held in the activity field gameId.
     */
    public class endGameAsyn extends AsyncTask<String,Void,String>
    {
        String status;
        @Override
        protected String doInBackground(String... params) {

            String user=params[0];
            String gameIdParam=params[1];



            try{

                String user1=URLEncoder.encode(user, "UTF-8");
                String encodedGameId=URLEncoder.encode(gameIdParam, "UTF-8");

                String linkPlease="user="+user1+"&gameid="+encodedGameId;
                String linkRoyle="https://www.cardgame-host.example/app/androidphp/endGame.php?"+linkPlease;

                URL urlProcessor=new URL(linkRoyle);
                HttpURLConnection urlConnection=(HttpURLConnection)urlProcessor.openConnection();
                InputStream inputStream=urlConnection.getInputStream();
                InputStreamReader inputStreamReader=new InputStreamReader(inputStream);
                BufferedReader bufferedReader=new BufferedReader(inputStreamReader);
                status =bufferedReader.readLine();

            }catch(Exception e){}
            return status;
        }

        /**
         * Runs on the main thread after the request, whatever the reply was, even null. By then
         * the long-press handler has already set gameId, because it assigns the field within the
         * same main-thread event that started this task.
         */
        @Override
        protected void onPostExecute(String rtnValue) {


            Intent in =new Intent(gamesInPlay.this, youLostOnline.class);
            in.putExtra("xtraGameId",gameId);
            startActivity(in);
        }
    }
    /**
     * Long-press handler for game buttons. One instance is made for each games reply and shared by
     * all of its buttons, so the Dialog and g are reused on every press.
     */
    public class longClick implements View.OnLongClickListener{
        /**
         * Created when the listener is built, so it belongs to the activity context and lives as
         * long as this listener.
         */
        Dialog Di=new Dialog(gamesInPlay.this);
        String g;

        @Override
        public boolean onLongClick(View view) {
            try {


                // The tag is the JSON string set by gamesInPlayAsync. A missing tag or key throws
                // and is swallowed by the outer catch, so no dialog appears.
                String x = view.getTag().toString();
                System.out.println("wonBy gid : " + x);
                JSONObject jsonLong2 = new JSONObject(x);
                g = jsonLong2.getString("gId");
                String wonB = jsonLong2.getString("wonB");
                // "notSet" means the game has no winner yet, so the choice offered is to end it.
                // Any other value, meaning a finished game, offers removal from the list.
                if (wonB.equals("notSet")) {
                    System.out.println("wonBy is not set");
                    Di.setContentView(R.layout.custom_end_game);
                    Di.setTitle("It will be counted as lost game");
                    Di.show();

                    Button endGame = (Button) Di.findViewById(R.id.endGameId);
                    Button cancel = (Button) Di.findViewById(R.id.cancelEndGameId);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Di.dismiss();

                        }
                    });
                    // Passes (username, gameId) to endGameAsyn, the order its doInBackground reads
                    // them.
                    endGame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isNetworkAvailable()) {


                                endGameAsyn endGameAsyn = new endGameAsyn();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                    endGameAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, logedInAs, g);
                                else
                                    endGameAsyn.execute(logedInAs, g);
                                // Stored for endGameAsyn.onPostExecute, which sends this id to the
                                // loss screen.
                                gameId = g;
                                Di.dismiss();

                            } else

                                Toast.makeText(gamesInPlay.this, "No Internet Connection", Toast.LENGTH_LONG).show();

                        }
                    });
                } else {
                    // Same dialog object with a different layout, so buttons found below belong to
                    // the removal layout.
                    Di.setContentView(R.layout.removefromgamesinplatlist);
                    Di.setTitle("This will remove this game from your list of played games");
                    Di.show();

                    Button repAdd = (Button) Di.findViewById(R.id.removeFromListId);
                    Button cancel = (Button) Di.findViewById(R.id.cancelButtonListId);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Di.dismiss();

                        }
                    });
                    // Starts the hide request for this game, then closes the dialog; no refresh
                    // follows here.
                    repAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isNetworkAvailable()) {


                                removeFromeGamesInPlay removeFromeGamesInPlay = new removeFromeGamesInPlay();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                    removeFromeGamesInPlay.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, logedInAs, g);
                                else
                                    removeFromeGamesInPlay.execute(logedInAs, g);
                                gameId = g;
                                Di.dismiss();

                            } else

                                Toast.makeText(gamesInPlay.this, "No Internet Connection", Toast.LENGTH_LONG).show();

                        }
                    });
                }
            }catch (Exception e){}

            // Returning true marks the long press as handled, so the button's normal click does
            // not also fire.
            return true;
        }
    }
    /**
     * Opens the tournament game list for a competition button; the button's tag holds the
     * competition name set in competitionAsync.
     */
    public class clickListenCompete implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            String buttonTag=((Button)view).getTag().toString();
            startActivity(new Intent(gamesInPlay.this, tournamentInPlayGameList.class).putExtra("xtra", buttonTag));

        }
    }

    /**
     * Click handler for game buttons, shared by all of them. The fields hold values from the most
     * recently clicked button.
     */
    public class clickListen implements View.OnClickListener{
        String gId;
        String redirect;
        String challenger;
        @Override
        public void onClick(View view) {
            if(isNetworkAvailable()) {
                try {

                    // Parses the tag JSON built in gamesInPlayAsync. Any missing key throws, the
                    // catch is empty, and nothing opens.
                    String buttonTag = (String) (view.getTag());
                    JSONObject job = new JSONObject(buttonTag);
                    challenger = job.getString("JSONchallenger");
                    String opponent = job.getString("opponent");
                    redirect = job.getString("redirect");
                    gId = job.getString("gId");
                    String img = job.getString("img");
                    String comp = job.getString("compete");
                    String win_message=job.getString("win_message");
                    // Builds a name for the pair that does not depend on who is signed in: the two
                    // usernames are ordered case-insensitively with "Vrs" between them. For
                    // example, logedInAs "kite" and opponent "Bear" give "BearVrskite", because
                    // 'k' sorts after 'b'.
                    String unique = logedInAs.compareToIgnoreCase(opponent) < 0 ? logedInAs + "Vrs" + opponent : opponent + "Vrs" + logedInAs;
                    // redirect is "youWon" or "youLost" only when the game has a winner; "none",
                    // for a game still running, falls to the board below.
                    if (redirect.equals("youWon")) {
                        Intent in = new Intent(gamesInPlay.this, YouWonOnline.class);
                        // Each key must match what its target reads.
                        in.putExtra("xtraGameId", gId);
                        in.putExtra("unique", unique);
                        in.putExtra("prefUserId", prefUserId);
                        in.putExtra("user1", logedInAs);
                        in.putExtra("user2", opponent);
                        in.putExtra("compete", comp);
                         startActivity(in);
                    } else if (redirect.equals("youLost")) {
                        Intent in = new Intent(gamesInPlay.this, youLostOnline.class);
                        in.putExtra("xtraGameId", gId);
                        in.putExtra("unique", unique);
                        in.putExtra("prefUserId", prefUserId);
                        in.putExtra("user1", logedInAs);
                        in.putExtra("user2", opponent);
                        in.putExtra("win_message", win_message);
                        in.putExtra("compete", comp);
                        in.putExtra("img", img);
                        startActivity(in);
                    }else {
                    Intent in = new Intent(gamesInPlay.this, onlineBoard.class);
                    // The board reads one JSON extra; the server names the opponent by username.
                    in.putExtra("xtra", new JSONObject().put("challenger", challenger).put("challenged", job.getString("JSONchallenged"))
                            .put("opponent", opponent).put("GameId", gId).toString());
                    in.putExtra("opponent", opponent);
                    in.putExtra("win_message", win_message);
                    in.putExtra("img", img);
                    in.putExtra("compete", comp);

                    startActivity(in);
                }

                } catch (Exception e) {

        }

            }else
                Toast.makeText(gamesInPlay.this,"No Network Detected",Toast.LENGTH_LONG).show();
        }
    }




    /**
     * Sends the signed-in username to remove inactive games. It uses the field logedInAs rather
     * than a task parameter, so it may be executed with no arguments.
     */
    public class removeInactivesAsync extends AsyncTask<String,Void,String>{
        String status;
        @Override
        protected String doInBackground(String... params) {

            try{
                // A null logedInAs makes encode throw; the exception is printed and status stays
                // null.
                String username1=URLEncoder.encode(logedInAs, "UTF-8");


                String linkPlease="username="+username1;
                String link="https://www.cardgame-host.example/app/androidphp/removeInactiveGames.php?"+linkPlease;

                URL urlPro=new URL(link);
                HttpURLConnection urlConnec=(HttpURLConnection)urlPro.openConnection();
                InputStream stre=urlConnec.getInputStream();
                InputStreamReader inRead=new InputStreamReader(stre);
                BufferedReader buffReader=new BufferedReader(inRead);
                status=buffReader.readLine();


            }catch(Exception e){
                System.out.println("removeInactivesAsync Exception"+e);
            }
            return  status;
        }

        @Override
        protected void onPostExecute(String ret) {
            // Constant-first equals so a null reply compares false instead of throwing.
            if("success".equals(ret)){
                // Reloads the screen by starting a new instance of this activity with no
                // transition animation and finishing this one, so onCreate and onResume run again
                // and fetch fresh lists.
                Intent in =new Intent(gamesInPlay.this, gamesInPlay.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }


        }
    }

    /**
     * Fetches the competitions the user is in and rebuilds the competition list with one button
     * per competition name.
     */
    public class competitionAsync extends AsyncTask<String,Void,String> {
        String status;
        @Override
        protected String doInBackground(String... params) {


            String  user=params[0];
            try{

                String  user1=URLEncoder.encode(user, "UTF-8");


                String linkPlease="user="+user1;
                String linkRoyle="https://www.cardgame-host.example/app/androidphp/competitionsInPlay.php?"+linkPlease;

                URL urlProcessor=new URL(linkRoyle);
                HttpURLConnection urlConnection=(HttpURLConnection)urlProcessor.openConnection();
                InputStream inputStream=urlConnection.getInputStream();
                InputStreamReader inputStreamReader=new InputStreamReader(inputStream);
                BufferedReader bufferedReader=new BufferedReader(inputStreamReader);
                status =bufferedReader.readLine();

            }catch(Exception e){}
            return status;
        }

        /**
         * A null or non-JSON reply throws in the JSONObject constructor and is printed. The
         * existing competition buttons then stay, because removeAllViews has not run yet.
         */
        @Override
        protected void onPostExecute(String comp_in_progress) {
         System.out.println("challenge_status ret:"+comp_in_progress);
            Button done;
            clickListenCompete clickListenCompete =new clickListenCompete();
            try{

                JSONObject job=new JSONObject(comp_in_progress);
               String status =job.getString("challenge_status").trim();
              // Marker value the server uses for challenge_status when the user has competitions.
              String ext="exists".trim();
                // Cleared whenever the reply parses and has challenge_status, even if that status
                // is not "exists", which leaves the list empty.
                compInPlayLinear.removeAllViews();
                if(status.equals(ext)){
                Iterator<String>  iterate=job.keys();

                    while(iterate.hasNext()){
                        String itrKey=iterate.next();
                        // Every value is cast to String, so a non-string value throws and stops
                        // the loop, keeping only the buttons already added.
                        String name=(String)   job.get(itrKey);

                         // Skips values equal to "exists", which leaves out the challenge_status
                         // entry itself, so each other value becomes a competition button.
                         if(! name.equals(ext)) {
                             done = new Button(gamesInPlay.this);
                             done.setGravity(Gravity.CENTER_HORIZONTAL);
                             done.setTextColor(Color.parseColor("#404040"));
                             done.setText(name);
                             // The tag carries the competition name to clickListenCompete.
                             done.setTag(name);
                             done.setOnClickListener(clickListenCompete);
                             compInPlayLinear.addView(done);
                         }
                    }



                    }

            }catch(Exception e){
                System.out.println("ERROR_ONE: "+e);
            }


        }
    }
    /**
     * Fetches the user's games in play and rebuilds the games list, one button per game with its
     * text, avatar and a JSON tag for the click handlers.
     */
    public class gamesInPlayAsync extends AsyncTask<String,Void,String>{

       String status;
        @Override
        protected String doInBackground(String... params) {


            String  user=params[0];
            try{

                String  user1=URLEncoder.encode(user, "UTF-8");


                String linkPlease="user="+user1;
                String linkRoyle="https://www.cardgame-host.example/app/androidphp/gamesInPlay.php?"+linkPlease;

                URL urlProcessor=new URL(linkRoyle);
                HttpURLConnection urlConnection=(HttpURLConnection)urlProcessor.openConnection();
                InputStream inputStream=urlConnection.getInputStream();
                InputStreamReader inputStreamReader=new InputStreamReader(inputStream);
                BufferedReader bufferedReader=new BufferedReader(inputStreamReader);
                status =bufferedReader.readLine();

            }catch(Exception e){}
            return status;
        }

        @Override
        protected void onPostExecute(String reply) {
            System.out.println("noOfReturnedJson ret>> : "+reply);
            // The progress bar is hidden before parsing, so it disappears even when the reply is
            // null or malformed.
            pbar =(ProgressBar)findViewById(R.id.gamesInPlayProgressBarId);
            pbar.setVisibility(View.INVISIBLE);
           Button done=null ;
            LinearLayout.LayoutParams paramsPlus=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // One click listener and one long-click listener serve every button built from this
            // reply.
            clickListen clickListen=new clickListen();
            longClick clickLong = new longClick();

            try{

                JSONObject job=new JSONObject(reply);
                int noOfJob= job.length();
                int one=1;
                System.out.println("noOfReturnedJson ret22 "+(noOfJob-one));
                // An empty JSON object shows the no-games notice. Any earlier buttons stay,
                // because the list is cleared only in the branch below.
                if(job.length() <1 ){

                   noPending.setVisibility(View.VISIBLE);

                }
                // A reply with exactly one key clears the list but the loop below adds nothing,
                // since len-1 is 0.
                if(job.length()>0){

                    Iterator<String> iter = job.keys();

                    gamesInPlayLinear.removeAllViews();
                    String resultOrTurn=null;
                    int x=1;
                    System.out.println("noOfReturnedJson job.length:: "+job.length());
                    int len=job.length();
                    System.out.println("noOfReturnedJson one"+(len-one));
                    // games are keyed by their position, starting at "1"
                    while(x<=len-one){
                        System.out.println("noOfReturnedJson ::"+(len-one) +" theX::"+x) ;
                        String key = Integer.toString(x);
                        // Advances the key iterator in step with x; the value is not used, since
                        // games are looked up by the numeric key instead.
                        String  gameId2Use= iter.next();
                        // Each game entry is itself a JSON string, parsed again below. For
                        // example, with 4 keys the loop reads "1", "2" and "3".
                        String theValue = (String)   job.get(key);

                        System.out.println("noOfReturnedJson theX"+x) ;
                        System.out.println("theValue winloss"+theValue) ;

                        JSONObject jObInPlay=new JSONObject(theValue);
                        String compete =jObInPlay.getString("compete");
                        String gameId =jObInPlay.getString("gameid");
                        String challenger=jObInPlay.getString("challenger");
                        String opponent=jObInPlay.getString("opponent");
                        String userTurn=jObInPlay.getString("userTurn");
                        String remaining_time=jObInPlay.getString("remaining_time");
                        String wonBy=jObInPlay.getString("wonBy");
                        String img=jObInPlay.getString("img");
                        String win_message=jObInPlay.getString("win_message");
                        String game_lenght =jObInPlay.getString("game_lenght");
                        String sex =jObInPlay.getString("sex");
                        String wonB =jObInPlay.getString("wonBy");
                        String compGameNumber =jObInPlay.getString("competition_game_number");
                        String timeBeforeStart=jObInPlay.getString("timeBeforeStart");
                        String postponed=jObInPlay.getString("postponed");
                        String startTime=jObInPlay.getString("startTime");
                        String sesion=logedInAs+"vrs"+opponent;
                        // challenged defaults to the signed-in user and becomes the opponent when
                        // the signed-in user is the challenger.
                        String challenged =logedInAs;

                        String time="";
                        if(challenger.equals(logedInAs)) challenged=opponent;

                        // "notSet" means the game has started, so the remaining play time is
                        // shown; otherwise the time until the start is shown.
                        if(timeBeforeStart.equals("notSet")){
                            if(remaining_time.equals("time_up"))  time= "Time Left: Time up!";
                            else{
                                // Remaining seconds over 60 are shown as whole minutes by integer
                                // division, so 125 gives "2 mins", while 60 gives "60 secs".
                                int remTime=Integer.parseInt(remaining_time);
                                if (remTime>60)  time= "Time Left: "+(remTime/60)+" mins";
                                else time  = "Time Left: "+remTime+" secs";
                            }

                        }else{
                            // Seconds until the start. More than 14400 (four hours) shows the
                            // start date itself, and the postponed flag "0" chooses between the
                            // words "Starts" and "Postponed to".
                            int timLeft=Integer.parseInt(timeBeforeStart);
                           if(timLeft>14400){
                               if(postponed.equals("0")) {
                                   time ="Starts: "+getDate(startTime);


                               }else {
                                   time ="Postponed to "+getDate(startTime);
                               }
                           } else if( timLeft<14400 && timLeft>3600 ){
                               // Whole hours by integer division; for example, 7300 seconds gives
                               // 2.
                               int beForeStart=timLeft/3600;
                               time="Sarts in: "+beForeStart+" hrs";
                           } else if(timLeft<3600 && timLeft>60) {
                               // Whole minutes by integer division; for example, 150 seconds gives
                               // 2.
                               int beForeStart=timLeft/60;
                               time="Sarts in: "+beForeStart+" mins";
                           }else {

                               time="Sarts in: "+timLeft+" secs";
                           }
                        }
                        // Colour of the sex letter in the button text: blue for "M", red for any
                        // other value.
                        String sexCol="red";
                        if(sex.equals("M")) sexCol="blue";
                        // Defaults for a game without a winner: the click opens the board and the
                        // status reads "In progress".
                        String redirect="none";
                        String sessionSTatus="In progress";

                        // A winner equal to the signed-in user means a win; any other set value
                        // means a loss.
                        if(wonB.equals("notSet")){

                        }else{
                            if(wonB.equals(logedInAs)){
                                sessionSTatus="Game Over!";
                                redirect="youWon";
                                resultOrTurn=" You Won!";
                            }else {
                                sessionSTatus="Game Over!";
                                redirect="youLost";
                                resultOrTurn=" You Lost!";}

                        }

                        // When there is no winner, resultOrTurn is always replaced by the turn text.
                        // Otherwise it keeps the won or lost text set above.
                        if(wonBy.equals("notSet")){
                            System.out.println("userTurn"+userTurn);
                            if(logedInAs.equals(userTurn)){
                                userTurn="Your Trun";
                                resultOrTurn="Turn: "+userTurn;
                            }else    resultOrTurn="Turn: "+opponent+"'s Turn";
                        }
                        String session=null;
                        String sessionStat=null;
                        // Competition games show the competition name and game number instead of
                        // the pair of players; they read "Yet to start" until their start time has
                        // passed.
                        if(compete.equals("notSet")){

                            session="Game ID: "+sesion;
                            sessionStat=sessionSTatus;
                        }else {
                            String gameNumber="(game:"+compGameNumber+")";
                            session="Competition: "+compete+" "+gameNumber;
                            if(!timeBeforeStart.equals("notSet")){
                                sessionStat="Yet to start";
                           }else{
                                sessionStat=sessionSTatus;
                            }

                        }

                        // Each game gets a new full-width button; paramsPlus is shared by all
                        // buttons from this reply.
                        done =new Button(gamesInPlay.this);
                        done.setGravity(Gravity.CENTER_VERTICAL);

                        done.setPadding(50,15,15,15);
                        done.setTextColor(Color.parseColor("#404040"));
                        done.setBackgroundResource(R.drawable.onlineusersview);
                        done.setLayoutParams(paramsPlus);
                        // The tag carries everything clickListen and longClick need, so the
                        // handlers do not refer back to the reply.
                        JSONObject tagJson=new JSONObject();
                        tagJson.put("JSONchallenger",challenger);
                        tagJson.put("JSONchallenged",challenged);
                        tagJson.put("gameStat",sessionSTatus);
                        tagJson.put("opponent",opponent);
                        tagJson.put("gId",gameId);
                        tagJson.put("wonB",wonB);
                        tagJson.put("img",img);
                        tagJson.put("compete",compete);
                        tagJson.put("win_message",win_message);
                        tagJson.put("redirect",redirect);
                         // The tag is built before the opponent is replaced by "pending" below, so
                         // it keeps the raw "notSet".
                         String tag= tagJson.toString();

                        // A game with no opponent yet shows "pending" and "..." in place of a name
                        // and sex.
                        if(opponent.equals("notSet")){
                            opponent="pending";
                            sex="...";}
                        done.setText(
                            Html.fromHtml("<font color='#404040'>&nbsp;  "+session +"</font>"
                                    +"<font color='#404040'><br/>&nbsp;  Opponent: "+opponent+
                                    "</font>(<font color='"+sexCol+"'>"+sex.toLowerCase()+"</font>)"+
                                    "<font color='#404040'><br/>&nbsp;  Game Duration: "+game_lenght+" mins"+
                                    "</font>"+"<font color='#404040'><br/>&nbsp; "+time+" </font>"+
                                    "<font color='#404040'><br/>&nbsp;  Status: "+sessionStat+" </font>"
                                            +"<font><br/>&nbsp; "+resultOrTurn+" </font>"

                            ));





                        // img is Base64 image data. If it does not decode to an image, bmp is null
                        // and the resulting drawable has nothing to draw.
                        byte[] decodedString = Base64.decode(img, Base64.DEFAULT);
                        Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        Drawable avatar=new BitmapDrawable(gamesInPlay.this.getResources(),bmp);
                        // setCompoundDrawables uses the bounds as set, so the avatar is drawn 150
                        // by 150 pixels on the left of the text.
                        avatar.setBounds(0,0,150,150);
                        done.setCompoundDrawables(avatar,null,null,null);
                         done.setTag(tag);
                         System.out.println("tag1:"+tag);
                        done.setOnClickListener(clickListen);
                        done.setOnLongClickListener(clickLong);
                        gamesInPlayLinear.addView(done);



                        // Advances to the next numeric key; the loop ends after key len-1.
                        x++;
                    }
                }




            }catch (Exception e){
                // An error here, such as a missing field or a non-numeric time, stops the loop.
                // Buttons already added stay on screen and later games are not shown.
                System.out.println("ERROR_ONE12: "+e+reply);

            }
        }
    }
}
