/*
 * Shows the pending challenges the server reports between the logged-in user and a given opponent,
 * one tappable row per challenge. onCreate reads the username from preferences and the opponent
 * from the launching Intent, sets up the action bar, and, when online, starts pendingAsync one
 * second later. pendingAsync fetches one JSON line and hides the progress bar. If challenge_status
 * is "exists", it adds a row for each challenge showing the challenger's name, sex, duration,
 * stake and Base64 avatar, and tapping a row opens userProfile. reuseLoadTopBar shows the user's
 * saved picture as the up indicator when a file with the username as its name exists.
 */
package com.melvoro.cardafrik;

import android.annotation.SuppressLint;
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
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class alreadyReceivedRequest extends crashRepoting{
    /**
     * jasonImg ends up holding the avatar string of the last row added.
     */
    String logedInAs,jasonImg,opponent;
    Bitmap bmp;
    boolean picAvailable,inFocus;
    ProgressBar pb;
    LinearLayout linear;

    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_already_received_request);

        linear=(LinearLayout)findViewById(R.id.alreadyReceivedLinear);
        SharedPreferences prefs=getSharedPreferences("myPref",MODE_PRIVATE);
        logedInAs=prefs.getString("prefUsername",null);
        pb= (ProgressBar)findViewById(R.id.alreadySentBp);

        Bundle extras= getIntent().getExtras();
        // The launching Intent must carry extras with an "opponent" value, or this line fails.
        opponent=extras.getString("opponent");

        // When offline, nothing is requested, the progress bar stays visible, and no retry is
        // scheduled.
        if(isNetworkAvailable()) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pendingAsync pendingTask=new pendingAsync();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else{
                        pendingTask.execute();
                    }
                }
            }, 1000);
        }
        // The top bar is set up straight away, independently of the delayed request.
        reuseLoadTopBar(" User Already sent requested");
    }

    public class pendingAsync extends AsyncTask<String,Void,String> {
        String status;
        @Override
        protected String doInBackground(String... params) {

            try {
                // A null username or opponent makes encode throw; the empty catch swallows it and
                // status stays null.
                String newUser= URLEncoder.encode(logedInAs, "UTF-8");
                String newOpponent= URLEncoder.encode(opponent, "UTF-8");
                String onlineLink = "https://www.cardgame-host.example/app/androidphp/singlePendingRequest.php?";
                String link=onlineLink+"user="+newUser+
                        "&opponent="+newOpponent;
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream inputStream = conn.getInputStream();
                InputStreamReader streamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(streamReader);
                status = reader.readLine();

            }catch(Exception e){
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result){
            // The spinner is hidden before parsing, so it disappears even when the reply fails to
            // parse.
            pb.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // All rows share this one LayoutParams object, with a fixed height of 220 pixels.
            params.height=220;

            try {System.out.println("RETURNEDD::"+result);
                JSONObject aloneUserChallenges = new JSONObject(result);
                String exists="exists";
                // Any other challenge_status falls to the else branch. A null or malformed reply
                // throws into the catch and adds no rows.
                String returned=aloneUserChallenges.getString("challenge_status").trim();
                if (returned.equals(exists.trim())){
                    TextView recievedRequest = new TextView(alreadyReceivedRequest.this);
                    recievedRequest.setText("RECEIVED REQUEST");

                    Iterator<?> keys = aloneUserChallenges.keys();

                    // The loop walks every key, including challenge_status itself. Its value
                    // "exists" is what the check below skips, so every other value must be a JSON
                    // object containing all six fields.
                    while( keys.hasNext() ){

                        String key = (String)keys.next();
                        System.out.println("K: "+key);
                        String theValue = aloneUserChallenges.getString(key);
                        System.out.println("theValue: "+theValue);

                        if (!theValue.equals(exists)){
                            // A missing field or bad value in one challenge ends the loop, but
                            // rows already added stay on screen.
                            JSONObject challengeObj=new JSONObject(theValue);
                            String challenger=challengeObj.getString("challenger");
                            String JsonGameId=challengeObj.getString("JsonGameId");
                            String stake=challengeObj.getString("stake");
                            String sex=challengeObj.getString("sex");
                            String time_limit=challengeObj.getString("time_limit");
                            String jimg=challengeObj.getString("img");

                            // time_limit must be an integer string; for example, "150" becomes
                            // "2hrs Max".
                            String delay=prepareDelay(time_limit);

                            TextView vi=new TextView(alreadyReceivedRequest.this);
                            vi.setGravity(Gravity.LEFT);
                            vi.setGravity(Gravity.CENTER_VERTICAL);
                            vi.setTextColor(Color.parseColor("#404040"));
                            vi.setBackgroundResource(R.drawable.onlineusersview);
                            vi.setLayoutParams(params);
                            vi.setPadding(50,10,0,10);

                            String sexColour="";
                            // Any sex value other than "M" is shown in red.
                            if (sex.equals("M"))
                                sexColour="blue";
                            else
                                sexColour="red";


                            // The challenger's name is shown upper-cased and the sex lower-cased.
                            vi.setText(Html.fromHtml("<b><font color='#404040'> &nbsp;USER: " + challenger.toUpperCase() + "</font></b>" +
                                    "(<font color='" + sexColour + "'>" + sex.toLowerCase() + ")</font>" +
                                    "<font color='#404040'><br/>&nbsp;  Game Duration: " + delay + " mins</font>" +
                                    "<br/><font>&nbsp; Stake: " + stake + " </font>"));

                            /////////////////Start images
                            String jsonData="{\"JsonGameId\":\""+JsonGameId+"\"," +
                                    "\"jUserName\":\""+challenger+"\"," +
                                    "\"bStake\":\""+stake+"\"}";

                            byte[] decodedString;
                            Bitmap decodedByte;
                            // img holds a Base64 image. The decoded bitmap is drawn at 150 by 150
                            // to the left of the row's text.
                            decodedString = Base64.decode(jimg, Base64.DEFAULT);
                            decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            Drawable avatar = new BitmapDrawable(getResources(), decodedByte);
                            avatar.setBounds(0, 0, 150, 150);
                            vi.setCompoundDrawables(avatar, null, null, null);
                            ///////////////////End images

                            vi.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // challenger and jimg are locals of the current iteration, so
                                    // each row opens the profile of its own challenger.
                                    Intent profile=new Intent(alreadyReceivedRequest.this,userProfile.class);
                                    profile.putExtra("xtraUsername",challenger);
                                    profile.putExtra("xtraImg",jimg);
                                    startActivity(profile);
                                }
                            });
                            jasonImg=jimg;
                            linear.addView(vi);
                        }
                    }
                }else{
                    TextView recievedRequest = new TextView(alreadyReceivedRequest.this);
                    recievedRequest.setText("YOU HAVE RECEIVED NO REQUESTS");
                }
            }catch (Exception e){
                System.out.println("ERROR: "+e);
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////// extra tools

    /*Formats time delay obtained form online databace */
    public String prepareDelay(String minutes){
        // Minutes above 60 become whole hours rounded down, because mins/60 is integer division:
        // 150 gives 2 and "2hrs Max", while 60 gives "60Mins Max". A non-numeric string throws
        // NumberFormatException to the caller.
        String preparedTime="";
        int mins=Integer.parseInt(minutes);

        if (mins>60){
            double hrs=mins/60;
            preparedTime=(int)Math.floor(hrs)+"hrs Max";
        }else{
            preparedTime=mins+"Mins Max";
        }
        return preparedTime;
    }

    /*Checi if netwrk is Not null beofre trying to connect, To avoid crashes*/
    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo is null when there is no default network, so it is checked before
        // isConnected.
        ConnectivityManager connectivityManager  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /*Sets the forst loading top bar in the android activity list intents */
    @SuppressLint("NewApi")
    public void reuseLoadTopBar(String str){
        System.out.println("reuseLoadTopBar: gamesInPlay:  "+logedInAs);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(
                getSupportActionBar().getDisplayOptions()
                        | ActionBar.DISPLAY_SHOW_CUSTOM);

        ActionBar.LayoutParams p=new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT );
        p.leftMargin = 20 ;

        // The user's picture is looked up as an app-private file named after the username; without
        // one, the bundled small icon is used.
        if(getApplicationContext().getFileStreamPath(logedInAs).exists()) {
            Resources res = getResources();
            bmp = reuseLoadImageBitmap(getApplicationContext(),logedInAs);
            actionBar.setHomeAsUpIndicator(new BitmapDrawable(res, bmp));
            picAvailable=true;
        }else {
            actionBar.setHomeAsUpIndicator(R.drawable.icon_small);
            picAvailable=true;
        }

        // Sets a dark red background, shows the given text as the title, and enables the up arrow
        // so that the indicator set above is displayed.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        getSupportActionBar().setTitle(str);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /* Takes an activity it helps load image onto*/
    public static Bitmap reuseLoadImageBitmap(Context context, String filename) {
        // Reads the named file from app-private storage. It returns null, after logging, when the
        // file is missing or cannot be opened.
        FileInputStream fis;
        Bitmap bitmap=null;

        try {
            fis = context.openFileInput(filename);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        }
        catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }

        return bitmap;
    }

}
