/*
 * Lists the logged-in user's stored messages from the local offlineDbManager database, one button
 * each, under an action bar showing the user's picture. onCreate reads the username from
 * preferences, sets up the bar, and calls getListOfMessages once to build the buttons. Tapping a
 * win-event message opens accountDetails; any other message opens a dialog that deletes it from
 * the database and hides its button.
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
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class receivedAdminMessages extends AppCompatActivity {
    /**
     * Read from prefUsername in myPref; null if no username was stored.
     */
    String logedInAs;
    LinearLayout linear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_admin_messages);

        linear = (LinearLayout)findViewById(R.id.adminMessageLinear);

        SharedPreferences pref = getSharedPreferences("myPref", MODE_PRIVATE);
        logedInAs = pref.getString("prefUsername",null);
        reuseLoadTopBar("Messages");
        getListOfMessages();

    }

    /**
     * Same action-bar setup as the challenge screen: the user's picture file, named after the
     * username, is the home indicator when it exists, and icon_small otherwise.
     */
    public void reuseLoadTopBar(String theTitle){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams lp1 = new ActionBar.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT );
        lp1.leftMargin = 20;

        //adding picture to action bar
        if(getApplicationContext().getFileStreamPath(logedInAs).exists()){
            Resources res = getResources();
            Drawable drawIcon;
            Bitmap bmp = reuseLoadImageBitmap(getApplicationContext(),logedInAs);
            drawIcon = new BitmapDrawable(res, bmp);
            actionBar.setHomeAsUpIndicator(drawIcon);
        }else{
            actionBar.setHomeAsUpIndicator(R.drawable.icon_small);
        }
        //setting action bar background color
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        //setting action bar title
        getSupportActionBar().setTitle(theTitle);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns null after logging if the private file cannot be opened or read.
     */
    public Bitmap reuseLoadImageBitmap(Context context, String keyRead){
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

    /**
     * Each record from selectAllMessages is a JSON string with id, sentBy, winEvent and a
     * URL-encoded message; for example, Good+game%21 decodes to Good game!.
     */
    public void getListOfMessages(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        offlineDbManager dbStr = new offlineDbManager(this,null,null,1);
        List aRecord =  dbStr.selectAllMessages(logedInAs);
        System.out.println("getListOfMessages:"+aRecord);
        String theDbRows;
        deleteButtonListen deleteOnclick = new deleteButtonListen();
        competeWonButton competeOclick = new competeWonButton();
        // The try sits inside the loop, so a record that fails to parse is logged and skipped
        // while the others are still shown.
        for (Iterator hist = aRecord.iterator();hist.hasNext();) {try{
            theDbRows = (String) hist.next();
            JSONObject jsonObject = new JSONObject(theDbRows);
            String MessageId = jsonObject.getString("id");
            String sentBy = jsonObject.getString("sentBy");
            String winEvent = jsonObject.getString("winEvent");
            String systemMessage =  URLDecoder.decode(jsonObject.getString("message"), "UTF-8");

            Button messageButton = new Button(this);
            messageButton.setText(Html.fromHtml("<b><font color='#404040'> &nbsp;From: " + sentBy + "</font></b>" +
                    "<font color='#404040'><br/>" + systemMessage + " </font>"));
            messageButton.setGravity(Gravity.LEFT);
            messageButton.setGravity(Gravity.CENTER_VERTICAL);
            messageButton.setPadding(50, 10, 0, 10);
            messageButton.setTextColor(Color.parseColor("#404040"));
            // The message id travels in the tag so the delete listener knows which row to remove
            // from the database.
            messageButton.setTag(MessageId);
            // Only the exact value y marks a win event; any other value gets the delete dialog.
            if(winEvent.equals("y")){
                messageButton.setOnClickListener(competeOclick);
            }else {
                messageButton.setOnClickListener(deleteOnclick);
            }
            messageButton.setBackgroundResource(R.drawable.newslister);
            messageButton.setLayoutParams(params);
            linear.addView(messageButton);
       }catch (Exception e){
            System.out.println("getListOfMessages Exception"+e);
        }
        }

    }

    /**
     * One instance is shared by all non-win buttons, so del and cancel are overwritten on every
     * tap; the dialog handlers use the final copies of the view and its tag.
     */
    public class deleteButtonListen implements View.OnClickListener{
        Button del,cancel;
        @Override
        public void onClick(final View messageView) {
            System.out.println("it was clicked");
            final String theTag = (String)messageView.getTag();
            final Dialog dialog = new Dialog(receivedAdminMessages.this);
            // Reuses the custom_end_game layout and relabels its confirm button DELETE.
            dialog.setContentView(R.layout.custom_end_game);
            del = (Button)dialog.findViewById(R.id.endGameId);
            cancel = (Button)dialog.findViewById(R.id.cancelEndGameId);
            del.setText("DELETE");
            dialog.setTitle("DELETE MESSAGE ?");
            dialog.show();
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    offlineDbManager offDbGet = new offlineDbManager(receivedAdminMessages.this,null,null,1);
                    // Deletes by message id and hides the button; the list is not rebuilt, so the
                    // other rows keep their place.
                    offDbGet.deleteFromMessagesId(theTag);
                    messageView.setVisibility(View.GONE);
                    dialog.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Opening accountDetails leaves the win message in the database and on the list.
     */
    public class competeWonButton implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(receivedAdminMessages.this,accountDetails.class);
            startActivity(intent);
        }
    }
}
