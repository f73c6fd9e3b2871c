/*
 * Runs a one-shot check for things to show the signed-in player as system notifications. When the
 * service is started and a network is connected, it reads the stored username and starts
 * notificationAsync, which fetches one line of JSON from the server for that user. It then shows
 * any notifiable news from offlineDbManager right away, so the two paths run independently. Back
 * on the main thread, the fetched line is parsed into up to three notifications: an incoming
 * request, an accepted request and a buzz. Each is built by notifyClick and comes with a short
 * sound from mediaCall.
 */
package com.melvoro.cardafrik;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONObject;

/*
Fetches pending requests, accepted requests and buzzes from the server and shows them,
plus unread news, as notifications.
 */

public class notifications extends IntentService {

/**
 * Username read from preferences in onStart; the background task encodes it into the request, so
 * it must be assigned before notificationObject runs.
 */
String logedInAs;
    public notifications() {
        super("notifications");
    }
    /**
     * Each notifyClick call replaces this with a fresh builder, so it only ever holds the most
     * recent notification.
     */
    NotificationCompat.Builder notification;

   /**
    * The work starts here, on the main thread; the network fetch is handed to an AsyncTask and
    * only the local news lookup runs directly.
    */
   @Override
    public void onStart(Intent intent,int startId)
    {
        super.onStart(intent,startId);

        System.out.println("notification.class intent selectNotifiableNews");

           // Without a connected network nothing is shown, not even local news, because newsNotify
           // is also inside this check.
           if(isNetworkAvailable()){
               try{
                   SharedPreferences sharedP = getSharedPreferences("myPref", Context.MODE_PRIVATE);
                   // A missing username gives null here; the encode call in the task then throws,
                   // the task returns null, and each parse block in onPostExecute falls into its
                   // own catch.
                   logedInAs = sharedP.getString("prefUsername", null);

                   notificationObject();
                   newsNotify();
               }
               catch(Exception exception){
                   System.out.println("notification.class exception  "+exception);
               }
           }


    }


    /**
     * Fetches the user's notification state off the main thread and turns it into notifications
     * back on the main thread, reading the enclosing service's logedInAs.
     */
    public class notificationAsync extends AsyncTask< String , Void ,String > {
        String status;

        @Override
        protected String doInBackground(String... params) {
            try {
                // The username is URL-encoded so names with spaces or symbols still form a valid
                // query, e.g. "ann lee" becomes "ann+lee".
                String dataString = "user=" + URLEncoder.encode(logedInAs, "UTF-8");
                String urlString = "https://www.game-server.example/api/androidphp/notifications.php?"+dataString;


                URL url = new URL(urlString);

                // Making HTTP request
                    HttpURLConnection urlConnection = (HttpURLConnection)
                            url.openConnection();
                InputStreamReader isr=
                        new InputStreamReader(urlConnection.getInputStream());
                BufferedReader br = new BufferedReader(isr);

                // Only the first line of the response is read, so the whole JSON reply must fit on
                // it; on any failure status stays null and is still returned.
                status =  br.readLine();

            }catch(Exception except){
                System.out.println("notifications  except: "+except);
            }
            return  status;
        }


            /**
             * Three independent try blocks parse the same reply, so a missing or malformed key for
             * one kind of notification does not stop the others.
             */
            @Override
            protected void onPostExecute(String status) {
                System.out.println("notifications status new : "+status);

                try{
                    JSONObject jsones = new JSONObject(status);
                    String jsonElement;
                    // challengeJson holds a JSON string rather than an object, so it is parsed a
                    // second time below.
                    jsonElement=jsones.getString("challengeJson");

                    JSONObject jsonChallenge = new JSONObject(jsonElement);
                    String isAccept=jsonChallenge.getString("challenge_status").trim();
                    System.out.println("social 4:"+isAccept);
                    if  (isAccept.equals("exists".trim())) {

                        System.out.println("notifications status new it exists");

                        String userReq=jsonChallenge.getString("challenger");
                        String theyAre=userReq+" requested to play with you";

                        // The fixed id 5432 means a newer pending-request notification replaces an
                        // older one instead of stacking.
                        notifyClick(notifications.this,theyAre,"Pending Request", theyAre,"pending",5432,"test");
                        offlineDbManager offlineMG =
                                new offlineDbManager(notifications.this, null, null, 1);
                        offlineMG.updateNotificationTable("pending_request", "1");

                        mediaCall();

                    }

                }catch (Exception exception){
                    System.out.println("ERROR ON NOTTIFICATION ONE : "+exception);
                }

                try{
                    JSONObject jsones = new JSONObject(status);
                    String jsonElement;
                    jsonElement=jsones.getString("acceptNotify");

                    JSONObject jsonChallenge = new JSONObject(jsonElement);
                    String isAccept=jsonChallenge.getString("challenge_status").trim();

                    // Same pattern as the block above, but it reads acceptNotify and the
                    // challenged name; its fixed id 50099 keeps it apart from the pending-request
                    // notification.
                    if  (isAccept.equals("exists".trim())) {

                        String userReq=jsonChallenge.getString("challenged");
                        String theyAre=userReq+" accepted your request";

                        notifyClick(notifications.this,theyAre,"Request Accepted", theyAre,"theaccept",50099,"test");
                        offlineDbManager offlineMG =
                                new offlineDbManager(notifications.this, null, null, 1);
                        offlineMG.updateNotificationTable("games_in_play", "1");

                        mediaCall();
                    }

                }catch (Exception exception){
                    System.out.println("ERROR ON NOTTIFICATION TWO : "+exception);
                }

                //notify others actions
                try{
                    JSONObject jsones = new JSONObject(status);
                    String isAction=jsones.getString("buzz");

                    // Buzzes take a random id so several can be shown at once; two buzzes that
                    // draw the same id replace each other.
                    int randNo=generateRandom();
                    // buzz must be exactly "y"; unlike the challenge statuses it is not trimmed.
                    if  (isAction.equals("y")) {
                                String userBuzzer=jsones.getString("buzzer");
                                String buzzedYou=userBuzzer+" Buzzed you";
                                String youbuzz=userBuzzer+" is waiting for you";
                                notifyClick(notifications.this,buzzedYou,youbuzz,buzzedYou,"theaccept",randNo,"test");
                                mediaCall();
                    }

                }catch (Exception exception){
                    System.out.println("ERROR ON NOTTIFICATION TWO : "+exception);
                }
            }

    }

