/*
 * Lets a player confirm a challenge for a game or skip it, and reports the choice to a game server
 * with an HTTP GET. onCreate reads the game id and the opponent from the launching Intent and the
 * player's own name from the myPref preferences. The two button handlers read the form, clean the
 * winner message and start one of two AsyncTasks. Each task shows the progress bar, sends its
 * request off the main thread, and reads the first reply line. If that line is success it closes
 * this screen and opens gamesInPlay after confirming or online after skipping; any other reply
 * shows an error toast.
 */
package com.melvoro.cardafrik;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class setTimeLimitAndStake extends AppCompatActivity {

    EditText Stake;
    EditText maxTime;
    ProgressBar pBar;
    /**
     * The click handlers fill these from the form and the launch data, and pass them to the tasks
     * as varargs in the order time, stake, challenger, challenged, message.
     */
    String stringTime;
    String stringStake;
    String xtragameid;
    String xtraStringUsername;
    String challenger;
    String challenged;

    /**
     * Raw value of the prefTimeStakeFIrst preference, or null when it was never stored;
     * setPreference writes OFF to it.
     */
    String prefTimeStakeFIrst;
    Button skipB;
    EditText wonMessageEd;
    String wonMessage;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_time_limit_and_stake);
        getSupportActionBar().setTitle("");
        getSupportActionBar().hide();

        maxTime=(EditText)findViewById(R.id.maxLenId);
        // The time field is hidden, and the confirm request sends the fixed length 1440 rather
        // than this field's text.
        maxTime.setVisibility(View.INVISIBLE);
        Stake=(EditText)findViewById(R.id.stakeId);
        wonMessageEd=(EditText)findViewById(R.id.editTextWonMessage);


        // The activity must be started with extras carrying xtragameid and xtraStringUsername;
        // with no extras at all getExtras returns null and the next line throws.
        Bundle gets=getIntent().getExtras();
        xtragameid=gets.getString("xtragameid");
        xtraStringUsername=gets.getString("xtraStringUsername");

        SharedPreferences pref = getSharedPreferences("myPref", MODE_PRIVATE);
        // The logged-in player's name, stored by signUp.setPreference under prefUsername, or null
        // if it was never saved.
        challenger = pref.getString("prefUsername", null); // getting String
        prefTimeStakeFIrst=pref.getString("prefTimeStakeFIrst",null);

        // The player named in the launch extras is the one being challenged.
        challenged=xtraStringUsername;
        pBar =(ProgressBar)findViewById(R.id.timeStakeProgressBarId);
        pBar.setVisibility(View.INVISIBLE);

        skipB=(Button)findViewById(R.id.stakeTimeSkipId);


    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or it is not connected yet; only the device's
        // network state is checked, not whether the server can be reached.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Confirm handler: it runs only while a network is available, and otherwise shows a toast and
     * leaves the buttons as they are.
     */
    public void setTimeClicked(View view) {
        if(isNetworkAvailable()){
            stringTime = maxTime.getText().toString();
            stringStake = Stake.getText().toString();
            wonMessage=wonMessageEd.getText().toString();
             wonMessage=wonMessage.replace("/*","");
            wonMessage=wonMessage.replace("//","");
            wonMessage=wonMessage.replace("*/","");
            wonMessage=wonMessage.replace("\"","'");
            setTimeLimitAndStakeAsync sttimeAsync = new setTimeLimitAndStakeAsync();
            // executeOnExecutor on the thread pool lets this task run beside other AsyncTasks
            // instead of queuing behind them; before Honeycomb only plain execute is available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                sttimeAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stringTime,stringStake,challenger,challenged,wonMessage );
            } else {
                sttimeAsync.execute(stringTime,stringStake,challenger,challenged,wonMessage);
            }
            // Hiding both buttons keeps a second request from starting while this one is running.
            view.setVisibility(View.INVISIBLE);
            skipB.setVisibility(View.INVISIBLE);

        }else{
            Toast.makeText(this, "No Internet Connection Detected", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Skip handler: it does the same network check and form reading as the confirm handler, but
     * starts the task that sends only the game id.
     */
    public void skipClicked(View view){
        if(isNetworkAvailable()){
            stringTime = maxTime.getText().toString();
            stringStake = Stake.getText().toString();
            wonMessage=wonMessageEd.getText().toString();
            wonMessage=wonMessage.replace("/*","");
            wonMessage=wonMessage.replace("//","");
            wonMessage=wonMessage.replace("*/","");
            wonMessage=wonMessage.replace("\"","'");
            skipTimeCoinUpdateAsync skipAsync = new skipTimeCoinUpdateAsync();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                skipAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stringTime,stringStake,challenger,challenged,wonMessage );
            } else {
                skipAsync.execute(stringTime,stringStake,challenger,challenged,wonMessage);
            }
            view.setVisibility(View.INVISIBLE);
            skipB.setVisibility(View.INVISIBLE);

        }else{
            Toast.makeText(this, "No Internet Connection Detected", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Sends the stake, players and winner message to timeCoinUpdate.php, and moves on to
     * gamesInPlay when the reply is success.
     */
    public class setTimeLimitAndStakeAsync extends AsyncTask<String, Void, String>{
        String response;

        @Override
        protected void onPreExecute() {
            pBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... theStrings) {

            // The task reads only indices 1 to 3: the game length is fixed below, and the message
            // comes from the outer wonMessage field.
            String theCoins=theStrings[1];
            String challenger=theStrings[2];
            String challenged=theStrings[3];
            System.out.println("timeCoinUpdate error 1 theCoins:"+theCoins +" challenger:"+challenger+" challenged::"+challenged +" game_lenght:"+"1440");

            try{
                // Each name and value is URL-encoded as UTF-8 and joined as key=value pairs with
                // &, giving a query such as game_lenght=1440&theCoins=5&...; a space in the
                // message becomes +.
                String data= URLEncoder.encode("game_lenght","UTF-8") +"="+ URLEncoder.encode("1440","UTF-8");
                data+= "&" + URLEncoder.encode("theCoins","UTF-8") +"="+ URLEncoder.encode(theCoins,"UTF-8");
                data+= "&" + URLEncoder.encode("gameid","UTF-8") +"="+ URLEncoder.encode(xtragameid,"UTF-8");
                // URLEncoder.encode throws NullPointerException on a null value, so a missing game
                // id or player name ends in the catch block with a null result.
                data+= "&" + URLEncoder.encode("challenger","UTF-8") +"="+ URLEncoder.encode(challenger,"UTF-8");
                data+= "&" + URLEncoder.encode("challenged","UTF-8") +"="+ URLEncoder.encode(challenged,"UTF-8");
                data+= "&" + URLEncoder.encode("wonMessage","UTF-8") +"="+ URLEncoder.encode(wonMessage,"UTF-8");


                String link="https://www.game-server.example/api/androidphp/timeCoinUpdate.php?"+data;
                System.out.println("timeCoinUpdate error 2 xtragameid::"+xtragameid+" wonMessage"+wonMessage);
                URL url =new URL(link);
                HttpURLConnection con=(HttpURLConnection)url.openConnection();;
                InputStreamReader conReader=new InputStreamReader(con.getInputStream());
                BufferedReader reader =new BufferedReader(conReader);
                // Only the first line of the body is read, and onPostExecute compares it with
                // success.
                response=reader.readLine();

                System.out.println("timeCoinUpdate2:"+link);



            }catch (Exception e){System.out.println("setTimeLimit Error:"+e);}

            // response stays null when any step above throws, and onPostExecute treats null as an
            // error.
            return response;
        }



        @Override
        protected void onPostExecute(String result) {
            // The null check covers a failed request, and trim lets whitespace around success
            // still match.
            if (result != null && result.trim().equals("success")) {

                            Intent i = new Intent(setTimeLimitAndStake.this,gamesInPlay.class);
                            // Finishing before starting the next activity drops this screen from
                            // the back stack, so Back does not return to it.
                            setTimeLimitAndStake.this.finish();

                            startActivity(i);
            }else{
                Toast.makeText(setTimeLimitAndStake.this, "An Error occured", Toast.LENGTH_LONG).show();
            }

        }


    }


    /**
     * Sends only the game id to skipTimeCoinUpdate.php and opens online on success; its exceptions
     * are caught silently and give a null result.
     */
    public class skipTimeCoinUpdateAsync extends AsyncTask<String, Void, String>{
        String response;

        @Override
        protected void onPreExecute() {
            pBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... theStrings) {

            try{
                String data= "&" + URLEncoder.encode("gameid","UTF-8") +"="+ URLEncoder.encode(xtragameid,"UTF-8");

                String link="https://www.game-server.example/api/androidphp/skipTimeCoinUpdate.php?"+data;
                URL url =new URL(link);
                HttpURLConnection con=(HttpURLConnection)url.openConnection();;
                InputStreamReader conReader=new InputStreamReader(con.getInputStream());
                BufferedReader reader =new BufferedReader(conReader);
                response=reader.readLine();

                System.out.println("timeCoinUpdate2:"+link);



            }catch (Exception e){}

            return response;
        }



        @Override
        protected void onPostExecute(String result) {
            // Uses the same success test as the confirm task, but shows a confirmation toast
            // before leaving.
            if(result != null && result.trim().equals("success")){
                Toast.makeText(setTimeLimitAndStake.this, "Request Sent!", Toast.LENGTH_LONG).show();

                                    Intent i = new Intent(setTimeLimitAndStake.this,online.class);
                                setTimeLimitAndStake.this.finish();
                                startActivity(i);
                                }else{
                Toast.makeText(setTimeLimitAndStake.this, "An Error occured", Toast.LENGTH_LONG).show();
            }

        }


    }

    /**
     * Shows the first-time layout in a dialog; its finish button stores OFF under
     * prefTimeStakeFIrst and then closes the dialog.
     */
    public void userProfileFirst(){
        final Dialog dial=new Dialog(this);
        dial.setContentView(R.layout.activity_set_time_stake_first);
        dial.show();
        Button finishB=(Button)dial.findViewById(R.id.timeStakeFirstBuutonId);

        finishB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPreference();

                dial.dismiss();

            }
        });
    }

    public void checkForFirstTimer(){
        prefTimeStakeFIrst.equals("ON");
    }


    public void setPreference(){

        SharedPreferences pref = this.getSharedPreferences("myPref", MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("prefTimeStakeFIrst", "OFF"); // Storing string


        // commit writes synchronously and returns only after the value is stored, unlike apply.
        editor.commit(); // commit changes

    }


}
