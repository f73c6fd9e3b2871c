/*
 * Shows the logged-in user's unanswered game challenges in two lists, received and sent, each
 * built from a one-line JSON reply from the game server. onCreate reads the username from shared
 * preferences and sets up the action bar. If a network is up, it starts one pendingAsync and one
 * sentAsync task. Each task fetches its list in the background, rebuilds its LinearLayout with one
 * button per challenge, and then schedules a fresh copy of itself a minute later while inFocus
 * holds; otherwise it sets a stopped flag that onResume uses to restart it. Tapping a button opens
 * userProfile with the challenge data carried in the button's tag, and a long press on a sent
 * challenge offers to cancel it through cancelAsyn.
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

public class pendingRequests extends AppCompatActivity {
    /**
     * linear holds the received challenges and sentLinear the sent ones; each is emptied and
     * refilled by its task only after the reply's challenge_status has been read.
     */
    LinearLayout linear,sentLinear;
    LinearLayout.LayoutParams params;
    ProgressBar recPBar,sentPBar;
    /**
     * SharedPrefUser and logedInAs both hold the username read in onCreate; challenger and
     * challenged are overwritten for every row while a list is built.
     */
    String SharedPrefUser,logedInAs,challenger,challenged;
    /**
     * picAvailable records whether reuseLoadTopBar found a stored picture file for the user; bmp
     * holds the decoded picture.
     */
    boolean picAvailable; Bitmap bmp;
    /**
     * Set true in onCreate, onStart and onResume and false in onPause, onStop and onDestroy; each
     * task reads it when a refresh ends to decide whether to schedule the next one.
     */
    Boolean inFocus;
    /** A list's refresh ended while the screen was away; onResume starts it again. */
    boolean pendingStopped, sentStopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inFocus = true;
        setContentView(R.layout.activity_pending_requests);
        linear = (LinearLayout)findViewById(R.id.linearPendingId);
        sentLinear = (LinearLayout)findViewById(R.id.sentRequestLineraLayoutId);
        recPBar = (ProgressBar)findViewById(R.id.receivedRequestprogressBarId);
        sentPBar=(ProgressBar)findViewById(R.id.sentRequestprogressBarId);
        // Username is stored under prefUsername in the private myPref file and is null if it was
        // never stored; it becomes the parameter of both list tasks.
        SharedPreferences pref = getSharedPreferences("myPref",MODE_PRIVATE);
        SharedPrefUser =  pref.getString("prefUsername",null);
        logedInAs = SharedPrefUser;

        reuseLoadTopBar(" UNANSWERED REQUESTS");
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = 120;
        try {
            if(isNetworkAvailable()) {
                // Both tasks are created here and started only once; every later refresh comes
                // from the Handler each task posts in onPostExecute.
                if(inFocus = true) {
                    pendingAsync pendingTask = new pendingAsync();
                    sentAsync sentTask = new sentAsync();
                    // executeOnExecutor with the thread pool lets both fetches run at the same
                    // time instead of queuing one after the other; it exists only from API 11,
                    // which is why older versions fall back to execute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SharedPrefUser);
                        sentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SharedPrefUser);
                    } else {
                        pendingTask.execute(SharedPrefUser);
                        sentTask.execute(SharedPrefUser);
                    }
                }
            }
            else {
                // With no network neither task starts and neither stopped flag is set, so onResume
                // will not start the lists either.
                Toast.makeText(this,"No Internet Connection",Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
        }

    }

    /**
     * Sets the title and the home-as-up indicator. The indicator is the user's own picture when a
     * private file named after the username exists, and icon_small otherwise.
     */
    public void reuseLoadTopBar(String theTitle){
        System.out.println("reuseLoadTopBar: pendingRequest:  "+logedInAs);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams lp1 = new ActionBar.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT );
        lp1.leftMargin = 20;
        //adding picture to action bar
        if(getApplicationContext().getFileStreamPath(logedInAs).exists()){
            Resources res = getResources();
            Drawable drawIcon;
            // bmp can be null if the file cannot be decoded, and the drawable is then built from
            // that null bitmap.
            bmp = reuseLoadImageBitmap(getApplicationContext(),logedInAs);
            drawIcon = new BitmapDrawable(res,bmp);
            actionBar.setHomeAsUpIndicator(drawIcon);
            picAvailable = true;
            System.out.println(" picAvailable is true");
        }else{
            actionBar.setHomeAsUpIndicator(R.drawable.icon_small);
            picAvailable=false;
            System.out.println(" pic Available is false");
        }
        //setting action bar background color
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        //setting action bar title
        getSupportActionBar().setTitle(theTitle);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Opens the private file named keyRead and decodes it. Any failure, such as a missing file, is
     * logged and gives null, which is also what decodeStream returns for bytes it cannot read as
     * an image.
     */
    public Bitmap reuseLoadImageBitmap(Context context, String keyRead) {
        FileInputStream fis;
        Bitmap bitmap = null;
        try {
            fis = context.openFileInput(keyRead);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        }   catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return bitmap;
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so both the null check and
        // isConnected must pass.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and Base64-encodes the bytes with DEFAULT
     * flags. Returns null if anything throws, for example when bmp is null.
     */
    public String fromBitMaptoString(Bitmap bmp){
        String encodedImage = null;
        try{
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream .toByteArray();
            encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

        }catch (Exception E){

        }
        return encodedImage;

    }


    /**
     * Fetches and renders the received challenges. Each run is one round trip; the next run is a
     * new instance posted from onPostExecute.
     */
    public class pendingAsync extends AsyncTask<String ,Void,String>{
        String status;
        @Override
        protected String doInBackground(String... strings) {
            String user = strings[0];
            try{
                // The username is URL-encoded into a GET query of the form user=<name>, so spaces
                // or symbols in the name survive the request.
                String postData =  URLEncoder.encode("user", "UTF-8") + "=" + URLEncoder.encode(user, "UTF-8");
                String theUrl = "https://www.gameserver.example/app/androidphp/pendingRequests.php?"+postData;
                URL url = new URL(theUrl);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                InputStreamReader reader=new InputStreamReader(connection.getInputStream());
                BufferedReader buff = new BufferedReader(reader);
                // Only the first line of the reply is read, so the server's JSON must arrive on a
                // single line. On any failure, status stays null and is returned as it is.
                status = buff.readLine();

            }catch (Exception e){
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            listen mList = new listen();
            recPBar.setVisibility(View.GONE);
            // This local params, 220 px high, hides the 120 px field of the same name.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height=220;
            try{
                JSONObject json = new JSONObject(result);
                // The reply carries a challenge_status key; only the value exists means that the
                // other keys each hold one challenge. A missing key throws and skips to the catch
                // before the list is cleared.
                String json_check = json.getString("challenge_status").trim();
                String test = "exists".trim();
                linear.removeAllViews();
                if (json_check.equals(test)){

                    TextView rec = new TextView(pendingRequests.this);
                    rec.setText("RECEIVED REQUEST");
                    linear.addView(rec);

                    // keys() also returns challenge_status itself, whose value is exists; the
                    // check below skips it.
                    Iterator<String> AllPendingChallenges = json.keys();
                    String k="";

                    while (AllPendingChallenges.hasNext()){
                        k = AllPendingChallenges.next();
                        System.out.println("K: "+k);
                        // getString on a nested object gives its JSON text, which is parsed again
                        // as a JSONObject a few lines down.
                        String thisPendingChallenge = json.getString(k);

                        System.out.println("theValue: "+thisPendingChallenge);

                        // skip the status entry, every other value is a challenge object
                        if(thisPendingChallenge.equals(test)){
                            continue;
                        }


                        JSONObject eachPendingChallenge = new JSONObject(thisPendingChallenge);
                        challenger = eachPendingChallenge.getString("challenger");
                        String gameId = eachPendingChallenge.getString("JsonGameId");
                        String stake = eachPendingChallenge.getString("stake");
                        String gender = eachPendingChallenge.getString("sex");
                        String delay = eachPendingChallenge.getString("time_limit");
                        String img = eachPendingChallenge.getString("img");
                        // For example, a time_limit of 150 minutes is shown as 2hrs Max.
                        String theDelay = prepareDelay(delay);

                        Button utn = new Button(pendingRequests.this);
                        utn.setGravity(Gravity.LEFT);
                        // setGravity replaces the whole gravity value, so CENTER_VERTICAL is the
                        // one that stays.
                        utn.setGravity(Gravity.CENTER_VERTICAL);
                        utn.setTextColor(Color.parseColor("#404040"));
                        utn.setBackgroundResource(R.drawable.onlineusersview);
                        utn.setLayoutParams(params);
                        utn.setPadding(50,10,0,10);
                        String sexColor = null;
                        // Any sex value other than M, empty included, is shown in red.
                        if(gender.equals("M")){sexColor = "blue";}else{sexColor="red";}
                        utn.setText(Html.fromHtml("<b><font color='#404040'> &nbsp;USER: " + challenger.toUpperCase() + "</font></b>" +
                                "(<font color='"+sexColor+"'>"+gender.toLowerCase()+"</font>)" +
                                "<font color='#404040'><br/>&nbsp;  Game Duration: "+theDelay+" </font><br/>" +
                                "<font>&nbsp; Stake: "+stake+" </font>"));
                        // The tag is a hand-built JSON string that listen parses again, so its
                        // keys must match the ones read there; the stake goes under bStake here.
                        String jSonTag = "{\"JsonGameId\":\""+gameId+"\",\"jUserName\":\""+challenger+"\",\"bStake\":\""+stake+"\",\"jasonImg\":\""+img+"\"}";
                        // img is the challenger's picture in Base64; decodeByteArray returns null
                        // for bytes it cannot decode.
                        byte[] decodedString = Base64.decode(img, Base64.DEFAULT);
                        Bitmap picture = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        Drawable drawable = new BitmapDrawable(getResources(), picture);
                        // setCompoundDrawables uses the drawable's own bounds, so without
                        // setBounds the picture would have no size; here it is drawn at 150 by 150
                        // px.
                        drawable.setBounds(0, 0, 150, 150);
                        utn.setCompoundDrawables(drawable, null, null, null);
                        utn.setTag(jSonTag);
                        // One listener instance serves every button; it tells rows apart only by
                        // the tag of the view that was tapped.
                        utn.setOnClickListener(mList);
                        linear.addView(utn);
                    }

                }else{

                    TextView rec = new TextView(pendingRequests.this);
                    rec.setText("YOU HAVE RECEIVED NO REQUESTS");
                    linear.addView(rec);

                }

            }catch (Exception e){
                System.out.println("ERROR: "+e);
            }

                // refresh the list every minute while the screen is in focus, a failed fetch too
                if(isNetworkAvailable() && inFocus){
                    // inFocus is checked when the fetch ends, not when the Runnable fires, so a
                    // fetch posted just before onPause still runs; it then finds inFocus false and
                    // sets pendingStopped instead of posting again.
                    Handler phandler = new Handler();
                    phandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("Reecieved sentAsync");
                            // A new task is created because an AsyncTask instance can be executed
                            // only once.
                            pendingAsync pendingTask = new pendingAsync();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SharedPrefUser);
                            } else {
                                pendingTask.execute(SharedPrefUser);
                            }
                        }
                    },60000);


                } else {
                    // Set when the screen is out of focus or there is no network; onResume clears
                    // it and starts the chain again, so only one refresh chain runs.
                    pendingStopped = true;
                }

        }
    }



    /**
     * Same round trip as pendingAsync, but for challenges the user sent: rows name the challenged
     * user, and each button also gets a long-press listener that can cancel the challenge.
     */
    public class sentAsync extends AsyncTask<String,Void,String>{
        String status;
        @Override
        protected String doInBackground(String... strings) {
            String user = strings[0];
            try{
                String postData =  URLEncoder.encode("user", "UTF-8") + "=" + URLEncoder.encode(user, "UTF-8");
                // A different server script from the received list, called with the same
                // user=<name> query.
                String theUrl = "https://www.gameserver.example/app/androidphp/sentRequests.php?"+postData;
                URL url = new URL(theUrl);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                InputStreamReader reader=new InputStreamReader(connection.getInputStream());
                BufferedReader bufff = new BufferedReader(reader);
                status = bufff.readLine();

            }catch (Exception e){
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            sentPBar.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height=220;
            listenS sList = new listenS();
            // One long-press listener instance is shared by every sent row; it reads the game,
            // user and stake from the pressed view's tag.
            longListen longLis = new longListen();
            try{
                JSONObject sentJson = new JSONObject(result);
                String json_check = sentJson.getString("challenge_status").trim();
                String test = "exists".trim();
                sentLinear.removeAllViews();
                if (json_check.equals(test)){

                    TextView rec = new TextView(pendingRequests.this);
                    rec.setText("SENT REQUEST");
                    sentLinear.addView(rec);

                    Iterator<String> AllSentChallenges = sentJson.keys();
                    String ki="";

                    while (AllSentChallenges.hasNext()){
                        ki = AllSentChallenges.next();
                        String thisSentChallenge =  sentJson.getString(ki);

                        // skip the status entry, every other value is a challenge object
                        if(thisSentChallenge.equals(test)){
                            continue;
                        }

                        JSONObject eachSentChallenge = new JSONObject(thisSentChallenge);
                        // The sent reply names the other player under challenged, not challenger.
                        challenged = eachSentChallenge.getString("challenged");
                        String gameId = eachSentChallenge.getString("JsonGameId");
                        String stake = eachSentChallenge.getString("stake");
                        String gender = eachSentChallenge.getString("sex");
                        String img = eachSentChallenge.getString("img");
                        String delay = eachSentChallenge.getString("time_limit");
                        // A time_limit of exactly 60 stays in minutes and reads 60Mins Max.
                        String theDelay = prepareDelay(delay);

                        Button utnSend = new Button(pendingRequests.this);
                        utnSend.setGravity(Gravity.LEFT);
                        utnSend.setGravity(Gravity.CENTER_VERTICAL);
                        utnSend.setTextColor(Color.parseColor("#404040"));
                        utnSend.setBackgroundResource(R.drawable.onlineusersview);
                        utnSend.setLayoutParams(params);
                        utnSend.setPadding(50,10,0,10);
                        String sexColor;
                        if(gender.equals("M")){sexColor = "blue";}else{sexColor="red";}
                        utnSend.setText(Html.fromHtml("<b><font color='#404040'> &nbsp;USER: " + challenged.toUpperCase() + "</font></b>" +
                                "(<font color='"+sexColor+"'>"+gender.toLowerCase()+"</font>)" +
                                "<font color='#404040'><br/>&nbsp;  Game Duration: "+theDelay+" </font><br/>" +
                                "<font>&nbsp; Stake: "+stake+" </font>"));
                        byte[] decodedString = Base64.decode(img, Base64.DEFAULT);
                        Bitmap picture = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        Drawable drawableSend = new BitmapDrawable(getResources(), picture);
                        drawableSend.setBounds(0, 0, 150, 150);
                        utnSend.setCompoundDrawables(drawableSend, null, null, null);
                        // The stake key here is jStake, which longListen reads to send the
                        // cancelled stake; listenS reads only the id, user and image.
                        String jSonTagsend = "{\"JsonGameId\":\""+gameId+"\",\"jUserName\":\""+challenged+"\",\"jStake\":\""+stake+"\",\"jasonImg\":\""+img+"\"}";
                        utnSend.setTag(jSonTagsend);
                        utnSend.setOnClickListener(sList);
                        // The long press opens the cancel dialog, and its true return value keeps
                        // the tap listener from also firing.
                        utnSend.setOnLongClickListener(longLis);
                        sentLinear.addView(utnSend);



                    }

                }else{

                    TextView rec = new TextView(pendingRequests.this);
                    rec.setText("YOU HAVE NO SENT REQUESTS");
                    sentLinear.addView(rec);

                }
            }catch (Exception e){
                System.out.println("ERROR: "+e);
            }
                // refresh the list every minute while the screen is in focus, a failed fetch too
                if(isNetworkAvailable() && inFocus){
                    Handler phandler = new Handler();
                    phandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sentAsync sentTask = new sentAsync();
                            System.out.println("Sent Async");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                sentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SharedPrefUser);
                            } else {
                                sentTask.execute(SharedPrefUser);
                            }
                        }
                    },60000);


                } else {
                    sentStopped = true;
                }

        }
    }

    /**
     * Opens userProfile for a received challenge, passing the picture, the challenger, the game id
     * as alreadyChallenged, and the stake. If the tag fails to parse, nothing opens and the error
     * is swallowed.
     */
    public class listen implements View.OnClickListener{
        @Override
        public void onClick(View viewButton) {
            // The tag is the JSON string set while the received list was built, keyed JsonGameId,
            // jUserName, bStake and jasonImg.
            String theTag = (String)viewButton.getTag();

            try{
                JSONObject jsonObject = new JSONObject(theTag);
                String gameId = jsonObject.getString("JsonGameId");
                String challenger = jsonObject.getString("jUserName");
                String xtraStake = jsonObject.getString("bStake");
                String image = jsonObject.getString("jasonImg");
                Intent intent = new Intent(pendingRequests.this,userProfile.class);
                intent.putExtra("xtraImg",image);
                intent.putExtra("xtraUsername",challenger);
                intent.putExtra("alreadyChallenged",gameId);
                intent.putExtra("xtraStake",xtraStake);
                startActivity(intent);

            }catch (Exception e){

            }


            System.out.println("theTag"+theTag);


        }
    }

    /**
     * Same as listen for a sent challenge, but with no stake extra, since the sent tag stores its
     * stake under jStake.
     */
    public class listenS implements View.OnClickListener{
        @Override
        public void onClick(View viewButton) {
            String theTag = (String)viewButton.getTag();

            try{
                JSONObject jsonObject = new JSONObject(theTag);
                String gameId = jsonObject.getString("JsonGameId");
                String challenger = jsonObject.getString("jUserName");
                String image = jsonObject.getString("jasonImg");
                Intent intent = new Intent(pendingRequests.this,userProfile.class);
                intent.putExtra("xtraImg",image);
                intent.putExtra("xtraUsername",challenger);
                intent.putExtra("alreadyChallenged",gameId);
                startActivity(intent);

            }catch (Exception e){

            }


            System.out.println("theTag"+theTag);


        }
    }

    /**
     * Shows the cancel_request dialog for a sent challenge. Confirming it hides the row and starts
     * cancelAsyn with the game id, the challenged user and the stake.
     */
    public class longListen implements View.OnLongClickListener{
        /**
         * Holds the dialog from the latest long press, and the cancel and back handlers dismiss
         * whatever it holds when they are tapped.
         */
        Dialog dialog;
        @Override
        public boolean onLongClick(final View viewL) {
            String cancelData = (String)viewL.getTag();
            try{
                JSONObject jsonObject = new JSONObject(cancelData);
                final String     gameId = jsonObject.getString("JsonGameId");
                final String      theUser = jsonObject.getString("jUserName");
                final String     jStake = jsonObject.getString("jStake");
                dialog = new Dialog(pendingRequests.this);
                dialog.setContentView(R.layout.cancel_request);
                dialog.show();
                Button cancel = (Button)dialog.findViewById(R.id.requestCancelButtId);
                Button back = (Button)dialog.findViewById(R.id.backId);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is hidden before the server answers and the reply is never
                        // checked, so after a failed cancel the row stays hidden until the next
                        // refresh rebuilds the list.
                        viewL.setVisibility(View.GONE);
                        dialog.dismiss();
                        cancelAsyn cancelTask = new cancelAsyn();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // The arguments must stay in this order, because cancelAsyn reads them
                            // as strings[0], [1] and [2].
                            cancelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gameId,theUser,jStake);
                        } else {
                            cancelTask.execute(gameId,theUser,jStake);
                        }
                    }
                });
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }catch (Exception e){

            }
            // Returns true even when the tag fails to parse, so a long press never falls through
            // to a click.
            return true;
        }
    }

    /**
     * Sends the game id, the logged-in user, the challenged user and the stake (as coins) to the
     * cancel script. Only the first reply line is kept, and it is only printed.
     */
    public class cancelAsyn extends AsyncTask<String ,Void,String>{
        String ret;
        @Override
        protected String doInBackground(String... strings) {
            String gameID = strings[0];
            String challengedName = strings[1];
            String stake = strings[2];
            try{
                String postData = URLEncoder.encode("gameid", "UTF-8") + "=" + URLEncoder.encode(gameID, "UTF-8");
                // The logged-in user comes from SharedPrefUser, not from the task arguments.
                postData += "&" + URLEncoder.encode("loggedinas", "UTF-8") + "=" + URLEncoder.encode(SharedPrefUser, "UTF-8");
                postData += "&" + URLEncoder.encode("challenged", "UTF-8") + "=" + URLEncoder.encode(challengedName, "UTF-8");
                postData += "&" + URLEncoder.encode("coins", "UTF-8") + "=" + URLEncoder.encode(stake, "UTF-8");
                String theUrl = "https://www.gameserver.example/app/androidphp/cancelGame.php?"+postData;
                URL urlC = new URL(theUrl);
                HttpURLConnection connection = (HttpURLConnection)urlC.openConnection();
                InputStreamReader reader=new InputStreamReader(connection.getInputStream());
                BufferedReader bufff = new BufferedReader(reader);
                ret = bufff.readLine();

            }catch (Exception e){
                System.out.println(">>cancel Challenge: "+ e);
            }
            System.out.println("theNUm:ret: "+ret);

            // null when the request failed, because ret is only assigned after a successful read.
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            // The result is only logged; the row was already hidden when the task started.
            System.out.println("theNUm: "+result);
        }
    }

    /**
     * Turns a time limit in minutes into a label. Above 60, the int division truncates before the
     * double is made: 150 gives 2hrs Max and 90 gives 1hrs Max, while 60 or less stays in minutes.
     * A non-numeric value throws NumberFormatException, which ends the caller's loop in its catch
     * and keeps the buttons already added.
     */
    public String prepareDelay(String uDelay){
        String prepared = null;
        int    theDelay =  Integer.parseInt(uDelay);
        if(theDelay > 60){
            double hours = theDelay/60;
            theDelay = (int)Math.floor(hours);
            prepared =  theDelay+"hrs Max";
        }else{
            prepared = theDelay + "Mins Max";
        }

        return prepared;
    }

    @Override
    protected void onStart() {
        super.onStart();
        inFocus = true;
    }

    /**
     * Writes the given name as the stored username; commit writes synchronously and returns only
     * when the value is saved.
     */
    public void logoutPreference(String user){
        SharedPreferences pref = getSharedPreferences("myPref",MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("prefUsername",user);
        edit.commit();

    }

    @Override
    protected void onStop() {
        super.onStop();
        inFocus = false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        inFocus = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause is the earliest point where the screen leaves the foreground, so a refresh that
        // ends after it stops its chain.
        inFocus = false;
    }

    /**
     * Restarts only a list whose chain ended. After onCreate both flags are still false, so this
     * does not duplicate the first fetches, and a chain still waiting on its Handler keeps its
     * flag false and is left alone.
     */
    @Override
    protected void onResume() {
        super.onResume();
        inFocus = true;
        if (pendingStopped) {
            pendingStopped = false;
            new pendingAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SharedPrefUser);
        }
        if (sentStopped) {
            sentStopped = false;
            new sentAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SharedPrefUser);
        }
    }
}
