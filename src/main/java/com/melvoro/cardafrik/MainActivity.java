/*
 * Acts as the app's start screen. On creation it styles the status bar and action bar, and it
 * writes default values into the myPref preferences when they are missing. One second later it
 * starts four background services if a network is connected. Button handlers send the player to
 * offline play, online play, instructions or settings. The offline and online paths first call
 * startNewsService, which starts a news update only when the stored update time is over an hour
 * old. The player name, taken from prefUsername or set to "defaultplayer", is shared state: it
 * picks the action bar's home icon file and the offline tables to create.
 */
package com.melvoro.cardafrik;

import android.app.ActionBar;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

    /**
     * Player name. It names the internal file used as the home icon and is passed to the offline
     * coin-table methods. It is set at the end of onCreate and read again in offlineClicked.
     */
    String logedInAs;
    String newsLoop;
    /**
     * These hold the myPref values as they were read once in onCreate. They are not read again
     * after defaults are written, so they stay null on a first run and when prefSound was missing.
     */
    String prefMessage;
    String prefSound;
    String prefHeadlines;
    String prefSetTime;
    String SharedPrefUser;
    ActionBar actionBar;
    private DatabaseReference mDatabase;
    TextView tv;
    String actualBetString;
    int actualBet;
    /**
     * Order matters here. The preferences block must run before logedInAs is chosen, and logedInAs
     * must be set before reuseLoadTopBar, which uses it to look up the icon file.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        long currentTime = new Date().getTime();

        mDatabase = FirebaseDatabase.getInstance().getReference();
        handleappBar();



        offlineDbManager db  = new offlineDbManager(this, null, null, 1);
        System.out.println("hian DO  EXSIS ");
         // The branch depends on whether the preferences XML file exists under the app data
         // directory. If it exists, the stored values are read. If not, the default values are
         // written at once.
         if(new File(getApplicationInfo().dataDir + "/shared_prefs/myPref.xml").exists()){
             System.out.println("FILE DO  EXSIS ");
        try{

        SharedPreferences sharedPref = getSharedPreferences("myPref", MODE_PRIVATE);
        prefMessage = sharedPref.getString("prefMessage", null);
        prefSound = sharedPref.getString("prefSound", null);
        prefHeadlines = sharedPref.getString("prefHeadline", null);
        SharedPrefUser = sharedPref.getString("prefUsername",null);
        prefSetTime = sharedPref.getString("prefSetTime",null);
        newsLoop = sharedPref.getString("newsLoop", null);

        System.out.println(" SharedPreferences in MainActivity ");

          // A missing prefSound means the store was never set up. In that case the same seven
          // defaults as in the first-run branch are written, and keys that were already present
          // are overwritten too.
          if(prefSound==null){
              System.out.println("pref is null");
              SharedPreferences pref_after_init  = getSharedPreferences("myPref",MODE_PRIVATE);
              SharedPreferences.Editor editor = pref_after_init.edit();
              editor.putString("prefMessage","ON");
              editor.putString("prefSound", "ON");
              editor.putString("prefHeadline","ON");
              editor.putString("prefSetTime","3");
              editor.putString("prefTime","10");
              editor.putString("newsLoop","0");
              editor.putString("tempTime","60");
              // commit writes synchronously, so the defaults are on disk before onCreate goes on.
              editor.commit();
          }

            System.out.println("the pref:: prefMessage::"+prefMessage);
            System.out.println("the pref:: prefSound::"+prefSound);
            System.out.println("the pref:: newsLoop::"+newsLoop);
            System.out.println("the pref:: prefSetTime::"+prefSetTime);


        }catch (Exception e){
            System.out.println("FILE DOES NOT EXSIS mypref"+e);
        }
         }else{
             System.out.println("FILE DOES NOT EXSIS do this myprefT");
             try{

             SharedPreferences pref_after_init  = getSharedPreferences("myPref",MODE_PRIVATE);
             SharedPreferences.Editor editor = pref_after_init.edit();
             editor.putString("prefMessage","ON");
             editor.putString("prefSound", "ON");
             editor.putString("prefHeadline","ON");
             editor.putString("prefSetTime","3");
             editor.putString("prefTime","10");
             editor.putString("newsLoop","0");
             editor.putString("tempTime","60");
             editor.commit();
           }catch(Exception e){
                 System.out.println("Error myprefT"+e);
             }

        }

        // Marking the view as selected lets it scroll when its layout gives it marquee
        // ellipsizing.
        tv = (TextView)findViewById(R.id.testId);
        tv.setSelected(true);

        // The Handler is created on the main thread, so theServices runs on the main looper about
        // one second after onCreate. theServices checks network access itself.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                theServices();
            }
        }, 1000);


        // With no stored username, this fallback is the same default that offlineClicked uses.
        if(SharedPrefUser == null){
        logedInAs = "defaultplayer";
        }else{
        logedInAs = SharedPrefUser;
        }

        reuseLoadTopBar("WELCOME!");
    }




    /**
     * Puts Title in the action bar, sets the custom display option and enables the home-as-up
     * indicator. The indicator is the bitmap in the internal file named after logedInAs when that
     * file exists, and the bundled small icon otherwise. For example, with "defaultplayer" it
     * looks for a file called defaultplayer in the app's files directory. logedInAs must be set
     * before this is called.
     */
    public void reuseLoadTopBar(String Title){


        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(actionBar.getDisplayOptions()
                | android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        android.support.v7.app.ActionBar.LayoutParams layout = new android.support.v7.app.ActionBar.LayoutParams(android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT,android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        layout.leftMargin = 20;

        if (getApplicationContext().getFileStreamPath(logedInAs).exists()) {
            Resources res = getResources();
            Bitmap bmp = reuseLoadImageBitmap(getApplicationContext(),logedInAs);
            actionBar.setHomeAsUpIndicator(new BitmapDrawable(res, bmp));
        }else{
            actionBar.setHomeAsUpIndicator(R.drawable.icon_small);
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        getSupportActionBar().setTitle(Title);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }


    /**
     * Decodes a file from the context's private files directory into a Bitmap. If opening,
     * decoding or closing throws, the error is logged and null is returned. decodeStream also
     * returns null for data it cannot decode, so callers may receive null either way.
     */
    public  Bitmap reuseLoadImageBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        FileInputStream fiStream;
        try {
            fiStream    = context.openFileInput(fileName);
            bitmap      = BitmapFactory.decodeStream(fiStream);
            fiStream.close();
        } catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Back moves the whole task to the background instead of finishing this activity, so the start
     * screen is still there when the user comes back.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);

    }
    public void bodyClicked(View v){
        getSupportActionBar().show();
    }

    /**
     * Reads the username again, with "defaultplayer" as the default. It runs the hourly news check
     * and asks the database for the player's coin tables. It then chooses the next screen:
     * offlineBoard only when offlineGameInProgress equals "yes", and PlaceOfflineBet in every
     * other case.
     */
    public void offlineClicked(View v){
        logedInAs = getSharedPreferences("myPref", MODE_PRIVATE).getString("prefUsername", "defaultplayer");
        startNewsService();
        offlineDbManager db = new offlineDbManager(this, null, null, 1);
        db.createCoinTable(logedInAs);

        db.createWonCoinTable(logedInAs);
       String offlineGameInProgress;
        SharedPreferences sharedPref = getSharedPreferences("myPref", MODE_PRIVATE);
        offlineGameInProgress  = sharedPref.getString("offlineGameInProgress", null);

        if(new File(getApplicationInfo().dataDir + "/shared_prefs/myPref.xml").exists()){
            // For example, a stored value of "no" reaches the last else and opens PlaceOfflineBet,
            // just as null does. A missing preferences file leads there too.
            if(offlineGameInProgress == null){
                Intent i = new Intent(this, PlaceOfflineBet.class);
                startActivity(i);
            }else if(offlineGameInProgress.equals("yes")){
                    Intent i = new Intent(this, offlineBoard.class);
                    i.putExtra("actualBet", actualBetString);
                    startActivity(i);

            }else{
                Intent i = new Intent(this, PlaceOfflineBet.class);
                startActivity(i);
            }
        }else{
            Intent i = new Intent(this, PlaceOfflineBet.class);
            startActivity(i);
        }

    }
    public void howToPlay(View v){
        Intent i = new Intent(this, howToPlay.class);
        startActivity(i);
    }
    public void setinCliked(View v){
        Intent i = new Intent(this, Settings.class);
        startActivity(i);
    }


    /**
     * Starts the four services only when isNetworkAvailable reports a connected network. When
     * offline, none of them start and nothing here tries again later.
     */
    public void theServices(){
        if(isNetworkAvailable()){
            startService(new Intent(this, notifications.class));
            startService(new Intent(this, adminmessages.class));
            startService(new Intent(this, imageDownloaderLoop.class));
            startService(new Intent(this,updateAdUnitId.class));
        }
    }


    /**
     * Clears the translucent status flag and asks the window to draw system bar backgrounds, which
     * setStatusBarColor needs. The colour is only set on Lollipop (API 21) and later, where that
     * method exists.
     */
    public void handleappBar(){
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
        }
    }


    /**
     * Without a connection, only a short toast appears. With one, the news check runs first and
     * then the online screen opens.
     */
    public void onlineClicked(View v){
        if(isNetworkAvailable()){

            startNewsService();
            Intent i = new Intent(this, online.class);
            startActivity(i);
        }else{
            Toast.makeText(this, "No Internet Connection Detected", Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Returns true only when there is an active network and it reports connected.
     * getActiveNetworkInfo returns null when there is no default network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    /**
     * Each time the activity starts, the current instance ID token is logged. getToken can return
     * null before a token has been generated.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("ContentValues", "Refreshed token: " + refreshedToken);
        System.out.println("refreshedToken"+refreshedToken);
    }
    public void logout(){
        FirebaseAuth.getInstance().signOut();
    }

   /**
    * Watches Firebase's .info/connected flag. On each reconnect it queues removal of
    * presence/userId on disconnect and then writes the presence entry.
    */
   private void initialiseOnlinePresence(final String userId) {
    final DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference().child(".info/connected");
    final DatabaseReference currentUserRef = FirebaseDatabase.getInstance().getReference().child("presence/" + userId);

    connectedRef.addValueEventListener(new ValueEventListener() {
        @Override public void onDataChange(DataSnapshot dataSnapshot) {
            boolean connected = dataSnapshot.getValue(Boolean.class);
            if(connected) {
                // User connected
                currentUserRef.onDisconnect().removeValue();
                currentUserRef.setValue(true);
                System.out.println("dataSnapshot of::"+dataSnapshot.getValue());
                HashMap<String,String> present;
                present = new HashMap<String,String>();
                present.put("name",logedInAs);
                present.put("sex", "m");

                DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("presence/"+userId);

                // This overwrites the true written a few lines above with the name-and-sex map at
                // the same path.
                myRef.setValue(present);
            }
        }
        @Override public void onCancelled(DatabaseError error) {
            // No-op
        }
    });
}


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The contact item returns true to mark the event as handled. The coin item opens the reward
     * video screen but returns false. Any other item, such as home/up, goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_contactus) {
            startActivity(new Intent(this, contactUsOffline.class));
            return true;
        }
        if (id == R.id.get_coin) {
            startActivity(new Intent(this, rewardVideo.class));
            return false;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Reads the last news update time from the offline database, in milliseconds as a string. It
     * starts updateNewsService once that time plus one hour is earlier than now. A null or
     * non-numeric value makes Long.valueOf throw; the error is caught and printed, and no service
     * starts.
     */
    public void startNewsService(){

        try{


            offlineDbManager db = new offlineDbManager(this, null, null, 1);

            Long currentTime = System.currentTimeMillis();
            /*
            20000 = 20 secoonds
            60000 = 1 minute
            3600000 = 1 hour
            */
            String dTime = db.getNewsUpdateTime();
            Long finalTime = Long.valueOf(dTime)+3600000;

            // Example: a stored 1000000 gives finalTime 4600000. At currentTime 5000000 the else
            // branch starts the service; at 4000000 the service is skipped. A finalTime of exactly
            // 123456789 also leads to a start.
            if(finalTime>=currentTime && finalTime!=123456789){
                System.out.println("offlineClicked currentTime the IF NO HAPPEN:"+currentTime+" dTime::"+dTime);
            }else{
                 System.out.println("offlineClicked currentTime the IF OCCURED:"+currentTime+" dTime::"+dTime);
                startService(new Intent(this, updateNewsService.class));
            }
            System.out.println("offlineClicked currentTime:"+currentTime+" dTime::"+dTime);

        }catch(Exception e){
            System.out.println("offlineClicked Exception::"+e);
        }
    }


}
