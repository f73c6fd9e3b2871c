/*
 * Turns each incoming Firebase Cloud Messaging notification into a system notification that opens
 * the online screen on a tab chosen from words in the title. onMessageReceived reads the title and
 * body and draws a random id from generateId. It maps the title through returnType to a page key
 * and then to a focusOn extra, and posts the notification under that id. Messages without a
 * notification payload are only logged.
 */
package com.melvoro.cardafrik;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    int request_code = 0;
    NotificationCompat.Builder notification;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only a notification payload is shown; a data-only message is logged and nothing more.
        if (remoteMessage.getNotification() == null) {
            Log.d("Constraints", "Message data payload: " + remoteMessage.getData());
            return;
        }
        String contentHeader = remoteMessage.getNotification().getTitle();
        String contentMessage = remoteMessage.getNotification().getBody();

        // The same random id is both the notification id and the PendingIntent request code. If
        // two messages draw the same id (a 1 in 10000 chance), the newer one replaces the older.
        int newId =  generateId();


        notification = new NotificationCompat.Builder(this);
        notification.setAutoCancel(true);
        notification.setSmallIcon(R.drawable.icon_small);
        notification.setTicker(contentHeader);
        notification.setWhen(System.currentTimeMillis());
        notification.setContentTitle(contentHeader);
        notification.setAutoCancel(true);
        notification.setContentText(contentMessage);

        String page = returnType(contentHeader);

        // Page keys with no match, including the default "mainAct", still open online focused on
        // "inplay", just like active_page.
        Intent intent = new Intent(this,online.class);
            if(page.equalsIgnoreCase("received_page")){
                intent.putExtra("focusOn","received");
            }else if(page.equalsIgnoreCase("active_page")){
                intent.putExtra("focusOn","inplay");
            }else if(page.equalsIgnoreCase("message")){
                intent.putExtra("focusOn","message");
            } else{
                intent.putExtra("focusOn","inplay");
            }
        // FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with the same
        // request code, so the new focusOn takes effect.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,newId,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(newId, notification.build());

        System.out.println("remoteMessage:::"+remoteMessage.getData());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("Constraints", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("Constraints", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }


    /**
     * Checks the title for substrings in a fixed order, case-sensitively, and the first match
     * wins. A title containing both "sent" and "message" gives received_page. "Bet accepted" gives
     * active_page, and "Hello" gives mainAct.
     */
    private String returnType(String contentHeader){
        String page = "mainAct";
        if(contentHeader.contains("sent")){
            page = "received_page";
        }else if(contentHeader.contains("accepted")){
            page = "active_page";
        }else if(contentHeader.contains("message")){
            page =  "message";
        }
        return page;
    }








    /**
     * Returns a value from 0 to 9999 using a new Random on every call.
     */
    public int generateId(){
        Random rand = new Random();
        int newId = rand.nextInt(10000);
        return newId;
    }




}
