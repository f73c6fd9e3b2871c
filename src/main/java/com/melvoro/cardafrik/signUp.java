/*
 * Creates a new player account. The form is checked field by field, the chosen username is looked
 * up in the Firebase Realtime Database, and a Firebase Auth account is created only if no user has
 * that Name. The calls run in the order singnUpClicked, checkIfUserNameExists, signingUp, and the
 * last two finish in asynchronous callbacks. On success signingUp writes the starting profile
 * under Users/<uid>, sends a verification email, saves the name and uid to the myPref preferences
 * and opens online. The progress dialog made by each sign-up click is shared state that the
 * failure paths dismiss.
 */
package com.melvoro.cardafrik;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class signUp extends AppCompatActivity {

    Button subButton;
    TextView logInTexView;
    EditText edtUsername;
    EditText edtMail;
    EditText edtPassword;
    EditText edtConPassword;
    TextView plzWait;
    RadioButton maleRadio;
    RadioButton femaleRadio;
    TextView termsAndCond;
    CheckBox checkBoxId;


    /**
     * Set on each sign-up click, from the trimmed username field and from the radio buttons.
     */
    String username;
    String sex;
    private FirebaseAuth mAuth;
    /**
     * Set by signingUp once the account exists; sendComfirmationEmail needs it to be non-null.
     */
    FirebaseUser newUser;
    boolean val;


    private DatabaseReference mDatabase;

    /**
     * Created anew on each sign-up click; dismiss and echoError assume a click has already created
     * it.
     */
    private ProgressDialog mProgressDialog;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // Root reference, used by testGameplay.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        handleappBar();


        edtUsername=(EditText)findViewById(R.id.userNameId);
        edtMail=(EditText)findViewById(R.id.emailId);
        edtPassword=(EditText)findViewById(R.id.passwordId);
        edtConPassword=(EditText)findViewById(R.id.comfirmPassEditTextId);
        logInTexView=(TextView) findViewById(R.id.signupLoginId);
        plzWait=(TextView)findViewById(R.id.signIpPlzWaitTextId);
        subButton=(Button)findViewById(R.id.signUpButtonId);
        maleRadio=(RadioButton)findViewById(R.id.maleRadioId);
        femaleRadio=(RadioButton)findViewById(R.id.femaleRadioId);
        termsAndCond=(TextView)findViewById(R.id.termsAndCond);
        checkBoxId=(CheckBox)findViewById(R.id.checkBoxId);


        mAuth = FirebaseAuth.getInstance();


        plzWait.setVisibility(View.INVISIBLE);


        logInTexView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iten = new Intent(signUp.this,LogIn.class);
                startActivity(iten);
            }
        });

        // Must be set before reuseLoadTopBar below, which uses it as the name of the saved profile
        // image file.
        logedInAs = "sampleplayer";

        termsAndCond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.terms-site.example/terms.php"));
                startActivity(intent);

            }
        });

        // The two radio buttons clear each other, so at most one sex is checked at a time.
        maleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                femaleRadio.setChecked(false);
            }
        });

        femaleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maleRadio.setChecked(false);
            }
        });

        checkBoxId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               
            }
        });


        reuseLoadTopBar("Sign Up");



    }


    /**
     * Name of the file in the app's private storage that holds a profile image.
     */
    String logedInAs;



    /**
     * Turns on a custom action bar display, picks the home indicator, sets the bar's color and
     * title, and enables the home arrow so the indicator is shown.
     */
    public void reuseLoadTopBar(String title) {

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayOptions(supportActionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        int height = ActionBar.LayoutParams.WRAP_CONTENT;
        int width = ActionBar.LayoutParams.WRAP_CONTENT;
        final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(width, height, Gravity.LEFT);
        layoutParams.leftMargin = 20;

        // use the saved profile image as the home indicator when one exists
        if (getApplicationContext().getFileStreamPath(logedInAs).exists()) {
            Resources res = this.getResources();
            // If decoding fails, the helper returns null.
            final Bitmap bitMap = reuseLoadImageBitmap(getApplicationContext(),
                    logedInAs);
            Drawable aDrawAble = new BitmapDrawable(res, bitMap);
            supportActionBar.setHomeAsUpIndicator(aDrawAble);

        } else {
            supportActionBar.setHomeAsUpIndicator(R.drawable.icon_small);
        }

        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#660000")));
        getSupportActionBar().setTitle(title);
        supportActionBar.setDisplayHomeAsUpEnabled(true);



    }

    /**
     * Opens the named file from the app's private storage and decodes it into a Bitmap; any
     * exception is logged and leads to a null return.
     */
    public Bitmap reuseLoadImageBitmap(Context context, String imageName) {
        Bitmap bitmap = null;
        FileInputStream fiStream;
        try {
            fiStream = context.openFileInput(imageName);
            bitmap = BitmapFactory.decodeStream(fiStream);
            fiStream.close();
        } catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Hides the soft keyboard only if a view has focus, because without a focused view there is no
     * window token to pass.
     */
    public void bodyClicked(View view) {
        Toast.makeText(this, "BODY CLICKED", Toast.LENGTH_LONG).show();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        if (focused != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and is connected; whether Firebase can be
        // reached is not tested.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Returns present when the text is empty or holds any character other than a letter, digit or
     * underscore, and absent otherwise, with a toast naming TextName on failure. For example
     * ace_99 gives absent, while ace 99 gives present because of the space.
     * Character.isLetterOrDigit also accepts non-ASCII letters, so é passes.
     */
    public String characterCheck(String TextName, String text) {

        String spacePresent;
        List<String> nameCheck = new ArrayList<String>();


        int len = text.length();
        // An empty field counts as a failure.
        if (len == 0) {
            nameCheck.add("present");
        }

        // only letters, digits and underscores are allowed
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            if (Character.isLetterOrDigit(ch)) {
                nameCheck.add("none");

            } else {
                String nowPresent = String.valueOf(ch);
                if (nowPresent.equals("_")) {
                    nameCheck.add("none");
                } else {
                    nameCheck.add("present");
                }
            }
        }
        // A single bad character is enough: the list gets one entry per character, but only
        // whether it contains present matters.
        if (nameCheck.contains("present")) {
            spacePresent = "present";
            Toast.makeText(this, "Illegal character Or Empty Field set  @ " + TextName, Toast.LENGTH_SHORT).show();
        } else {
            spacePresent = "absent";
        }

        return spacePresent;

    }


    public String characterCheckForEmail(String TextName, String text) {

        String spacePresent;
        List<String> nameCheck = new ArrayList<String>();

        int len = text.length();
        if (len == 0) {
            nameCheck.add("present");
        }
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            if (Character.isLetterOrDigit(ch)) {
                nameCheck.add("none");

            } else {
                String nowPresent = String.valueOf(ch);
                if (nowPresent.equals("_") ||
                        nowPresent.equals("@") ||
                        nowPresent.equals(".") ||
                        nowPresent.equals("-") ||
                        nowPresent.equals("+")) {
                    nameCheck.add("none");
                } else {
                    nameCheck.add("present");
                }
            }
        }
        if (nameCheck.contains("present")) {
            spacePresent = "present";
            Toast.makeText(this, "Illegal character @ " + TextName, Toast.LENGTH_SHORT).show();
        } else {
            spacePresent = "absent";
        }

        return spacePresent;

    }


    /**
     * The translucent status flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set so that
     * setStatusBarColor takes effect; the color call itself exists only from Lollipop on.
     */
    public void handleappBar() {
        Window window = this.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorAppBar));
        }

    }

    /**
     * Static, so any activity can pass itself in; getCurrentFocus returns null when nothing has
     * focus, and then nothing is done.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Runs every field check before deciding, so each failing field shows its own toast, and any
     * present in checkList blocks sign-up. The password match and the network check run only after
     * the field checks pass, and only then is the progress dialog shown and the username lookup
     * started.
     */
    public void singnUpClicked(View view) {
        mProgressDialog = new ProgressDialog(this);
        hideKeyboard(this);

        List<String> checkList = new ArrayList<>();
        // Username and email are trimmed, but the password is taken as typed, so leading or
        // trailing spaces become part of it.
        username= edtUsername.getText().toString().trim();
        String check=characterCheck("username",username);
        checkList.add(check);
        String email=edtMail.getText().toString().trim();
        check=characterCheckForEmail("E-Mail",email);
        checkList.add(check);
        String password=edtPassword.getText().toString();
        String comfirmPassword=edtConPassword.getText().toString();

        if(maleRadio.isChecked()){
            sex="M";
        }else if(femaleRadio.isChecked()){
            sex="F";
        }else{
            // When no sex is chosen, null is recorded and sign-up is blocked, so the sex passed on
            // is M or F.
            sex=null;
            checkList.add("present");
            Toast.makeText(this, "Male or Female?", Toast.LENGTH_LONG).show();
        }

        if(!checkBoxId.isChecked()){
            checkList.add("present");

            Toast.makeText(this, "Have to agree to terms to proceed", Toast.LENGTH_LONG).show();
        }

        if(!checkList.contains("present")){
            if(password.equals(comfirmPassword)){

                if(isNetworkAvailable()){
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setTitle("SINGING UP!");
                    mProgressDialog.setMessage("Please wait while we create your account");
                    mProgressDialog.show();

                    checkIfUserNameExists(username,email,password,sex);
                }else{
                    Toast.makeText(this, "No Internet Connection Detected", Toast.LENGTH_SHORT).show();
                }
            }else{Toast.makeText(this, "PASSWORD AND COMFIRM PASSWORD DIDN'T MATCH", Toast.LENGTH_LONG).show();}
        }

    }

    public void loginClicked(View view) {
        Intent i = new Intent(this,LogIn.class);
        startActivity(i);
    }


    /**
     * Saves the name and uid to myPref, where setTimeLimitAndStake reads prefUsername as the
     * challenger; commit blocks until they are written, so the values exist before online starts.
     */
    public void setPreference(String username, String userId){

        SharedPreferences pref = this.getSharedPreferences("myPref", MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("prefUsername", username); // Storing string
        editor.putString("prefUserId", userId);


        editor.commit(); // commit changes

    }

/**
 * Creates the Firebase Auth user; because the listener is bound to this activity, it is removed
 * when the activity stops.
 */
public void signingUp(final String username, final String email, final String password, final String theSex){
    mAuth.createUserWithEmailAndPassword(email, password)
            .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {

                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {

                    if (task.isSuccessful()) {
                        // All profile paths go into one map, so updateChildren writes them as a
                        // single multi-path update that applies all of them or none.
                        Map updates = new HashMap();
                        String uid = mAuth.getCurrentUser().getUid();
                        newUser=mAuth.getCurrentUser();
                        // The device token becomes a key under device_token with the value true,
                        // so one user can hold several tokens.
                        String token= FirebaseInstanceId.getInstance().getToken();


                        String currentUserDb="Users/"+uid;
                        String deviceDb="Users/"+uid+"/device_token/"+token;

                        DatabaseReference myRootRef;
                        myRootRef= FirebaseDatabase.getInstance().getReference();
                        String defaultProfile;
                        // equalsIgnoreCase maps M or m to the male default picture and any other
                        // value to the female one.
                        if(theSex.equalsIgnoreCase("m")){
                            defaultProfile="default_pic_m";
                        }else{
                            defaultProfile="default_pic_f";
                        }

                        updates.put(currentUserDb + "/Name", username);
                        updates.put(currentUserDb + "/Sex", theSex);
                        // Starting values for a new player: 10 coins and zero for every counter.
                        updates.put(currentUserDb + "/Coins", 10);
                        updates.put(currentUserDb + "/Wins", 0);
                        updates.put(currentUserDb + "/Loses", 0);
                        updates.put(currentUserDb + "/Ongoing", 0);
                        updates.put(currentUserDb + "/country", "notSet");
                        updates.put(currentUserDb + "/Declined", 0);
                        updates.put(currentUserDb + "/image", defaultProfile);
                        updates.put(currentUserDb + "/About", "AM Awesome!");
                        updates.put(deviceDb, true);

                        // The write is not awaited, and the code moves straight on to the email
                        // and navigation.
                        myRootRef.updateChildren(updates);



                        newUser.sendEmailVerification();

                        setPreference(username, uid);


                        Toast.makeText(signUp.this, "Authentication success!.",
                                Toast.LENGTH_SHORT).show();

                                Intent i = new Intent(signUp.this, online.class);
                                i.putExtra("xtraUsername",username);
                                i.putExtra("xtraFromPage","first");

                                // Finishing first keeps Back from returning to the sign-up form;
                                // the extras pass online the user name and set xtraFromPage to
                                // first.
                                signUp.this.finish();
                                startActivity(i);

                    } else {
                        // On failure the Firebase message is shown twice, as a toast and in the
                        // custom dialog, after the progress dialog is closed.
                        String error_message = task.getException().getMessage().toString();
                        System.out.println("the error is :"+error_message);
                        Toast.makeText(signUp.this, error_message, Toast.LENGTH_SHORT).show();
                        mProgressDialog.dismiss();
                        theDialog(error_message);


                    }
                }

            });

}

    /**
     * Requires mProgressDialog, which only singnUpClicked creates.
     */
    public void dismiss(){
        mProgressDialog.dismiss();
    }

    /**
     * Shows the message in the custom_message_view dialog, whose button only closes the dialog.
     */
    public void theDialog(String error_message){
        final Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.custom_message_view);
        Button doneBut=(Button)dialog.findViewById(R.id.seenButtonId);
        TextView messageView=(TextView)dialog.findViewById(R.id.customMessageId);
        messageView.setText(error_message);
        dialog.show();

        doneBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the verification mail for newUser again and closes the progress dialog when the send
     * completes, whether it succeeded or not.
     */
    public void sendComfirmationEmail(){
        newUser.sendEmailVerification()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        dismiss();

                    }
                });
    }

    /**
     * Shows the text in the wait label, which onCreate hides, and closes the progress dialog.
     */
    public void echoError(String error){
        plzWait.setText(error);
        plzWait.setVisibility(View.VISIBLE);
        dismiss();

    }

    /**
     * Queries Users once for any child whose Name equals username exactly; equalTo compares whole
     * values, so Ace and ace count as different names. A match stops sign-up with a toast, and no
     * match goes on to signingUp with the same values.
     */
    private void checkIfUserNameExists(final String username,final String email,final String password,final String sex){
        DatabaseReference rootDb = FirebaseDatabase.getInstance().getReference();

        System.out.println("userName 1: "+username);

        rootDb.child("Users").orderByChild("Name").equalTo(username).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    mProgressDialog.dismiss();
                    Toast.makeText(signUp.this, "USERNAME ALREADY EXISTS", Toast.LENGTH_LONG).show();
                } else {
                    signingUp(username,email,password,sex);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    /**
     * Writes the string play to Games/<play>/MyCards, so the key and the stored value are the same
     * text.
     */
    public void testGameplay(String play){
        mDatabase.child("Games").child(play).child("MyCards").setValue(play);


    }


}
