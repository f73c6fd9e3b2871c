/*
 * Base activity that other screens extend. It installs a process-wide crash reporter, restarts the
 * notifications service every 10 s, colors the status and action bars, and serves an options menu
 * for settings, profile, coins, contact and logout. onCreate reads the stored username, user id
 * and a locally stored image into fields and packs them into the JSON string theTag, which the
 * profile menu item later parses to open userProfile. On an uncaught exception, the handler sends
 * the error with a device summary through sendCrashReport, opens MainActivity, waits for the send
 * to finish, then kills the process. userIdByName is a static Firebase lookup that uses none of
 * this state.
 */
package com.melvoro.cardafrik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class crashRepoting extends AppCompatActivity {
    /**
     * A JSON object with keys user, tagImage and tagUserId. The values are inserted by
     * concatenation without escaping, and a null value becomes the text null, e.g.
     * {"user":"null","tagImage":"null","tagUserId":"null"}.
     */
    public String theTag;
    public String prefUsername;
    public String prefUserId;
    /**
     * Sent with crash reports and passed to Settings as the "xtra" extra.
     */
    public String logedInAs;
    public String litePic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_repoting);


        // Runs before the menu is built, so the overflow button shows on devices that report a
        // hardware menu key.
        getOverflowMenu();


        logedInAs = "notset";


        // getThePref returns null for a key never stored, so either field may be null.
        prefUsername = getThePref("prefUsername");
        prefUserId = getThePref("prefUserId");
        offlineDbManager myDb = new offlineDbManager(crashRepoting.this,null,null,1);
        // Value from the local offlineDbManager; it goes into theTag as tagImage.
        litePic = myDb.getLiteImage();

        theTag = "{\"user\":\""+prefUsername+"\",\"tagImage\":\""+litePic+"\",\"tagUserId\":\""+prefUserId+"\"}";


        try {
            SharedPreferences myPrefs = getSharedPreferences("myPref", MODE_PRIVATE);
            // Reads the same key as prefUsername, so the two match unless the read throws.
            logedInAs = myPrefs.getString("prefUsername", null);
        }
        catch (Exception e){
            logedInAs = "notset";
        }

        // Each onCreate of this class or a subclass installs a fresh handler. The most recently
        // created activity's handler wins, so reports use that activity's context and username.
        Thread.setDefaultUncaughtExceptionHandler(handleAppCrash);

        //LOAD BACK NOTIFICATION  AFTER 10 SEC
        notificationLoop();

        //chang color status bar
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            w.setStatusBarColor(ContextCompat.getColor(crashRepoting.this,R.color.colorAppBar));
        }
        // Requires the theme to provide an action bar; otherwise getSupportActionBar() returns
        // null and this line throws. The fixed color replaces whatever the theme set.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));

    }

    /**
     * Reads from the private "myPref" file; returns null when theName was never stored.
     */
    public String getThePref(String theName) {


        SharedPreferences myPrefs = getSharedPreferences("myPref", MODE_PRIVATE);
        String userPref = myPrefs.getString(theName, null);

        return userPref;

    }

    /**
     * Hands found the database id of the player named name, looked up under Users by Name as
     * signUp's name check does. For screens that know the player by name only.
     */
    public static void userIdByName(String name, final OnSuccessListener<String> found) {
        // Matches Users children whose Name equals name exactly. A single-value listener fires
        // once and then detaches.
        FirebaseDatabase.getInstance().getReference().child("Users").orderByChild("Name").equalTo(name).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // found is called once per match: never when no user has that name, and several
                // times when names repeat. A cancelled query also never calls found, so a caller
                // cannot tell failure from no match.
                for (DataSnapshot user : dataSnapshot.getChildren()) {
                    found.onSuccess(user.getKey());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    //CRASH REPORT
    private Thread.UncaughtExceptionHandler handleAppCrash =
            new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    Log.e("error", ex.toString());

                    String theError = ex.toString();
                    System.out.println("crash report ::::: "+theError);
                    String systemDetails = getSystemDetails(crashRepoting.this);

                    sendCrashReport sendAsync = new sendCrashReport();
                    if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
                        // From Honeycomb on, plain execute() is serial; the pool lets the report
                        // start even if another AsyncTask is still running.
                        sendAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, logedInAs,theError,systemDetails);
                    }
                    else {
                        sendAsync.execute(logedInAs,theError,systemDetails);
                    }

                    // Once the report is queued, this opens MainActivity; the handler that was
                    // installed before is not called. The process, whose main looper may be dead,
                    // ends when the report has gone, and MainActivity comes up in a new one.
                    Intent intent = new Intent(crashRepoting.this,MainActivity.class);

                    startActivity(intent);
                    try {
                        // Blocks the crashing thread until the request returns. Failures of the
                        // wait are ignored so the process is still killed.
                        sendAsync.get();
                    } catch (Exception e) {
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());

                }
            };


    // Sends the crash details to the error report endpoint
    public class sendCrashReport extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected String doInBackground(String... myParam) {
            // Stays null when building the URL, connecting or reading fails.
            String resulted = null;

            String username = myParam[0];
            String theError = myParam[1];
            String systemDetails = myParam[2];

            try {
                URL url = null;
                String link = "https://www.reports.example/app/androidphp/reportError.php";
                String data  = "?systemDetails=" + URLEncoder.encode(systemDetails, "UTF-8");
                data += "&theError=" + URLEncoder.encode(theError, "UTF-8");
                // String.valueOf turns a null username into the text "null" before encoding, so
                // the parameter is never missing.
                data += "&username=" + URLEncoder.encode(String.valueOf(username), "UTF-8");


                url = new URL(link + data);
                // GET is the default method. getInputStream sends the request and throws on an
                // HTTP error status, which is caught below.
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                InputStreamReader inReader = new InputStreamReader(c.getInputStream());
                BufferedReader rd = new BufferedReader(inReader);
                resulted = rd.readLine();

            } catch (Exception e) {
                System.out.println("Change Pass  ASYNC ERROR"+ e);
            }
            return resulted;
        }
    }




    /**
     * Builds "key:value , " pairs from the version name and Build fields, e.g. "Version: 1.0 ,
     * model:M1 , …". Returns "" when the package lookup throws, because nothing is assigned before
     * it.
     */
    public String getSystemDetails(Context context) {
        String theDetails = "";

        try {


            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            String model = android.os.Build.MODEL;
            String release = Build.VERSION.RELEASE;
            String device = android.os.Build.DEVICE;
            String display = android.os.Build.DISPLAY;
            String product = android.os.Build.PRODUCT;
            String brand = android.os.Build.BRAND;
            String manufactuer = android.os.Build.MANUFACTURER;

            theDetails = "Version: " + version + " , ";
            theDetails += "model:" + model + " , ";
            theDetails += "release:" + release + " , ";
            theDetails += "device:" + device + " , ";
            theDetails += "display:" + display + " , ";
            theDetails += "brand:" + brand + " , ";
            theDetails += "manufactuer:" + manufactuer + " , ";
            theDetails += "product:" + product + " , ";

            System.out.println("namenotfoundexception one " + theDetails);

        } catch (Exception e) {

        }

        return theDetails;
    }


    // Forces the overflow menu to show even on devices with a hardware menu key
    private void getOverflowMenu() {

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // The field is private, so it is reached by reflection and made accessible. If it does
            // not exist, getDeclaredField throws rather than returning null; the exception is
            // printed and menu behavior stays unchanged.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    //LOOP NOTIFICATION
    private final Handler loopHandler = new Handler();
    public void notificationLoop() {
        // The runnable posts the next one, so the service restarts every 10 s until onDestroy
        // clears the handler. The first start comes 10 s after onCreate.
        loopHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
            /* Start the notifications service and schedule the next run. */
                Intent myIntent = new Intent(crashRepoting.this, notifications.class);
                startService(myIntent);
                notificationLoop();
            }
        }, 10000);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_online_users, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // The icon and the settings item both open Settings with logedInAs as the "xtra" extra.
        if (id == android.R.id.icon) {
            Intent intent = new Intent(this, Settings.class);
            intent.putExtra("xtra", logedInAs);
            startActivity(intent);

            return true;
        }
        else  if (id == R.id.action_settings) {
            Intent intent = new Intent(this, Settings.class);
            intent.putExtra("xtra", logedInAs);
            startActivity(intent);

            return true;
        }
        else if (id == R.id.action_profile) {

            String theTag = this.theTag;
            System.out.println("The tag::"+this.theTag);
            try {
                // If theTag fails to parse or lacks a key, the exception is printed and no screen
                // opens, but the item is still reported as handled.
                JSONObject jasonTag = new JSONObject(theTag);
                String tagUser = jasonTag.getString("user");
                String tagUserImg = jasonTag.getString("tagImage");
                String tagUserId = jasonTag.getString("tagUserId");
                System.out.println("Onclick User jasonId"+tagUserId);



                // The three parsed values go to userProfile as xtraUsername, xtraImg and xtraId.
                Intent intent = new Intent(this, userProfile.class);
                intent.putExtra("xtraUsername", tagUser);// Parmameter one is the key and Parameter two is value
                intent.putExtra("xtraImg", tagUserImg);
                intent.putExtra("xtraId", tagUserId);
                startActivity(intent);
            }
            catch (Exception e){
                System.out.println("Onclick User exception"+e);
            }

            return true;
        }
        else if (id == R.id.action_getcoins) {

            Intent intent = new Intent(this, rewardVideo.class);
            startActivity(intent);

            return true;
        }
        else if (id == R.id.action_contactus) {

            Intent intent = new Intent(this, ContactUs.class);
            startActivity(intent);

            return true;
        }
        else if (id == R.id.action_logout) {

            // Signs out of Firebase, then opens MainActivity. This activity is not finished, so it
            // stays on the back stack.
            FirebaseAuth.getInstance().signOut();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            return true;
        }

        // Ids not matched above go to the superclass handler.
        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears every pending runnable on loopHandler, which stops the notification loop.
        loopHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
