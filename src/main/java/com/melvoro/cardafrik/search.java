/*
 * Searches users in the Firebase Realtime Database by name prefix and lists each match as a button
 * that opens that user's profile. onClickSearch hides the keyboard, reads the search box and calls
 * fireSearch. fireSearch replaces any earlier live listener with one on a Users query ordered by
 * Name, and each data change rebuilds the list. Each button carries a JSON tag with the name,
 * image and user id, which the inner Listen class turns into extras for userProfile. searchQuery
 * and searchListener are shared with onDestroy, which removes the live listener when the activity
 * is destroyed.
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
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import org.json.JSONObject;

public class search extends crashRepoting {
    String logedInAs;
    Bitmap bmp;
    Context context;
    LinearLayout searchLinear;
    FloatingActionButton inviteButton;
    ProgressBar searchProgressBar;
    boolean picAvailable;
    /**
     * Always assigned together in fireSearch; a null searchListener means no search has run yet,
     * which guards both removal sites.
     */
    Query searchQuery;
    ValueEventListener searchListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchProgressBar=(ProgressBar)findViewById(R.id.progressBarSearchId);
        searchLinear=(LinearLayout)findViewById(R.id.searchLinearId);
        inviteButton=(FloatingActionButton) findViewById(R.id.inviteButtonId);

        searchProgressBar.setVisibility(View.INVISIBLE);

        SharedPreferences pref = this.getSharedPreferences("myPref", MODE_PRIVATE);
        // Null when no username has been saved; reuseLoadTopBar uses this value as the name of the
        // avatar file.
        logedInAs= pref.getString("prefUsername", null);

        RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.height=160;
    }

    /**
     * Uses the saved avatar file named by logedInAs as the up indicator, falling back to the small
     * app icon, then applies the bar colour and title.
     */
    public void reuseLoadTopBar(String title){
        System.out.println("logedInAs: "+logedInAs);
        ActionBar ab=getSupportActionBar();
        ab.setDisplayOptions(ab.getDisplayOptions()|ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        layoutParams.leftMargin =20;
        Context context = getApplicationContext();
        boolean fileExist = context.getFileStreamPath(logedInAs).exists();
        if (fileExist){
            Resources res = getResources();
            bmp= reuseLoadImageBitmap(getApplicationContext(),logedInAs);
            Drawable drawable = new BitmapDrawable(res, bmp);
            ab.setHomeAsUpIndicator(drawable);
            picAvailable=true;
        }
        else {
            ab.setHomeAsUpIndicator(R.drawable.icon_small);
            picAvailable=true;
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        getSupportActionBar().setTitle(title);
        ab.setDisplayHomeAsUpEnabled(true);
    }
    /**
     * Static so it needs no activity instance; it returns null when the file is missing or cannot
     * be decoded.
     */
    public static Bitmap reuseLoadImageBitmap (Context context, String fileName){

        Bitmap b = null;

        try {

            FileInputStream fis =  context.openFileInput (fileName);
            b= BitmapFactory.decodeStream(fis);
            fis.close();

        }

        catch (Exception e) {

            Log.d ("saveImage", "Exception 3, Something went wrong!");

            e.printStackTrace();

        }

        return  b;
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Only an empty box is rejected with a toast; text made only of spaces still runs a query.
     */
    public void onClickSearch(View vu){
        ///////////////////////////hide keyboard//////////////////////////////
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard needs a window token from the focused view, so it is skipped when
        // nothing has focus.
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        ///////////////////////////hide keyboard end//////////////////////////////
        EditText searchE=(EditText)findViewById(R.id.searchBoxId);
        searchE.setPadding(10,0,0,5);
        String searchText=searchE.getText().toString();
        if(!searchText.isEmpty()){
            searchProgressBar.setVisibility(View.VISIBLE);
            fireSearch(searchText);
        }
        else{
            Toast.makeText(this, "Field is empty", Toast.LENGTH_LONG).show();
        }
    }
    public void  fireSearch(final String searchTerm) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        DatabaseReference root = db.getReference();

        // a new search drops the last one's listener
        if (searchListener != null) searchQuery.removeEventListener(searchListener);
        // A prefix range on Name: the very high code point appended to the end bound makes the
        // range cover every string that begins with the term. For example, "Jo" matches "Joe" and
        // "John" but not "joe", because the comparison is case-sensitive.
        searchQuery = root.child("Users").orderByChild("Name").startAt(searchTerm).endAt(searchTerm + "\uf8ff");
        // addValueEventListener returns the listener it was given; it is kept so that the next
        // search or onDestroy can remove it. The callback fires once right away and again on each
        // change to the matched users.
        searchListener = searchQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot data) {
                // Clearing first makes every callback rebuild the whole list instead of appending
                // duplicates.
                searchLinear.removeAllViews();
                searchProgressBar.setVisibility(View.INVISIBLE);
                for (DataSnapshot ds : data.getChildren()) {
                    System.out.println("fireSearch:" + ds);
                    final String userIdentity=ds.getKey();
                    System.out.println("fireSearch222:" + userIdentity);
                    // Every matched user is expected to have Name, Sex, image, Coins and Ongoing
                    // children.
                    String name = ds.child("Name").getValue().toString();
                    String sex = ds.child("Sex").getValue().toString();
                    String image = ds.child("image").getValue().toString();
                    String coins = ds.child("Coins").getValue().toString();
                    String onGoing = ds.child("Ongoing").getValue().toString();
                    Listen listener=new Listen();
                    final Button b = new Button(search.this);
                    LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    searchProgressBar.setVisibility(View.INVISIBLE);
                    b.setGravity(Gravity.CENTER_VERTICAL);
                    b.setPadding(50,10,0,10);
                    b.setTextColor(Color.parseColor("#404040"));
                    b.setBackgroundResource(R.drawable.onlineusersview);
                    b.setLayoutParams(param);
                    b.setGravity(Gravity.LEFT);
                    // Only the exact value "M" gets blue; any other Sex value is shown in red.
                    String sex_color = ((sex.equals("M")) ? "blue" : "red");
                    b.setText(Html.fromHtml("<b><font color='#404040'> &nbsp;  USER: " +
                            name.toUpperCase() + "</font></b>" +
                            "(<font color='" + sex_color + "'>" +
                            sex.toLowerCase()  + "</font>)" +
                            "<font color='#404040'><br/>&nbsp;  Coins: " + coins + "</font>" +
                            "<br/>" +
                            "<font>&nbsp; Game In Progress: " +
                            onGoing + " </font>"));

                    try{
                        // image holds either the name of a bundled default drawable, which is
                        // looked up by resource name, or Base64-encoded image bytes. Both paths
                        // need explicit 150x150 bounds because setCompoundDrawables draws with the
                        // bounds already set; any failure leaves the button without an avatar.
                        if(image.equalsIgnoreCase("default_pic_m")||image.equalsIgnoreCase("default_pic_f"))
                        {
                            int drawableId = getResources().getIdentifier(image,"drawable",getPackageName());
                            Drawable avatar =getResources().getDrawable(drawableId);
                            avatar.setBounds( 0, 0, 150, 150);
                            b.setCompoundDrawables(avatar, null, null, null);
                        }
                        else{
                            byte[] readImage = Base64.decode(image, Base64.DEFAULT);
                            Bitmap avatarBitmap=BitmapFactory.decodeByteArray(readImage, 0, readImage.length);
                            Drawable avatar=new BitmapDrawable(getResources(), avatarBitmap);
                            avatar.setBounds( 0, 0, 150, 150);
                            b.setCompoundDrawables(avatar, null, null, null);
                        }

                    }catch(Exception e){}
                    // JSONObject.quote escapes quotes and backslashes, so names containing them
                    // still produce a tag that Listen can parse.
                    String tag="{\"user\":"+JSONObject.quote(name)+",\"tagImage\":"+JSONObject.quote(image)+",\"tagUserId\":"+JSONObject.quote(userIdentity)+"}";
                    b.setTag(tag);
                    b.setOnClickListener(listener);
                    searchLinear.addView(b);
                    searchProgressBar.setVisibility(View.INVISIBLE);

                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    /**
     * Removing the live listener stops callbacks from rebuilding views of an activity that no
     * longer exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchListener != null) searchQuery.removeEventListener(searchListener);
    }

    /**
     * Click handler shared by all result buttons; it turns the clicked button's JSON tag into
     * three extras for userProfile. A tag that fails to parse is only printed, and nothing opens.
     */
    public class Listen implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            String tag=(String)v.getTag();
            System.out.println("jsonImg"+tag);
            try {
                JSONObject tagJson = new JSONObject(tag);
                String user=tagJson.getString("user");
                String tagImage=tagJson.getString("tagImage");
                String tagUserId=tagJson.getString("tagUserId");
                Intent nextActivity=new Intent(search.this,userProfile.class);
                nextActivity.putExtra("xtraUsername",user);// will be passed To userProfile
                nextActivity.putExtra("xtraImg",tagImage);// will be passed To userProfile
                nextActivity.putExtra("xtraId",tagUserId);// will be passed To userProfile
                startActivity(nextActivity);
                System.out.println("jsonImg"+tag);
            }catch(Exception e){
                System.out.println("Onclick User from search exception"+e);
            }
        }
    }

    /**
     * Produces the same kind of Base64 text that fireSearch decodes: the bitmap is compressed to
     * JPEG at quality 100 and encoded with Base64.DEFAULT, which inserts line breaks. It returns
     * null when compression or encoding throws, for example on a null bitmap.
     */
    public String fromBitMaptoString(Bitmap bitmap) {
        String encodedImage=null;
        try {
            ByteArrayOutputStream baOutS = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baOutS);
            byte[] bArray = baOutS.toByteArray();
            encodedImage = Base64.encodeToString(bArray, Base64.DEFAULT);

        }catch(Exception e){}
        return encodedImage;
    }
    /**
     * Writes the name under the same "prefUsername" key that onCreate reads; commit saves
     * synchronously before returning.
     */
    public void logoutPreference(String theUser) {
        SharedPreferences  sharedPref = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =sharedPref.edit();
        editor.putString("prefUsername",theUser);
        editor.commit();
    }

    /**
     * Opens the system share flow with a plain-text invitation that includes the app's store page
     * link.
     */
    public void inviteButtonClick(View vu){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey this check out, you can play offline " +
                "or play with me online:: https://play.google.com/store/apps/details?id=com.melvoro.cardafrik");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);

    }
}
