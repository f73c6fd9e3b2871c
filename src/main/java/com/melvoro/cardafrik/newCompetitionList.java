/*
 * Lists open tournaments fetched from the server as buttons, and lets the user open one for
 * details. onCreate reads the saved username and sets up the action bar. If a network is
 * connected, it starts competeListAsync. That task downloads a single JSON line keyed by entry id.
 * Its onPostExecute rebuilds the list, one button per entry, each tagged with its key. The shared
 * Listen handler passes the tag to competitionDetails. Public methods taking a View switch between
 * tournament screens from the layout.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class newCompetitionList extends AppCompatActivity {

    /**
     * Holds the avatar that reuseLoadTopBar loaded, if any.
     */
    Bitmap bmp;
    String logedInAs;
    LinearLayout mainLinear;
    boolean picAvailable;
    /**
     * Shown at the end of onCreate and hidden only in onPostExecute, so with no network it stays
     * visible.
     */
    ProgressBar pBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_list);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        SharedPreferences pref = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        logedInAs = pref.getString("prefUsername", null);
        // The title here is fixed text; the username is used only to find the avatar file.
        reuseLoadTopBar(" TOURNAMENTS");

        mainLinear = (LinearLayout)findViewById(R.id.competeLinearId);

        // With no network, only a toast is shown and the list stays empty.
        if(isNetworkAvailable()){
            competeListAsync select = new competeListAsync();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                select.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                select.execute();
        }
        else
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();

        // Assigned after the task is started, but onPostExecute runs on the UI thread only after
        // onCreate returns, so pBar is set by then.
        pBar = (ProgressBar)findViewById(R.id.tournamentListpBar);
        pBar.setVisibility(View.VISIBLE);
    }

    /**
     * Same action-bar setup as in howToPlay, but without replacing a null username with the guest
     * name.
     */
    public void reuseLoadTopBar(String user){
        System.out.println("logedInAs: " + logedInAs);
        ActionBar ab = getSupportActionBar();

        ab.setDisplayOptions(ab.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT);
        layoutParams.leftMargin = 20;


        // The avatar file is the one imageDownloaderLoop keeps refreshing in private storage under
        // the username.
        if(getApplicationContext().getFileStreamPath(logedInAs).exists()){
            Resources res = getResources();
            bmp = reuseLoadImageBitmap(getApplicationContext(), logedInAs);
            BitmapDrawable bd = new BitmapDrawable(res, bmp);
            ab.setHomeAsUpIndicator(bd);
        }
        else{
            ab.setHomeAsUpIndicator(R.drawable.icon_small);
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        getSupportActionBar().setTitle(user);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Static so it needs only a Context; returns null when the file is missing or cannot be
     * decoded, and logs the exception.
     */
    public static Bitmap reuseLoadImageBitmap(Context context, String picName){
        Bitmap b = null;
        try {
            FileInputStream fis = context.openFileInput(picName);
            b = BitmapFactory.decodeStream(fis);
            fis.close();
        }
        catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Its View parameter matches the android:onClick signature; it shows the action bar again.
     */
    public void compListBodyClick(View view) {
        getSupportActionBar().show();
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable(){
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Compresses to JPEG at quality 100 and encodes with Base64.DEFAULT, which inserts line
     * breaks. Any failure, including a null bitmap, returns null.
     */
    public String fromBitMaptoString(Bitmap bm ){
        String encodedImageData = null;

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byte_arr = stream.toByteArray();
            encodedImageData = Base64.encodeToString(byte_arr, Base64.DEFAULT);

        } catch (Exception e) {}

        return encodedImageData;
    }

    /**
     * Overwrites the stored username with the given value; commit writes synchronously, and its
     * result is ignored.
     */
    public void logoutPreference(String user) {
        SharedPreferences pref = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("prefUsername", user);
        editor.commit();
    }

    public class competeListAsync extends AsyncTask<String, Void , String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Sends the URL-encoded username and returns the first response line, or null on any
         * error.
         */
        @Override
        protected String doInBackground(String... strings) {
            String json;
            HttpURLConnection connection = null;
            try {
                String url = "https://www.cardgame-server.example/app/androidphp/newCompetitions.php?" +
                        "user=" + URLEncoder.encode(logedInAs, "UTF-8");

                connection = (HttpURLConnection) (new URL(url).openConnection());
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader rd = new BufferedReader(inputStreamReader);
                // Only the first line is read, so the server must send the whole JSON on one line;
                // an empty response gives null.
                json = rd.readLine();
                rd.close();

            }
            catch (Exception e){
                System.out.println(">>selectAllCompetitions ERROR"+e);
                json = null;
            }
            finally {
                // Runs on success and on failure, so the connection is always released.
                if (connection != null) connection.disconnect();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            // One listener serves every button; it tells them apart by each button's tag.
            Listen listen = new Listen();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Hidden before parsing, so the spinner disappears even when parsing fails.
            pBar.setVisibility(View.INVISIBLE);
            try {
                // Cleared first, so a null or malformed response leaves the list empty rather than
                // stale.
                mainLinear.removeAllViews();
                // A null json throws here and is caught below, which also leaves the list empty.
                JSONObject object = new JSONObject(json.trim());

                Iterator<String> it = object.keys();

                while (it.hasNext()){
                    String key = it.next();
                    // Each value is itself a JSON string parsed a second time. A non-string value
                    // fails the cast, and the catch ends the loop, so later entries are not added.
                    String competitionJson = (String)object.get(key);
                    // The "theLast" key is skipped. For example,
                    // {"7":"{\"CompetitionID\":\"ab1\",...}","theLast":"x"} gives one button
                    // tagged "7" whose first line reads CompetitionID: AB1.
                    if(!key.equals("theLast")) {
                        JSONObject competition = new JSONObject(competitionJson);

                        String compID = competition.getString("CompetitionID");
                        String coinReq = competition.getString("CoinRequirement");
                        String otherReq = competition.getString("OtherRequirements");
                        String noOfGame = competition.getString("NumberOfGames");
                        String avail = competition.getString("avail");
                        String price = competition.getString("Price");

                        Button button = new Button(newCompetitionList.this);
                        button.setGravity(Gravity.CENTER_VERTICAL);
                        button.setTextColor(Color.parseColor("#404040"));
                        button.setBackgroundResource(R.drawable.onlineusersview);
                        button.setLayoutParams(params);
                        button.setPadding(50, 12, 12, 16);

                        // The leading &nbsp; entities indent each line inside the button;
                        // Html.fromHtml below renders the bold and colour tags.
                        String value = "<b><font color='#404040'>&nbsp;  CompetitionID: "
                                +compID.toUpperCase()+"</font></b>"
                                +"<br/><font color='#404040'>&nbsp;  Price: "+price+"</font>"
                                +"<br/><font color='#404040'>&nbsp;  Coin Requirement: "+coinReq+"</font>"
                                +"<br/><font color='#404040'>&nbsp; Number Of Games: "+noOfGame+"</font>"
                                +"<br/><font color='#404040'>&nbsp;  "+avail+"</font>";

                        button.setText(Html.fromHtml(value));
                        // The response key, not CompetitionID, is what the details screen
                        // receives.
                        button.setTag(key);

                        button.setOnClickListener(listen);
                        mainLinear.addView(button);
                    }
                }
            }
            catch (Exception e){
                System.out.println("newcompetition List Eroor 6:>>"+e);
            }
        }
    }

    /**
     * Sends the clicked button's tag as the "xtra" extra to competitionDetails.
     */
    public class Listen implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String key = (String)view.getTag();
            Intent intent = new Intent(newCompetitionList.this, competitionDetails.class);
            intent.putExtra("xtra", key);
            startActivity(intent);
        }
    }

    /**
     * Finishing and restarting this same activity reloads the list without animation.
     */
    public void newTournaments(View view){
        Intent intent = new Intent(this, newCompetitionList.class);
        this.finish();
        startActivity(intent);
        this.overridePendingTransition(0, 0);
    }

    /**
     * Replaces this screen with the in-play list, so back does not return here.
     */
    public void TournamentsInPlay(View view){
        Intent intent = new Intent(this, tournamentsInPlay.class);
        this.finish();
        startActivity(intent);
        this.overridePendingTransition(0, 0);
    }

    /**
     * Unlike the two methods above, this keeps the current screen on the back stack.
     */
    public void lostTournaments(View view){
        startActivity(new Intent(this, tournamentLost.class));
    }
}
