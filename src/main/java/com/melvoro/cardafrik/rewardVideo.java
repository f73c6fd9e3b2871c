/*
 * Shows a rewarded video ad and, once a video plays to its end, adds five coins to the signed-in
 * user's Coins value in the Firebase Realtime Database. onCreate reads the ad identifiers as JSON
 * from the local offline database and initializes the ads SDK. Half a second later it starts
 * loading the ad and checks whether the pal button should appear. Ad callbacks then drive the
 * screen: a load reveals the watch button, a failure reveals the refresh button, and completion
 * writes the coins and closes the activity after a delay. The user id comes from the "myPref"
 * shared preferences, and without it no coins are written.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class rewardVideo extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Created in onCreate and used both to load and to show the ad; this activity is registered as
     * its listener, so every ad event arrives at the callbacks below.
     */
    private RewardedVideoAd rdAdd;
    Bitmap bmp;
    /**
     * adunit comes from the offline database, theAddy is filled by checkPalAddy and opened by
     * goToWeb, and prefUserId is re-read from preferences by addCoin and checkPalAddy before each
     * use.
     */
    String logedInAs,adunit,admain,theAddy,prefUserId;
    ProgressBar pb,videoPBar;
    LinearLayout linear;
    Button  alreadyBought, watchAddButton,palButton;
    TextView tv;
    ImageButton refreshButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);
        Window window = getWindow();
// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
        }


        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        linear = (LinearLayout) findViewById(R.id.copyLinkLinearid);
        tv = (TextView) findViewById(R.id.copyTextViewId);
        videoPBar =(ProgressBar)findViewById(R.id.videoPBar) ;
        refreshButton =(ImageButton)findViewById(R.id.refreshButton);
        watchAddButton=(Button)findViewById(R.id.watchAddButton) ;
        palButton=(Button)findViewById(R.id.palButton) ;
        alreadyBought=(Button)findViewById(R.id.alreadyBought) ;
        // The watch, refresh and pal buttons start hidden; they are revealed by the ad-loaded
        // callback, a load failure or a missing ad, and an active pal address respectively, while
        // the progress bar spins until a load result arrives.
        watchAddButton.setVisibility(View.INVISIBLE);

        refreshButton.setVisibility(View.INVISIBLE);
        videoPBar.setVisibility(View.VISIBLE);
        palButton.setVisibility(View.INVISIBLE);

        System.out.println("adsVideo is working");
        try {
            /////////////sqlite control   //////////////////////
            offlineDbManager db=new offlineDbManager(this,null,null,1);
            // The stored value for "reward_video" is parsed as JSON and must hold "admain" and
            // "adunit" string keys; if getString throws, the catch below skips all ad setup and
            // the progress bar keeps spinning.
            String jsonObjval= db.selectUnitId("reward_video");
            JSONObject jsonGenerl=new JSONObject(jsonObjval);
            // This local shadows the field of the same name and is used only to initialize the ads
            // SDK.
            String admain= jsonGenerl.getString("admain");
            adunit=jsonGenerl.getString("adunit");
            System.out.println("reward video test "+adunit+" Main:"+admain);
            /////////////sqlite control   END //////////////////////
            MobileAds.initialize(this, admain);
            rdAdd= MobileAds.getRewardedVideoAdInstance(this);
            // The listener is attached before any loadAd call so that the load result callbacks
            // reach this activity.
            rdAdd.setRewardedVideoAdListener(this);
            final Handler  handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    loadRewardeddVids();
                    checkPalAddy();
                }
            };

            // The Handler is created on the main thread here, so after 500 ms both the ad load and
            // the Firebase lookup start from the main thread.
            handler.postDelayed(r, 500);
        }catch (Exception e){
            System.out.println("adsVideo is error"+e);
        }
    }
    /**
     * Starts a fresh instance of this activity, whose onCreate repeats the database read and the
     * ad load; the current instance is not finished here.
     */
    public void refresh(View vu){
        Intent intent = new Intent(this,rewardVideo.class);
        startActivity(intent);
    }
    /**
     * If the ad has finished loading it is shown; otherwise a toast appears and the refresh button
     * is offered so that a new load can be started.
     */
    public void showAddButton( View v){
        if(rdAdd.isLoaded()){
            rdAdd.show();
            System.out.println("showAddButton is loaded");
        }
        else{
            Toast.makeText(this, "No Available Video", Toast.LENGTH_LONG).show();
            refreshButton.setVisibility(View.VISIBLE);
        }
    }
    private void loadRewardeddVids(){
        // The outcome comes back asynchronously through onRewardedVideoAdLoaded or
        // onRewardedVideoAdFailedToLoad.
        rdAdd.loadAd(adunit, new AdRequest.Builder().build());
    }
    @Override
    public void onRewardedVideoAdLoaded() {
        watchAddButton.setVisibility(View.VISIBLE);
        videoPBar.setVisibility(View.GONE);
        Toast.makeText(this, " Reward Video Loaded", Toast.LENGTH_LONG).show();
    }
    /**
     * Sets the action bar's up indicator to the bitmap saved in an internal file named by
     * logedInAs, or to the small app icon when no such file exists, then applies the dark red bar
     * colour and the given title.
     */
    public void reuseLoadTopBar(String title){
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
        }
        else {
            ab.setHomeAsUpIndicator(R.drawable.icon_small);
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        getSupportActionBar().setTitle(title);
        ab.setDisplayHomeAsUpEnabled(true);

    }
    /**
     * Decodes an internal app file into a Bitmap; it returns null when the file can't be opened or
     * read, and also when BitmapFactory cannot decode its contents.
     */
    public Bitmap reuseLoadImageBitmap (Context context, String fileName){
        Bitmap b = null;
        try {
            FileInputStream fis =  context.openFileInput(fileName);
            b= BitmapFactory.decodeStream(fis);
            fis.close();
        }
        catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return  b;
    }
    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }



    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        videoPBar.setVisibility(View.GONE);
        Toast.makeText(this, " Reward Video Failed", Toast.LENGTH_LONG).show();
        refreshButton.setVisibility(View.VISIBLE);
    }

    /**
     * Coins are granted here, when the video finishes, rather than in onRewarded, which is left
     * empty.
     */
    @Override
    public void onRewardedVideoCompleted() {
        // insert into coin location
        addCoin(5);
        try{
            // prefUserId was refreshed by addCoin just above, so this toast appears only when a
            // user id was found.
            if (prefUserId != null) Toast.makeText(this, "Coins Added", Toast.LENGTH_LONG).show();
            final Handler  handler =new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    Intent intent = new Intent(rewardVideo.this, rewardVideo.class);
                    finish();
                }
            };
            // After 1500 ms the activity finishes, whether or not the asynchronous coin write has
            // completed by then.
            handler.postDelayed(r, 1500);
        }
        catch(Exception e){
            System.out.println("onRewarded::"+e);
        }
    }
    /**
     * Uses reflection to set ViewConfiguration's private static sHasPermanentMenuKey to false so
     * the action bar shows an overflow menu; because the field is static, setBoolean ignores the
     * config argument, and any reflection failure is only printed.
     */
    private void getOverflowMenu() {

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the contact item is handled here; every other item goes to the default handling.
        if (id == R.id.action_contactus) {
            Intent intent=new Intent(this,contactUsOffline.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Reads a string from the private "myPref" preferences, returning null when the key has never
     * been written.
     */
    public String getThePref(String prefName){
        SharedPreferences sharedPref =getSharedPreferences("myPref", MODE_PRIVATE);
        String result=    sharedPref.getString(prefName,null);
        return result;
    }
    /**
     * Performs a read-then-write update of the user's coin count: it reads Users/<id> once, adds
     * AddedAmount and writes the sum back. For example, with Coins at "40" and AddedAmount 5, the
     * value "45" is written as a string.
     */
    private void addCoin(final int AddedAmount){
        prefUserId=getThePref("prefUserId");
        if(prefUserId!=null){
            // The trailing slash lets the key below become "Users/<id>/Coins", a multi-path update
            // applied from the database root.
            final String pathToLogedInAs="Users/"+prefUserId+"/";
            final FirebaseDatabase database = FirebaseDatabase.getInstance() ;
            final DatabaseReference updateReference= database.getReference();
            DatabaseReference myRef = database.getReference("Users/"+prefUserId);

            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // toString accepts Coins whether it is stored as a string or a number, but
                    // parseInt then requires its text to be a plain decimal integer.
                    final String oldstake = dataSnapshot.child("Coins").getValue().toString();

                    Map<String, Object> map = new HashMap<String, Object>();
                    String newStake = "";
                    System.out.println("newstake::" + AddedAmount);
                    int myKeyValue = Integer.parseInt(oldstake) + AddedAmount;
                    newStake = String.valueOf(myKeyValue);
                    System.out.println("newstake: newCoinCount:" + newStake);
                    map.put(pathToLogedInAs + "Coins", newStake);

                    updateReference.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        }
                    });

                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }
        else{
            Toast.makeText(this, "You have to Login", Toast.LENGTH_LONG).show();
        }

    }
    /**
     * theAddy is set only when checkPalAddy finds the address active, which is also the only time
     * the pal button calling this becomes visible.
     */
    public void goToWeb(View vu){

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(theAddy));
        startActivity(browserIntent);

    }
    /**
     * Reads general/palAddress once; when its "active" child equals "yes" in any letter case, it
     * stores the "address" child and shows the pal button. A missing or non-string child throws
     * inside the try, so the button simply stays hidden.
     */
    public void checkPalAddy(){
        prefUserId=getThePref("prefUserId");
        if(prefUserId != null) {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference myRef = database.getReference("general/palAddress");
            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        String active = (String) dataSnapshot.child("active").getValue();
                        String addy = (String) dataSnapshot.child("address").getValue();
                        if(active.equalsIgnoreCase("yes")){
                            palButton.setVisibility(View.VISIBLE);
                            theAddy=addy;
                        }
                    } catch (Exception e) {
                        System.out.println("Reward video checkPalAddy:: " + e);
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }
        else{
            Toast.makeText(this, "You have to Login", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Opens the coinNotReflect screen.
     */
    public void already(View vu){
        Intent intent =new Intent(this,coinNotReflect.class);
        startActivity(intent);
    }

}
