/*
 * Runs a one-to-one chat screen backed by the Firebase Realtime Database, Firebase Storage and a
 * local offlineDbManager store. Outgoing text and image messages are written with multi-path
 * updates under Chat/<chat_id> and both users' ActiveChatList entries. A value listener on
 * Chat/<chat_id>, attached in onStart and removed in onStop, copies new messages into the local
 * store. The customAdapter reads its rows from that store, a page of displayMessageCount rows
 * starting at StartAt, which the previous and next buttons shift. Images are picked and cropped
 * with the Crop library, uploaded to Storage, and announced by an image-type message carrying a
 * small base64 thumbnail; receivers fetch the full image when they tap it.
 */
package com.melvoro.cardafrik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class chat extends AppCompatActivity {


    /**
     * Username of the other party, read from the "receiver" extra; it is the action bar title, the
     * message receiver and one half of produceChatId.
     */
    String receiver;
    /**
     * logedInAs is set to the same value as prefUsername in onCreate, and getView and ImageClicked
     * compare message senders against it to decide which side a row belongs to.
     */
    String logedInAs,receiverId;
    /**
     * chat_id comes from the "xtra" extra and keys both Chat/<chat_id> and each user's
     * ActiveChatList entry; downloadingRowId only mirrors the row id last passed to
     * downloadImageToDevice.
     */
    String chat_id,downloadingRowId;
    EditText chatTextInput;
    /**
     * Rebuilt on every getView call, so it only ever holds the margins of the row drawn most
     * recently.
     */
    RelativeLayout.LayoutParams params;
    ListView listView;
    String prefUserId,prefUsername;
    /**
     * Replaced with a fresh instance in onStart and on each page change; resetListView re-attaches
     * whichever instance is current.
     */
    customAdapter customAdopt;
    /**
     * Row offset of the current page in the local store: 0 is the newest page, previousClicked
     * adds displayMessageCount and nextClicked subtracts it.
     */
    int StartAt;
    /**
     * These view fields are overwritten for every row in getView, so after a layout pass they
     * refer only to the last row inflated.
     */
    TextView messageTv,dateTv,tvPending;
    RelativeLayout pendingSendRelative,listMainRelative;
    LinearLayout listInerRelative;
    ImageView imageViewChatDownloadIcon,thumbImageView;
    ScrollView chatScrollId;
    ImageButton previousButton,nextButton;
    LinearLayout linearLayout;
    ProgressBar chatImageUploadProgress;
    /**
     * Assigned in downloadImageToDevice, downloadImageToLocalfile and firebaseUpload;
     * deleteImageFromFireBase and firebaseImageDownload use it without assigning it, so one of
     * those must have run first.
     */
    private StorageReference mStorageRef;
    /**
     * chatSendImageClicked fills generateImageName and xtraImageName before the picker opens,
     * because firebaseUpload, reached only after pick and crop finish, reads xtraImageName to name
     * the Storage object.
     */
    String generateImageName,fire_receiver,xtraImageName;
    final int GET_FROM_GALLERY = 3;

    /**
     * Page size, shared by the adapter's local queries, the previous-button visibility test and
     * the paging step.
     */
    int displayMessageCount;
    /**
     * Both are kept so that onStop and a repeated retrieveMessages can detach exactly the listener
     * that was attached.
     */
    Query messagesQuery;
    ValueEventListener messagesListener;


    /**
     * Only reads identity and sets up views; no Firebase data is loaded here, because message
     * loading starts in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_chat);
            // Placeholder id until downloadImageToDevice records a real row id.
            downloadingRowId="0";
            fire_receiver=null;

            // Forty rows per page: with StartAt at 0 the adapter shows rows 0 to 39 of the local
            // query, and each page button moves the window by forty.
            displayMessageCount=40;
            chatImageUploadProgress=(ProgressBar)findViewById(R.id.chatImageUploadProgress);

            pendingSendRelative=(RelativeLayout)findViewById(R.id.pendingSendRelative);
            // Kept hidden until an image upload or download starts; the success and failure
            // handlers hide it again.
            chatImageUploadProgress.setVisibility(View.INVISIBLE);

            chatTextInput=(EditText)findViewById(R.id.chatTextInput);

            previousButton=(ImageButton)findViewById(R.id.previousButton);
            nextButton=(ImageButton)findViewById(R.id.nextButton);

        // Both keys are read from the private "myPref" preferences; getThePref returns null for a
        // key that was never stored.
        prefUserId=getThePref("prefUserId");
        prefUsername=getThePref("prefUsername");
        logedInAs=prefUsername;

            // The screen opens on the newest page (StartAt 0), so there is nothing newer to move
            // to; customAdapterInt toggles this button later.
            nextButton.setVisibility(View.INVISIBLE);

            Bundle extra = getIntent().getExtras();
            String xtra=extra.getString("xtra");
            receiver=extra.getString("receiver");
            receiverId=extra.getString("receiverId");
            // chat_id must be set before onStart runs, because retrieveMessages and every path
            // built below concatenate it.
            chat_id=xtra;
            System.out.println("receiverId::: "+receiverId);




            getSupportActionBar().setTitle(receiver);
            getSupportActionBar().setHomeButtonEnabled(true);


            // Removes the translucent status bar flag and lets the window draw the bar background,
            // which setStatusBarColor needs in order to take effect.
            Window window=  this.getWindow();
            window .clearFlags(WindowManager. LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager. LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor exists only from API 21, hence the version check.
            if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
                window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorAppBar));

            }
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));

        }


    /**
     * Hides the soft keyboard using the window token of whichever view currently holds focus, so
     * some view must be focused when this is called.
     */
    public void clearFocus(){
        chatTextInput.clearFocus();
        InputMethodManager imm=(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Downloads an image's bytes into memory and hands them to SavePhotoTask, which writes the
     * file and records its path for the given local row.
     */
    public void downloadImageToDevice(String path, String downloadingRowId) {

        mStorageRef = FirebaseStorage.getInstance().getReference();

        StorageReference imageRef = mStorageRef.child(path);

        Toast.makeText(chat.this,"Loading Image",Toast.LENGTH_LONG).show();

        try {

            this.downloadingRowId = downloadingRowId;
            // AsyncTask takes a single parameter type, so the row id travels as UTF-8 bytes beside
            // the image bytes; SavePhotoTask turns them back into a string and parses it, for
            // example "17" to bytes to "17" to 17.
            final byte[] sqliteByte=downloadingRowId.getBytes("UTF-8");


            // 1,048,576 bytes is the download limit; Firebase Storage fails the task for a larger
            // object, which then reaches the failure listener instead of onSuccess.
            final long ONE_MEGABYTE = 1024 * 1024;
            imageRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {

                @Override
                public void onSuccess(byte[] bytes) {



                    SavePhotoTask savePhotoTask = new SavePhotoTask();
                    // From Honeycomb on, execute runs tasks one after another, so the thread pool
                    // executor lets several image saves run in parallel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        savePhotoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bytes, sqliteByte);
                    } else {
                        savePhotoTask.execute(bytes, sqliteByte);
                    }

                    // Shown as soon as the bytes arrive, before SavePhotoTask has written anything
                    // to disk.
                    Toast.makeText(chat.this,"Loading Completed",Toast.LENGTH_LONG).show();




                }


            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    System.out.println("NonNull Download failed : " +exception);


                }
            });


        }catch (Exception e){

            System.out.println("Download failed :" +e);
        }
    }


    /**
     * Fetches a received image into a temp file, deletes the Storage copy, stores the image
     * locally under chat_id and message_id, and shows it in a dialog.
     */
    public void downloadImageToLocalfile(String path, final String sqLiteId, final String message_id){

        mStorageRef = FirebaseStorage.getInstance().getReference();

        StorageReference imageRef = mStorageRef.child(path);

        try {
            final File localFile = File.createTempFile("images", "jpg");

            imageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {

                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // Successfully downloaded data to local file
                        Toast.makeText(chat.this,"Download successful",Toast.LENGTH_LONG).show();
                        // After a successful download the Storage object is removed, so the full
                        // image exists only in the local store and a later tap must be served from
                        // there.
                        deleteImageFromFireBase(path);
                        Bitmap bmp = BitmapFactory.decodeFile(localFile.getPath());
                        // The stored string is base64 and then URL-encoded, which is why
                        // ImageClicked decodes received images with decodeBase64AnUrlDecode but
                        // the sender's own images with plain decodeBase64.
                        String imageString=encodeTobase64AndUrlEncode(bmp);

                        offlineDbManager dbMan=new offlineDbManager(chat.this,null,null,1);
                        // Row ids arrive as strings from the adapter's JSON, so a non-numeric id
                        // throws here inside the success callback rather than in the surrounding
                        // try.
                        dbMan.updateChatDownloaded(Integer.parseInt(sqLiteId));

                        dbMan.insertIntoChatImage(chat_id,message_id,imageString);

                        dbMan.selectChatWhereMessageIdIs(sqLiteId);


                        // Hides the spinner that ImageClicked showed before starting this
                        // download.
                        chatImageUploadProgress.setVisibility(View.INVISIBLE);
                        displayImage(bmp);



                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        chatImageUploadProgress.setVisibility(View.INVISIBLE);
                        Toast.makeText(chat.this,exception.getMessage().toString(),Toast.LENGTH_LONG).show();
                    }
                });

        }catch(Exception e){

            System.out.println("Problem with the imgage download: " +e);
        }
    }


    /**
     * Shows an image already saved on the device, or a toast if the file at that path has since
     * been removed.
     */
    private void getImageFromDevice(String path){
        File imgFile = new File(path);

        if(imgFile.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            displayImage(myBitmap);

        }else{
            Toast.makeText(chat.this,"File No Longer Exists on Device",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the bitmap in a new dialog each time; a null bitmap leaves the image view empty.
     */
    public void displayImage(Bitmap bmp){
        Dialog dialogImage=new Dialog(this);
        dialogImage.setContentView(R.layout.chatimagedisplay);
        ImageView imgVie=(ImageView)dialogImage.findViewById(R.id.chatImageDisplay);

        imgVie.setImageBitmap(bmp);

        dialogImage.show();

    }


    /**
     * Builds a unique path under Pictures/cardAfrik/received on external storage, creating the
     * folder on first use; a clock value of 1234567890123 gives ".../received/1234567890123.jpg".
     */
    private String getFilename() {
        String file_path = Environment.getExternalStorageDirectory().getPath();

        File file = new File(file_path+"/Pictures/cardAfrik/received");
        if (!file.exists()) {
            file.mkdirs();
        }
        String uriSting = (file.getAbsolutePath() + "/"+ System.currentTimeMillis() + ".jpg");
        return uriSting;

    }


    /**
     * Parses epoch milliseconds and formats them as a 12-hour clock time in the device's default
     * time zone, for example a moment at 14:05 local time becomes "02:05 PM"; a non-numeric string
     * throws NumberFormatException, which getView's catch swallows.
     */
    public String dateLongToTimeString(String longTime){
        String datestring = null;
        // Create a DateFormatter object for displaying date in specified format.
        long longTimeL=Long.parseLong(longTime);
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");

        datestring  = formatter.format(longTimeL);
        return  datestring ;
    }



    /**
     * Each start returns to the newest page, rebuilds the adapter, re-attaches the Firebase
     * listener and marks the chat as read.
     */
    @Override
    protected void onStart(){
        super.onStart();



        final ArrayList chatTheSelect=new ArrayList();
        chatTheSelect.add(prefUsername);
        chatTheSelect.add(receiver);



        // Reset so a return to this screen always lands on the newest page even if the user had
        // paged back.
        StartAt=0;

        listView=(ListView)findViewById(R.id.chatListView);
        customAdopt=new customAdapter();
        listView.setAdapter(customAdopt);

        // Attaches the listener whose callbacks fill the local store; the adapter reads that
        // store, so rows can appear only after the first snapshot is processed.
        retrieveMessages();
        listView=(ListView)findViewById(R.id.chatListView);
        // With ALWAYS_SCROLL the list jumps to its last row on every data change, keeping the
        // newest message in view.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(customAdopt);

        customAdopt.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged(){
                super.onChanged();
            }
        });

        // Opening the conversation sets this user's unread flag to "no".
        updateReadMessage();



    }

    /**
     * Detaches the listener attached in onStart so no snapshots are processed while the screen is
     * hidden; it relies on onStart having assigned messagesQuery.
     */
    @Override
    protected void onStop(){
        super.onStop();
        messagesQuery.removeEventListener(messagesListener);
    }

    /**
     * Moves one page older, for example StartAt 0 to 40, then rebuilds the adapter and re-attaches
     * the listener so rows 40 to 79 are read.
     */
    public void previousClicked(View v){

        StartAt=StartAt+displayMessageCount;
        final ArrayList chatTheSelect=new ArrayList();
        chatTheSelect.add(prefUsername);
        chatTheSelect.add(receiver);

        listView=(ListView)findViewById(R.id.chatListView);
        customAdopt=new customAdapter();
        listView.setAdapter(customAdopt);

        retrieveMessages();
        listView=(ListView)findViewById(R.id.chatListView);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(customAdopt);


    }


    /**
     * Moves one page newer, for example 40 to 0; the button is only visible while StartAt is above
     * 1, so StartAt does not go below 0 through it.
     */
    public void nextClicked(View v){

        StartAt=StartAt-displayMessageCount;
        System.out.println("nextClicked is the new startAt : : : "+StartAt);

        final ArrayList chatTheSelect=new ArrayList();
        chatTheSelect.add(prefUsername);
        chatTheSelect.add(receiver);

        listView=(ListView)findViewById(R.id.chatListView);
        customAdopt=new customAdapter();
        listView.setAdapter(customAdopt);

        retrieveMessages();
        listView=(ListView)findViewById(R.id.chatListView);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(customAdopt);

    }

    /**
     * Setting the same adapter again makes the ListView call getCount and getView afresh, which
     * re-reads the local store; this is how changes to the store show up.
     */
    private void resetListView(){
        listView.setAdapter(customAdopt);
    }

    /**
     * Fixes the Storage name for the image before the picker opens, because the name is needed
     * only once the pick and crop results come back.
     */
    public void chatSendImageClicked(View v){

        generateImageName=generateId(receiver);
        xtraImageName=generateImageName;
        showGallery();
    }


    /**
     * Whitespace-only input is ignored: "   " trims to "" and nothing is sent.
     */
    public void sendClicked(View v){

        final String messageText=chatTextInput.getText().toString();
        if (messageText.length()>0&& !messageText.trim().equalsIgnoreCase("")) {
            // Only the field changes here; the adapter reads the new StartAt on its next refresh.
            StartAt=0;

            chatTextInput.getText().clear();
            // The text colour set here is put back by sendMessage's success handler.
            chatTextInput.setTextColor(Color.parseColor("#660000"));

            // A temporary "...." line stands in for the message until the database write
            // completes, when sendMessage's handler removes every view in pendingSendRelative.
            tvPending=new TextView(this);
            tvPending.setText(messageText+"\n....");

            pendingSendRelative.addView(tvPending);

            sendMessage(prefUsername,receiver,messageText);

        }
    }



    public String getThePref(String inputKey){
        SharedPreferences pref=getSharedPreferences("myPref",MODE_PRIVATE);
        return pref.getString(inputKey,null);
    }




    /**
     * Builds a key from chat_id, the clock divided by 10, a random 0 to 99999 and the user:
     * chat_id "annVrsbob", clock 1234567890129 and random 4821 give
     * "annVrsbob1234567890124821bob"; the random part is not padded, so key lengths vary.
     */
    public String generateId(String inPutUser){
        Random rand=new Random();
        String number=Integer.toString(rand.nextInt(100000));

        String newTime=Long.valueOf(System.currentTimeMillis()/10).toString();
        return chat_id+newTime+number+inPutUser;

    }

    /**
     * Marks the other user as not a friend in this user's own chat list entry and, on success,
     * opens the online screen; on failure it shows the same toast that sendMessage uses.
     */
    public void block(String inputChatWith){

        final DatabaseReference root= FirebaseDatabase.getInstance().getReference();
        String userChatList="Users/"+prefUserId+"/ActiveChatList/"+chat_id;

        System.out.println("unique id Before ran: "+userChatList);

        Map<String, Object> map=new HashMap<>();

        map.put(userChatList+"/chatWithUsername",inputChatWith);
        map.put(userChatList+"/chatWithId",receiverId);

        map.put(userChatList+"/friend","no");

        root.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){

                    Intent myIntent=new Intent(chat.this,online.class);
                    startActivity(myIntent);

                }else{

                    Toast.makeText(chat.this,"Message Not Sent!",Toast.LENGTH_LONG).show();
                }
            }
        });

    }




    /**
     * Writes the message and both users' chat list entries in one multi-path updateChildren call,
     * so Firebase applies them together or not at all.
     */
    public void sendMessage(String messageSender,String messageFor,String messageText){
        System.out.println("sendMessage id Before ran: "+messageText);



        System.out.println("unique id theFinal: ");

        final DatabaseReference root= FirebaseDatabase.getInstance().getReference();
        String newTime=Long.valueOf(System.currentTimeMillis()/1000).toString();
        // Random 0 to 9999, sender, receiver and seconds: 42, "ann", "bob" and 1234567890 give
        // "42annbob1234567890".
        String final_id= Integer.toString(new Random().nextInt(10000)) + messageSender + messageFor + newTime;

        String chat="Chat/"+chat_id+"/"+final_id;

        String userChatList="Users/"+prefUserId+"/ActiveChatList/"+chat_id;

        String userChatFor="Users/"+receiverId+"/ActiveChatList/"+chat_id;

        System.out.println("unique id Before ran: "+userChatList);
        generateId(messageFor);


        Map<String, Object> map=new HashMap<>();

        map.put(chat+"/sender",prefUsername);
        map.put(chat+"/receiver",messageFor);
        map.put(chat+"/message",messageText);
        map.put(chat+"/senderPhonePath","none");
        map.put(chat+"/delivered","no");
        // The server fills in its own millisecond time, and retrieveMessages orders children by
        // this field.
        map.put(chat+"/sentTime", ServerValue.TIMESTAMP);
        map.put(chat+"/type","text");
        map.put(chat+"/thumbNail","none");

        map.put(userChatList+"/chatWithUsername",messageFor);
        map.put(userChatList+"/chatWithId",receiverId);

        map.put(userChatFor+"/chatWithUsername",prefUsername);
        map.put(userChatFor+"/chatWithId",prefUserId);
        // The receiver's entry is flagged unread while the sender's is cleared, since the sender
        // has obviously seen the message.
        map.put(userChatFor+"/unread","yes");
        map.put(userChatList+"/unread","no");

        map.put(userChatList+"/friend","yes");

        root.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The pending line, text colour and notification are only updated on success; on
                // failure the pending "...." line stays on screen.
                if (task.isSuccessful()){
                    chatTextInput.getText().clear();
                    resetListView();


                    chatTextInput.setTextColor(Color.parseColor("#303030"));
                    pendingSendRelative.removeAllViews();
                    sendNOtification();


                }else{
                    Toast.makeText(chat.this,"Message Not Sent!",Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Sets this user's unread flag for the chat to "no"; the write is fire-and-forget, with no
     * completion handler.
     */
    public void updateReadMessage(){
        try {

            final DatabaseReference root= FirebaseDatabase.getInstance().getReference();
            String userChatList="Users/"+prefUserId+"/ActiveChatList/"+chat_id;

            String notificationPath="notification/"+prefUserId;

            Map<String, Object> map2=new HashMap<>();

            map2.put(userChatList+"/unread","no");

            root.updateChildren(map2);

        }catch (Exception e){

            System.out.println("updateReadMessage failed");
        }



    }


    /**
     * Reads every child of Chat/<chat_id> on each change and passes it to
     * MessageExistsOnPhonecheck, which decides what reaches the local store.
     */
    public void retrieveMessages(){


        DatabaseReference playsRef = FirebaseDatabase.getInstance().getReference().child("Chat").child(chat_id);
        System.out.println("chat_id"+chat_id);

        // One listener at a time, attached until the screen stops, receives the whole Chat/chat_id
        // node, in sentTime order (the time mark below needs that order), on every change.
        // The existence check in MessageExistsOnPhonecheck keeps repeated deliveries from
        // inserting a message twice.
        if(messagesListener!=null) messagesQuery.removeEventListener(messagesListener);
        messagesQuery=playsRef.orderByChild("sentTime");
        messagesListener=messagesQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String sender="none";
                String message="none";
                String id=null;
                String delivered="no",sentTime,receiver="none",type="text";
                String thumbNail="none";

                String senderPhonePath="none";
                // Every child must carry all seven fields read below; the first child missing one
                // throws inside this try, and the remaining children of that snapshot are skipped
                // until the next change.
                try {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                        id=snapshot.getKey().toString();
                        message=snapshot.child("message").getValue().toString();
                        delivered=snapshot.child("delivered").getValue().toString();

                        sentTime=snapshot.child("sentTime").getValue().toString();
                        sender=snapshot.child("sender").getValue().toString();
                        receiver=snapshot.child("receiver").getValue().toString();


                        type=snapshot.child("type").getValue().toString();

                        thumbNail =snapshot.child("thumbNail").getValue().toString();

                        senderPhonePath =snapshot.child("senderPhonePath").getValue().toString();


                        System.out.println("dTime::::>>>>"+"sentTime:::"+sentTime+" message:: "+message);
                        // The literal "yes" is passed as delivered rather than the value read
                        // above, so the remote deletion in MessageExistsOnPhonecheck depends only
                        // on who the receiver is.
                        MessageExistsOnPhonecheck(id,message,sender,receiver,"yes",sentTime,type,thumbNail,senderPhonePath);

                        System.out.println("data been change costum");
                    }

                }
                catch(Exception e){

                    System.out.println("retrieveMessages error:"+e);

                }
            }



            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }


    /**
     * One-shot read of the given message's node; its sentTime is passed to processDeleteTime
     * before the chat's local messages are cleared.
     */
    public void retrieveMessagesHighestTime(String ChildId){

        DatabaseReference playsRef = FirebaseDatabase.getInstance().getReference("Chat/"+chat_id+"/"+ChildId);




        System.out.println("chat_id:::>"+ChildId);

        playsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String timeHigh="none";
                // If the node no longer exists, getValue returns null, the call throws, and the
                // catch still clears the local messages, only without recording a time.
                try {

                    offlineDbManager dbMan=new offlineDbManager(chat.this,null,null,1);
                    timeHigh=dataSnapshot.child("sentTime").getValue().toString();
                    System.out.println("chat_id:value::>"+timeHigh);

                    dbMan.processDeleteTime(chat_id,timeHigh);
                    dbMan.clearChatMessages(chat_id);
                    resetListView();
                }

                catch(Exception e){
                    offlineDbManager dbMan=new offlineDbManager(chat.this,null,null,1);

                    System.out.println("Firebase costum  >>"+e);

                    dbMan.clearChatMessages(chat_id);
                    resetListView();

                }
            }



            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * Deletes one local row after passing the sentTime of the chat's highest-id local row, not of
     * the row being deleted, to processDeleteTime.
     */
    public void retrieveMessagesHighestTimeForSingleDelete(final int code, final String messageIdSpecial){

        offlineDbManager dbMan=new offlineDbManager(chat.this,null,null,1);
        final String chatChildReplace=dbMan.selecChatWithHighestId(chat_id);
        DatabaseReference playsRef = FirebaseDatabase.getInstance().getReference("Chat/"+chat_id+"/"+chatChildReplace);





        System.out.println("chat_id:::>"+chatChildReplace);

        // This is a persistent listener that is never removed, so any later change to that node
        // runs the delete steps again.
        playsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String timeHigh="none";
                try {

                    offlineDbManager dbMan=new offlineDbManager(chat.this,null,null,1);

                    timeHigh=dataSnapshot.child("sentTime").getValue().toString();
                    dbMan.processDeleteTime(chat_id,timeHigh);
                    dbMan.deleteFromAChat(code);
                    dbMan.deleteFromAChatImage(messageIdSpecial);
                    resetListView();

                }

                catch(Exception e){
                    offlineDbManager dbMan=new offlineDbManager(chat.this,null,null,1);
                    dbMan.deleteFromAChat(code);
                    resetListView();
                    System.out.println(" retrieveMessagesHighestTimeForSingleDelete Error: "+e);


                }
            }



            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * Inserts a remote message locally only if it is not already stored and its sentTime is later
     * than the chat's stored time mark, then moves the mark to that sentTime.
     */
    public void MessageExistsOnPhonecheck(String id,String message,String sender,String receiver,String delivered,String sentTime,String type,String thumbNail,String senderPhonePath){

        System.out.println("Alre11111 dTime::"+sentTime);

        offlineDbManager dbMan=new offlineDbManager(chat.this,null,null,1);
        boolean Exists=dbMan.checkIfCahtMessageExistsOnPhone(chat_id,id,"no");
        if(Exists==false){


            offlineDbManager dbManTime=new offlineDbManager(chat.this,null,null,1);
            // selectFromDelete must return a numeric string, or Long.valueOf throws out of the
            // listener loop.
            Long LastDelTime=Long.valueOf(dbManTime.selectFromDelete(chat_id));
            Long longValueOfdTime=Long.valueOf(sentTime);

            // Mark 1000 and sentTime 1500 inserts the message and moves the mark to 1500; a
            // message with sentTime 1200 that turns up afterwards is never inserted.
            if(LastDelTime<longValueOfdTime){

                dbMan.insertIntoChat(chat_id,id,message,sender,receiver,sentTime,delivered,type,thumbNail,senderPhonePath,"no");
                offlineDbManager dbManDel=new offlineDbManager(chat.this,null,null,1);
                dbManDel.processDeleteTime(chat_id,sentTime);
                System.out.println("Already why LastDelTime: "+LastDelTime +"  longValueOfdTime::"+longValueOfdTime+  "  dTime::"+sentTime);

                System.out.println(" insertIntoChat message: "+message+"  type::"+type+  "  dTime::"+sentTime);




            }


            // When this device is the receiver, the remote copy is deleted once seen, so Firebase
            // holds a message only until the receiver's screen receives it; this runs even when
            // the time check above skipped the insert.
            if(receiver.equalsIgnoreCase(logedInAs)&&delivered.equalsIgnoreCase("yes")){
                deleteMessageFromFireBase(id);
                resetListView();

            }



            System.out.println("hanging"+Exists);

            resetListView();

        }else{

            System.out.println("Already Exist:::"+Exists);


        }




    }
    /**
     * Writing null for a child key in updateChildren removes that child from Chat/<chat_id>.
     */
    public void deleteMessageFromFireBase(String selectedItem){
        DatabaseReference root= FirebaseDatabase.getInstance().getReference("Chat/"+chat_id);

        Map<String, Object> updates = new HashMap<String,Object>();
        updates.put(selectedItem,null);

        root.updateChildren(updates);

    }

    /**
     * The path is relative to the Storage root held in mStorageRef.
     */
    public void deleteImageFromFireBase(String selectedItem){

        mStorageRef.child(selectedItem).delete();
    }

    /**
     * Starts the Crop library's image picker, whose result comes back to onActivityResult under
     * Crop.REQUEST_PICK.
     */
    private void showGallery() {
        Crop.pickImage(this);
    }


    /**
     * Two-step flow: a successful pick starts the crop, and the crop result, whatever its code,
     * goes to handleCrop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);

        }
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same "cropped" file in the cache directory, so each new crop
        // replaces the previous one.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);

    }

    /**
     * A successful crop is uploaded straight away; a cancelled crop does nothing and an error only
     * shows a toast.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {

            firebaseUpload(Crop.getOutput(result));

            try {
                offlineDbManager dbMan=new offlineDbManager(chat.this,null,null,1);
            }catch(Exception ex){System.out.println("stringThumbnail  exception::"+ex);}



        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(chat.this, " error occured ", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Writes the bitmap as PNG into app-private storage; PNG is lossless, so the quality value 100
     * has no effect, and a null bitmap writes nothing.
     */
    public void saveImage(Context context, Bitmap b, String imageName) {

        if (b != null) {
            try {

                FileOutputStream fos = context.openFileOutput(imageName, Context.MODE_PRIVATE);
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Re-encodes the whole image as PNG and returns it as base64 (Base64.DEFAULT inserts line
     * breaks), or "none" if the Uri cannot be opened or decoded.
     */
    public String UriToString(Uri stringUri){
        String imgString="none";
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(stringUri));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();

            imgString = Base64.encodeToString(imageBytes,Base64.DEFAULT);
            return imgString;

        }catch(Exception e){

        }

        return imgString;
    }

    /**
     * Same encoding as UriToString but for a 40 by 40 thumbnail, which getView enlarges four times
     * to 160 by 160; returns "none" on failure.
     */
    public String UriToStringThumbnail(Uri stringUri){
        String imgString="none";
        try {
            // 40x40 thumbnail sent along with the image message
            Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(stringUri));
            Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(bitmap, 40,40);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ThumbImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] thumbBytes = baos.toByteArray();

            imgString = Base64.encodeToString(thumbBytes,Base64.DEFAULT);
            return imgString;

        }catch(Exception e){

        }

        return imgString;
    }



    /**
     * Announces an uploaded image with a message whose body is the Storage path and whose
     * thumbNail is the small base64 image, then stores the full base64 image locally.
     */
    private void sendThumbNailFire(String inputThumbNail,String imgPath,String phonePathfromUri,String imgStringSqlite) {

        // This local chat_id comes from produceChatId and shadows the field, so the message goes
        // under Chat/<sorted names>; the listener on Chat/<field chat_id> sees it only when the
        // two strings are equal.
        String chat_id=produceChatId();
        // final_id becomes the message key, and insertIntoImage stores the full image under the
        // same key, which is how ImageClicked later finds it through message_id.
        String final_id=generateId(receiver);
        String chat="Chat/"+chat_id+"/"+final_id;

        String userChatList="Users/"+prefUserId+"/ActiveChatList/"+chat_id;
        String userChatAgain="Users/"+receiverId+"/ActiveChatList/"+chat_id;

        System.out.println("unique id Before ran: "+userChatList);

        final DatabaseReference root= FirebaseDatabase.getInstance().getReference();



        Map<String, Object> map=new HashMap<>();

        map.put(chat+"/sender",logedInAs);
        map.put(chat+"/receiver",receiver);
        map.put(chat+"/message",imgPath);
        map.put(chat+"/senderPhonePath",phonePathfromUri);
        map.put(chat+"/delivered","no");
        map.put(chat+"/sentTime", ServerValue.TIMESTAMP);
        map.put(chat+"/type","image");
        map.put(chat+"/thumbNail",inputThumbNail);

        map.put(userChatList+"/chatWithUsername",receiver);
        map.put(userChatList+"/friend","yes");

        map.put(userChatAgain+"/chatWithUsername",logedInAs);
        map.put(userChatAgain+"/chatWithId",prefUserId);
        map.put(userChatAgain+"/unread","yes");
        map.put(userChatList+"/unread","no");


        // The completion handler has no success check: the list refresh, notification, spinner,
        // local image insert and "Image Sent!" toast happen whatever the outcome.
        root.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                resetListView();

                sendNOtification();
                chatImageUploadProgress.setVisibility(View.INVISIBLE);

                insertIntoImage(chat_id,final_id,imgStringSqlite);
                Toast.makeText(chat.this,"Image Sent! ",Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Stores a base64 image for a message and refreshes the list; any failure is swallowed
     * silently.
     */
    public void insertIntoImage(String chat_id,String message_id,String imgString){
        try {
            offlineDbManager dbMan=new offlineDbManager(chat.this,null,null,1);
            dbMan.insertIntoChatImage(chat_id,message_id,imgString);
            resetListView();
        }catch (Exception e){

        }
    }

    /**
     * Uploads the cropped file to chat_images/<xtraImageName>.jpg, and only after the upload
     * succeeds keeps a device copy and sends the image message.
     */
    public void firebaseUpload(final Uri pathFile){

        System.out.println("senderPhonePath Special Uri first: "+xtraImageName);
        // The spinner stays visible until sendThumbNailFire's completion handler or the failure
        // listener below hides it.
        chatImageUploadProgress.setVisibility(View.VISIBLE);
        mStorageRef = FirebaseStorage.getInstance().getReference();
        final StorageReference imageRef = mStorageRef.child("chat_images/"+xtraImageName+".jpg");

        final String imgPath="chat_images/"+xtraImageName+".jpg";


        System.out.println("senderPhonePath Special Uri: "+pathFile);


        imageRef.putFile(pathFile).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                try {

                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pathFile);
                    // Keeps a JPEG copy in the device's sent folder, and its path travels in the
                    // message as senderPhonePath.
                    String saveUriPathReturn=saveBitmapToFolder(bitmap);
                    String fireReturn="{\"firePath\":\""+imgPath+"\","+"\"phonePath\":\""+"phonePath"+"\"}";
                    String phonePathfromUri="Q"+saveUriPathReturn;
                    String inputThumbNail=UriToStringThumbnail(pathFile);
                    // Both encodings re-read the cropped Uri: the thumbnail goes into the Firebase
                    // message, the full image only into the local store.
                    String imgStringSqlite=UriToString(pathFile);

                    sendThumbNailFire(inputThumbNail,imgPath,phonePathfromUri,imgStringSqlite);

                    System.out.println("senderPhonePath Special: "+saveUriPathReturn);



                    offlineDbManager dbMan=new offlineDbManager(chat.this,null,null,1);

                    System.out.println("imgString Special: "+imgStringSqlite);

                }catch (Exception e){
                    System.out.println("Input stream exception: "+e);


                }

            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        System.out.println("NonNull stream exception: "+exception);
                        chatImageUploadProgress.setVisibility(View.INVISIBLE);
                        Toast.makeText(chat.this,"Image Not Sent!",Toast.LENGTH_LONG).show();
                    }
                });


    }

    /**
     * Writes the bitmap as JPEG at quality 90 into Pictures/cardAfrik/sent/Image-<millis>.jpg and
     * returns that path even if the write failed.
     */
    public String saveBitmapToFolder(Bitmap bitmapImage){

        String folderToSave = Environment.getExternalStorageDirectory().toString();

        File folder = new File(folderToSave+"/Pictures/cardAfrik/sent");
        folder.mkdirs();


        String fileName="Image-"+System.currentTimeMillis()+".jpg";

        File file=new File(folder,fileName);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String pathReturn=folder.getPath()+"/"+fileName;

        return pathReturn;
    }


    /**
     * Orders the two usernames case-insensitively and joins them: "bob" and "Ann" give "AnnVrsbob"
     * from either user's side.
     */
    public String produceChatId(){

        final ArrayList chatcompare = new ArrayList();
        chatcompare.add(logedInAs);
        chatcompare.add(receiver);
        Collections.sort(chatcompare, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {

                return o1.compareToIgnoreCase(o2);
            }
        });


        return chatcompare.get(0)+"Vrs"+chatcompare.get(1);
    }

    /**
     * Looks up the chat's highest local id and lets retrieveMessagesHighestTime record that
     * message's remote time and clear the local messages.
     */
    public void clearChat(){

        String highestId="none";

        offlineDbManager dbMan=new offlineDbManager(chat.this,null,null,1);


        highestId=dbMan.selecChatWithHighestId(chat_id);

        retrieveMessagesHighestTime(highestId);
    }


    /**
     * Downloads this user's own profile image, images/<logedInAs>.jpg, into a temp file; it uses
     * mStorageRef without assigning it.
     */
    public void firebaseImageDownload(){



        String firebasePathImage="images/"+logedInAs+".jpg";
        StorageReference firebaseUserImageRef = mStorageRef.child(firebasePathImage);

        try {
            final File localFile = File.createTempFile("images", "jpg");




            firebaseUserImageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    // Successfully downloaded data to local file
                    System.out.println("firebaseUserImageRef::SUCCESS ");

                    Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    System.out.println("firebaseUserImageRef::Failure "+exception);
                }
            });
        }catch (Exception e){

        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    /**
     * Returns true for each handled item; the private chat item only shows a toast and returns
     * false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.view_profile) {
            viewprofile();
            return true;
        }
        if (id==R.id.private_chat){

            Toast.makeText(this,"Feature Not Available ",Toast.LENGTH_LONG).show();

            return false;
        }

        if (id==R.id.private_clear_chat){
            clearChat();
            return true;
        }
        if (id==R.id.block_user){
            block(receiver);
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Background save for downloadImageToDevice: jpeg[0] holds the image bytes and jpeg[1] the
     * local row id as UTF-8 text.
     */
    class SavePhotoTask extends AsyncTask<byte[], Integer, String> {

        @Override
        protected String doInBackground(byte[]... jpeg) {
            System.out.println("getExternalStorageDirectory:: "+jpeg);
            // Any photo.jpg at the external storage root is deleted, although the bytes themselves
            // go to a new getFilename path.
            File photo = new File(Environment
                    .getExternalStorageDirectory(), "photo.jpg");

            if (photo.exists()) {
                photo.delete();
                System.out.println("getExternalStorageDirectory: exists : "+jpeg);
            }

            try {
                String newSqlitestr=new String (jpeg[1], "UTF-8");



                String filename = getFilename();
                System.out.println("photoCallback returnedFileName "+filename);

                FileOutputStream fos = new FileOutputStream(filename);
                System.out.println("photoCallback " + photo.getPath());

                offlineDbManager dbMan=new offlineDbManager(chat.this,null,null,1);
                // The row id must parse as an int; anything else throws into the catch below and
                // nothing is written.
                int id=Integer.parseInt(newSqlitestr);
                System.out.println("updateChatDownloadedAndImageLink::"+id);

                // The path is recorded for the row before the bytes are written, so if the write
                // fails the row still points at the new, possibly empty, file.
                dbMan.updateChatDownloadedAndImageLink(id,filename);
                System.out.println("updateChatDownloadedAndImageLink::"+filename);

                fos.write(jpeg[0]);
                fos.close();



                // The file is shown through a dialog, which must be created on the main thread,
                // hence runOnUiThread from this background method.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getImageFromDevice(filename);
                    }
                });



            } catch (Exception e) {
                Log.e("PictureDemo", "Exception in photoCallback", e);
            }

            return(null);
        }
    }


    /**
     * Opens the other user's profile, passing their name and id as "xtraUsername" and "xtraId".
     */
    public void viewprofile(){
        Intent i=new Intent(chat.this,userProfile.class);
        i.putExtra("xtraUsername",receiver);
        i.putExtra("xtraId",receiverId);
        System.out.println("for profile xtraUsername ::"+receiver +" receiverId"+receiverId);
        startActivity(i);

    }


    /**
     * Writes a text message under PrivateChat/<chat_id> instead of Chat/, so the listener in
     * retrieveMessages never sees it; success shows "Rejected!".
     */
    public void PrivateChat_accept_reject(String messageSender,String messageFor,String messageText){

        System.out.println("unique id theFinal: ");

        final DatabaseReference root= FirebaseDatabase.getInstance().getReference();
        String newTime=Long.valueOf(System.currentTimeMillis()/1000).toString();
        String final_id= Integer.toString(new Random().nextInt(10000)) + messageSender + messageFor + newTime;

        // final_id is built the same way as in sendMessage: random, sender, receiver and seconds.
        String chat="PrivateChat/"+chat_id+"/"+final_id;

        String userChatList="Users/"+prefUserId+"/ActiveChatList/"+chat_id;

        System.out.println("unique id Before ran: "+userChatList);
        generateId(messageFor);


        Map<String, Object> map=new HashMap<>();

        map.put(chat+"/sender",prefUsername);
        map.put(chat+"/receiver",messageFor);
        map.put(chat+"/message",messageText);
        map.put(chat+"/senderPhonePath","none");
        map.put(chat+"/delivered","no");
        map.put(chat+"/sentTime", ServerValue.TIMESTAMP);
        map.put(chat+"/type","text");
        map.put(chat+"/thumbNail","none");

        map.put(userChatList+"/chatWithUsername",messageFor);
        map.put(userChatList+"/chatWithId",receiverId);

        // The unread flag goes on the message node itself, not on the receiver's chat list entry
        // as sendMessage does.
        map.put(chat+"/unread","yes");
        map.put(userChatList+"/unread","no");

        root.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){


                    Toast.makeText(chat.this,"Rejected!",Toast.LENGTH_LONG).show();

                }else{
                    Toast.makeText(chat.this,"Message Not Sent!",Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    private void moveListViewUp(){

    }

    /**
     * Holds no data of its own: every getCount and getView call queries the local store again with
     * the current StartAt and displayMessageCount.
     */
    public class customAdapter extends BaseAdapter {

        /**
         * Shows the next button whenever StartAt is above 1, for example at 40 but not at 0, and
         * returns StartAt unchanged.
         */
        public int customAdapterInt(){

            if (StartAt>1){
                nextButton.setVisibility(View.VISIBLE);

            }else{

                nextButton.setVisibility(View.INVISIBLE);

            }
            System.out.println("previoue is the new startAt : : : "+StartAt);
            return StartAt;

        }

        /**
         * Returns the number of rows on the current page; the previous button shows when the
         * chat's local count exceeds the page size, so 55 stored rows show it and 40 do not.
         */
        @Override
        public int getCount() {
            offlineDbManager dbMan=new offlineDbManager(chat.this,null,null,1);
            List<String> list = dbMan.selectAllChatMessages(chat_id,StartAt,displayMessageCount,"no");
            int sizeTable= dbMan.selectAllChat(chat_id,StartAt,displayMessageCount,"no");
            int messageCount=list.size();
            System.out.println("messageCount::"+messageCount+"... displayMessageCount::"+displayMessageCount+"StartAt::"+StartAt);

            if (sizeTable>displayMessageCount){
                previousButton.setVisibility(View.VISIBLE);

            }else{

                previousButton.setVisibility(View.INVISIBLE);


            }
            return messageCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a fresh row on every call, ignoring convertView, and re-runs the page query for
         * each row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StartAt=customAdapterInt();

            View view1=getLayoutInflater().inflate(R.layout.customlist,null);



            TextView senderTv=(TextView)view1.findViewById(R.id.customListSender);
            messageTv=(TextView)view1.findViewById(R.id.customListMainMessageId);
            dateTv=(TextView)view1.findViewById(R.id.customlistTime);

            thumbImageView = (ImageView) view1.findViewById(R.id.chatThumNailIimageView);
            imageViewChatDownloadIcon =(ImageView) view1.findViewById(R.id.chatDownloadIcon);

            listInerRelative=(LinearLayout) view1.findViewById(R.id.listInerRelative);
            LinearLayout linearSender = (LinearLayout) view1.findViewById(R.id.customSenderLinear);
            LinearLayout linearMessage = (LinearLayout) view1.findViewById(R.id.customMessageLinear);
            LinearLayout linearTime = (LinearLayout) view1.findViewById(R.id.customTimeLinear);

            listMainRelative=(RelativeLayout)view1.findViewById(R.id.listMainRelative);

            offlineDbManager dbMan=new offlineDbManager(chat.this,null,null,1);
            List<String> list = dbMan.selectAllChatMessages(chat_id,StartAt,displayMessageCount,"no");
            // Rows are read from the end of the list: with 3 rows, position 0 takes index 2 and
            // position 2 takes index 0, so the order is reversed for display.
            String rowJson=list.get((list.size()-position-1));


            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);


            // The clear button belongs to the activity layout, not the row; every getView call
            // hides it and sets its click listener again.
            FloatingActionButton clearChatButton = (FloatingActionButton) findViewById(R.id.exit);
            clearChatButton.setVisibility(View.INVISIBLE);

            clearChatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i =new Intent(chat.this,offlineBoard.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(i);
                }
            });



            final JSONObject json;
            // Any missing key or bad value below throws into the empty catch, and the row is
            // returned as inflated, blank.
            try {
                json = new JSONObject(rowJson);
                final String sqLiteId=json.getString("id");
                String message=json.getString("messages");
                final String sender=json.getString("sender");
                String dTime=json.getString("dTime");
                final String message_id=json.getString("message_id");
                String type=json.getString("type");
                String thumbNail=json.getString("thumbNail");
                String senderPhonePath=json.getString("senderPhonePath");
                String downloaded=json.getString("downloaded");

                // These five types are all drawn as plain text bubbles; only "privateStart" gets a
                // fixed label below.
                if(type.equalsIgnoreCase("text")||type.equalsIgnoreCase("privateStart")||type.equalsIgnoreCase("board_u")||type.equalsIgnoreCase("board_r")||type.equalsIgnoreCase("buzz")) {
                    System.out.println("prev  privateStart sender "+sender+ "logged in As "+ logedInAs+"message"+message);

                    // Own messages sit on the right with a 120 left margin and no sender name;
                    // others sit on the left with a 120 right margin and show the sender.
                    if (sender.equalsIgnoreCase(logedInAs)) {


                        linearSender.setGravity(Gravity.LEFT);
                        linearMessage.setGravity(Gravity.RIGHT);
                        linearTime.setGravity(Gravity.LEFT);

                        senderTv.setVisibility(View.GONE);

                        messageTv.setGravity(Gravity.LEFT);
                        dateTv.setGravity(Gravity.RIGHT);
                        listMainRelative.setGravity(Gravity.RIGHT);

                        params.setMargins(120, 1, 4, 1); // left, top, right, bottom
                        listInerRelative.setLayoutParams(params);

                        listInerRelative.setBackgroundResource(R.drawable.roundedsend);


                    } else {

                        params.setMargins(4, 1, 120, 1); // left, top, right, bottom
                        listInerRelative.setLayoutParams(params);
                        linearSender.setGravity(Gravity.LEFT);
                        linearMessage.setGravity(Gravity.LEFT);
                        linearTime.setGravity(Gravity.LEFT);

                        senderTv.setGravity(Gravity.LEFT);

                        messageTv.setGravity(Gravity.LEFT);
                        dateTv.setGravity(Gravity.LEFT);
                        listMainRelative.setGravity(Gravity.LEFT);

                        listInerRelative.setBackgroundResource(R.drawable.roundedreceive);

                        senderTv.setText(sender);
                    }

                    // A long press on a text bubble offers deletion; the row id and message_id are
                    // captured from this row's JSON.
                    listInerRelative.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            final Dialog dialog = new Dialog(chat.this);
                            dialog.setContentView(R.layout.custom_message_view);
                            TextView tvMess = (TextView) dialog.findViewById(R.id.customMessageId);
                            Button okButton = (Button) dialog.findViewById(R.id.seenButtonId);
                            tvMess.setText("Message can not be recovered once Deleted!");
                            okButton.setText("Delete");

                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int rowId=Integer.parseInt(sqLiteId);

                                    retrieveMessagesHighestTimeForSingleDelete(rowId,message_id);



                                    // This refresh runs immediately, possibly before the Firebase
                                    // read inside the delete call has deleted anything; that
                                    // callback refreshes the list again itself.
                                    resetListView();

                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                            return true;
                        }
                    });



                    String dTimeConvert = dateLongToTimeString(dTime);

                    messageTv.setText(message);

                    if (type.equalsIgnoreCase("privateStart")) {
                        messageTv.setText("Private Chat Request");

                    }
                    dateTv.setText(dTimeConvert);


                } else if(type.equalsIgnoreCase("image")) {

                    // Image rows hide the message text, because the body here is the Storage path,
                    // not text for display.
                    messageTv.setVisibility(View.GONE);


                    if (sender.equalsIgnoreCase(logedInAs)) {


                        byte[] imageInBites = Base64.decode(thumbNail, Base64.DEFAULT);
                        Bitmap bmp = BitmapFactory.decodeByteArray(imageInBites,0,imageInBites.length);

                        // The 40 by 40 thumbnail is scaled four times, to 160 by 160, with
                        // filtering.
                        Bitmap scaledBmp=Bitmap.createScaledBitmap(bmp,bmp.getWidth()*4,bmp.getHeight()*4,true);
                        thumbImageView.setImageBitmap(scaledBmp);

                        // The tag is JSON built by concatenation; a value containing a double
                        // quote or backslash makes ImageClicked's JSONObject parse throw, which
                        // its catch only logs.
                        String tagJSON="{\"message\":\""+message+"\","+"\"sqLiteId\":\""+sqLiteId+"\","+"\"sender\":\""+sender+"\","+"\"message_id\":\""+message_id+"\","+"\"senderPhonePath\":\""+senderPhonePath+"\","+"\"downloaded\":\""+downloaded+"\"}";

                        thumbImageView.setTag(tagJSON);
                        System.out.println("FIREOUT the thumbNail:::"+thumbNail);

                        thumbImageView.setOnClickListener(new ImageClicked());

                        linearSender.setGravity(Gravity.LEFT);
                        linearMessage.setGravity(Gravity.RIGHT);
                        linearTime.setGravity(Gravity.LEFT);

                        senderTv.setVisibility(View.GONE);

                        messageTv.setGravity(Gravity.LEFT);
                        listMainRelative.setGravity(Gravity.RIGHT);

                        params.setMargins(120, 1, 4, 1); // left, top, right, bottom
                        listInerRelative.setLayoutParams(params);
                        dateTv.setGravity(Gravity.RIGHT);

                        listInerRelative.setBackgroundResource(R.drawable.roundedsend);

                        thumbImageView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                final Dialog dialog = new Dialog(chat.this);
                                dialog.setContentView(R.layout.custom_message_view);
                                TextView tvMess = (TextView) dialog.findViewById(R.id.customMessageId);
                                Button okButton = (Button) dialog.findViewById(R.id.seenButtonId);
                                tvMess.setText("Message can not be recovered once Deleted!");
                                okButton.setText("Delete");

                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int rowId=Integer.parseInt(sqLiteId);

                                        retrieveMessagesHighestTimeForSingleDelete(rowId,message_id);

                                        resetListView();
                                        dialog.dismiss();
                                    }
                                });

                                dialog.show();
                                return true;
                            }
                        });




                    } else {
                        // Received image rows get a minimum width of 60 on the thumbnail view.
                        thumbImageView.setMinimumWidth(60);

                        byte[] imageInBites = Base64.decode(thumbNail, Base64.DEFAULT);
                        Bitmap bmp = BitmapFactory.decodeByteArray(imageInBites,0,imageInBites.length);

                        Bitmap scaledBmp=Bitmap.createScaledBitmap(bmp,bmp.getWidth()*4,bmp.getHeight()*4,true);
                        thumbImageView.setImageBitmap(scaledBmp);

                        String tagJSON="{\"message\":\""+message+"\","+"\"sqLiteId\":\""+sqLiteId+"\","+"\"sender\":\""+sender+"\","+"\"message_id\":\""+message_id+"\","+"\"senderPhonePath\":\""+senderPhonePath+"\","+"\"downloaded\":\""+downloaded+"\"}";
                        thumbImageView.setTag(tagJSON);
                        thumbImageView.setOnClickListener(new ImageClicked());

                        // The download icon appears only while the row's downloaded value is "no",
                        // matching the branch in ImageClicked that fetches from Storage.
                        if (downloaded.equalsIgnoreCase("no")){
                            imageViewChatDownloadIcon.setImageResource(getResources().getIdentifier("downloadicon", "drawable", getPackageName()));
                        }

                        params.setMargins(4, 1, 120, 1); // left, top, right, bottom
                        listInerRelative.setLayoutParams(params);
                        linearSender.setGravity(Gravity.LEFT);
                        linearMessage.setGravity(Gravity.LEFT);
                        linearTime.setGravity(Gravity.LEFT);

                        senderTv.setGravity(Gravity.LEFT);

                        messageTv.setGravity(Gravity.LEFT);

                        dateTv.setGravity(Gravity.LEFT);

                        listMainRelative.setGravity(Gravity.LEFT);
                        listInerRelative.setBackgroundResource(R.drawable.roundedreceive);
                        senderTv.setText(sender);

                        thumbImageView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                final Dialog dialog = new Dialog(chat.this);
                                dialog.setContentView(R.layout.custom_message_view);
                                TextView tvMess = (TextView) dialog.findViewById(R.id.customMessageId);
                                Button okButton = (Button) dialog.findViewById(R.id.seenButtonId);
                                tvMess.setText("Message can not be recovered once Deleted!");
                                okButton.setText("Delete");

                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int rowId=Integer.parseInt(sqLiteId);

                                        retrieveMessagesHighestTimeForSingleDelete(rowId,message_id);


                                        resetListView();
                                        dialog.dismiss();
                                    }
                                });

                                dialog.show();
                                return true;
                            }
                        });

                    }

                    // Both image branches show the time; the text branch sets it separately.
                    String dTimeConvert = dateLongToTimeString(dTime);

                    dateTv.setText(dTimeConvert);



                }


            }catch (Exception e){

            }


            return view1;
        }

    }



    /**
     * Reads the JSON tag set in getView and picks where to get the full image: the local table for
     * own images, Storage for received images not yet downloaded, the local table otherwise.
     */
    public class ImageClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String tagJSON = (String) v.getTag();

            try{

                final JSONObject json = new JSONObject(tagJSON);
                String message=json.getString("message");

                String downloaded=json.getString("downloaded");

                String sqLiteId=json.getString("sqLiteId");
                String message_id=json.getString("message_id");
                String sender =json.getString("sender");
                String senderPhonePath=json.getString("senderPhonePath");

                // Own images were stored by insertIntoImage as plain base64, so they are decoded
                // without URL decoding.
                if(sender.equalsIgnoreCase(logedInAs)){
                    System.out.println("WHAT RAN message_id:::  "+message_id);
                    offlineDbManager dbMan=new offlineDbManager(chat.this,null,null,1);
                    String imgString=dbMan.getImageFromChatImageTable(message_id);
                    Bitmap bmpThumbnail=decodeBase64(imgString);
                    displayImage(bmpThumbnail);

                }else {
                    // "no" starts the Storage download, which also deletes the remote copy; any
                    // other value reads the URL-encoded copy saved by downloadImageToLocalfile.
                    if (downloaded.equalsIgnoreCase("no")) {

                        chatImageUploadProgress.setVisibility(View.VISIBLE);
                        downloadImageToLocalfile(message, sqLiteId, message_id);
                        System.out.println("WHAT RAN::tag ONE  " + tagJSON);


                    } else {

                        offlineDbManager dbMan=new offlineDbManager(chat.this,null,null,1);
                        String imgString=dbMan.getImageFromChatImageTable(message_id);
                        Bitmap bmpThumbnail=decodeBase64AnUrlDecode(imgString);
                        displayImage(bmpThumbnail);


                    }
                }

            }catch(Exception e){

                System.out.println("WHAT RAN::error and exception  "+e);

            }        }
    }


    /**
     * Encodes the bitmap as PNG, then base64, then URL-encodes the text, so "+", "/", "=" and line
     * breaks become percent escapes such as "%2B"; decodeBase64AnUrlDecode reverses both steps.
     */
    public String encodeTobase64AndUrlEncode(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();

        String imageEncoded=URLEncoder.encode(Base64.encodeToString(b, Base64.DEFAULT));

        return imageEncoded;
    }
    public Bitmap decodeBase64AnUrlDecode(String input) {

        byte[] decodedBytes = Base64.decode(URLDecoder.decode(input), Base64.DEFAULT);
        Bitmap bmpThumbnail= BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        return bmpThumbnail;

    }
    /**
     * Plain base64 decode; input that does not decode to an image makes BitmapFactory return null.
     */
    public Bitmap decodeBase64(String input) {

        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        Bitmap bmpThumbnail= BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        return bmpThumbnail;

    }
    /**
     * Writes "Message from <name>" to notification/<receiverId>/note, replacing any earlier note
     * for that user; failures are only logged.
     */
    public void sendNOtification(){
        try {
            String notelabel="Message from "+ prefUsername;

            final DatabaseReference root= FirebaseDatabase.getInstance().getReference();

            String notificationPath="notification/"+receiverId;

            Map<String, Object> map2=new HashMap<>();
            map2.put(notificationPath+"/note",notelabel);


            root.updateChildren(map2);


        }catch (Exception e){

            System.out.println("updateReadMessage failed: "+e);

        }
    }

}
