/*
 * Drives the login screen: it signs the user in with Firebase email and password, records the
 * device's messaging token on the user's database node, stores the user's name and id in the
 * myPref preferences, and then replaces itself with the online screen. Setup builds the action
 * bar, using a saved picture file as its home icon when one exists, and tints the status bar to
 * match. A failed sign-in shows the error and reveals the forgot-password link. loginAsync is a
 * separate AsyncTask path that checks credentials against a web endpoint, opens the online screen
 * with the raw JSON reply, and prepares per-user tables in offlineDbManager.
 */
package com.melvoro.cardafrik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class LogIn extends AppCompatActivity {

    EditText edtUsername;
    EditText edtPassword;
    ProgressBar loginpBar;
    /**
     * Holds the activity itself so the inner listener and task classes can reach it for
     * preferences and for starting activities.
     */
    Context context = this;
    TextView registerTv;
    TextView forgotPasswordTv;
    String username;
    String password;
    /**
     * Serves as the file name of the saved user picture that reuseLoadTopBar looks up.
     */
    String logedInAs = "sampleuser";
    String email;

    private FirebaseAuth mAuth;
    /**
     * Created anew on each login attempt; the failure branch dismisses it, while on success the
     * activity finishes.
     */
    private ProgressDialog progressDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        edtUsername = (EditText)findViewById(R.id.editTextUsernameId);
        edtPassword = (EditText)findViewById(R.id.passtextId);
        loginpBar = (ProgressBar)findViewById(R.id.progressBarLogin);
        loginpBar.setVisibility(ProgressBar.INVISIBLE);
        registerTv = (TextView)findViewById(R.id.registerTvId);
        forgotPasswordTv = (TextView)findViewById(R.id.forgotPasswordTv);
        forgotPasswordTv.setTextColor(Color.parseColor("#ff0000"));
        forgotPasswordTv.setPaintFlags(forgotPasswordTv.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        // The forgot-password link stays hidden until a login attempt fails.
        forgotPasswordTv.setVisibility(View.INVISIBLE);
        registerTv.setPaintFlags(registerTv.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        // Must come after forgotPasswordTv is found, because reuseLoadTopBar attaches a click
        // listener to it.
        reuseLoadTopBar("Login");

        mAuth = FirebaseAuth.getInstance();

    }

    public void reuseLoadTopBar(String layoutTitle){
        ActionBar bar = getSupportActionBar();
        // OR-ing keeps the existing display options and adds custom view support.
        bar.setDisplayOptions(bar.getDisplayOptions()
                | ActionBar.DISPLAY_SHOW_CUSTOM);

        // Create LayoutParams for a custom action bar view
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, // Width
                ActionBar.LayoutParams.WRAP_CONTENT, // Height
                Gravity.LEFT);

        //Give little margin to left( from actionbar or window's left or home icon)
        lp.leftMargin = 20;

        //Load user picture saved last if file saved
        if(getApplicationContext().getFileStreamPath(logedInAs).exists()){

            // The picture file is present only if something has written it to app-private storage
            // under the name in logedInAs; it is decoded and used as the home icon.
            Resources res = getResources();
            Bitmap bmOrg = reuseLoadImageBitmap(getApplicationContext(), logedInAs);

            BitmapDrawable bmd = new BitmapDrawable(res, bmOrg);
            bar.setHomeAsUpIndicator(bmd);
        }
        else{
            bar.setHomeAsUpIndicator(R.drawable.icon_small); //set your custom icon
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        getSupportActionBar().setTitle(layoutTitle);
        bar.setDisplayHomeAsUpEnabled(true);
        // Tapping the link opens forgotPassword, the same screen that the forgotPassword(View)
        // handler opens.
        forgotPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent forgotPassIntent = new Intent(LogIn.this, forgotPassword.class);
                startActivity(forgotPassIntent);
            }
        });

        handleappBar();
    }

    /* tint the status bar to match the app bar */
    public void handleappBar(){
        // Clearing the translucent flag and asking the window to draw system bar backgrounds are
        // both needed before setStatusBarColor has a visible effect; the colour call itself exists
        // only from Lollipop on.
        Window window = this.getWindow();

        //clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        //add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        //finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
    }

    public Bitmap reuseLoadImageBitmap(Context context, String picName){
        // Returns null when the file cannot be opened or decoded; the error is logged and printed
        // rather than thrown.
        Bitmap bitmap = null;
        FileInputStream fiStream;
        try {
            fiStream    = context.openFileInput(picName);
            bitmap  = BitmapFactory.decodeStream(fiStream);
            fiStream.close();

        } catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return bitmap;
    }

    public void setFirePref(final String user_id){
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        System.out.println("setFirePref::" + user_id);
        // A single-value listener reads the user node once and then detaches, so the preferences
        // are written and the next screen opens only once.
        firebaseDatabase.getReference().child("Users/" + user_id).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // If the node has no Name child, null is stored as the username.
                String gottenUsername = (String)dataSnapshot.child("Name").getValue();
                SharedPreferences.Editor editor1 = context.getSharedPreferences("myPref", MODE_PRIVATE).edit();
                editor1.putString("prefUsername", gottenUsername);
                editor1.putString("prefUserId",user_id);
                // Commit the edits!
                editor1.commit();
                // commit() above writes synchronously, so the online screen can read the new
                // preferences as soon as it starts.
                Intent intent = new Intent(LogIn.this, online.class);
                finish();
                startActivity(intent);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void loginClicked(View v){
        // Only the email is trimmed; the password is taken exactly as typed, spaces included.
        email = edtUsername.getText().toString().trim();

        password = edtPassword.getText().toString();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Offline, nothing is sent and only a toast appears.
        if(isNetworkAvailable()){
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Logging In");

            progressDialog.setMessage("Please wait");

            progressDialog.show();
            // Passing this ties the listener to the activity, so the listener is dropped if the
            // activity stops before the result arrives.
            mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        String user_id = mAuth.getCurrentUser().getUid();

                        // getToken() can return null if no token has been issued yet, and
                        // setValue(null) then removes the device_token child.
                        String deviceToken = FirebaseInstanceId.getInstance().getToken();

                        FirebaseDatabase.getInstance().getReference("Users").child(user_id).child("device_token")
                                .setValue(deviceToken);


                        // The token write is not awaited; setFirePref starts its read straight
                        // away.
                        setFirePref(user_id);



                    } else {
                        // A failed task carries its exception, whose message is appended to the
                        // toast.
                        String errorMessage = task.getException().getMessage();

                        Toast.makeText(LogIn.this, "Authentication failed." + errorMessage, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();

                        forgotPasswordTv.setVisibility(View.VISIBLE);
                    }
                }
            });

        } else{
            Toast.makeText(this, "No Internet Connection Detected", Toast.LENGTH_SHORT).show();
        }

    }

    public void forgotPassword(View v){
        Intent forgotPasswordIntent = new Intent(LogIn.this, forgotPassword.class);
        startActivity(forgotPasswordIntent);
    }

    public void bodyClicked(View v){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private boolean isNetworkAvailable(){
        boolean isAvailable = false;
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Returns true only when there is an active network and it reports as connected.
        if (networkInfo != null && networkInfo.isConnected() == true){
            isAvailable = true;

        }

        return isAvailable;

    }

    /**
     * Static helper that opens sign-up from any context; inside loginAsync the call
     * profileIntent(s) picks the inner String overload instead.
     */
    public static void profileIntent(Context context){
        Intent intent = new Intent(context, signUp.class);
        context.startActivity(intent);
    }

    public void login(String username, String password){

    }

    /**
     * Checks credentials on a background thread and updates the screen on the UI thread; call
     * execute with the username first and the password second.
     */
    public class loginAsync extends AsyncTask<String, Void, String>{

        String echoed;
        String refreshUsername;
        @Override
        protected void onPreExecute() {
            loginpBar.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            String username = strings[0];
            String password = strings[1];

            try{
                // Both values are URL-encoded, so for example a b&c becomes a+b%26c and spaces or
                // ampersands cannot break the query string.
                String link = "https://www.cardgame.example/game/androidphp/login.php?username="
                        + URLEncoder.encode(username, "UTF-8");
                        link += "&password=" + URLEncoder.encode(password, "UTF-8");

                URL url = new URL(link);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                InputStreamReader isReader = new InputStreamReader(connection.getInputStream());

                BufferedReader bReader = new BufferedReader(isReader);

                // Only the first line of the reply is read, so the JSON must fit on one line;
                // after any error result stays null.
                result = bReader.readLine();


            }catch (Exception e){
                System.out.println("LOGIN IN ASYNC ERROR>>>>>>>>>>>>>>>>>>>>>>>" + e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            loginpBar.setVisibility(ProgressBar.INVISIBLE);

            try {
                // A null or malformed reply makes parsing throw, which lands in the catch below
                // and leaves the screen as it is apart from the hidden spinner.
                JSONObject jsonObject = new JSONObject(s);

                echoed = jsonObject.getString("query_result");
                // Any other query_result value is shown as the toast text, and the forgot-password
                // link is revealed.
                if (echoed.equals("valid")) {

                    // Each of these keys must be present, because getString throws for a missing
                    // key, and that skips both navigation and table setup.
                    String gottenUsername = jsonObject.getString("query_result_username");
                    String gottenEmail = jsonObject.getString("query_result_email");
                    String gottenNumberOfGames = jsonObject.getString("query_result_numberofgames");
                    String gottenWins = jsonObject.getString("query_result_wins");
                    // Resolves to the inner profileIntent(String), which opens online with the
                    // whole JSON reply as the detail extra and finishes this activity.
                    profileIntent(s);

                    offlineDbManager dbManager = new offlineDbManager(LogIn.this,null,null,1);

                    // Tables are created only when checkIfUserHasTable returns something other
                    // than 1, so a repeat login does not create them again.
                    int userAlreadyHasTable = dbManager.checkIfUserHasTable(gottenUsername);

                    if (userAlreadyHasTable != 1){
                        dbManager.createCoinTable(gottenUsername);
                        dbManager.createWonCoinTable(gottenUsername);
                    }

                } else{
                    Toast.makeText(LogIn.this, echoed, Toast.LENGTH_LONG).show();

                    forgotPasswordTv.setVisibility(View.VISIBLE);
                }
            } catch (Exception e){
                System.out.println("EXCPTION loginAsync:" + e);
            }
        }

        public void profileIntent(String detail){
            Intent intent = new Intent(context, online.class);
            intent.putExtra("detail", detail);
            // context is this LogIn activity, so the cast on the next line finishes the login
            // screen after the online screen is started.
            context.startActivity(intent);
            ((Activity) context).finish();
        }

        /**
         * Writes the same two myPref keys that setFirePref writes, committing them synchronously.
         */
        public void setPreference(String userId, String gottenUsername){
            SharedPreferences.Editor editor = context.getSharedPreferences("myPref", MODE_PRIVATE).edit();
            editor.putString("prefUsername", gottenUsername);
            editor.putString("prefUserId", userId);
            // Commit the edits!
            editor.commit();

        }
    }

    public void signUpClicked(View v){
        Intent intent = new Intent(this, signUp.class);
        startActivity(intent);
    }

    /**
     * Returns the stored username, or null if none has been saved.
     */
    public String getThePref(){
        String gottenPref;


        SharedPreferences sharedPref = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        gottenPref = sharedPref.getString("prefUsername", null);

        return gottenPref;

    }

}
