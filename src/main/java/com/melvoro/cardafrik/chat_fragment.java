/*
 * Lists the user's active chats as buttons that open a conversation. onStart reads the username
 * and user id from preferences and attaches a listener on Users/<prefUserId>/ActiveChatList;
 * onStop removes that listener, so only one is attached at a time. Each change rebuilds the list.
 * For every entry whose "friend" field is "yes" or absent, the fragment reads the other user's
 * record once and builds a button showing name, sex, a shortened about text and a picture. Each
 * button stores its chat details as a JSON tag. One shared click listener parses that tag to start
 * the chat activity.
 */
package com.melvoro.cardafrik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.net.URLEncoder;

import org.json.JSONObject;

public class chat_fragment extends Fragment {
    String logedInAs;
    String prefUserId;
    LinearLayout gamesInPlayLinear;
    ProgressBar chatFragPBar;
    DatabaseReference chatListRef;
    /**
     * Kept so onStop can detach exactly the listener that ChatList attached.
     */
    ValueEventListener chatListListener;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_fragment, container, false);
    }
    @Override
    public void onStart() {
        super.onStart();
        logedInAs = getThePref("prefUsername");
        prefUserId = getThePref("prefUserId");
        gamesInPlayLinear =(LinearLayout) getView().findViewById(R.id.gamesInPlayLinearId);
        chatFragPBar = (ProgressBar) getView().findViewById(R.id.chatFragPBar);

        try {
            ChatList();
        }catch (Exception e){
            System.out.println("problem with chatLis" + e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaching here stops updates, and the views they rebuild, while the fragment is not
        // visible; onStart attaches a fresh listener.
        chatListRef.removeEventListener(chatListListener);
    }

    public void ChatList() {
        try{
            FirebaseDatabase myFirebaseInstance = FirebaseDatabase.getInstance();
            final clickListenCompete clk = new clickListenCompete();
            chatListRef = myFirebaseInstance.getReference("Users/" + prefUserId + "/ActiveChatList");

            chatListListener = chatListRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    chatFragPBar.setVisibility(View.GONE);
                    // The list is cleared and rebuilt from the full snapshot on every change,
                    // rather than patched.
                    gamesInPlayLinear.removeAllViews();
                    for (final DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        System.out.println("childDataSnapshot prefUserId:: "+ postSnapshot);
                        try{
                            String chatTag = postSnapshot.getKey();
                            // chatWithUsername, chatWithId and unread must exist on every entry: a
                            // missing child makes getValue return null, and toString then throws.
                            // That exception is caught below, so only that entry is skipped.
                            final String chatWithUsername = postSnapshot.child("chatWithUsername").getValue().toString();
                            final String chatWithId = postSnapshot.child("chatWithId").getValue().toString();
                            // An entry without a "friend" child is treated as a friend; only the
                            // value "yes", in any case, is listed.
                            final String status = postSnapshot.hasChild("friend") ? postSnapshot.child("friend").getValue().toString() : "yes";
                            final String unread = postSnapshot.child("unread").getValue().toString();
                            if(status.equalsIgnoreCase("yes")){

                                FirebaseDatabase myFirebaseInstance = FirebaseDatabase.getInstance();
                                DatabaseReference userRef = myFirebaseInstance.getReference("Users/" + chatWithId);

                                // A one-time read per chat, so the button is added when this
                                // answer arrives, not during the loop over entries.
                                userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        try{
                                            String sex = dataSnapshot.child("Sex").getValue().toString();
                                            String about = dataSnapshot.child("About").getValue().toString();
                                            String img = dataSnapshot.child("image").getValue().toString();
                                            // Trims the about text to 10 characters plus "...":
                                            // "Hello there friend" becomes "Hello ther...".
                                            if (about.length()>10){
                                                about = about.substring(0,10)+"...";
                                            }
                                            String chatId = postSnapshot.getKey().toString();
                                            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                            Button muyButton = new Button(getActivity());
                                            muyButton.setGravity(Gravity.CENTER_VERTICAL);
                                            muyButton.setPadding(50,15,15,15);
                                            muyButton.setTextColor(Color.parseColor("#404040"));
                                            muyButton.setLayoutParams(buttonParams);
                                            // An unread value of "yes", in any case, selects the
                                            // highlighted background.
                                            if(unread.equalsIgnoreCase("yes"))
                                            muyButton.setBackgroundResource(R.drawable.onlineusersviewunread);
                                            else
                                                muyButton.setBackgroundResource(R.drawable.onlineusersview);
                                            // Renders two lines in the same grey, for example "
                                            // amy (f)" and then " Hello ther...", with a leading
                                            // non-breaking space on each line.
                                            String htmlAsString = "<font color='#404040'>&nbsp;"+chatWithUsername+"</font><font color='#404040'> ("+sex.toLowerCase()+"</font>)<font color='#404040'><br/>&nbsp;"+about+"</font>";
                                            muyButton.setText(Html.fromHtml(htmlAsString));

                                            // The two default names are looked up as drawable
                                            // resources by name; any other value is taken as a
                                            // Base64-encoded picture.
                                            if(img.equalsIgnoreCase("default_pic_m") ||  img.equalsIgnoreCase("default_pic_f")){
                                                int resId = getResources().getIdentifier(img, "drawable", getContext().getPackageName());
                                                Drawable d = getResources().getDrawable(resId);
                                                // setCompoundDrawables draws nothing unless bounds
                                                // are set, so each picture is given a fixed 150x150
                                                // box.
                                                d.setBounds(0, 0, 150, 150);
                                                muyButton.setCompoundDrawables(d, null, null, null);

                                            }else{
                                                byte[] decodedString = Base64.decode(img, Base64.DEFAULT);
                                                Bitmap imgBmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                                Drawable drawable = new BitmapDrawable(getResources(),imgBmp);
                                                drawable.setBounds(0, 0, 150, 150);
                                                muyButton.setCompoundDrawables(drawable, null, null, null);

                                            }

                                            // URL-encoding keeps the Base64 characters and line
                                            // breaks from breaking the quoted value in the tag.
                                            // The chat activity receives this encoded form,
                                            // because the click handler does not decode it.
                                            String encodedImg = URLEncoder.encode(img);
                                            // Keys use single quotes and values double quotes;
                                            // Android's JSON parser accepts both, and
                                            // clickListenCompete reads this back with JSONObject.
                                            muyButton.setTag("{'chatId':\""+chatId+"\",'receiver':\""+chatWithUsername+"\",'receiverId':\""+chatWithId+"\",'img':\""+encodedImg+"\"}");
                                            muyButton.setOnClickListener(clk);

                                            gamesInPlayLinear.addView(muyButton);

                                        }catch (Exception e){
                                            System.out.println("Chat fragment exception ::" +e);
                                        }
                                    }
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                    }
                                });



                            }

                        }catch (Exception e){
                            System.out.println(" chat fragment exception :: " +e);
                        }

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

        }catch(Exception e){
            System.out.println("error in chat list "+e);
        }
    }
    
    /**
     * A single instance serves every button; each click reads that button's own tag, so the
     * listener keeps no state of its own.
     */
    public class clickListenCompete implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String buttonTag = view.getTag().toString();
            try{
                JSONObject tagJson      = new JSONObject(buttonTag);
                String chatTag          = tagJson.getString("chatId");
                String receiver           = tagJson.getString("receiver");
                String receiverId           = tagJson.getString("receiverId");
                String img           = tagJson.getString("img");
                
                // Passes the chat id as "xtra", along with the receiver's name, id and encoded
                // image, to the chat activity.
                Intent intent = new Intent(getActivity(),chat.class);
                intent.putExtra("xtra",chatTag);
                intent.putExtra("receiver",receiver);
                intent.putExtra("receiverId",receiverId);
                intent.putExtra("img",img);
                startActivity(intent);

            }catch (Exception e){
                System.out.println(" problem with chat fragment"+e);
            }

        }
    }
    public String getThePref(String whichPref){
        // Needs the fragment to be attached, since getContext returns null otherwise; it returns
        // null for a key that was never stored.
        SharedPreferences prefs = getContext().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        return prefs.getString(whichPref, null);
    }
}
