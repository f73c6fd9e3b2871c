/*
 * Shows the competitions a signed-in user has in play as a list of buttons. onCreate reads the
 * username saved under prefUsername, sets up the action bar with that user's stored picture, and
 * starts competeListAsync, which fetches one line of JSON from the server off the main thread. Its
 * onPostExecute runs back on the main thread. It hides the progress bar and turns each key except
 * challenge_status into a button tagged with its competition ID. Listen reads that tag when a
 * button is tapped and opens tournamentInPlayGameList; newTournaments and TournamentsInPlay
 * replace this screen with the new-competition list or with a fresh copy of itself.
 */
package com.melvoro.cardafrik;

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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class tournamentsInPlay extends AppCompatActivity {

    /**
     * Username read from shared preferences in onCreate. It names both the local picture file and
     * the user query parameter, so it must be set before reuseLoadTopBar and the fetch task run.
     */
    String logedInAs;
    /**
     * Last bitmap decoded for the action bar home icon; stays null when no picture file exists for
     * the user.
     */
    Bitmap bmp; boolean picAvailable;
    /**
     * Container the fetched buttons are added to, and the spinner shown while the list loads.
     */
    LinearLayout mainLinear; ProgressBar pBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournaments_in_play);


        // Called before the action bar is configured, so the overflow button is forced on for this
        // screen.
        getOverflowMenu();
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        // Null when no username has been saved.
        logedInAs = prefs.getString("prefUsername",null);

        reuseLoadTopBar(" TOURNAMENTS");

        mainLinear = (LinearLayout) findViewById(R.id.competeLinearId);

        // Without a connection no task is started, so no buttons are added and only a toast
        // explains why.
        if (isNetworkAvailable()) {
            competeListAsync competeListfetcher = new competeListAsync();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The thread pool executor lets this fetch run alongside other AsyncTasks instead
                // of queueing behind them on the default serial executor.
                competeListfetcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//THIS WORKS FOR ANDROID HONEYCOMB AND ABOVE
            }else{
                competeListfetcher.execute();
            }
        }
        else{
            Toast.makeText(this,"No Internet Connection", Toast.LENGTH_LONG).show();
        }
        // Looked up after the task starts, yet still assigned before it is used: onPostExecute is
        // posted to the main thread, which cannot run it until onCreate returns.
        pBar = (ProgressBar) findViewById(R.id.tournamentListpBar);
        pBar.setVisibility(View.VISIBLE);


    }

    /**
     * Sets up the action bar with a left-aligned custom slot, the user's picture or the default
     * icon as the home indicator, a dark red background and the given title.
     */
    public void reuseLoadTopBar(String text){
        System.out.println("logedInAs: " + logedInAs);
        //Load the top action bar
        ActionBar ab = getSupportActionBar();
        // ORs in DISPLAY_SHOW_CUSTOM so options already set, such as show-home from onCreate, are
        // kept.
        ab.setDisplayOptions(ab.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT);
        lp.leftMargin = 20;
        // The picture is a file in app-private storage named exactly after the username; whether
        // it exists decides between it and R.drawable.icon_small.
        if(getApplicationContext().getFileStreamPath(logedInAs).exists()){
            final Resources resource = getResources();
            bmp = reuseLoadImageBitmap(getApplicationContext(), logedInAs);
            Drawable drawable = new BitmapDrawable(resource, bmp);
            ab.setHomeAsUpIndicator(drawable);
        }
        else
        {ab.setHomeAsUpIndicator(R.drawable.icon_small);}


        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        getSupportActionBar().setTitle(text);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Opens the named file from app-private storage and decodes it. Any exception is logged and
     * null is returned, and BitmapFactory also yields null for bytes it cannot decode, so callers
     * get null rather than an error.
     */
    public static Bitmap reuseLoadImageBitmap(Context context,String imageName) {
        Bitmap bitmap = null;
        FileInputStream fiStream;
        try {
            fiStream =    context.openFileInput(imageName);
            bitmap = BitmapFactory.decodeStream(fiStream);
            fiStream.close();
        }
        catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();

        }

        return bitmap;

    }

    public void compListBodyClick(View view){
        getSupportActionBar().show();

    }


    /**
     * Fetches the in-play competition list for logedInAs: doInBackground returns the raw response
     * from a worker thread, and onPostExecute renders it on the main thread.
     */
    public class competeListAsync extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String competitionListRet;
            HttpURLConnection conn = null;

            try {
                // The username is URL-encoded as UTF-8 so spaces or symbols survive in the query
                // string; a null username makes encode throw, which the catch turns into a null
                // result.
                String link = "https://www.game-server.example/api/androidphp/competitionsInPlay.php?user="+URLEncoder.encode(logedInAs, "UTF-8");

                URL url = new URL(link);
                conn = (HttpURLConnection) url.openConnection();

                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                // Only the first line is read, so the server must send the whole JSON object on
                // one line.
                competitionListRet = reader.readLine();
                reader.close();

            } catch (Exception e) {
                System.out.println(">>selectAllCompetitions ERROR"+e);
                // Null tells onPostExecute that the fetch failed.
                competitionListRet = null;
            } finally {
                // Disconnecting in finally releases the connection whether the read succeeded or
                // threw.
                if (conn != null) conn.disconnect();
            }

            return competitionListRet;
        }

        @Override
        protected void onPostExecute(String result) {
            Listen listener = new Listen();
            LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // Hidden before parsing so the spinner goes away even when the response cannot be
            // used.
            pBar.setVisibility(View.INVISIBLE);
            try {

                // Cleared before parsing, so a null or malformed response leaves an empty list:
                // result.trim() on null throws, and the catch only logs.
                mainLinear.removeAllViews();

                JSONObject json_data = new JSONObject(result.trim());
                Iterator<String> keys = json_data.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    // Each value must be a JSON string. Any other type throws ClassCastException,
                    // which ends the loop and keeps the buttons added so far.
                    String value = (String) json_data.get(key);
                    // This entry is a status flag rather than a competition, so it gets no button.
                    if (key.equals("challenge_status")) continue;
                    // The object holds only the CompetitionID taken from the value, and optString
                    // returns an empty string for each key not put into it.
                    JSONObject competition = new JSONObject().put("CompetitionID", value);
                    String myCompetitionID = competition.getString("CompetitionID");
                    String myCoinRequirement = competition.optString("CoinRequirement");
                    String myOtherRequirements = competition.optString("OtherRequirements");
                    String myNumberOfGames = competition.optString("NumberOfGames");
                    String myIn = competition.optString("in");
                    String myPrice = competition.optString("Price");

                    // One full-width button per competition, padded 50px on the left;
                    // Html.fromHtml renders the bold ID line and the detail lines with breaks.
                    Button button = new Button(tournamentsInPlay.this);
                    button.setGravity(Gravity.CENTER_VERTICAL);
                    button.setTextColor(Color.parseColor("#404040"));
                    button.setBackgroundResource(R.drawable.onlineusersview);
                    button.setLayoutParams(btParams);
                    button.setPadding(50,12,12,12);
                    button.setText(Html.fromHtml("<b><font color='#404040'> &nbsp;CompetitionID: "+myCompetitionID.toUpperCase()+"</font></b><br/>"+
                            "<font color='#404040'>&nbsp;  Price: "+myPrice+"</font><br/>"+
                            "<font color='#404040'>&nbsp;  Coin Requirement: "+myCoinRequirement+"</font><br/>"+
                            "<font color='#404040'>&nbsp;  Number Of Games: "+myNumberOfGames+"</font><br/>"+
                            "<font color='#404040'>&nbsp;  "+myIn+"</font>"));///text shows on the btn

                    // The tag carries the competition ID, which is all Listen needs to open the
                    // game list.
                    button.setTag(myCompetitionID);

                    // One Listen instance serves every button and tells them apart by tag.
                    button.setOnClickListener(listener);//calls the class Listen

                    mainLinear.addView(button);


                }




            } catch (Exception error) {
                System.out.println("competition List Eroor 6:>>"+error);
            }

        }
    }
    /**
     * True only when an active network exists and reports itself connected; null active info means
     * no network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Opens tournamentInPlayGameList for the tapped button, passing the competition ID from its
     * tag as the xtra extra.
     */
    public class Listen implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String tagName = (String) v.getTag();
            System.out.println("and this is the tag"+tagName);
            Intent sendObejct = new Intent(tournamentsInPlay.this, tournamentInPlayGameList.class);
            sendObejct.putExtra("xtra", tagName);
            startActivity(sendObejct);
        }
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 and Base64-encodes the bytes; Base64.DEFAULT
     * inserts line breaks into the output. Any exception, including one from a null bitmap, leaves
     * the result null.
     */
    public String fromBitMaptoString( Bitmap bitmap) {
        String encodedImage = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            byte[] bytes = outputStream.toByteArray();
            encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {}
        return encodedImage;
    }

    /**
     * Stores the given name under prefUsername; commit writes synchronously before returning.
     */
    public void logoutPreference(String uname){
        SharedPreferences settings = getSharedPreferences("myPref",MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("prefUsername", uname);

        editor.commit();
    }

    /**
     * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so the
     * action bar shows its overflow button even on devices with a hardware menu key.
     * getDeclaredField throws rather than returning null when the field is absent, and the catch
     * only prints the trace, leaving the menu as it was.
     */
    private void getOverflowMenu() {

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls finish() before starting the new screen and turns off the transition, so the screen is
     * swapped in place instead of stacked on the back stack.
     */
    public void newTournaments(View view) {

        Intent sendObejct = new Intent(this, newCompetitionList.class);

        finish();
        startActivity(sendObejct);
        overridePendingTransition(0, 0);
    }

    /**
     * Restarts this same activity, which reruns onCreate and fetches the list again.
     */
    public void TournamentsInPlay(View view) {
        Intent sendObejct = new Intent(this, tournamentsInPlay.class);

        finish();
        startActivity(sendObejct);
        overridePendingTransition(0, 0);
    }
}