    /**
     * Each call creates its own player and frees it in the completion listener, so overlapping
     * sounds do not share state.
     */
    public void mediaCall(){
        MediaPlayer mp = MediaPlayer.create(this, R.raw.huh);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer done) {
                done.release();
            }
        });
        mp.start();
    }
    /**
     * True only when there is an active network and it reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                =  (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void notificationObject(){
        notificationAsync ntS=  new notificationAsync();
        // From API 11, plain execute queues tasks on one shared serial executor, so the thread
        // pool is used to avoid waiting behind other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ntS.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            ntS.execute();
        }
    }


    /**
     * Posts one notification whose tap opens the screen named by RedirectToString; any unknown key
     * opens MainActivity. ntId is both the notification id and the PendingIntent request code, so
     * a repeated id replaces the earlier notification and, with FLAG_UPDATE_CURRENT, refreshes its
     * intent extras. idref is attached only for "thenews".
     */
    public  void notifyClick(Context context,String ticker,String title,String message,String RedirectToString,int ntId,String idref){
        notification = new NotificationCompat.Builder(this);

        // Tapping the notification also dismisses it.
        notification.setAutoCancel(true);

        notification.setSmallIcon(R.drawable.icon_small);
        notification.setTicker(ticker);
        notification.setWhen(System.currentTimeMillis());
        notification.setContentTitle(title);
        notification.setContentText(message);

        Intent intent;

        if ( RedirectToString.equals("competeList")){
             intent  = new Intent(context, newCompetitionList.class);
        }
        else if (RedirectToString.equals("pending")){
             intent = new Intent(context,pendingRequests.class);
        }
        else if( RedirectToString.equals("theaccept")){
            intent =  new Intent(context,gamesInPlay.class);
        }
        else if( RedirectToString.equals("thenews")){
             intent =  new Intent(context, NewsDetail.class);
            intent.putExtra("idAndRefJob",idref);
        }else{
         intent = new Intent(context, MainActivity.class);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, ntId, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(ntId, notification.build());
    }

    /**
     * Shows at most one locally stored news item per run. selectNotifiableNews returns either
     * "none" or a JSON object with id, refid and a URL-encoded headline; after posting, the id is
     * passed to updateNotifiableNews. A parse error or a non-numeric id lands in the catch before
     * anything is shown or updated.
     */
    public void newsNotify(){
        try{
            offlineDbManager offlineMG =
                    new offlineDbManager(this, null, null, 1);
            String newsText=offlineMG.selectNotifiableNews();

            if (!newsText.equals("none")){

                JSONObject jsones = new JSONObject(newsText);
                String newsId =jsones.getString("id");
                String refid=jsones.getString("refid");
                String headline=jsones.getString("headline");

                int newsIdInt=Integer.parseInt(newsId);
                // The headline is stored URL-encoded, e.g. "Big+win%21" becomes "Big win!".
                headline= URLDecoder.decode(headline, "UTF-8");
                // Builds the NewsDetail extra by string concatenation, e.g. id "12" and refid "7"
                // give {"id":"12","refId":"7"}.
                String idAndRefJson="{\"id\":\""+newsId+"\",";
                idAndRefJson+="\"refId\":\""+refid+"\"}";
                int randNo=generateRandom();
                // The content text is the headline with the numeric id appended, e.g. "Big
                // win!12".
                notifyClick(this,headline,"Headline", headline+newsIdInt,"thenews",randNo,idAndRefJson);
                offlineDbManager offlineMG2 =
                        new offlineDbManager(this, null, null, 1);
                offlineMG2.updateNotifiableNews(newsIdInt);

            }else{
                System.out.println(" newsNotify none was returned");
            }

        }catch (Exception exception){
            System.out.println(" NOTTIFICATION newsNotify"+exception);
        }
    }

    /**
     * Returns an id in 1000..9998, because nextInt(8999) gives 0..8998 and 1000 is added.
     */
    public  int generateRandom(){
        Random random = new Random();
        int n = 9999-1000;
        int i = random.nextInt(n);
        int randomNum =  1000 + i ;
        return randomNum;
    }


    /**
     * All work starts from onStart, so this handler has nothing to do.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
