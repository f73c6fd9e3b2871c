/*
 * Installs a process-wide crash handler that sends an uncaught exception to a remote report
 * endpoint and then kills the process. While the activity is alive, it also restarts the
 * notifications service every 10 seconds. onCreate reads the stored username into logedInAs, and
 * the handler later sends that name along with the exception text and a device summary from
 * getSystemDetails. sendCrashReport sends the report on a background thread, and the handler
 * blocks until the send finishes. onDestroy cancels any service restarts still pending.
 */
package com.melvoro.cardafrik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class  crash2 extends Activity {

    /**
     * Username sent with each crash report. It starts as "notset" and is replaced in onCreate.
     */
    String logedInAs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash2);
        logedInAs = "notset";

        try {
            SharedPreferences myPrefs = getSharedPreferences("myPref", MODE_PRIVATE);
            // getString returns null when the key was never stored, so a user who never logged in
            // leaves this null, not "notset". "notset" survives only if reading the preferences
            // throws.
            logedInAs = myPrefs.getString("prefUsername", null);
        }
        catch (Exception e){
            logedInAs = "notset";
        }

        // Replaces the default handler for every thread in the process, not only this activity's,
        // and it stays in place after this activity is destroyed. The handler reads logedInAs and
        // getSystemDetails through crash2.this.
        Thread.setDefaultUncaughtExceptionHandler(handleAppCrash);


        //LOAD BACK NOTIFICATION  AFTER 10 SEC
        notificationLoop();


        //chang color status bar
        Window w = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set, and the translucent flag cleared, for
        // setStatusBarColor to take effect. Below Lollipop that call does not exist, so the
        // default bar color stays.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            w.setStatusBarColor(ContextCompat.getColor(crash2.this,R.color.colorAppBar));
        }

    }


    //CRASH REPORT
    private Thread.UncaughtExceptionHandler handleAppCrash =
            new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    Log.e("error", ex.toString());

                    String theError = ex.toString();
                    System.out.println("crash report ::::: "+theError);
                    // Empty string if the package lookup inside getSystemDetails fails.
                    String systemDetails = getSystemDetails(crash2.this);

                    sendCrashReport sendAsync = new sendCrashReport();
                    // From Honeycomb on, plain execute() runs tasks one at a time on a single
                    // serial thread. The thread pool lets the report start even if another
                    // AsyncTask is still busy.
                    if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
                        sendAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, logedInAs,theError,systemDetails);
                    }
                    else {
                        sendAsync.execute(logedInAs,theError,systemDetails);
                    }
                    // The process, whose main looper may be dead, ends when the report has gone.
                    try {
                        // get() blocks the crashing thread until doInBackground returns. Any
                        // exception from the wait is ignored, so the kill below still happens.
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
            // Stays null if any step below throws, for example when there is no network.
            String resulted = null;

            // Expects exactly three arguments in this order: username, error, details.
            String username = myParam[0];
            String theError = myParam[1];
            String systemDetails = myParam[2];

            try {
                URL url = null;
                String link = "https://www.reports.example/app/androidphp/reportError.php";
                // The values travel in the query string of a GET request, each URL-encoded as
                // UTF-8. For example, "model:M1 , " becomes "model%3AM1+%2C+".
                String data  = "?systemDetails=" + URLEncoder.encode(systemDetails, "UTF-8");
                data += "&theError=" + URLEncoder.encode(theError, "UTF-8");
                // A null username is sent as the text null.
                data += "&username=" + URLEncoder.encode(String.valueOf(username), "UTF-8");


                url = new URL(link + data);
                // No request method is set, so the connection uses GET. getInputStream sends the
                // request and throws for an HTTP error status, which leaves resulted null.
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                InputStreamReader inReader = new InputStreamReader(c.getInputStream());
                BufferedReader rd = new BufferedReader(inReader);
                // Only the first response line is kept, and onPostExecute does nothing with it.
                resulted = rd.readLine();

            } catch (Exception e) {
                System.out.println("Change Pass  ASYNC ERROR"+ e);
            }
            return resulted;
        }
    }








    //LOOP NOTIFICATION
    private final Handler loopHandler = new Handler();
    /**
     * Each call posts one delayed runnable, so the first service start comes 10 s after onCreate,
     * not at once.
     */
    public void notificationLoop() {
        // Each run posts the next one, so the service is started every 10000 ms (10 s) until this
        // activity is destroyed.
        loopHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
            /* Start the notifications service and schedule the next run. */
                Intent myIntent = new Intent(crash2.this, notifications.class);
                startService(myIntent);
                notificationLoop();
            }
        }, 10000);
    }





    /**
     * Joins the app's version name and Build fields into "key:value , " pairs with a trailing
     * separator, e.g. "Version: 1.0 , model:M1 , release:9 , …". The result is "" if
     * getPackageInfo throws, because the first assignment comes after that call.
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

    @Override
    protected void onDestroy() {
        // A null token matches every pending message and runnable, which breaks the self-posting
        // chain. Without this, the service would keep being started after the activity is gone.
        loopHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
