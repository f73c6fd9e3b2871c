/*
 * Polls the server every 20 seconds for a pending admin message for the logged-in user, and sends
 * an online-status request alongside each poll. callAsync reads the username from preferences and
 * starts both tasks. adminMessagesAsync stores any message in the local database and posts a
 * notification that opens receivedAdminMessages. It then schedules the next callAsync on a
 * Handler. When there is no network, callAsync reschedules itself on the main looper instead of
 * starting the tasks.
 */
package com.melvoro.cardafrik;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONObject;

public class adminmessages extends IntentService{
    String logedInAs;
    NotificationCompat.Builder notification;
    /**
     * Every notification is posted under this single id, so a new admin message replaces the
     * previous one instead of adding another.
     */
    final int uniqueId=45618;

    public adminmessages(){super("notifications");}

    @Override
    protected void onHandleIntent(Intent intent) {
        // callAsync only starts tasks or posts a delayed Runnable and then returns at once;
        // onHandleIntent does not wait for either.
        callAsync();
    }

    public void callAsync(){
        SharedPreferences prefs=this.getSharedPreferences("myPref", MODE_PRIVATE);
        // The username is re-read on every poll. A null username makes URLEncoder.encode throw in
        // both tasks, so the message poll yields null and simply reschedules.
        logedInAs=prefs.getString("prefUsername",null);

        // When offline nothing is started, and the poll is tried again 20 s later.
        if(isNetworkAvailable()) {
            adminMessagesAsync messagesTask = new adminMessagesAsync(); //////////////admin messages async
            refreshOnline refresh = new refreshOnline();///////////////Set online status async

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                messagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new
                        String[]{logedInAs});

                refresh.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{logedInAs});
            } else {
                messagesTask.execute(new String[]{logedInAs});
                refresh.execute(new String[]{logedInAs});
            }
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callAsync();
                }
            }, 20000);
        }
    }


    public class adminMessagesAsync extends AsyncTask<String,Void,String> {
        String status;
        @Override
        protected String doInBackground(String... params) {
            String user=params[0];

            try {

                String newUser= URLEncoder.encode(user, "UTF-8");
                String onlineLink = "https://www.cardgame-host.example/app/androidphp/aminMessages.php?";
                String link=onlineLink+"user=" + newUser;

                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream ins = conn.getInputStream();
                InputStreamReader streamReader = new InputStreamReader(ins);
                BufferedReader reader = new BufferedReader(streamReader);
                // Only the first line of the reply is parsed, and status stays null after any
                // failure.
                status = reader.readLine();

            }catch(Exception e){
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result){
            try {
                JSONObject adminMesage=new JSONObject(result);
                String refid=adminMesage.getString("id").trim();

                // "notSet" means there is no pending message. Any other id must parse as an int.
                if (!refid.equals("notSet")){
                    // If the id does not parse, nothing is stored and no notification is shown;
                    // the next poll still gets scheduled below.
                    int messageId= Integer.parseInt(refid);
                    String sender,messageBody,winEvent;
                    messageBody=adminMesage.getString("messageBody");
                    sender=adminMesage.getString("sender");
                    winEvent=adminMesage.getString("winEvent");

                    offlineDbManager dbMan=new offlineDbManager(adminmessages.this,null,null,1);
                    // The message is stored exactly as received; only the copy shown in the
                    // notification is URL-decoded.
                    dbMan.insertMessages(messageId, sender, logedInAs, winEvent, messageBody);

                    String decodeMessage=URLDecoder.decode(messageBody, "UTF-8");
                    // The decoded body is used as both the ticker and the text, and the sender is
                    // the title.
                    notifyClick(adminmessages.this,decodeMessage,sender,decodeMessage);
                }

            }catch (Exception e){
                System.out.println("ERROR ON admin: "+e);
            }

            // The poll repeats every 20000 ms (20 s), also after a failed or unreadable reply (a
            // null result when the network, the server or the stored username fails). The Handler
            // is made on the main thread and keeps firing after onHandleIntent has returned.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callAsync();
                    System.out.println("rerun  admin: ");
                 }
            }, 20000);
        }
    }


    /**
     * Sends the online-status request: opening the input stream sends it, and the reply is never
     * read. The username is returned whether or not the request succeeded.
     */
    public class refreshOnline extends AsyncTask<String,Void,String> {
        String refreshUsername;
        String onlineLink;

        @Override
        protected String doInBackground(String ... params) {
            refreshUsername=params[0];

            try {
                String user= URLEncoder.encode(refreshUsername, "UTF-8");
                onlineLink = "https://www.cardgame-host.example/app/androidphp/refreshOnlineStatus.php?"+"refUserName=" + user;
                URL url = new URL(onlineLink);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream ins = conn.getInputStream();
                InputStreamReader streamReader = new InputStreamReader(ins);
                BufferedReader reader = new BufferedReader(streamReader);
            }catch(Exception e){
                System.out.println("ERROR refreshOnline: "+refreshUsername);
            }
            return refreshUsername;
        }

        @Override
        protected void onPostExecute(String result){
            System.out.println("refreshment: "+refreshUsername);
        }
    }


    public void notifyClick(Context cont,String ticker,String title,String message) {
        // The builder and the notification manager use the service itself, while cont is used only
        // for the Intent and the PendingIntent.
        notification = new NotificationCompat.Builder(this);
        notification.setAutoCancel(true);

        // Set Icon
        notification.setSmallIcon(R.drawable.iconic);
        // Set Ticker Message
        notification.setTicker(ticker);
        // Set Time
        notification.setWhen(System.currentTimeMillis());
        // Set Title and Text
        notification.setContentTitle(title);
        notification.setContentText(message);

        // Create Intent
        Intent intent = new Intent(cont, receivedAdminMessages.class);

        // Create PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(cont,
               // random request code for the pending intent
                generateRandom(), intent,PendingIntent.FLAG_UPDATE_CURRENT);


        notification.setContentIntent(pendingIntent);

        // Builds the notification and issues it.
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Because uniqueId never changes, this call replaces whatever admin notification is
        // already showing.
        mNotifyMgr.notify(uniqueId, notification.build());
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * nextInt(8999) gives 0 to 8998, so the result runs from 1000 to 9998. A different request
     * code gives a separate PendingIntent; when two codes are equal, FLAG_UPDATE_CURRENT reuses
     * the existing one.
     */
    public int generateRandom(){
        Random rand=new Random();
        return rand.nextInt(8999)+1000;
    }
}
